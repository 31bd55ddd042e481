/*
 * Drives the LDAP connection screens over HTTP against a started console and checks both the
 * returned pages and the rows kept in tb_global_setting. Entries made with add, edit, delete, sort
 * and cancel change only the screen's working list. Nothing is stored until saveAndSynLdap, which
 * writes LDAP_SVR_n sections and the LDAP counters and, for several servers, synchronizes in the
 * background. The noLdapSettings hook runs before and after every test, so each test starts and
 * ends with no stored LDAP entries. Tests that change other settings put them back in finally
 * blocks.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;

/** The LDAP connections screen (ConnLDAPAction) against the directory stand-in. */
public class ConnLDAPActionTest extends ConsoleTestBase {
	/**
	 * Reads one imss.ini value by section and name; the tests expect null when no such row exists.
	 */
	private static final String SETTING =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = ? AND name = ?";
	private static final String ADMIN_DN = "cn=Administrator,cn=Users,dc=example,dc=com";
	/**
	 * Log of requests the console sends to the engine; tests compare its length before and after a
	 * save to see only the requests that save caused.
	 */
	private static final File REQUESTS = new File(GlobalAccess.getImssHome(), "var/engine-requests.log");

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	/**
	 * Runs both before and after each test, so a failing test cannot leave LDAP rows behind for
	 * the next one.
	 */
	@Before
	@After
	public void noLdapSettings() throws Exception {
		// The underscores are escaped because an unescaped '_' in LIKE matches any single
		// character; without the escape, sections that merely resemble these prefixes would be
		// deleted too.
		sqlUpdate("DELETE FROM tb_global_setting WHERE file_name = 'imss.ini' AND (section LIKE 'LDAP\\_SVR\\_%' "
				+ "OR section LIKE 'LDAP\\_TEMP\\_%' OR (section = 'LDAP' AND name IN ('server_num', 'temp_num', "
				+ "'access_type', 'enabled_server', 'last_update_time')) OR (section = 'ldap-cache' "
				+ "AND name IN ('sync_status', 'ldap_sched_sync')))");
		// Removes the two admin accounts that some tests insert, so a repeated INSERT does not
		// collide with a leftover row.
		sqlUpdate("DELETE FROM tb_admin WHERE name IN ('ldapadmin', 'viewer')");
	}

	/** Adds one entry through the edit page; returns the page after the save. */
	private String add(String host, String port, String enable, String password, String baseDN) throws Exception {
		get("/addLdap.imss");
		// Fills only the first server of the entry and leaves the second blank with port 389. The
		// save runs a connection test, so the returned page is either the list or the edit page
		// with its error.
		return post("/saveLdap.imss", "LDAPType", "0", "Description", "Server " + host, "EnableLDAP1", enable,
				"LDAPServer1", host, "LDAPPort1", port, "LDAPServer2", "", "LDAPPort2", "389",
				"CacheExpiration", "1440", "AdminAccount", ADMIN_DN, "AdminPwd", password, "BaseName", baseDN,
				"AuthMethod", "simple", "KerberoAuthRealm", "", "DefaultDomain", "", "KDCServer", "", "KDCPort", "88");
	}

	private String add(String host) throws Exception {
		// These credentials and this base DN are ones the directory accepts, so the default entry
		// passes the connection test.
		return add(host, "389", "yes", "Adm1nPass", "dc=example,dc=com");
	}

	private static String setting(String section, String name) throws Exception {
		return sqlValue(SETTING, section, name);
	}

	/** Waits for the background synchronization to end; returns the status page. */
	private String waitForSync() throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, while the status still reads
		// synchronizing. If it never ends, it returns the last page and the caller's assertion
		// fails.
		String page = get("/ldapStatusList.imss");
		for (int i = 0; i < 100 && page.contains("synchronizing</span>"); i++) {
			Thread.sleep(100);
			page = get("/ldapStatusList.imss");
		}
		return page;
	}

	private static String requests() throws Exception {
		// A missing log gives an empty string, so a length taken before the first request is 0.
		return REQUESTS.exists() ? new String(Files.readAllBytes(REQUESTS.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void addedServerShowsInListAndStatusList() throws Exception {
		login();
		String page = get("/initConnLDAP.imss");
		// The cleanup hook leaves the list empty, so no row with class ldap is shown yet.
		assertFalse(page, page.contains("class=\"ldap\""));
		page = add("ldap1.example.com");
		assertTrue(page, page.contains("ldap1.example.com:389"));
		page = get("/ldapStatusList.imss");
		assertTrue(page, page.contains("<td>ldap1.example.com:389</td><td>yes</td>"));
		assertTrue(page, page.contains("<span class=\"syncStatus\">done</span>"));
		// nothing is stored before "save and synchronize"
		assertEquals(null, setting("LDAP_SVR_1", "host"));
	}

	@Test
	public void refusedConnectionTestShowsTheErrorAndAddsNothing() throws Exception {
		login();
		get("/initConnLDAP.imss");
		// A wrong password fails the connection test and the entry is not added.
		String page = add("ldap1.example.com", "389", "yes", "wrong-password", "dc=example,dc=com");
		assertTrue(page, page.contains("LDAP server 1: connection failed."));
		// Base DNs are separated by CRLF. The first one exists and the second does not, and the
		// message names only the missing one with HTML-escaped quotes.
		page = add("ldap1.example.com", "389", "yes", "Adm1nPass", "dc=example,dc=com\r\ndc=nowhere,dc=org");
		assertTrue(page, page.contains("These base DNs were not found on LDAP server 1: &quot;dc=nowhere,dc=org&quot;"));
		// a host that the directory does not serve answers as a server that is down
		page = add("no-such-host.invalid");
		assertTrue(page, page.contains("LDAP server 1: connection failed."));
		// None of the three refused attempts reached the working list.
		page = get("/ldapList.imss");
		assertFalse(page, page.contains("ldap1.example.com"));
		assertFalse(page, page.contains("no-such-host.invalid"));
	}

	@Test
	public void editChangesTheEntryInPlace() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		String page = get("/editLdap.imss?index=0");
		assertTrue(page, page.contains("value=\"ldap1.example.com\""));
		// The stored password is shown as eight asterisks, never in clear.
		assertTrue(page, page.contains("value=\"********\""));
		// the password mask keeps the stored password, so the connection test still passes
		page = post("/saveLdap.imss", "LDAPType", "0", "Description", "", "EnableLDAP1", "yes",
				"LDAPServer1", "ldap2.example.com", "LDAPPort1", "3268", "LDAPServer2", "", "LDAPPort2", "389",
				"CacheExpiration", "60", "AdminAccount", ADMIN_DN, "AdminPwd", "********", "BaseName", "dc=example,dc=com",
				"AuthMethod", "simple", "KerberoAuthRealm", "", "DefaultDomain", "", "KDCServer", "", "KDCPort", "88");
		assertTrue(page, page.contains("ldap2.example.com:3268"));
		assertFalse(page, page.contains("ldap1.example.com"));
		// an index past the end goes back to the list
		page = get("/editLdap.imss?index=5");
		assertTrue(page, page.contains("<h1>LDAP servers</h1>"));
	}

	@Test
	public void deleteRemovesTheChosenEntriesOrAll() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("10.0.0.1");
		add("10.0.0.2");
		add("10.0.0.3");
		// Of three entries, the selection "0b2" removes the first and the third and keeps the
		// second. The value "a" then removes every remaining entry.
		String page = get("/deleteLdap.imss?selectedLdap=0b2");
		assertFalse(page, page.contains("10.0.0.1:389"));
		assertTrue(page, page.contains("10.0.0.2:389"));
		assertFalse(page, page.contains("10.0.0.3:389"));
		page = get("/deleteLdap.imss?selectedLdap=a");
		assertFalse(page, page.contains("class=\"ldap\""));
	}

	@Test
	public void sortOrdersAddressesByNumberAndTurnsRoundOnTheSameType() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("10.0.0.10");
		add("10.0.0.9");
		// An empty enable value makes this entry disabled, which the status sort below relies on.
		add("ldap.example.com", "389", "", "", "");
		// the list is sorted by address: IPv4 addresses by number, before host names
		String page = get("/ldapList.imss");
		assertTrue(page, page.indexOf("10.0.0.9:") < page.indexOf("10.0.0.10:"));
		assertTrue(page, page.indexOf("10.0.0.10:") < page.indexOf("ldap.example.com:"));
		page = get("/sortLdap.imss?type=address");
		assertTrue(page, page.indexOf("ldap.example.com:") < page.indexOf("10.0.0.10:"));
		assertTrue(page, page.indexOf("10.0.0.10:") < page.indexOf("10.0.0.9:"));
		// by status: the disabled entry first
		page = get("/sortLdap.imss?type=status");
		assertTrue(page, page.indexOf("ldap.example.com:") < page.indexOf("10.0.0.9:"));
		assertTrue(page, page.indexOf("ldap.example.com:") < page.indexOf("10.0.0.10:"));
	}

	@Test
	public void cancelDropsTheEditsNotSaved() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		// Cancel throws away the working list, and nothing was stored, so the entry disappears.
		String page = post("/cancelSaveLdap.imss");
		assertFalse(page, page.contains("ldap1.example.com"));
	}

	@Test
	public void pendingScheduledSyncReloadsTheStoredList() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		// each visit of the list clears the flag, so it is there already
		sqlUpdate("UPDATE tb_global_setting SET value = 'yes' WHERE file_name = 'imss.ini' AND section = 'ldap-cache' AND name = 'ldap_sched_sync'");
		// With the flag set, the list is rebuilt from stored settings, which hold nothing, so the
		// unsaved entry vanishes. The flag is then cleared to an empty string.
		String page = get("/ldapList.imss");
		assertFalse(page, page.contains("ldap1.example.com"));
		assertEquals("", setting("ldap-cache", "ldap_sched_sync"));
	}

	@Test
	public void saveAndSyncOfOneServerStoresItAtOnce() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		// Offset into the request log, so that only text written by the following save is
		// searched.
		int before = requests().length();
		// With a single server the save and synchronization finish within the request.
		String page = post("/saveAndSynLdap.imss");
		assertTrue(page, page.contains("ldap1.example.com:389"));
		assertEquals("ldap1.example.com", setting("LDAP_SVR_1", "host"));
		assertEquals("yes", setting("LDAP_SVR_1", "enable"));
		assertEquals("dc=example,dc=com", setting("LDAP_SVR_1", "baseDN"));
		assertEquals("Server ldap1.example.com", setting("LDAP_SVR_1", "description"));
		// Each entry takes two server sections. The blank second server of entry 1 is stored in
		// LDAP_SVR_2 as disabled.
		assertEquals("no", setting("LDAP_SVR_2", "enable"));
		assertEquals("1", setting("LDAP", "server_num"));
		assertEquals("0", setting("LDAP", "access_type"));
		assertEquals("0", setting("LDAP", "enabled_server"));
		assertEquals("0", setting("ldap-cache", "sync_status"));
		assertTrue(requests().substring(before).contains("restartService 2"));
		// a fresh visit reads the stored entry back, with the time of the update and its description
		page = get("/initConnLDAP.imss");
		assertTrue(page, page.contains("ldap1.example.com:389"));
		// last_update_time holds seconds since the epoch, so it is multiplied by 1000 for Date and
		// formatted in the local time zone as the page shows it.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(setting("LDAP", "last_update_time")) * 1000));
		assertTrue(page, page.contains("<td>" + time + "</td>"));
		assertTrue(get("/editLdap.imss?index=0").contains("value=\"Server ldap1.example.com\""));
	}

	@Test
	public void saveAndSyncOfSeveralServersRunsInTheBackground() throws Exception {
		// An account with auth_type 1 and EUQ switched on let the test see both being turned off
		// when several servers are enabled.
		sqlUpdate("INSERT INTO tb_admin (name, password, auth_type) VALUES ('ldapadmin', 'x', 1)");
		EuqJNI.enableEuq();
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		add("ldap2.example.com");
		// Two entries make the synchronization run in the background, so the page only announces
		// it and waitForSync waits for the end.
		String page = post("/saveAndSynLdap.imss");
		assertTrue(page, page.contains("The LDAP servers are being synchronized."));
		page = waitForSync();
		assertTrue(page, page.contains("<span class=\"syncStatus\">done</span>"));
		assertEquals("2", setting("LDAP", "server_num"));
		assertEquals("1", setting("LDAP", "access_type"));
		assertEquals("ldap1.example.com", setting("LDAP_SVR_1", "host"));
		// Entry 2 starts at LDAP_SVR_3 because entry 1 holds sections 1 and 2.
		assertEquals("ldap2.example.com", setting("LDAP_SVR_3", "host"));
		// several enabled entries: LDAP admin accounts and EUQ with LDAP log-on are turned off
		assertEquals("0", sqlValue("SELECT enabled FROM tb_admin WHERE name = 'ldapadmin'"));
		// The built-in admin account stays enabled.
		assertEquals("1", sqlValue("SELECT enabled FROM tb_admin WHERE name = 'admin'"));
		assertFalse(EuqJNI.isEuqEnable());
	}

	@Test
	public void failedSyncKeepsTheStoredListAndSaysSo() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		post("/saveAndSynLdap.imss");
		// Keeps the stored value so that the finally block can put it back after the test.
		String stored = setting("ldap-cache", "admin_passwd");
		// Overwrites the stored value so that the next background synchronization ends in failure.
		sqlUpdate("UPDATE tb_global_setting SET value = '00' WHERE file_name = 'imss.ini' AND section = 'ldap-cache' AND name = 'admin_passwd'");
		try {
			get("/initConnLDAP.imss");
			add("ldap2.example.com");
			add("ldap3.example.com");
			post("/saveAndSynLdap.imss");
			String page = waitForSync();
			assertTrue(page, page.contains("<span class=\"syncStatus\">failed</span>"));
			page = get("/ldapList.imss");
			assertTrue(page, page.contains("The LDAP servers could not be synchronized"));
			assertTrue(page, page.contains("ldap1.example.com:389"));
			assertFalse(page, page.contains("ldap2.example.com"));
			assertEquals("1", setting("LDAP", "server_num"));
			// After the failure the stored list keeps its single entry, and no entries are left
			// pending.
			assertEquals("0", setting("LDAP", "temp_num"));
			// the failure is told once
			page = get("/initConnLDAP.imss");
			// A second visit no longer shows the failure message.
			assertFalse(page, page.contains("could not be synchronized"));
		} finally {
			sqlUpdate("UPDATE tb_global_setting SET value = ? WHERE file_name = 'imss.ini' AND section = 'ldap-cache' AND name = 'admin_passwd'", stored);
		}
	}

	@Test
	public void disablingEveryServerWarnsAndStopsRejectingUnknownRecipients() throws Exception {
		login();
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		post("/saveAndSynLdap.imss");
		// Turns rejection of unknown recipients on, so that removing every server has something to
		// warn about and switch off.
		sqlUpdate("UPDATE tb_global_setting SET value = 'yes' WHERE file_name = 'postfix' AND name = 'reject_unknown_recipients'");
		try {
			get("/initConnLDAP.imss");
			// Deleting every entry shows the warning before anything is saved.
			String page = get("/deleteLdap.imss?selectedLdap=a");
			assertTrue(page, page.contains("unknown recipients will no longer be rejected"));
			post("/saveAndSynLdap.imss");
			// an empty list is stored as one entry with both servers disabled, counted as none
			assertEquals("no", setting("LDAP_SVR_1", "enable"));
			assertEquals("no", setting("LDAP_SVR_2", "enable"));
			assertEquals("0", setting("LDAP", "server_num"));
			assertEquals("no", sqlValue("SELECT value FROM tb_global_setting WHERE file_name = 'postfix' AND name = 'reject_unknown_recipients'"));
		} finally {
			sqlUpdate("UPDATE tb_global_setting SET value = 'no' WHERE file_name = 'postfix' AND name = 'reject_unknown_recipients'");
		}
	}

	@Test
	public void readOnlyAdminCannotSaveAndMoreThanTwentyEntriesAreRefused() throws Exception {
		// The password is stored as the hex SHA-256 of its UTF-8 bytes. system_readonly makes this
		// account view-only.
		sqlUpdate("INSERT INTO tb_admin (name, password, system_readonly) VALUES ('viewer', encode(sha256(convert_to('view1234', 'UTF8')), 'hex'), 1)");
		post("/login.imss", "userName", "viewer", "password", "view1234");
		get("/initConnLDAP.imss");
		add("ldap1.example.com");
		String page = post("/saveAndSynLdap.imss");
		assertTrue(page, page.contains("Your account may only view these settings."));
		// The refused save stored nothing.
		assertEquals(null, setting("LDAP", "server_num"));

		// Dropping the cookie starts a new session before logging in as the full administrator.
		cookie = null;
		login();
		get("/initConnLDAP.imss");
		// Adds 21 disabled entries, one more than the save accepts.
		for (int i = 1; i <= 21; i++) {
			add("10.0.1." + i, "389", "", "", "");
		}
		page = post("/saveAndSynLdap.imss");
		assertTrue(page, page.contains("At most 20 LDAP server entries can be saved."));
		assertEquals(null, setting("LDAP", "server_num"));
	}
}
