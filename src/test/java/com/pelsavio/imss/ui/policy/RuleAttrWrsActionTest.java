/*
 * Covers the web reputation screen of a rule and the shared approved URL list. The rule test saves
 * a level and the whitelist box and reads them back. The list test adds a URL, has a duplicate
 * rejected, imports and deletes entries, shows that nothing reaches the table until Save, and
 * checks what export returns.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrWrsActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedLevelIsShownAfterReload() throws Exception {
		int id = PolicyRules.add("WRS rule", 41, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrWrsInit.imss");
		post("/ruleAttrWrsSave.imss", "wrsLevel", "3", "wrsEnableWhiteList", "on");

		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrWrsInit.imss");
		assertTrue(page, page.contains("value=\"3\" checked=\"checked\""));
		assertTrue(page.contains("name=\"wrsEnableWhiteList\" value=\"on\" checked=\"checked\""));
	}

	@Test
	public void approvedListIsEditedAndSaved() throws Exception {
		// Emptying the approved URL table means the count and export below hold only what this
		// test adds.
		sqlUpdate("DELETE FROM tb_wrs_approved_url");
		login();
		get("/wrsApprovedListInit.imss");
		post("/wrsApprovedListAdd.imss", "wrsApprovedURL", "www.example.com");
		String page = post("/wrsApprovedListAdd.imss", "wrsApprovedURL", "www.example.com");
		assertTrue(page, page.contains("The URL is in the list already."));
		page = get("/wrsApprovedListImportPage.imss");
		assertTrue(page, page.contains("action=\"/importWrsApprovedUrl.imss\""));
		page = postFile("/importWrsApprovedUrl.imss", "importWrsApproveListFile", "urls.txt",
				"https://b.example.org:8443/x\r\n10.2.3.4\r\n".getBytes(StandardCharsets.UTF_8), "methodwrite", "merge");
		post("/wrsApprovedListDelete.imss", "selectedApprovedUrl", "10.2.3.4");
		// Adds, the import and the delete are held until Save, so the table count is still 0 here.
		assertEquals("0", sqlValue("SELECT COUNT(*) FROM tb_wrs_approved_url"));

		page = post("/wrsApprovedListSave.imss");
		assertTrue(page, page.contains("The settings were saved."));
		page = get("/wrsApprovedListInit.imss");
		assertTrue(page.contains(">www.example.com<"));
		assertTrue(page.contains(">b.example.org<"));
		assertFalse(page.contains("10.2.3.4"));
		assertEquals("b.example.org\r\nwww.example.com", get("/wrsApprovedListExport.imss"));
	}
}
