package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The console's administrator accounts.
 */
public class AdminDAO extends BaseObject {

	/** The enabled account with this name and password, or null. */
	public static AdminUser login(String name, String password) {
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
				admin.setUsingIMSSAuth(rs.getInt("auth_type") == 0);
				admin.setSystemReadOnly(rs.getInt("system_readonly") == 1);
				admin.setPolicyReadOnly(rs.getInt("policy_readonly") == 1);
				return admin;
			}
		} catch (SQLException e) {
			debugLog.error("login of " + name + " failed: " + e.getMessage());
			return null;
		}
	}
}
