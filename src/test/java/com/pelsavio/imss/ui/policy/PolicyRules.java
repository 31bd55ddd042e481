package com.pelsavio.imss.ui.policy;

import java.util.Locale;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

/** Test data: stores rules through the model, as the console does. */
final class PolicyRules {
	private PolicyRules() {
	}

	/** Removes every rule but the built-in ones, and every address group. */
	static void reset() throws Exception {
		ConsoleTestBase.class.getName();
		try (java.sql.Connection c = com.pelsavio.imss.ui.framework.GlobalAccess.getDataSource().getConnection();
				java.sql.Statement st = c.createStatement()) {
			st.executeUpdate("DELETE FROM tb_policy_rule WHERE rule_order > 0");
			st.executeUpdate("DELETE FROM tb_address_group");
		}
	}

	/**
	 * Stores an enabled rule of the given direction (1 inbound, 2 outbound, 5 any) from anyone to
	 * the given recipient ("anyone" when null), with the given intercept action (15 deliver,
	 * 1 delete, 2 quarantine).
	 */
	static Rule add(String name, int order, int direction, String recipient, String intercept) {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setRuleName(name);
		rule.setRuleOrder(Integer.toString(order));
		rule.setDirection(direction);
		// getAddrList(0, ...) holds the recipients; for outbound rules their "anyone" flag is the
		// sender flag (the rule keeps the two flags the other way round)
		rule.setSenderAnyoneSelected(true);
		rule.setRecipientsAnyoneSelected(true);
		if (recipient != null) {
			if (direction == 2) {
				rule.setSenderAnyoneSelected(false);
			} else {
				rule.setRecipientsAnyoneSelected(false);
			}
			rule.getAddrList(0, 0).add(recipient);
		}
		rule.getAction().setIntercept(intercept);
		rule.getAction().setSelectedQuarantine("1");
		rule.setVersionNumber(1);
		if (!rule.serializeValue() || RuleDAO.insertRule(rule, "admin") != 1) {
			throw new IllegalStateException("rule " + name + " not stored");
		}
		return rule;
	}
}
