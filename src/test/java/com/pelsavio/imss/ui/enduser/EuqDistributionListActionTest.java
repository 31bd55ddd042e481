package com.pelsavio.imss.ui.enduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.EuqConsoleTestBase;

/** Distribution list: apply for a code, log in with it, kick the one maintaining it, heartbeat. */
public class EuqDistributionListActionTest extends EuqConsoleTestBase {
	@BeforeClass
	public static void start() throws Exception {
		startEuqConsole();
	}

	@Before
	public void noEntryKeys() {
		varFile("euq-dl-entry-keys.txt").delete();
	}

	private static String keys() throws Exception {
		return new String(Files.readAllBytes(varFile("euq-dl-entry-keys.txt").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void applyMailsACodeThatLogsInToTheList() throws Exception {
		login("alice", "alice-pw1");
		String page = post("/euqDlApply.imss", "distributionList", "Sales@Example.com");
		assertTrue(page, page.contains("Distribution list sales"));
		String code = lastMailedCode();
		String mail = new String(Files.readAllBytes(varFile("euq-mail.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(mail.contains("To: sales@example.com"));
		String[] entry = keys().split("\t");
		assertEquals("1 sales alice " + code, entry[0] + " " + entry[1] + " " + entry[2] + " " + entry[3]);
		// valid for expired_interval (imss.ini) minutes
		assertEquals(5 * 60, Long.parseLong(entry[5]) - Long.parseLong(entry[4]));

		page = post("/euqDlLogin.imss", "authenticationCode", code);
		assertTrue(page, page.contains("Logged on as sales"));
		assertTrue(page.contains("applied for by alice"));
		assertTrue(keys().matches("(?s)1\tsales\talice\t" + code + "\t\\d+\t\\d+\t1\t1\t\\d+\n"));
		// heartbeat of the session maintaining the list: nothing to report
		assertEquals("", get("/euqDlHeartbeat.imss"));
	}

	@Test
	public void applyRefusesAddressesThatAreNoListOfTheUser() throws Exception {
		login("carol", "carol-pw1");
		assertTrue(post("/euqDlApply.imss", "distributionList", "nobody@example.com")
				.contains("The address is not a distribution list you may maintain."));
		assertTrue(post("/euqDlApply.imss", "distributionList", "bob@example.com")
				.contains("The address is not a distribution list you may maintain."));
		assertTrue(post("/euqDlApply.imss", "distributionList", "sales@example.com")
				.contains("You are not a member of this distribution list."));
		assertFalse(varFile("euq-dl-entry-keys.txt").exists());
	}

	@Test
	public void wrongUsedAndExpiredCodesAreRefused() throws Exception {
		login("alice", "alice-pw1");
		post("/euqDlApply.imss", "distributionList", "sales@example.com");
		String first = lastMailedCode();
		assertTrue(post("/euqDlLogin.imss", "authenticationCode", "x" + first)
				.contains("The authentication code is not correct."));
		post("/euqDlLogin.imss", "authenticationCode", first);

		EuqConsoleTestBase again = newBrowser();
		again.login("alice", "alice-pw1");
		again.post("/euqDlApply.imss", "distributionList", "sales@example.com");
		assertTrue(again.post("/euqDlLogin.imss", "authenticationCode", first)
				.contains("The authentication code was used already."));
		long past = System.currentTimeMillis() / 1000 - 60;
		Files.write(varFile("euq-dl-entry-keys.txt").toPath(),
				("1\tsales\talice\t12345678\t" + (past - 300) + "\t" + past + "\t0\t0\t0\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		assertTrue(again.post("/euqDlLogin.imss", "authenticationCode", "12345678")
				.contains("The authentication code has expired."));
	}

	@Test
	public void someoneElseMaintainingIsReportedUntilKickedAndThenLearnsIt() throws Exception {
		login("alice", "alice-pw1");
		post("/euqDlApply.imss", "distributionList", "sales@example.com");
		post("/euqDlLogin.imss", "authenticationCode", lastMailedCode());

		// alice again in a second session
		EuqConsoleTestBase alice2 = newBrowser();
		alice2.login("alice", "alice-pw1");
		alice2.post("/euqDlApply.imss", "distributionList", "sales@example.com");
		assertTrue(alice2.post("/euqDlLogin.imss", "authenticationCode", lastMailedCode())
				.contains("You are already maintaining this distribution list in another session."));

		EuqConsoleTestBase bob = newBrowser();
		bob.login("bob", "bob-pw1");
		bob.post("/euqDlApply.imss", "distributionList", "sales@example.com");
		String code = lastMailedCode();
		String page = bob.post("/euqDlLogin.imss", "authenticationCode", code);
		assertTrue(page, page.contains("alice is maintaining this distribution list now."));
		assertTrue(page.contains("action=\"euqDlKick.imss\""));

		page = bob.post("/euqDlKick.imss", "authenticationCode", code);
		assertTrue(page, page.contains("applied for by bob"));
		assertTrue(keys().contains("\tsales\tbob\t" + code + "\t"));
		// alice's log-in entry is gone (kicked)
		assertFalse(keys().matches("(?s).*\talice\t\\d+\t\\d+\t\\d+\t1\t1\t.*"));
		assertEquals("bob has taken over the maintenance of this distribution list.", get("/euqDlHeartbeat.imss"));
		assertEquals("", bob.get("/euqDlHeartbeat.imss"));
	}
}
