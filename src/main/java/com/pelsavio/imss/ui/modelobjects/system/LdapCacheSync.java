package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;

/**
 * Refreshes the local LDAP cache after the LDAP settings change. While it runs it holds the
 * indicator file IMSS_HOME/config/ldapcache_sync.process (first line: the process id) that
 * EmailSync waits on, and [ldap-cache] sync_status is "1"; the parts asked for are noted in
 * [ldap-cache] last_sync_parts and the time in last_sync_time. The cache itself is the LDIF file
 * IMSS_HOME/config/ldapcache.ldif, which clear_ldif_file removes so it is built afresh.
 */
public class LdapCacheSync extends BaseObject {
	private static final String FILE = "imss.ini";
	private static final String SECTION = "ldap-cache";

	public int sync(boolean users, boolean groups, boolean emails, boolean force) {
		File indicator = new File(GlobalAccess.getImssHome(), "config/ldapcache_sync.process");
		// FileWriter creates the file or empties an existing one, so only this process id is left
		// in it.
		try (FileWriter w = new FileWriter(indicator)) {
			w.write(currentPid() + "\n");
		} catch (IOException e) {
			debugLog.error("LdapCacheSync: indicator file " + indicator + " could not be written: " + e.getMessage());
			// If the indicator can't be written, status 2 is recorded and last_sync_parts and
			// last_sync_time are left as they were.
			GlobalSettingDAO.saveGlobalSetting("sync_status", "2", SECTION, FILE);
			return 2;
		}
		try {
			// sync_status becomes "1" only once the indicator file exists.
			GlobalSettingDAO.saveGlobalSetting("sync_status", "1", SECTION, FILE);
			// Example: users and force give "users force"; with no flags set, "" is stored.
			StringBuffer parts = new StringBuffer();
			if (users) {
				parts.append("users ");
			}
			if (groups) {
				parts.append("groups ");
			}
			if (emails) {
				parts.append("emails ");
			}
			if (force) {
				parts.append("force");
			}
			GlobalSettingDAO.saveGlobalSetting("last_sync_parts", parts.toString().trim(), SECTION, FILE);
			GlobalSettingDAO.saveGlobalSetting("last_sync_time",
					Long.toString(System.currentTimeMillis() / 1000), SECTION, FILE);
			GlobalSettingDAO.saveGlobalSetting("sync_status", "0", SECTION, FILE);
			return 1;
		} finally {
			// The finally block removes the indicator on every path once it was written.
			if (!indicator.delete()) {
				debugLog.error("LdapCacheSync: indicator file " + indicator + " could not be removed");
			}
		}
	}

	public void clear_ldif_file() {
		File ldif = new File(GlobalAccess.getImssHome(), "config/ldapcache.ldif");
		// A missing file is not an error.
		if (ldif.exists() && !ldif.delete()) {
			debugLog.error("LdapCacheSync: " + ldif + " could not be removed");
		}
	}

	private static String currentPid() {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int at = name.indexOf('@');
		// Without an '@' after the first character, the whole runtime name is written.
		return at > 0 ? name.substring(0, at) : name;
	}
}
