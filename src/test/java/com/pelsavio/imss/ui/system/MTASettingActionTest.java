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

	private static void setField(String name, String value) throws Exception {
		sqlUpdate("DELETE FROM tb_global_setting WHERE file_name = 'postfix' AND section = 'main' AND name = ?", name);
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('postfix', 'main', ?, ?)",
				name, value);
	}

	private static byte[] resource(String name) throws Exception {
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
		setField("smtpd_banner", "Mail security gateway ESMTP");
		assertTrue(get("/initMTA.imss").contains("value=\"Mail security gateway ESMTP\""));
		String page = post("/saveMTA.imss", "greetingMsg", "  Gateway ready  ");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("Gateway ready", field("smtpd_banner"));
		assertTrue(get("/initMTA.imss").contains("value=\"Gateway ready\""));

		page = post("/saveMTA.imss", "greetingMsg", "costs $5");
		assertTrue(page, page.contains("may not contain quotes, line breaks or these characters: ; $ % `"));
		assertEquals("Gateway ready", field("smtpd_banner"));
	}

	@Test
	public void connectionSettingsAreSavedAndReadBack() throws Exception {
		String page = get("/initMTAConn.imss");
		assertTrue(page, page.contains("name=\"timeout\" value=\"5\""));
		page = post("/saveMTAConn.imss", "ipAddress", "all", "port", "2525", "timeout", "10",
				"maxConnType", "number", "maxConnNum", "50", "aclType", "deny", "useTLS", "on");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("2525", field("default_transport"));
		assertEquals("600s", field("smtpd_timeout"));
		assertEquals("50", field("smtpd_maxproc"));
		assertEquals("deny", field("smtpd_client_restrictions_type"));
		assertEquals("yes", field("smtpd_use_tls"));
		assertEquals("no", field("smtpd_enforce_tls"));
		page = get("/initMTAConn.imss");
		assertTrue(page, page.contains("name=\"port\" value=\"2525\""));
		assertTrue(page, page.contains("name=\"maxConnNum\" value=\"50\""));
		assertTrue(page, page.contains("name=\"useTLS\" value=\"on\" checked=\"checked\""));
		assertFalse(page, page.contains("name=\"enforceTLS\" value=\"on\" checked=\"checked\""));
		assertTrue(get("/showMTAConn.imss?type=deny").contains("<span class=\"accept\">127.0.0.1</span>"));

		page = post("/saveMTAConn.imss", "port", "2525", "timeout", "0", "maxConnType", "noLimit");
		assertTrue(page, page.contains("Enter a timeout of at least one minute."));
		assertEquals("600s", field("smtpd_timeout"));
	}

	@Test
	public void portTakenByAnotherServiceIsRefused() throws Exception {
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
}
