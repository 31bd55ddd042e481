/*
 * Drives the policy rule list pages of a console started once per class and checks which rules are
 * listed, and in what order, after paging, sorting, filtering, reordering, copying and deleting.
 * Each test resets the rules, adds its own with PolicyRules.add, logs in and reads the listed
 * names back from the HTML with names(). Some tests also read rule_order straight from
 * tb_policy_rule to check the renumbering behind the page. The built-in "Global antivirus rule"
 * stays after the admin's rules, so it is last in every full list shown here.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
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

public class RuleListActionTest extends ConsoleTestBase {
	/**
	 * Captures the link text of each cell of class "name". The text is taken as it appears in the
	 * HTML, and a name containing a tag would not match at all.
	 */
	private static final Pattern NAME = Pattern.compile("<td class=\"name\"><a [^>]*>([^<]*)</a>");

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		// Runs before every test so that the counts and orders asserted below do not depend on
		// rules left by an earlier test.
		PolicyRules.reset();
	}

	/** The rule names of the list page, top to bottom. */
	static List<String> names(String page) {
		List<String> names = new ArrayList<String>();
		// find() is called in a loop, so names come out in page order. A page with no rule rows
		// gives an empty list.
		Matcher m = NAME.matcher(page);
		while (m.find()) {
			names.add(m.group(1));
		}
		return names;
	}

	private static String order(int ruleId) throws Exception {
		// sqlValue returns text, so callers compare orders as strings such as "2" or "-50".
		return sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_id = ?", ruleId);
	}

	@Test
	public void pagesThroughTheRules() throws Exception {
		PolicyRules.add("Alpha", 1, 1, "sales@example.com", "1");
		PolicyRules.add("Bravo", 2, 5, null, "2");
		PolicyRules.add("Charlie", 3, 2, "partner@example.net", "15");
		login();
		String page = get("/policyList.imss");
		// With no sort chosen, the three rules appear in the order they were added, followed by
		// the global rule.
		assertEquals("[Alpha, Bravo, Charlie, Global antivirus rule]", names(page).toString());
		assertTrue(page, page.contains("Antivirus: not activated"));

		// Four rules at three per page make two pages (4 / 3 rounded up): three names on page 1
		// and the global rule alone on page 2.
		page = post("/policyListPageSize.imss", "numPerPage", "3");
		assertEquals("[Alpha, Bravo, Charlie]", names(page).toString());
		assertTrue(page.contains("Page <span id=\"pageNum\">1</span> of <span id=\"totalPage\">2</span>"));
		assertEquals("[Global antivirus rule]", names(get("/policyListNextPage.imss")).toString());
		// Asking for the next page while on the last one keeps the last page.
		assertEquals("[Global antivirus rule]", names(get("/policyListNextPage.imss")).toString());
		assertEquals("[Alpha, Bravo, Charlie]", names(get("/policyListPrevPage.imss")).toString());
		assertEquals("[Global antivirus rule]", names(get("/policyListLastPage.imss")).toString());
		assertEquals("[Alpha, Bravo, Charlie]", names(get("/policyListFirstPage.imss")).toString());
		assertEquals("[Global antivirus rule]", names(post("/policyListPageNum.imss", "pageNum", "2")).toString());
		// A page number past the end, 7 of 2, shows the last page.
		assertEquals("[Global antivirus rule]", names(post("/policyListPageNum.imss", "pageNum", "7")).toString());
	}

	@Test
	public void sortsAndFiltersTheRules() throws Exception {
		PolicyRules.add("Charlie", 1, 1, "sales@example.com", "1");
		PolicyRules.add("Alpha", 2, 5, null, "2");
		PolicyRules.add("Bravo", 3, 2, "partner@example.net", "15");
		login();
		get("/policyList.imss");
		assertEquals("[Alpha, Bravo, Charlie, Global antivirus rule]", names(get("/policyListSort.imss?type=name")).toString());
		// Sorting by the same column a second time reverses it, which puts the global rule first.
		assertEquals("[Global antivirus rule, Charlie, Bravo, Alpha]", names(get("/policyListSort.imss?type=name")).toString());
		// Sorting by order lists the rules in the order they were added: Charlie, then Alpha, then
		// Bravo.
		assertEquals("[Charlie, Alpha, Bravo, Global antivirus rule]", names(get("/policyListSort.imss?type=order")).toString());

		String page = post("/policyListFilter.imss", "route", "5", "type", "2", "entity", "all", "numPerPage", "15");
		assertEquals("[Global antivirus rule]", names(page).toString());
		// outbound: the outbound rule and the rules for any route
		page = post("/policyListFilter.imss", "route", "2", "type", "1", "entity", "all", "numPerPage", "15");
		assertEquals("[Alpha, Bravo, Global antivirus rule]", names(page).toString());
		// rules for a recipient: those to anyone, not the one to sales@example.com only
		page = post("/policyListFilterWildcard.imss", "route", "5", "type", "1", "numPerPage", "15",
				"wildcardFilterEntity", "boss@other.org", "matchMethod", "recipient");
		assertEquals("[Alpha, Global antivirus rule]", names(page).toString());
		assertTrue(page, page.contains("Address: boss@other.org"));
		page = post("/policyListFilterWildcard.imss", "route", "5", "type", "1", "numPerPage", "15",
				"wildcardFilterEntity", "sales@example.com", "matchMethod", "recipient");
		assertEquals("[Charlie, Alpha, Global antivirus rule]", names(page).toString());
		page = post("/policyListFilter.imss", "route", "5", "type", "1", "entity", "all", "numPerPage", "15");
		// Going back to the "all" filter lists all four rules again, so the earlier wildcard
		// filter does not stay in effect.
		assertEquals(4, names(page).size());
	}

	@Test
	public void changesOrderCopiesAndDeletes() throws Exception {
		Rule a = PolicyRules.add("Alpha", 1, 1, "sales@example.com", "1");
		Rule b = PolicyRules.add("Bravo", 2, 5, null, "2");
		login();
		get("/policyList.imss");
		// Raising Alpha's order number swaps it with Bravo: Alpha goes from 1 to 2 and Bravo from
		// 2 to 1.
		String page = get("/policyListIncOrder.imss?id=" + a.getRuleId());
		assertEquals("[Bravo, Alpha, Global antivirus rule]", names(page).toString());
		assertEquals("2", order(a.getRuleId()));
		assertEquals("1", order(b.getRuleId()));
		// the last of the admin's rules can't go further down, the first can't go up
		get("/policyListIncOrder.imss?id=" + a.getRuleId());
		get("/policyListDecOrder.imss?id=" + b.getRuleId());
		assertEquals("2", order(a.getRuleId()));
		assertEquals("1", order(b.getRuleId()));

		// The copy is placed directly after the rule it copies, at order 2, and Alpha moves from 2
		// to 3.
		page = post("/policyListCopy.imss", "selectedRule", Integer.toString(b.getRuleId()), "route", "5", "type", "1",
				"entity", "all", "numPerPage", "15");
		assertEquals("[Bravo, Copy of Bravo, Alpha, Global antivirus rule]", names(page).toString());
		String copyId = sqlValue("SELECT rule_id FROM tb_policy_rule WHERE rule_name = 'Copy of Bravo'");
		assertEquals("2", order(Integer.parseInt(copyId)));
		assertEquals("3", order(a.getRuleId()));
		// The copy's status cell reads Off.
		assertTrue(page, page.matches("(?s).*Copy of Bravo</a></td>\\s*<td class=\"status\">Off.*"));

		page = post("/policyListDelete.imss", "selectedRule", Integer.toString(b.getRuleId()), "route", "5", "type",
				"1", "entity", "all", "numPerPage", "15");
		// Deleting Bravo (order 1) closes the gap: the copy moves from 2 to 1 and Alpha from 3 to
		// 2. The global rule keeps its -50.
		assertEquals("[Copy of Bravo, Alpha, Global antivirus rule]", names(page).toString());
		assertEquals("1", order(Integer.parseInt(copyId)));
		assertEquals("2", order(a.getRuleId()));
		assertEquals("-50", sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_name = 'Global antivirus rule'"));
		// The pattern ">Bravo<" matches only a cell whose whole text is Bravo, so "Copy of Bravo"
		// cannot satisfy it.
		assertFalse(page.contains(">Bravo<"));

		// a copy of the built-in rule is an ordinary rule, after the admin's own
		String builtIn = sqlValue("SELECT rule_id FROM tb_policy_rule WHERE rule_name = 'Global antivirus rule'");
		// No filter fields are posted here, and the response is still the list.
		page = post("/policyListCopy.imss", "selectedRule", builtIn);
		assertEquals("[Copy of Bravo, Alpha, Copy of Global antivirus rule, Global antivirus rule]",
				names(page).toString());
		// The copy takes order 3, after the copy of Bravo (1) and Alpha (2), and keeps the
		// built-in rule's virus filter flag.
		assertEquals("3", sqlValue("SELECT rule_order FROM tb_policy_rule WHERE rule_name = 'Copy of Global antivirus rule'"));
		assertEquals("1", sqlValue("SELECT has_virus_filter FROM tb_policy_rule WHERE rule_name = 'Copy of Global antivirus rule'"));
	}

	@Test
	public void deletingWithARuleGoneMeanwhileStillRenumbers() throws Exception {
		Rule a = PolicyRules.add("Alpha", 1, 1, "sales@example.com", "1");
		Rule b = PolicyRules.add("Bravo", 2, 5, null, "2");
		Rule c = PolicyRules.add("Charlie", 3, 2, null, "15");
		login();
		get("/policyList.imss");
		// another administrator deletes Charlie before this one's selection of Alpha and Charlie goes out
		sqlUpdate("DELETE FROM tb_policy_rule WHERE rule_id = ?", c.getRuleId());
		// Two selectedRule values are posted, one of which is already gone. Bravo still moves from
		// 2 to 1, so the missing id does not stop the renumbering.
		post("/policyListDelete.imss", "selectedRule", Integer.toString(a.getRuleId()), "selectedRule",
				Integer.toString(c.getRuleId()));
		assertEquals("1", order(b.getRuleId()));
	}

	@Test
	public void filtersByAddressGroupAndByAddressWithAGroupException() throws Exception {
		AddressGroup partners = SelectAddrActionTest.group("Partners", "a@partner.example", "b@partner.example");
		AddressGroup vips = SelectAddrActionTest.group("VIPs", "a@partner.example");
		Rule fromPartners = PolicyRules.add("From partners", 1, 1, "sales@example.com", "1");
		fromPartners.setSenderAnyoneSelected(false);
		// Going by SelectAddrActionTest, getAddrList(1, ...) holds the senders, with index 0 for
		// typed addresses and index 2 for groups written as "id:name".
		fromPartners.getAddrList(1, 0).clear();
		fromPartners.getAddrList(1, 2).add(partners.getId() + ":Partners");
		// serializeValue has to succeed before updateRule, which is expected to update exactly one
		// row.
		assertTrue(fromPartners.serializeValue());
		assertEquals(1, RuleDAO.updateRule(fromPartners, "admin"));
		// to the partners, but not for mail from spam@bad.example to the VIPs (one of the two partners)
		Rule toPartners = PolicyRules.add("To partners", 2, 1, null, "1");
		toPartners.setRecipientsAnyoneSelected(false);
		// getAddrList(0, ...) is the recipient counterpart: its typed addresses are cleared and
		// the group is added in their place.
		toPartners.getAddrList(0, 0).clear();
		toPartners.getAddrList(0, 2).add(partners.getId() + ":Partners");
		ExceptionPair excp = new ExceptionPair();
		excp.getFrom().setNameString("spam@bad.example");
		// A "to" type of 2 makes the exception's target a group, identified by its group id.
		excp.setToType(2);
		excp.getTo().setType(2);
		excp.getTo().setGroupId(vips.getId());
		toPartners.getExceptionPairList().add(excp);
		assertTrue(toPartners.serializeValue());
		assertEquals(1, RuleDAO.updateRule(toPartners, "admin"));
		login();
		get("/policyList.imss");
		// address groups need no LDAP, which is off here
		get("/policyListSetEntityFilterGroup.imss");
		String page = post("/policyListFilterGroup.imss", "route", "5", "type", "1", "numPerPage", "15",
				"selectedGroup", Integer.toString(partners.getId()), "matchMethod", "sender");
		// "To partners" keeps "anyone" as its sender, so a filter by sender group lists it as
		// well.
		assertEquals("[From partners, To partners, Global antivirus rule]", names(page).toString());
		page = post("/policyListFilterWildcard.imss", "route", "5", "type", "1", "numPerPage", "15",
				"wildcardFilterEntity", "spam@bad.example", "matchMethod", "sender");
		assertEquals("[To partners, Global antivirus rule]", names(page).toString());
	}

	@Test
	public void filtersByLdapEntry() throws Exception {
		Rule sales = PolicyRules.add("To sales", 1, 1, null, "1");
		Rule eng = PolicyRules.add("To engineering", 2, 1, null, "1");
		PolicyRules.add("To a mailbox", 3, 1, "sales@example.com", "1");
		PolicyRules.toLdap(sales, "cn=Sales,ou=Groups,dc=example,dc=com");
		PolicyRules.toLdap(eng, "cn=Engineering,ou=Groups,dc=example,dc=com");
		PolicyRules.enableLdap();
		try {
			login();
			get("/policyList.imss");
			get("/policyListSetEntityFilterLDAP.imss");
			// The search result carries the entry's DN as the value of a choice, and that DN is
			// what the next post selects.
			String page = post("/policyListLDAPSearch.imss", "searchStr", "Bob");
			assertTrue(page, page.contains("value=\"cn=Bob Jones,ou=Sales,dc=example,dc=com\""));
			page = post("/policyListFilterLDAP.imss", "route", "5", "type", "1", "numPerPage", "15",
					"selectedLDAP", "cn=Bob Jones,ou=Sales,dc=example,dc=com", "matchMethod", "recipient");
			assertEquals("[To sales, Global antivirus rule]", names(page).toString());
			assertTrue(page.contains("Address: cn=Bob Jones,ou=Sales,dc=example,dc=com"));
		} finally {
			// LDAP is turned off again even when an assertion fails, so later tests run with it
			// off.
			PolicyRules.disableLdap();
		}
	}
}
