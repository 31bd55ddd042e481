/*
 * Tests the real-time summary page: per-minute averages over a chosen span and scanner, the two
 * charts and their image endpoint, and the series checkboxes kept in the session. Before each
 * test, tb_traffic_log is refilled with one-minute rows ending 2, 10 and 20 minutes and three
 * hours before the current whole minute. Each test logs in, loads or posts the summary form, and
 * reads values out of the page with span and checked.
 */
package com.pelsavio.imss.ui.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class SummaryRealtimeActionTest extends ConsoleTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	/** Traffic of the last hour: scanner 1 had 720 messages (480 in, 240 out), scanner 2 had 60. */
	@Before
	public void seed() throws Exception {
		sqlUpdate("DELETE FROM tb_traffic_log");
		// Rounds the time down to a whole minute, so for example 125000 ms becomes 120000.
		long minute = System.currentTimeMillis() / 60000 * 60000;
		// Scanner 1 at 2 minutes has 600 messages (400 in, 200 out, 7 spam, 3 DHA) and at 20
		// minutes has 120 (80 in, 40 out, 2 DHA); scanner 2 at 10 minutes has 60, all inbound.
		traffic(1, minute - 2 * 60000, 600, 400, 200, 7, 3);
		traffic(1, minute - 20 * 60000, 120, 80, 40, 0, 2);
		traffic(2, minute - 10 * 60000, 60, 60, 0, 0, 0);
		// outside the hour: not counted
		traffic(1, minute - 3 * 3600000L, 6000, 6000, 0, 50, 50);
	}

	private static void traffic(int scanner, long end, int total, int in, int out, int spam, int dha) throws Exception {
		// Each row covers the minute that ends at end; the DHA count fills both ipfilt_dha and
		// ipfilt_total.
		sqlUpdate("INSERT INTO tb_traffic_log (scanner_id, starttime, endtime, msg_total, msg_inbound, msg_outbound,"
				+ " pol_spam, ipfilt_dha, ipfilt_total) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", scanner,
				new Timestamp(end - 60000), new Timestamp(end), total, in, out, spam, dha, dha);
	}

	private static String span(String page, String id) {
		// Returns the text of the element with the given id up to the next tag, or null when no
		// such id is found.
		Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(page);
		return m.find() ? m.group(1) : null;
	}

	private static boolean checked(String page, String name) {
		// Matches only this exact markup: the name, then value on, then checked; any other
		// attribute order does not match.
		return Pattern.compile("name=\"" + name + "\" value=\"on\" checked").matcher(page).find();
	}

	@Test
	public void initShowsTrafficOfTheHourAndServesTheChart() throws Exception {
		login();
		String page = get("/initSummRealtimeSys.imss");
		assertEquals(page, "13", span(page, "avgAll")); // (600 + 120 + 60) / 60 minutes
		// Inbound is 400 + 80 + 60 = 540 over 60 minutes, which gives 9; outbound is 200 + 40 =
		// 240, which gives 4.
		assertEquals("9", span(page, "avgIn"));
		assertEquals("4", span(page, "avgOut"));
		assertTrue(page, page.contains("<MAP NAME=\"imsa_chart\">"));
		assertTrue(page.contains("7(Spam)")); // tooltip of the 2-minute bar
		assertTrue(page.contains("<option value=\"1\""));

		// Bytes 1 to 3 of the PNG file signature spell PNG, which shows the response is a PNG
		// image.
		String png = get("/showChart.imss?id=RealTime_IMSA");
		assertEquals(200, lastStatus);
		assertEquals("PNG", png.substring(1, 4));
		get("/showChart.imss?id=RealTime_Fox");
		assertEquals(200, lastStatus);
		get("/showChart.imss?id=NoSuchChart");
		// A chart id that is not known gives status 404.
		assertEquals(404, lastStatus);
	}

	@Test
	public void noTrafficStillDrawsTheCharts() throws Exception {
		sqlUpdate("DELETE FROM tb_traffic_log");
		login();
		String page = get("/initSummRealtimeSys.imss");
		assertEquals(page, 200, lastStatus);
		// With no rows the average is 0, and both charts still render as PNG.
		assertEquals("0", span(page, "avgAll"));
		assertEquals("PNG", get("/showChart.imss?id=RealTime_IMSA").substring(1, 4));
		assertEquals("PNG", get("/showChart.imss?id=RealTime_Fox").substring(1, 4));
	}

	@Test
	public void scannerAndIntervalNarrowTheSummary() throws Exception {
		login();
		String page = post("/initSummRealtimeSys.imss", "scanner_id", "2", "time_interval", "60");
		// Scanner 2 alone: 60 messages / 60 minutes = 1.
		assertEquals("1", span(page, "avgAll"));
		// 12 minutes: only the 2-minute bar of scanner 1 and the 10-minute one of scanner 2
		page = post("/initSummRealtimeSys.imss", "scanner_id", "-1", "time_interval", "12");
		// Scanner 1's 600 plus scanner 2's 60 over 12 minutes: 660 / 12 = 55.
		assertEquals("55", span(page, "avgAll"));
		// a field that is not a number falls back to all scanners over 60 minutes
		page = post("/initSummRealtimeSys.imss", "scanner_id", "x", "time_interval", "30");
		// The result equals the default 13, so the 30 sent as the interval is not used either.
		assertEquals("13", span(page, "avgAll"));
	}

	@Test
	public void everyOfferedIntervalShowsTheSummary() throws Exception {
		login();
		String page = get("/initSummRealtimeSys.imss");
		assertTrue(page, page.contains("selected=\"selected\">60<"));
		// Finds options whose text equals their numeric value; \1 refers back to the captured
		// value.
		Matcher m = Pattern.compile("<option value=\"(\\d+)\" [^>]*>\\1</option>").matcher(page);
		int offered = 0;
		for (; m.find(); offered++) {
			// Each offered value is posted in turn and must come back as the selected option.
			page = post("/initSummRealtimeSys.imss", "time_interval", m.group(1));
			assertEquals(m.group(1), 200, lastStatus);
			assertTrue(page.contains("selected=\"selected\">" + m.group(1) + "<"));
		}
		// More than one interval must be offered, which also proves the loop ran.
		assertTrue(offered > 1);
	}

	@Test
	public void changeImssChartHidesUncheckedSeries() throws Exception {
		login();
		get("/initSummRealtimeSys.imss");
		// the form sends the checked boxes only: Virus and Normal
		String page = post("/changeImssChart.imss", "Virus", "on", "Normal", "on");
		assertFalse(checked(page, "Spam"));
		assertFalse(checked(page, "Spyware"));
		assertTrue(page, checked(page, "Virus"));
		assertTrue(checked(page, "Normal"));
		// With Spam unchecked its tooltip is gone, while the checked Normal series shows a tooltip
		// with 0.
		assertFalse(page.contains("(Spam)"));
		assertTrue(page.contains("0(Normal)"));
		// the other chart's series are not touched
		assertTrue(checked(page, "DHA"));
		// a later page of the session keeps the setting
		page = get("/initSummRealtimeSys.imss");
		assertFalse(checked(page, "Spam"));
		// Posting only Spam turns it on again, and its tooltip of 7 from the 2-minute bar returns.
		page = post("/changeImssChart.imss", "Spam", "on");
		assertTrue(checked(page, "Spam"));
		assertTrue(page.contains("7(Spam)"));
	}

	@Test
	public void changeFoxChartHidesUncheckedSeries() throws Exception {
		login();
		String page = get("/initSummRealtimeSys.imss");
		// The 3 DHA of the 2-minute bar appear as a tooltip in the second chart.
		assertTrue(page, page.contains("3(Directory harvest attack)"));
		// Only Fox_Virus and NRS are sent, so DHA and Manual end up unchecked.
		page = post("/changeFoxChart.imss", "Fox_Virus", "on", "NRS", "on");
		assertFalse(checked(page, "DHA"));
		assertFalse(checked(page, "Manual"));
		assertTrue(checked(page, "NRS"));
		assertFalse(page.contains("(Directory harvest attack)"));
		// Spam is a series of the first chart and stays checked.
		assertTrue(checked(page, "Spam"));
	}
}
