package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The web-reputation approved URL list (tb_wrs_approved_list, one list; its URLs in
 * tb_wrs_approved_url). A rule's web reputation criterion names the list by id.
 */
public class WrsApproveUrlDAO extends BaseObject {

	/** True when the approved URL list id exists. */
	public static boolean existWhiteListId(int id) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.existWrsList"))) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				// Only existence is checked; a failed query also returns false.
				return rs.next();
			}
		} catch (SQLException e) {
			debugLog.error("existWhiteListId " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	/** The id of the approved URL list; -1 when there is none. */
	public static int getWhiteListId() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getWrsListId"));
				ResultSet rs = st.executeQuery()) {
			// Only the first row is read; a failed query also returns -1.
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			debugLog.error("getWhiteListId failed: " + e.getMessage());
			return -1;
		}
	}

	// == web reputation screen: the URLs of the list ==

	/** Loads the list's URLs (by name) into setting, which then counts as unchanged. */
	public static void initSettingFromDB(WrsApproveUrlSettings setting) {
		setting.clearApproveList();
		// Cleared and marked unchanged before the query, so a failure leaves setting empty and
		// throws instead of returning a code.
		setting.setHasChanged(false);
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getWrsApprovedUrls"))) {
			st.setInt(1, getWhiteListId());
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					setting.getWrsApproveUrlList().add(rs.getString("url"));
				}
			}
		} catch (SQLException e) {
			debugLog.error("initSettingFromDB failed: " + e.getMessage());
			throw new IllegalStateException("initSettingFromDB failed", e);
		}
	}

	/** Replaces the stored URLs with those of setting, in one transaction: 0 success, 1 failure. */
	public static int saveSettingToDB(WrsApproveUrlSettings setting) {
		int listId = getWhiteListId();
		// No list to store into: nothing is deleted or written.
		if (listId < 0) {
			return 1;
		}
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteWrsApprovedUrls"));
					PreparedStatement ins = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertWrsApprovedUrl"))) {
				del.setInt(1, listId);
				// Delete and inserts share one transaction, so a failure in either leaves the old
				// URLs; an empty setting deletes all URLs.
				del.executeUpdate();
				for (String url : setting.getWrsApproveUrlList()) {
					ins.setInt(1, listId);
					ins.setString(2, url);
					ins.addBatch();
				}
				ins.executeBatch();
				conn.commit();
			} catch (SQLException e) {
				// Rolled back here, then rethrown so the outer catch logs it and returns 1.
				conn.rollback();
				throw e;
			}
			// The flag is cleared only after the commit succeeded.
			setting.setHasChanged(false);
			return 0;
		} catch (SQLException e) {
			debugLog.error("saveSettingToDB failed: " + e.getMessage());
			return 1;
		}
	}
}
