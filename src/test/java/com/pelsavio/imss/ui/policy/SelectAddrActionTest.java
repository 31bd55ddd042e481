/*
 * Exercises the rule editor's address chooser for senders, recipients and exceptions. A test opens
 * a stored rule with editRuleInit, opens the chooser, adds and deletes entries over several posts,
 * and saves. It then loads the rule back from the database with stored() to see what was kept.
 * Entries built up in the chooser reach the rule only on save; a refused save leaves the stored
 * rule as it was. group() creates an address group through AddressGroup.create and is also used by
 * RuleListActionTest.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroup;
import com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

public class SelectAddrActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		PolicyRules.reset();
		// Empties the internal address table so that only the recipient test's own entry decides
		// which recipients are accepted.
		sqlUpdate("DELETE FROM tb_internal_address");
	}

	static AddressGroup group(String name, String... addrs) {
		AddressGroup g = new AddressGroup();
		g.setName(name);
		for (String a : addrs) {
			g.getAddrList().add(a);
		}
		// create() is expected to return 0 for the group to count as made.
		assertEquals(0, g.create());
		return g;
	}

	private static Rule stored(int id) {
		Rule rule = new Rule(Locale.ENGLISH);
		// getRule returns 1 when the rule is found. parseValue must then succeed before the
		// address lists are read.
		assertEquals(1, RuleDAO.getRule(id, rule));
		assertTrue(rule.parseValue());
		return rule;
	}

	@Test
	public void sendersAreChosenByAddressAndGroup() throws Exception {
		Rule rule = PolicyRules.add("Inbound", 1, 1, "sales@example.com", "1");
		AddressGroup partners = group("Partners", "*@partner.example", "boss@vendor.example");
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		String page = get("/selectAddr.imss?type=initSend");
		assertTrue(page, page.contains("<h1>From</h1>"));
		post("/selectAddrAddInput.imss", "inputAddr", "*@spam.example");
		post("/selectAddrAddInput.imss", "inputAddr", "joe@other.example");
		page = get("/selectAddrGroupList.imss");
		// The group list shows how many addresses each group holds and how many rules use it.
		assertTrue(page, page.contains("Partners (2 addresses, used by 0 rules)"));
		page = post("/selectAddrAddGroup.imss", "selectedAddrGroup", Integer.toString(partners.getId()));
		assertTrue(page, page.contains("<td>Partners</td><td>group</td>"));
		// "anyone" is kept as the address *@* (id 0); the typed addresses follow it
		post("/selectAddrDelete.imss", "deleteAddr", "0", "addrType", "addrInput");
		page = post("/selectAddrDelete.imss", "deleteAddr", "2", "addrType", "addrInput");
		assertFalse(page, page.contains("joe@other.example"));
		page = post("/selectAddrSave.imss", "addrAnyone", "anyOfSelected", "addrType", "addrInput");
		// The summary cell shows the first chosen address followed by "..." when there is more
		// than one entry.
		assertTrue(page, page.contains("<td id=\"from\">*@spam.example ...</td>"));

		Rule saved = stored(rule.getRuleId());
		assertEquals("[*@spam.example]", saved.getAddrList(1, 0).toString());
		assertEquals("[" + partners.getId() + ":Partners]", saved.getAddrList(1, 2).toString());
		assertTrue(saved.isUsedAddressGroup(partners.getId()));
	}

	@Test
	public void addressAddedAfterADeleteIsRemovedByItsOwnButton() throws Exception {
		Rule rule = PolicyRules.add("Inbound", 1, 1, "sales@example.com", "1");
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		get("/selectAddr.imss?type=initSend");
		post("/selectAddrAddInput.imss", "inputAddr", "a@one.example");
		post("/selectAddrDelete.imss", "deleteAddr", "0", "addrType", "addrInput");
		String page = post("/selectAddrAddInput.imss", "inputAddr", "b@two.example");
		// The id is read from the delete button that follows the new address rather than worked
		// out from its position, because ids are not renumbered after a delete.
		Matcher m = Pattern.compile("<td>b@two.example</td>.*?name=\"deleteAddr\" value=\"(\\d+)\"", Pattern.DOTALL).matcher(page);
		assertTrue(page, m.find());
		page = post("/selectAddrDelete.imss", "deleteAddr", m.group(1), "addrType", "addrInput");
		assertTrue(page, page.contains("<td>a@one.example</td>"));
		assertFalse(page, page.contains("b@two.example"));
	}

	@Test
	public void recipientsOfInboundRulesMustBeInternal() throws Exception {
		Rule rule = PolicyRules.add("Inbound", 1, 1, "sales@example.com", "1");
		sqlUpdate("INSERT INTO tb_internal_address (name, addr_type) VALUES ('example.com', 0)");
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		get("/selectAddr.imss?type=initRecp");
		String page = post("/selectAddrAddInput.imss", "inputAddr", "someone@elsewhere.org");
		assertTrue(page, page.contains("The address is not one of the internal addresses."));
		page = post("/selectAddrAddInput.imss", "inputAddr", "support@example.com");
		assertTrue(page, page.contains("<td>support@example.com</td>"));
		// "anyone" with nothing else chosen, and nothing chosen at all
		page = post("/selectAddrDelete.imss", "deleteAddr", "0", "addrType", "addrInput");
		page = post("/selectAddrDelete.imss", "deleteAddr", "1", "addrType", "addrInput");
		page = post("/selectAddrSave.imss", "addrAnyone", "anyOfSelected", "addrType", "addrInput");
		assertTrue(page, page.contains("Select at least one recipient."));
		// The refused save leaves the stored recipient list exactly as it was.
		assertEquals("[sales@example.com]", stored(rule.getRuleId()).getAddrList(0, 0).toString());
	}

	@Test
	public void exceptionsAreAddedRemovedAndSaved() throws Exception {
		Rule rule = PolicyRules.add("Any", 1, 5, null, "2");
		AddressGroup vips = group("VIPs", "ceo@example.com");
		login();
		get("/editRuleInit.imss?ruleId=" + rule.getRuleId());
		String page = get("/selectAddr.imss?type=initExcp");
		assertTrue(page, page.contains("<h1>Exceptions</h1>"));
		post("/selectExcpAdd.imss", "excpAddrFromType", "addrInput", "excpAddrToType", "addrInput", "inputAddr",
				"*@bank.example", "inputAddrPlus", "billing@example.com");
		// Switching the "to" side to group changes the chooser's input, and the next add then
		// posts selectedAddrGroupPlus instead of a typed address.
		post("/selectExcpChangeType.imss?type=to", "excpAddrFromType", "addrInput", "excpAddrToType", "addrGroup");
		post("/selectExcpAdd.imss", "excpAddrFromType", "addrInput", "excpAddrToType", "addrGroup", "inputAddr",
				"news@list.example", "selectedAddrGroupPlus", Integer.toString(vips.getId()));
		// the same pair again is not added twice
		page = post("/selectExcpAdd.imss", "excpAddrFromType", "addrInput", "excpAddrToType", "addrInput", "inputAddr",
				"*@bank.example", "inputAddrPlus", "billing@example.com");
		assertTrue(page, page.contains("<td>news@list.example</td><td>VIPs</td>"));
		// Splitting on the delete action and subtracting one counts its occurrences: two pairs,
		// the bank pair and the news pair.
		assertEquals(2, page.split("selectExcpDelete.imss").length - 1);
		post("/selectExcpDelete.imss", "deleteAddr", "0");
		page = post("/selectExcpSave.imss");
		assertTrue(page, page.contains("news@list.example &rarr; VIPs"));

		Rule saved = stored(rule.getRuleId());
		assertEquals(1, saved.getExceptionSize());
		ExceptionPair p = (ExceptionPair) saved.getExceptionPairList().get(0);
		assertEquals("news@list.example", p.getFrom().getNameString());
		// A "to" type of 2 means the exception's target is a group, stored with the group's id and
		// its name.
		assertEquals(2, p.getToType());
		assertEquals(vips.getId(), p.getTo().getGroupId());
		assertEquals("VIPs", p.getTo().getNameString());
	}
}
