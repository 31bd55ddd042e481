/*
 * Maps ProxyInfo to the [Update] keys of imss.ini. A read loads the whole section into a map,
 * fills every field with "" for missing keys and decrypts the password. A save encrypts the
 * password first, stores the result back on pi, and writes all six keys as one map.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes the update proxy, kept in the [Update] section of imss.ini with the password
 * encrypted (UpdateJNI). Results: 1 success, 2 failure.
 */
public class ProxyInfoDAO extends BaseObject {
	static final String FILE = "imss.ini";
	static final String SECTION = "Update";

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getProxyInfo(ProxyInfo pi) {
		HashMap map = new HashMap();
		// The read status is returned, but pi is filled either way, with defaults such as "http"
		// and "" when the read failed.
		int ret = GlobalSettingDAO.getGlobalSetting(map, FILE, SECTION);
		// Only "yes", in any case, turns the proxy on; a missing or other value turns it off.
		pi.setUseProxy("yes".equalsIgnoreCase(str(map, "UseProxy")));
		String type = str(map, "ProxyType");
		pi.setProxyType(type.length() == 0 ? "http" : type);
		pi.setProxyAddr(str(map, "ProxyURL"));
		pi.setProxyPort(str(map, "ProxyPort"));
		pi.setProxyUserName(str(map, "ProxyUsername"));
		String enc = str(map, "ProxyPassword");
		pi.setEncrpPwd(enc);
		pi.setProxyPwd(decrypt(enc));
		return ret;
	}

	/** Writes the proxy; the password is stored encrypted and pi.getEncrpPwd() then gives it. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int saveProxyInfo(ProxyInfo pi) {
		String pwd = pi.getProxyPwd() == null ? "" : pi.getProxyPwd();
		// An empty password is stored as "" without calling the encryptor, and decrypt returns ""
		// for "", so an empty password survives a round trip.
		pi.setEncrpPwd(pwd.length() == 0 ? "" : encrypt(pwd));
		HashMap map = new HashMap();
		map.put("UseProxy", pi.getUseProxy() ? "yes" : "no");
		map.put("ProxyType", nvl(pi.getProxyType()));
		map.put("ProxyURL", nvl(pi.getProxyAddr()));
		map.put("ProxyPort", nvl(pi.getProxyPort()));
		map.put("ProxyUsername", nvl(pi.getProxyUserName()));
		map.put("ProxyPassword", pi.getEncrpPwd());
		return GlobalSettingDAO.saveGlobalSetting(map, FILE, SECTION);
	}

	@SuppressWarnings("rawtypes")
	static String str(HashMap map, String key) {
		Object v = map.get(key);
		return v == null ? "" : v.toString().trim();
	}

	static String nvl(String s) {
		return s == null ? "" : s.trim();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static String encrypt(String plain) {
		List result = new ArrayList();
		UpdateJNI.getEncryptStr(plain, result);
		// If UpdateJNI adds nothing to the list, the result is "".
		return result.isEmpty() ? "" : (String) result.get(0);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static String decrypt(String stored) {
		if (stored == null || stored.length() == 0) {
			return "";
		}
		List result = new ArrayList();
		UpdateJNI.getDecryptStr(stored, result);
		return result.isEmpty() ? "" : (String) result.get(0);
	}
}
