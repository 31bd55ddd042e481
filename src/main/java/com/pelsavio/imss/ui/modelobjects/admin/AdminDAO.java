package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The console's administrator accounts.
 */
public class AdminDAO extends BaseObject {

	/** The enabled account with this name and password, or null. */
	public static AdminUser login(String name, String password) {
		// Only the first matching row is used. The enabled flag is not read from the row but set
		// to true below.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.admin.login"))) {
			st.setString(1, name);
			st.setString(2, password);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				AdminUser admin = new AdminUser();
				admin.setId(rs.getInt("id"));
				admin.setName(rs.getString("name"));
				admin.setEnabled(true);
				// Only auth_type 0 means the console's own password; any other value counts as
				// LDAP, matching the 0/1 that updateAdmin writes.
				admin.setUsingIMSSAuth(rs.getInt("auth_type") == 0);
				// Only 1 makes a right read-only; any other stored value leaves the screens
				// writable.
				admin.setSystemReadOnly(rs.getInt("system_readonly") == 1);
				admin.setPolicyReadOnly(rs.getInt("policy_readonly") == 1);
				return admin;
			}
		} catch (SQLException e) {
			// A database error also returns null, so callers cannot tell it from a wrong name or
			// password.
			debugLog.error("login of " + name + " failed: " + e.getMessage());
			return null;
		}
	}

	/** queryAdmin mode: the account named by admin.getName(). */
	public static final int QUERY_BY_NAME = 1;
	/** queryAdmin mode: the account with the id admin.getId(). */
	public static final int QUERY_BY_ID = 2;

	/**
	 * Adds one AdminSummary per account (tb_admin), in id order. Returns 1 on success, 2 when the
	 * database can't be read.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getAdminSummaryList(ArrayList summaryList) {
		// The list is not cleared: rows are appended to what it already holds, and a failure
		// partway through leaves the rows added so far.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.admin.getSummaryList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				summaryList.add(new AdminSummary(rs.getInt("id")));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getAdminSummaryList failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Fills admin from its account row, found by name (QUERY_BY_NAME) or by id (QUERY_BY_ID).
	 * Returns 1 when the account was found, 0 when there is none, 2 on a database error or an
	 * unknown mode.
	 */
	public static int queryAdmin(int mode, AdminUser admin) {
		String key;
		// The mode picks both the statement and which field of admin is bound. An unknown mode
		// returns before any connection is opened.
		if (mode == QUERY_BY_NAME) {
			key = "sql.admin.queryByName";
		} else if (mode == QUERY_BY_ID) {
			key = "sql.admin.queryById";
		} else {
			debugLog.error("queryAdmin: unknown mode " + mode);
			return 2;
		}
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			if (mode == QUERY_BY_NAME) {
				st.setString(1, admin.getName());
			} else {
				st.setInt(1, admin.getId());
			}
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					return 0;
				}
				// Overwrites both id and name, so after a lookup by name the id is filled in, and
				// the reverse.
				admin.setId(rs.getInt("id"));
				admin.setName(rs.getString("name"));
				admin.setEnabled(rs.getInt("enabled") == 1);
				admin.setUsingIMSSAuth(rs.getInt("auth_type") == 0);
				admin.setSystemReadOnly(rs.getInt("system_readonly") == 1);
				admin.setPolicyReadOnly(rs.getInt("policy_readonly") == 1);
				return 1;
			}
		} catch (SQLException e) {
			debugLog.error("queryAdmin(" + mode + ") failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Writes the account's state (enabled, authentication: 0 the console's own password, 1 LDAP)
	 * to its row, found by id; with updateRights also its read-only rights on system and policy
	 * screens. Returns 1 when the row was updated, 2 otherwise.
	 */
	public static int updateAdmin(AdminUser admin, boolean updateRights) {
		String key = updateRights ? "sql.admin.updateWithRights" : "sql.admin.update";
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			// The id is always the last parameter: index 3 without rights, index 5 with them.
			int i = 1;
			st.setInt(i++, admin.isEnabled() ? 1 : 0);
			// Stored inverted: the console's own password is 0, LDAP is 1.
			st.setInt(i++, admin.isUsingIMSSAuth() ? 0 : 1);
			if (updateRights) {
				st.setInt(i++, admin.isSystemReadOnly() ? 1 : 0);
				st.setInt(i++, admin.isPolicyReadOnly() ? 1 : 0);
			}
			st.setInt(i, admin.getId());
			// No matching row and more than one updated row both give 2.
			return st.executeUpdate() == 1 ? 1 : 2;
		} catch (SQLException e) {
			debugLog.error("updateAdmin of " + admin.getId() + " failed: " + e.getMessage());
			return 2;
		}
	}
}
