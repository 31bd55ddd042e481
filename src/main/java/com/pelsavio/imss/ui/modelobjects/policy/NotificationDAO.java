/*
 * Loads notification templates from the database and counts how many stored rules send each one.
 * Both readers build Notification objects from the id, name, recipients and content columns, using
 * SQL text looked up by key in sqlRB. getUseNum loads and parses every rule through RuleDAO, then
 * asks sends whether any action of a rule lists the notification.
 */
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
			// Rows are added as they are read, so a failure midway returns 2 with the earlier
			// templates still in list.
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

	/** The template with this id (content not yet parsed), or null when there is none. */
	public static Notification getNotification(int id) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getNotification"))) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				// Null covers both a missing row and a database error, so a caller cannot tell
				// them apart.
				if (!rs.next()) {
					return null;
				}
				Notification n = new Notification();
				n.setId(rs.getInt("id"));
				n.setName(rs.getString("name"));
				n.setTo(rs.getString("recipients"));
				n.setContent(rs.getString("content"));
				return n;
			}
		} catch (SQLException e) {
			debugLog.error("getNotification " + id + " failed: " + e.getMessage());
			return null;
		}
	}

	/** Sets on each Notification of list how many stored rules send it. */
	@SuppressWarnings("rawtypes")
	public static int getUseNum(ArrayList list) {
		ArrayList rules = new ArrayList();
		// A null locale makes getRuleList use the default locale; a load failure returns 2 and
		// leaves every use count as it was.
		if (RuleDAO.getRuleList(rules, null) != 1) {
			return 2;
		}
		for (int i = 0; i < rules.size(); i++) {
			// A rule whose value fails to parse is nulled so the counting loop skips it.
			if (!((Rule) rules.get(i)).parseValue()) {
				rules.set(i, null);
			}
		}
		for (int n = 0; n < list.size(); n++) {
			Notification noti = (Notification) list.get(n);
			int count = 0;
			for (int i = 0; i < rules.size(); i++) {
				Rule rule = (Rule) rules.get(i);
				if (rule != null && sends(rule, noti.getId())) {
					count++;
				}
			}
			noti.setUseNum(count);
		}
		return 1;
	}

	private static boolean sends(Rule rule, int id) {
		// A virus rule's four category actions are all checked, and the rule counts once even when
		// several of them send the notification.
		RuleAction[] actions = rule.isVirusRule()
				? new RuleAction[] { rule.getDefaultVirusAction(), rule.getMassmailingAction(),
						rule.getSpywareAction(), rule.getIntellitrapAction() }
				: new RuleAction[] { rule.getRuleAction() };
		for (int a = 0; a < actions.length; a++) {
			ArrayList l = actions[a].getNotifyList();
			for (int i = 0; i < l.size(); i++) {
				Object o = l.get(i);
				// Items are templates or bare ids, since RuleAction keeps the id when no template
				// is stored; for example, Integer 5 matches id 5.
				int oid = o instanceof Notification ? ((Notification) o).getId() : ((Number) o).intValue();
				if (oid == id) {
					return true;
				}
			}
		}
		return false;
	}
}
