package com.pelsavio.imss.ui.policy;

import java.util.Locale;

import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

/** Test data of the rule criteria and action screens: an inbound rule to anyone with chosen criteria and actions. */
final class CriteriaRules {
	private CriteriaRules() {
	}

	/**
	 * Stores the rule and returns its id; criteria are criterion codes (8 spam, 9 subject keywords
	 * ...), actions the action codes besides delivering (7 tag, 10 notify ...).
	 */
	static int add(String name, int order, String[] criteria, String[] actions) {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setRuleName(name);
		rule.setRuleOrder(Integer.toString(order));
		// Inbound (1) from anyone to anyone; criteria and actions are all that differ between
		// callers.
		rule.setDirection(1);
		rule.setSenderAnyoneSelected(true);
		rule.setRecipientsAnyoneSelected(true);
		rule.attribute.setSelectedCriteria(criteria);
		rule.getAction().setSelectedActions(actions);
		// 15 delivers the message.
		rule.getAction().setIntercept("15");
		rule.setVersionNumber(1);
		// serializeValue has to run before insert. A failed store throws, so no test goes on with
		// a missing rule.
		if (!rule.serializeValue() || RuleDAO.insertRule(rule, "admin") != 1) {
			throw new IllegalStateException("rule " + name + " not stored");
		}
		return rule.getRuleId();
	}
}
