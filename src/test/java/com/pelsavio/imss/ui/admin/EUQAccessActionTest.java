package com.pelsavio.imss.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

/** The EUQ access screen: settings, the LDAP groups allowed to use the end-user console, the keytab. */
public class EUQAccessActionTest extends ConsoleTestBase {
	private static final String SALES = "cn=Sales,ou=Groups,dc=example,dc=com";
	private static final String ENGINEERING = "cn=Engineering,ou=Groups,dc=example,dc=com";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void seed() throws Exception {
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('imss.ini', 'LDAP', 'mail_attr', 'mail') ON CONFLICT DO NOTHING");
		login();
	}

	@After
	public void restore() throws Exception {
		sqlUpdate("UPDATE tb_global_setting SET value = CASE name WHEN 'enable' THEN 'no' WHEN 'keep_days' THEN '7'"
				+ " WHEN 'customized_login_msg' THEN '' WHEN 'ReleaseAlt_EndUser' THEN 'deliver' ELSE value END"
				+ " WHERE file_name = 'imss.ini' AND section = 'euq'");
		sqlUpdate("DELETE FROM tb_euq_ldap_group");
		sqlUpdate("DELETE FROM tb_global_setting WHERE section IN ('LDAP_SVR_1', 'LDAP_SVR_2')"
				+ " OR (section = 'LDAP' AND name = 'enabled_server')");
		sqlUpdate("UPDATE tb_global_setting SET value = '0' WHERE section = 'LDAP' AND name = 'server_num'");
		LDAPAccess.destroy();
		EuqJNI.disableDlMaintain();
		File keytab = new File(GlobalAccess.getImssHome(), "UI/euqUI/ROOT/WEB-INF/classes/euq.keytab");
		keytab.delete();
		sqlUpdate("DELETE FROM tb_euq_sso_info WHERE file_name = ?", keytab.getPath());
	}

	@Test
	public void settingsAreShownAndSavedWithTheDistributionListSwitch() throws Exception {
		EuqJNI.disableDlMaintain();
		String page = get("/initEuqAccess.imss");
		assertTrue(page, page.contains("name=\"keepDays\" value=\"7\""));
		assertTrue(page.contains("name=\"enableDlMaintain\" value=\"on\">"));

		page = post("/euqAccess.imss", "actionType", "searchSave", "enableAccess", "on", "enableDlMaintain", "on",
				"keepDays", "14", "maxApprovedSenders", "20", "euqLoginMsg", "Welcome");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("yes", setting("enable"));
		assertEquals("14", setting("keep_days"));
		assertEquals("Welcome", setting("customized_login_msg"));
		assertEquals("reprocess", setting("ReleaseAlt_EndUser"));
		assertTrue(EuqJNI.isDlMaintainEnable());

		// Kerberos without a keytab principal is turned off
		page = post("/euqAccess.imss", "actionType", "searchSave", "enableKerberos", "on", "enableDlMaintain", "on",
				"keepDays", "14", "maxApprovedSenders", "20", "euqLoginMsg", "Welcome");
		assertTrue(page, page.contains("Kerberos single sign-on was turned off"));
		assertEquals("no", setting("enable_sso_kerberos"));
		assertEquals("no", setting("enable_sso"));

		StringBuilder longMsg = new StringBuilder();
		for (int i = 0; i < 1001; i++) {
			longMsg.append('x');
		}
		page = post("/euqAccess.imss", "actionType", "searchSave", "keepDays", "30", "maxApprovedSenders", "20",
				"euqLoginMsg", longMsg.toString());
		assertTrue(page.contains("The log-on message may have at most 1000 characters."));
		assertEquals("14", setting("keep_days"));
	}

	@Test
	public void ldapGroupsAreSearchedBrowsedAddedRemovedAndSaved() throws Exception {
		ArrayList encrypted = new ArrayList();
		UpdateJNI.getEncryptStr("Adm1nPass", encrypted);
		sqlUpdate("UPDATE tb_global_setting SET value = '1' WHERE section = 'LDAP' AND name = 'server_num'");
		String[][] server = { { "enable", "yes" }, { "LDAP_type", "0" }, { "authentication", "simple" },
				{ "userDN", "cn=Administrator,cn=Users,dc=example,dc=com" }, { "password", (String) encrypted.get(0) },
				{ "baseDN", "dc=example,dc=com" }, { "host", "127.0.0.1" }, { "port", "389" } };
		for (String[] s : server) {
			sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('imss.ini', 'LDAP_SVR_1', ?, ?)", s[0], s[1]);
		}
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('imss.ini', 'LDAP_SVR_2', 'enable', 'no')");

		get("/initEuqAccess.imss");
		String page = post("/euqAccess.imss", "actionType", "search", "ldapSearchString", "Sal");
		assertTrue(page, page.contains("found: " + SALES));
		assertFalse(page.contains("found: " + ENGINEERING));
		page = post("/euqAccess.imss", "actionType", "searchAdd", "ldapGrpSelected", SALES);
		assertTrue(page, page.contains("selected: " + SALES));

		page = post("/euqAccess.imss", "actionType", "switchToBrowse");
		assertTrue(page, page.contains("found: " + ENGINEERING));
		page = post("/euqAccess.imss", "actionType", "browseAdd", "ldapGrpSelected", ENGINEERING);
		page = post("/euqAccess.imss", "actionType", "browseDelete", "selectedDeleteGroups", "0");
		assertFalse(page, page.contains("selected: " + SALES));
		assertTrue(page.contains("selected: " + ENGINEERING));

		post("/euqAccess.imss", "actionType", "browseSave", "keepDays", "7", "maxApprovedSenders", "50", "euqLoginMsg", "");
		assertEquals(ENGINEERING, sqlValue("SELECT string_agg(entity_name, ';') FROM tb_euq_ldap_group"));
		assertTrue(get("/initEuqAccess.imss").contains("selected: " + ENGINEERING));
	}

	@Test
	public void keytabUploadChecksSizeAndFormatAndNamesThePrincipal() throws Exception {
		get("/initEuqAccess.imss");
		assertTrue(upload(new byte[10 * 1024 + 1]).contains("The keytab file is not valid."));
		assertTrue(upload("not a keytab".getBytes(StandardCharsets.UTF_8)).contains("The keytab file is not valid."));
		File installed = new File(GlobalAccess.getImssHome(), "UI/euqUI/ROOT/WEB-INF/classes/euq.keytab");
		assertFalse(installed.exists());

		String page = upload(keytab("EXAMPLE.COM", "HTTP", "euq.example.com"));
		assertTrue(page, page.contains("Keytab principal: HTTP/euq.example.com@EXAMPLE.COM"));
		assertTrue(installed.exists());
		// registered for the end-user console's hosts: a row of tb_euq_sso_info and a version in euq_sso.info
		assertEquals(installed.getPath(), sqlValue("SELECT source_path FROM tb_euq_sso_info WHERE file_name = ?", installed.getPath()));
		File info = new File(GlobalAccess.getImssHome(), "config/euq_sso.info");
		assertTrue(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8).contains("\nkeytab="));
	}

	private static String setting(String name) throws Exception {
		return sqlValue("SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = 'euq' AND name = ?", name);
	}

	/** A keytab (format 0x502) with one entry for the principal. */
	private static byte[] keytab(String realm, String... components) throws Exception {
		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		DataOutputStream e = new DataOutputStream(entry);
		e.writeShort(components.length);
		e.writeShort(realm.length());
		e.writeBytes(realm);
		for (String c : components) {
			e.writeShort(c.length());
			e.writeBytes(c);
		}
		e.writeInt(3); // name type: service and host
		e.writeInt(1700000000); // timestamp
		e.writeByte(2); // key version
		e.writeShort(18); // aes256
		e.writeShort(32);
		e.write(new byte[32]);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		f.writeByte(5);
		f.writeByte(2);
		f.writeInt(entry.size());
		f.write(entry.toByteArray());
		return file.toByteArray();
	}

	/** Multipart POST of a keytab file to /uploadEuqKeytab.imss. */
	private String upload(byte[] data) throws Exception {
		String boundary = "----euqtest" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/uploadEuqKeytab.imss").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Cookie", cookie);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"keytabFile\"; filename=\"http.keytab\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
