package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.util.HashMap;

/**
 * The [NTP_Setting] section of imss.ini: whether the appliance sets its clock from an NTP server
 * ("enable_ntp" yes/no) and which server ("ntp_server"). Same shape as ConnBasic: the map is read
 * and written through GlobalSettingDAO, and edits are flagged until resetChangedStatus.
 */
public class ConnNTP extends BaseObject {
	@SuppressWarnings("rawtypes")
	public HashMap mapSetting = null;
	public static final String strIniFile = "imss.ini";
	public static final String strSection = "NTP_Setting";
	public final String keyEnableNTP = "enable_ntp";
	public final String keyNTPServer = "ntp_server";

	private boolean isChanged = false;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ConnNTP() {
		// Defaults leave NTP off with no server, so a fresh object passes isValid, which checks
		// the server only when enabled.
		mapSetting = new HashMap();
		mapSetting.put(keyEnableNTP, "no");
		mapSetting.put(keyNTPServer, "");
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void resetChangedStatus() {
		isChanged = false;
	}

	/** A missing key reads as "". */
	public String getValue(final String keyName) {
		Object tmpVal = mapSetting.get(keyName);
		// Values always come back trimmed, so a stored " yes " reads and validates as "yes".
		return tmpVal == null ? "" : tmpVal.toString().trim();
	}

	/** Null is stored as ""; a change is flagged when the trimmed value differs ignoring case. */
	@SuppressWarnings("unchecked")
	public void setValue(final String keyName, final String strVal) {
		String tmp = getValue(keyName);
		if (strVal == null) {
			if (tmp.length() > 0) {
				isChanged = true;
			}
		} else if (!tmp.equalsIgnoreCase(strVal.trim())) {
			isChanged = true;
		}
		mapSetting.put(keyName, strVal == null ? "" : strVal.trim());
	}

	/**
	 * "enable_ntp" must be yes or no; when yes, the server must be an IPv4 address or a host name.
	 */
	public boolean isValid() {
		String enable = getValue(keyEnableNTP);
		// Any case is accepted, for example "Yes" or "NO".
		if (!enable.equalsIgnoreCase("yes") && !enable.equalsIgnoreCase("no")) {
			debugLog.error("NTP setting enable_ntp is neither yes nor no: [" + enable + "]");
			return false;
		}
		// With "no", an empty or malformed server still passes.
		if (enable.equalsIgnoreCase("yes")) {
			String server = getValue(keyNTPServer);
			if (!Utility.isIPAddrValid(server) && !Utility.checkServerName(server)) {
				debugLog.error("NTP server is not valid: [" + server + "]");
				return false;
			}
		}
		return true;
	}
}
