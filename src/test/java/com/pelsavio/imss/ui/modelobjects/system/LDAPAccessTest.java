/*
 * Checks that LDAPAccess builds its state from the LDAP settings in tb_global_setting and caches
 * it until destroy. The LDAP_SVR_1 settings hold the type, bind DN, encrypted password and base
 * DNs, while LDAP_SVR_2 is enabled and carries the host and port. The search asserted here through
 * LdapJNI must then find one user entry under the Sales base DN.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

/** The LDAP settings a search goes by, as the LDAP screen stores them. */
public class LDAPAccessTest extends ConsoleTestBase {

	/**
	 * Stores one value of imss.ini in the given section, as the LDAP screen stores it.
	 */
	private static void setting(String section, String name, String value) throws Exception {
		GlobalSettingDAO.saveGlobalSetting(name, value, section, "imss.ini");
	}

	@After
	public void clear() throws Exception {
		sqlUpdate("DELETE FROM tb_global_setting WHERE section IN ('LDAP', 'LDAP_SVR_1', 'LDAP_SVR_2')");
		LDAPAccess.destroy();
	}

	@Test
	public void searchUsesTheEnabledServerSettings() throws Exception {
		// Drops any instance left by earlier code, so that getInstance reads the settings now
		// stored, which include none for LDAP.
		LDAPAccess.destroy();
		assertFalse(LDAPAccess.getInstance().isEnabled());

		ArrayList encrypted = new ArrayList();
		// The password setting holds the encrypted form; the call puts it into the list, and the
		// first element is stored below.
		UpdateJNI.getEncryptStr("Adm1nPass", encrypted);
		setting("LDAP", "server_num", "1");
		setting("LDAP", "enabled_server", "0");
		setting("LDAP_SVR_1", "enable", "no");
		setting("LDAP_SVR_1", "LDAP_type", "0");
		setting("LDAP_SVR_1", "authentication", "simple");
		setting("LDAP_SVR_1", "userDN", "cn=Administrator,cn=Users,dc=example,dc=com");
		setting("LDAP_SVR_1", "password", (String) encrypted.get(0));
		setting("LDAP_SVR_1", "baseDN", "ou=Sales,dc=example,dc=com|ou=Groups,dc=example,dc=com");
		setting("LDAP_SVR_2", "enable", "yes");
		setting("LDAP_SVR_2", "host", "127.0.0.1");
		setting("LDAP_SVR_2", "port", "3389");
		assertFalse("kept until destroy", LDAPAccess.getInstance().isEnabled());

		// Only after destroy does getInstance read the settings again; LDAP_SVR_2 is enabled and
		// supplies the host and the port 3389.
		LDAPAccess.destroy();
		LDAPAccess ldap = LDAPAccess.getInstance();
		assertTrue(ldap.isEnabled());
		assertEquals(3389, ldap.getPort());
		assertEquals(0, ldap.getAuthMode());
		ArrayList found = new ArrayList();
		// A return of 0 means the search succeeded. Matches for the UTF-8 pattern "b*" go into
		// found, here the single DN under ou=Sales.
		assertEquals(0, LdapJNI.searchLDAPUTF8(ldap, "b*".getBytes("UTF-8"), false, found));
		assertEquals(Arrays.asList("cn=Bob Jones,ou=Sales,dc=example,dc=com"), found);
	}
}
