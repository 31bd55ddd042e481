package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/** Reads the notification templates (tb_policy_notification). Results: 1 success, 2 failure. */
public class NotificationDAO extends BaseObject {

	/** Fills list with every template (Notification, content not yet parsed), by name. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getNotificationList(ArrayList list) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getNotificationList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				Notification n = new Notification();
				n.setId(rs.getInt("id"));
				n.setName(rs.getString("name"));
				n.setTo(rs.getString("recipients"));
				n.setContent(rs.getString("content"));
				list.add(n);
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getNotificationList failed: " + e.getMessage());
			return 2;
		}
	}
}
