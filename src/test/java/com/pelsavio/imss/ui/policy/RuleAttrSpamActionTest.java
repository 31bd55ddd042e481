/*
 * Tests the spam criteria screen of a rule through many small posts that each resend the whole
 * form. The first test adds approved and blocked senders and an exemption, saves, and checks each
 * section after reload, as well as editing an exemption. The second checks refusals for a missing
 * blocked sender, a bad expression and a bad import file. The third checks that an exemption added
 * after a delete can be edited without disturbing another entry.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrSpamActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	/**
	 * Posts to path with the base form fields first and the extra name/value pairs after. Each add
	 * action gets the full form, so level 3, the score and both selected lists are kept between
	 * posts. The two arraycopy calls fill one array of length base plus more; an empty more posts
	 * just the base fields.
	 */
	private String spamForm(String path, String... more) throws Exception {
		String[] base = { "enableSpamScore", "on", "spamLevel", "3", "manualSpamScore", "5.0",
				"selectedList", "approvedList", "selectedList", "excludeList" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return post(path, all);
	}

	/**
	 * Returns the text from the element with the given id up to the next closing fieldset, so an
	 * address found there belongs to that section. A missing id makes indexOf return -1, and
	 * substring then throws.
	 */
	private static String section(String page, String id) {
		int i = page.indexOf("id=\"" + id + "\"");
		return page.substring(i, page.indexOf("</fieldset>", i));
	}

	@Test
	public void savedListsAndLevelAreShownAfterReload() throws Exception {
		int id = CriteriaRules.add("Spam rule", 91, new String[] { "8" }, new String[0]);
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrSpamInit.imss");
		spamForm("/ruleAttrSpamAddApproved.imss", "approvedAddr", "friend@example.com");
		// This is the same address in capitals. The reload expects only the lower-case one, so the
		// add must treat it as already present.
		spamForm("/ruleAttrSpamAddApproved.imss", "approvedAddr", "FRIEND@example.com");
		spamForm("/ruleAttrSpamAddBlocked.imss", "blockedAddr", "spammer@bad.example");
		spamForm("/ruleAttrSpamAddExempt.imss");
		// The exemption form posts all seven lines, six of them empty, with an empty id and
		// UIStatus add.
		String page = post("/ruleAttrSpamSaveExempt.imss", "id", "", "UIStatus", "add", "name", "Newsletter",
				"area", "2", "line1", "unsubscribe", "line2", "", "line3", "", "line4", "", "line5", "", "line6", "",
				"line7", "");
		assertTrue(page, page.contains(">Newsletter<"));
		// the screen comes back as it was left
		assertTrue(page.contains("value=\"3\" checked=\"checked\""));
		page = spamForm("/ruleAttrSpamSave.imss");
		assertTrue(page, page.contains("Spam rule"));

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrSpamInit.imss");
		String approved = section(page, "approved");
		assertTrue(page, approved.contains(">friend@example.com<"));
		assertFalse(approved.contains("FRIEND"));
		assertTrue(approved.contains("value=\"approvedList\" checked=\"checked\""));
		assertTrue(section(page, "blocked").contains(">spammer@bad.example<"));
		assertTrue(section(page, "exempt").contains(">Newsletter<"));
		assertTrue(page.contains("value=\"3\" checked=\"checked\""));

		page = post("/ruleAttrSpamEditExempt.imss", "selectedExclude", "Newsletter");
		assertTrue(page, page.contains("value=\"unsubscribe\""));
	}

	@Test
	public void faultsAreRefused() throws Exception {
		int id = CriteriaRules.add("Spam rule 2", 92, new String[] { "8" }, new String[0]);
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrSpamInit.imss");
		// Only blockedList is selected and no blocked address was added, so the save is refused.
		String page = post("/ruleAttrSpamSave.imss", "selectedList", "blockedList");
		assertTrue(page, page.contains("Add at least one blocked sender"));
		spamForm("/ruleAttrSpamAddExempt.imss");
		page = post("/ruleAttrSpamSaveExempt.imss", "id", "", "UIStatus", "add", "name", "X", "area", "1",
				"line1", "a", "line2", "*b", "line3", "", "line4", "", "line5", "", "line6", "", "line7", "");
		// line2 begins with an asterisk, and the exemption is refused.
		assertTrue(page, page.contains("An expression may not begin with"));
		page = get("/ruleAttrSpamImport.imss?type=1");
		// One good address and one line that is not an address must produce the
		// one-address-per-line message.
		page = postFile("/ruleAttrSpamImportSave.imss", "importFilePath", "list.txt",
				"ok@example.com\r\nnot an address\r\n".getBytes(StandardCharsets.UTF_8), "importExportType", "1",
				"importMergeType", "merge");
		assertTrue(page, page.contains("The file does not hold one address per line."));
	}

	@Test
	public void exemptionAddedAfterADeleteIsEditedAlone() throws Exception {
		int id = CriteriaRules.add("Spam rule 3", 93, new String[] { "8" }, new String[0]);
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrSpamInit.imss");
		// Three exemptions are added, the first is deleted and a fourth is added. The assertion
		// then checks that editing Four leaves Three in the list.
		for (String name : new String[] { "One", "Two", "Three" }) {
			post("/ruleAttrSpamSaveExempt.imss", "id", "", "UIStatus", "add", "name", name, "area", "1", "line1", "a");
		}
		post("/ruleAttrSpamDeleteExempt.imss", "selectedExclude", "One");
		post("/ruleAttrSpamSaveExempt.imss", "id", "", "UIStatus", "add", "name", "Four", "area", "1", "line1", "a");
		String page = post("/ruleAttrSpamEditExempt.imss", "selectedExclude", "Four");
		// Reads the digits from the hidden id field of the edit form. If the field is missing,
		// replaceAll finds no match and returns the whole page.
		String exemptId = page.replaceAll("(?s).*name=\"id\" value=\"(\\d+)\".*", "$1");
		page = post("/ruleAttrSpamSaveExempt.imss", "id", exemptId, "UIStatus", "edit", "name", "Four", "area", "1",
				"line1", "b");
		assertTrue(page, section(page, "exempt").contains(">Three<"));
	}
}
