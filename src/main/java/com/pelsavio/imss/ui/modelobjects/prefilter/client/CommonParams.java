package com.pelsavio.imss.ui.modelobjects.prefilter.client;

import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The prefilter client's settings, kept with the global settings as file "prefilter.ini":
 * section "General" holds the gateway account (gw_user) the prefilter service knows this gateway
 * by; section "Proxy" the proxy the client reaches the service through.
 */
public class CommonParams {
	private static final Log debugLog = LogFactory.getLog("debug");

	private static final String FILE = "prefilter.ini";
	private static final String SECTION_GENERAL = "General";
	private static final String SECTION_PROXY = "Proxy";

	/** The gateway account registered with the prefilter service, or null when none is set. */
	public static String getGw_user() {
		StringBuffer value = new StringBuffer();
		// Any result but 1 from GlobalSettingDAO means no value, so a read error also gives null.
		if (GlobalSettingDAO.getGlobalSetting("gw_user", value, SECTION_GENERAL, FILE) != 1) {
			return null;
		}
		return value.toString();
	}

	/**
	 * Stores the proxy the prefilter client connects through (type such as HTTP or SOCKS5, address,
	 * port, user name and the password in clear, as the client hands it to the proxy). An empty
	 * address means no proxy. False when the port is not a port number or the settings could not be
	 * saved.
	 */
	public static boolean setAndStoreProxySettings(String type, String addr, String port, String user, String pwd) {
		String p = port == null ? "" : port.trim();
		// An empty port is allowed and stored as "".
		if (p.length() > 0) {
			try {
				int n = Integer.parseInt(p);
				// Example: "8080" passes; "0", "70000" and "80a" return false before anything is
				// saved.
				if (n < 1 || n > 65535) {
					debugLog.error("[CommonParams] proxy port out of range: " + p);
					return false;
				}
			} catch (NumberFormatException e) {
				debugLog.error("[CommonParams] proxy port is not a number: " + p);
				return false;
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Type and address are trimmed, but user and password are stored exactly, since spaces may
		// belong to them; null becomes "".
		map.put("proxy_type", type == null ? "" : type.trim());
		map.put("proxy_addr", addr == null ? "" : addr.trim());
		map.put("proxy_port", p);
		map.put("proxy_user", user == null ? "" : user);
		map.put("proxy_pwd", pwd == null ? "" : pwd);
		return GlobalSettingDAO.saveGlobalSetting(map, FILE, SECTION_PROXY) == 1;
	}
}
