/*
 * Seeds four event tables with a one-hour message trail plus a delivery from a day earlier. It
 * then checks that MsgLogs merges them into one list, newest first, two records per page. Type 3
 * is tracking, 2 is policy, 1 is IP filter and 0 is dropped, as the trails show. The tests also
 * cover looking up one message's policy events and queues, LogQueryMsgDAO's detail read, sorting,
 * and filters. trail renders each record as type:id, or as type:sender when the id is empty.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class MsgLogsTest extends ConsoleTestBase {
	private long now;

	/**
	 * The last hour's message trail, newest first: a delivery (T1), two policy events (P2 deleted,
	 * P1 passed), an IP filter event and a dropped connection; and a delivery of the day before.
	 */
	@Before
	public void seed() throws Exception {
		sqlUpdate("DELETE FROM tb_policy_event_1");
		sqlUpdate("DELETE FROM tb_msg_tracking");
		sqlUpdate("DELETE FROM tb_ipfilter_event");
		sqlUpdate("DELETE FROM t_messagesdropped");
		// Truncated to whole seconds, so the seeded times have no millisecond part.
		now = System.currentTimeMillis() / 1000 * 1000;
		sqlUpdate("INSERT INTO tb_msg_tracking (date_time, sender, recipients, subject, msg_id, original_msg_id)"
				+ " VALUES (?, 'alice@example.com', 'carol@example.com', 'Hello', 'T1', '<t1@example.com>'),"
				+ " (?, 'alice@example.com', 'carol@example.com', 'Old', 'T0', '<t0@example.com>')",
				new Timestamp(now - 60000), new Timestamp(now - 86400000L));
		sqlUpdate("INSERT INTO tb_policy_event_1 (time_date, msg_id, original_msg_id, smtp_sender, smtp_rcpt, msg_subject,"
				+ " msg_size, rule_name, act_deleted) VALUES (?, 'P1', '<p1@example.com>', 'bob@example.com',"
				+ " 'carol@example.com', 'Offer', 2048, '', false), (?, 'P2', '<p2@example.com>', 'bob@example.com',"
				+ " 'dave@example.com', 'Offer', 4096, 'Spam rule', true)",
				new Timestamp(now - 3 * 60000), new Timestamp(now - 2 * 60000));
		sqlUpdate("INSERT INTO tb_ipfilter_event (time_date, ip_address, \"action\") VALUES (?, '127.0.0.1', 1)",
				new Timestamp(now - 4 * 60000));
		sqlUpdate("INSERT INTO t_messagesdropped (recordtime, upstreammta_ip) VALUES (?, 2130706433)",
				new Timestamp(now - 5 * 60000));
	}

	private MsgLogs query() {
		MsgLogs logs = new MsgLogs();
		logs.setAdminId(1);
		logs.setPageSize(2);
		// The window is the last hour ending at now, and pages hold 2 records.
		logs.setStartTime(now - 3600000L);
		logs.setEndTime(now);
		return logs;
	}

	private static String trail(List recs) {
		StringBuilder sb = new StringBuilder();
		for (Object o : recs) {
			MsgLogrec r = (MsgLogrec) o;
			// IP filter and dropped rows have no id, so their sender shows instead; in the trails
			// this is the address.
			sb.append(sb.length() > 0 ? "," : "").append(r.getType()).append(':').append(r.getId().length() > 0 ? r.getId() : r.getSender());
		}
		return sb.toString();
	}

	@Test
	public void retrieveReturnsTheMessageTrailPaged() throws Exception {
		MsgLogs logs = query();
		assertEquals(0, logs.retrieveSubmit());
		// The trail has five records, at 1 to 5 minutes old: T1, P2, P1, the IP filter event and
		// the dropped connection. With 2 per page that is 3 pages, and page 3 holds one record.
		assertEquals(5, logs.getTotalItems());
		assertEquals("3:T1,2:P2", trail(logs.getMsgLogrecs()));
		MsgLogrec p2 = (MsgLogrec) logs.getMsgLogrecs().get(1);
		assertEquals("1000000000000", p2.getRealAction());
		assertEquals("<p2@example.com>", p2.getOriginalMsgId());
		assertEquals(0, logs.retrieveNext());
		assertEquals("2:P1,1:127.0.0.1", trail(logs.getMsgLogrecs()));
		assertEquals(0, logs.retrievePage(3));
		assertEquals("0:127.0.0.1", trail(logs.getMsgLogrecs()));

		// the policy events of one message
		MsgLogrec rec = new MsgLogrec();
		rec.setId("P2");
		rec.setTimestamp(now - 3600000L);
		// The record is passed to itself, and it collects the policy events for id P2 from its
		// timestamp on.
		rec.getPolicyEventLog(rec);
		assertTrue(rec.isInPolicyEventLog());
		assertEquals(1, rec.getPolicyLogRecList().size());
		assertEquals(4096f, rec.getSize(), 0.01f);
		// where the message is now
		sqlUpdate("DELETE FROM tb_quarantine_1 WHERE msg_id = 'P2'");
		sqlUpdate("INSERT INTO tb_quarantine_1 (time_date, msg_id, scanner_id, qa_id) VALUES (?, 'P2', 1, 1)",
				new Timestamp(now - 2 * 60000));
		rec.setInQuarantinedQueue(rec);
		rec.setInArchiveQueue(rec);
		assertTrue(rec.isInQuarantinedQueue());
		assertTrue(!rec.isInArchiveQueue());
		sqlUpdate("DELETE FROM tb_quarantine_1 WHERE msg_id = 'P2'");
	}

	@Test
	public void msgDetailInfoReadsTheMessageAndItsActions() throws Exception {
		MsgLogs logs = query();
		assertEquals(0, logs.retrieveSubmit());
		MsgLogrec p2 = (MsgLogrec) logs.getMsgLogrecs().get(1);
		List actions = new ArrayList();
		// The call returns 1, fills the rule name, scanner and size into p2, and appends one
		// action to the list.
		assertEquals(1, LogQueryMsgDAO.getMsgDetailInfo(p2, actions));
		assertEquals("Spam rule", p2.getRuleName());
		assertEquals("localhost", p2.getScanner());
		assertEquals(4096f, p2.getSize(), 0.01f);
		assertEquals("[10000000000000]", actions.toString());
	}

	@Test
	public void sortsThePageBySubject() throws Exception {
		MsgLogs logs = query();
		logs.setRecipient("carol@example.com");
		assertEquals(0, logs.retrieveSubmit());
		// Filtering by carol leaves T1 and P1, because P2 went to dave. Sort field 6 then puts P1
		// (Offer) before T1 (Hello), which is the reverse of time order.
		assertEquals("3:T1,2:P1", trail(logs.getMsgLogrecs()));
		logs.setSortField(6);
		assertEquals(0, logs.retrieveRestart(true));
		assertEquals("2:P1,3:T1", trail(logs.getMsgLogrecs()));
	}

	@Test
	public void filtersNarrowTheTrail() throws Exception {
		MsgLogs logs = query();
		logs.setSender("bob@example.com");
		assertEquals(0, logs.retrieveSubmit());
		// Only bob's two policy events match, and alice's delivery is left out.
		assertEquals("2:P2,2:P1", trail(logs.getMsgLogrecs()));

		logs = query();
		// dave@* matches P2 alone.
		logs.setRecipient("dave@*");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(1, logs.getTotalItems());

		logs = query();
		// "offer" matches the subject "Offer" without regard to case.
		logs.setSubject("offer");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals("2:P2,2:P1", trail(logs.getMsgLogrecs()));

		// the dropped connection is found by its address
		logs = query();
		// The * pattern matches both the IP filter event and the dropped connection through their
		// address.
		logs.setSender("127.0.0.*");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals("1:127.0.0.1,0:127.0.0.1", trail(logs.getMsgLogrecs()));
	}
}
