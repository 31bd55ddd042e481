package com.pelsavio.imss.ui.modelobjects.common;

import com.pelsavio.imss.ui.framework.GlobalAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data shared by several screens: the gateway's hosts. Results: 1 success, 2 failure.
 */
public class IMSACommonDAO extends BaseObject {

	/** Adds one IMSAComponent per registered host (tb_component_list), master first. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getHostList(ArrayList hosts) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.common.getHostList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				// Rows are appended to hosts as they come; the list is not cleared first. Any
				// is_master value other than 1 counts as not master.
				hosts.add(new IMSAComponent(rs.getString("ip_addr"), rs.getInt("is_master") == 1));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getHostList failed: " + e.getMessage());
			// Hosts added before the error stay in the list.
			return 2;
		}
	}
}
