/*
 * Walks a keyword list from creation to use. The test creates a list in the keyword editor, has an
 * invalid regular expression refused, saves a valid one and checks the stored content row. It then
 * attaches the list to a criteria rule and checks it after reload. Finally it checks the common
 * list screen: the usage count, refusal to delete a list in use, copying, and editing that keeps
 * the name, match method and case flags while a changed match method reaches the table.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class RuleAttrKeywordActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
		// Removing lists of these names left by earlier runs keeps the single-value lookup of 'Bad
		// words' unambiguous, and lets the copy take the 'Copy of' name again.
		sqlUpdate("DELETE FROM tb_keyword WHERE name IN ('Bad words', 'Copy of Bad words')");
	}

	/**
	 * Returns the markup from the element with id chosen up to its closing select tag, so
	 * assertions see only the chosen lists. If the id is missing, indexOf gives -1 and substring
	 * throws.
	 */
	private static String chosen(String page) {
		int i = page.indexOf("id=\"chosen\"");
		return page.substring(i, page.indexOf("</select>", i));
	}

	@Test
	public void newKeywordListIsChosenAndShownAfterReload() throws Exception {
		int id = CriteriaRules.add("Keyword rule", 101, new String[] { "9" }, new String[0]);
		login();
		get("/editRuleInit.imss?ruleId=" + id);
		String page = get("/ruleAttrKeywordInit.imss?type=subject");
		assertTrue(page, page.contains("Subject keywords"));

		post("/ruleAttrKeywordCreate.imss");
		page = post("/ruleAttrKeywordTempSave.imss?type=addItem", "name", "Bad words", "matchMethod", "1");
		assertTrue(page, page.contains("Keyword expression"));
		// An unbalanced parenthesis must be refused before the item is kept.
		page = post("/ruleAttrKeywordSaveItem.imss", "itemId", "0", "expression", "free (money");
		assertTrue(page, page.contains("The expression is not a valid regular expression."));
		page = post("/ruleAttrKeywordSaveItem.imss", "itemId", "0", "expression", "free (money|cash)");
		assertTrue(page, page.contains("free (money|cash)"));
		page = post("/ruleAttrKeywordDetailSave.imss", "name", "Bad words", "matchMethod", "1",
				"caseSensitiveItems", "0");
		assertTrue(page, page.contains(">Bad words<"));
		String kid = sqlValue("SELECT id FROM tb_keyword WHERE name = 'Bad words'");
		// The stored content must equal this exact line: semicolon-separated fields ending in the
		// expression and a newline.
		assertEquals("0;1;1;free (money|cash)\n", sqlValue("SELECT content FROM tb_keyword WHERE id = ?", Integer.parseInt(kid)));

		post("/ruleAttrKeywordAdd.imss", "selectedKeywordList", kid);
		page = post("/ruleAttrKeywordSave.imss");
		assertTrue(page, page.contains("Keyword rule"));

		get("/editRuleInit.imss?ruleId=" + id);
		page = get("/ruleAttrKeywordInit.imss?type=subject");
		assertTrue(page, chosen(page).contains(">Bad words<"));

		// the common list shows its use and refuses to delete it
		page = get("/keywordListInit.imss?outlist=outlist");
		assertTrue(page, page.contains("free (money|cash)"));
		// With (?s) the pattern spans lines. The Bad words row must show a count of 1 in a later
		// cell, since one rule now uses the list.
		assertTrue(page, page.matches("(?s).*>Bad words</a></td>.*<td>1</td></tr>.*"));
		page = post("/ruleAttrKeywordDelete.imss", "delKeys", kid);
		assertTrue(page, page.contains("The keyword list is used by a rule and can"));
		// Copy reuses the delKeys field to name the list to copy, and expects a new list with the
		// 'Copy of' prefix.
		page = post("/ruleAttrKeywordCopy.imss", "delKeys", kid);
		assertTrue(page, page.contains(">Copy of Bad words<"));

		// Edit shows the list's name, match method and case boxes; its Save keeps them
		page = get("/ruleAttrKeywordEdit.imss?selectid=" + kid);
		assertTrue(page, page.contains("value=\"Bad words\"") && page.contains("value=\"1\" checked=\"checked\""));
		assertTrue(page, page.matches("(?s).*name=\"caseSensitiveItems\" value=\"0\" checked.*"));
		// Only matchMethod changes, from 1 to 2, and the table row must follow.
		page = post("/ruleAttrKeywordDetailSave.imss", "name", "Bad words", "matchMethod", "2", "caseSensitiveItems", "0");
		assertTrue(page, page.contains(">Bad words<"));
		assertEquals("2", sqlValue("SELECT match_method FROM tb_keyword WHERE id = ?", Integer.parseInt(kid)));
	}
}
