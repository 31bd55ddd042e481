/*
 * Drives the tag action screen of a criteria rule through the console. The test saves a tag string
 * and the signed-message box, then checks that the saved values come back when the screen is
 * reopened, even after a later cancel.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleActionTagActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedTagIsShownAfterReload() throws Exception {
		int id = CriteriaRules.add("Tag rule", 71, new String[0], new String[] { "7" });
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleActionTagInit.imss");
		String page = post("/ruleActionTagSave.imss", "tagString", "[SUSPECT]", "noTagSignedMsg", "on");
		assertTrue(page, page.contains("Tag rule"));
		// This cancel posts a different tag, yet the reload below must still show [SUSPECT].
		post("/ruleActionTagCancel.imss", "tagString", "[OTHER]");

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleActionTagInit.imss");
		assertTrue(page, page.contains("value=\"[SUSPECT]\""));
		assertTrue(page.contains("name=\"noTagSignedMsg\" value=\"on\" checked=\"checked\""));
	}
}
