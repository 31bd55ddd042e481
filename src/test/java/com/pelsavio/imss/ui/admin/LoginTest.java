package com.pelsavio.imss.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class LoginTest extends ConsoleTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void seededAdminLogsInAndReachesTheConsole() throws Exception {
		assertTrue(get("/loginPage.imss").contains("name=\"password\""));
		String page = login();
		assertEquals(200, lastStatus);
		assertTrue(page, page.contains("Logged on as admin"));
		assertTrue(get("/initNotiSetting.imss").contains("Notification settings"));
	}

	@Test
	public void wrongPasswordReturnsToLoginWithError() throws Exception {
		String page = post("/login.imss", "userName", "admin", "password", "wrong");
		assertTrue(page, page.contains("The user name or password is not correct."));
		assertTrue(page.contains("name=\"password\""));
	}

	@Test
	public void timeoutPagesShow() throws Exception {
		assertTrue(get("/timeout.imss").contains("Your session has ended"));
		assertTrue(get("/timeoutPage.imss").contains("Your session has ended"));
	}
}
