package com.pelsavio.imss.ui.modelobjects.summary;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The servers of the deployment as system monitoring knows them. Results: 1 success, 2 failure.
 */
public class SysMonitorDAO extends BaseObject {

	/** Fills list with a ServerStatus per registered server, by address. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getServerList(ArrayList list) {
		// Cleared first, so after a failure the list holds only the rows read before the error.
		list.clear();
		// try-with-resources closes the result set, statement and connection in that order, also
		// when a read fails.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.sysmonitor.getServerList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(new ServerStatus(rs.getString("ip_address"), rs.getInt("scanner_status"),
						rs.getInt("policy_server_status"), rs.getInt("euq_server_status"), rs.getInt("euq_master") == 1));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getServerList failed: " + e.getMessage());
			return 2;
		}
	}
}
