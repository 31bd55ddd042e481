/*
 * Tests the attachment MIME type screen of a policy rule. A save with checked types, a match
 * method and a free-text list of other types is written to the rule value and shown checked on
 * reload. A non-ASCII other type is refused, and the screen is shown again with the error.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrMIMEActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		PolicyRules.reset();
	}

	@Test
	public void savedTypesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("MIME rule", 1, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrMIMEInit.imss");
		String page = post("/ruleAttrMIMESave.imss", "matchMethod", "1", "MIMEDocList", "application/pdf",
				"videoList", "video/mpeg", "includeOtherMIME", "on", "otherMIMEType", "text/x-a; text/x-b\r\ntext/x-a");
		assertTrue(page, page.contains("MIME rule"));
		String value = sqlValue("SELECT rule_value FROM tb_policy_rule WHERE rule_id = ?", id);
		assertTrue(value, value.contains("application/pdf"));

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrMIMEInit.imss");
		assertTrue(page, page.contains("value=\"application/pdf\" checked=\"checked\""));
		assertTrue(page.contains("value=\"video/mpeg\" checked=\"checked\""));
		assertTrue(page.contains("value=\"1\" checked=\"checked\""));
		assertTrue(page.contains("text/x-a;text/x-b"));
	}

	@Test
	public void nonAsciiOtherTypeIsRefused() throws Exception {
		int id = PolicyRules.add("MIME rule 2", 2, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		// No Init call is made first; the save alone must answer with the screen title and the
		// ASCII error.
		String page = post("/ruleAttrMIMESave.imss", "matchMethod", "0", "includeOtherMIME", "on",
				"otherMIMEType", "t\u00e9xt/plain");
		assertTrue(page, page.contains("Attachment MIME content type"));
		assertTrue(page.contains("MIME types may only hold ASCII characters."));
	}
}
