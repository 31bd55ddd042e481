/*
 * Saves two true file types for a policy rule and checks after reload that those are checked,
 * while EXE, which was not posted, is not.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrTrueFileActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedTypesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("True file rule", 31, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrTrueFileInit.imss");
		post("/ruleAttrTrueFileSave.imss", "matchMethod", "0", "docList", "PDF", "compressList", "ZIP");

		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrTrueFileInit.imss");
		assertTrue(page, page.contains("value=\"PDF\" checked=\"checked\""));
		assertTrue(page.contains("value=\"ZIP\" checked=\"checked\""));
		assertFalse(page.contains("value=\"EXE\" checked=\"checked\""));
	}
}
