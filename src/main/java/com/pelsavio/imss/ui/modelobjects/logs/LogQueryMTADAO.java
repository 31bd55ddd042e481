package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * Queries of the MTA events: from the MTA's own log file on an appliance (getMTAEventSubmitZ), or
 * from the MTA event table (getMTAEventSubmit). Both return 1 on success and 2 on failure, put the
 * number of matching events in retLongs[0] and add one page of MtaLogRec records to the list.
 */
public class LogQueryMTADAO extends BaseObject {
	/** paras[] slots of getMTAEventSubmitZ. */
	private static final int P_PAGESIZE = 0, P_PAGECOUNT = 1, P_TOTAL = 2, P_PAGE = 3, P_START = 4,
			P_END = 5, P_INODE = 6, P_OFFSET = 7, P_YEAR = 8;
	private static final int ACTION_EXPORT = 3;

	/** "Dec 12 10:05:01 host process[pid]: rest"; the queue id leads rest when there is one. */
	private static final Pattern SYSLOG_LINE = Pattern.compile(
			"^([A-Z][a-z]{2}\\s+\\d{1,2}\\s+\\d{2}:\\d{2}:\\d{2})\\s+(\\S+)\\s+([^:]+):\\s*(.*)$");
	private static final Pattern QUEUE_ID = Pattern.compile("^([0-9A-Za-z]{6,}):\\s*(.*)$");

	/**
	 * Events of the MTA log file between paras[4] and paras[5] (seconds), with keyword in the line
	 * when one is given, oldest first when orderType is 1 and newest first otherwise. paras[3] is
	 * the wanted page (1-based) of paras[0] events; an export (action 3) takes every event. On
	 * return paras[1] holds the page count, paras[2] the total, paras[3] the page given, paras[6..8]
	 * the file's inode, the bytes read and the year used for the log's dates; ret gets the path of
	 * the file read. srvUrl names the scanner whose log is read; only the local one is readable.
	 * The file is looked for under IMSS_HOME first (filename taken relative to it), then as given.
	 */
	public static int getMTAEventSubmitZ(int orderType, long[] retLongs, List recs, String srvUrl, String keyword,
			int action, int[] paras, String filename, List ret) {
		debugLog.debug("Enter getMTAEventSubmitZ() in LogQueryMTADAO, file " + filename + " server " + srvUrl);
		File file = new File(GlobalAccess.getImssHome(), filename);
		if (!file.isFile()) {
			file = new File(filename);
		}
		ret.add(file.getPath());
		retLongs[0] = 0;
		if (!file.isFile()) {
			debugLog.error("MTA log " + filename + " not found");
			paras[P_PAGECOUNT] = 0;
			paras[P_TOTAL] = 0;
			return 2;
		}
		// Syslog dates carry no year; paras[8] supplies it when positive, else the current year is
		// used. Either way it is written back on return.
		int year = paras[P_YEAR] > 0 ? paras[P_YEAR] : Calendar.getInstance().get(Calendar.YEAR);
		// Seconds become milliseconds in long arithmetic; 1700000000 * 1000 would overflow an int.
		long from = paras[P_START] * 1000L;
		long to = paras[P_END] * 1000L;
		String kw = keyword == null ? "" : keyword.trim().toLowerCase();
		List<MtaLogRec> matches = new ArrayList<MtaLogRec>();
		SimpleDateFormat in = new SimpleDateFormat("yyyy MMM d HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat out = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		long now = System.currentTimeMillis();
		long bytes = 0;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				// readLine drops the line end, so one byte is added back per line: "abc" counts 4.
				// A file with "\r\n" endings counts one byte short per line.
				bytes += line.getBytes(StandardCharsets.UTF_8).length + 1;
				Matcher m = SYSLOG_LINE.matcher(line);
				if (!m.matches()) {
					continue;
				}
				Date when;
				try {
					// Runs of spaces are folded to one, so a padded "Dec  2" parses with the "MMM
					// d" pattern.
					when = in.parse(year + " " + m.group(1).replaceAll("\\s+", " "));
				} catch (ParseException e) {
					continue;
				}
				// a date more than a day ahead belongs to the year before (the log has no year)
				if (when.getTime() > now + 86400000L) {
					// A ParseException from this second parse is not caught per line; it ends the
					// whole read and returns 2.
					when = in.parse((year - 1) + " " + m.group(1).replaceAll("\\s+", " "));
				}
				if (when.getTime() < from || when.getTime() > to) {
					continue;
				}
				if (kw.length() > 0 && line.toLowerCase().indexOf(kw) < 0) {
					continue;
				}
				String rest = m.group(4);
				String queueId = "";
				Matcher q = QUEUE_ID.matcher(rest);
				// "warning" and "connect" fit the queue-id pattern of six or more letters but lead
				// message text, so they stay in the description.
				if (q.matches() && !"warning".equals(q.group(1)) && !"connect".equals(q.group(1))) {
					queueId = q.group(1);
					rest = q.group(2);
				}
				matches.add(new MtaLogRec(when.getTime(), out.format(when), m.group(2), queueId,
						m.group(3) + ": " + rest));
			}
			try {
				// The inode comes from the "unix" attribute view; where that view or attribute is
				// missing, 0 is stored. Larger values are cut to int.
				Object ino = Files.getAttribute(file.toPath(), "unix:ino");
				paras[P_INODE] = ((Number) ino).intValue();
			} catch (Exception e) {
				paras[P_INODE] = 0;
			}
		} catch (IOException | ParseException e) {
			debugLog.error("MTA log " + file + " not read: " + e.getMessage());
			return 2;
		}
		// The file is read oldest first; reversing before paging puts the newest events on page 1.
		if (orderType != 1) {
			Collections.reverse(matches);
		}
		int total = matches.size();
		int pageSize = paras[P_PAGESIZE];
		retLongs[0] = total;
		paras[P_TOTAL] = total;
		paras[P_OFFSET] = (int) Math.min(bytes, Integer.MAX_VALUE);
		paras[P_YEAR] = year;
		// A pageSize of 0 or below returns every match as one page, like an export; the page count
		// is 0 only when nothing matched.
		if (action == ACTION_EXPORT || pageSize <= 0) {
			recs.addAll(matches);
			paras[P_PAGECOUNT] = total == 0 ? 0 : 1;
			return 1;
		}
		// Rounds up: 25 events at 10 per page give 3 pages.
		paras[P_PAGECOUNT] = (total + pageSize - 1) / pageSize;
		// A page below 1 is treated as 1; a page past the last adds nothing and still returns 1.
		int page = Math.max(1, paras[P_PAGE]);
		int first = (page - 1) * pageSize;
		for (int i = first; i < total && i < first + pageSize; i++) {
			recs.add(matches.get(i));
		}
		paras[P_PAGE] = page;
		return 1;
	}

	/** Events of the MTA event table between startTime and endTime (ms); see the msgId variant. */
	public static int getMTAEventSubmit(long startTime, long endTime, int pageSize, int firstItemNum,
			int sortField, int orderType, long[] retLongs, List list) {
		return getMTAEventSubmit(null, startTime, endTime, pageSize, firstItemNum, sortField, orderType,
				retLongs, list);
	}

	/**
	 * Events of the MTA event table between startTime and endTime (ms), only those of queue id msgId
	 * when one is given, sorted by sortField (0 time, 1 queue id, 2 description; 1 ascending, 2
	 * descending), the page of pageSize events from item firstItemNum (1-based); pageSize -1 takes
	 * every event.
	 */
	public static int getMTAEventSubmit(String msgId, long startTime, long endTime, int pageSize,
			int firstItemNum, int sortField, int orderType, long[] retLongs, List list) {
		debugLog.debug("Enter getMTAEventSubmit() in LogQueryMTADAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		String id = msgId == null ? "" : msgId.trim();
		// event_id breaks ties, so rows with equal sort keys keep one order from page to page and
		// none repeats or goes missing.
		String order = (sortField == 1 ? "queue_id" : sortField == 2 ? "description" : "date_time")
				+ (orderType == 1 ? " ASC" : " DESC") + ", event_id" + (orderType == 1 ? " ASC" : " DESC");
		int ret = 2;
		try (Connection conn = dataSource.getConnection()) {
			// The total is counted with the same filter before the page is fetched, so retLongs[0]
			// is set even when the page is empty.
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.log.queryMtaEvtCount"))) {
				setFilter(st, startTime, endTime, id);
				try (ResultSet rs = st.executeQuery()) {
					retLongs[0] = rs.next() ? rs.getLong("evtcount") : 0;
				}
			}
			String sql = sqlRB.getMessage("sql.log.queryMtaEvt", order);
			try (PreparedStatement st = conn.prepareStatement(sql)) {
				setFilter(st, startTime, endTime, id);
				// With no positive pageSize every row is taken, starting at offset 0.
				st.setInt(5, pageSize > 0 ? pageSize : Integer.MAX_VALUE);
				// firstItemNum is 1-based: item 21 becomes offset 20.
				st.setInt(6, pageSize > 0 && firstItemNum > 1 ? firstItemNum - 1 : 0);
				SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						Timestamp t = rs.getTimestamp("date_time");
						list.add(new MtaLogRec(t.getTime(), fmt.format(t), rs.getString("scanner_name"),
								rs.getString("queue_id"), rs.getString("description")));
					}
				}
			}
			ret = 1;
		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		}
		return ret;
	}

	/**
	 * The count and page queries share these four slots, so both SQL texts must take start, end
	 * and then the id twice, in this order.
	 */
	private static void setFilter(PreparedStatement st, long startTime, long endTime, String id) throws SQLException {
		st.setTimestamp(1, new Timestamp(startTime));
		st.setTimestamp(2, new Timestamp(endTime));
		st.setString(3, id);
		st.setString(4, id);
	}
}
