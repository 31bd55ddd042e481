/*
 * Drives the address group screens over HTTP with a logged-in console session, and checks the
 * results in tb_address_group and tb_address_group_item. Addresses added with addrGroupAddAddr
 * stay in the session's working group until addrGroupSave stores it. An edit, an import and an
 * export therefore act on that unsaved list. Each test starts from PolicyRules.reset, which
 * removes every address group and every non-built-in rule. The tests also cover refusals: an empty
 * group, a name that differs only in case, and deleting a group that a rule uses.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroup;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

public class AddrGroupActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void clean() throws Exception {
		PolicyRules.reset();
	}

	/**
	 * Returns the group's addresses sorted and joined by commas. string_agg over no rows yields
	 * null, so an unknown or empty group gives null.
	 */
	private static String items(String group) throws Exception {
		return sqlValue("SELECT string_agg(i.address, ',' ORDER BY i.address) FROM tb_address_group g "
				+ "JOIN tb_address_group_item i ON i.group_id = g.id WHERE g.name = ?", group);
	}

	@Test
	public void groupIsCreatedEditedImportedAndExported() throws Exception {
		login();
		// Opening the new-group screen starts an empty working group, to which the posts below
		// add.
		String page = get("/addrGroupNew.imss?outmethod=out&accessFrom=addrGroupList");
		assertTrue(page, page.contains("<h1>New address group</h1>"));
		post("/addrGroupAddAddr.imss", "accessFrom", "addrGroupList", "addressStr", "*@partner.example");
		// The malformed address is refused, so the list still shows only the wildcard entry.
		page = post("/addrGroupAddAddr.imss", "accessFrom", "addrGroupList", "addressStr", "not an address");
		assertTrue(page, page.contains("<td>*@partner.example</td>"));
		assertFalse(page.contains("not an address</td>"));
		// Saving returns to the group list, which shows the name followed by its item count of 1.
		page = post("/addrGroupSave.imss", "accessFrom", "addrGroupList", "groupName", "Partners");
		assertTrue(page, page.contains("<h1>Address groups</h1>"));
		assertTrue(page.contains(">Partners</a></td>\n<td>1</td>"));
		assertEquals("*@partner.example", items("Partners"));
		// Kept in order to check at the end that a rename updates this same row.
		String id = sqlValue("SELECT id FROM tb_address_group WHERE name = 'Partners'");

		// The policy version before the edit; the edit must raise it.
		String version = sqlValue("SELECT version FROM tb_policy_version");
		page = get("/addrGroupEditAddress.imss?ruleid=" + id + "&accessFrom=addrGroupList");
		assertTrue(page, page.contains("value=\"Partners\""));
		post("/addrGroupAddAddr.imss", "accessFrom", "addrGroupList", "groupName", "Partners", "addressStr",
				"boss@vendor.example");
		get("/addrGroupImport.imss");
		page = postFile("/ruleAddrGroupImportSave.imss", "importFilePath", "list.txt",
				"ann@import.example\r\nbob@import.example\r\n".getBytes(StandardCharsets.UTF_8),
				"importMergeType", "merge", "accessFrom", "addrGroupList", "groupName", "Partners");
		assertTrue(page, page.contains("<td>bob@import.example</td>"));
		// The export is built from the unsaved working list, one address per CRLF line.
		page = get("/addrGroupExport.imss");
		assertTrue(page, page.contains("ann@import.example\r\n") && page.contains("*@partner.example\r\n"));
		// Saving under a new name stores 4 items: the first address, the address added while
		// editing, and the 2 imported ones.
		page = post("/addrGroupSave.imss", "accessFrom", "addrGroupList", "groupName", "Partners EU");
		assertTrue(page, page.contains(">Partners EU</a></td>\n<td>4</td>"));
		assertEquals("*@partner.example,ann@import.example,bob@import.example,boss@vendor.example", items("Partners EU"));
		assertEquals(id, sqlValue("SELECT id FROM tb_address_group WHERE name = 'Partners EU'"));
		assertTrue(Integer.parseInt(sqlValue("SELECT version FROM tb_policy_version")) > Integer.parseInt(version));
	}

	@Test
	public void menuOpensTheListScreens() throws Exception {
		login();
		String menu = get("/main.imss");
		String[][] links = { { "Address groups", "<h1>Address groups</h1>" },
				{ "Notifications", ">New notification</a>" }, { "Keyword lists", "<h1>Keyword lists</h1>" } };
		for (String[] link : links) {
			// Cuts the menu just before the link's text, and then takes the href from the last
			// quote in that prefix. For `href="a.imss?x=1&amp;y=2">Address groups</a>` this gives
			// a.imss?x=1&y=2 once &amp; is unescaped.
			String href = menu.substring(0, menu.indexOf("\">" + link[0] + "</a>"));
			String page = get("/" + href.substring(href.lastIndexOf('"') + 1).replace("&amp;", "&"));
			assertTrue(page, page.contains(link[1]));
		}
	}

	@Test
	public void duplicateNameEmptyGroupAndUsedGroupAreRefused() throws Exception {
		// Both groups are created through the model, without the screens; create returns 0 when
		// stored.
		AddressGroup used = new AddressGroup();
		used.setName("Partners");
		used.getAddrList().add("*@partner.example");
		assertEquals(0, used.create());
		AddressGroup spare = new AddressGroup();
		spare.setName("Spare");
		spare.getAddrList().add("x@spare.example");
		assertEquals(0, spare.create());
		Rule rule = new Rule(Locale.ENGLISH);
		assertEquals(1, RuleDAO.getRule(
				PolicyRules.add("From partners", 1, 1, "sales@example.com", "15").getRuleId(), rule));
		assertTrue(rule.parseValue());
		// Swaps list (1, 0) for an "id:name" reference to the Partners group in list (1, 2), so
		// that the rule uses the group.
		rule.setSenderAnyoneSelected(false);
		rule.getAddrList(1, 0).clear();
		rule.getAddrList(1, 2).add(used.getId() + ":Partners");
		assertTrue(rule.serializeValue());
		assertEquals(1, RuleDAO.updateRule(rule, "admin"));

		login();
		get("/addrGroupNew.imss?outmethod=out&accessFrom=addrGroupList");
		// Saving a group with no addresses is refused with a message.
		String page = post("/addrGroupSave.imss", "accessFrom", "addrGroupList", "groupName", "Empty");
		assertTrue(page, page.contains("Add at least one address to the group."));
		post("/addrGroupAddAddr.imss", "accessFrom", "addrGroupList", "addressStr", "y@example.org");
		// "partners" clashes with "Partners", so the name check ignores case, and only one such
		// row exists.
		page = post("/addrGroupSave.imss", "accessFrom", "addrGroupList", "groupName", "partners");
		assertTrue(page, page.contains("An address group with this name already exists."));
		assertEquals("1", sqlValue("SELECT COUNT(*) FROM tb_address_group WHERE lower(name) = 'partners'"));
		// an empty name is not taken for a duplicate one (the code never checked it)
		page = post("/addrGroupSave.imss", "accessFrom", "addrGroupList", "groupName", "");
		// The group is saved under the empty name, and its single address can be read back by that
		// name.
		assertTrue(page, page.contains("<h1>Address groups</h1>"));
		assertEquals("y@example.org", items(""));

		page = post("/addrGroupDeleteAddress.imss?accessFrom=addrGroupList", "delAddr", Integer.toString(used.getId()));
		// Deleting a group that a rule uses is refused, and the list still shows Partners with its
		// counts.
		assertTrue(page, page.contains("The address group is used by a rule or an exception and can't be deleted."));
		assertTrue(page, page.contains(">Partners</a></td>\n<td>1</td><td>1</td>"));
		// The unused group is deleted together with its items, so both lookups below return null.
		page = post("/addrGroupDeleteAddress.imss?accessFrom=addrGroupList", "delAddr", Integer.toString(spare.getId()));
		assertFalse(page, page.contains(">Spare</a>"));
		assertNull(sqlValue("SELECT id FROM tb_address_group WHERE name = 'Spare'"));
		assertNull(items("Spare"));
	}
}
