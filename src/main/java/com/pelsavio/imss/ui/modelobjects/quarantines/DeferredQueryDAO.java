package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scanners' deferred queues (one row per message and recipient) and the requests to deliver
 * or delete deferred messages, which the engine carries out. Results: 1 success, 2 failure.
 */
public class DeferredQueryDAO extends BaseObject {
	/** Actions as the query page sends them. */
	public static final int DEFERRED_DELIVER = 1;
	/**
	 * DoDeferredAction treats every value other than DEFERRED_DELIVER as a delete, not only this
	 * one.
	 */
	public static final int DEFERRED_DELETE = 2;
	/** Codes of these requests in the message action table. */
	private static final int ACTION_DELIVER_DEFERRED = 11;
	private static final int ACTION_DELETE_DEFERRED = 12;

	/** Columns the list may be ordered by. */
	private static final List ORDER_COLUMNS = Arrays.asList(new String[] { "arrive_time", "sender", "rcpt",
			"reason", "msg_id", "scanner_id" });

	/**
	 * Builds the WHERE text of the list's filters and puts their values into params: sender,
	 * recipient and reason match anywhere in the text ignoring case, the scanner (-1 for any) and
	 * the arrival window (both ends set) match exactly.
	 */
	private static String getWhere(DeferredMailList list, List params) {
		// "1 = 1" lets each filter be appended as " AND ..." whether or not an earlier one was
		// added.
		StringBuffer where = new StringBuffer(" WHERE 1 = 1");
		addLike(where, params, "d.sender", list.getSender());
		addLike(where, params, "d.rcpt", list.getRcpt());
		addLike(where, params, "d.reason", list.getReason());
		if (list.getScannerID() >= 0) {
			where.append(" AND d.scanner_id = ?");
			params.add(Integer.valueOf(list.getScannerID()));
		}
		if (list.getFromDate() != null && list.getToDate() != null) {
			where.append(" AND d.arrive_time >= ? AND d.arrive_time <= ?");
			// The end bound is rounded down to its minute and moved to that minute's last
			// millisecond, so 10:05:30.123 becomes 10:05:59.999. When only one end of the window
			// is set, the window is not applied.
			params.add(new Timestamp(list.getFromDate().getTime()));
			// the end minute is included
			params.add(new Timestamp(list.getToDate().getTime() / 60000 * 60000 + 59999));
		}
		return where.toString();
	}

	private static void addLike(StringBuffer where, List params, String column, String value) {
		if (value != null && value.trim().length() > 0) {
			where.append(" AND upper(").append(column).append(") LIKE upper(?)");
			// Backslashes are doubled first so the backslashes added before % and _ are not
			// doubled again. For example, "50%_a\b" becomes "50\%\_a\\b", and each of these
			// characters then matches only itself.
			String v = value.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			params.add("%" + v + "%");
		}
	}

	/**
	 * Values are bound in the order getWhere added them, starting at position 1. The count query
	 * and the list query therefore need the same WHERE text and the same list.
	 */
	private static void bind(PreparedStatement st, List params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			st.setObject(i + 1, params.get(i));
		}
	}

	/**
	 * Both sql.deferred.list and sql.deferred.getOne must return every column read here under
	 * these names, scanner_name included. A missing column raises SQLException.
	 */
	private static DeferredMail readRow(ResultSet rs) throws SQLException {
		DeferredMail dm = new DeferredMail();
		dm.setMsgId(rs.getString("msg_id"));
		dm.setScannerId(rs.getInt("scanner_id"));
		dm.setScannerName(rs.getString("scanner_name"));
		dm.setSender(rs.getString("sender"));
		dm.setRcpt(rs.getString("rcpt"));
		dm.setReason(rs.getString("reason"));
		dm.setArriveTime(rs.getTimestamp("arrive_time"));
		return dm;
	}

	/** Fills the list with its page of matching rows and sets the number of all matching rows. */
	@SuppressWarnings("unchecked")
	public static int getDeferredMail(DeferredMailList list) {
		List params = new ArrayList();
		String where = getWhere(list, params);
		// The column name and direction are concatenated into the SQL, so only names in
		// ORDER_COLUMNS pass. Any other value sorts by arrive_time, and any direction other than
		// "desc" sorts ascending.
		String orderBy = ORDER_COLUMNS.contains(list.getOrderBy()) ? list.getOrderBy() : "arrive_time";
		String dir = "desc".equalsIgnoreCase(list.getAsc()) ? "DESC" : "ASC";
		// The items are cleared before the queries run, so a failure leaves the list empty.
		// totalCount may then still hold the earlier value.
		list.getItems().clear();
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.deferred.count") + where)) {
				bind(st, params);
				try (ResultSet rs = st.executeQuery()) {
					// A count query always returns one row, so next() is not checked.
					rs.next();
					list.setTotalCount(rs.getInt(1));
				}
			}
			// msg_id and rcpt follow the chosen column so that rows with equal values keep one
			// order from page to page. LIMIT and OFFSET are ints written into the text, not bound.
			String sql = sqlRB.getMessage("sql.deferred.list") + where + " ORDER BY d." + orderBy + " " + dir
					+ ", d.msg_id, d.rcpt LIMIT " + list.getEntryPerPage() + " OFFSET " + list.getOffset();
			try (PreparedStatement st = conn.prepareStatement(sql)) {
				bind(st, params);
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						DeferredMail dm = readRow(rs);
						dm.setLocale(list.getLocale());
						list.getItems().add(dm);
					}
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getDeferredMail failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Fills dm with the message msgId on the scanner scannerId, and its reason list with the page
	 * of its recipients. 2 when the scanner id is not a number or the message is not queued.
	 */
	@SuppressWarnings("unchecked")
	public static int getDeferredMail(String msgId, String scannerId, DeferredMail dm) {
		int scanner;
		try {
			// A scanner id that is not a number returns 2 before anything is cleared or queried.
			scanner = Integer.parseInt(scannerId.trim());
		} catch (NumberFormatException e) {
			return 2;
		}
		dm.getReasonList().getItems().clear();
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.deferred.countOne"))) {
				st.setString(1, msgId);
				st.setInt(2, scanner);
				try (ResultSet rs = st.executeQuery()) {
					rs.next();
					dm.getReasonList().setTotalCount(rs.getInt(1));
				}
			}
			if (dm.getReasonList().getTotalCount() == 0) {
				return 2;
			}
			// The getOne query takes the same two parameters as countOne, in the same order:
			// message id, then scanner.
			String sql = sqlRB.getMessage("sql.deferred.getOne") + " LIMIT " + dm.getReasonList().getEntryPerPage()
					+ " OFFSET " + dm.getReasonList().getOffset();
			try (PreparedStatement st = conn.prepareStatement(sql)) {
				st.setString(1, msgId);
				st.setInt(2, scanner);
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						DeferredMail row = readRow(rs);
						row.setLocale(dm.getLocale());
						// The shared fields of the message come from the first row of the page.
						// Recipient and reason stay per row in the reason list.
						if (dm.getReasonList().getItems().isEmpty()) {
							dm.setMsgId(row.getMsgId());
							dm.setScannerId(row.getScannerId());
							dm.setScannerName(row.getScannerName());
							dm.setSender(row.getSender());
							dm.setArriveTime(row.getArriveTime());
						}
						dm.getReasonList().getItems().add(row);
					}
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getDeferredMail " + msgId + " failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Asks the engine to deliver now (1) or delete (any other value) each message named "scanner
	 * id:message id". A delete also takes the message out of the queue list at once; a delivery
	 * leaves it there until the engine has sent it. Entries that are not in that form are skipped.
	 */
	public static int DoDeferredAction(String[] msgs, int action) {
		boolean deliver = action == DEFERRED_DELIVER;
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// With auto-commit off, the inserted requests and the removals of all entries are
			// committed together. Any SQLException rolls all of them back.
			conn.setAutoCommit(false);
			try (PreparedStatement ins = conn.prepareStatement(sqlRB.getMessage("sql.deferred.insertAction"));
					PreparedStatement del = conn.prepareStatement(sqlRB.getMessage("sql.deferred.delete"))) {
				for (int i = 0; i < msgs.length; i++) {
					int pos = msgs[i] == null ? -1 : msgs[i].indexOf(':');
					int scanner;
					try {
						// The catch covers a null entry, an entry without ':' (pos -1 makes
						// substring throw) and a scanner part that is not a number. Any of these
						// skips only that entry.
						scanner = Integer.parseInt(msgs[i].substring(0, pos).trim());
					} catch (RuntimeException e) {
						debugLog.debug("deferred message [" + msgs[i] + "] skipped");
						continue;
					}
					// Only the first ':' splits the entry, so "3:a:b" names message "a:b" on
					// scanner 3. The message id is not trimmed.
					String msgId = msgs[i].substring(pos + 1);
					ins.setString(1, msgId);
					ins.setInt(2, scanner);
					ins.setInt(3, deliver ? ACTION_DELIVER_DEFERRED : ACTION_DELETE_DEFERRED);
					ins.executeUpdate();
					// A delivery request leaves the queue row for the engine to remove once it has
					// sent the message.
					if (!deliver) {
						del.setString(1, msgId);
						del.setInt(2, scanner);
						del.executeUpdate();
					}
				}
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("DoDeferredAction failed: " + e.getMessage());
			return 2;
		}
	}

	/** The same action on every message that matches the list's filters, on all pages. */
	public static int DoMassiveDeferredAction(DeferredMailList list, int action) {
		List params = new ArrayList();
		List keys = new ArrayList();
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.deferred.keys")
						+ getWhere(list, params))) {
			bind(st, params);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// Keys are built in the "scanner id:message id" form that DoDeferredAction
					// splits at the first ':'.
					keys.add(rs.getInt("scanner_id") + ":" + rs.getString("msg_id"));
				}
			}
		} catch (SQLException e) {
			debugLog.error("DoMassiveDeferredAction failed: " + e.getMessage());
			return 2;
		}
		// The keys are read and this connection is closed before DoDeferredAction opens its own
		// transaction. With no matching rows, an empty array is passed, nothing is written, and
		// the result is 1.
		return DoDeferredAction((String[]) keys.toArray(new String[keys.size()]), action);
	}

	/** True when the message is in the scanner's deferred queue. */
	public static boolean isInDeferredQueue(String msgId, int scannerId) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.deferred.countOne"))) {
			st.setString(1, msgId);
			st.setInt(2, scannerId);
			try (ResultSet rs = st.executeQuery()) {
				// False both when there is no row and when the query fails, so a database error
				// reads as "not queued".
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			debugLog.error("isInDeferredQueue failed: " + e.getMessage());
			return false;
		}
	}
}
