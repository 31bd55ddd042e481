/*
 * Saves the update schedule and the update source through their forms, then opens each page again
 * to check that the stored values come back. The source test also reads the stored URL from
 * tb_global_setting.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class UpdSchActionTest extends ConsoleTestBase {
	private static final String UPDATE =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = ? AND name = ?";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void scheduleIsSavedAndShownAgain() throws Exception {
		login();
		get("/initUpdSch.imss");
		// With schedType 2, the daily hour 3 is the field checked on reload. Only virusPattern is
		// posted, so spamPattern comes back unchecked.
		String page = post("/saveUpdSch.imss", "enableUpdSched", "true", "virusPattern", "true",
				"schedType", "2", "schedMinute", "0", "schedHour", "0", "schedDailyHr", "3", "schedDailyMin", "30",
				"schedWeekDay", "1", "schedWeekHr", "0", "schedWeekMin", "0", "src", "1");
		assertTrue(page, page.contains("The settings were saved."));
		page = get("/initUpdSch.imss");
		assertTrue(page, page.contains("name=\"schedDailyHr\" value=\"3\""));
		// A box that was posted as true is rendered on reload with value on and checked.
		assertTrue(page, page.contains("name=\"virusPattern\" value=\"on\" checked=\"checked\""));
		assertTrue(page, !page.contains("name=\"spamPattern\" value=\"on\" checked=\"checked\""));
	}

	@Test
	public void updateSourceIsSavedAndShownAgain() throws Exception {
		login();
		get("/initUpdSrc.imss");
		// With updSrcType set to other, the typed URL is stored under Update/OtherUpdSource.
		post("/saveUpdSrc.imss", "updSrcType", "other", "otherUpdSource", "http://updates.example.com/au", "src", "1");
		assertEquals("http://updates.example.com/au", sqlValue(UPDATE, "Update", "OtherUpdSource"));
		assertTrue(get("/initUpdSrc.imss").contains("value=\"http://updates.example.com/au\""));
	}
}
