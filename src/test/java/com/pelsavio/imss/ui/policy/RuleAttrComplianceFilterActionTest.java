/*
 * Checks that the compliance templates chosen for a policy rule are stored. The class setup leaves
 * exactly one installed template, T_CUSTOM, so the offered list is the built-in ones plus that
 * one. The test adds two, removes one and expects only the kept one after reload.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrComplianceFilterActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		// Clearing the table first makes the offered options predictable for the assertions.
		sqlUpdate("DELETE FROM tb_compliance_template");
		sqlUpdate("INSERT INTO tb_compliance_template (global_name, display_name) VALUES ('T_CUSTOM', 'Custom')");
	}

	@Test
	public void chosenTemplatesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("Compliance rule", 61, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		// the five built-in templates (codes 0..4) are offered beside the installed ones
		String page = get("/ruleAttrComplianceInit.imss");
		assertTrue(page, page.contains("value=\"0\">GLBA<") && page.contains("value=\"4\">US PII<")
				&& page.contains("value=\"T_CUSTOM\">Custom<"));
		post("/ruleAttrComplianceAdd.imss", "selectedAvailableComplianceTemplates", "1",
				"selectedAvailableComplianceTemplates", "T_CUSTOM");
		post("/ruleAttrComplianceRemove.imss", "selectedChoosedComplianceTemplates", "T_CUSTOM");
		post("/ruleAttrComplianceSave.imss");

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrComplianceInit.imss");
		// Cutting the page at the chosen list's field name means matches are taken only from that
		// list onward, not from the available list.
		String chosen = page.substring(page.indexOf("selectedChoosedComplianceTemplates"));
		assertTrue(page, chosen.contains("value=\"1\">HIPAA<"));
		assertTrue(page, !chosen.contains("value=\"T_CUSTOM\""));
	}
}
