/*
 * Tests the on/off switch of the policy list, which the page calls through DWR rather than a form
 * post. Each test flips a rule with the switchPolicy helper and reads the DWR reply text. It then
 * checks the stored enabled flag by loading and parsing the rule row directly. The cases cover
 * switching off and on as an admin, and refusals for a read-only admin, an unknown rule id and a
 * null flag.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

public class SwitchOnOffPolicyTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		// Runs before each test; both tests add a rule named Alpha.
		PolicyRules.reset();
	}

	/** A DWR call of SwitchOnOffPolicy.switchPolicy(ruleId, isOff) as the page makes it. */
	private String switchPolicy(int ruleId, String isOff) throws Exception {
		// DWR's engine.js keeps its session id in the DWRSESSIONID cookie and sends it as the
		// head of the script session id; DWR refuses calls where the two differ (CSRF check)
		String browserCookie = cookie;
		// Appends the DWR session cookie to the login cookie; its value, testpage, matches the
		// head of scriptSessionId below.
		cookie = (cookie == null ? "" : cookie + "; ") + "DWRSESSIONID=testpage";
		try {
			// The fields follow DWR's plain call format: c0 names the script and method and passes
			// two typed parameters. The rule id is sent with a number: prefix, and isOff carries
			// its own prefix, such as boolean:true or null:null.
			return post("/dwr/call/plaincall/SwitchOnOffPolicy.switchPolicy.dwr",
				"callCount", "1", "instanceId", "0", "page", "/policyList.imss", "scriptSessionId", "testpage/pageabcd-scriptab",
				"c0-scriptName", "SwitchOnOffPolicy", "c0-methodName", "switchPolicy", "c0-id", "0",
				"c0-param0", "number:" + ruleId, "c0-param1", isOff, "batchId", "0");
		} finally {
			// The login cookie is restored even if the post throws, so later get and post calls
			// send only it.
			cookie = browserCookie;
		}
	}

	/**
	 * Loads the rule row into a Rule, expecting exactly one row, then parses its value and returns
	 * the enabled flag, so the check reads the database and not the page.
	 */
	private static boolean storedEnabled(int ruleId) {
		Rule rule = new Rule(Locale.ENGLISH);
		assertEquals(1, RuleDAO.getRule(ruleId, rule));
		assertTrue(rule.parseValue());
		return rule.getRuleEnabled();
	}

	@Test
	public void turnsRuleOffAndOn() throws Exception {
		Rule rule = PolicyRules.add("Alpha", 1, 5, null, "2");
		login();
		get("/policyList.imss");
		String reply = switchPolicy(rule.getRuleId(), "boolean:true");
		assertTrue(reply, reply.contains("isOff:true") && reply.contains("success:true"));
		assertTrue(reply.contains("objId:" + rule.getRuleId()));
		assertFalse(storedEnabled(rule.getRuleId()));
		// The switch records the logged-in admin as the modifier.
		assertEquals("admin", sqlValue("SELECT modify_by FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId()));
		String page = get("/policyList.imss");
		// The list page shows Off in the status cell right after the rule's name link.
		assertTrue(page, page.matches("(?s).*Alpha</a></td>\\s*<td class=\"status\">Off.*"));

		reply = switchPolicy(rule.getRuleId(), "boolean:false");
		assertTrue(reply, reply.contains("isOff:false") && reply.contains("success:true"));
		assertTrue(storedEnabled(rule.getRuleId()));
	}

	@Test
	public void readOnlyAdminUnknownRuleAndNullAreRefused() throws Exception {
		Rule rule = PolicyRules.add("Alpha", 1, 5, null, "2");
		sqlUpdate("DELETE FROM tb_admin WHERE name = 'viewer'");
		// Inserts a viewer with policy_readonly 1, whose password is stored as a SHA-256 hex hash
		// computed by the database.
		sqlUpdate("INSERT INTO tb_admin (name, password, policy_readonly) "
				+ "VALUES ('viewer', encode(sha256(convert_to('view1234', 'UTF8')), 'hex'), 1)");
		post("/login.imss", "userName", "viewer", "password", "view1234");
		String reply = switchPolicy(rule.getRuleId(), "boolean:true");
		// The read-only call fails without a timeout, and the rule stays enabled.
		assertTrue(reply, reply.contains("success:false") && reply.contains("timeOut:false"));
		assertTrue(storedEnabled(rule.getRuleId()));

		login();
		reply = switchPolicy(999999, "boolean:true");
		assertTrue(reply, reply.contains("success:false"));
		reply = switchPolicy(rule.getRuleId(), "null:null");
		// A null flag yields a callback with null data instead of a reply object, and the rule
		// stays enabled.
		assertTrue(reply, reply.contains("handleCallback(\"0\",\"0\",null)"));
		assertTrue(storedEnabled(rule.getRuleId()));
	}
}
