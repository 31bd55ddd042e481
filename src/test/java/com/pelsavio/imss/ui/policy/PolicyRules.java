package com.pelsavio.imss.ui.policy;

import java.util.Locale;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;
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
			// Rules with order 0 or less are the built-in ones and stay.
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
			// For outbound rules the recipients' "anyone" flag is the sender flag, as the comment
			// above says.
			if (direction == 2) {
				rule.setSenderAnyoneSelected(false);
			} else {
				rule.setRecipientsAnyoneSelected(false);
			}
			// List (0, 0) holds the typed recipient addresses.
			rule.getAddrList(0, 0).add(recipient);
		}
		rule.getAction().setIntercept(intercept);
		rule.getAction().setSelectedQuarantine("1");
		// New rules start at version 1.
		rule.setVersionNumber(1);
		// serializeValue has to run before insert. A failed store throws, so no test goes on with
		// a missing rule.
		if (!rule.serializeValue() || RuleDAO.insertRule(rule, "admin") != 1) {
			throw new IllegalStateException("rule " + name + " not stored");
		}
		return rule;
	}

	/** Makes rule's recipients the LDAP entry dn (instead of anyone) and stores it. */
	static void toLdap(Rule rule, String dn) {
		// Empties the typed addresses in (0, 0) and puts the DN into list (0, 1).
		rule.setRecipientsAnyoneSelected(false);
		rule.getAddrList(0, 0).clear();
		rule.getAddrList(0, 1).add(dn);
		if (!rule.serializeValue() || RuleDAO.updateRule(rule, "admin") != 1) {
			throw new IllegalStateException("rule " + rule.getRuleName() + " not stored");
		}
	}

	/** LDAP settings as the LDAP screen stores them (the stand-in answers from its directory file). */
	static void enableLdap() throws Exception {
		// The password is stored encrypted, as the screen stores it.
		java.util.ArrayList encrypted = new java.util.ArrayList();
		UpdateJNI.getEncryptStr("Adm1nPass", encrypted);
		setting("LDAP", "server_num", "1");
		setting("LDAP", "enabled_server", "0");
		setting("LDAP_SVR_1", "enable", "yes");
		setting("LDAP_SVR_1", "host", "127.0.0.1");
		setting("LDAP_SVR_1", "port", "3389");
		setting("LDAP_SVR_1", "LDAP_type", "0");
		setting("LDAP_SVR_1", "authentication", "simple");
		setting("LDAP_SVR_1", "userDN", "cn=Administrator,cn=Users,dc=example,dc=com");
		setting("LDAP_SVR_1", "password", (String) encrypted.get(0));
		setting("LDAP_SVR_1", "baseDN", "dc=example,dc=com");
		// Drops the cached instance so the next getInstance reads these settings.
		LDAPAccess.destroy();
	}

	static void disableLdap() throws Exception {
		ConsoleTestBase.class.getName();
		try (java.sql.Connection c = com.pelsavio.imss.ui.framework.GlobalAccess.getDataSource().getConnection();
				java.sql.Statement st = c.createStatement()) {
			// Removes every LDAP section, then the cached instance, so LDAP reads as off.
			st.executeUpdate("DELETE FROM tb_global_setting WHERE section IN ('LDAP', 'LDAP_SVR_1', 'LDAP_SVR_2')");
		}
		LDAPAccess.destroy();
	}

	private static void setting(String section, String name, String value) {
		GlobalSettingDAO.saveGlobalSetting(name, value, section, "imss.ini");
	}
}
