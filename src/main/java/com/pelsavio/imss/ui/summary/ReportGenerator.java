package com.pelsavio.imss.ui.summary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Draws the charts a report's XML data file describes (see TrafficSummInfo.createDataXMLFile):
 * each &lt;Chart&gt; of &lt;Graphics&gt; takes the counts of the section named by its title and
 * the category labels it lists. A chart with target "session" is kept in the session as PNG
 * (served by showChart.imss?id=REPORT_CHARTID); any other target is written to
 * IMGPATH/REPORT_CHARTID.png. What was drawn, and any failure, is appended to LOGPATH/report.log.
 */
public class ReportGenerator {
	private static Log debugLog = LogFactory.getLog("debug");

	/** Size of the pie charts drawn from data files. */
	static final int CHART_WIDTH = 400;
	static final int CHART_HEIGHT = 250;

	static {
		// Charts are drawn without a display. A setting made before this class loads is kept.
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
	}

	public static void generateImage(String xmlDataFile, String rptImgPath, String rptLogPath,
			HttpServletRequest request, Locale locale) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references stay as their own nodes, and leadingText skips them, so their text
			// never reaches report names or row names.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(xmlDataFile));
			Element root = doc.getDocumentElement();
			// The report name prefixes every image id: report "Traffic" with chart id "2" gives
			// "Traffic_2".
			String rptName = leadingText(root);

			NodeList graphics = root.getElementsByTagName("Graphics");
			if (graphics.getLength() == 0) {
				writeLog(rptLogPath, rptName + ": no <Graphics> in " + xmlDataFile);
				return;
			}
			// Only the first Graphics element is used. Its Chart elements are found at any depth
			// below it.
			NodeList charts = ((Element) graphics.item(0)).getElementsByTagName("Chart");
			for (int i = 0; i < charts.getLength(); i++) {
				Element chartEl = (Element) charts.item(i);
				String id = chartEl.getAttribute("id");
				String title = chartEl.getAttribute("title");
				String target = chartEl.getAttribute("target");
				String imageId = rptName + "_" + id;

				// A missing section gives empty counts. The chart is still drawn, empty, and
				// logged with 0 categories.
				Map<String, Number> counts = sectionCounts(root, title);
				DefaultPieDataset data = new DefaultPieDataset();
				NodeList cats = chartEl.getElementsByTagName("Category");
				// Only the first Category counts. Each child element's name picks a row and its
				// text is the slice label. Rows with no count are left out, slices follow the
				// order of these children, and a label given twice keeps the later count.
				if (cats.getLength() > 0) {
					for (Node n = cats.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						Number count = counts.get(n.getNodeName());
						if (count != null) {
							data.setValue(n.getTextContent().trim(), count);
						}
					}
				}
				JFreeChart chart = ChartFactory.createPieChart("", data, true, false, false);
				ChartRenderingInfo info = new ChartRenderingInfo();
				if ("session".equalsIgnoreCase(target)) {
					new SessionReportWriter(imageId, request.getSession()).write(chart, CHART_WIDTH,
							CHART_HEIGHT, info);
				} else {
					File dir = new File(rptImgPath);
					dir.mkdirs();
					ChartUtilities.saveChartAsPNG(new File(dir, imageId + ".png"), chart, CHART_WIDTH,
							CHART_HEIGHT, info);
				}
				writeLog(rptLogPath, imageId + " drawn (" + data.getItemCount() + " categories, target "
						+ target + ")");
			}
		} catch (Exception e) {
			debugLog.error("report images of " + xmlDataFile + " failed: " + e);
			writeLog(rptLogPath, "drawing " + xmlDataFile + " failed: " + e);
		}
	}

	/** The counts of the rows of the section element named name: row name -> Num. */
	private static Map<String, Number> sectionCounts(Element root, String name) {
		Map<String, Number> counts = new LinkedHashMap<String, Number>();
		NodeList sections = root.getElementsByTagName(name);
		if (sections.getLength() == 0) {
			return counts;
		}
		// Only the first element with that name is used, and its rows are found at any depth.
		NodeList rows = ((Element) sections.item(0)).getElementsByTagName("Row");
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			NodeList nums = row.getElementsByTagName("Num");
			if (nums.getLength() == 0) {
				continue;
			}
			try {
				// Counts must be whole numbers: "12" gives 12, while "1.5" or an empty Num skips
				// the row. A repeated row name keeps the later count.
				counts.put(leadingText(row), Long.valueOf(nums.item(0).getTextContent().trim()));
			} catch (NumberFormatException e) {
				debugLog.debug("row " + leadingText(row) + " of " + name + " has no number");
			}
		}
		return counts;
	}

	/** The text before an element's first child element, trimmed. */
	private static String leadingText(Element el) {
		StringBuilder sb = new StringBuilder();
		// Stops at the first child element, so "<Row> Mail <Num>3</Num></Row>" gives "Mail".
		// Comments are skipped.
		for (Node n = el.getFirstChild(); n != null && n.getNodeType() != Node.ELEMENT_NODE; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	private static void writeLog(String rptLogPath, String line) {
		if (rptLogPath == null) {
			return;
		}
		File dir = new File(rptLogPath);
		dir.mkdirs();
		// Opened in append mode, writing one timestamped line per call.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "report.log"), true))) {
			out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
		} catch (IOException e) {
			debugLog.error("report log in " + rptLogPath + " not written: " + e.getMessage());
		}
	}

	/**
	 * Keeps a chart's PNG in the session under its id, where showChart.imss?id=... finds it; a
	 * later chart with the same id replaces it.
	 */
	public static class SessionReportWriter {
		private static final String PREFIX = "chartImage.";
		private final String id;
		private final HttpSession session;

		public SessionReportWriter(String id, HttpSession session) {
			this.id = id;
			this.session = session;
		}

		/** Renders the chart as PNG into the session; info gets the chart's areas for image maps. */
		public void write(JFreeChart chart, int width, int height, ChartRenderingInfo info) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ChartUtilities.writeChartAsPNG(out, chart, width, height, info);
			session.setAttribute(PREFIX + id, out.toByteArray());
		}

		/** The PNG kept in the session under id, or null. */
		public static byte[] getImage(HttpSession session, String id) {
			Object img = session == null || id == null ? null : session.getAttribute(PREFIX + id);
			// Anything else stored under that name also gives null.
			return img instanceof byte[] ? (byte[]) img : null;
		}
	}
}
