/*
 * Declares static native entry points for LDAP authentication, base DN and account checks, search,
 * browse and group containment. Calling one before its native library is linked throws
 * UnsatisfiedLinkError. Each call takes connection settings (isSLL, port, host, version), returns
 * an int status, and the search and browse forms fill a caller-supplied ArrayList.
 */
package com.pelsavio.imss.ui.modelobjects.jni;

import java.util.ArrayList;

import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

public class LdapJNI {
	public native static int authenticate(int isSLL, int portnum, String host_ip_addr, int version, String username, String cifspwd);
	public native static int authenticateUTF8(int isSLL, int portnum, String host_ip_addr, int version, byte[] username, byte[] cifspwd);
	public native static int checkBaseDN(int isSLL, int portnum, String host_ip_addr, int version, String username, String cifspwd, String baseDN);
	public native static int isAccountExist(int isSLL, int portnum, String host_ip_addr, int version, String bindDN, String passwd, String baseDN, String userDN);
	public native static int searchLDAPUTF8(int isSLL, int portnum, String host_ip_addr, int version, String bindDN, String passwd, String baseDN, byte[] baseDN_len, boolean isGroup, ArrayList searchlist);
	/**
	 * Takes an LDAPAccess object in place of the seven leading connection and DN arguments of the
	 * overload above.
	 */
	public native static int searchLDAPUTF8(LDAPAccess ldapAccess, byte[] baseDN_len, boolean isGroup, ArrayList searchlist);
	public native static int directSearchLDAPUTF8(int isSLL, int portnum, String host_ip_addr, int version, String bindDN, String passwd, String baseDN, byte[] filter, byte[] attribute, ArrayList resultlist);
	public native static int browseLDAP(int isSLL, int portnum, String host_ip_addr, int version, String bindDN, String passwd, String baseDN, boolean isGroup, ArrayList browselist);
	public native static int isLDAPGroupContainAnotherUTF8(int isSLL, int portnum, String host_ip_addr, int version, String bindDN, String passwd, String parentDN, byte[] baseDN_len, byte[] userDN_len);
}
