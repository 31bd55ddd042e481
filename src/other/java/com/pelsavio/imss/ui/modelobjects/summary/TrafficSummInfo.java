/*
 * Holds mail-traffic counts for one summary report and turns them into ratios, per-minute averages
 * and pie-chart images. Callers set the raw counts, hoursCount and rootPath through the setters,
 * then call calculate once per request. calculate folds the IP-filter total into the message
 * totals, derives every percent and average field, and then rebuilds the chart images. It does
 * that by deleting old output, writing an XML data file and handing it to ReportGenerator, all
 * under one static lock. The String getters return those derived fields through shared
 * NumberFormat instances, and the image-path getters build the URLs a page uses to show the
 * charts.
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
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The debugLog and summaryRB members used below are not declared in this class, so they come from
 * BaseObject or its ancestors.
 */
public class TrafficSummInfo extends BaseObject {
	
	// For image generator
	private final String rptName = "TrafficSumm";
	/**
	 * Each of these three suffixes is the chart id in the XML. Joined as rptName + "_" + suffix,
	 * it is also the base of the PNG file name and the showChart id, for example
	 * "TrafficSumm_OverView".
	 */
	private final String rptImgFileOfOver = "OverView";
	private final String rptImgFileOfPolEvt = "PolEvt";
	private final String rptImgFileOfIpFilt = "IpFilt";
	
	// Messages from policies
	private int msgTotal;
	/**
	 * Raw counts: only the setters and calculate write them, and calculate changes msgTotal and
	 * msgInbound in place.
	 */
	private int msgInbound;
	private int msgOutbound;
	
	/**
	 * Fractions from 0 to 1, not hundreds; nf renders them, so 0.25 becomes "25%". They stay 0
	 * until calculate runs.
	 */
	private float msgTotalPercent;
	private float msgInboundPercent;
	private float msgOutboundPercent;
	
	/**
	 * Messages per minute over hoursCount hours, computed in calculate and shown through decNf.
	 */
	private float msgTotalAvg;
	private float msgInboundAvg;
	private float msgOutboundAvg;
	
	// Detail Policies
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
	 * Each is a share of the combined msgTotal (after calculate adds ipfiltTotal), not a share of
	 * the policy counts' own sum.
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
	
	// IP Profiler
	private int ipfiltTotal;
	private int ipfiltVirus;
	private int ipfiltSpam;
	private int ipfiltBounce;
	private int ipfiltDha;
	private int ipfiltManual;
	private int ipfiltNRS;
	
	/**
	 * Each is a share of ipfiltTotal alone.
	 */
	private float ipfiltTotalPercent;
	private float ipfiltVirusPercent;
	private float ipfiltSpamPercent;
	private float ipfiltBouncePercent;
	private float ipfiltDhaPercent;
	private float ipfiltManualPercent;
	private float ipfiltNRSPercent;
	
	/**
	 * Built with the JVM default locale at construction, so the symbol and decimal mark do not
	 * follow the request locale used for chart labels.
	 */
	private NumberFormat nf;//This value will be used to format the percent values
	/**
	 * With one fraction digit, 0.1234 formats as "12.3%" and 0.5 as "50%".
	 */
	private final int nfractionWidthForPrecent = 1;
	
	private int hoursCount;
	
	/**
	 * With two fraction digits, 1.23456 formats as "1.23" and 2.0 as "2".
	 */
	private NumberFormat decNf; //This value will be used to format the per-minute averages
	
	/**
	 * Only stored and returned here; nothing in this class reads it for its own work.
	 */
	private int showScope;
	/**
	 * Base for every file path in generateImage and for the separator used in the image URLs, so
	 * it must be set before calculate.
	 */
	private String rootPath;
	
	/**
	 * A static zero-length array used only as a monitor. Every instance in the JVM shares it, so
	 * report generations run one at a time. That matters because they all write the same
	 * sgraph.xml and PNG names.
	 */
	private static byte[] lockUp = new byte[0];
	
	public static final String TARGET_SESSION = "session";
	public static final String TARGET_FILE = "file";
	/**
	 * Picks the branch in the three image-path getters. The comparison ignores case, and the value
	 * starts as TARGET_SESSION.
	 */
	private String target = TARGET_SESSION;
	
	/**
	 * The explicit zeroing matches Java defaults. The constructor's real work is configuring the
	 * two formatters before any getter can use them.
	 */
	public TrafficSummInfo(){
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
		
		nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(nfractionWidthForPrecent);
		
		decNf = NumberFormat.getInstance();
		decNf.setMaximumFractionDigits(2);
	}
	
	/**
	 * @param hoursCount the hoursCount to set
	 */
	public void setHoursCount(int hoursCount) {
		// Divisor for the three averages; zero or a negative value makes calculate store 0
		// averages instead of dividing.
		this.hoursCount = hoursCount;
	}

	/**
	 * @param showScope the showScope to set
	 */
	public void setShowScope(int showScope) {
		this.showScope = showScope;
	}

	/**
	 * @param polSpam the polSpam to set
	 */
	public void setPolSpam(int polSpam) {
		this.polSpam = polSpam;
	}

	/**
	 * @param ipfiltSpam the ipfiltSpam to set
	 */
	public void setIpfiltSpam(int ipfiltSpam) {
		this.ipfiltSpam = ipfiltSpam;
	}

	/**
	 * @param polOther the polOther to set
	 */
	public void setPolOther(int polOther) {
		this.polOther = polOther;
	}

	/**
	 * @param polContent the polContent to set
	 */
	public void setPolContent(int polContent) {
		this.polContent = polContent;
	}

	/**
	 * @param polSize the polSize to set
	 */
	public void setPolSize(int polSize) {
		this.polSize = polSize;
	}

	/**
	 * @param ipfiltVirus the ipfiltVirus to set
	 */
	public void setIpfiltVirus(int ipfiltVirus) {
		this.ipfiltVirus = ipfiltVirus;
	}

	/**
	 * @param polSpyware the polSpyware to set
	 */
	public void setPolSpyware(int polSpyware) {
		this.polSpyware = polSpyware;
	}

	/**
	 * @param ipfiltTotal the ipfiltTotal to set
	 */
	public void setIpfiltTotal(int ipfiltTotal) {
		this.ipfiltTotal = ipfiltTotal;
	}

	/**
	 * @param msgOutbound the msgOutbound to set
	 */
	public void setMsgOutbound(int msgOutbound) {
		this.msgOutbound = msgOutbound;
	}

	/**
	 * @param msgInbound the msgInbound to set
	 */
	public void setMsgInbound(int msgInbound) {
		this.msgInbound = msgInbound;
	}

	/**
	 * @param polAttach the polAttach to set
	 */
	public void setPolAttach(int polAttach) {
		this.polAttach = polAttach;
	}

	/**
	 * @param polException the polException to set
	 */
	public void setPolException(int polException) {
		this.polException = polException;
	}

	/**
	 * @param msgTotal the msgTotal to set
	 */
	public void setMsgTotal(int msgTotal) {
		this.msgTotal = msgTotal;
	}

	/**
	 * @param ipfiltManual the ipfiltManual to set
	 */
	public void setIpfiltManual(int ipfiltManual) {
		this.ipfiltManual = ipfiltManual;
	}

	/**
	 * @param ipfiltNRS the ipfiltNRS to set
	 */
	public void setIpfiltNRS(int ipfiltNRS) {
		this.ipfiltNRS = ipfiltNRS;
	}

	/**
	 * @param polPhish the polPhish to set
	 */
	public void setPolPhish(int polPhish) {
		this.polPhish = polPhish;
	}

	/**
	 * @param ipfiltBounce the ipfiltBounce to set
	 */
	public void setIpfiltBounce(int ipfiltBounce) {
		this.ipfiltBounce = ipfiltBounce;
	}

	/**
	 * @param ipfiltDha the ipfiltDha to set
	 */
	public void setIpfiltDha(int ipfiltDha) {
		this.ipfiltDha = ipfiltDha;
	}

	/**
	 * @param polVirus the polVirus to set
	 */
	public void setPolVirus(int polVirus) {
		this.polVirus = polVirus;
	}

	/**
	 * @param rootPath the rootPath to set
	 */
	public void setRootPath(String rootPath) {
		// Must be set before calculate, because generateImage builds every path from it.
		this.rootPath = rootPath;
	}

	/**
	 * @return the polAttachPercent
	 */
	public String getPolAttachPercent() {
		// Like every percent getter, this returns formatted text, and it returns "0%" if calculate
		// has not run yet.
		return nf.format(polAttachPercent);
	}

	/**
	 * @return the msgOutboundAvg
	 */
	public String getMsgOutboundAvg() {
		// Formats the per-minute value with at most two fraction digits, for example 0.4166
		// becomes "0.42".
		return decNf.format(msgOutboundAvg);
	}

	/**
	 * @return the polPhishPercent
	 */
	public String getPolPhishPercent() {
		return nf.format(polPhishPercent);
	}

	/**
	 * @return the polSpamPercent
	 */
	public String getPolSpamPercent() {
		return nf.format(polSpamPercent);
	}

	/**
	 * @return the msgTotalPercent
	 */
	public String getMsgTotalPercent() {
		return nf.format(msgTotalPercent);
	}

	/**
	 * @return the msgInboundPercent
	 */
	public String getMsgInboundPercent() {
		return nf.format(msgInboundPercent);
	}

	/**
	 * @return the polContentPercent
	 */
	public String getPolContentPercent() {
		return nf.format(polContentPercent);
	}

	/**
	 * @return the polSizePercent
	 */
	public String getPolSizePercent() {
		return nf.format(polSizePercent);
	}

	/**
	 * @return the polOtherPercent
	 */
	public String getPolOtherPercent() {
		return nf.format(polOtherPercent);
	}

	/**
	 * @return the ipfiltTotalPercent
	 */
	public String getIpfiltTotalPercent() {
		return nf.format(ipfiltTotalPercent);
	}

	/**
	 * @return the ipfiltSpamPercent
	 */
	public String getIpfiltSpamPercent() {
		return nf.format(ipfiltSpamPercent);
	}

	/**
	 * @return the msgInboundAvg
	 */
	public String getMsgInboundAvg() {
		return decNf.format(msgInboundAvg);
	}

	/**
	 * @return the polExceptionPercent
	 */
	public String getPolExceptionPercent() {
		return nf.format(polExceptionPercent);
	}

	/**
	 * @return the polVirusPercent
	 */
	public String getPolVirusPercent() {
		return nf.format(polVirusPercent);
	}

	/**
	 * @return the msgTotalAvg
	 */
	public String getMsgTotalAvg() {
		return decNf.format(msgTotalAvg);
	}

	/**
	 * @return the hoursCount
	 */
	public int getHoursCount() {
		return hoursCount;
	}

	/**
	 * @return the showScope
	 */
	public int getShowScope() {
		return showScope;
	}

	/**
	 * @return the polSpam
	 */
	public int getPolSpam() {
		return polSpam;
	}

	/**
	 * @return the ipfiltSpam
	 */
	public int getIpfiltSpam() {
		return ipfiltSpam;
	}

	/**
	 * @return the polOther
	 */
	public int getPolOther() {
		return polOther;
	}

	/**
	 * @return the polContent
	 */
	public int getPolContent() {
		return polContent;
	}

	/**
	 * @return the polSize
	 */
	public int getPolSize() {
		return polSize;
	}

	/**
	 * @return the ipfiltVirus
	 */
	public int getIpfiltVirus() {
		return ipfiltVirus;
	}

	/**
	 * @return the polSpyware
	 */
	public int getPolSpyware() {
		return polSpyware;
	}

	/**
	 * @return the ipfiltTotal
	 */
	public int getIpfiltTotal() {
		return ipfiltTotal;
	}

	/**
	 * @return the msgOutbound
	 */
	public int getMsgOutbound() {
		return msgOutbound;
	}

	/**
	 * @return the msgInbound
	 */
	public int getMsgInbound() {
		return msgInbound;
	}

	/**
	 * @return the polAttach
	 */
	public int getPolAttach() {
		return polAttach;
	}

	/**
	 * @return the polException
	 */
	public int getPolException() {
		return polException;
	}

	/**
	 * @return the msgTotal
	 */
	public int getMsgTotal() {
		return msgTotal;
	}

	/**
	 * @return the ipfiltManual
	 */
	public int getIpfiltManual() {
		return ipfiltManual;
	}

	/**
	 * @return the ipfiltNRS
	 */
	public int getIpfiltNRS() {
		return ipfiltNRS;
	}

	/**
	 * @return the polPhish
	 */
	public int getPolPhish() {
		return polPhish;
	}

	/**
	 * @return the ipfiltBounce
	 */
	public int getIpfiltBounce() {
		return ipfiltBounce;
	}

	/**
	 * @return the ipfiltDha
	 */
	public int getIpfiltDha() {
		return ipfiltDha;
	}

	/**
	 * @return the polVirus
	 */
	public int getPolVirus() {
		return polVirus;
	}

	/**
	 * @return the rootPath
	 */
	public String getRootPath() {
		return rootPath;
	}

	/**
	 * @return the msgOutboundPercent
	 */
	public String getMsgOutboundPercent() {
		return nf.format(msgOutboundPercent);
	}

	/**
	 * @return the ipfiltBouncePercent
	 */
	public String getIpfiltBouncePercent() {
		return nf.format(ipfiltBouncePercent);
	}

	/**
	 * @return the ipfiltVirusPercent
	 */
	public String getIpfiltVirusPercent() {
		return nf.format(ipfiltVirusPercent);
	}

	/**
	 * @return the ipfiltManualPercent
	 */
	public String getIpfiltManualPercent() {
		return nf.format(ipfiltManualPercent);
	}

	/**
	 * @return the ipfiltNRSPercent
	 */
	public String getIpfiltNRSPercent() {
		return nf.format(ipfiltNRSPercent);
	}

	/**
	 * @return the ipfiltDhaPercent
	 */
	public String getIpfiltDhaPercent() {
		return nf.format(ipfiltDhaPercent);
	}

	/**
	 * @return the polSpywarePercent
	 */
	public String getPolSpywarePercent() {
		return nf.format(polSpywarePercent);
	}

	public void calculate(HttpServletRequest request) {
		// Counts IP-filtered traffic as inbound traffic and as part of the total. This mutates the
		// fields, so a second call adds ipfiltTotal again: msgTotal 100 with ipfiltTotal 20
		// becomes 120, then 140.
		msgTotal = msgTotal + ipfiltTotal;
		msgInbound = msgInbound + ipfiltTotal;
		
		// The total is shown as 100% whenever there is any traffic and 0% otherwise.
		msgTotalPercent = (msgTotal > 0) ? 1 : 0;
		// The zero test guards the division; for example, 90 inbound of 120 total gives 0.75,
		// shown as "75%".
		msgInboundPercent = (msgTotal > 0) ? ((float) msgInbound) / msgTotal : 0;
		msgOutboundPercent = (msgTotal > 0) ? ((float) msgOutbound) / msgTotal : 0;
		
		// Messages per minute. For example, msgTotal 120 over hoursCount 2 is 120 / 120.0 = 1.0.
		// The other two lines multiply hoursCount * 60 as int, but the float cast on the numerator
		// still makes the division floating point.
		msgTotalAvg = (hoursCount > 0) ? (msgTotal / (hoursCount * 60.0f))
				: 0;
		msgInboundAvg = (hoursCount > 0) ? ((float) msgInbound / (hoursCount * 60))
				: 0;
		msgOutboundAvg = (hoursCount > 0) ? ((float) msgOutbound / (hoursCount * 60))
				: 0;
		
		// The policy denominator is the combined total from the lines above, so with 120 messages
		// and polSpam 30, spam shows "25%".
		int polTotal = msgTotal;
		polVirusPercent = (polTotal > 0) ? ((float) polVirus) / polTotal : 0;
		polSpywarePercent = (polTotal > 0) ? ((float) polSpyware) / polTotal : 0;
		polSpamPercent = (polTotal > 0) ? ((float) polSpam) / polTotal : 0;
		polPhishPercent = (polTotal > 0) ? ((float) polPhish) / polTotal : 0;
		polAttachPercent = (polTotal > 0) ? ((float) polAttach) / polTotal : 0;
		polSizePercent = (polTotal > 0) ? ((float) polSize) / polTotal : 0;
		polContentPercent = (polTotal > 0) ? ((float) polContent) / polTotal : 0;
		polOtherPercent = (polTotal > 0) ? ((float) polOther) / polTotal : 0;
		polExceptionPercent = (polTotal > 0) ? ((float) polException) / polTotal : 0;
		
		// Shares within IP filtering only. For example, ipfiltVirus 5 of ipfiltTotal 20 gives
		// 0.25, and the total line is 1 or 0 by construction.
		ipfiltTotalPercent = (ipfiltTotal > 0) ? ((float) ipfiltTotal) / ipfiltTotal : 0;
		ipfiltVirusPercent = (ipfiltTotal > 0) ? ((float) ipfiltVirus) / ipfiltTotal : 0;
		ipfiltSpamPercent = (ipfiltTotal > 0) ? ((float) ipfiltSpam) / ipfiltTotal : 0;
		ipfiltBouncePercent = (ipfiltTotal > 0) ? ((float) ipfiltBounce) / ipfiltTotal : 0;
		ipfiltDhaPercent = (ipfiltTotal > 0) ? ((float) ipfiltDha) / ipfiltTotal : 0;
		ipfiltManualPercent = (ipfiltTotal > 0) ? ((float) ipfiltManual) / ipfiltTotal : 0;
		ipfiltNRSPercent = (ipfiltTotal > 0) ? ((float) ipfiltNRS) / ipfiltTotal : 0;
		
		// Charts are rebuilt on every calculate, after the counts are final. The request supplies
		// the locale and the UIStates flags that shape the XML.
		this.generateImage(request);
	}
	
	
	/**
	 * Removes one report artifact and logs the outcome at error level whether or not it was
	 * deleted. Any exception is caught so one stuck file does not stop the rest of generateImage.
	 */
	private void deleteFile(String fileName) {
		File f = new File(fileName);
		try {
			if (f.exists()) {
				// f.length() is read after delete, and java.io.File reports 0 for a file that no
				// longer exists, so a successful delete logs a length of 0.
				boolean ret = f.delete();
				debugLog .error("Delete the file [" + f.length() + "][" + fileName + "]"
						+ " " + ret);
			} else {
				debugLog .error("The file [" + fileName + "] don't exist, delete failed!");
			}
		} catch (Exception e) {
			debugLog .error("Delete the file [" + fileName + "] failed!"
					+ " Reason:" + e.getMessage());
		}
	}
	
	/**
	 * Regenerates the three chart PNGs from current field values. The whole sequence sits inside
	 * the shared lock so another request cannot delete or overwrite sgraph.xml between writing it
	 * and ReportGenerator reading it.
	 */
	private void generateImage(HttpServletRequest request) {
		synchronized(lockUp) {
			// All three paths share the same base from Utility.getParentPathByLevel(rootPath, 0).
			// Images go to "reports", generator logs go to "logs", and the data file is
			// reports/sgraph.xml.
			String rptImgPath = Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "reports";
			String rptLogPath = Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "logs";
			String xmlDataFile = Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "reports" +
				Utility.getPathSeperatorChar(rootPath) + "sgraph.xml";
			// Clearing the old data file and images first means a failed run leaves no stale chart
			// from an earlier request under the same names.
			deleteFile(xmlDataFile);
			deleteFile(Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "reports" +
				Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfOver+ ".png");
			deleteFile(Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "reports" +
				Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfPolEvt+ ".png");
			deleteFile(Utility.getParentPathByLevel(rootPath, 0) + Utility.getPathSeperatorChar(rootPath) + "reports" +
				Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfIpFilt+ ".png");
			// The data file must be complete before ReportGenerator is called, which is why these
			// two calls stay in this order.
			createDataXMLFile(xmlDataFile, request);
			ReportGenerator.generateImage(xmlDataFile, rptImgPath, rptLogPath, request, request.getLocale());
		}
	}
	
	/**
	 * Builds the report XML in memory and writes it to xmlDataFile as UTF-8. Each data Row holds a
	 * key as text followed by a Num count. The same keys appear as child element names under each
	 * Chart's Category, which holds the localized label, so labels and counts line up by key.
	 */
	private void createDataXMLFile(String xmlDataFile, HttpServletRequest request) {
		debugLog.debug("Enter createDataXMLFile() in TrafficSummInfo.");
		final String lineEnd = "\r\n";
		Locale local = request.getLocale();
		StringBuffer dataBuf = new StringBuffer("");
		dataBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+lineEnd);
		// The root element carries rptName as text before its children.
		dataBuf.append("<IMSSReport>"+ rptName +lineEnd);
		//Message statistics sum up
		dataBuf.append("<OverView>"+lineEnd);
		dataBuf.append("    <Row>incoming"+lineEnd);
		// msgInbound already includes ipfiltTotal here, because calculate runs before
		// generateImage.
		dataBuf.append("        <Num>"+msgInbound+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>outgoing"+lineEnd);
		dataBuf.append("        <Num>"+msgOutbound+"</Num>"+lineEnd);
		dataBuf.append("    </Row>      "+lineEnd);
		dataBuf.append("</OverView>"+lineEnd);
		
		//Policy Event statistics sum up
		dataBuf.append("<PolicyEventSummary>"+lineEnd);
		dataBuf.append("    <Row>spam"+lineEnd);
		dataBuf.append("        <Num>"+polSpam+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>virus"+lineEnd);
		dataBuf.append("        <Num>"+polVirus+"</Num>"+lineEnd);
		dataBuf.append("    </Row>      "+lineEnd);
		dataBuf.append("    <Row>spyware"+lineEnd);
		dataBuf.append("        <Num>"+polSpyware+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>attach"+lineEnd);
		dataBuf.append("        <Num>"+polAttach+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>content"+lineEnd);
		dataBuf.append("        <Num>"+polContent+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>exception"+lineEnd);
		dataBuf.append("        <Num>"+polException+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>other"+lineEnd);
		dataBuf.append("        <Num>"+polOther+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>phish"+lineEnd);
		dataBuf.append("        <Num>"+polPhish+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("    <Row>size"+lineEnd);
		dataBuf.append("        <Num>"+polSize+"</Num>"+lineEnd);
		dataBuf.append("    </Row>"+lineEnd);
		dataBuf.append("</PolicyEventSummary>"+lineEnd);
	
		//IP Profiler statistics sum up
		dataBuf.append("<IPProfSummary>"+lineEnd);
		// The same two feature flags gate both the IPProfSummary rows and the matching Category
		// entries further down. Changing one block without the other breaks the key pairing.
		UIStates uis = UIStates.getInstance(request);
		if (uis.isHasIPFiltering()) {
			dataBuf.append("   <Row>virus"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltVirus+"</Num>"+lineEnd);
			dataBuf.append("    </Row>"+lineEnd);
			dataBuf.append("    <Row>spam"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltSpam+"</Num>"+lineEnd);
			dataBuf.append("    </Row>      "+lineEnd);
			dataBuf.append("    <Row>bounce"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltBounce+"</Num>"+lineEnd);
			dataBuf.append("    </Row>"+lineEnd);
			dataBuf.append("    <Row>dha"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltDha+"</Num>"+lineEnd);
			dataBuf.append("    </Row>"+lineEnd);
			dataBuf.append("    <Row>manual"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltManual+"</Num>"+lineEnd);
			dataBuf.append("    </Row>"+lineEnd);
		}
		if (uis.isHasNRS()) {
			dataBuf.append("    <Row>nrs"+lineEnd);
			dataBuf.append("        <Num>"+ipfiltNRS+"</Num>"+lineEnd);
			dataBuf.append("    </Row>"+lineEnd);
		}
		dataBuf.append("</IPProfSummary>"+lineEnd);
	
		//Chart definitions
		dataBuf.append("<Graphics>"+lineEnd);
		
		// The id matches the suffix in the PNG names deleted in generateImage, and
		// target="session" is written for every chart regardless of the target field.
		dataBuf.append("    <Chart id=\"" + rptImgFileOfOver + "\" type=\"pie\" target=\"session\" title=\"OverView\">"+ lineEnd);
		dataBuf.append("        <Category>"+lineEnd);
		// Labels come from summaryRB using the request locale, while the numbers in the data rows
		// are plain ints with no locale formatting.
		dataBuf.append("            <incoming>"+ summaryRB.getMessage(local, "activity.incoming") +"</incoming>"+lineEnd);
		dataBuf.append("            <outgoing>"+ summaryRB.getMessage(local, "activity.outgoing") +"</outgoing>"+lineEnd);
		dataBuf.append("        </Category>"+lineEnd);
		dataBuf.append("        <Series>"+lineEnd);
		dataBuf.append("            <Num />"+lineEnd);
		dataBuf.append("        </Series>"+lineEnd);
		
		dataBuf.append("    </Chart>"+lineEnd);
		
		dataBuf.append("    <Chart id=\"" + rptImgFileOfPolEvt + "\" type=\"pie\" target=\"session\" title=\"PolicyEventSummary\">" + lineEnd);
		dataBuf.append("        <Category>"+lineEnd);
		dataBuf.append("            <spam>"+ summaryRB.getMessage(local, "activity.spam") +"</spam>"+lineEnd);
		dataBuf.append("            <virus>"+ summaryRB.getMessage(local, "activity.virus") +"</virus>"+lineEnd);
		dataBuf.append("            <spyware>"+ summaryRB.getMessage(local, "activity.spyware") +"</spyware>"+lineEnd);
		dataBuf.append("            <attach>"+ summaryRB.getMessage(local, "activity.attach") +"</attach>"+lineEnd);
		dataBuf.append("            <content>"+ summaryRB.getMessage(local, "activity.content") +"</content>"+lineEnd);
		// The data key here is "exception" but the message key is "activity.scanexcp"; only the
		// element name has to match the Row text.
		dataBuf.append("            <exception>"+ summaryRB.getMessage(local, "activity.scanexcp") +"</exception>"+lineEnd);
		dataBuf.append("            <other>"+ summaryRB.getMessage(local, "activity.other") +"</other>"+lineEnd);
		dataBuf.append("            <phish>"+ summaryRB.getMessage(local, "activity.phish") +"</phish>"+lineEnd);
		dataBuf.append("            <size>"+ summaryRB.getMessage(local, "activity.size") +"</size>"+lineEnd);
		dataBuf.append("        </Category>"+lineEnd);
		dataBuf.append("        <Series>"+lineEnd);
		dataBuf.append("            <Num />"+lineEnd);
		dataBuf.append("        </Series>"+lineEnd);
		dataBuf.append("    </Chart>"+lineEnd);
	
		dataBuf.append("    <Chart id=\"" + rptImgFileOfIpFilt + "\" type=\"pie\" target=\"session\" title=\"IPProfSummary\">"+ lineEnd);
		dataBuf.append("        <Category>"+lineEnd);
		if (uis.isHasIPFiltering()) {
			dataBuf.append("            <virus>"+ summaryRB.getMessage(local, "activity.ip_virus") +"</virus>"+lineEnd);
			// IP-filter spam reuses the policy "activity.spam" label, while the other IP rows use
			// their own "activity.ip_" keys.
			dataBuf.append("            <spam>"+ summaryRB.getMessage(local, "activity.spam") +"</spam>"+lineEnd);
			dataBuf.append("            <bounce>"+ summaryRB.getMessage(local, "activity.ip_bounced") +"</bounce>"+lineEnd);
			dataBuf.append("            <dha>"+ summaryRB.getMessage(local, "activity.ip_dha") +"</dha>"+lineEnd);
			dataBuf.append("            <manual>"+ summaryRB.getMessage(local, "activity.ip_manual") +"</manual>"+lineEnd);
		}
		if (uis.isHasNRS()) {
			dataBuf.append("            <nrs>"+ summaryRB.getMessage(local, "activity.ip_nrs") +"</nrs>"+lineEnd);
		}
		dataBuf.append("        </Category>"+lineEnd);
		dataBuf.append("        <Series>"+lineEnd);
		dataBuf.append("            <Num />"+lineEnd);
		dataBuf.append("        </Series>"+lineEnd);
		
		dataBuf.append("    </Chart>"+lineEnd);
		dataBuf.append("</Graphics>"+lineEnd);
		dataBuf.append("</IMSSReport>"+lineEnd);
		debugLog.debug("XML file:\r\n");
		debugLog.debug(  dataBuf.toString());
		// FileOutputStream truncates an existing file, and the writer's UTF-8 encoding matches the
		// encoding declared in the XML header.
		File f=new File(xmlDataFile);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			OutputStream os1 = new FileOutputStream(xmlDataFile);
			OutputStreamWriter out = new OutputStreamWriter(os1,"UTF-8");
	        out.write(dataBuf.toString());
	        out.close();
	    } catch (IOException e) {
	        debugLog .debug(e.getMessage());
	    }
	}
	/**
	 * For the session target, the URL is showChart.imss with id "TrafficSumm_OverView". Otherwise
	 * it is the PNG under "reports" with a fresh random rnd value, so each URL differs and a
	 * cached copy is not reused. Both forms use the separator that Utility derives from rootPath.
	 */
	public String getOverViewImgPath() {
		if (TARGET_SESSION.equalsIgnoreCase(target)) {
			return Utility.getPathSeperatorChar(rootPath) + "showChart.imss?id=" + rptName + "_" + rptImgFileOfOver;
		}
		return Utility.getPathSeperatorChar(rootPath) + "reports" + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfOver+ ".png?rnd=" + Math.random();
	}
	
	/**
	 * Same two URL forms as getOverViewImgPath, built for the policy-event chart.
	 */
	public String getPolEvtImgPath() {
		if (TARGET_SESSION.equalsIgnoreCase(target)) {
			return Utility.getPathSeperatorChar(rootPath) + "showChart.imss?id=" + rptName + "_" + rptImgFileOfPolEvt;
		}
		return Utility.getPathSeperatorChar(rootPath) + "reports" + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfPolEvt + ".png?rnd=" + Math.random();
	}
	
	/**
	 * Same two URL forms, built for the IP-filter chart.
	 */
	public String getIpFiltImgPath() {
		if (TARGET_SESSION.equalsIgnoreCase(target)) {
			return Utility.getPathSeperatorChar(rootPath) + "showChart.imss?id=" + rptName + "_" + rptImgFileOfIpFilt;
		}
		return Utility.getPathSeperatorChar(rootPath) + "reports" + Utility.getPathSeperatorChar(rootPath) + rptName + "_" + rptImgFileOfIpFilt+ ".png?rnd=" + Math.random();
	}
}
