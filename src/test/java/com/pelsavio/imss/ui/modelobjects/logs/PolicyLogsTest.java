/*
 * Seeds tb_policy_event_1 with M1 to M5 one minute apart, plus OLD from a day earlier. PolicyLogs
 * is then queried over the last hour, two per page, with an event type and a sender filter. The
 * tests check paging, the record fields, the filters, and the refusal when there is no admin id.
 * ids joins the message ids of one page.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class PolicyLogsTest extends ConsoleTestBase {
	private long now;

	/** Five policy events in the last hour (newest first: M5 .. M1), one the day before. */
	@Before
	public void seed() throws Exception {
		sqlUpdate("DELETE FROM tb_policy_event_1");
		now = System.currentTimeMillis() / 1000 * 1000;
		for (int i = 1; i <= 5; i++) {
			// An event is (6 - i) minutes old, so M1 is 5 minutes old and M5 is 1 minute old. Even
			// i gives bob (M2, M4) and odd i gives alice. The virus and deleted flags are set only
			// on M1 and M2.
			sqlUpdate("INSERT INTO tb_policy_event_1 (time_date, msg_id, original_msg_id, smtp_sender, smtp_rcpt,"
					+ " msg_subject, rule_name, filter_type_virus, act_deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Timestamp(now - (6 - i) * 60000L), "M" + i, "<m" + i + "@example.com>",
					i % 2 == 0 ? "bob@example.com" : "alice@example.com", "carol@example.com", "Subject " + i,
					"Rule " + i, i <= 2, i <= 2);
		}
		sqlUpdate("INSERT INTO tb_policy_event_1 (time_date, msg_id, smtp_sender, rule_name) VALUES (?, 'OLD', 'alice@example.com', 'Rule 0')",
				new Timestamp(now - 86400000L));
	}

	private PolicyLogs query(int eventType, String sender) {
		PolicyLogs logs = new PolicyLogs();
		logs.setAdminId(1);
		logs.setPageSize(2);
		logs.setEventType(eventType);
		logs.setStartTime(now - 3600000L);
		logs.setEndTime(now);
		logs.setSender(sender);
		return logs;
	}

	private static String ids(List recs) {
		StringBuilder sb = new StringBuilder();
		for (Object o : recs) {
			sb.append(sb.length() > 0 ? "," : "").append(((PolicyLogrec) o).getId());
		}
		return sb.toString();
	}

	@Test
	public void retrieveReturnsSeededEventsPaged() throws Exception {
		PolicyLogs logs = query(PolicyLogs.POL_EVT_ANY, "");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(5, logs.getTotalItems());
		// 5 events at 2 per page make 3 pages. The last page holds M1 alone, so the last item
		// number is 5.
		assertEquals(3, logs.getPageCount());
		assertEquals("M5,M4", ids(logs.getPolicyLogrecs()));
		assertEquals(0, logs.retrieveNext());
		assertEquals("M3,M2", ids(logs.getPolicyLogrecs()));
		assertEquals(2, logs.getCurrentPage());
		assertEquals(0, logs.retrievePage(3));
		assertEquals("M1", ids(logs.getPolicyLogrecs()));
		assertEquals(5, logs.getLastItemNum());
		PolicyLogrec rec = (PolicyLogrec) logs.getPolicyLogrecs().get(0);
		assertEquals("alice@example.com", rec.getSender());
		assertEquals("Rule 1", rec.getRuleName());
		// Scanner is not among the inserted columns, yet it reads as localhost.
		assertEquals("localhost", rec.getScanner());
	}

	@Test
	public void filtersNarrowTheEvents() throws Exception {
		PolicyLogs logs = query(PolicyLogs.POL_EVT_VIRUS, "");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(2, logs.getTotalItems());
		assertEquals("M2,M1", ids(logs.getPolicyLogrecs()));

		// Upper-case BOB still matches bob's events, M4 and M2.
		logs = query(PolicyLogs.POL_EVT_ANY, "BOB@example.com");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals("M4,M2", ids(logs.getPolicyLogrecs()));

		// The wildcard matches all five, and OLD stays out because of the time window.
		logs = query(PolicyLogs.POL_EVT_ANY, "*@example.com");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(5, logs.getTotalItems());

		// without an admin the query is refused and the page stays empty
		logs = query(PolicyLogs.POL_EVT_ANY, "");
		logs.setAdminId(0);
		// With admin id 0 the call returns -3 and leaves the page empty.
		assertEquals(-3, logs.retrieveSubmit());
		assertEquals(0, logs.getPolicyLogrecs().size());
	}
}
