/*
 * Covers two sources of MTA logs. MtaLogs reads a syslog-style maillog file under IMSS_HOME, and
 * LogQueryMTADAO reads tb_mta_event_log. In both, each record's getLine gives comma-separated text
 * with the host, the queue id and the description. The maillog file is deleted once the class has
 * run.
 */
package com.pelsavio.imss.ui.modelobjects.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.Test;

import com.pelsavio.imss.ui.framework.GlobalAccess;

public class MtaLogsTest {
	private static final File LOG = new File(GlobalAccess.getImssHome(), "var/log/maillog");

	@AfterClass
	public static void clean() {
		LOG.delete();
	}

	private static String line(long when, String text) {
		// A syslog stamp has no year. Locale.ENGLISH keeps the month names the same whatever the
		// default locale.
		return new SimpleDateFormat("MMM d HH:mm:ss", Locale.ENGLISH).format(new Date(when)) + " gw1 " + text + "\n";
	}

	private static String lines(List recs) {
		StringBuilder sb = new StringBuilder();
		for (Object o : recs) {
			sb.append(((MtaLogRec) o).getLine());
		}
		return sb.toString();
	}

	@Test
	public void applianceLogIsReadPaged() throws Exception {
		// Truncated to the whole minute.
		long now = System.currentTimeMillis() / 60000 * 60000;
		LOG.getParentFile().mkdirs();
		// Of the six lines, one is 3 hours old, outside the window, and one is not a syslog line.
		// That leaves 4 records, which is 2 pages of 2.
		Files.write(LOG.toPath(), (line(now - 3 * 3600000L, "postfix/smtp[1]: OLD001: to=<x@example.com>, status=sent")
				+ line(now - 4 * 60000, "postfix/smtpd[7]: connect from mail.example.com[127.0.0.1]")
				+ line(now - 3 * 60000, "postfix/qmgr[2]: A1B2C3D4: from=<alice@example.com>, size=812")
				+ line(now - 2 * 60000, "postfix/smtp[3]: A1B2C3D4: to=<bob@example.com>, status=sent (250 ok)")
				+ "not a syslog line\n"
				+ line(now - 60000, "postfix/smtp[4]: E5F6A7B8: to=<carol@example.com>, status=deferred")).getBytes(StandardCharsets.UTF_8));

		MtaLogs logs = new MtaLogs();
		logs.setPageSize(2);
		logs.setStartTime(now - 3600000L);
		logs.setEndTime(now);
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(4, logs.getTotalItems());
		assertEquals(2, logs.getPageCount());
		String page = lines(logs.getMtaLogrecs());
		// Records come newest first. The queue id becomes its own field and is removed from the
		// description. A description that holds a comma is quoted, as for carol's line, and one
		// without a comma is bare, as for the connect line at 630.
		assertTrue(page, page.startsWith("\""));
		assertTrue(page, page.contains(",gw1,E5F6A7B8,\"postfix/smtp[4]: to=<carol@example.com>, status=deferred\""));
		assertTrue(page, page.contains(",A1B2C3D4,\"postfix/smtp[3]"));
		assertEquals(0, logs.retrievePage(2));
		page = lines(logs.getMtaLogrecs());
		assertTrue(page, page.contains(",A1B2C3D4,\"postfix/qmgr[2]"));
		assertTrue(page, page.contains(",gw1,,postfix/smtpd[7]: connect from mail.example.com[127.0.0.1]"));

		// a keyword keeps the lines holding it only
		logs = new MtaLogs();
		logs.setPageSize(10);
		logs.setStartTime(now - 3600000L);
		logs.setEndTime(now);
		// The lowercase keyword matches the uppercase queue id, and two lines hold it.
		logs.setKeyword("a1b2c3d4");
		assertEquals(0, logs.retrieveSubmit());
		assertEquals(2, logs.getTotalItems());
	}

	@Test
	public void tableQueryReturnsSeededEventsPaged() throws Exception {
		long now = System.currentTimeMillis() / 1000 * 1000;
		// Seeds Q1, Q2 and Q3 at 1, 2 and 3 minutes old. try-with-resources closes the connection.
		try (java.sql.Connection c = GlobalAccess.getDataSource().getConnection()) {
			c.createStatement().executeUpdate("DELETE FROM tb_mta_event_log");
			java.sql.PreparedStatement st = c.prepareStatement(
					"INSERT INTO tb_mta_event_log (scanner_name, date_time, queue_id, description) VALUES ('gw1', ?, ?, ?)");
			for (int i = 1; i <= 3; i++) {
				st.setTimestamp(1, new java.sql.Timestamp(now - i * 60000L));
				st.setString(2, "Q" + i);
				st.setString(3, "status=sent " + i);
				st.executeUpdate();
			}
		}
		java.util.ArrayList recs = new java.util.ArrayList();
		// An out array: after the call, total[0] holds the number of matches.
		long[] total = new long[2];
		// The call returns 1 and finds 3 matches. The first page holds the two newest, Q1 and Q2.
		assertEquals(1, LogQueryMTADAO.getMTAEventSubmit(now - 3600000L, now, 2, 1, 0, 2, total, recs));
		assertEquals(3, total[0]);
		assertTrue(lines(recs), lines(recs).contains(",Q1,status=sent 1") && lines(recs).contains(",Q2,"));
		recs.clear();
		// The overload that takes a queue id narrows the result to Q3 alone.
		assertEquals(1, LogQueryMTADAO.getMTAEventSubmit("Q3", now - 3600000L, now, 2, 1, 0, 2, total, recs));
		assertEquals(1, total[0]);
		assertEquals(1, recs.size());
	}
}
