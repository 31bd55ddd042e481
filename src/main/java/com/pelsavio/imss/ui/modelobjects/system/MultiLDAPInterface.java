package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The list of LDAP server entries in imss.ini. Entry i (from 0) keeps its two servers in sections
 * LDAP_SVR_(2i+1) and LDAP_SVR_(2i+2); [LDAP] server_num gives the count. While a change is being
 * synchronized, the edited list sits in LDAP_TEMP_n sections, counted by [LDAP] temp_num.
 */
public class MultiLDAPInterface extends BaseObject {
	private static final String FILE = "imss.ini";
	private static final String SECTION = "LDAP";

	/** Writes the entry's two server sections; 1 success, 2 failure. */
	public static int addLdapToDB(ConnLDAP ldap) {
		int ret1 = GlobalSettingDAO.saveGlobalSetting(ldap.mapSetting1, FILE, ldap.getStrSection1());
		int ret2 = GlobalSettingDAO.saveGlobalSetting(ldap.mapSetting2, FILE, ldap.getStrSection2());
		// Both sections are written even when the first write fails; 1 is returned only when both
		// succeed.
		return ret1 == 1 && ret2 == 1 ? 1 : 2;
	}

	/** Drops the LDAP_TEMP_ sections and sets temp_num to 0. */
	public static void clearTempList() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.ldap.deleteSections"))) {
			st.setString(1, FILE);
			st.setString(2, "LDAP_TEMP_%");
			st.executeUpdate();
		} catch (SQLException e) {
			debugLog.error("clearTempList failed: " + e.getMessage());
		}
		// temp_num is set to 0 even when the delete failed.
		GlobalSettingDAO.saveGlobalSetting("temp_num", "0", SECTION, FILE);
	}

	/** Adds every stored entry (ConnLDAP) to list. */
	@SuppressWarnings("rawtypes")
	public static void getLdapServerList(ArrayList list, Locale locale) {
		load(list, "LDAP_SVR_", getCount("server_num"), locale, false);
	}

	/** Adds the stored entries that have at least one server enabled. */
	@SuppressWarnings("rawtypes")
	public static void getEnabledLdapServerList(ArrayList list, Locale locale) {
		load(list, "LDAP_SVR_", getCount("server_num"), locale, true);
	}

	/** Adds the entries of the list being synchronized. */
	@SuppressWarnings("rawtypes")
	public static void getTempLdapsList(ArrayList list) {
		load(list, "LDAP_TEMP_", getCount("temp_num"), null, false);
	}

	/** True when a stored entry has a server enabled. */
	public static boolean hasEnable() {
		return countEnabled() > 0;
	}

	/** True when more than one stored entry has a server enabled. */
	public static boolean hasMultiEnabledLDAP() {
		return countEnabled() > 1;
	}

	/** True when at least one entry is stored. */
	public static boolean hasLDAP() {
		return getCount("server_num") > 0;
	}

	/** True when more than one entry is stored. */
	public static boolean hasMultiLDAP() {
		return getCount("server_num") > 1;
	}

	/** Stamps [LDAP] last_update_time (seconds since 1970) so the cache knows the list changed. */
	public static void updateLastUpdateTime() {
		GlobalSettingDAO.saveGlobalSetting("last_update_time",
				Long.toString(System.currentTimeMillis() / 1000), SECTION, FILE);
	}

	private static int countEnabled() {
		ArrayList<Object> list = new ArrayList<Object>();
		// This loads every stored entry just to count the enabled ones.
		getEnabledLdapServerList(list, null);
		return list.size();
	}

	/** [LDAP] last_update_time as local time, "" when it is not stored. */
	private static String getLastUpdateTime() {
		StringBuffer value = new StringBuffer();
		if (GlobalSettingDAO.getGlobalSetting("last_update_time", value, SECTION, FILE) != 1) {
			return "";
		}
		try {
			// The value is stored in seconds and passed in milliseconds.
			return Utility.timeToStr(Long.parseLong(value.toString().trim()) * 1000, "");
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static int getCount(String key) {
		StringBuffer value = new StringBuffer();
		if (GlobalSettingDAO.getGlobalSetting(key, value, SECTION, FILE) != 1) {
			return 0;
		}
		try {
			// A missing or unparsable count reads as 0, which yields an empty list.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void load(ArrayList list, String prefix, int count, Locale locale, boolean enabledOnly) {
		// Read once and shared by every entry of this load.
		String time = getLastUpdateTime();
		for (int i = 0; i < count; i++) {
			ConnLDAP ldap = new ConnLDAP(i);
			// Example: i = 2 reads sections 5 and 6 of the prefix.
			ldap.setStrSection1(prefix + (2 * i + 1));
			ldap.setStrSection2(prefix + (2 * i + 2));
			// Read results are ignored; a section that can't be read leaves the map as ConnLDAP
			// built it.
			GlobalSettingDAO.getGlobalSetting(ldap.mapSetting1, FILE, ldap.getStrSection1());
			GlobalSettingDAO.getGlobalSetting(ldap.mapSetting2, FILE, ldap.getStrSection2());
			// Reset after reading so that loading does not count as an edit.
			ldap.resetChangedStatus();
			if (locale != null) {
				ldap.setLocale(locale);
			}
			// An entry counts as enabled when either of its servers' flags is set.
			if (enabledOnly && !ldap.getBoolValue("enable") && !ldap.getBoolValue("enable_2")) {
				continue;
			}
			// Only entries with isEnable() true get the last update time.
			if (ldap.isEnable()) {
				ldap.setLastUpdateTime(time);
			}
			list.add(ldap);
		}
	}
}
