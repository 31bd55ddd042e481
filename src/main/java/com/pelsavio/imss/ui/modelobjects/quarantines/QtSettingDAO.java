package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Reads the quarantine and archive areas. Results: 1 success, 2 failure.
 */
public class QtSettingDAO extends BaseObject {
	/** Area types in the area table. */
	private static final int AREA_QUARANTINE = 0;
	private static final int AREA_ARCHIVE = 1;

	/** Appends a QtSettingAreaRec for each quarantine area (isQT) or archive area, by name. */
	@SuppressWarnings("unchecked")
	public static int getAreaSimplList(ArrayList list, boolean isQT) {
		// Try-with-resources closes the statement and connection on both the success and the
		// failure path.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.qt.getAreaSimpleList"))) {
			st.setInt(1, isQT ? AREA_QUARANTINE : AREA_ARCHIVE);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// Rows are appended to whatever the list already holds; after an error, rows
					// added so far stay in it.
					list.add(new QtSettingAreaRec(rs.getInt("qa_id"), rs.getString("qa_name")));
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getAreaSimplList failed: " + e.getMessage());
			return 2;
		}
	}
}
