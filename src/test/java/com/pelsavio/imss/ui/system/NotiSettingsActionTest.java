/*
 * Posts the notification settings form and checks the result page and the imss.ini rows stored in
 * tb_global_setting. The console starts once for the class, and each test logs in and requests
 * initNotiSetting before saving, except the test that leaves that request out on purpose.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class NotiSettingsActionTest extends ConsoleTestBase {
	/**
	 * The two parameters are the section and then the setting name, and the query reads back one
	 * imss.ini value.
	 */
	private static final String SECTION =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = ? AND name = ?";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	private String save(String toAddrs, String serverIP) throws Exception {
		// Only the recipients and the SMTP host vary between tests; the port, sender, charset,
		// header and footer stay fixed.
		return post("/saveNotiSetting.imss", "toAddrs", toAddrs, "senderEmail", "mailer@example.com",
				"serverIP", serverIP, "smptport", "2525", "prefCharSet", "ISO-8859-1", "msgHeader", "Head",
				"msgFooter", "Foot", "snmpServer", "", "snmpCommunity", "public");
	}

	@Test
	public void savedSettingsAreShownAfterReload() throws Exception {
		login();
		get("/initNotiSetting.imss");
		String page = save("ops@example.com;boss@example.com", "mail.example.com");
		assertTrue(page, page.contains("The settings were saved."));
		// Host and port are posted as separate fields but stored joined, so mail.example.com and
		// 2525 read back as mail.example.com:2525.
		assertEquals("mail.example.com:2525", sqlValue(SECTION, "General-Notification", "SMTPServer"));
		assertEquals("ISO-8859-1", sqlValue(SECTION, "MessageModule", "DefaultSourceCharset"));

		page = get("/initNotiSetting.imss");
		assertTrue(page, page.contains("value=\"ops@example.com;boss@example.com\""));
		assertTrue(page.contains("value=\"mail.example.com\""));
		assertTrue(page.contains("value=\"2525\""));
	}

	@Test
	public void malformedRecipientShowsErrorAndSavesNothing() throws Exception {
		login();
		get("/initNotiSetting.imss");
		// The current value is read first, so the check holds whatever recipients an earlier test
		// left stored.
		String before = sqlValue(SECTION, "General-Notification", "ToAddress");
		String page = save("not an address", "127.0.0.1");
		assertTrue(page, page.contains("Enter valid recipient e-mail addresses"));
		assertEquals(before, sqlValue(SECTION, "General-Notification", "ToAddress"));
	}

	@Test
	public void saveWithoutInitGoesToError() throws Exception {
		login();
		// Unlike the other tests, no initNotiSetting request comes before this save, and the
		// success message must be absent.
		String page = save("ops@example.com", "127.0.0.1");
		assertTrue(page, !page.contains("The settings were saved."));
	}
}
