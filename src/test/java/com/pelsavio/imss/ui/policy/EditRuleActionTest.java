package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;

public class EditRuleActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		PolicyRules.reset();
	}

	@Test
	public void createdRuleIsEditedSavedAndListed() throws Exception {
		Rule bravo = PolicyRules.add("Bravo", 1, 2, null, "2");
		login();
		get("/policyList.imss");
		post("/policyListCopy.imss", "selectedRule", Integer.toString(bravo.getRuleId()));
		String id = sqlValue("SELECT rule_id FROM tb_policy_rule WHERE rule_name = 'Copy of Bravo'");

		String page = get("/editRuleInit.imss?ruleId=" + id);
		assertTrue(page, page.contains("Copy of Bravo (id " + id + ")"));
		assertTrue(page.contains("Quarantine"));
		page = get("/selectAddr.imss?type=initRecp");
		assertTrue(page, page.contains("<h1>To</h1>"));
		// "anyone" is kept as the address *@*, shown first
		post("/selectAddrDelete.imss", "deleteAddr", "0", "addrType", "addrInput");
		page = post("/selectAddrAddInput.imss", "inputAddr", "partner@example.net");
		assertTrue(page, page.contains("<td>partner@example.net</td>"));
		page = post("/selectAddrSave.imss", "addrAnyone", "anyOfSelected", "addrType", "addrInput");
		assertTrue(page, page.contains("<td id=\"to\">partner@example.net</td>"));

		page = post("/editRuleSave.imss");
		assertTrue(page, page.contains(">Copy of Bravo</a>"));
		assertTrue(page.contains("*@* &rarr; partner@example.net"));
		assertTrue(sqlValue("SELECT rule_value FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id))
				.contains(";partner@example.net;"));
		assertEquals("2", sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id)));
		assertTrue(Integer.parseInt(sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id))) > 1);
	}

	@Test
	public void reservedNameIncompleteActionAndMissingRuleAreRefused() throws Exception {
		Rule rule = PolicyRules.add("Bravo", 1, 5, null, "15");
		sqlUpdate("UPDATE tb_policy_rule SET rule_name = 'OPP_quarantine' WHERE rule_id = ?", rule.getRuleId());
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		String before = sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId());
		String page = post("/editRuleSave.imss");
		assertTrue(page, page.contains("Rule names may not begin with OPP_"));
		assertEquals(before, sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId()));

		// a hand-off without a host is not saved
		Rule handoff = PolicyRules.add("Hand off", 2, 5, null, "11");
		get("/editRuleInit.imss?ruleId=" + handoff.getRuleId());
		before = sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", handoff.getRuleId());
		page = post("/editRuleSaveAction.imss");
		assertTrue(page, page.contains("Enter the host and a port from 1 to 65535 to hand the message off to."));
		assertEquals(before, sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", handoff.getRuleId()));

		page = get("/editRuleInit.imss?ruleId=999999");
		assertTrue(page, page.contains("The rule could not be read"));
	}
}
