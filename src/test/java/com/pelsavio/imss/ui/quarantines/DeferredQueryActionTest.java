/*
 * Tests the deferred-queue pages of the console end to end: each test logs in, drives the .imss
 * actions with get and post, and then checks both the returned page and the rows in
 * tb_deferred_mail and tb_msg_action_request. The console is started once per class. Before each
 * test both tables are emptied and refilled with four rows for three messages: two recipients of
 * DQ1 ten minutes old, one of DQ2 five minutes old, and one of DQ3 three days old. Most requests
 * send the same today-only query form, so DQ3 falls outside the time window.
 */
package com.pelsavio.imss.ui.quarantines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class DeferredQueryActionTest extends ConsoleTestBase {
	/**
	 * Counts the queue rows still held for one message id.
	 */
	private static final String COUNT = "SELECT count(*) FROM tb_deferred_mail WHERE msg_id = ?";
	/**
	 * Joins all action codes requested for one message with commas, in ascending id order; yields
	 * null when the message has none.
	 */
	private static final String ACTIONS = "SELECT string_agg(action::text, ',' ORDER BY id) FROM tb_msg_action_request WHERE msg_id = ?";
	/**
	 * Today's date in the month/day/year form that the query fields expect, computed once for each
	 * test instance.
	 */
	private final String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void seed() throws Exception {
		// Both tables are emptied first, so the counts and action lists in each test start from
		// this seed alone.
		sqlUpdate("DELETE FROM tb_deferred_mail");
		sqlUpdate("DELETE FROM tb_msg_action_request");
		long now = System.currentTimeMillis();
		// Ages are given in milliseconds before now: 600000 is ten minutes, 300000 is five
		// minutes, and 3 * 86400000 is three days.
		defer("DQ1", "alice@example.com", "bob@example.net", "Connection timed out", now - 600000);
		defer("DQ1", "alice@example.com", "carol@example.net", "Mailbox full", now - 600000);
		defer("DQ2", "zed@example.org", "dave@example.net", "Host not found", now - 300000);
		defer("DQ3", "alice@example.com", "erin@example.net", "Old failure", now - 3L * 86400000);
	}

	private void defer(String msgId, String sender, String rcpt, String reason, long time) throws Exception {
		// Every row is put on scanner 1 with the given arrival time.
		sqlUpdate("INSERT INTO tb_deferred_mail (msg_id, scanner_id, sender, rcpt, reason, arrive_time) VALUES (?, 1, ?, ?, ?, ?)",
				msgId, sender, rcpt, reason, new Timestamp(time));
	}

	/** The query form for today, with the other fields given as name/value pairs. */
	private String[] todayQuery(String... more) {
		// The window runs from 00:00 to 23:59 of today, with the scanner field at -1, and results
		// are sorted by recipient in ascending order.
		String[] base = { "fromDate", today, "fromHour", "0", "fromMin", "0", "toDate", today, "toHour", "23",
				"toMin", "59", "ScannerID", "-1", "orderBy", "rcpt", "asc", "true" };
		// The extra pairs are appended after the base pairs, so a name that appears in both, such
		// as orderBy, is sent twice.
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void initOffersTheLastHourAndTheHosts() throws Exception {
		login();
		String page = get("/initDeferredQuery.imss");
		// The end date of the form defaults to today, and the host list shows the local scanner
		// marked as master.
		assertTrue(page, page.contains("name=\"toDate\" value=\"" + today + "\""));
		assertTrue(page.contains("127.0.0.1 (master)"));
	}

	@Test
	public void queryFiltersByFieldsAndWindowAndPages() throws Exception {
		login();
		// The sender match ignores case, so both DQ1 rows match; DQ3 has the same sender and is
		// left out only because of the time window.
		String page = post("/queryDeferred.imss", todayQuery("Sender", "ALICE"));
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));
		assertTrue(page.indexOf("bob@example.net") < page.indexOf("carol@example.net"));
		assertFalse("outside the window", page.contains("erin@example.net"));

		// Three rows fall inside the window. Sorted by recipient with two per page, page 2 holds
		// only the third recipient, the one of DQ2.
		page = post("/queryDeferred.imss", todayQuery("entryPerPage", "2", "pageNum", "2", "orderBy", "rcpt"));
		assertTrue(page, page.contains("<span id=\"total\">3</span>"));
		assertTrue(page.contains("dave@example.net"));
		assertFalse(page.contains("bob@example.net"));

		// a column that is not offered is not put into the SQL
		page = post("/queryDeferred.imss", todayQuery("orderBy", "rcpt; DROP TABLE tb_deferred_mail", "Reason", "100%"));
		// No row has a reason that matches 100%, so the total is 0, and the row count of 4 shows
		// the table is still there.
		assertTrue(page, page.contains("<span id=\"total\">0</span>"));
		assertEquals("4", sqlValue("SELECT count(*) FROM tb_deferred_mail"));
	}

	@Test
	public void detailListsTheRecipientsWithReasons() throws Exception {
		login();
		// At one entry per page, page 2 shows the second recipient of DQ1 together with its
		// reason.
		String page = get("/deferredDetail.imss?MsgID=DQ1&HostID=1&reasonentryPerPage=1&reasonpageNum=2");
		assertTrue(page, page.contains("<td id=\"sender\">alice@example.com</td>"));
		assertTrue(page.contains("2 recipients, page 2 of 2"));
		assertTrue(page.contains("carol@example.net</td><td>Mailbox full"));

		// A host id that is not a number gives the not-in-queue message instead of a detail page.
		page = get("/deferredDetail.imss?MsgID=DQ1&HostID=x");
		assertTrue(page, page.contains("not in the deferred queue"));
	}

	@Test
	public void actionDeletesOrAsksForDelivery() throws Exception {
		login();
		// actionType 2 removes the DQ2 row and records code 12; the page then lists the two DQ1
		// rows that remain in the window.
		String page = post("/deferredAction.imss", todayQuery("msgs", "1:DQ2", "actionType", "2"));
		assertEquals("0", sqlValue(COUNT, "DQ2"));
		assertEquals("12", sqlValue(ACTIONS, "DQ2"));
		assertTrue(page, page.contains("<span id=\"total\">2</span>"));

		// actionType 1 keeps both DQ1 rows and records code 11 for them.
		post("/deferredAction.imss", todayQuery("msgs", "1:DQ1", "actionType", "1"));
		assertEquals("2", sqlValue(COUNT, "DQ1"));
		assertEquals("11", sqlValue(ACTIONS, "DQ1"));

		// all found: only the messages matching the search fields
		post("/deferredAction.imss", todayQuery("Massive", "on", "actionType", "7", "Rcpt", "carol"));
		assertEquals("0", sqlValue(COUNT, "DQ1"));
		assertEquals("11,12", sqlValue(ACTIONS, "DQ1"));
		assertEquals("1", sqlValue(COUNT, "DQ3"));
	}

	@Test
	public void readOnlyAdminCannotAct() throws Exception {
		sqlUpdate("DELETE FROM tb_admin WHERE name = 'viewer'");
		// The viewer admin is recreated on every run, with its password stored as a hex SHA-256
		// digest that is computed in SQL.
		sqlUpdate("INSERT INTO tb_admin (name, password, system_readonly) VALUES ('viewer', encode(sha256(convert_to('view1234', 'UTF8')), 'hex'), 1)");
		post("/login.imss", "userName", "viewer", "password", "view1234");
		String page = post("/deferredAction.imss", todayQuery("msgs", "1:DQ2", "actionType", "2"));
		assertTrue(page, page.contains("may only view"));
		// For a read-only admin, neither the queue row nor the action table changes.
		assertEquals("1", sqlValue(COUNT, "DQ2"));
		assertEquals(null, sqlValue(ACTIONS, "DQ2"));
	}
}
