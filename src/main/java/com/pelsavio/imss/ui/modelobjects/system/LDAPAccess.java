package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The LDAP server the console queries (rule routes, internal addresses, EUQ groups), read from the
 * LDAP settings in imss.ini: [LDAP] names the enabled entry (enabled_server) among server_num
 * entries; entry i keeps its settings in LDAP_SVR_(2i+1) and its second server's enable/host/port in
 * LDAP_SVR_(2i+2). The first enabled server of the entry is used. One instance is kept until
 * destroy(), which callers run after the settings change.
 */
public class LDAPAccess extends BaseObject {
	private static final String INI = "imss.ini";
	private static LDAPAccess instance;

	private boolean enabled;
	private int venderType;
	private int authMode;
	private String host = "";
	private int port = 389;
	private String username = "";
	private String password = "";
	private String baseDN = "";

	private LDAPAccess() {
	}

	/** The LDAP settings, read on first use; null when they can't be read. */
	public static synchronized LDAPAccess getInstance() {
		if (instance == null) {
			// A null result is not kept, so each later call tries the read again until one
			// succeeds.
			instance = load();
		}
		return instance;
	}

	/** Drops the kept settings, so the next getInstance() reads them again. */
	public static synchronized void destroy() {
		instance = null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static LDAPAccess load() {
		HashMap general = new HashMap();
		if (GlobalSettingDAO.getGlobalSetting(general, INI, "LDAP") != 1) {
			return null;
		}
		LDAPAccess access = new LDAPAccess();
		// A missing or unparsable server_num counts as 1, and 0 or less is raised to 1, so entry 0
		// is always a candidate.
		int count = Math.max(1, toInt(general.get("server_num"), 1));
		int chosen = toInt(general.get("enabled_server"), 0);
		// the entry [LDAP] names first, then the others in order
		List order = new ArrayList();
		// Example: count 3 and enabled_server 1 give the order 1, 0, 2. An out-of-range
		// enabled_server such as 5 is listed first but skipped below.
		order.add(Integer.valueOf(chosen));
		for (int i = 0; i < count; i++) {
			if (i != chosen) {
				order.add(Integer.valueOf(i));
			}
		}
		// The loop stops at the first entry with an enabled server; later entries are not read.
		for (int k = 0; k < order.size() && !access.enabled; k++) {
			int i = ((Integer) order.get(k)).intValue();
			if (i < 0 || i >= count) {
				continue;
			}
			HashMap first = new HashMap();
			HashMap second = new HashMap();
			// Either section failing to read makes the whole result null, even when a later entry
			// could have been used. Entry 1, for example, reads LDAP_SVR_3 and LDAP_SVR_4.
			if (GlobalSettingDAO.getGlobalSetting(first, INI, "LDAP_SVR_" + (2 * i + 1)) != 1
					|| GlobalSettingDAO.getGlobalSetting(second, INI, "LDAP_SVR_" + (2 * i + 2)) != 1) {
				return null;
			}
			// When both servers are enabled, the first wins. Only host and port come from the
			// chosen server; type, authentication, account and base DN always come from the first
			// section.
			HashMap server = isYes(first.get("enable")) ? first : isYes(second.get("enable")) ? second : null;
			if (server == null) {
				continue;
			}
			access.enabled = true;
			access.host = text(server.get("host"));
			access.port = toInt(server.get("port"), 389);
			access.venderType = toInt(first.get("LDAP_type"), 0);
			// Any value other than "simple", including a missing one, gives 1.
			access.authMode = "simple".equalsIgnoreCase(text(first.get("authentication"))) ? 0 : 1;
			access.username = text(first.get("userDN"));
			access.password = decrypt(text(first.get("password")));
			access.baseDN = text(first.get("baseDN"));
		}
		// With no enabled server, the result is not null: it has enabled false, host "" and port
		// 389.
		return access;
	}

	/** The admin password is kept encrypted (ConnLDAP.encryptPassword). */
	@SuppressWarnings("rawtypes")
	private static String decrypt(String stored) {
		// stored is never null here, because text() turns null into "".
		if (stored.length() == 0) {
			return "";
		}
		List result = new ArrayList();
		UpdateJNI.getDecryptStr(stored, result);
		return result.isEmpty() ? "" : (String) result.get(0);
	}

	private static boolean isYes(Object val) {
		return "yes".equalsIgnoreCase(text(val));
	}

	private static String text(Object val) {
		return val == null ? "" : val.toString().trim();
	}

	private static int toInt(Object val, int dflt) {
		try {
			return Integer.parseInt(text(val));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** True when a server of the chosen entry is enabled. */
	public boolean isEnabled() {
		return enabled;
	}

	/** The server type (LDAP_type): 0 and 6 are Active Directory. */
	public int getVenderType() {
		return venderType;
	}

	/** 0 simple authentication, 1 Kerberos. */
	public int getAuthMode() {
		return authMode;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** The admin account (bind DN). */
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/** One base DN or several split by '|'. */
	public String getBaseDN() {
		return baseDN;
	}
}
