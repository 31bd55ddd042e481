package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads and writes the policy rules (tb_policy_rule): the rule's encoded value plus the columns
 * the list and its filter read (name, order, notes, the has_*_filter flags, who and when).
 * Every change raises the policy version (tb_policy_version) so the engine reloads.
 * Results: 1 success, 2 failure.
 *
 * Rule order: rules with a positive order are numbered 1..n without gaps; the built-in rules keep
 * their negative orders (-50, -75) and come after them.
 */
public class RuleDAO extends BaseObject {

	private static Connection connect() throws SQLException {
		return GlobalAccess.getDataSource().getConnection();
	}

	/**
	 * A new SimpleDateFormat is made per call because that class is not thread-safe and these
	 * methods are static.
	 */
	private static String format(Timestamp t) {
		return t == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
	}

	private static void fill(ResultSet rs, Rule rule) throws SQLException {
		rule.setRuleId(rs.getInt("rule_id"));
		rule.setPolicyId(rs.getInt("policy_id"));
		rule.setRuleName(rs.getString("rule_name"));
		rule.setRuleOrder(Integer.toString(rs.getInt("rule_order")));
		String notes = rs.getString("notes");
		rule.setRuleNotes(notes == null ? "" : notes);
		rule.setVersionNumber(rs.getInt("version"));
		rule.setValue(rs.getString("rule_value"));
		// Only the value 1 marks a virus rule.
		rule.setVirusRule(rs.getInt("has_virus_filter") == 1);
		rule.setCreationTime(format(rs.getTimestamp("creation_time")));
		rule.setLastModifyTime(format(rs.getTimestamp("last_modify_time")));
		String by = rs.getString("create_by");
		rule.setCreateBy(by == null ? "" : by);
		by = rs.getString("modify_by");
		rule.setModifyBy(by == null ? "" : by);
	}

	/** Loads rule id into rule (unparsed: call parseValue()). 2 when there is no such rule. */
	public static int getRule(int id, Rule rule) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getRule"))) {
			st.setInt(1, id);
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					debugLog.debug("no rule " + id);
					return 2;
				}
				fill(rs, rule);
				return 1;
			}
		} catch (SQLException e) {
			debugLog.error("getRule " + id + " failed: " + e.getMessage());
			return 2;
		}
	}

	/** Fills list with every stored rule (unparsed Rule objects), by order. */
	public static int getRuleList(ArrayList list, Locale locale) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getRuleList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				// A null locale falls back to the JVM default.
				Rule rule = new Rule(locale == null ? Locale.getDefault() : locale);
				fill(rs, rule);
				list.add(rule);
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getRuleList failed: " + e.getMessage());
			return 2;
		}
	}

	/** The has_*_filter flags of a serialized rule, in column order (virus, spam, attachment, content, size, time range, other). */
	private static int[] filterFlags(Rule rule) {
		RuleAttribute a = rule.getAttribute();
		// A virus rule sets only the virus column, and its other filters are not recorded in the
		// flags.
		if (rule.isVirusRule()) {
			return new int[] { 1, 0, 0, 0, 0, 0, 0 };
		}
		// The other column also covers the WRS, DKIM, encrypted message, compliance and BATV
		// filters.
		boolean other = a.isHasOtherFilter() || a.isHasWrsFilter() || a.isHasDKIMFilter()
				|| a.isHasEncryptedMsgFilter() || a.isHasComplianceFilter() || a.isHasBATVFilter();
		return new int[] { 0, b(a.isHasSpamFilter()), b(a.isHasAttachmentFilter()), b(a.isHasContentFilter()),
				b(a.isHasSizeFilter()), b(a.isHasTimeRangeFilter()), b(other) };
	}

	private static int b(boolean v) {
		return v ? 1 : 0;
	}

	/**
	 * Stores rule (already serialized) as a new rule with the order it holds; sets its id and
	 * times.
	 */
	public static int insertRule(Rule rule, String admin) {
		try (Connection conn = connect()) {
			// Manual commit keeps the row change and the version bump in one transaction, and a
			// failure rolls both back.
			conn.setAutoCommit(false);
			try {
				Timestamp now = new Timestamp(System.currentTimeMillis());
				int[] flags = filterFlags(rule);
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertRule"))) {
					int p = 1;
					st.setInt(p++, rule.getPolicyId());
					st.setString(p++, rule.getRuleName());
					st.setInt(p++, orderOf(rule));
					st.setString(p++, rule.getRuleNotes());
					st.setInt(p++, rule.getVersionNumber());
					st.setString(p++, rule.getValue());
					for (int i = 0; i < flags.length; i++) {
						st.setInt(p++, flags[i]);
					}
					st.setString(p++, admin);
					st.setTimestamp(p++, now);
					st.setString(p++, admin);
					st.setTimestamp(p++, now);
					// The insert statement is run as a query because it hands back the new rule_id
					// in column 1.
					try (ResultSet rs = st.executeQuery()) {
						rs.next();
						rule.setRuleId(rs.getInt(1));
					}
				}
				bumpVersion(conn);
				conn.commit();
				// Creator and times are copied into rule only once the commit has succeeded.
				rule.setCreateBy(admin);
				rule.setModifyBy(admin);
				rule.setCreationTime(format(now));
				rule.setLastModifyTime(format(now));
				return 1;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("insertRule " + rule.getRuleName() + " failed: " + e.getMessage());
			return 2;
		}
	}

	private static int orderOf(Rule rule) {
		try {
			// A null or non-numeric order (NullPointerException or NumberFormatException) is
			// stored as 0.
			return Integer.parseInt(rule.getRuleOrder().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Stores rule (already serialized): name, notes, version, value and filter flags; the order
	 * is set by serializeRuleOrder. A rule without an id yet (0) is inserted.
	 */
	public static int updateRule(Rule rule, String admin) {
		if (rule.getRuleId() == 0) {
			return insertRule(rule, admin);
		}
		try (Connection conn = connect()) {
			conn.setAutoCommit(false);
			try {
				Timestamp now = new Timestamp(System.currentTimeMillis());
				int[] flags = filterFlags(rule);
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.updateRule"))) {
					int p = 1;
					st.setString(p++, rule.getRuleName());
					st.setString(p++, rule.getRuleNotes());
					st.setInt(p++, rule.getVersionNumber());
					st.setString(p++, rule.getValue());
					for (int i = 0; i < flags.length; i++) {
						st.setInt(p++, flags[i]);
					}
					st.setString(p++, admin);
					st.setTimestamp(p++, now);
					st.setInt(p++, rule.getRuleId());
					// Any row count other than 1 rolls back before the version bump, so a missing
					// rule leaves the version as it was.
					if (st.executeUpdate() != 1) {
						conn.rollback();
						debugLog.error("updateRule: no rule " + rule.getRuleId());
						return 2;
					}
				}
				bumpVersion(conn);
				conn.commit();
				rule.setModifyBy(admin);
				rule.setLastModifyTime(format(now));
				return 1;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("updateRule " + rule.getRuleId() + " failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Deletes rule by id and raises the version. The remaining rules are not renumbered here.
	 * Returns 2 when no row was deleted.
	 */
	public static int deleteRule(Rule rule) {
		try (Connection conn = connect()) {
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteRule"))) {
					st.setInt(1, rule.getRuleId());
					if (st.executeUpdate() != 1) {
						conn.rollback();
						return 2;
					}
				}
				bumpVersion(conn);
				conn.commit();
				return 1;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("deleteRule " + rule.getRuleId() + " failed: " + e.getMessage());
			return 2;
		}
	}

	/** Sets the order of one rule (serializeRuleOrder then renumbers the others around it). */
	public static int changeRuleOrder(int ruleId, int order) {
		// This runs without an explicit transaction and does not raise the policy version.
		// serializeRuleOrder does both.
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.setRuleOrder"))) {
			st.setInt(1, order);
			st.setInt(2, ruleId);
			return st.executeUpdate() == 1 ? 1 : 2;
		} catch (SQLException e) {
			debugLog.error("changeRuleOrder " + ruleId + " failed: " + e.getMessage());
			return 2;
		}
	}

	/** Puts the highest positive rule order into col[0] (0 when there are none). */
	public static int getMaxRuleOrder(int[] col) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getMaxRuleOrder"));
				ResultSet rs = st.executeQuery()) {
			col[0] = rs.next() ? rs.getInt(1) : 0;
			return 1;
		} catch (SQLException e) {
			debugLog.error("getMaxRuleOrder failed: " + e.getMessage());
			return 2;
		}
	}

	/** The orders of the built-in rules (the only orders below 1 a rule may keep, see Rule.checkConfirmIntegrity). */
	private static boolean isBuiltInOrder(int order) {
		return order == -50 || order == -75;
	}

	/**
	 * Renumbers the rules with positive orders 1..n, keeping their order. With place, rule ruleId
	 * goes to position order (1 when lower, last when higher) and the others move around it; an
	 * order below 1 puts it last, unless it is a built-in rule. Built-in orders stay as they are.
	 */
	public static int serializeRuleOrder(boolean place, int ruleId, int order) {
		try (Connection conn = connect()) {
			conn.setAutoCommit(false);
			try {
				ArrayList ids = new ArrayList();
				Integer placedOrder = null;
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getRuleOrders"));
						ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						int id = rs.getInt("rule_id");
						int stored = rs.getInt("rule_order");
						// The placed rule is kept out of ids whatever its stored order, so it is
						// listed once, at its new position.
						if (place && id == ruleId) {
							placedOrder = Integer.valueOf(stored);
						} else if (stored > 0) {
							ids.add(Integer.valueOf(id));
						}
					}
				}
				// placedOrder stays null when place is false or ruleId was not found. Then the
				// other rules are only closed up to 1..n.
				if (placedOrder != null) {
					if (order > 0) {
						// The placed rule goes in at index order-1, capped at the list size. With
						// three other positive rules, order 2 gives index 1, so it ends up second
						// of orders 1..4. Order 9 gives index 3, so it comes last as 4.
						ids.add(Math.min(order - 1, ids.size()), Integer.valueOf(ruleId));
					} else if (!isBuiltInOrder(placedOrder.intValue())) {
						ids.add(Integer.valueOf(ruleId));
					}
				}
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.setRuleOrder"))) {
					for (int i = 0; i < ids.size(); i++) {
						st.setInt(1, i + 1);
						st.setInt(2, ((Integer) ids.get(i)).intValue());
						st.addBatch();
					}
					st.executeBatch();
				}
				bumpVersion(conn);
				conn.commit();
				return 1;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("serializeRuleOrder failed: " + e.getMessage());
			return 2;
		}
	}

	/** Raises the policy version, so the engine knows to reload the policy. */
	public static int increasePolicyVersionNumber() {
		try (Connection conn = connect()) {
			bumpVersion(conn);
			return 1;
		} catch (SQLException e) {
			debugLog.error("increasePolicyVersionNumber failed: " + e.getMessage());
			return 2;
		}
	}

	private static void bumpVersion(Connection conn) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.increaseVersion"))) {
			st.executeUpdate();
		}
	}
}
