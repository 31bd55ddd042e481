/*
 * Follows the password-protected file exception from the main page through the shared tag and
 * notification screens. These screens are opened with accessNameObjectFrom=2, so their results
 * return to the exception screen. The test checks that each screen's Save updates the exception
 * screen and its Cancel keeps what was saved. It also checks that saving the exception stores its
 * value, raises the version row by one, and that the stored value parses back to the chosen
 * intercept, quarantine, tag and notification.
 */
package com.pelsavio.imss.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.policy.Notification;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts;

public class ScanExcptsActionTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void tagAndNotificationSetThroughTheirScreensAreStored() throws Exception {
		login();
		String page = get("/main.imss");
		assertTrue(page, page.contains("href=\"scanExcptInit.imss\""));
		page = get("/scanExcptInit.imss");
		// Before editing, the exception's summary cell reads log only; the \n is part of the
		// expected markup between cells.
		assertTrue(page, page.contains("Password-protected files</a></td>\n<td>log only<"));
		// The version is read now so the increment can be checked at the end, and the notification
		// id so it can be posted to the notification screen.
		String version = sqlValue("SELECT version FROM tb_scan_exception_version");
		String nid = sqlValue("SELECT id FROM tb_policy_notification WHERE name = 'Notify the administrator'");

		get("/scanExcptEdit.imss?type=" + ScanExcpts.EXCPT_TYPE_PWD);
		page = get("/ruleActionTagInit.imss?accessNameObjectFrom=2");
		// From this entry point the page carries a Struts cancel button, whose field name Struts
		// uses to mark a cancelled submit.
		assertTrue(page, page.contains("name=\"org.apache.struts.taglib.html.CANCEL\""));
		page = post("/ruleActionTagSave.imss", "tagString", "[PWD]");
		assertTrue(page, page.contains("id=\"tag\">[PWD]<"));
		// A cancel after the save must leave [PWD] shown.
		page = post("/ruleActionTagCancel.imss", "org.apache.struts.taglib.html.CANCEL", "Cancel");
		assertTrue(page, page.contains("id=\"tag\">[PWD]<"));

		get("/ruleNotifyInit.imss?accessNameObjectFrom=2");
		post("/ruleNotifyAdd.imss", "selectedNotifyList", nid);
		page = post("/ruleNotifySave.imss");
		assertTrue(page, page.contains("id=\"notifications\">Notify the administrator; <"));
		page = get("/ruleNotifyInit.imss?accessNameObjectFrom=2");
		assertTrue(page, page.contains("name=\"org.apache.struts.taglib.html.CANCEL\""));
		// Removing the notification and then cancelling must leave it in place.
		post("/ruleNotifyRemove.imss", "selectedChoosedNotify", nid);
		page = post("/ruleNotifyCancel.imss", "org.apache.struts.taglib.html.CANCEL", "Cancel");
		assertTrue(page, page.contains("id=\"notifications\">Notify the administrator; <"));

		// Intercept 2, quarantine 1 and actions 7 and 10 lead to the summary text checked below.
		page = post("/scanExcptSave.imss", "intercept", "2", "quarantineId", "1", "actions", "7", "actions", "10", "bccStr", "");
		assertTrue(page, page.contains("Password-protected files</a></td>\n<td>quarantine, tag the subject and notify<"));
		assertEquals(Integer.parseInt(version) + 1, Integer.parseInt(sqlValue("SELECT version FROM tb_scan_exception_version")));

		// The stored value text is parsed by a fresh ScanExcpts of the same type, apart from the
		// console session.
		ScanExcpts back = new ScanExcpts(ScanExcpts.EXCPT_TYPE_PWD);
		back.setValueStr(sqlValue("SELECT value FROM tb_scan_exception WHERE excpt_type = ?", ScanExcpts.EXCPT_TYPE_PWD));
		assertEquals(2, back.getInterceptRBtn());
		assertEquals(1, back.getQuarantineId());
		assertEquals("[PWD]", back.getTagSubjStr());
		assertEquals("Notify the administrator", ((Notification) back.getNotifyList().get(0)).getName());
		page = get("/scanExcptEdit.imss?type=" + ScanExcpts.EXCPT_TYPE_PWD);
		// The edit screen shows action 10 checked, read from the stored value.
		assertTrue(page, page.contains("value=\"10\" checked=\"checked\""));
	}
}
