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
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e) {
			debugLog.error("getWhiteListId failed: " + e.getMessage());
			return -1;
		}
	}
}
