/*
 * Drives the end-user quarantine console through its web pages, after the console is started once
 * per class. The tests cover log-in by name or by address, the session filter sending requests to
 * the time-out page, and the fallback from single sign-on to the form log-in. The get and login
 * helpers of the base class keep the session between calls, so a log-in in one step changes what
 * later pages show.
 */
package com.pelsavio.imss.ui.enduser;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.EuqConsoleTestBase;
import com.pelsavio.imss.ui.framework.GlobalAccess;

/** End-user log-in and the paths of EuqSessionFilter. */
public class EuqLoginTest extends EuqConsoleTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startEuqConsole();
	}

	@Test
	public void endUserLogsInByNameOrAddressAndWrongPasswordIsRefused() throws Exception {
		assertTrue(get("/loginPage.imss").contains("name=\"userid\""));
		// A wrong password must give the error text and not a session.
		String page = login("alice", "wrong");
		assertTrue(page, page.contains("The user name or password is not correct."));
		page = login("alice.smith@example.com", "alice-pw1");
		assertTrue(page, page.contains("Logged on as alice"));
		assertTrue(page, page.contains("alice@example.com alice.smith@example.com"));
		// already logged in: the log-in page leads to the messages page
		assertTrue(get("/loginPage.imss").contains("Logged on as alice"));
	}

	@Test
	public void filterSendsUnknownUsersAndSuspiciousQueriesToTheTimeOutPage() throws Exception {
		// The messages page is expected to show the time-out text before bob logs in within this
		// test.
		assertTrue(get("/initEuq_MessagesPage.imss").contains("Your session has ended"));
		login("bob", "bob-pw1");
		assertTrue(get("/initEuq_MessagesPage.imss?page=1").contains("Logged on as bob"));
		// matches a pattern of IMSS_HOME/UI/euqUI/ROOT/WEB-INF/SessionFilter.xml
		assertTrue(get("/initEuq_MessagesPage.imss?q=%3Cscript%3Ealert(1)").contains("Your session has ended"));
	}

	@Test
	public void ntlmSsoWithoutReachableDomainControllerFallsBackToTheNossoPage() throws Exception {
		// The test rewrites imss.ini in place and keeps the original bytes, so the finally block
		// can put the file back even when an assertion fails.
		File ini = new File(GlobalAccess.getImssHome(), "config/imss.ini");
		byte[] saved = Files.readAllBytes(ini.toPath());
		// With (?m), ^ and $ match at each line, so only lines that already hold these keys get
		// new values; a key absent from the file is not added.
		String sso = new String(saved, StandardCharsets.UTF_8).replaceAll("(?m)^enable_sso=.*$", "enable_sso=yes")
				.replaceAll("(?m)^enable_sso_ntlm=.*$", "enable_sso_ntlm=yes")
				.replaceAll("(?m)^domain_controller=.*$", "domain_controller=127.0.0.1");
		try {
			Files.write(ini.toPath(), sso.getBytes(StandardCharsets.UTF_8));
			String page = get("/loginPage.imss");
			assertTrue(page, page.contains("log on without single sign-on"));
			// without SSO the form log-in still works
			assertTrue(login("carol", "carol-pw1").contains("Logged on as carol"));
		} finally {
			Files.write(ini.toPath(), saved);
		}
		// A fresh browser opened after the restore gets the plain log-on page, which shows the
		// restored file is in effect again.
		String plain = newBrowser().get("/loginPage.imss");
		assertTrue(plain, plain.contains("End-user quarantine: log on</title>"));
	}
}
