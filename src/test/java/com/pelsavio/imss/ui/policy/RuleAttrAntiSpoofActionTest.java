/*
 * Exercises the anti-spoof trusted-address screen of a policy rule through the console. Saving
 * with an empty list must be refused. Single addresses, a subnet and an imported file are then
 * added and some are removed in the screen's state, and after Save a fresh load of the rule shows
 * only what remained. A second test checks that an import file with one malformed line still adds
 * its valid lines and reports the bad one.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrAntiSpoofActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedAddressesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("Spoof rule", 51, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrAntiSpoofInit.imss");
		// Saving before any address is added is refused with a message instead of storing an empty
		// list.
		page = post("/ruleAttrAntiSpoofSave.imss");
		assertTrue(page, page.contains("Add at least one trusted internal IP address."));

		post("/ruleAttrAntiSpoofAddIPAddr.imss", "addType", "singleAddr", "singleAddr", "10.1.1.1");
		post("/ruleAttrAntiSpoofAddIPAddr.imss", "addType", "singleAddr", "singleAddr", "127.0.0.1");
		post("/ruleAttrAntiSpoofAddIPAddr.imss", "addType", "groupAddr", "subnetAddr", "10.2.0.0",
				"subnetMask", "255.255.0.0");
		postFile("/ruleAttrAntiSpoofImport.imss", "ImportFile", "ips.txt",
				"10.3.3.3\r\n".getBytes(StandardCharsets.UTF_8), "MergeOption", "merge");
		post("/ruleAttrAntiSpoofRemoveIPAddr.imss", "trustedIntIPList", "10.3.3.3");
		post("/ruleAttrAntiSpoofSave.imss");

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrAntiSpoofInit.imss");
		assertTrue(page, page.contains(">10.1.1.1<"));
		// A group entry is shown as the network and its mask joined by a colon.
		assertTrue(page.contains(">10.2.0.0:255.255.0.0<"));
		assertFalse(page.contains("127.0.0.1"));
		assertFalse(page.contains("10.3.3.3"));
	}

	@Test
	public void importGoesOnPastAnAddressWithoutMask() throws Exception {
		int id = PolicyRules.add("Spoof import rule", 52, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		get("/ruleAttrAntiSpoofInit.imss");
		String page = postFile("/ruleAttrAntiSpoofImport.imss", "ImportFile", "ips.txt",
				"10.4.4.0:\r\n10.5.5.5\r\n".getBytes(StandardCharsets.UTF_8), "MergeOption", "merge");
		assertTrue(page, page.contains(">10.5.5.5<"));
		assertTrue(page.contains("Some lines of the file are not an IP address or network"));
	}
}
