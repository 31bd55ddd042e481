/*
 * Holds mail traffic counts for a summary report: message totals, policy event categories and IP
 * filtering categories, filled in through the setters. calculate(request) turns these counts into
 * ratios and per-minute averages, then calls generateImage. Under a lock shared by all instances,
 * generateImage deletes the old sgraph.xml and three PNG charts, writes a fresh XML data file with
 * createDataXMLFile and passes it to ReportGenerator. The String getters format the derived values
 * for display, and the image path getters point at the charts. calculate changes msgTotal and
 * msgInbound in place, so the counts, rootPath and hoursCount must be set before each call.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.summary.ReportGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;

public class TrafficSummInfo extends BaseObject {
    // report file name
    private final String rptName = "TrafficSumm";
    /**
     * Suffix joined to rptName for a chart's file name and chart id, giving e.g.
     * TrafficSumm_OverView; the same suffix is the Chart id written into the XML.
     */
    private final String rptImgFileOfOver = "OverView";
    private final String rptImgFileOfPolEvt = "PolEvt";
    private final String rptImgFileOfIpFilt = "IpFilt";
    // Traffic details
    private int msgTotal;

    /**
     * Holds the inbound count as set until calculate adds ipfiltTotal to it.
     */
    private int msgInbound;

    private int msgOutbound;

    /**
     * Derived by calculate: 1 when msgTotal is positive, otherwise 0, so getMsgTotalPercent shows
     * either 100% or 0%.
     */
    private float msgTotalPercent;

    private float msgInboundPercent;

    private float msgOutboundPercent;

    /**
     * Messages per minute over hoursCount hours; for example 1200 messages over 2 hours gives 1200
     * / 120 = 10.0.
     */
    private float msgTotalAvg;

    private float msgInboundAvg;

    private float msgOutboundAvg;

    /**
     * Policy event counts; calculate divides each by the combined msgTotal, not by their own sum,
     * so their ratios need not add up to 1.
     */
    private int polVirus;

    private int polSpyware;

    private int polSpam;

    private int polPhish;

    private int polAttach;

    private int polSize;

    private int polContent;

    private int polOther;

    private int polException;

    /**
     * Ratios stored as plain fractions such as 0.05; the percent format in nf does the scaling by
     * 100 when a getter formats them.
     */
    private float polVirusPercent;

    private float polSpywarePercent;

    private float polSpamPercent;

    private float polPhishPercent;

    private float polAttachPercent;

    private float polSizePercent;

    private float polContentPercent;

    private float polOtherPercent;

    private float polExceptionPercent;

    /**
     * IP filtering total; calculate adds it to both msgTotal and msgInbound and uses it as the
     * base of every ipfilt ratio.
     */
    private int ipfiltTotal;

    private int ipfiltVirus;

    private int ipfiltSpam;

    private int ipfiltBounce;

    private int ipfiltDha;

    private int ipfiltManual;

    private int ipfiltNRS;

    /**
     * 1 when ipfiltTotal is positive, otherwise 0, in the same way as msgTotalPercent.
     */
    private float ipfiltTotalPercent;

    private float ipfiltVirusPercent;

    private float ipfiltSpamPercent;

    private float ipfiltBouncePercent;

    private float ipfiltDhaPercent;

    private float ipfiltManualPercent;

    private float ipfiltNRSPercent;

    /**
     * nf formats the ratio fields as percentages and decNf formats the per-minute averages; both
     * are set up in the constructor.
     */
    private NumberFormat nf, decNf;
    private final int nfractionWidthForPrecent = 1;

    /**
     * Length of the report period in hours; a value of zero or less makes every average 0 instead
     * of dividing by zero.
     */
    private int hoursCount;

    /**
     * Stored and returned only; no calculation in this class reads it.
     */
    private int showScope;

    /**
     * Base for the reports and logs directories built in generateImage and for the file-mode image
     * paths.
     */
    private String rootPath;

    /**
     * Static zero-length array used only as a monitor, so one thread at a time across all
     * instances rewrites the shared data file and chart images.
     */
    private static byte[] lockUp = new byte[0];

    public static final String TARGET_SESSION = "session";

    public static final String TARGET_FILE = "file";

    /**
     * Chooses the kind of path the image getters return; it starts as TARGET_SESSION.
     */
    private String target = TARGET_SESSION;

    /**
     * Init number format from Locale
     * 
     */
    public TrafficSummInfo(){
        // Every count starts at zero, so a category whose setter is never called is written as 0
        // to the XML and gives a 0 ratio.
        msgTotal = 0;

        msgInbound = 0;

        msgOutbound = 0;

        polVirus = 0;

        polSpyware = 0;

        polSpam = 0;

        polPhish = 0;

        polAttach = 0;

        polSize = 0;

        polContent = 0;

        polOther = 0;

        polException = 0;

        ipfiltTotal = 0;

        ipfiltVirus = 0;

        ipfiltSpam = 0;

        ipfiltBounce = 0;

        ipfiltDha = 0;

        ipfiltManual = 0;

        ipfiltNRS = 0;

        // Percent format for the default locale, keeping at most one fraction digit: 0.1234 prints
        // as 12.3% in an English locale.
        nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(nfractionWidthForPrecent);

        // At most two fraction digits for the averages, so 2.3456 prints as 2.35.
        decNf = NumberFormat.getInstance();
        decNf.setMaximumFractionDigits(2);
    }

    /**
     * Must be set before calculate, because every average divides by hoursCount * 60 minutes.
     */
    public void setHoursCount(int hoursCount) {
        this.hoursCount = hoursCount;
    }

    public void setShowScope(int showScope) {
        this.showScope = showScope;
    }

    public void setPolSpam(int polSpam) {
        this.polSpam = polSpam;
    }

    public void setIpfiltSpam(int ipfiltSpam) {
        this.ipfiltSpam = ipfiltSpam;
    }

    public void setPolOther(int polOther) {
        this.polOther = polOther;
    }

    public void setPolContent(int polContent) {
        this.polContent = polContent;
    }

    public void setPolSize(int polSize) {
        this.polSize = polSize;
    }

    public void setIpfiltVirus(int ipfiltVirus) {
        this.ipfiltVirus = ipfiltVirus;
    }

    public void setPolSpyware(int polSpyware) {
        this.polSpyware = polSpyware;
    }

    public void setIpfiltTotal(int ipfiltTotal) {
        this.ipfiltTotal = ipfiltTotal;
    }

    public void setMsgOutbound(int msgOutbound) {
        this.msgOutbound = msgOutbound;
    }

    public void setMsgInbound(int msgInbound) {
        this.msgInbound = msgInbound;
    }

    public void setPolAttach(int polAttach) {
        this.polAttach = polAttach;
    }

    public void setPolException(int polException) {
        this.polException = polException;
    }

    public void setMsgTotal(int msgTotal) {
        this.msgTotal = msgTotal;
    }

    public void setIpfiltManual(int ipfiltManual) {
        this.ipfiltManual = ipfiltManual;
    }

    public void setIpfiltNRS(int ipfiltNRS) {
        this.ipfiltNRS = ipfiltNRS;
    }

    public void setPolPhish(int polPhish) {
        this.polPhish = polPhish;
    }

    public void setIpfiltBounce(int ipfiltBounce) {
        this.ipfiltBounce = ipfiltBounce;
    }

    public void setIpfiltDha(int ipfiltDha) {
        this.ipfiltDha = ipfiltDha;
    }

    public void setPolVirus(int polVirus) {
        this.polVirus = polVirus;
    }

    /**
     * Must be set before calculate; generateImage builds every file path from it.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Returns the ratio from the last calculate call as locale-formatted percent text; before any
     * call it formats 0.
     */
    public String getPolAttachPercent() {
        return nf.format(polAttachPercent);
    }

    /**
     * Formats the outbound per-minute average with at most two fraction digits.
     */
    public String getMsgOutboundAvg() {
        return decNf.format(msgOutboundAvg);
    }

    public String getPolPhishPercent() {
        return nf.format(polPhishPercent);
    }

    public String getPolSpamPercent() {
        return nf.format(polSpamPercent);
    }

    public String getMsgTotalPercent() {
        return nf.format(msgTotalPercent);
    }

    public String getMsgInboundPercent() {
        return nf.format(msgInboundPercent);
    }

    public String getPolContentPercent() {
        return nf.format(polContentPercent);
    }

    public String getPolSizePercent() {
        return nf.format(polSizePercent);
    }

    public String getPolOtherPercent() {
        return nf.format(polOtherPercent);
    }

    public String getIpfiltTotalPercent() {
        return nf.format(ipfiltTotalPercent);
    }

    public String getIpfiltSpamPercent() {
        return nf.format(ipfiltSpamPercent);
    }

    public String getMsgInboundAvg() {
        return decNf.format(msgInboundAvg);
    }

    public String getPolExceptionPercent() {
        return nf.format(polExceptionPercent);
    }

    public String getPolVirusPercent() {
        return nf.format(polVirusPercent);
    }

    public String getMsgTotalAvg() {
        return decNf.format(msgTotalAvg);
    }

    /**
     * Returns the raw hour count as set, unformatted.
     */
    public int getHoursCount() {
        return hoursCount;
    }

    public int getShowScope() {
        return showScope;
    }

    public int getPolSpam() {
        return polSpam;
    }

    public int getIpfiltSpam() {
        return ipfiltSpam;
    }

    public int getPolOther() {
        return polOther;
    }

    public int getPolContent() {
        return polContent;
    }

    public int getPolSize() {
        return polSize;
    }

    public int getIpfiltVirus() {
        return ipfiltVirus;
    }

    public int getPolSpyware() {
        return polSpyware;
    }

    public int getIpfiltTotal() {
        return ipfiltTotal;
    }

    /**
     * Returns the stored count; after calculate, getMsgTotal and getMsgInbound include
     * ipfiltTotal.
     */
    public int getMsgOutbound() {
        return msgOutbound;
    }

    public int getMsgInbound() {
        return msgInbound;
    }

    public int getPolAttach() {
        return polAttach;
    }

    public int getPolException() {
        return polException;
    }

    public int getMsgTotal() {
        return msgTotal;
    }

    public int getIpfiltManual() {
        return ipfiltManual;
    }

    public int getIpfiltNRS() {
        return ipfiltNRS;
    }

    public int getPolPhish() {
        return polPhish;
    }

    public int getIpfiltBounce() {
        return ipfiltBounce;
    }

    public int getIpfiltDha() {
        return ipfiltDha;
    }

    public int getPolVirus() {
        return polVirus;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Fraction of the combined total that went outbound, as percent text.
     */
    public String getMsgOutboundPercent() {
        return nf.format(msgOutboundPercent);
    }

    public String getIpfiltBouncePercent() {
        return nf.format(ipfiltBouncePercent);
    }

    public String getIpfiltVirusPercent() {
        return nf.format(ipfiltVirusPercent);
    }

    public String getIpfiltManualPercent() {
        return nf.format(ipfiltManualPercent);
    }

    public String getIpfiltNRSPercent() {
        return nf.format(ipfiltNRSPercent);
    }

    public String getIpfiltDhaPercent() {
        return nf.format(ipfiltDhaPercent);
    }

    public String getPolSpywarePercent() {
        return nf.format(polSpywarePercent);
    }

    /**
     * Example: msgTotal 900, msgInbound 600, msgOutbound 300 and ipfiltTotal 100 become msgTotal
     * 1000 and msgInbound 700, giving ratios 0.7 and 0.3. With polVirus 50 the virus ratio is
     * 0.05, shown as 5%. Each division is guarded by a "<= 0" check on its base, so an empty
     * report gives zeros.
     */
    public void calculate(HttpServletRequest request) {
        // POL = Policy Event Summary

        msgTotal = msgTotal + ipfiltTotal;

        // IP-filtered messages count as inbound, so inbound plus outbound still equals the new
        // msgTotal when the counts were consistent before.
        msgInbound = msgInbound + ipfiltTotal;

        // The total is always the whole, so its ratio is fixed at 1 rather than computed.
        msgTotalPercent = msgTotal <= 0 ? 0 : 1;

        msgInboundPercent = msgTotal <= 0 ? 0 : (float) msgInbound / msgTotal;

        msgOutboundPercent = msgTotal <= 0 ? 0 : (float) msgOutbound / msgTotal;

        // The 60.0F float literal makes the whole division floating point; the next two averages
        // get the same effect by casting the minute count to float.
        msgTotalAvg = hoursCount <= 0 ? 0 : (msgTotal / (hoursCount * 60.0F));

        msgInboundAvg = hoursCount <= 0 ? 0 : (msgInbound / (float) (hoursCount * 60));

        msgOutboundAvg = hoursCount <= 0 ? 0 : (msgOutbound / (float) (hoursCount * 60));

        // Policy ratios use the combined total, including IP-filtered messages, as their base.
        int polTotal = msgTotal;

        polVirusPercent = polTotal <= 0 ? 0 : (float) polVirus / polTotal;

        polSpywarePercent = polTotal <= 0 ? 0 : (float) polSpyware / polTotal;

        polSpamPercent = polTotal <= 0 ? 0 : (float) polSpam / polTotal;

        polPhishPercent = polTotal <= 0 ? 0 : (float) polPhish / polTotal;

        polAttachPercent = polTotal <= 0 ? 0 : (float) polAttach / polTotal;

        polSizePercent = polTotal <= 0 ? 0 : (float) polSize / polTotal;

        polContentPercent = polTotal <= 0 ? 0 : (float) polContent / polTotal;

        polOtherPercent = polTotal <= 0 ? 0 : (float) polOther / polTotal;

        polExceptionPercent = polTotal <= 0 ? 0 : (float) polException / polTotal;

        // The IP filter ratios below are shares of ipfiltTotal only, not of all messages.
        ipfiltTotalPercent = ipfiltTotal <= 0 ? 0 : 1;

        ipfiltVirusPercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltVirus / ipfiltTotal;

        ipfiltSpamPercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltSpam / ipfiltTotal;

        ipfiltBouncePercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltBounce / ipfiltTotal;

        ipfiltDhaPercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltDha / ipfiltTotal;

        ipfiltManualPercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltManual / ipfiltTotal;

        ipfiltNRSPercent = ipfiltTotal <= 0 ? 0 : (float) ipfiltNRS / ipfiltTotal;

        // Charts are rebuilt only after all derived fields are set, though the XML itself contains
        // only the raw counts.
        generateImage(request);
    }

    /**
     * Never throws: a missing file and any exception are only logged, so generateImage always goes
     * on to write the new data file.
     */
    private void deleteFile(String fileName) {
        File f = new File(fileName);
        try {
            if (f.exists()) {
                boolean ret = f.delete();
                // Logged at error level even on success; f.length() is read after the delete, so
                // it reports the size of whatever remains at that path.
                debugLog.error("Delete the file [" + f.length() + "][" + fileName + "] " + ret);
            } else {
                debugLog.error("The file [" + fileName + "] don't exist, delete failed!");
            }
        } catch (Exception e) {
            debugLog.error("Delete the file [" + fileName + "] failed! Reason:" + e.getMessage());
        }
    }

    /**
     * The first four deleteFile calls remove the previous run's sgraph.xml and its three images,
     * then createDataXMLFile and ReportGenerator run. All of this sits inside one synchronized
     * block, so concurrent requests cannot interleave writes to these shared files.
     */
    private void generateImage(HttpServletRequest request) {
        synchronized (lockUp) {
            // Images go to a reports directory and logs to a logs directory, both under the path
            // that Utility.getParentPathByLevel returns for rootPath at level 0. The separator
            // comes from Utility.getPathSeperatorChar(rootPath).
            String rptImgPath = Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "reports";
            String rptLogPath = Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "logs";
            // The data file has a fixed name, so every report run reuses it; the lock above is
            // what keeps runs apart.
            String xmlDataFile = Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "reports"
                            + Utility.getPathSeperatorChar(rootPath) + "sgraph.xml";

            // delete sgraph.xml and images
            deleteFile(xmlDataFile);

            // EX: TrafficSumm_OverView.png
            deleteFile(Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "reports"
                            + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfOver
                            + ".png");

            // EX: TrafficSumm_PolEvt.png
            deleteFile(Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "reports"
                            + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfPolEvt
                            + ".png");
            // EX: TrafficSumm_IpFilt.png
            deleteFile(Utility.getParentPathByLevel(rootPath, 0)
                    + Utility.getPathSeperatorChar(rootPath) + "reports"
                            + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfIpFilt
                            + ".png");

            // create xml data file
            createDataXMLFile(xmlDataFile, request);

            // Receives the data file path, the output and log directories, the request and the
            // inherited localVal, and is called even when writing the XML failed.
            ReportGenerator.generateImage(xmlDataFile, rptImgPath, rptLogPath, request, localVal);
        }
    }

    /**
     * Builds the whole document in memory with string concatenation, then writes it out as UTF-8.
     * The text comes from the raw counts and from localized labels read through the inherited
     * summaryRB and localVal. Failures are logged, not thrown.
     */
    private void createDataXMLFile(String xmlDataFile, HttpServletRequest request) {
        debugLog.debug("Enter createDataXMLFile() in TrafficSummInfo.");
        // Every line ends with CR LF whatever the platform.
        String lineEnd = "\r\n";
        StringBuffer dataBuf = new StringBuffer("");
        dataBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + lineEnd);
        // The root element carries the text TrafficSumm before its child elements.
        dataBuf.append("<IMSSReport>" + rptName + lineEnd);
        // <OverView> report(1)

        dataBuf.append("<OverView>" + lineEnd);
        // Each Row has its category key as text followed by a Num child holding the count; the
        // incoming and outgoing keys match the Category tags of the first chart.
        dataBuf.append("    <Row>incoming" + lineEnd);
        dataBuf.append("        <Num>" + msgInbound + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>outgoing" + lineEnd);
        dataBuf.append("        <Num>" + msgOutbound + "</Num>" + lineEnd);
        dataBuf.append("    </Row>      " + lineEnd);
        dataBuf.append("</OverView>" + lineEnd);
        // </OverView>

        // Policy Event Summary <PolicyEventSummary> (report 2)
        dataBuf.append("<PolicyEventSummary>" + lineEnd);
        // Rows follow the same key order as the Category entries of the PolicyEventSummary chart:
        // spam, virus, spyware, attach, content, exception, other, phish and size.
        dataBuf.append("    <Row>spam" + lineEnd);
        dataBuf.append("        <Num>" + polSpam + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>virus" + lineEnd);
        dataBuf.append("        <Num>" + polVirus + "</Num>" + lineEnd);
        dataBuf.append("    </Row>      " + lineEnd);

        dataBuf.append("    <Row>spyware" + lineEnd);
        dataBuf.append("        <Num>" + polSpyware + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>attach" + lineEnd);
        dataBuf.append("        <Num>" + polAttach + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>content" + lineEnd);
        dataBuf.append("        <Num>" + polContent + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>exception" + lineEnd);
        dataBuf.append("        <Num>" + polException + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>other" + lineEnd);
        dataBuf.append("        <Num>" + polOther + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>phish" + lineEnd);
        dataBuf.append("        <Num>" + polPhish + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);

        dataBuf.append("    <Row>size" + lineEnd);
        dataBuf.append("        <Num>" + polSize + "</Num>" + lineEnd);
        dataBuf.append("    </Row>" + lineEnd);
        dataBuf.append("</PolicyEventSummary>" + lineEnd);
        // </PolicyEventSummary>

        // IP Profilling Summary <IPProfSummary> (report 3)
        dataBuf.append("<IPProfSummary>" + lineEnd);
        // The same UIStates flags decide which rows appear here and which categories appear in the
        // third chart, so the two lists stay paired.
        UIStates uis = UIStates.getInstance(request);

        // Without IP filtering these five rows are left out, though ipfiltTotal has already been
        // added to msgTotal by calculate.
        if (uis.isHasIPFiltering()) {
            dataBuf.append("   <Row>virus" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltVirus + "</Num>" + lineEnd);
            dataBuf.append("    </Row>" + lineEnd);

            dataBuf.append("    <Row>spam" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltSpam + "</Num>" + lineEnd);
            dataBuf.append("    </Row>      " + lineEnd);

            dataBuf.append("    <Row>bounce" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltBounce + "</Num>" + lineEnd);
            dataBuf.append("    </Row>" + lineEnd);

            dataBuf.append("    <Row>dha" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltDha + "</Num>" + lineEnd);
            dataBuf.append("    </Row>" + lineEnd);

            dataBuf.append("    <Row>manual" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltManual + "</Num>" + lineEnd);
            dataBuf.append("    </Row>" + lineEnd);

        }
        // Checked separately from IP filtering, so the nrs row can appear alone or after the other
        // five.
        if (uis.isHasNRS()) {
            dataBuf.append("    <Row>nrs" + lineEnd);
            dataBuf.append("        <Num>" + ipfiltNRS + "</Num>" + lineEnd);
            dataBuf.append("    </Row>" + lineEnd);
        }

        dataBuf.append("</IPProfSummary>" + lineEnd);
        // </IPProfSummary>

        // new Tag for Graphic images <Graphics>
        dataBuf.append("<Graphics>" + lineEnd);

        // Graphics (1)
        dataBuf.append("    <Chart id=\"" + rptImgFileOfOver
                + "\" type=\"pie\" target=\"session\" title=\"OverView\">" + lineEnd);
        dataBuf.append("        <Category>" + lineEnd);
        // Category labels are localized message text, while the element names stay fixed keys that
        // match the Row text above.
        dataBuf.append("            <incoming>"
                + summaryRB.getMessage(localVal, "activity.incoming") + "</incoming>" + lineEnd);
        dataBuf.append("            <outgoing>"
                + summaryRB.getMessage(localVal, "activity.outgoing") + "</outgoing>" + lineEnd);
        dataBuf.append("        </Category>" + lineEnd);
        dataBuf.append("        <Series>" + lineEnd);
        dataBuf.append("            <Num />" + lineEnd);
        dataBuf.append("        </Series>" + lineEnd);
        dataBuf.append("    </Chart>" + lineEnd);

        // Graphics (2)
        dataBuf.append("    <Chart id=\"" + rptImgFileOfPolEvt
                + "\" type=\"pie\" target=\"session\" title=\"PolicyEventSummary\">" + lineEnd);
        dataBuf.append("        <Category>" + lineEnd);
        dataBuf.append("            <spam>" + summaryRB.getMessage(localVal, "activity.spam") + "</spam>" + lineEnd);
        dataBuf.append("            <virus>" + summaryRB.getMessage(localVal, "activity.virus") + "</virus>" + lineEnd);
        dataBuf.append("            <spyware>" + summaryRB.getMessage(localVal, "activity.spyware") + "</spyware>"
                + lineEnd);
        dataBuf.append("            <attach>" + summaryRB.getMessage(localVal, "activity.attach") + "</attach>"
                + lineEnd);
        dataBuf.append("            <content>" + summaryRB.getMessage(localVal, "activity.content") + "</content>"
                + lineEnd);
        dataBuf.append("            <exception>" + summaryRB.getMessage(localVal, "activity.scanexcp") + "</exception>"
                + lineEnd);
        dataBuf.append("            <other>" + summaryRB.getMessage(localVal, "activity.other") + "</other>" + lineEnd);
        dataBuf.append("            <phish>" + summaryRB.getMessage(localVal, "activity.phish") + "</phish>" + lineEnd);
        dataBuf.append("            <size>" + summaryRB.getMessage(localVal, "activity.size") + "</size>" + lineEnd);
        dataBuf.append("        </Category>" + lineEnd);
        dataBuf.append("        <Series>" + lineEnd);
        dataBuf.append("            <Num />" + lineEnd);
        dataBuf.append("        </Series>" + lineEnd);
        dataBuf.append("    </Chart>" + lineEnd);

        // Graphics (3)
        dataBuf.append("    <Chart id=\"" + rptImgFileOfIpFilt
                + "\" type=\"pie\" target=\"session\" title=\"IPProfSummary\">" + lineEnd);
        dataBuf.append("        <Category>" + lineEnd);

        // Same flag as the IP rows above, so each category here has a matching Row.
        if (uis.isHasIPFiltering()) {
            dataBuf.append("            <virus>" + summaryRB.getMessage(localVal, "activity.ip_virus") + "</virus>"
                    + lineEnd);
            dataBuf.append("            <spam>" + summaryRB.getMessage(localVal, "activity.spam") + "</spam>" + lineEnd);
            dataBuf.append("            <bounce>" + summaryRB.getMessage(localVal, "activity.ip_bounced") + "</bounce>"
                    + lineEnd);
            dataBuf.append("            <dha>" + summaryRB.getMessage(localVal, "activity.ip_dha") + "</dha>" + lineEnd);
            dataBuf.append("            <manual>" + summaryRB.getMessage(localVal, "activity.ip_manual") + "</manual>"
                    + lineEnd);

        }
        // Same condition as the nrs Row, keeping the nrs category in step with its data.
        if (uis.isHasNRS()) {
            dataBuf.append("            <nrs>" + summaryRB.getMessage(localVal, "activity.ip_nrs") + "</nrs>" + lineEnd);
        }
        dataBuf.append("        </Category>" + lineEnd);
        dataBuf.append("        <Series>" + lineEnd);
        dataBuf.append("            <Num />" + lineEnd);
        dataBuf.append("        </Series>" + lineEnd);
        dataBuf.append("    </Chart>" + lineEnd);
        // </Graphics> , end of the data string

        dataBuf.append("</Graphics>" + lineEnd);
        dataBuf.append("</IMSSReport>" + lineEnd);
        debugLog.debug("XML file:\r\n");
        debugLog.debug(dataBuf.toString());

        // Writing goes through FileOutputStream, which truncates any existing content at this
        // path.
        File f = new File(xmlDataFile);

        try {
            if (!f.exists()) {
                f.createNewFile();
            }
            // The writer uses UTF-8 to match the encoding named in the XML declaration.
            OutputStream os1 = new FileOutputStream(xmlDataFile);
            OutputStreamWriter out = new OutputStreamWriter(os1, "UTF-8");
            out.write(dataBuf.toString());
            out.close();
        } catch (IOException e) {
            // Only the exception message is logged, at debug level; the caller is not told about
            // the failure.
            debugLog.debug(e.getMessage());
        }

    }

    /**
     * In session mode this returns a showChart.imss URL with the chart id, e.g.
     * showChart.imss?id=TrafficSumm_OverView. Otherwise it returns a reports path ending in .png
     * with a random rnd value, so each URL differs and a browser fetches the image again instead
     * of reusing a cached copy.
     */
    public String getOverViewImgPath() {
        // The comparison ignores case, so "SESSION" also selects the showChart URL.
        if (TARGET_SESSION.equalsIgnoreCase(target)) {
            return "showChart.imss?id=" + rptName + "_" + rptImgFileOfOver;
        } else {
            // Built from the separator alone and not from rootPath itself, so the result starts at
            // the separator and not at rootPath.
            return Utility.getPathSeperatorChar(rootPath) + "reports"
                    + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfOver + ".png?rnd="
                    + Math.random();
        }
    }

    /**
     * Same two modes as getOverViewImgPath, for TrafficSumm_PolEvt.
     */
    public String getPolEvtImgPath() {
        if (TARGET_SESSION.equalsIgnoreCase(target)) {
            return "showChart.imss?id=" + rptName + "_" + rptImgFileOfPolEvt;
        } else {
            return Utility.getPathSeperatorChar(rootPath) + "reports"
                    + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfPolEvt + ".png?rnd="
                    + Math.random();
        }
    }

    /**
     * Same two modes as getOverViewImgPath, for TrafficSumm_IpFilt.
     */
    public String getIpFiltImgPath() {
        if (TARGET_SESSION.equalsIgnoreCase(target)) {
            return "showChart.imss?id=" + rptName + "_" + rptImgFileOfIpFilt;
        } else {
            return Utility.getPathSeperatorChar(rootPath) + "reports"
                    + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfIpFilt + ".png?rnd="
                    + Math.random();
        }
    }
}
