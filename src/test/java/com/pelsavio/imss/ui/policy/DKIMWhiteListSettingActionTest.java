/*
 * Drives the DKIM approved-domain list over HTTP. Adds, removes and imports edit only the
 * session's copy of the list. Only applyDKIMWhiteList writes the domains to
 * tb_dkim_approved_domain and the enable flag to imss.ini. The screen can also be opened from a
 * rule's spam criterion screen, and cancel or apply then returns there.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class DKIMWhiteListSettingActionTest extends ConsoleTestBase {
	/**
	 * The enable flag that apply writes, with 1 for on and 0 for off.
	 */
	private static final String ENABLED =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = 'DKIM' AND name = 'EnableApprovedList'";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void editedListIsSavedAndShownAfterReload() throws Exception {
		// Starts the table with one known domain, which the edit below removes.
		sqlUpdate("DELETE FROM tb_dkim_approved_domain");
		sqlUpdate("INSERT INTO tb_dkim_approved_domain (domain) VALUES ('old.example.com')");
		login();
		String page = get("/initDKIMWhiteList.imss");
		assertTrue(page, page.contains(">old.example.com<"));

		post("/addDKIMWhiteListDomain.imss", "addWhiteListDomainStr", "signed.example.com");
		// Adding the same domain a second time is refused with a message.
		page = post("/addDKIMWhiteListDomain.imss", "addWhiteListDomainStr", "signed.example.com");
		assertTrue(page, page.contains("The domain is in the list already."));
		// The malformed domain is not added, as the reload below shows.
		post("/addDKIMWhiteListDomain.imss", "addWhiteListDomainStr", "not a domain");
		post("/removeDKIMWhiteListDomains.imss", "selectWhiteListDomains", "old.example.com");
		page = postFile("/importDKIMWhiteList.imss", "importWhiteListFile", "list.txt",
				"mail.example.org\r\nnews.example.net\r\n".getBytes(StandardCharsets.UTF_8), "methodwrite", "merge");
		// nothing is stored before apply
		assertEquals("1", sqlValue("SELECT COUNT(*) FROM tb_dkim_approved_domain"));

		// Apply stores the checkbox as 1 and the edited list: signed.example.com plus the 2
		// imported domains, 3 rows in all.
		page = post("/applyDKIMWhiteList.imss", "whiteListEnable", "on");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("1", sqlValue(ENABLED));
		assertEquals("3", sqlValue("SELECT COUNT(*) FROM tb_dkim_approved_domain"));

		page = get("/initDKIMWhiteList.imss");
		assertTrue(page.contains(">signed.example.com<"));
		assertTrue(page.contains(">news.example.net<"));
		assertFalse(page.contains(">old.example.com<"));
		assertFalse(page.contains("not a domain"));
		// (?s) lets the dots span the page's line breaks, so the whole page can match.
		assertTrue(page, page.matches("(?s).*name=\"whiteListEnable\" value=\"on\" checked=\"checked\".*"));

		page = get("/exportDKIMWhiteList.imss");
		// The export lists the stored domains sorted, one per CRLF line.
		assertEquals("mail.example.org\r\nnews.example.net\r\nsigned.example.com\r\n", page);
	}

	@Test
	public void badImportFileKeepsTheList() throws Exception {
		login();
		get("/initDKIMWhiteList.imss");
		// One bad line makes the whole overwrite import fail, so even the valid domain on the
		// file's first line is not taken.
		String page = postFile("/importDKIMWhiteList.imss", "importWhiteListFile", "list.txt",
				"good.example.com\r\nnot a domain at all\r\n".getBytes(StandardCharsets.UTF_8), "methodwrite", "overwrite");
		assertTrue(page, page.contains("The file does not hold one domain per line."));
		assertFalse(page.contains(">good.example.com<"));
	}

	@Test
	public void openedFromTheSpamScreenItGoesBackThere() throws Exception {
		// An inbound rule with criterion 8 (spam) and no extra actions, stored directly through
		// the model.
		int id = CriteriaRules.add("DKIM spam rule", 111, new String[] { "8" }, new String[0]);
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrSpamInit.imss");
		// The temporary save of the spam settings leads on to the DKIM approved list screen.
		String page = post("/ruleAttrSpamTempSave.imss", "enableSpamScore", "on", "spamLevel", "1",
				"manualSpamScore", "6.5");
		assertTrue(page, page.contains("DKIM approved list"));
		// Cancel returns to the Spam screen with the score entered before, 6.5.
		page = post("/cancelDKIMWhiteList.imss");
		assertTrue(page, page.contains("<h1>Spam</h1>"));
		assertTrue(page.contains("value=\"6.5\""));

		get("/ruleAttrSpamTempSave.imss");
		// An unchecked checkbox is not posted, so this apply stores the flag as 0 and returns to
		// the Spam screen.
		page = post("/applyDKIMWhiteList.imss");
		assertTrue(page, page.contains("<h1>Spam</h1>"));
		assertEquals("0", sqlValue(ENABLED));
	}
}
