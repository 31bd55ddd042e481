/*
 * Holds the state of the real-time traffic summary. This covers the selected scanner, an interval
 * in minutes split into 12 equal sections, the traffic totals in item, and two BaseRTChart
 * instances. setTimeInterval works out the 13 section boundaries and their "HH:mm" labels, so it
 * must run before fetchData for the charts to have x labels. fetchData fills the scanner list,
 * asks SummaryDAO to fill this object, and then labels and renders both charts into the session.
 * It returns 2 when either DAO call returns 2, and 1 otherwise.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.logs.LogQuerySysDAO;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RealtimeInfo extends BaseObject{
    private int scanner_id ;
    private int time_interval ;
    private ArrayList scanners ;
    private BaseRTChart imss_chart;
    private BaseRTChart fox_chart;
    private String root_path ;
    private HttpSession session = null ;
    /**
     * Only odd indices get a label, so every other tick is labelled; the rest stay empty strings.
     */
    private String[] str_time_section ;
    /**
     * There are 13 boundaries for 12 sections, and index 12 is the end of the window.
     */
    private Date[] time_section ;
    public static final int TIME_SECTION_COUNT = 12;
    private DateFormat dateformat;
    /**
     * Holds the totals that the average-speed getters divide by the interval.
     */
    private RealtimeItem  item = new RealtimeItem();
    private NumberFormat nf;
    private int refresh_time=300;
    private int sys_refresh_time =60;
    
    public RealtimeInfo() {
        super();
        scanner_id = -1;
        time_interval = 60;
        scanners = new ArrayList( );
        imss_chart = new BaseRTChart( );
        fox_chart = new BaseRTChart( );
        str_time_section = new String[ TIME_SECTION_COUNT +1];
        time_section = new Date[ TIME_SECTION_COUNT +1];
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits( 2);
        for (int i=0; i< time_section.length; i++) {
            str_time_section[i] = "";
        }
        
        // Uses the default time zone, like the boundary Dates it formats.
        dateformat = new SimpleDateFormat( "HH:mm" );
    }
    
    
    public void setSysRefreshTime( int val ) {
        sys_refresh_time = val;
    }
    
    public int getSysRefreshTime( ) {
        return sys_refresh_time;
    }
    
    public void setRefreshTime( int val) {
        refresh_time = val;
    }
    
    public int getRefreshTime() {
        return refresh_time;
    }
    
    public RealtimeItem getRealtimeItem( ) {
        return item;
    }
    
    public Date[] getTimeSection() {
        return time_section;
    }
    
    public void setSession( HttpSession session ) {
        this.session = session;
    }
    
    public void setRootPath( String val ) {
        root_path = val;
    }
    
    public ArrayList getScanners() {
        return scanners;
    }
    
    public void setScannerID( int scanner_id ) {
        this.scanner_id = scanner_id;
    }
    
    public int getScannerID( ) {
        return scanner_id;
    }
    
    public int getTimeInterval(){
        return time_interval;
    }
    
    /**
     * The section size in minutes uses integer division. 60 gives 5, and 100 gives 8, which covers
     * only 96 minutes. An interval under 12 gives 0, and the division below then throws
     * ArithmeticException.
     */
    public void setTimeInterval( int time_interval ) {
        this.time_interval = time_interval;
        int section_size = time_interval/TIME_SECTION_COUNT;
        Date date = new Date( );
        Long totaltime = date.getTime( );
        // round the current time up to the next section boundary
        totaltime = ( totaltime /(long)(1000 * 60 *section_size) +1) * 1000 * 60 *section_size;
        // Because of the +1, a time already on a boundary still moves to the next one. With
        // 5-minute sections, 10:03 becomes 10:05 and 10:05:00.000 becomes 10:10.
        date = new Date( totaltime.longValue() );
        time_section[TIME_SECTION_COUNT] = date;
        
        // Steps back one section at a time and fills indices 11 down to 0. With an end of 10:05
        // and 5-minute sections, index 0 is 09:05 and the labels go to indices 1 (09:10), 3, and
        // so on up to 11 (10:00).
        for ( int i=1; i <= TIME_SECTION_COUNT; i++) {
            totaltime = totaltime - ( section_size * 60 *1000);
            date = new Date( totaltime.longValue() );
            time_section[TIME_SECTION_COUNT -i ] = date;
            if( ( TIME_SECTION_COUNT -i )%2 != 0 )
            str_time_section[TIME_SECTION_COUNT -i ] = dateformat.format(date);
        }
        
        
    }
    
    
    public BaseRTChart getImssChart( ) {
        return imss_chart;
    }

    public BaseRTChart getFoxChart( ) {
        return fox_chart;
    }
    
    /**
     * A zero interval returns a formatted 0 instead of dividing. The result has at most two
     * fraction digits and uses default-locale grouping.
     */
    public String getAverageSpeedAll( ) {
        if( time_interval == 0) {
          return nf.format(0);  
        }
        return nf.format(item.getTotalMail()/  time_interval );
    }
    
    public String getAverageSpeedIn( ) {
        if( time_interval == 0) {
            return nf.format(0);  
          }
        return nf.format(item.getTotalIncoming() / time_interval );
    }
    
    public String getAverageSpeedOut( ) {
        if( time_interval == 0) {
            return nf.format(0);  
          }
        return nf.format(item.getTotalOutGoing() / time_interval );
    }
    /**
     * Order matters: the scanner list comes first, then the traffic data that SummaryDAO puts into
     * this object, and only then the chart labels and rendering.
     */
    public int fetchData( RealtimeChartSetting cs, HttpServletRequest request) {
        if( LogQuerySysDAO.getComponentList( scanners ) == 2 ) {
             return 2;
        }
        
        int ret =SummaryDAO.GetMailTrafficInfo( this, cs, request.getLocale ());
        
        if( ret == 2) {
                return 2;
        }   
        
        // Both charts share the same x labels. Their different image-map IDs and session keys let
        // the two maps and images sit on one page without clashing.
        imss_chart.setYDescription( realtimeRB.getMessage( request.getLocale(),"rt.chart.message"));
        imss_chart.SetXaxis( str_time_section );
        imss_chart.setImgMapID("imsa_chart");
	    imss_chart.generateChart( 500, 250, session, "RealTime_IMSA", request.getLocale());

        fox_chart.setYDescription( realtimeRB.getMessage( request.getLocale(), "rt.chart.connection"));
        fox_chart.SetXaxis( str_time_section );
        fox_chart.setImgMapID("fox_chart");
	    fox_chart.generateChart( 500, 250, session, "RealTime_Fox", request.getLocale());
	        
        debugLog.debug( "this = RealTime_IMSA"+time_interval  );
        // Returns 1 even if a chart failed, because generateChart only logs its errors.
        return 1;
    }

    
}
