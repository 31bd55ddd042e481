package com.pelsavio.imss.ui.modelobjects.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.framework.GlobalAccess;

/** LDAP calls answered by the stand-in from imss_home/config/ldap-directory.txt. */
public class LdapJNITest {
	private static final String HOST = "127.0.0.1";
	private static final String ADMIN = "cn=Administrator,cn=Users,dc=example,dc=com";
	private static final String BASE = "dc=example,dc=com";
	private static final String SALES = "cn=Sales,ou=Groups,dc=example,dc=com";
	private static final String STAFF = "cn=All Staff,ou=Groups,dc=example,dc=com";

	@BeforeClass
	public static void loadNative() {
		GlobalAccess.getImssHome(); // loads the native library
	}

	private static byte[] utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void authenticationChecksThePassword() throws Exception {
		assertEquals(0, LdapJNI.authenticateUTF8(0, 0, HOST, 389, utf8(ADMIN), utf8("Adm1nPass")));
		assertEquals(0, LdapJNI.authenticate(0, 0, HOST, 389, "alice@example.com", "alice-pw"));
		assertEquals(49, LdapJNI.authenticateUTF8(0, 0, HOST, 389, utf8(ADMIN), utf8("wrong")));
		assertEquals(49, LdapJNI.authenticateUTF8(0, 0, HOST, 389, utf8("cn=Nobody,dc=example,dc=com"), utf8("")));
		assertEquals(0, LdapJNI.checkBaseDN(0, 0, HOST, 389, ADMIN, "Adm1nPass", "ou=Sales,dc=example,dc=com"));
		assertEquals(32, LdapJNI.checkBaseDN(0, 0, HOST, 389, ADMIN, "Adm1nPass", "dc=other,dc=com"));
	}

	@Test
	public void searchFiltersByPatternAndKind() throws Exception {
		ArrayList all = new ArrayList();
		assertEquals(0, LdapJNI.searchLDAPUTF8(0, 0, HOST, 389, ADMIN, "Adm1nPass", BASE, utf8("a*"), false, all));
		assertEquals(Arrays.asList(ADMIN, "cn=Alice Smith,ou=Sales,dc=example,dc=com", STAFF), all);

		ArrayList groups = new ArrayList();
		assertEquals(0, LdapJNI.searchLDAPUTF8(0, 0, HOST, 389, ADMIN, "Adm1nPass", BASE, utf8("s*"), true, groups));
		assertEquals(Arrays.asList(SALES, STAFF), groups);

		ArrayList refused = new ArrayList();
		assertEquals(49, LdapJNI.searchLDAPUTF8(0, 0, HOST, 389, ADMIN, "bad", BASE, utf8("*"), false, refused));
		assertEquals(0, refused.size());
	}

	@Test
	public void groupMembershipFollowsNestedGroups() throws Exception {
		assertEquals(0, LdapJNI.isLDAPGroupContainAnotherUTF8(0, 0, HOST, 389, ADMIN, "Adm1nPass", BASE,
				utf8("bob@example.com"), utf8(STAFF)));
		assertNotEquals(0, LdapJNI.isLDAPGroupContainAnotherUTF8(0, 0, HOST, 389, ADMIN, "Adm1nPass", BASE,
				utf8("carol@example.com"), utf8(SALES)));
	}

	@Test
	public void directSearchReturnsTheAskedAttribute() throws Exception {
		ArrayList mails = new ArrayList();
		assertEquals(0, LdapJNI.directSearchLDAPUTF8(0, 0, HOST, 389, "cn=manager,dc=ldapcache,dc=local", "cache-pw",
				"dc=ldapcache,dc=local", utf8("(mail=*@example.com)"), utf8("mail"), mails));
		assertEquals(Arrays.asList("alice@example.com", "bob@example.com", "carol@example.com"), mails);
	}
}
