package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrComplianceFilterActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		sqlUpdate("DELETE FROM tb_compliance_template");
		sqlUpdate("INSERT INTO tb_compliance_template (global_name, display_name) VALUES ('T_HIPAA', 'HIPAA'), ('T_GLBA', 'GLBA')");
	}

	@Test
	public void chosenTemplatesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("Compliance rule", 61, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrComplianceInit.imss");
		post("/ruleAttrComplianceAdd.imss", "selectedAvailableComplianceTemplates", "T_HIPAA",
				"selectedAvailableComplianceTemplates", "T_GLBA");
		post("/ruleAttrComplianceRemove.imss", "selectedChoosedComplianceTemplates", "T_GLBA");
		post("/ruleAttrComplianceSave.imss");

		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrComplianceInit.imss");
		String chosen = page.substring(page.indexOf("selectedChoosedComplianceTemplates"));
		assertTrue(page, chosen.contains("value=\"T_HIPAA\""));
		assertTrue(page, !chosen.contains("value=\"T_GLBA\""));
	}
}
