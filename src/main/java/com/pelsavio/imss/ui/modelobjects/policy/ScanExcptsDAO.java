package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/** The scanning exceptions' settings (tb_scan_exception). Results: 1 success, 2 failure. */
public class ScanExcptsDAO extends BaseObject {

	/** Fills list with a ScanExcpts for each stored type, by type, read from its value string. */
	@SuppressWarnings("unchecked")
	public static int getScanExcptsList(ArrayList list) {
		// Rows added before a read error stay in list, so a result of 2 can come with a partly
		// filled list.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getScanExceptions"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				ScanExcpts se = new ScanExcpts(rs.getInt("excpt_type"));
				se.setValueStr(rs.getString("value"));
				list.add(se);
			}
			// No stored rows still counts as success and leaves list unchanged.
			return 1;
		} catch (SQLException e) {
			debugLog.error("getScanExcptsList failed: " + e.getMessage());
			return 2;
		}
	}

	/** Stores the value string of se for its type. */
	public static int updateScanExcpts(ScanExcpts se) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.updateScanException"))) {
			st.setString(1, se.getValueStr());
			st.setInt(2, se.getType());
			// Anything but exactly one changed row is a failure, including a type that has no row.
			return st.executeUpdate() == 1 ? 1 : 2;
		} catch (SQLException e) {
			debugLog.error("updateScanExcpts failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Raises the version number of the scanning exceptions (tb_scan_exception_version), which
	 * tells the scanners to reload them (e.g. after a notification they send changed).
	 */
	public static int increaseExceptionVersionNum() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.increaseExceptionVersion"))) {
			// Only one changed row counts as success; the statement takes no parameters.
			return st.executeUpdate() == 1 ? 1 : 2;
		} catch (SQLException e) {
			debugLog.error("increaseExceptionVersionNum failed: " + e.getMessage());
			return 2;
		}
	}
}
