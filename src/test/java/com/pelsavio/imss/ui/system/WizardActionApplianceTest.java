/*
 * Walks the appliance setup wizard step by step: network, deployment, SMTP routing, update and
 * proxy, LDAP, internal addresses, central management, activation codes, review, save, and the
 * after-registration page. The tests check each result through the returned page, through the
 * imss.ini rows in tb_global_setting, through the wizard state file and through the request log
 * under the IMSS home var directory. A before-and-after hook drops the wizard's stored keys and
 * the zone file, and resets first_wizard, so each test starts from the machine's own settings.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.framework.GlobalAccess;

/** The appliance setup wizard (WizardActionAppliance) through its pages. */
public class WizardActionApplianceTest extends ConsoleTestBase {
	/**
	 * The two parameters are the section and then the name, for one imss.ini setting.
	 */
	private static final String SETTING =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = ? AND name = ?";
	/**
	 * The state file holds key=value lines; the wizard's own keys start with wzrd., such as
	 * wzrd.hostname and wzrd.dns4_1.
	 */
	private static final File STATE = new File(GlobalAccess.getImssHome(), "var/engine-state.txt");
	/**
	 * The tests only search this log for text, such as wizard applyNetworkSettings or regToMaster
	 * with an address.
	 */
	private static final File REQUESTS = new File(GlobalAccess.getImssHome(), "var/engine-requests.log");
	private static final File TIMEZONE = new File(GlobalAccess.getImssHome(), "var/timezone");

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	/** The stand-ins start again from this machine: the wizard's stored network state and zone are dropped. */
	@Before
	@After
	public void freshStandIn() throws Exception {
		// Deleting a missing file is harmless here, because File.delete just returns false.
		TIMEZONE.delete();
		if (STATE.exists()) {
			List<String> keep = new ArrayList<String>();
			for (String line : Files.readAllLines(STATE.toPath(), StandardCharsets.UTF_8)) {
				// Only lines with the wzrd. prefix are dropped; other keys in the state file are
				// kept as they were.
				if (!line.startsWith("wzrd.")) {
					keep.add(line);
				}
			}
			Files.write(STATE.toPath(), keep, StandardCharsets.UTF_8);
		}
		// first_wizard is put back to 0 after a test as well as before one, whatever that test
		// changed.
		sqlUpdate("UPDATE tb_global_setting SET value = '0' WHERE file_name = 'imss.ini' AND section = 'general' AND name = 'first_wizard'");
	}

	private static String field(String page, String name) {
		// The pattern needs the name attribute directly followed by the value attribute. It
		// returns the first match, or null when there is none. The name is put into the pattern as
		// given, which works for the plain field names used here.
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		return m.find() ? m.group(1) : null;
	}

	private static String read(File f) throws Exception {
		// A missing file reads as an empty string, so contains checks on it give false instead of
		// throwing.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** An address of the subnet other than ip itself, for a gateway when the machine has none. */
	private static String gatewayIn(String ip, String mask) {
		String[] a = ip.split("\\."), m = mask.split("\\.");
		// The long values keep the packed 32-bit address positive for first octets of 128 and
		// above.
		long net = 0, addr = 0;
		for (int i = 0; i < 4; i++) {
			net = (net << 8) | (Integer.parseInt(a[i]) & Integer.parseInt(m[i]));
			addr = (addr << 8) | Integer.parseInt(a[i]);
		}
		long gw = net + 1 == addr ? net + 2 : net + 1;
		return (gw >> 24 & 255) + "." + (gw >> 16 & 255) + "." + (gw >> 8 & 255) + "." + (gw & 255);
	}

	@Test
	public void networkStepStartsFromThisMachineAndKeepsTheNewHostName() throws Exception {
		login();
		get("/wizardInit.imss");
		String page = get("/wizardStep1.imss?direct=init");
		// The expected host name is read from /proc, so this test needs a Linux machine.
		String machine = new String(Files.readAllBytes(new File("/proc/sys/kernel/hostname").toPath()),
				StandardCharsets.UTF_8).trim();
		assertEquals(machine, field(page, "sys_hostname"));
		String ip = field(page, "sys_ipv4_addr"), mask = field(page, "sys_ipv4_mask");
		String gw = field(page, "sys_ipv4_gateway");
		// When the machine reports no gateway, one is derived in the same subnet so that the post
		// carries a value.
		if (gw.length() == 0) {
			gw = gatewayIn(ip, mask);
		}

		page = post("/wizardStep1.imss", "direct", "next", "sys_hostname", "wizard-test", "sys_ipv4_addr", ip,
				"sys_ipv4_mask", mask, "sys_ipv4_gateway", gw, "sys_ipv4_pri_dns", "127.0.0.1",
				"sys_ipv4_sec_dns", "", "time_distance", "0", "sys_tz_cont", "America", "sys_tz_regn", "United States",
				"sys_tz_city", "New_York");
		// Moving to the Deployment heading shows the network step was accepted.
		assertTrue(page, page.contains("<h1>Deployment</h1>"));
		// The newline in the expected text makes the check match the whole value, so wizard-test
		// cannot match a longer host name.
		assertTrue(read(STATE).contains("wzrd.hostname=wizard-test\n"));
		assertTrue(read(STATE).contains("wzrd.dns4_1=127.0.0.1\n"));
		assertTrue(read(REQUESTS).contains("wizard applyNetworkSettings"));

		get("/wizardInit.imss");
		assertEquals("wizard-test", field(get("/wizardStep1.imss?direct=init"), "sys_hostname"));
		// a new session reads the time zone back
		cookie = null;
		login();
		get("/wizardInit.imss");
		page = get("/wizardStep1.imss?direct=init");
		assertEquals("America", field(page, "sys_tz_cont"));
		assertEquals("United States", field(page, "sys_tz_regn"));
		assertEquals("New_York", field(page, "sys_tz_city"));
	}

	@Test
	public void invalidHostNameOrMaskIsRefusedAndNothingChanges() throws Exception {
		login();
		get("/wizardInit.imss");
		String page = get("/wizardStep1.imss?direct=init");
		String ip = field(page, "sys_ipv4_addr"), mask = field(page, "sys_ipv4_mask");
		page = post("/wizardStep1.imss", "direct", "next", "sys_hostname", "bad host!", "sys_ipv4_addr", ip,
				"sys_ipv4_mask", mask, "sys_ipv4_gateway", "", "time_distance", "0");
		assertTrue(page, page.contains("Enter a valid host name."));
		page = post("/wizardStep1.imss", "direct", "next", "sys_hostname", "good-host", "sys_ipv4_addr", ip,
				"sys_ipv4_mask", "255.0.255.0", "sys_ipv4_gateway", "", "time_distance", "0");
		assertTrue(page, page.contains("Enter a valid IPv4 subnet mask"));
		// The hook removed every wzrd. key before the test, so any wzrd.if. key here would come
		// from one of the two refused posts.
		assertFalse(read(STATE).contains("wzrd.if."));
	}

	@Test
	public void childOfThisApplianceItselfIsRefused() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep2.imss?direct=init");
		String page = post("/wizardStep2.imss", "direct", "next", "device_role", "slave", "master_ip", "127.0.0.1");
		assertTrue(page, page.contains("The parent server address must not be an address of this appliance."));
		// The request log is not cleared between tests, so this checks that no regToMaster to that
		// address has been logged in the whole run.
		assertFalse(read(REQUESTS).contains("regToMaster 127.0.0.1"));
	}

	@Test
	public void activationCodeIsRejectedWithTheCodesOwnMessage() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep9.imss?direct=init");
		String page = post("/wizardStep9.imss", "direct", "next", "vsapiPr", "ab-cdef-ghijk-lmnop-qrstu-vwxyz-01234");
		// The page stays on the activation step, the log records that the engine refused product
		// 1, and no ActivationCode1 row is stored.
		assertTrue(page, page.contains("The virus scan activation code is not valid."));
		assertTrue(page.contains("<h1>Activation codes</h1>"));
		assertTrue(read(REQUESTS).contains("checkACcode product 1 refused"));
		assertNull(sqlValue("SELECT value FROM tb_global_setting WHERE name = 'ActivationCode1'"));
	}

	@Test
	public void relayDomainsAreAddedImportedAndRemoved() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep3.imss?direct=init");
		String page = post("/wizardAddRelay.imss", "addDomainStr", "relay.example.com");
		assertTrue(page, page.contains("<span class=\"relay\">relay.example.com</span>"));
		page = postFile("/wizardSaveImportRelay.imss", "ImportFile", "relays.txt",
				"imported.example.com\nnot a domain!\n".getBytes(StandardCharsets.UTF_8), "MergeOption", "merge");
		assertTrue(page, page.contains("<span class=\"relay\">imported.example.com</span>"));
		assertTrue(page.contains("<span class=\"relay\">relay.example.com</span>"));
		assertFalse(page.contains("not a domain!"));
		page = post("/wizardRemoveRelay.imss", "selectedRelayDomains", "relay.example.com");
		assertFalse(page, page.contains("<span class=\"relay\">relay.example.com</span>"));
		assertTrue(page.contains("<span class=\"relay\">imported.example.com</span>"));
	}

	@Test
	public void finishSavesTimeServerAndInternalAddresses() throws Exception {
		// The internal address table is emptied so that the row count saved at the end starts from
		// zero.
		sqlUpdate("DELETE FROM tb_internal_address");
		login();
		get("/wizardInit.imss");
		get("/wizardStep2.imss?direct=init");
		String page = post("/wizardStep2.imss", "direct", "next", "device_role", "master", "ntp_enable", "on",
				"ntp_server", "ntp.example.com", "deploy_edge", "on");
		assertTrue(page, page.contains("<h1>SMTP routing</h1>"));
		page = post("/wizardStep3.imss", "direct", "next");
		assertTrue(page, page.contains("<h1>Notification settings</h1>"));
		get("/wizardStep6.imss?direct=init");
		page = get("/wizardStep7.imss?direct=init");
		page = post("/wizardAddAddr.imss", "newDomain", "inside.example.com");
		page = post("/wizardAddAddr.imss", "newDomain", "gone.example.com");
		assertTrue(page, page.contains("<td class=\"addr\">gone.example.com</td>"));
		// The delete request uses id=2, and the assertions show it removes gone.example.com, the
		// second address added.
		page = get("/wizardDelAddr.imss?id=2&from=init");
		assertFalse(page, page.contains("gone.example.com"));
		// The duplicate check ignores case, so INSIDE.example.com matches inside.example.com.
		page = post("/wizardAddAddr.imss", "newDomain", "INSIDE.example.com");
		assertTrue(page, page.contains("This internal address is in the list already."));

		page = get("/wizardReview.imss");
		assertTrue(page, page.contains("<td class=\"deploy_ntp_server\">ntp.example.com</td>"));
		assertTrue(page.contains("<td class=\"interAddrCount\">2</td>"));
		page = post("/wizardSave.imss");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("yes", sqlValue(SETTING, "NTP_Setting", "enable_ntp"));
		assertEquals("ntp.example.com", sqlValue(SETTING, "NTP_Setting", "ntp_server"));
		assertEquals("0", sqlValue(SETTING, "general", "first_wizard"));
		// Deploying at the edge also turns on FoxHunterEnabled in ip-filtering and the nrs client
		// restriction in the postfix settings.
		assertEquals("yes", sqlValue(SETTING, "general", "deployed_at_edge"));
		assertEquals("yes", sqlValue(SETTING, "ip-filtering", "FoxHunterEnabled"));
		assertEquals("yes", sqlValue("SELECT value FROM tb_global_setting WHERE file_name = 'postfix' AND name = ?",
				"smtpd_client_restrictions_nrs_enabled"));
		assertEquals("1", sqlValue("SELECT COUNT(*) FROM tb_internal_address"));
		// Only inside.example.com is saved, as the one row with addr_type 0.
		assertEquals("inside.example.com", sqlValue("SELECT name FROM tb_internal_address WHERE addr_type = 0"));
	}

	private String ldapStep(String password) throws Exception {
		// Every field is fixed except the password, so the connection test passes or fails on the
		// password alone.
		return post("/wizardStep6.imss", "direct", "next", "LDAPType", "0", "EnableLDAP1", "yes",
				"LDAPServer1", "127.0.0.1", "LDAPPort1", "389", "CacheExpiration", "1440",
				"AdminAccount", "administrator@example.com", "AdminPwd", password, "BaseName", "dc=example,dc=com",
				"AuthMethod", "simple", "Description", "");
	}

	@Test
	public void ldapServerIsTestedAndItsGroupsBecomeInternalAddresses() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep6.imss?direct=init");
		String page = ldapStep("wrong");
		// With a wrong password, the connection test fails and the page stays on the LDAP step.
		assertTrue(page, page.contains("LDAP server 1: connection failed."));
		assertTrue(page.contains("<h1>LDAP settings</h1>"));

		page = ldapStep("Adm1nPass");
		assertTrue(page, page.contains("<h1>Internal addresses</h1>"));
		page = post("/wizardLdapSearchAddr.imss", "searchStr", "Sal");
		// The search for Sal returns the Sales group's DN, and the user Alice is not in the
		// results.
		assertTrue(page, page.contains("value=\"cn=Sales,ou=Groups,dc=example,dc=com\""));
		assertFalse(page.contains("Alice"));
		page = post("/wizardLdapAddAddr.imss", "ldapSearchResult", "cn=Sales,ou=Groups,dc=example,dc=com");
		assertTrue(page, page.contains("<td class=\"addr\">cn=Sales,ou=Groups,dc=example,dc=com</td><td>LDAP group</td>"));
		page = get("/wizardInitLdap.imss");
		// Opening the LDAP page again shows no search results, while the added group stays in the
		// address list.
		assertFalse(page, page.contains("value=\"cn=Sales,ou=Groups,dc=example,dc=com\""));
	}

	@Test
	public void internalAddressesAreImportedFromAFile() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep7.imss?direct=init");
		post("/wizardAddAddr.imss", "newDomain", "kept.example.com");
		String page = postFile("/wizardSaveImport.imss", "ImportFile", "domains.txt",
				"first.example.com\nsecond.example.com\nnot a domain!\n".getBytes(StandardCharsets.UTF_8),
				"MergeOption", "merge");
		assertTrue(page, page.contains("<td class=\"addr\">first.example.com</td>"));
		assertTrue(page.contains("<td class=\"addr\">second.example.com</td>"));
		assertTrue(page.contains("<td class=\"addr\">kept.example.com</td>"));
		assertTrue(page.contains("Some lines of the file are not domain names and were skipped."));
		page = postFile("/wizardSaveImport.imss", "ImportFile", "domains.txt",
				"only.example.com\n".getBytes(StandardCharsets.UTF_8), "MergeOption", "replace");
		assertTrue(page, page.contains("<td class=\"addr\">only.example.com</td>"));
		assertFalse(page.contains("kept.example.com"));
	}

	@Test
	public void afterRegisterTellsTheEngineAndFinishes() throws Exception {
		login();
		// This post comes without a wizardInit request, yet it still shows the finished page and
		// logs wizard afterRegister.
		String page = post("/wizardAfterRegister.imss");
		assertTrue(page, page.contains("<h1>Setup finished</h1>"));
		assertTrue(read(REQUESTS).contains("wizard afterRegister"));
	}

	@Test
	public void updateProxyAndCentralManagementAreSavedWithPasswordsEncrypted() throws Exception {
		login();
		get("/wizardInit.imss");
		get("/wizardStep5.imss?direct=init");
		String page = post("/wizardStep5.imss", "direct", "next", "updSrcType", "trend", "otherUpdSource", "",
				"useProxy", "on", "proxyType", "http", "proxyAddr", "proxy.example.com", "proxyPort", "8080",
				"proxyUserName", "updater", "proxyPwd", "proxy-secret");
		assertTrue(page, page.contains("<h1>LDAP settings</h1>"));
		get("/wizardStep8.imss?direct=init");
		page = post("/wizardStep8.imss", "direct", "next", "EnableTMCMAgent", "yes", "TMCMServer", "cm.example.com",
				"Protocol", "1", "HttpPort", "80", "HttpsPort", "4343", "TMCMUser", "agent", "TMCMPwd", "cm-secret");
		assertTrue(page, page.contains("<h1>Activation codes</h1>"));
		page = get("/wizardReview.imss");
		assertTrue(page, page.contains("<td class=\"tmcm_TMCMServerPort\">4343</td>"));
		post("/wizardSave.imss");

		assertEquals("proxy.example.com", sqlValue(SETTING, "Update", "ProxyURL"));
		assertEquals("yes", sqlValue(SETTING, "Update", "UseProxy"));
		String stored = sqlValue(SETTING, "Update", "ProxyPassword");
		// The stored proxy password must be non-empty and must not contain the typed text. The
		// same check is made for the central management password.
		assertTrue(stored, stored.length() > 0 && !stored.contains("proxy-secret"));
		assertEquals("cm.example.com", sqlValue(SETTING, "cmagent", "TMCM_Server"));
		assertEquals("1", sqlValue(SETTING, "cmagent", "EnableTMCMAgent"));
		stored = sqlValue(SETTING, "cmagent", "TMCM_Password");
		assertTrue(stored, stored.length() > 0 && !stored.contains("cm-secret"));

		get("/wizardInit.imss");
		page = get("/wizardStep5.imss?direct=init");
		assertEquals("proxy.example.com", field(page, "proxyAddr"));
		// The proxy password shows again in plain text on reload, so the stored form is read back
		// into the original text.
		assertEquals("proxy-secret", field(page, "proxyPwd"));
	}
}
