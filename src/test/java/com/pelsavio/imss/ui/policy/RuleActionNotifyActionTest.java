/*
 * Drives the notification templates of rule actions over HTTP. Tests cover creating, choosing and
 * reopening a template from a rule's notify screen, and refusing to delete a template in use. They
 * also cover the standalone list, reached with outlist=outlist, which copies and deletes templates
 * and shows how many rules use each. New templates are saved with ruleNotifyDetailSave and chosen
 * with ruleNotifyAdd. ruleNotifySave then stores the choice with the rule opened by editRuleInit.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleActionNotifyActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		// Removes templates not meant for the administrator once for the class, so names created
		// here don't clash with earlier runs.
		sqlUpdate("DELETE FROM tb_policy_notification WHERE to_admin = 0");
	}

	/**
	 * Returns the markup of the chosen-templates select, or "" when the page has none. It expects
	 * a closing </select> after the id.
	 */
	private static String chosen(String page) {
		int i = page.indexOf("id=\"chosen\"");
		return i < 0 ? "" : page.substring(i, page.indexOf("</select>", i));
	}

	@Test
	public void chosenNotificationIsShownAfterReload() throws Exception {
		// An inbound rule with action 10 (notify) and no criteria.
		int id = CriteriaRules.add("Notify rule", 81, new String[0], new String[] { "10" });
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleNotifyInit.imss");
		assertTrue(page, page.contains(">Notify the administrator<"));

		get("/ruleNotifyCreate.imss");
		// An invalid sender address is refused with a message.
		page = post("/ruleNotifyDetailSave.imss", "name", "Virus alert", "from", "not an address", "to", "",
				"subject", "", "text", "", "snmpText", "", "snmpType", "0", "selectedChannel", "", "manualChannel", "");
		assertTrue(page, page.contains("Enter one valid sender e-mail address."));
		page = post("/ruleNotifyDetailSave.imss", "name", "Virus alert", "from", "gw@example.com",
				"to", "sec@example.com", "notifyTo", "sender", "subject", "Virus", "text", "Found %VIRUS%",
				"snmpText", "", "snmpType", "2", "selectedChannel", "", "manualChannel", "", "attachMsg", "on");
		assertTrue(page, page.contains(">Virus alert<"));
		String nid = sqlValue("SELECT id FROM tb_policy_notification WHERE name = 'Virus alert'");

		// Moves the new template into the rule's chosen list; ruleNotifySave then stores it with
		// the rule.
		post("/ruleNotifyAdd.imss", "selectedNotifyList", nid);
		page = post("/ruleNotifySave.imss");
		assertTrue(page, page.contains("Notify rule"));

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleNotifyInit.imss");
		// Reopening the rule shows the template in the chosen list, so the choice was stored.
		assertTrue(page, chosen(page).contains(">Virus alert<"));

		// a template a rule sends can't be deleted
		page = post("/ruleNotifyDelete.imss", "selectedNotifyList", nid);
		assertTrue(page, page.contains("The notification is used by a rule and can't be deleted."));

		// the template keeps its fields
		page = post("/ruleNotifyEdit.imss", "selectedNotifyList", nid);
		// The edit form shows the saved sender, the "sender" recipient option, the text and SNMP
		// type 2.
		assertTrue(page, page.contains("value=\"gw@example.com\""));
		assertTrue(page.contains("value=\"sender\" checked=\"checked\""));
		assertTrue(page.contains("Found %VIRUS%</textarea>"));
		assertTrue(page.contains("<option value=\"2\" selected=\"selected\">"));
	}

	@Test
	public void standaloneListCopiesDeletesAndCountsUse() throws Exception {
		login();
		get("/ruleNotifyInit.imss?outlist=outlist");
		get("/ruleNotifyCreate.imss?outlist=outlist");
		// The standalone list uses delNotifylist instead of selectedNotifyList for the selected
		// id.
		post("/ruleNotifyDetailSave.imss?outlist=outlist", "name", "Spam alert", "from", "", "to", "",
				"subject", "Spam", "text", "", "snmpText", "", "snmpType", "0", "selectedChannel", "", "manualChannel", "");
		String nid = sqlValue("SELECT id FROM tb_policy_notification WHERE name = 'Spam alert'");
		// A copy gets the name "Copy of " plus the original name.
		String page = post("/ruleNotifyCopy.imss?outlist=outlist", "delNotifylist", nid);
		assertTrue(page, page.contains(">Copy of Spam alert<"));
		String copy = sqlValue("SELECT id FROM tb_policy_notification WHERE name = 'Copy of Spam alert'");
		page = post("/ruleNotifyDelete.imss?outlist=outlist", "delNotifylist", copy);
		assertEquals("0", sqlValue("SELECT COUNT(*) FROM tb_policy_notification WHERE name = 'Copy of Spam alert'"));
		page = get("/ruleNotifyInit.imss?outlist=outlist");
		// The count column shows how many rules use the template: 0 here.
		assertTrue(page, page.contains(">Spam alert</a></td><td>0</td>"));
	}
}
