/*
 * Fills tb_traffic_log with hourly rows and checks the traffic summary of the last day, first as
 * read by SummaryDAO and then after calculate. calculate also adds IP-filtered connections, turns
 * the totals into percentages and draws three charts. calculate needs a root path and a locale set
 * first, and a request whose session keeps attributes in a map. From that map the test reads the
 * PNG bytes each chart leaves behind. The temporary web root receives reports/sgraph.xml and
 * logs/report.log and is removed at the end.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class TrafficSummInfoTest extends ConsoleTestBase {
	/** A request of one session (attributes kept in a map), English, no parameters. */
	private static HttpServletRequest request(Map<String, Object> attrs) {
		// Builds a session proxy on the caller's map. Any method not listed returns null, so a
		// session method with a primitive return type would throw NullPointerException.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(TrafficSummInfoTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getAttribute": return attrs.get(a[0]);
					case "setAttribute": attrs.put((String) a[0], a[1]); return null;
					case "removeAttribute": attrs.remove(a[0]); return null;
					case "getId": return "test";
					default: return null;
					}
				});
		// Builds a request proxy that answers only getSession and getLocale; every other call,
		// including parameter lookups, returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(TrafficSummInfoTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getLocale": return Locale.ENGLISH;
					default: return null;
					}
				});
	}

	/**
	 * Inserts one row for scanner 1 that spans exactly one hour from start (3600000 ms). The
	 * counts go into the total, inbound, outbound, spam, IP filter total and DHA columns.
	 */
	private static void traffic(long start, int total, int in, int out, int spam, int ipTotal, int dha) throws Exception {
		sqlUpdate("INSERT INTO tb_traffic_log (scanner_id, starttime, endtime, msg_total, msg_inbound, msg_outbound,"
				+ " pol_spam, ipfilt_total, ipfilt_dha) VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?)", new Timestamp(start),
				new Timestamp(start + 3600000L), total, in, out, spam, ipTotal, dha);
	}

	@Test
	public void summaryOfTheLastDayWithItsCharts() throws Exception {
		// Empties the table so that only the four rows below can add to the sums.
		sqlUpdate("DELETE FROM tb_traffic_log");
		// Rounds the current time down to a whole hour of epoch time; for example, 10:37 becomes
		// 10:00.
		long hour = System.currentTimeMillis() / 3600000L * 3600000L;
		traffic(hour - 2 * 3600000L, 100, 60, 40, 10, 20, 5);
		traffic(hour - 3 * 3600000L, 60, 40, 20, 6, 0, 0);
		traffic(hour, 999, 999, 0, 999, 0, 0);                    // this hour: not counted yet
		traffic(hour - 3 * 86400000L, 999, 999, 0, 999, 0, 0);    // three days ago: outside the scope

		TrafficSummInfo tsi = new TrafficSummInfo();
		// Only the rows two and three hours back count: 100 + 60 = 160 messages and 10 + 6 = 16
		// spam, over 2 hours.
		assertEquals(1, SummaryDAO.getTrafficSummary(1, tsi));
		assertEquals(2, tsi.getHoursCount());
		assertEquals(160, tsi.getMsgTotal());
		assertEquals(16, tsi.getPolSpam());

		File root = Files.createTempDirectory("imssroot").toFile();
		new File(root, "reports").mkdir(); // part of the installed web root
		// Given with a trailing slash; the checks below expect reports/sgraph.xml and
		// logs/report.log to be written under this root.
		tsi.setRootPath(root.getPath() + "/");
		tsi.setLocale(Locale.ENGLISH);
		Map<String, Object> session = new HashMap<String, Object>();
		tsi.calculate(request(session));
		// IP filtered connections count as incoming messages: 180 in all, 120 of them incoming
		assertEquals(180, tsi.getMsgTotal());
		assertEquals("100%", tsi.getMsgTotalPercent());
		// 120 of 180 is 66.67%, shown with one decimal as 66.7%.
		assertEquals("66.7%", tsi.getMsgInboundPercent());
		// 16 spam of 180 messages is 8.89%, shown as 8.9%.
		assertEquals("8.9%", tsi.getPolSpamPercent());
		assertEquals("1.5", tsi.getMsgTotalAvg());
		// 5 DHA connections of 20 IP-filtered ones give 25%.
		assertEquals("25%", tsi.getIpfiltDhaPercent());

		// The page refers to the chart through the showChart action by id, while the image bytes
		// sit in the session under "chartImage." plus the same id.
		assertEquals("showChart.imss?id=TrafficSumm_OverView", tsi.getOverViewImgPath());
		for (String id : new String[] { "OverView", "PolEvt", "IpFilt" }) {
			byte[] png = (byte[]) session.get("chartImage.TrafficSumm_" + id);
			// Bytes 1 to 3 of a PNG file read "PNG"; the length check rules out an empty or stub
			// image.
			assertTrue(id, png != null && png.length > 100 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
		}
		assertTrue(new File(root, "reports/sgraph.xml").isFile());
		String log = new String(Files.readAllBytes(new File(root, "logs/report.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("TrafficSumm_PolEvt drawn"));
		// Cleanup goes only one level deep, so it assumes the root holds only directories and each
		// of them holds only files.
		for (File dir : root.listFiles()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir.delete();
		}
		root.delete();
	}
}
