/*
 * Edits policy rules over HTTP: copy a rule, change its recipients, then save its name, order and
 * notes. The session keeps the rule opened by editRuleInit.imss, and the address and save actions
 * act on it. The results are checked in tb_policy_rule, including the version, which each save
 * raises. The tests also cover refused saves: a reserved name, a hand-off with no host, and a
 * missing rule id. They open every criterion and action screen of the Example rule that schema.sql
 * seeds.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// Outbound (direction 2), from anyone to anyone, with intercept 2 (quarantine), which the
		// edit screen later shows.
		Rule bravo = PolicyRules.add("Bravo", 1, 2, null, "2");
		login();
		get("/policyList.imss");
		// Copying stores a new rule named "Copy of Bravo", looked up below by that name.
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
		// Saving the address screen with anyOfSelected keeps the recipients as the typed list
		// instead of anyone.
		page = post("/selectAddrSave.imss", "addrAnyone", "anyOfSelected", "addrType", "addrInput");
		assertTrue(page, page.contains("<td id=\"to\">partner@example.net</td>"));

		// The copy holds order 2 behind Bravo's 1.
		assertTrue(page, page.contains("<input name=\"ruleOrder\" value=\"2\""));
		// Saving the copy with order 1 moves Bravo to 2, as the two order checks below show.
		page = post("/editRuleSave.imss", "ruleName", "To partner", "ruleOrder", "1", "ruleNotes", "Partner mail");
		assertTrue(page, page.contains(">To partner</a>"));
		assertTrue(page.contains("*@* &rarr; partner@example.net"));
		assertTrue(sqlValue("SELECT rule_value FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id))
				.contains(";partner@example.net;"));
		assertEquals("1", sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id)));
		assertEquals("2", sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_id = ?", bravo.getRuleId()));
		assertEquals("Partner mail", sqlValue("SELECT notes FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id)));
		// The rule was stored with version 1, and the save raised it.
		assertTrue(Integer.parseInt(sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", Integer.parseInt(id))) > 1);
	}

	@Test
	public void reservedNameIncompleteActionAndMissingRuleAreRefused() throws Exception {
		Rule rule = PolicyRules.add("Bravo", 1, 5, null, "15");
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		String before = sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId());
		// A name starting with OPP_ is refused, and neither the version nor the name changes.
		String page = post("/editRuleSave.imss", "ruleName", "OPP_quarantine", "ruleOrder", "1", "ruleNotes", "");
		assertTrue(page, page.contains("Rule names may not begin with OPP_"));
		assertEquals(before, sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId()));
		assertEquals("Bravo", sqlValue("SELECT rule_name FROM tb_policy_rule WHERE rule_id = ?", rule.getRuleId()));

		// a hand-off without a host is not saved
		Rule handoff = PolicyRules.add("Hand off", 2, 5, null, "11");
		get("/editRuleInit.imss?ruleId=" + handoff.getRuleId());
		before = sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", handoff.getRuleId());
		// Saving the action with no host posted is refused, and the version stays the same.
		page = post("/editRuleSaveAction.imss");
		assertTrue(page, page.contains("Enter the host and a port from 1 to 65535 to hand the message off to."));
		assertEquals(before, sqlValue("SELECT version FROM tb_policy_rule WHERE rule_id = ?", handoff.getRuleId()));

		// An id with no row gives an error page instead of the edit screen.
		page = get("/editRuleInit.imss?ruleId=999999");
		assertTrue(page, page.contains("The rule could not be read"));
	}

	@Test
	public void seededRuleOpensTheScreenOfEachCriterionAndAction() throws Exception {
		// the rule as schema.sql seeds it (the other tests remove the admin's rules)
		String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), StandardCharsets.UTF_8);
		// Finds the INSERT INTO statement that holds the Example rule. The cut runs up to ");\n"
		// plus one character, so the statement keeps its closing ")" and drops the semicolon.
		int at = schema.lastIndexOf("INSERT INTO", schema.indexOf("VALUES ('Example rule'"));
		sqlUpdate(schema.substring(at, schema.indexOf(");\n", at) + 1));
		login();
		String page = get("/policyList.imss");
		// Takes the id from the list row of Example rule, which must show the status Off.
		Matcher m = Pattern.compile("editRuleInit.imss\\?ruleId=(\\d+)\">Example rule</a></td>\\s*<td class=\"status\">Off").matcher(page);
		assertTrue(page, m.find());
		page = get("/editRuleInit.imss?ruleId=" + m.group(1));
		assertTrue(page, page.contains("Attachment true file type"));

		List<String> links = new ArrayList<String>();
		// Collects every href starting with "rule", in page order, with &amp; unescaped.
		for (m = Pattern.compile("href=\"(rule[^\"]+)\"").matcher(page); m.find();) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		String[] titles = { "Spam", "Web reputation", "Subject keywords", "Attachment name or extension",
				"Attachment MIME content type", "Attachment true file type", "Message time", "Spoofed internal sender",
				"Compliance templates", "Tag the subject", "Notifications" };
		// The Example rule must offer exactly these 11 screens, in the order of the titles.
		assertEquals(links.toString(), titles.length, links.size());
		for (int i = 0; i < titles.length; i++) {
			page = get("/" + links.get(i));
			assertTrue(links.get(i) + ": " + page, lastStatus == 200 && page.contains("<h1>" + titles[i]));
			// Index 7 is the spoofed internal sender screen, which must list 127.0.0.1.
			if (i == 7) {
				assertTrue(page, page.contains(">127.0.0.1<"));
			}
		}
	}
}
