/*
 * Tests the quarantine, archive and postponed-message pages: search, paging, sorting, detail,
 * delete, resend and download. Quarantine uses the plain paths, archive the _A paths and postponed
 * messages the _P paths. Before each test the four tables are emptied, each area's used size is
 * set to 100000, and rows are inserted at fixed ages before a shared now: three quarantined
 * messages, one archived and two postponed. Message files are written only for QM1, AM1 and PM1,
 * so detail and download can read them while QM2 has no file. Most actions work on the result of
 * an earlier search in the same session, so the tests search first.
 */
package com.pelsavio.imss.ui.quarantines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class QtQueryActionTest extends ConsoleTestBase {
	private static final String ACTIONS = "SELECT string_agg(action::text, ',' ORDER BY id) FROM tb_msg_action_request WHERE msg_id = ?";
	/**
	 * Insert template with two %s slots, one for extra column names and one for their values.
	 * String.format fills the slots, and then the ? placeholders are bound in column order.
	 */
	private static final String COLUMNS = " (time_date, smtp_sender, smtp_rcpt, msg_subject, msg_size, attach_name, msg_id,"
			+ " original_msg_id, scanner_id, rule_name, %s filter_type_spam, filter_type_virus)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1, ?, %s ?, ?)";
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * Time of the current seed in milliseconds; both the row ages and the search window are
	 * measured from it.
	 */
	private long now;

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void seed() throws Exception {
		for (String t : new String[] { "tb_quarantine_1", "tb_archive_1", "tb_postpone", "tb_msg_action_request" }) {
			sqlUpdate("DELETE FROM " + t);
		}
		// Starting every area at 100000 lets the delete tests check the exact size drop for each
		// message.
		sqlUpdate("UPDATE tb_quarantine_area SET used_size = 100000");
		now = System.currentTimeMillis();
		// The quarantined messages are 1, 2 and 3 hours old; only QM3 came in through POP3.
		quarantine("QM1", "spam@evil.example", "bob@example.com", "Cheap pills", 3600000, false);
		quarantine("QM2", "eve@evil.example", "carol@example.com", "Invoice", 7200000, false);
		quarantine("QM3", "a_b@example.org", "dave@example.com", "Hello", 10800000, true);
		// The archived message is 30 minutes old; the postponed ones are 20 and 40 minutes old.
		insert("tb_archive_1", "AM1", "old@example.org", "bob@example.com", "Minutes", 1800000);
		insert("tb_postpone", "PM1", "late@example.org", "bob@example.com", "Weekly report", 1200000);
		insert("tb_postpone", "PM2", "later@example.org", "carol@example.com", "Monthly report", 2400000);
		for (String[] m : new String[][] { { "quarantine", "QM1" }, { "archive", "AM1" }, { "postpone", "PM1" } }) {
			// Each message file lives in its area's folder and is named by its id plus .eml.
			Path file = Paths.get("imss_home/var/mail", m[0], m[1] + ".eml");
			Files.createDirectories(file.getParent());
			// The file holds header lines, a blank line, the body, and then an attachment part
			// header that names list.txt.
			Files.write(file, ("Subject: message " + m[1] + "\r\nFrom: x@example.org\r\n\r\nBody of " + m[1]
					+ "\r\n--b\r\nContent-Disposition: attachment; filename=\"list.txt\"\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private void quarantine(String id, String sender, String rcpt, String subject, long age, boolean pop3) throws Exception {
		// Quarantine rows go to area 1 with is_pop3 bound as given; each is 2048 bytes with
		// attachment a.zip, the spam flag set and the virus flag clear.
		sqlUpdate(String.format("INSERT INTO tb_quarantine_1" + COLUMNS, "qa_id, is_pop3,", "1, ?,"),
				new Timestamp(now - age), sender, rcpt, subject, 2048, "a.zip", id, "<" + id + "@example>", "Spam rule", pop3, true, false);
	}

	private void insert(String table, String id, String sender, String rcpt, String subject, long age) throws Exception {
		// Archive rows get area 2, while postponed rows have no area column; both kinds are 4096
		// bytes with no attachment, the spam flag clear and the virus flag set.
		boolean archive = table.startsWith("tb_archive");
		sqlUpdate(String.format("INSERT INTO " + table + COLUMNS, archive ? "qa_id," : "", archive ? "2," : ""),
				new Timestamp(now - age), sender, rcpt, subject, 4096, "", id, "<" + id + "@example>", "Hold rule", false, true);
	}

	private String uniqueId(String table, String msgId) throws Exception {
		// Builds the id that the detail, delete and resend pages take: "1-" followed by the row's
		// policy_event_id, which is read back because the inserts do not set it.
		return "1-" + sqlValue("SELECT policy_event_id FROM " + table + " WHERE msg_id = ?", msgId);
	}

	/** Search over yesterday and today, with the other fields given as name/value pairs. */
	private String search(String path, String... more) throws Exception {
		// The window runs from 00:00 yesterday to 23:59 today, so every seeded message, being at
		// most three hours old, falls inside it.
		String[] base = { "fromDate", DAY.format(new Date(now - 86400000L)), "fromHH", "00", "fromMM", "00",
				"toDate", DAY.format(new Date(now)), "toHH", "23", "toMM", "59", "areaId", "9999999",
				"compId", "9999999" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return post(path, all);
	}

	@Test
	public void searchFindsSeededMessagesByTheFields() throws Exception {
		login();
		String page = get("/initQtQuery.imss");
		// The init page offers area 1, named Default, and the localhost scanner.
		assertTrue(page, page.contains("<option value=\"1\">Default</option>"));
		assertTrue(page.contains(">localhost</option>"));

		// The sender match ignores case and * stands for any text, so both evil.example senders
		// match.
		page = search("/searchQtQuery.imss", "sender", "*@EVIL.example");
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));
		assertTrue(page.contains("Cheap pills") && page.contains("Invoice") && !page.contains("Hello"));
		// '_' typed by the user is no wildcard: "a_b*" does not match "axb..."
		page = search("/searchQtQuery.imss", "sender", "a_b*", "subject", "hel*");
		// Only QM3 matches both the sender and the subject pattern.
		assertTrue(page, page.contains("<span id=\"total\">1</span>"));
		// None of the seeded rows matches event type 2.
		page = search("/searchQtQuery.imss", "eventType", "2");
		assertTrue(page, page.contains("<span id=\"total\">0</span>"));
	}

	@Test
	public void pagesAndSortsTheResult() throws Exception {
		login();
		search("/searchQtQuery.imss");
		// The default order puts the newer message first, QM1 at one hour before QM2 at two hours;
		// with two per page, the third message is left for the next page.
		String page = get("/goPageQtQuery.imss?page=first&pageSize=2");
		assertTrue(page, page.contains("Messages 1 to 2 of <span id=\"total\">3</span>"));
		assertTrue(page.indexOf("Cheap pills") < page.indexOf("Invoice"));
		page = get("/goPageQtQuery.imss?page=next");
		assertTrue(page, page.contains("Messages 3 to 3 of") && page.contains("Hello") && !page.contains("Invoice"));

		page = get("/goPageQtQuery.imss?page=1");
		// The first sort on sender puts spam@ before eve@, which is descending order.
		page = get("/sortPageQtQuery.imss?column=sender");
		assertTrue(page, page.indexOf("spam@evil.example") < page.indexOf("eve@evil.example"));
		page = get("/sortPageQtQuery.imss?column=sender");
		assertTrue("same column again turns the order", page.indexOf("eve@evil.example") < page.indexOf("spam@evil.example"));
	}

	@Test
	public void detailShowsHeaderAndBodyFromTheStore() throws Exception {
		login();
		search("/searchQtQuery.imss");
		String page = get("/displayQtDetail.imss?id=" + uniqueId("tb_quarantine_1", "QM1"));
		// The header shown is the text of the QM1 file before the blank line.
		assertTrue(page, page.contains("<pre id=\"msgHeader\">Subject: message QM1\r\nFrom: x@example.org</pre>"));
		assertTrue(page.contains("Body of QM1"));
		assertTrue(page.contains("<td id=\"reason\">Spam or phishing</td>"));
		// The 2048 stored bytes are shown as 2.0 KB, since 2048 / 1024 = 2.
		assertTrue(page.contains("<td id=\"size\">2.0 KB</td>"));

		// a search for a time span and recipient that goes on to the first message's detail
		page = get("/searchQtQuery.imss?other=other&stime=" + (now - 7300000) + "&etime=" + (now - 7000000)
				+ "&rec=carol@example.com");
		// The span from 7300000 to 7000000 ms ago contains only QM2, which is 7200000 ms old, so
		// the search goes straight to its detail.
		assertTrue(page, page.contains("<td id=\"msgID\">QM2</td>"));
	}

	@Test
	public void deleteRemovesTheMessage() throws Exception {
		login();
		search("/searchQtQuery.imss");
		// Deleting QM2 leaves two results, records code 6 and takes its 2048 bytes off area 1:
		// 100000 - 2048 = 97952.
		String page = get("/deleteQtEmail.imss?id=" + uniqueId("tb_quarantine_1", "QM2"));
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));
		assertEquals(null, sqlValue("SELECT msg_id FROM tb_quarantine_1 WHERE msg_id = 'QM2'"));
		assertEquals("6", sqlValue(ACTIONS, "QM2"));
		assertEquals("97952", sqlValue("SELECT used_size FROM tb_quarantine_area WHERE qa_id = 1"));

		// all messages found by the search
		search("/searchQtQuery.imss", "sender", "spam@evil.example");
		// With selectedAllItem, every message of the last search is deleted; here that is only
		// QM1, so QM3 is left.
		post("/deleteQtEmail.imss", "selectedAllItem", "true");
		assertEquals("1", sqlValue("SELECT count(*) FROM tb_quarantine_1"));
	}

	@Test
	public void resendRecordsTheRequestButNotForPop3Mail() throws Exception {
		login();
		search("/searchQtQuery.imss");
		get("/resendQtEmail.imss?id=" + uniqueId("tb_quarantine_1", "QM1") + "&action=deliver");
		post("/resendQtEmail.imss", "selectedRec", uniqueId("tb_quarantine_1", "QM2"));
		// The GET with action=deliver records code 4 for QM1 and the POST with selectedRec records
		// code 3 for QM2; both rows leave the table, so only QM3 remains.
		assertEquals("4", sqlValue(ACTIONS, "QM1"));
		assertEquals("3", sqlValue(ACTIONS, "QM2"));
		assertEquals("1", sqlValue("SELECT count(*) FROM tb_quarantine_1"));

		// QM3 came in through POP3, so the resend is refused and its detail is shown; neither its
		// row nor the action table changes.
		String page = get("/resendQtEmail.imss?id=" + uniqueId("tb_quarantine_1", "QM3"));
		assertTrue(page, page.contains("came in through POP3"));
		assertTrue(page.contains("<td id=\"msgID\">QM3</td>"));
		assertEquals("1", sqlValue("SELECT count(*) FROM tb_quarantine_1"));
		assertEquals(null, sqlValue(ACTIONS, "QM3"));
	}

	@Test
	public void downloadSendsTheMessageFile() throws Exception {
		login();
		search("/searchQtQuery.imss");
		// Download takes the bare message id rather than the uniqueId form, and returns the file
		// exactly as it was written.
		String page = get("/downloadQtEmail.imss?id=QM1");
		assertEquals(200, lastStatus);
		assertTrue(page, page.startsWith("Subject: message QM1\r\n"));

		// the store has no file for QM2; an empty id names no message
		page = get("/downloadQtEmail.imss?id=QM2");
		assertTrue(page, page.contains("The message QM2 could not be downloaded."));
		page = get("/downloadQtEmail.imss");
		// With no id, the message shows an empty name, which leaves two spaces side by side.
		assertTrue(page, page.contains("The message  could not be downloaded."));
	}

	@Test
	public void archiveSearchDetailDeleteAndDownload() throws Exception {
		login();
		String page = get("/initQtQuery_A.imss");
		assertTrue(page, page.contains("Any archive area"));
		page = search("/searchQtQuery_A.imss");
		// Only AM1 is in the archive table, so the total is 1.
		assertTrue(page, page.contains("<span id=\"total\">1</span>") && page.contains("Minutes"));
		String id = uniqueId("tb_archive_1", "AM1");
		page = get("/displayQtDetail_A.imss?id=" + id);
		assertTrue(page, page.contains("Body of AM1"));
		page = get("/downloadQtEmail_A.imss?id=AM1");
		assertTrue(page, page.startsWith("Subject: message AM1"));
		// Deleting AM1 records code 5 and frees its 4096 bytes from area 2: 100000 - 4096 = 95904.
		page = get("/deleteQtEmail_A.imss?id=" + id);
		assertTrue(page, page.contains("<span id=\"total\">0</span>"));
		assertEquals("5", sqlValue(ACTIONS, "AM1"));
		assertEquals("95904", sqlValue("SELECT used_size FROM tb_quarantine_area WHERE qa_id = 2"));
	}

	@Test
	public void postponedMessagesAreListedShownRemovedAndResent() throws Exception {
		login();
		get("/initQtQuery_P.imss");
		String page = search("/searchQtQuery_P.imss");
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));
		// Newer first again: PM1 at 20 minutes comes before PM2 at 40 minutes.
		assertTrue(page.indexOf("Weekly report") < page.indexOf("Monthly report"));
		// The first sort on subject keeps Weekly before Monthly, which is descending order;
		// sorting on the same column a second time reverses it.
		page = get("/sortPageQtQuery_P.imss?column=subject");
		assertTrue(page, page.indexOf("Weekly report") < page.indexOf("Monthly report"));
		page = get("/sortPageQtQuery_P.imss?column=subject");
		assertTrue(page, page.indexOf("Monthly report") < page.indexOf("Weekly report"));
		page = get("/goPageQtQuery_P.imss?page=first&pageSize=1");
		assertTrue(page, page.contains("Messages 1 to 1 of"));
		// page=1 with one message per page shows the second message, so page numbers count from 0.
		page = get("/goPageQtQuery_P.imss?page=1");
		assertTrue(page, page.contains("Messages 2 to 2 of"));

		// Postponed detail and download take the bare message id.
		page = get("/displayQtDetail_P.imss?id=PM1");
		assertTrue(page, page.contains("<pre id=\"msgHeader\">Subject: message PM1") && page.contains("Body of PM1"));
		page = get("/downloadQtEmail_P.imss?id=PM1");
		assertTrue(page, page.startsWith("Subject: message PM1"));

		search("/searchQtQuery_P.imss");
		get("/resendQtEmail_P.imss?id=PM1");
		page = post("/deleteQtEmail_P.imss", "selectedAllItem", "true");
		assertTrue(page, page.contains("<span id=\"total\">0</span>"));
		// The resend removed PM1 and recorded code 80, so the delete-all found only PM2 and
		// recorded 70 for it; the table ends up empty.
		assertEquals("80", sqlValue(ACTIONS, "PM1"));
		assertEquals("70", sqlValue(ACTIONS, "PM2"));
		assertEquals("0", sqlValue("SELECT count(*) FROM tb_postpone"));
	}
}
