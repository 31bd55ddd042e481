/*
 * Reads mail-gateway statistics from the database for the UI's summary and real-time pages and
 * copies them into objects that the caller passes in. Each public method looks up its SQL text by
 * key in sqlRB and runs it on a connection from GlobalAccess's data source. The methods return 1
 * on success and 2 when a SQLException is raised, including one from closing the connection. Only
 * the methods' parameters and the debugLog, sqlRB and realtimeRB members carry data between calls,
 * and getTimeScope turns a day count into the time window that getTrafficSummary queries.
 * GetMailTrafficInfo maps timestamped rows onto twelve chart slots and adds localized, coloured
 * series to charts held by the RealtimeInfo.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.sql.DataSource;

public class SummaryDAO extends BaseObject {
    
	/**
	 * Writes a "yyyy-MM-dd HH:mm:ss" window ending at the current hour into the two buffers, which
	 * are emptied first. A showScope from 2 to 7 reaches that many days back, and any other value
	 * (0, 1, 8, negative) reaches back one day. For example, at 14:37:12 with showScope 3 the
	 * window runs from three days earlier at 14:00:00 to today at 14:00:00.
	 */
	private static void getTimeScope(int showScope, StringBuffer startTime, StringBuffer endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        
        Date today = new Date();
        Calendar endDate = new GregorianCalendar();
        Calendar startDate = new GregorianCalendar();
        
        endDate.setTime(today);
        startDate.setTime(today);
        
        if(showScope > 1 && showScope <=7){
        	startDate.add(Calendar.DATE, -1 * showScope);
        }else{
        	startDate.add(Calendar.DATE, -1);
        }
                
        // Only minutes and smaller fields are zeroed, so both ends keep the current hour and the
        // window ends at the start of the hour now running.
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);

        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
                                
        startTime.setLength(0);
        startTime.append( formatter.format(startDate.getTime()) );
        endTime.setLength(0);
        endTime.append( formatter.format(endDate.getTime()) );
	}
	
	/**
	 * Fills tsi from the first row of the traffic summary query for the window chosen by
	 * showScope. If the query returns no row, tsi is left unchanged but 1 is still returned.
	 */
	public static int getTrafficSummary(int showScope, TrafficSummInfo tsi){
		debugLog.debug("Enter getTrafficSummary() in SummaryDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null; 
	    int ret = 2;
		
		try{
			StringBuffer startTime = new StringBuffer("");
			StringBuffer endTime = new StringBuffer("");
			
			SummaryDAO.getTimeScope(showScope, startTime, endTime);

	       	conn = dataSource.getConnection();
			// The window is half-open: rows with starttime equal to the start are counted and rows
			// equal to the end are not. The bounds are inserted as text literals, so they depend
			// on the server reading the yyyy-MM-dd form.
			String where_subsql =" where starttime >='" + startTime.toString() + "' and starttime < '" +endTime.toString() + "'";
			String sql = sqlRB.getMessage("sql.summary.getTrafficSumm")+ where_subsql;   
			// When getPlatform() returns 2, the batch is prefixed with SET DATEFORMAT YMD so the
			// server reads the date literals in year-month-day order.
			if(2 == GlobalAccess.getPlatform() ){
				sql = "set DATEFORMAT YMD; "+sql;
			}
			debugLog.debug("SQL:"+sql);
			
	        PreparedStatement st = conn.prepareStatement(sql);	        
			ResultSet rs = st.executeQuery();
	        // Rows after the first are ignored; the column names must match the aliases in the
	        // configured SQL.
	        if (rs.next()) {
	        	tsi.setHoursCount(rs.getInt("hoursCount"));
	        	
	        	tsi.setMsgTotal(rs.getInt("msg_total"));
	        	tsi.setMsgInbound(rs.getInt("msg_inbound"));
	        	tsi.setMsgOutbound(rs.getInt("msg_outbound"));
	        	
	        	tsi.setPolVirus(rs.getInt("pol_virus"));
	        	tsi.setPolSpyware(rs.getInt("pol_spyware"));
	        	tsi.setPolPhish(rs.getInt("pol_phish"));
	        	tsi.setPolSpam(rs.getInt("pol_spam"));
	        	tsi.setPolAttach(rs.getInt("pol_attach"));
	        	tsi.setPolSize(rs.getInt("pol_size"));
	        	tsi.setPolContent(rs.getInt("pol_content"));
	        	tsi.setPolOther(rs.getInt("pol_other"));
	        	tsi.setPolException(rs.getInt("pol_exception"));
	        	
	        	tsi.setIpfiltTotal(rs.getInt("ipfilt_total"));
	        	tsi.setIpfiltVirus(rs.getInt("ipfilt_virus"));
	        	tsi.setIpfiltSpam(rs.getInt("ipfilt_spam"));
	        	tsi.setIpfiltBounce(rs.getInt("ipfilt_bounce"));
	        	tsi.setIpfiltDha(rs.getInt("ipfilt_dha"));
	        	tsi.setIpfiltManual(rs.getInt("ipfilt_manual"));
	        	tsi.setIpfiltNRS(rs.getInt("ipfilt_nrs"));
	        }
		    rs.close();
		    st.close();
			ret = 1;	/*success*/
		}catch(SQLException e){
			debugLog.error(e.getMessage());
			ret = 2;	/*failure*/
		}finally{	
			try{
				if (null != conn){
					conn.close();
				}
			}catch(SQLException e){
				debugLog.error(e.getMessage());
				ret = 2;	/*failure*/
			}
		}

		return ret;
	}
	
	/**
	 * Installation is judged only by whether the configured query returns at least one row: 1 if
	 * it does, 0 if it does not, 2 on a database error.
	 */
	public static int isEUQInstalled(){
		debugLog.debug("Enter isEUQInstalled() in SummaryDAO");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 2;
		
		String strSQL = sqlRB.getMessage("sql.summary.EUQInstalled");
		
		try{
			conn = dataSource.getConnection();
			PreparedStatement st = conn.prepareStatement(strSQL);
			ResultSet rset = st.executeQuery();
			if(rset.next()){
				ret = 1;	/*Successful*/
			}else{
				ret = 0;	/*0-> Not installed*/
			}
			rset.close();
			st.close();
		}catch(SQLException e){
			debugLog.error(e.getMessage());
			ret = 2;	/*Failure*/
		}finally{
			if(conn != null){
				try{
					conn.close();
				}catch(SQLException e){	
					debugLog.error(e.getMessage());
					ret = 2;	/*Failure*/
				}
			}
		}
		return ret;
	}
	
	/**
	 * input: scanner info list, scanner_id ( -1 means all scanner )
	 * output: add info to list
	 */
	public static int GetScannerSysInfo(ScannerSysInfoList list, int scanner_id){
		debugLog.debug("Enter GetScannerSysInfo() in SummaryDAO Scanner="+scanner_id);
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		ArrayList infolist = list.getInfoList();
		
		int ret = 1;
		
		try{
			conn = dataSource.getConnection();
			
			String strSQL = sqlRB.getMessage("sql.realtime.getrtsettings");
			PreparedStatement st = conn.prepareStatement(strSQL);
			ResultSet rset = st.executeQuery();
			// Thresholds are read before the scanner rows so they can be copied into each new
			// entry. If the settings query returns no row, the list's existing threshold values
			// are used.
			if(rset.next())
			{
				list.setCPUThreshold(rset.getInt("cpu_threshold"));
				list.setMemThreshold(rset.getInt("mem_threshold"));
				list.setRefreshTime(rset.getInt("sys_refresh"));
			}
			rset.close();
			st.close();
			// get scanner list
			strSQL = sqlRB.getMessage("sql.realtime.scannerlist");
			st = conn.prepareStatement(strSQL);
			// The id is bound as the first parameter, and the second is true exactly when
			// scanner_id is -1, the value the method's doc reserves for all scanners.
			st.setInt(1, scanner_id);
			
			if( scanner_id == -1){
				st.setBoolean(2, true);
			}else{
				st.setBoolean(2, false);
			}
			
			rset = st.executeQuery();
			
			while(rset.next()){
				ScannerSysInfo ssi = new ScannerSysInfo();
				ssi.setScannerID(rset.getInt("scanner_id"));
				ssi.setScannerName(rset.getString("scanner_name"));
				ssi.setIsMaster( rset.getInt("is_master") == 1 );
				ssi.setWarnCPU(list.getCPUThreshold());
				ssi.setWarnMemory(list.getMemThreshold());
				
				infolist.add(ssi);
			}
			rset.close();
			st.close();
			
			StringBuffer datawarn = new StringBuffer("");
			StringBuffer queuewarn = new StringBuffer("");
			// The two free-space warning settings are read once from the General-Notification
			// section and parsed for each scanner at the end of the loop.
			GlobalSettingDAO.getGlobalSetting("FreeDataPartitionSize", datawarn, "General-Notification", "imss.ini");
			GlobalSettingDAO.getGlobalSetting("FreeMTAPartitionSize", queuewarn, "General-Notification", "imss.ini");
			
			// latecy is the age limit in milliseconds for a reading: 600000 ms, so a record
			// stamped 10 min 1 s before now counts as stale.
			int latecy = 600000;	// 10 minutes
			
			for(int i=0; i<infolist.size() ; i++)
			{
				ScannerSysInfo scanner = (ScannerSysInfo)infolist.get(i);
				// get cpu usage
				strSQL = sqlRB.getMessage("sql.realtime.getcpuusage");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				
				rset = st.executeQuery();
				if(rset.next()){
					float user_usage = rset.getFloat("user_usage");
					float sys_usage = rset.getFloat("sys_usage");
					float idle_usage = rset.getFloat("idle_usage");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					
					// A zero sum would divide by zero, so usage is shown as 0 instead.
					if(user_usage+sys_usage+idle_usage == 0)
					{
						scanner.setUsageCPU(0.00f);
					}else{
						// CPU usage is the busy share of all time: user 20, sys 10, idle 70 gives
						// (30 * 100) / 100 = 30.0.
						float per = ((user_usage + sys_usage) * 100f) / (user_usage + sys_usage + idle_usage);
						scanner.setUsageCPU(per);
					}
					Date current_time = new Date();
					// The stale check runs after the percentage is set, so an old or undated
					// record replaces the computed value with -1.
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						scanner.setUsageCPU(-1.00f);
					}
				}
				rset.close();
				st.close();
				
				// get memory usage
				strSQL = sqlRB.getMessage("sql.realtime.getmemusage");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				
				rset = st.executeQuery();
				if(rset.next()){
					int mem_total = rset.getInt("mem_total");
					int mem_used = rset.getInt("mem_used");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					
					if(mem_total==0)
					{
						scanner.setUsageMemory(0.00f);
					}else{
						// Float arithmetic keeps fractions: used 512 of 2048 gives 25.0.
						float per = (mem_used * 100f) / (mem_total);
						scanner.setUsageMemory(per);
					}
					Date current_time = new Date();
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						scanner.setUsageMemory(-1);
					}
				}
				rset.close();
				st.close();
				
				// get mail delivery number
				int total = 0;
				boolean late = false;
				boolean hasData = false;
				
				strSQL = sqlRB.getMessage("sql.realtime.getdeliverycount");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				// Both queries use the same SQL and differ only in this second parameter, 1 here
				// and 2 below; their counts are added together.
				st.setInt(2, 1);
				
				rset = st.executeQuery();
				if(rset.next()){
					hasData = true;
					int num = rset.getInt("total");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					Date current_time = new Date();
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						late = true;
					}else{
						total += num;
					}
				}
				rset.close();
				st.close();
				
				strSQL = sqlRB.getMessage("sql.realtime.getdeliverycount");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				st.setInt(2, 2);
				
				rset = st.executeQuery();
				if(rset.next()){
					hasData = true;
					int num = rset.getInt("total");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					Date current_time = new Date();
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						late = true;
					}else{
						total += num;
					}
				}				
				rset.close();
				st.close();
				
				// For example, fresh counts of 40 and 15 give 55, but if either row is stale the
				// result is -1. If neither query returns a row, the delivery figure is left
				// unchanged.
				if(late){
					scanner.setDeliveryMail(-1);
				}else if(hasData){
					scanner.setDeliveryMail(total);
				}
				
				// get mail deferred number
				int deferred_total = 0;
				
				strSQL = sqlRB.getMessage("sql.realtime.deferredmailcount");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				
				rset = st.executeQuery();
				if(rset.next()){
					deferred_total = rset.getInt("total");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					// The count is stored first and then overwritten with -1 if the record is
					// stale.
					scanner.setDeferredMail(deferred_total);
					
					Date current_time = new Date();
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						scanner.setDeferredMail(-1);
					}
				}	
				rset.close();
				st.close();
				
				// get queue size ( MTA )
				strSQL = sqlRB.getMessage("sql.realtime.getqueuesize");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				
				rset = st.executeQuery();
				if(rset.next()){
					int queue_total = rset.getInt("disk_total");
					int queue_used = rset.getInt("disk_used");
					int queue_avail = rset.getInt("disk_avail");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					
					if(queue_total == 0)
					{
						scanner.setQueuePercent(0);
					}else{
						// Integer division truncates: 333 used of 1000 gives 33 percent.
						scanner.setQueuePercent( (100 * queue_used) / queue_total );
					}
					scanner.setQueueSize(queue_used);
					scanner.setQueueAvail(queue_avail);
					
					Date current_time = new Date();
					// Only the queue size is marked -1 when stale; the percentage and available
					// space computed above are kept.
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						scanner.setQueueSize(-1);
					}
				}
				rset.close();
				st.close();
				
				// get data partition size
				strSQL = sqlRB.getMessage("sql.realtime.getdatasize");
				st = conn.prepareStatement(strSQL);
				st.setInt(1, scanner.getScannerID());
				
				rset = st.executeQuery();
				if(rset.next()){
					int data_total = rset.getInt("disk_total");
					int data_used = rset.getInt("disk_used");
					int data_avail = rset.getInt("disk_avail");
					java.sql.Timestamp record_time = rset.getTimestamp("rt_time");
					
					if(data_total == 0)
					{
						scanner.setDataPercent(0);
					}else{
						// Integer division truncates here as well, for example 999 used of 1000
						// gives 99.
						scanner.setDataPercent( ( 100 * data_used ) / data_total);
					}
					scanner.setDataSize(data_used);
					scanner.setDataAvail(data_avail);
					
					Date current_time = new Date();
					// As for the queue, staleness marks only the used size and leaves the
					// percentage and available space as computed.
					if((record_time == null) || ( ( current_time.getTime() - record_time.getTime() ) > latecy ))
					{
						scanner.setDataSize(-1);
					}
				}
				rset.close();
				st.close();
					
				scanner.setDataPartWarn(Utility.getIntFromStr(datawarn.toString()));
				scanner.setQueuePartWarn(Utility.getIntFromStr(queuewarn.toString()));
			}
		}catch(SQLException e){
			debugLog.error(e.getMessage());
			ret = 2;
		}finally{	
			try{
				if (null != conn){
					conn.close();
				}
			}catch(SQLException e){
				debugLog.error(e.getMessage());
				ret = 2;	/*failure*/
			}
		}		
		
		return ret;
	}
	
	/**
	 * Builds the real-time traffic chart data for the scanner and time sections held by rti. Two
	 * queries, policy results and IP-filter results, each fill twelve slot arrays, and each chart
	 * gets series only when its own query matched a row. Totals over all twelve slots are then
	 * stored in rti's RealtimeItem whether or not any row matched.
	 */
	public static int GetMailTrafficInfo(RealtimeInfo rti, RealtimeChartSetting cs, Locale local)
	{
		debugLog.debug("Enter GetMailTrafficInfo() in SummaryDAO scanner="+rti.getScannerID()+"start="+rti.getTimeSection()[0].toString()+"end="+rti.getTimeSection()[rti.getTimeSection().length-1].toString());
		int section_size = rti.getTimeInterval() / 12;
		
		int spam_imss[] = new int[12];
		int virus_imss[] = new int[12];
		int normal[] = new int[12];
		int spyware[] = new int[12];
		int phish[] = new int[12];
		int attach[] = new int[12];
		int size[] = new int[12];
		int content[] = new int[12];
		int other[] = new int[12];
		int exception[] = new int[12];
				
		int spam_fox[] = new int[12];
		int dha[] = new int[12];
		int bounce[] = new int[12];
		int virus_fox[] = new int[12];
		int nrs[] = new int[12];
		int manual[] = new int[12];
				
		int msg_total[] = new int[12];
		int msg_inbound[] = new int[12];
		int msg_outbound[] = new int[12];
		int fox_total[] = new int[12];
		
		boolean hasData = false;
		int i;
				
		// Java already zero-fills new int arrays, so this loop only repeats that starting state.
		for(i=0; i<12 ; i++)
		{
			spam_imss[i] = 0;
			virus_imss[i] = 0;
			normal[i] = 0;
			spyware[i] = 0;
			phish[i] = 0;
			attach[i] = 0;
			size[i] = 0;
			content[i] = 0;
			other[i] = 0;
			exception[i] = 0;
			spam_fox[i] = 0;
			spam_fox[i] = 0;
			dha[i] = 0;
			nrs[i] = 0;
			msg_total[i] = 0;
			msg_inbound[i] = 0;
			msg_outbound[i] = 0;
			bounce[i] = 0;
			manual[i] = 0;
		}
				
		// dates holds the section boundaries. A row fills slot i-1 when its endtime matches
		// dates[i], so the indexes stay inside the 12-entry arrays only when dates has at most 13
		// entries, dates[0] through dates[12].
		Date[] dates = rti.getTimeSection();
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		
		int ret = 1;
		
		try{
			conn = dataSource.getConnection();
			String strSQL = sqlRB.getMessage("sql.realtime.getrtsettings");
			PreparedStatement st = conn.prepareStatement(strSQL);
			ResultSet rset = st.executeQuery();
			if(rset.next()){
				rti.setRefreshTime(rset.getInt("traffic_refresh"));
				rti.setSysRefreshTime(rset.getInt("sys_refresh"));
			}
			rset.close();
			st.close();
			
			strSQL = sqlRB.getMessage("sql.realtime.getmailtraffpol");
			st = conn.prepareStatement(strSQL);
			st.setInt(1, rti.getScannerID());
			if( rti.getScannerID() == -1 ){
				st.setBoolean(2, true);
			}else{
				st.setBoolean(2, false);
			}
			// The third parameter is the length of one slot, the interval divided by 12: for
			// example, an interval of 60 gives 5.
			st.setInt(3, (rti.getTimeInterval() / 12));
			
			Timestamp start = new Timestamp(dates[0].getTime());
			Timestamp end = new Timestamp(dates[dates.length-1].getTime());
			// Seconds and nanoseconds are cleared on the start bound only. The end bound keeps its
			// full precision.
			start.setSeconds(0);
			start.setNanos(0);
			st.setTimestamp(4, start);
			st.setTimestamp(5, end);
			
			rset = st.executeQuery();
			// The matching walks dates backwards from the last boundary, so rows must arrive in
			// descending endtime order. For each row, i steps down until dates[i], truncated to
			// the minute, equals the row's endtime.
			i = dates.length-1;
			while(rset.next()){
				end = rset.getTimestamp("endtime");
				Timestamp current = new Timestamp(dates[i].getTime());
				current.setSeconds(0);
				current.setNanos(0);
				
				while((i > 0) && (!current.equals(end)))
				{
					i = i - 1;
					current = new Timestamp(dates[i].getTime());
					current.setSeconds(0);
					current.setNanos(0);
				}
				
				// If no remaining boundary matches, i reaches 0 and the loop stops, so that row
				// and all later rows are dropped. After a match, i is decremented so that the next
				// row can only match an earlier boundary.
				if(i>0)
				{
					hasData = true;
					// fill data into slot i-1
					spam_imss[i-1] = rset.getInt("pol_spam");
					virus_imss[i-1] = rset.getInt("pol_virus");
					spyware[i-1] = rset.getInt("pol_spyware");
					phish[i-1] = rset.getInt("pol_phish");
					attach[i-1] = rset.getInt("pol_attach");
					size[i-1] = rset.getInt("pol_size");
					content[i-1] = rset.getInt("pol_content");
					other[i-1] = rset.getInt("pol_other");
					exception[i-1] = rset.getInt("pol_exception");
					normal[i-1] = rset.getInt("pol_normal");
					
					msg_total[i-1] = rset.getInt("msg_total");
					msg_inbound[i-1] = rset.getInt("msg_inbound");
					msg_outbound[i-1] = rset.getInt("msg_outbound");
					
					i = i - 1;
				}
				else
				{
					break;
				}
			}
			
			if(hasData){	
				BaseRTChart chart = rti.getImssChart();
				
				// Each enabled category adds a localized series and then sets its RGB colour, so
				// each AddSeries call stays directly before its setSeriesColor call.
				if(cs.getEnable("normal"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.normal"), normal);
					chart.setSeriesColor(13, 143, 89);
				}
				
				if(cs.getEnable("spam"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.imssspam"), spam_imss);
					chart.setSeriesColor(177, 166, 166);
				}
				
				if(cs.getEnable("virus"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.imssvirus"), virus_imss);
					chart.setSeriesColor(253, 3, 3);
				}
				if(cs.getEnable("spyware"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.spyware"), spyware);
					chart.setSeriesColor(253, 129, 7);
				}
				if(cs.getEnable("phish"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.phish"), phish);
					chart.setSeriesColor(253, 5, 198);
				}
				if(cs.getEnable("attachment"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.attach"), attach);
					chart.setSeriesColor(169, 7, 253);
				}
				if(cs.getEnable("size"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.size"), size);
					chart.setSeriesColor(85, 254, 85);
				}
				if(cs.getEnable("content"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.content"), content);
					chart.setSeriesColor(48, 26, 219);
				}
				if(cs.getEnable("others"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.other"), other);
					chart.setSeriesColor(250, 247, 9);
				}
				if(cs.getEnable("exception"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.exception"), exception);
					chart.setSeriesColor(0, 128, 254);
				}
				
			}
			rset.close();
			st.close();
			
			// hasData is reset so that the IP-filter chart depends only on rows from its own
			// query. i is restarted at the last boundary in the same way.
			hasData = false;
			strSQL = sqlRB.getMessage("sql.realtime.getfoxtraffpol");
			st = conn.prepareStatement(strSQL);
			st.setInt(1, rti.getScannerID());
			if( rti.getScannerID() == -1 ){
				st.setBoolean(2, true);
			}else{
				st.setBoolean(2, false);
			}
			// The same five parameters as the policy query are bound: scanner id, the all-scanners
			// flag, slot length, and the start and end bounds.
			st.setInt(3, (rti.getTimeInterval() / 12));
			
			start = new Timestamp(dates[0].getTime());
			end = new Timestamp(dates[dates.length-1].getTime());
			start.setSeconds(0);
			start.setNanos(0);
			st.setTimestamp(4, start);
			st.setTimestamp(5, end);
			
			rset = st.executeQuery();
			i = dates.length-1;
			while(rset.next()){
				end = rset.getTimestamp("endtime");
				Timestamp current = new Timestamp(dates[i].getTime());
				current.setSeconds(0);
				current.setNanos(0);
				
				while((i > 0) && (!current.equals(end)))
				{
					i = i - 1;
					current = new Timestamp(dates[i].getTime());
					current.setSeconds(0);
					current.setNanos(0);
				}
				
				if(i>0)
				{
					hasData = true;
					// fill data into slot i-1
					spam_fox[i-1] = rset.getInt("ipfilt_spam");
					virus_fox[i-1] = rset.getInt("ipfilt_virus");
					bounce[i-1] = rset.getInt("ipfilt_bounce");
					dha[i-1] = rset.getInt("ipfilt_dha");
					nrs[i-1] = rset.getInt("ipfilt_nrs");
					manual[i-1] = rset.getInt("ipfilt_manual");
					
					i = i - 1;
				}
				else
				{
					break;
				}
			}
			
			if(hasData){	
				BaseRTChart chart = rti.getFoxChart();
				
				if(cs.getEnable("fox_virus"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.foxvirus"), virus_fox);
					chart.setSeriesColor(254, 0, 0);
				}
				if(cs.getEnable("fox_spam"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.foxspam"), spam_fox);
					chart.setSeriesColor(136, 131, 131);
				}
				if(cs.getEnable("dha"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.dha"), dha);
					chart.setSeriesColor(137, 7, 237);
				}
				if(cs.getEnable("bounced"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.bounce"), bounce);
					chart.setSeriesColor(3, 211, 249);
				}
				if(cs.getEnable("manual"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.manual"), manual);
					chart.setSeriesColor(33, 10, 251);
				}
				if(cs.getEnable("nrs"))
				{
					chart.AddSeries(realtimeRB.getMessage(local, "rt.chart.nrs"), nrs);
					chart.setSeriesColor(68, 66, 70);
				}
			}
			rset.close();
			st.close();
			
			// now calculate the total number of for 12 rows data
			int total_incoming=0;
			int total_outgoing=0;
			int total_virus=0;
			int total_spyware=0;
			int total_spam=0;
			int total_phish=0;
			int total_attachment=0;
			int total_size=0;
			int total_content=0;
			int total_others=0;
			int total_exception=0;
			int total_spam_fox=0;
			int total_virus_fox=0;
			int total_dha=0;
			int total_bounce=0;
			int total_manual=0;
			int total_nrs=0;
			int total_mail=0;
			
			// Totals include every category, even those whose chart series were disabled in cs,
			// and they are all 0 when no rows matched.
			for(i=0; i<12 ; i++)
			{
				total_incoming += msg_inbound[i];
				total_outgoing += msg_outbound[i];
				total_spam += spam_imss[i];
				total_virus += virus_imss[i];
				total_spyware += spyware[i];
				total_phish += phish[i];
				total_attachment += attach[i];
				total_size += size[i];
				total_content += content[i];
				total_others += other[i];
				total_exception += exception[i];
				
				total_spam_fox += spam_fox[i];
				total_virus_fox += virus_fox[i];
				total_dha += dha[i];
				total_bounce += bounce[i];
				total_manual += manual[i];
				total_nrs += nrs[i];
				total_mail += msg_total[i];
			}
			RealtimeItem item = rti.getRealtimeItem();
			item.setTotalIncoming(total_incoming);
			item.setTotalOutGoing(total_outgoing);
			item.setTotalSpam(total_spam);
			item.setTotalVirus(total_virus);
			item.setTotalSpyware(total_spyware);
			item.setTotalPhish(total_phish);
			item.setTotalAttachment(total_attachment);
			item.setTotalSize(total_size);
			item.setTotalContent(total_content);
			item.setTotalOther(total_others);
			item.setTotalExcepiton(total_exception);
			
			item.setTotalSpamFox(total_spam_fox);
			item.setTotalVirusFox(total_virus_fox);
			item.setTotalDHA(total_dha);
			item.setTotalBounced(total_bounce);
			item.setTotalManual(total_manual);
			item.setTotalNRS(total_nrs);
			item.setTotalMail(total_mail);
			
		}catch(SQLException e){
			debugLog.error(e.getMessage());
			ret = 2;
		}finally{	
			try{
				if (null != conn){
					conn.close();
				}
			}catch(SQLException e){
				debugLog.error(e.getMessage());
				ret = 2;	/*failure*/
			}
		}
		return ret;
	}
	
	/**
	 * Puts the OS version in return_value[0] and the application version in return_value[1]. An
	 * array shorter than 2 returns 2 before any connection is opened. If no row is found, the
	 * array is left unchanged and 1 is still returned.
	 */
	public static int getMasterVersion(String []return_value)
	{
		debugLog.debug("Enter getMasterVersion() in SummaryDAO");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
		
		String strSQL = sqlRB.getMessage("sql.about.getversion");
		
		if(return_value.length < 2){
			return 2;
		}
		
		try{
			conn = dataSource.getConnection();
			PreparedStatement st = conn.prepareStatement(strSQL);
			ResultSet rset = st.executeQuery();
			if(rset.next()){
				ret = 1;	/*Successful*/
				return_value[0] = rset.getString("os_ver");
				return_value[1] = rset.getString("app_ver");
			}
			rset.close();
			st.close();
		}catch(SQLException e){
			debugLog.error(e.getMessage());
			ret = 2;	/*Failure*/
		}finally{
			if(conn != null){
				try{
					conn.close();
				}catch(SQLException e){	
					debugLog.error(e.getMessage());
					ret = 2;	/*Failure*/
				}
			}
		}
		return ret;
	}
}
