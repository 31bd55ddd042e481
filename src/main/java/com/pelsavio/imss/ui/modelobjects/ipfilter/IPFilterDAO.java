package com.pelsavio.imss.ui.modelobjects.ipfilter;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The IP filter (FoxHunter: the reputation-based connection filter at the edge) and the scanner
 * components registered with this (parent) server in tb_component_list.
 */
public class IPFilterDAO extends BaseObject {

	/** 1 when at least one child server is registered with this parent, 0 when none, 2 on failure. */
	public static int countChildServers() {
		// The result set and statement close before the connection, in reverse order of the try
		// resources.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.ipfilter.countChildServers"));
				ResultSet rs = st.executeQuery()) {
			// An empty result counts as no child servers, the same as a count of 0.
			return rs.next() && rs.getInt(1) > 0 ? 1 : 0;
		} catch (SQLException e) {
			debugLog.error("countChildServers failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Turns the IP filter on or off ([ip-filtering] FoxHunterEnabled of imss.ini) and tells the
	 * scanners; 1 success, 2 failure.
	 */
	public static int EnableFoxHunter(boolean enable) {
		int ret = GlobalSettingDAO.saveGlobalSetting("FoxHunterEnabled", enable ? "yes" : "no", "ip-filtering", "imss.ini");
		// The scanners are told only after the save succeeds; a failed save leaves them
		// unnotified.
		if (ret == 1) {
			Utility.NotifySystemSettingChange(2);
		}
		return ret;
	}

	/** Marks every registered scanner's components enabled (after new activation codes). */
	public static int enableScannerComponents() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.ipfilter.enableScannerComponents"))) {
			// The number of updated rows is not checked, so 1 comes back even when no row matched.
			st.executeUpdate();
			return 1;
		} catch (SQLException e) {
			debugLog.error("enableScannerComponents failed: " + e.getMessage());
			return 2;
		}
	}
}
