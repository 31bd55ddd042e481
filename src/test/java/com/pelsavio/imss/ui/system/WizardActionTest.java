/*
 * Runs the first-start setup wizard through its welcome page, notification, update source and
 * activation steps, then the review and save, and checks that saving leads to the log on page with
 * the settings stored in tb_global_setting. A second test shows that an invalid notification form
 * keeps the user on the same step.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

/** The setup wizard (WizardAction) run on a first start. */
public class WizardActionTest extends ConsoleTestBase {
	private static final String SETTING =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = ? AND name = ?";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void firstStartWizardSavesNotificationAndLogsOnAgain() throws Exception {
		// Setting first_wizard to 1 makes the console treat this as a first start. The save step
		// later puts it back to 0, and the test asserts that.
		sqlUpdate("UPDATE tb_global_setting SET value = '1' WHERE file_name = 'imss.ini' AND section = 'general' AND name = 'first_wizard'");
		login();
		String page = get("/setupWizardInit.imss");
		// The init page only has to point to the welcome step; the welcome post then opens the
		// notification step.
		assertTrue(page, page.contains("setupWizardWelcome.imss"));
		page = post("/setupWizardWelcome.imss", "direct", "next");
		assertTrue(page, page.contains("<h1>Notification settings</h1>"));

		page = post("/setupWizardStep1.imss", "direct", "next", "toAddrs", "wizard@example.com",
				"senderEmail", "imss@example.com", "serverIP", "127.0.0.1", "smptport", "25", "prefCharSet", "UTF-8",
				"msgHeader", "", "msgFooter", "", "snmpServer", "", "snmpCommunity", "");
		assertTrue(page, page.contains("<h1>Update source</h1>"));
		get("/setupWizardStep3.imss?direct=init");
		get("/setupWizardStep6.imss?direct=init");
		// A bad virus scan code gives an error on this step, and the test then goes on to the
		// review page anyway.
		page = post("/setupWizardStep6.imss", "direct", "next", "vsapiPr", "zz-bad-code", "spsPr", "");
		assertTrue(page, page.contains("The virus scan activation code is not valid."));

		page = get("/setupWizardReview.imss");
		// LDAP is never posted in this test, yet the review shows port 389 for LDAP server 1.
		assertTrue(page, page.contains("<td class=\"ldap_LDAPPort1\">389</td>"));
		page = post("/setupWizardSave.imss");
		assertTrue(page, page.contains("<h1>Log on</h1>"));
		assertEquals("wizard@example.com", sqlValue(SETTING, "General-Notification", "ToAddress"));
		assertEquals("127.0.0.1:25", sqlValue(SETTING, "General-Notification", "SMTPServer"));
		assertEquals("0", sqlValue(SETTING, "general", "first_wizard"));
	}

	@Test
	public void invalidNotificationKeepsTheStep() throws Exception {
		login();
		get("/setupWizardInit.imss");
		get("/setupWizardStep1.imss?direct=init");
		// Every field other than the recipients is empty, and the error shown is about the
		// recipient addresses.
		String page = post("/setupWizardStep1.imss", "direct", "next", "toAddrs", "no address", "senderEmail", "",
				"serverIP", "", "smptport", "", "prefCharSet", "", "msgHeader", "", "msgFooter", "",
				"snmpServer", "", "snmpCommunity", "");
		assertTrue(page, page.contains("<h1>Notification settings</h1>"));
		assertTrue(page.contains("Enter valid recipient e-mail addresses"));
	}
}
