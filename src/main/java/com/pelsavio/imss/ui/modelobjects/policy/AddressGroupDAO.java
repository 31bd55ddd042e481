package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lists and looks up address groups, and tells whether a named object (address group, keyword
 * list, notification: they share one id sequence) is used by a stored rule. Results: 1 success,
 * 2 failure.
 */
public class AddressGroupDAO extends BaseObject {

	/** Fills list with every group (AddressGroup with id, name and addresses), by name. */
	public static int getAddrGroupList(ArrayList list) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getAddrGroupList"))) {
			// Ids are collected and the ResultSet closed before initById, which opens its own
			// connection for each group.
			ArrayList ids = new ArrayList();
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					ids.add(Integer.valueOf(rs.getInt("id")));
				}
			}
			for (int i = 0; i < ids.size(); i++) {
				AddressGroup group = new AddressGroup();
				// A group removed since the list query gives false and is left out; 1 is still
				// returned.
				if (group.initById(((Integer) ids.get(i)).intValue())) {
					list.add(group);
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getAddrGroupList failed: " + e.getMessage());
			return 2;
		}
	}

	/** Puts the name of group id into name[0]; 2 when there is no such group. */
	public static int getAddrGroupName(int id, String[] name) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getAddrGroup"))) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					return 2;
				}
				name[0] = rs.getString("name");
				return 1;
			}
		} catch (SQLException e) {
			debugLog.error("getAddrGroupName " + id + " failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * 1 when a stored rule uses the named object id (as an address group in its route or
	 * exceptions, as a keyword list, or as a notification), 0 when none does, 2 on failure.
	 */
	public static int isNamedObjUsed(int id) {
		ArrayList rules = new ArrayList();
		// Every stored rule is loaded and parsed on each call.
		if (RuleDAO.getRuleList(rules, null) != 1) {
			return 2;
		}
		for (int i = 0; i < rules.size(); i++) {
			Rule rule = (Rule) rules.get(i);
			// A rule whose value does not parse never counts as using the object.
			if (!rule.parseValue()) {
				continue;
			}
			// Keyword lists are checked only on non-virus rules.
			if (rule.isUsedAddressGroup(id) || (!rule.isVirusRule() && rule.isUsedKeyword(id))
					|| usesNotification(rule, id)) {
				return 1;
			}
		}
		return 0;
	}

	private static boolean usesNotification(Rule rule, int id) {
		// Virus rules carry four actions, all other rules one.
		RuleAction[] actions = rule.isVirusRule()
				? new RuleAction[] { rule.getDefaultVirusAction(), rule.getMassmailingAction(),
						rule.getSpywareAction(), rule.getIntellitrapAction() }
				: new RuleAction[] { rule.getRuleAction() };
		for (int a = 0; a < actions.length; a++) {
			ArrayList list = actions[a].getNotifyList();
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				// Notify lists may hold plain ids or Notification objects; both forms are matched.
				// && binds tighter than ||.
				if (o instanceof Number && ((Number) o).intValue() == id
						|| o instanceof Notification && ((Notification) o).getId() == id) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sets on each AddressGroup of list how many stored rules name it. */
	public static void setNumberUse(ArrayList groups) {
		ArrayList rules = new ArrayList();
		if (RuleDAO.getRuleList(rules, null) != 1) {
			// On a failed lookup the groups keep their earlier numberUse.
			return;
		}
		for (int i = 0; i < rules.size(); i++) {
			if (!((Rule) rules.get(i)).parseValue()) {
				// Unparsable rules are nulled once here, so the per-group loop neither reparses
				// nor counts them.
				rules.set(i, null);
			}
		}
		for (int g = 0; g < groups.size(); g++) {
			AddressGroup group = (AddressGroup) groups.get(g);
			int n = 0;
			for (int i = 0; i < rules.size(); i++) {
				Rule rule = (Rule) rules.get(i);
				if (rule != null && rule.isUsedAddressGroup(group.getId())) {
					n++;
				}
			}
			group.setNumberUse(n);
		}
	}
}
