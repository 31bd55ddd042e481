package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The scanning exceptions' settings. Results: 1 success, 2 failure. */
public class ScanExcptsDAO extends BaseObject {

	/**
	 * Raises the version number of the scanning exceptions (tb_scan_exception_version), which
	 * tells the scanners to reload them (e.g. after a notification they send changed).
	 */
	public static int increaseExceptionVersionNum() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.increaseExceptionVersion"))) {
			return st.executeUpdate() == 1 ? 1 : 2;
		} catch (SQLException e) {
			debugLog.error("increaseExceptionVersionNum failed: " + e.getMessage());
			return 2;
		}
	}
}
