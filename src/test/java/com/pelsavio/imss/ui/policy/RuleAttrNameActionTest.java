/*
 * Covers the attachment name screen of a policy rule. Saved checkboxes and a hand-typed name list
 * come back after reload. A save for a rule deleted while the screen was open stays on the screen.
 * Importing a file adds its names to those already typed.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrNameActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedNamesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("Name rule", 11, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrNameInit.imss");
		post("/ruleAttrNameSave.imss", "matchMethod", "0", "recommended", "exe", "commons", "pdf",
				"includeUserList", "on", "manualName", "a.txt; b.txt\r\na.txt");

		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrNameInit.imss");
		assertTrue(page, page.contains("value=\"exe\" checked=\"checked\""));
		assertTrue(page.contains("value=\"pdf\" checked=\"checked\""));
		assertTrue(page, page.contains(">a.txt;b.txt</textarea>"));
	}

	@Test
	public void saveOfARuleDeletedMeanwhileStaysOnThePage() throws Exception {
		int id = PolicyRules.add("Name rule 3", 13, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrNameInit.imss");
		// The rule row is removed after the screen is loaded, so the save finds no rule to write
		// to.
		sqlUpdate("DELETE FROM tb_policy_rule WHERE rule_id = ?", id);
		String page = post("/ruleAttrNameSave.imss", "matchMethod", "0", "recommended", "exe");
		// The response must be the screen's own heading rather than another page.
		assertTrue(page, page.contains("<h1>Attachment name or extension</h1>"));
	}

	@Test
	public void importAddsNamesFromTheFile() throws Exception {
		int id = PolicyRules.add("Name rule 2", 12, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		// Import opens the import page while carrying the typed names, so they are kept alongside
		// the file's names.
		String page = post("/ruleAttrNameImport.imss", "manualName", "a.txt");
		assertTrue(page, page.contains("Import attachment names"));
		page = postFile("/ruleAttrNameImportSave.imss", "importFilePath", "names.txt",
				"c.doc\r\nd.xls\r\n".getBytes(StandardCharsets.UTF_8), "manualName", "a.txt");
		assertTrue(page, page.contains("a.txt") && page.contains("c.doc") && page.contains("d.xls"));
	}
}
