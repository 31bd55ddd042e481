package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * Queries behind the system pages: the scanners (components) the system events and the
 * real-time summary can be narrowed to.
 */
public class LogQuerySysDAO extends BaseObject {
	/**
	 * Adds one Component (scanner id and name) per registered scanner to list, in id order.
	 * Returns 1 on success and 2 on failure.
	 */
	public static int getComponentList(ArrayList list) {
		debugLog.debug("Enter getComponentList() in LogQuerySysDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		// Resources close in reverse order on every exit. A failure partway leaves the components
		// already added in list, so a return of 2 can come with a partial list.
		try (Connection conn = dataSource.getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.realtime.componentlist"));
				ResultSet rset = st.executeQuery()) {
			while (rset.next()) {
				Component cp = new Component();
				cp.setId(rset.getInt("scanner_id"));
				cp.setName(rset.getString("scanner_name"));
				list.add(cp);
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			return 2;
		}
	}
}
