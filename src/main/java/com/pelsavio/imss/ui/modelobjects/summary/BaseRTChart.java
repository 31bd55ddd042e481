/*
 * Builds a stacked XY bar chart and its HTML image map from integer series, with fixed x positions
 * 0 to 12 and symbolic labels. AddSeries adds each series and its tooltips in matching order, and
 * setSeriesColor gives colours to series by the order they were added. All series, labels and
 * colours must be set before generateChart runs. generateChart builds the plot, sends the chart to
 * ReportGenerator.SessionReportWriter when a session is given, and then writes the image map into
 * a string that getImgMap returns.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.summary.ReportGenerator;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.SymbolicAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.chart.labels.StandardXYLabelGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;

public class BaseRTChart extends BaseObject {
    /**
     * Every series is added with x values 0, 1, 2 and so on, so the series share x values, as a
     * table dataset needs for stacking.
     */
    private DefaultTableXYDataset dataSet = new DefaultTableXYDataset();
    /**
     * Keeps one tooltip list per series. List i matches series i because AddSeries adds both in
     * the same call.
     */
    private CustomXYToolTipGenerator tg = new CustomXYToolTipGenerator();
    private String imgMapString;
    /**
     * There are 13 labels, one for each whole-number tick on the 0 to 12 x range set in
     * generateChart.
     */
    private String[] xLables;
    private String yDescription =   "";
    private String xDescription = "";
    private String imgFile;
    private String imgMapID = "imss_chart";
    private int[]  seriesMask;
    /**
     * The colour at index i is applied to series i; series with no colour keep the renderer's
     * default.
     */
    private ArrayList seriesColor ;

    public BaseRTChart() {
        xLables = new String[13];
        for (int i=0; i < xLables.length; i++) {
            xLables[i] = "";
        }
        seriesMask = new int[32];
        seriesColor = new ArrayList( );
        for ( int i=0; i< seriesMask.length; i++) seriesMask[i] = -1;
    }
    
    public void setSeriesVisible(int series, int val) {
        if( val > seriesMask.length) {
            return;
        }
        seriesMask[series] = val;
    }

    /**
     * Each call adds the next colour in order. Components outside 0 to 255 make Color throw
     * IllegalArgumentException.
     */
    public void setSeriesColor(int r, int g, int b) {
        Color c = new Color( r,g,b);
        seriesColor.add( c );
    }

    public void setImgMapID(String val) {
        imgMapID = val;
    }
    
    public String getImgMapID() {
        return imgMapID; 
    }
    public void setXDescription( String val ) {
        xDescription = val;
    }

    public void setYDescription( String val ) {
        yDescription = val;
    }

    /**
     * Each value goes at x equal to its array index. For example, description "In" with values {5,
     * 12} gives the points (0,5) and (1,12) and the tooltips "5(In)" and "12(In)".
     */
    public void AddSeries( String description, int[] Values) {
        XYSeries series = new XYSeries( description  , true, false);
        ArrayList  toolTips = new ArrayList( );
        for (int i=0; i< Values.length; i++) {
            series.add(i, Values[i]);
            toolTips.add(Values[i]+"("+description+")");
        }
        tg.addToolTipSeries( toolTips );
        dataSet.addSeries( series );
    }


    /**
     * Copies up to the length of the shorter array. With 5 labels, positions 5 to 12 keep their
     * previous text, which starts as the empty string.
     */
    public void SetXaxis( String[] lables) {
        for (int i=0; i < xLables.length && i < lables.length; i++) {
            xLables[i] = lables[i];
        }
    }

    public void setImageFilePath( String imageFile ) {
        imgFile = imageFile;
    }

    public String getImgMap( ) {
        return imgMapString;
    }

    public void generateChart(int width, int height, HttpSession session, String id, Locale local) {
        
        // A fixed interval width of 1 and a position factor of 0 make each bar start at its x
        // value and span one unit. The renderer's 0.4 margin then makes the bar narrower.
        dataSet.setAutoWidth(false);
        dataSet.setIntervalWidth(1);
        dataSet.setIntervalPositionFactor(0);
        dataSet.getSeriesCount();
        StackedXYBarRenderer renderer = new StackedXYBarRenderer(0.4);
        StandardXYLabelGenerator lg = new StandardXYLabelGenerator("{0}", new DecimalFormat("0.00"), new DecimalFormat("0.00"));
        renderer.setToolTipGenerator(tg);
        // Only series index 5 gets a label generator, and item labels are switched on for all
        // series.
        renderer.setSeriesLabelGenerator(5, lg);
        renderer.setItemLabelsVisible(true);
        
        SymbolicAxis xAxis = new SymbolicAxis(xDescription, xLables);
        
        ValueAxis yAxis = new NumberAxis(yDescription);
        // One tick per unit from 0 to 12 lines up with the 13 symbolic labels.
        xAxis.setTickUnit(new NumberTickUnit(1));
        xAxis.setRange(0, 12);
        // Integer tick units keep fractional ticks off the count axis. Sticky zero stops
        // auto-ranging at zero without forcing zero into the range.
        TickUnitSource units = NumberAxis.createIntegerTickUnits();
        yAxis.setStandardTickUnits( units );
        ((NumberAxis)yAxis).setAutoRangeIncludesZero(false);
        ((NumberAxis)yAxis).setAutoRangeStickyZero(true);        
        // Without any series the stacked range of the empty data set fails; no data set shows the
        // no-data message instead.
        XYPlot plot = new XYPlot(dataSet.getSeriesCount() > 0 ? dataSet : null, xAxis, yAxis, renderer );
        
        // The same renderer comes back on every pass, and it paints series i with the i-th colour.
        for( int i = 0; i < seriesColor.size(); i++ ) {
            XYItemRenderer new_renderer = plot.getRenderer();
            new_renderer.setSeriesPaint(i, (Color)seriesColor.get(i));
        }
        plot.setDomainGridlinesVisible(false);        
        // This message appears when the plot has no dataset, which happens when no series were
        // added.
        plot.setNoDataMessage(summaryRB.getMessage(local, "activity.noDataStr"));
        
        // No legend is made here; the next lines create it and attach it.
        JFreeChart chart = new JFreeChart("",
                                      JFreeChart.DEFAULT_TITLE_FONT, plot, false);
                          
        
        Legend legend = org.jfree.chart.Legend.createInstance(chart);
        chart.setLegend(legend);
           

        chart.setBackgroundPaint(Color.white);

        // The rendering info is passed to the session writer and then read by writeImageMap to
        // build the map's areas.
        ChartRenderingInfo info =
                   new ChartRenderingInfo(new StandardEntityCollection());

        try {
            if( session != null) {
                ReportGenerator.SessionReportWriter sessionWriter = new ReportGenerator.SessionReportWriter(id, session);
                sessionWriter.write(chart, width, height, info);            
            }

            OutputStream out = new ByteArrayOutputStream();
            OutputStreamWriter outw = new OutputStreamWriter(out, "UTF-8");
            PrintWriter writer = new PrintWriter(outw);
            ChartUtilities.writeImageMap( writer, imgMapID, info, false);
            // Closing the writer flushes the buffered characters into the byte stream before it is
            // read. The bytes are decoded as UTF-8 to match the writer.
            writer.close();
            imgMapString = new String(((ByteArrayOutputStream)out).toByteArray(), "UTF-8");
            out.close();
        } catch (Exception e) {
            debugLog.debug("Exception:"+e.toString());
        }
    }

    
    
}
