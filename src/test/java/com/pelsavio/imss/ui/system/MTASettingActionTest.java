/*
 * Drives the MTA settings screens for the greeting, connections, message rules and delivery over
 * HTTP against a started console. It seeds and reads the postfix main values in tb_global_setting
 * directly. Every test logs in first. List edits stay in the session until the matching save
 * posts, and newSession drops the cookie, so read-backs come from storage rather than session
 * state. List actions repost the screen's main fields, which with() prepends to the action's own
 * fields. Tests that change the SMTP port set it back to 25, because openConn asserts that value.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class MTASettingActionTest extends ConsoleTestBase {
	/**
	 * Reads one postfix main value by name; the tests treat null as no row.
	 */
	private static final String FIELD =
			"SELECT value FROM tb_global_setting WHERE file_name = 'postfix' AND section = 'main' AND name = ?";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void logIn() throws Exception {
		login();
	}

	private static String field(String name) throws Exception {
		return sqlValue(FIELD, name);
	}

	/**
	 * Deletes before inserting, so the value is set whether or not a row existed and no second row
	 * is left behind.
	 */
	private static void setField(String name, String value) throws Exception {
		sqlUpdate("DELETE FROM tb_global_setting WHERE file_name = 'postfix' AND section = 'main' AND name = ?", name);
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('postfix', 'main', ?, ?)",
				name, value);
	}

	/** Logs in again in a new session, as an administrator coming back later. */
	private void newSession() throws Exception {
		// Without the old session cookie, values can only come from what was stored.
		cookie = null;
		login();
	}

	/** Opens the connection screen; the seeded SMTP port is 25, and every test leaves it so. */
	private String openConn() throws Exception {
		// The port check here is why tests that change the port restore it to 25.
		String page = get("/initMTAConn.imss");
		assertTrue(page, page.contains("name=\"port\" value=\"25\""));
		return page;
	}

	/**
	 * Asserts that the page has no form field with any of the given names.
	 */
	private static void assertNotOffered(String page, String... names) {
		for (String name : names) {
			assertFalse(name, page.contains("name=\"" + name + "\""));
		}
	}

	private static byte[] resource(String name) throws Exception {
		// Reads a file from /mta/ on the test classpath until read reports the end of the stream.
		try (InputStream in = MTASettingActionTest.class.getResourceAsStream("/mta/" + name)) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
			return b.toByteArray();
		}
	}

	@Test
	public void greetingIsSavedAndReadBack() throws Exception {
		// Seeds the banner so that the screen must show the stored value.
		setField("smtpd_banner", "Mail security gateway ESMTP");
		String page = get("/initMTA.imss");
		assertTrue(page, page.contains("value=\"Mail security gateway ESMTP\""));
		// the appliance keeps neither the apply flag nor the queue folder; the root domain is platform 2's
		assertNotOffered(page, "applySetting", "rootDomain", "queuePath");
		// Leading and trailing spaces are trimmed before storing.
		page = post("/saveMTA.imss", "greetingMsg", "  Gateway ready  ");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("Gateway ready", field("smtpd_banner"));
		newSession();
		assertTrue(get("/initMTA.imss").contains("value=\"Gateway ready\""));

		// A '$' is refused, and the stored banner keeps its earlier value.
		page = post("/saveMTA.imss", "greetingMsg", "costs $5");
		assertTrue(page, page.contains("may not contain quotes, line breaks or these characters: ; $ % `"));
		assertEquals("Gateway ready", field("smtpd_banner"));
	}

	@Test
	public void connectionSettingsAreSavedAndReadBack() throws Exception {
		String page = openConn();
		// The timeout field is in minutes.
		assertTrue(page, page.contains("name=\"timeout\" value=\"5\""));
		// kept on platform 2 or off the appliance only: the listening address, secure SMTP, the
		// delivery TLS choices and the list of hosts that must use TLS
		assertNotOffered(page, "ipAddress", "enableSSMTP", "ssmtpPort", "enableClientTLS", "tlsType",
				"enableEnforceTLSList", "selectedTLSList", "tlsAddrType");
		assertFalse(page, page.contains("saveImportMTATLSEnforceList"));
		// Posts a port, a 10-minute timeout, a 50-connection limit, deny mode and all three TLS
		// switches.
		page = post("/saveMTAConn.imss", "port", "2525", "timeout", "10", "maxConnType", "number",
				"maxConnNum", "50", "aclType", "deny", "useTLS", "on", "enforceTLS", "on", "useOutgoingTLS", "on");
		assertTrue(page, page.contains("The settings were saved."));
		// The SMTP port is stored under default_transport.
		assertEquals("2525", field("default_transport"));
		// 10 minutes are stored as 10 × 60 = 600 seconds with an "s" suffix.
		assertEquals("600s", field("smtpd_timeout"));
		assertEquals("50", field("smtpd_maxproc"));
		assertEquals("deny", field("smtpd_client_restrictions_type"));
		assertEquals("yes", field("smtpd_use_tls"));
		assertEquals("yes", field("smtpd_enforce_tls"));
		assertEquals("yes", field("smtp_use_tls"));
		newSession();
		page = get("/initMTAConn.imss");
		assertTrue(page, page.contains("name=\"port\" value=\"2525\""));
		assertTrue(page, page.contains("name=\"timeout\" value=\"10\""));
		assertTrue(page, page.contains("name=\"maxConnType\" value=\"number\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"maxConnNum\" value=\"50\""));
		assertTrue(page, page.contains("name=\"aclType\" value=\"deny\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"useTLS\" value=\"on\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"enforceTLS\" value=\"on\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"useOutgoingTLS\" value=\"on\" checked=\"checked\""));
		assertTrue(get("/showMTAConn.imss?type=deny").contains("<span class=\"accept\">127.0.0.1</span>"));

		// A zero timeout is refused, and the stored 600s stays.
		page = post("/saveMTAConn.imss", "port", "2525", "timeout", "0", "maxConnType", "noLimit");
		assertTrue(page, page.contains("Enter a timeout of at least one minute."));
		assertEquals("600s", field("smtpd_timeout"));
		// Put back directly so that later openConn calls find port 25.
		setField("default_transport", "25");
	}

	@Test
	public void portTakenByAnotherServiceIsRefused() throws Exception {
		openConn();
		// Port 0 lets the system pick a free port, and the socket stays bound on loopback until
		// the try block ends, so the port is busy during the save.
		try (ServerSocket other = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			int taken = other.getLocalPort();
			String page = post("/saveMTAConn.imss", "port", String.valueOf(taken), "timeout", "5", "maxConnType", "noLimit");
			assertTrue(page, page.contains("Port " + taken + " is already in use by another service."));
			assertFalse(String.valueOf(taken).equals(field("default_transport")));
		}
		// the MTA's own port is never taken by another service
		String page = post("/saveMTAConn.imss", "port", "25", "timeout", "5", "maxConnType", "noLimit");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("25", field("default_transport"));
	}

	@Test
	public void acceptAndDenyListsAreEditedImportedAndSaved() throws Exception {
		setField("smtpd_client_restrictions_allowlist", "127.0.0.1,");
		setField("smtpd_client_restrictions_denylist", "");
		openConn();
		String[] conn = { "port", "25", "timeout", "5", "maxConnType", "noLimit", "aclType", "deny" };
		post("/addMTADeny.imss", with(conn, "denyAddrType", "singleAddr", "denySingleAddr", "10.1.2.3"));
		post("/addMTADeny.imss", with(conn, "denyAddrType", "groupAddr", "denySubnetAddr", "10.2.0.0",
				"denySubnetMask", "255.255.0.0"));
		post("/addMTADeny.imss", with(conn, "denyAddrType", "singleAddr", "denySingleAddr", "127.0.0.1"));
		String page = post("/addMTADeny.imss", with(conn, "denyAddrType", "groupAddr", "denySubnetAddr", "10.3.0.0",
				"denySubnetMask", "255.0.255.0"));
		assertTrue(page, page.contains("Enter a valid subnet mask."));
		assertTrue(page, page.contains("<span class=\"deny\">10.2.0.0:255.255.0.0</span>"));
		assertFalse(page, page.contains("<span class=\"deny\">127.0.0.1</span>"));
		page = post("/removeMTADeny.imss", with(conn, "selectedDenyList", "10.1.2.3"));
		assertFalse(page, page.contains("<span class=\"deny\">10.1.2.3</span>"));

		page = postFile("/saveImportMTAAccept.imss", "ImportFile", "accept.txt",
				"192.168.1.0:255.255.255.0\nnot an address\n10.0.0.5\n".getBytes(StandardCharsets.UTF_8),
				with(conn, "MergeOption", "replace"));
		assertTrue(page, page.contains("they were skipped."));
		assertFalse(page, page.contains("<span class=\"accept\">127.0.0.1</span>"));
		assertTrue(page, page.contains("<span class=\"accept\">10.0.0.5</span>"));
		post("/addMTAAccept.imss", with(conn, "acceptAddrType", "singleAddr", "acceptSingleAddr", "172.16.0.9"));
		post("/removeMTAAccept.imss", with(conn, "selectedAllowList", "10.0.0.5"));
		page = postFile("/saveImportMTADeny.imss", "ImportFile", "deny.txt",
				"127.0.0.1\n10.9.9.9\n".getBytes(StandardCharsets.UTF_8), with(conn, "MergeOption", "merge"));
		assertTrue(page, page.contains("<span class=\"deny\">10.9.9.9</span>"));
		assertFalse(page, page.contains("<span class=\"deny\">127.0.0.1</span>"));

		page = post("/saveMTAConn.imss", conn);
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("127.0.0.1,192.168.1.0/24,172.16.0.9,", field("smtpd_client_restrictions_allowlist"));
		assertEquals("10.2.0.0/16,10.9.9.9,", field("smtpd_client_restrictions_denylist"));
		newSession();
		page = get("/initMTAConn.imss");
		// Stored prefix lengths are shown again in address:mask form.
		assertTrue(page, page.contains("<span class=\"accept\">192.168.1.0:255.255.255.0</span>"));
		assertTrue(page, page.contains("<span class=\"accept\">172.16.0.9</span>"));
		assertTrue(page, page.contains("<span class=\"deny\">10.2.0.0:255.255.0.0</span>"));
		assertTrue(page, page.contains("<span class=\"deny\">10.9.9.9</span>"));

		// A file with no name and no bytes is refused.
		page = postFile("/saveImportMTADeny.imss", "ImportFile", "", new byte[0], with(conn, "MergeOption", "merge"));
		assertTrue(page, page.contains("Choose a file that is not empty."));
	}

	/**
	 * Returns a new array of base followed by more; neither input is changed.
	 */
	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void tlsFilesAreCheckedUploadedAndDownloaded() throws Exception {
		// Clears the certificate and deletes the key and CA rows, so the tests start with nothing
		// uploaded.
		setField("smtpd_tls_cert_file_content", "");
		sqlUpdate("DELETE FROM tb_global_setting WHERE file_name = 'postfix' AND name IN "
				+ "('smtpd_tls_key_file_content', 'smtpd_tls_CAfile_content')");
		byte[] cert = resource("cert.pem");
		String[] conn = { "port", "25", "timeout", "5", "maxConnType", "noLimit" };
		openConn();
		String page = postFile("/uploadMTA.imss", "certFile", "cert.pem", cert, with(conn, "fileType", "cert"));
		assertTrue(page, page.contains("<span class=\"hasCert\">true</span>"));
		// The uploaded PEM is stored as its UTF-8 text.
		assertEquals(new String(cert, StandardCharsets.UTF_8), field("smtpd_tls_cert_file_content"));
		newSession();
		assertTrue(openConn().contains("<span class=\"hasCert\">true</span>"));
		// Download returns the stored text unchanged, with HTTP status 200.
		assertEquals(new String(cert, StandardCharsets.UTF_8), get("/downloadMTA.imss?fileType=cert"));
		assertEquals(200, lastStatus);

		// a certificate is no private key; a certificate with a broken body is no certificate
		page = postFile("/uploadMTA.imss", "privateKeyFile", "key.pem", cert, with(conn, "fileType", "privateKey"));
		assertTrue(page, page.contains("The file is not in valid PEM format."));
		// Puts a character that base64 does not use into the certificate body, so its PEM check
		// fails.
		byte[] broken = new String(cert, StandardCharsets.US_ASCII).replace("MIIB", "MI*B").getBytes(StandardCharsets.US_ASCII);
		page = postFile("/uploadMTA.imss", "caCertFile", "ca.pem", broken, with(conn, "fileType", "caCert"));
		assertTrue(page, page.contains("The file is not in valid PEM format."));
		// Neither refused upload stored a row.
		assertEquals(null, field("smtpd_tls_key_file_content"));
		assertEquals(null, field("smtpd_tls_CAfile_content"));
		// nothing stored to download: back to the page
		assertTrue(get("/downloadMTA.imss?fileType=caCert").contains("<h1>MTA connections</h1>"));
	}

	@Test
	public void messageRulesRelayDomainsAndNetworksAreSavedAndReadBack() throws Exception {
		// The size limit is stored in bytes and shown in MB: 10485760 = 10 × 1048576 shows as 10.
		setField("message_size_limit", "10485760");
		setField("relay_domains", "");
		setField("mynetworks_style", "subnet");
		setField("mynetworks", "127.0.0.0/8");
		String page = get("/initMTARule.imss");
		assertTrue(page, page.contains("name=\"maxMsgSize\" value=\"10\""));
		assertTrue(page, page.contains("<span class=\"network\">127.0.0.0:255.0.0.0</span>"));
		// the per-connection limits and the LDAP and DNS look-ups are kept on platform 2 only
		assertNotOffered(page, "maxDataSize", "maxMessages", "ldapLookup", "dnsLookup");
		// The rule form as reposted with each list action: a 20 MB limit, 500 recipients and two
		// reject switches.
		String[] rule = { "maxMsgSize", "20", "maxMsgRecipient", "500", "myNetworkStyle", "delete",
				"rejectUnknownSenderDomain", "on", "rejectUnknownReverseClient", "on" };
		post("/addMTARelay.imss", with(rule, "addDomainStr", "example.com"));
		post("/addMTARelay.imss", with(rule, "addDomainStr", "example.net"));
		post("/removeMTARelay.imss", with(rule, "selectedRelayDomains", "example.net"));
		// Merge import keeps example.com, adds example.org and skips the line that is not a
		// domain.
		page = postFile("/saveImportMTARelay.imss", "ImportFile", "relay.txt",
				"example.org\nnot a domain!\n".getBytes(StandardCharsets.UTF_8), with(rule, "MergeOption", "merge"));
		assertTrue(page, page.contains("they were skipped."));
		assertTrue(page, page.contains("<span class=\"relay\">example.org</span>"));
		assertFalse(page, page.contains("example.net"));

		post("/addMTANetwork.imss", with(rule, "addrType", "singleAddr", "singleAddr", "10.0.0.1"));
		page = post("/addMTANetwork.imss", with(rule, "addrType", "groupAddr", "subnetAddr", "192.168.5.77",
				"subnetMask", "255.255.255.0"));
		assertTrue(page, page.contains("<span class=\"network\">192.168.5.0:255.255.255.0</span>"));
		post("/removeMTANetwork.imss", with(rule, "selectedMyNetwork", "10.0.0.1"));
		page = postFile("/saveImportMTAMyNetwork.imss", "ImportFile", "net.txt",
				"172.16.3.4:255.255.0.0\n".getBytes(StandardCharsets.UTF_8), with(rule, "MergeOption", "merge"));
		assertTrue(page, page.contains("<span class=\"network\">172.16.0.0:255.255.0.0</span>"));
		assertFalse(get("/showMTARule.imss").contains("10.0.0.1"));

		page = post("/saveMTARule.imss", rule);
		assertTrue(page, page.contains("The settings were saved."));
		// 20 MB are stored as 20 × 1048576 = 20971520 bytes.
		assertEquals("20971520", field("message_size_limit"));
		assertEquals("500", field("smtpd_recipient_limit"));
		assertEquals("yes", field("reject_unknown_sender_domain"));
		// rejectUnknownRecipients was not posted, so it is stored as "no".
		assertEquals("no", field("reject_unknown_recipients"));
		assertEquals("yes", field("reject_unknown_reverse_client_hostname"));
		// Relay domains are joined with ", " in list order.
		assertEquals("example.com, example.org", field("relay_domains"));
		assertEquals("delete", field("mynetworks_style"));
		assertEquals("127.0.0.1, 127.0.0.0/8, 192.168.5.0/24, 172.16.0.0/16", field("mynetworks"));
		newSession();
		page = get("/initMTARule.imss");
		assertTrue(page, page.contains("name=\"maxMsgSize\" value=\"20\""));
		assertTrue(page, page.contains("name=\"maxMsgRecipient\" value=\"500\""));
		assertTrue(page, page.contains("name=\"rejectUnknownSenderDomain\" value=\"on\" checked=\"checked\""));
		assertFalse(page, page.contains("name=\"rejectUnknownRecipients\" value=\"on\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"rejectUnknownReverseClient\" value=\"on\" checked=\"checked\""));
		assertTrue(page, page.contains("name=\"myNetworkStyle\" value=\"delete\" checked=\"checked\""));
		assertTrue(page, page.contains("<span class=\"relay\">example.com</span>"));
		assertTrue(page, page.contains("<span class=\"relay\">example.org</span>"));
		assertTrue(page, page.contains("<span class=\"network\">192.168.5.0:255.255.255.0</span>"));
		assertTrue(page, page.contains("<span class=\"network\">172.16.0.0:255.255.0.0</span>"));

		// A recipient limit of 0 is refused, and the stored 500 stays.
		page = post("/saveMTARule.imss", "maxMsgSize", "20", "maxMsgRecipient", "0", "myNetworkStyle", "delete");
		assertTrue(page, page.contains("Enter a recipient limit of at least 1."));
		assertEquals("500", field("smtpd_recipient_limit"));
	}

	@Test
	public void everyTrustedNetworkIsWrittenInPostfixForm() throws Exception {
		get("/initMTARule.imss");
		String[] rule = { "maxMsgSize", "10", "maxMsgRecipient", "100", "myNetworkStyle", "delete" };
		postFile("/saveImportMTAMyNetwork.imss", "ImportFile", "net.txt",
				"10.0.0.0:255.0.0.0\n127.0.0.1\n".getBytes(StandardCharsets.UTF_8), with(rule, "MergeOption", "replace"));
		post("/saveMTARule.imss", rule);
		assertEquals("10.0.0.0/8, 127.0.0.1", field("mynetworks"));
	}

	private void addDeliveries(String... domainServerPort) throws Exception {
		// Takes the arguments in threes as domain, server and port; an incomplete trailing group
		// is not posted.
		for (int i = 0; i + 2 < domainServerPort.length; i += 3) {
			post("/saveAddMTADelivery.imss", "domainName", domainServerPort[i], "server", domainServerPort[i + 1],
					"port", domainServerPort[i + 2]);
		}
	}

	@Test
	public void deliveryListIsEditedSavedAndReadBack() throws Exception {
		setField("transport_maps_content", "");
		String page = get("/initMTADelivery.imss");
		// An empty list shows the range 0-0 of 0.
		assertTrue(page, page.contains("<p class=\"range\">0-0 of 0,"));
		// the default delivery list and the retry settings are kept on platform 2 only
		assertFalse(page, page.contains("Default delivery"));
		assertNotOffered(page, "selectedDefaultDelivery", "retryIntervalH", "retryIntervalM", "retryIntervalIncH",
				"retryIntervalIncM", "deliveryRetryTimes", "maximumHopCount", "masqueradeDomain", "receivedHeader");
		assertTrue(get("/addMTADelivery.imss").contains("action=\"/saveAddMTADelivery.imss\""));
		addDeliveries("a.example.com", "10.0.0.1", "25", "b.example.com", "mail.b.example.com", "2525",
				"c.example.com", "10.0.0.3", "25");
		// The domain comparison ignores case, so A.example.com counts as a duplicate of
		// a.example.com.
		page = post("/saveAddMTADelivery.imss", "domainName", "A.example.com", "server", "10.0.0.9", "port", "25");
		assertTrue(page, page.contains("A delivery entry for this domain already exists."));
		assertTrue(page, page.contains("<p class=\"range\">1-3 of 3,"));

		// Here id 2 opens the second entry added, while the delete below uses selectedDelivery 0
		// for the first.
		page = get("/editMTADelivery.imss?id=2");
		assertTrue(page, page.contains("value=\"b.example.com\""));
		assertTrue(page, page.contains("name=\"port\" value=\"2525\""));
		page = post("/saveEditMTADelivery.imss", "id", "2", "domainName", "b.example.com", "server", "10.0.0.2",
				"port", "26");
		assertTrue(page, page.contains("<td>10.0.0.2:26</td>"));
		page = post("/deleteMTADelivery.imss", "selectedDelivery", "0");
		assertFalse(page, page.contains("a.example.com"));

		page = post("/saveMTADelivery.imss");
		assertTrue(page, page.contains("The settings were saved."));
		// Each entry is stored as domain, tab, "smtp:" and server:port, ending with CRLF. An IP
		// address is put in square brackets.
		assertEquals("b.example.com\tsmtp:[10.0.0.2]:26\r\nc.example.com\tsmtp:[10.0.0.3]:25\r\n",
				field("transport_maps_content"));
		newSession();
		page = get("/initMTADelivery.imss");
		assertTrue(page, page.contains("<td>b.example.com</td><td>10.0.0.2:26</td>"));
		assertTrue(page, page.contains("<td>c.example.com</td><td>10.0.0.3:25</td>"));

		// Each line is domain,server:port. A line without that shape is skipped, and replace mode
		// drops the existing entries.
		page = postFile("/saveImportMTADelivery.imss", "ImportFile", "delivery.txt",
				"x.example.com,10.1.1.1:25\nno server here\ny.example.com,mail.y.example.com:2525\n"
						.getBytes(StandardCharsets.UTF_8), "MergeOption", "replace");
		assertTrue(page, page.contains("they were skipped."));
		page = get("/showMTADeliveryList.imss");
		assertTrue(page, page.contains("<td>y.example.com</td><td>mail.y.example.com:2525</td>"));
		assertFalse(page, page.contains("c.example.com"));
		post("/saveMTADelivery.imss");
		// A host name is written without brackets, unlike an IP address.
		assertEquals("x.example.com\tsmtp:[10.1.1.1]:25\r\ny.example.com\tsmtp:mail.y.example.com:2525\r\n",
				field("transport_maps_content"));
		newSession();
		assertTrue(get("/initMTADelivery.imss").contains("<td>y.example.com</td><td>mail.y.example.com:2525</td>"));
	}

	@Test
	public void deliveryListIsPagedAndSorted() throws Exception {
		setField("transport_maps_content", "");
		get("/initMTADelivery.imss");
		addDeliveries("c.example.com", "10.0.0.3", "25", "a.example.com", "10.0.0.5", "25",
				"e.example.com", "10.0.0.1", "25", "b.example.com", "10.0.0.4", "25", "d.example.com", "10.0.0.2", "25");
		// Five entries at two per page give pages of 2, 2 and 1, so there are three pages.
		String p0 = post("/changePageSizeMTADelivery.imss", "numPerPage", "2");
		assertTrue(p0, p0.contains("1-2 of 5, page 1 of 3"));
		assertTrue(get("/nextPageMTADelivery.imss").contains("3-4 of 5, page 2 of 3"));
		assertTrue(get("/lastPageMTADelivery.imss").contains("5-5 of 5, page 3 of 3"));
		// Next on the last page stays on the last page.
		assertTrue(get("/nextPageMTADelivery.imss").contains("5-5 of 5, page 3 of 3"));
		assertTrue(get("/prevPageMTADelivery.imss").contains("3-4 of 5, page 2 of 3"));
		assertTrue(get("/firstPageMTADelivery.imss").contains("1-2 of 5, page 1 of 3"));
		assertTrue(post("/jumpPageMTADelivery.imss", "pageNum", "3").contains("5-5 of 5, page 3 of 3"));
		// A page number past the last one goes back to page 1.
		assertTrue(post("/jumpPageMTADelivery.imss", "pageNum", "9").contains("1-2 of 5, page 1 of 3"));

		// sortDirection 1 sorts ascending: a.example.com before b.example.com, and e.example.com
		// on the last page.
		String page = get("/orderByMTADelivery.imss?orderBy=domain&sortDirection=1");
		assertTrue(page, page.indexOf("<td>a.example.com</td>") >= 0
				&& page.indexOf("<td>a.example.com</td>") < page.indexOf("<td>b.example.com</td>"));
		page = get("/lastPageMTADelivery.imss");
		assertTrue(page, page.contains("<td>e.example.com</td>"));
		page = get("/orderByMTADelivery.imss?orderBy=method&sortDirection=0");
		assertTrue(page, page.indexOf("<td>10.0.0.5:25</td>") >= 0
				&& page.indexOf("<td>10.0.0.5:25</td>") < page.indexOf("<td>10.0.0.4:25</td>"));
		assertTrue(page, page.contains("<td>a.example.com</td><td>10.0.0.5:25</td>"));
	}

	@Test
	public void storedTimeoutWithoutUnitIsInSecondsAndUnreadableIsTheDefault() throws Exception {
		// A value without a unit is read as seconds: 120 s is shown as 2 minutes.
		setField("smtpd_timeout", "120");
		assertTrue(openConn().contains("name=\"timeout\" value=\"2\""));
		// An empty value shows the default timeout of 5 minutes.
		setField("smtpd_timeout", "");
		assertTrue(get("/initMTAConn.imss").contains("name=\"timeout\" value=\"5\""));
		setField("smtpd_timeout", "300s");
	}
}
