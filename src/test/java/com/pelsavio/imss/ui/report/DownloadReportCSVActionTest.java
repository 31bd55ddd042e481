/*
 * Tests listing, CSV download and deletion of stored report results through the console. A CSV
 * file is written once into src/main/webapp/reports before the class runs and removed after it.
 * Before each test, tb_report_result is refilled with two daily results, tickets 7 and 8. The
 * tests read the generated report_id of ticket 7 back from the table and compare downloads with
 * the written CSV text; failed downloads answer with the fixed text in FAIL.
 */
package com.pelsavio.imss.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class DownloadReportCSVActionTest extends ConsoleTestBase {
	private static final String CSV = "Sender,Count\r\nalice@example.com,12\r\n";
	/**
	 * Reports folder inside the web-app source tree; mkdirs creates it when it is missing.
	 */
	private static final File REPORTS = new File("src/main/webapp/reports");
	private static final File FILE = new File(REPORTS, "rpt_test_daily.csv");
	private static final String FAIL = "Fail in retrieving csv report content.";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		REPORTS.mkdirs();
		Files.write(FILE.toPath(), CSV.getBytes(StandardCharsets.UTF_8));
	}

	/** Two daily results, as the report engine writes them (nothing in the console produces them). */
	@Before
	public void seed() throws Exception {
		sqlUpdate("DELETE FROM tb_report_result");
		// Ticket 7 stores an absolute Windows path and ticket 8 a bare file name; both end in the
		// name of the test CSV.
		sqlUpdate("INSERT INTO tb_report_result (ticket_id, report_type, schedule_report_name, report_filepath, report_csvpath)"
				+ " VALUES (7, 1, 'Daily traffic', 'rpt_test_daily.htm', ?), (8, 1, 'Daily spam', 'rpt_test_spam.htm', ?)",
				"C:\\imss\\reports\\rpt_test_daily.csv", "rpt_test_daily.csv");
	}

	@AfterClass
	public static void clean() throws Exception {
		FILE.delete();
		// File.delete removes the folder only when it is empty.
		REPORTS.delete();
	}

	@Test
	public void scheduledReportCsvIsServedAndUnknownIdFails() throws Exception {
		login();
		String id = sqlValue("SELECT report_id FROM tb_report_result WHERE ticket_id = 7");
		String page = get("/rptResultList.imss?reportType=1");
		assertTrue(page, page.contains("Daily traffic") && page.contains("Daily spam"));
		// The regex keeps only the digits inside the total span, which is 2 for the two type-1
		// results.
		assertEquals("2", page.replaceAll("(?s).*<span id=\"total\">(\\d+)<.*", "$1"));
		// In the HTML the link's ampersand is written as &amp;.
		assertTrue(page.contains("downloadReportCSV.imss?reportType=1&amp;reportID=" + id + "\""));

		// Although ticket 7 stores an absolute path, the expected content is the file written to
		// the reports folder.
		assertEquals(CSV, get("/downloadReportCSV.imss?reportType=1&reportID=" + id));
		assertEquals(FAIL, get("/downloadReportCSV.imss?reportType=1&reportID=999999").trim());
		// type 4 (one-time) looks in the one-time list, which this session has not got
		assertEquals(FAIL, get("/downloadReportCSV.imss?reportType=4&reportID=" + id).trim());
		// The type-2 list does not include the type-1 result.
		assertFalse(get("/rptResultList.imss?reportType=2").contains("Daily traffic"));
	}

	@Test
	public void deleteRemovesTheResultFromTheListAndTheTable() throws Exception {
		login();
		String id = sqlValue("SELECT report_id FROM tb_report_result WHERE ticket_id = 7");
		// Deleting ticket 7 drops it from both the returned list and the table, and its download
		// fails afterwards.
		String page = get("/delResultRpt.imss?reportType=1&reportID=" + id);
		assertFalse(page, page.contains("Daily traffic"));
		assertTrue(page.contains("Daily spam"));
		assertEquals("0", sqlValue("SELECT COUNT(*) FROM tb_report_result WHERE ticket_id = 7"));
		assertEquals(FAIL, get("/downloadReportCSV.imss?reportType=1&reportID=" + id).trim());
		// A report id that is not a number gives the error message and leaves the list as it was.
		page = get("/delResultRpt.imss?reportType=1&reportID=x");
		assertTrue(page, page.contains("The report result could not be deleted."));
		assertTrue(page.contains("Daily spam"));
	}

	@Test
	public void subReportCsvOnlyForPathsOfStoredReports() throws Exception {
		login();
		// A name equal to ticket 8's stored path is served, while a path that leaves the reports
		// folder fails.
		assertEquals(CSV, get("/downloadSubReportCSV.imss?csvname=rpt_test_daily.csv"));
		assertEquals(FAIL, get("/downloadSubReportCSV.imss?csvname=../WEB-INF/web.xml").trim());
	}
}
