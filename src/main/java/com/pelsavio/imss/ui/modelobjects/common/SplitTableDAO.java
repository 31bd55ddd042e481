package com.pelsavio.imss.ui.modelobjects.common;

import com.pelsavio.imss.ui.framework.GlobalAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The event, quarantine and archive logs are split over numbered tables (tb_policy_event_N,
 * tb_quarantine_N, tb_archive_N); tb_split_table records the time span each number N covers
 * (end_time NULL for the table still being written). Results: 1 success, 2 failure.
 */
public class SplitTableDAO extends BaseObject {

	/**
	 * Fills idList with the numbers (Integer) of the split tables whose span overlaps the time
	 * range startTime..endTime (milliseconds since 1970), newest first when desc, else oldest
	 * first.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getTimeRangeTableId(long startTime, long endTime, ArrayList idList, boolean desc) {
		String key = desc ? "sql.common.getTimeRangeTableIdDesc" : "sql.common.getTimeRangeTableIdAsc";
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			// The SQL takes the end of the range first and the start second. Swapping them changes
			// which tables are found.
			st.setTimestamp(1, new Timestamp(endTime));
			st.setTimestamp(2, new Timestamp(startTime));
			try (ResultSet rs = st.executeQuery()) {
				// Cleared only once the query has run, so a failing query leaves idList as it was.
				// A failure while reading rows leaves the rows read so far.
				idList.clear();
				while (rs.next()) {
					idList.add(Integer.valueOf(rs.getInt("table_id")));
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getTimeRangeTableId failed: " + e.getMessage());
			return 2;
		}
	}
}
