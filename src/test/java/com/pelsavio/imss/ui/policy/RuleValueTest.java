/*
 * Each test builds a Rule in memory, serializes it, parses the text into a new Rule, and compares
 * fields and lists of action names. Some tests also compare the stored text from a second round.
 * The cases cover separators and non-ASCII text in action fields, actions a POP3 rule drops, virus
 * actions, an address group whose name is not found, and a manual extension list.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;

import com.pelsavio.imss.ui.modelobjects.policy.AddrShowObj;
import com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleAction;

/** The rule's stored value: what is written is read back the same. */
public class RuleValueTest {

	/**
	 * Serializes rule, then gives a new English-locale Rule the virus flag and the value text and
	 * parses it; both steps must return true. The virus flag is carried over by hand because only
	 * it and the value are handed to the copy before parseValue.
	 */
	private static Rule reread(Rule rule) {
		assertTrue(rule.serializeValue());
		Rule back = new Rule(Locale.ENGLISH);
		back.setVirusRule(rule.isVirusRule());
		back.setValue(rule.getValue());
		assertTrue(back.getValue(), back.parseValue());
		return back;
	}

	@Test
	public void actionsWithSeparatorsAndNonAsciiTextSurvive() {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setDirection(1);
		rule.setRecipientsAnyoneSelected(true);
		rule.setSenderAnyoneSelected(true);
		RuleAction a = rule.getAction();
		a.setSelectedActions(new String[] { "7", "9", "11" });
		// The tag holds a semicolon, a space, an umlaut and a check mark, so the round trip must
		// keep a separator character and non-ASCII text.
		a.setTagString("[Spam; prüfen ✓]");
		a.setNoTagSignedMsg(false);
		a.setBccAddr("audit@example.com");
		a.setHandoffHost("relay.example.com");
		a.setHandoffPort("2525");
		ExceptionPair p = new ExceptionPair();
		AddrShowObj from = new AddrShowObj();
		from.setNameString("*@bank.example");
		AddrShowObj to = new AddrShowObj();
		to.setNameString("billing@example.com");
		p.setFrom(from);
		p.setTo(to);
		rule.getExceptionPairList().add(p);

		Rule back = reread(rule);
		RuleAction b = back.getAction();
		// Of the three selected actions, 11 comes back as the intercept and as the shown action,
		// while tag, BCC and hand-off appear in the action list.
		assertEquals("11", b.getIntercept());
		assertEquals("relay.example.com", b.getHandoffHost());
		assertEquals("2525", b.getHandoffPort());
		assertEquals("[Spam; prüfen ✓]", b.getTagString());
		assertFalse(b.getNoTagSignedMsg());
		assertEquals("audit@example.com", b.getBccAddr());
		assertEquals(11, back.getShownAction());
		assertTrue(back.isHasMultiActions());
		ArrayList list = back.getActionList();
		assertEquals("[Tag the subject, Send a blind copy to audit@example.com, Hand off to relay.example.com:2525]",
				list.toString());
		assertEquals(1, back.getExceptionSize());
		assertEquals("billing@example.com", back.getExceptionToSummary());
		// the stored value is the same after a second round
		assertTrue(back.serializeValue());
		// Matching the second serialized text to the first shows the format is stable, not only
		// readable.
		assertEquals(rule.getValue(), back.getValue());
	}

	@Test
	public void pop3RuleDropsActionsItCannotTake() {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setDirection(4);
		// Actions 2, 9 and 7 are selected together with a quarantine, a BCC address and a tag.
		// Before the round trip, the rule reports a setting a POP3 rule cannot take.
		rule.getAction().setSelectedActions(new String[] { "2", "9", "7" });
		rule.getAction().setSelectedQuarantine("1");
		rule.getAction().setBccAddr("audit@example.com");
		rule.getAction().setTagString("[POP3]");
		assertTrue(rule.isNonePOP3SettingChecked());
		RuleAction b = reread(rule).getAction();
		// After parsing, the intercept is 15, 9 is unselected and 7 stays. The original rule no
		// longer reports the setting either, so serializing changed it in place.
		assertEquals("15", b.getIntercept());
		assertFalse(b.isSelected(9));
		assertTrue(b.isSelected(7));
		assertFalse(rule.isNonePOP3SettingChecked());
	}

	@Test
	public void virusActionKeepsItsTypeAndTheCategoryActions() {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setVirusRule(true);
		rule.setDirection(5);
		rule.getVirus().defaultAction.setSelectedActions(new String[] { "4", "10" });
		rule.getVirus().defaultAction.getNotifyList().add(Integer.valueOf(42));
		rule.getVirus().setDefaultVirusActionType("delete");
		rule.getVirus().setDefaultVirusDeleteType("deleteMatch");
		rule.getVirus().setEnableVirusSpywareAction(true);
		rule.getVirus().spywareAction.setIntercept("2");
		rule.getVirus().spywareAction.setSelectedQuarantine("3");

		Rule back = reread(rule);
		// The default action's delete choice, its notifications and the separate spyware action
		// must come back as these three names, in this order.
		assertEquals("[Delete matching attachments, Send notifications, Own action for spyware]",
				back.getActionList().toString());
		assertEquals("[42]", back.getDefaultVirusAction().getNotifyList().toString());
		assertEquals("2", back.getSpywareAction().getIntercept());
		assertEquals("3", back.getSpywareAction().getSelectedQuarantine());
		// The default virus action was given no intercept, and parsing yields 15.
		assertEquals("15", back.getDefaultVirusAction().getIntercept());
	}

	@Test
	public void groupWhoseNameIsNotFoundIsSavedAgain() {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setDirection(1);
		rule.setSenderAnyoneSelected(true);
		rule.setRecipientsAnyoneSelected(false);
		// Address list 0,2 gets an entry whose group name is not found. After the round trip, the
		// id still counts as used and the text is unchanged.
		rule.getAddrList(0, 2).add("999999:Gone");
		Rule back = reread(rule);
		assertTrue(back.isUsedAddressGroup(999999));
		assertTrue(back.serializeValue());
		assertEquals(rule.getValue(), back.getValue());
	}

	@Test
	public void manualExtensionIsWrittenOnce() {
		Rule rule = new Rule(Locale.ENGLISH);
		rule.setVirusRule(true);
		rule.setDirection(5);
		rule.getVirus().setScanMethod(2);
		rule.getVirus().setEnableManualFile(true);
		// A single manual extension with scan method 2 must appear once after parsing, and the
		// text must match on the second write.
		rule.getVirus().getManualFileList().add("iso");
		Rule back = reread(rule);
		assertEquals("[iso]", back.getVirus().getManualFileList().toString());
		assertTrue(back.serializeValue());
		assertEquals(rule.getValue(), back.getValue());
	}
}
