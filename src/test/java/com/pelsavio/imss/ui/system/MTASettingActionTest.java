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
		assertTrue(get("/initMTA.imss").contains("value=\"Mail security gateway ESMTP\""));
		String page = post("/saveMTA.imss", "greetingMsg", "  Gateway ready  ");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("Gateway ready", field("smtpd_banner"));
		assertTrue(get("/initMTA.imss").contains("value=\"Gateway ready\""));

		page = post("/saveMTA.imss", "greetingMsg", "costs $5");
		assertTrue(page, page.contains("may not contain quotes, line breaks or these characters: ; $ % `"));
		assertEquals("Gateway ready", field("smtpd_banner"));
	}
}
