/*
 * Checks the time range screen of a policy rule. The default match method is shown, two ranges are
 * added, a zero-length range is refused and one range is deleted. Save with match method 2 writes
 * compareCondition=2 into the rule value, and the reload shows the remaining range and the new
 * method.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrTimeRangeActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void savedRangesAreShownAfterReload() throws Exception {
		int id = PolicyRules.add("Time rule", 21, 1, null, "15").getRuleId();
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrTimeRangeInit.imss");
		// A new rule's screen starts with value 1, labelled Received within, checked. [^>]* keeps
		// the match inside one tag.
		assertTrue(page, page.matches("(?s).*value=\"1\" checked=\"checked\"[^>]*> Received within.*"));
		post("/ruleAttrTimeRangeAdd.imss", "matchMethod", "1", "dayRange", "1", "fromHH", "8", "fromMM", "0",
				"toHH", "17", "toMM", "30");
		post("/ruleAttrTimeRangeAdd.imss", "matchMethod", "1", "dayRange", "2", "fromHH", "10", "fromMM", "0",
				"toHH", "12", "toMM", "0");
		// A range from 9:00 to 9:00 has no length and is refused, because the end must be strictly
		// later than the start.
		page = post("/ruleAttrTimeRangeAdd.imss", "matchMethod", "1", "dayRange", "0", "fromHH", "9",
				"fromMM", "0", "toHH", "9", "toMM", "0");
		assertTrue(page, page.contains("The end of the time range must be later than its start."));
		// A range is named by its day label and HH:MM times. dayRange 2 is shown as Weekend, and
		// dayRange 1 comes back as Weekdays 08:00-17:30 with zero-padded hours.
		post("/ruleAttrTimeRangeDelete.imss", "matchMethod", "1", "selectedRange", "Weekend 10:00-12:00");
		post("/ruleAttrTimeRangeSave.imss", "matchMethod", "2");
		assertTrue(sqlValue("SELECT rule_value FROM tb_policy_rule WHERE rule_id = ?", id).contains("compareCondition=2"));

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrTimeRangeInit.imss");
		assertTrue(page, page.contains(">Weekdays 08:00-17:30<"));
		assertFalse(page.contains("Weekend 10:00-12:00"));
		assertTrue(page, page.matches("(?s).*value=\"2\" checked=\"checked\"[^>]*> Received outside.*"));
	}
}
