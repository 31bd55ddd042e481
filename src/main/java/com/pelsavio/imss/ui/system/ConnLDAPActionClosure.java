package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The background part of "save and synchronize" on the LDAP connections screen. With more than
 * one enabled entry the servers are reached through the LDAP cache on the master host, so the new
 * list is checked before it is applied: each enabled server of each enabled entry must accept the
 * entry's account and hold each of its base DNs, and the cache on the master must accept its
 * manager account ([ldap-cache] admin_passwd). The result goes to the action's processSyncResult
 * (success stores the list, failure leaves sync_status "2"). With at most one enabled entry the
 * action has applied the list itself and nothing is left to do here.
 */
class ConnLDAPActionClosure implements Runnable {
	private static final Log debugLog = LogFactory.getLog("debug");

	static final String CACHE_MANAGER = "cn=manager,dc=ldapcache,dc=local";
	static final int CACHE_PORT = 389;

	private final ConnLDAPAction action;
	private final int enabledNum;
	private final ArrayList ldapList;
	private final String warnPrefilter;

	ConnLDAPActionClosure(ConnLDAPAction action, int enabledNum, ArrayList ldapList, String warnPrefilter) {
		this.action = action;
		this.enabledNum = enabledNum;
		this.ldapList = ldapList;
		this.warnPrefilter = warnPrefilter;
	}

	/**
	 * With at most one enabled entry there is nothing to check. Otherwise checking stops at the
	 * first server that fails, and the cache is checked only after every server has passed.
	 */
	public void run() {
		if (enabledNum <= 1) {
			return;
		}
		boolean successful = true;
		try {
			for (Iterator itor = ldapList.iterator(); successful && itor.hasNext();) {
				ConnLDAP ldap = (ConnLDAP) itor.next();
				if (ldap.getBoolValue("enable")) {
					successful = checkServer(ldap, ldap.getValue("host"), ldap.getValue("port"));
				}
				if (successful && ldap.getBoolValue("enable_2")) {
					successful = checkServer(ldap, ldap.getValue("host_2"), ldap.getValue("port_2"));
				}
			}
			if (successful) {
				successful = checkCache(ConnLDAPAction.masterIPOf(action));
			}
		} catch (RuntimeException e) {
			debugLog.error("LDAP synchronization failed: " + e);
			successful = false;
		}
		ConnLDAPAction.reportSyncResult(action, successful, ldapList, "yes".equals(warnPrefilter), null);
	}

	private boolean checkServer(ConnLDAP ldap, String host, String portStr) {
		int vendor = Integer.parseInt(ldap.getValue("LDAP_type"));
		// "simple", in any case, selects 0. Every other value selects 1.
		int authType = ldap.getValue("authentication").equalsIgnoreCase("simple") ? 0 : 1;
		int port = Integer.parseInt(portStr);
		String user = ldap.getValue("userDN");
		String pwd = ldap.getTrueAdminPassword();
		// A missing password is sent as an empty one.
		if (pwd == null) {
			pwd = "";
		}
		int ret;
		try {
			ret = LdapJNI.authenticateUTF8(vendor, authType, host, port, user.getBytes("UTF-8"), pwd.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ret = -1;
		}
		if (ret != 0) {
			debugLog.error("LDAP synchronization: " + host + ":" + port + " refused the account (" + ret + ")");
			return false;
		}
		String baseDNs = ldap.getValue("baseDN");
		// An empty base DN setting means only the account is checked.
		if (baseDNs.length() == 0) {
			return true;
		}
		// Base DNs are separated by "|". Each one must exist on the server.
		for (String baseDN : baseDNs.split("\\|")) {
			ret = LdapJNI.checkBaseDN(vendor, authType, host, port, user, pwd, baseDN);
			if (ret != 0) {
				debugLog.error("LDAP synchronization: base DN " + baseDN + " not on " + host + ":" + port + " (" + ret + ")");
				return false;
			}
		}
		return true;
	}

	private boolean checkCache(String masterIP) {
		StringBuffer encrypted = new StringBuffer();
		GlobalSettingDAO.getGlobalSetting("admin_passwd", encrypted, "ldap-cache", "imss.ini");
		// An empty setting is not decrypted. A null result is sent as an empty password.
		String pwd = encrypted.length() == 0 ? "" : ConnLDAP.decryptPassword(encrypted.toString());
		int ret = LdapJNI.authenticate(0, 0, masterIP, CACHE_PORT, CACHE_MANAGER, pwd == null ? "" : pwd);
		if (ret != 0) {
			debugLog.error("LDAP synchronization: the LDAP cache on " + masterIP + " refused its manager (" + ret + ")");
		}
		return ret == 0;
	}
}
