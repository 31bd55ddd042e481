/*
 * Holds the cmagent settings as a string map seeded with defaults and records whether any value
 * was edited. Passwords go through setTMCMPwd/setProxyPwd, which compare the new plain text
 * against the decrypted stored value before writing, so saving the same password again leaves
 * isChanged false. Encryption and decryption call UpdateJNI, which returns its result in a list;
 * an empty list gives an empty string.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The [cmagent] section of imss.ini: the central management (TMCM) agent, its server and the
 * proxy the agent reaches it through. The two passwords are kept encrypted in the map
 * (UpdateJNI) and handed out decrypted by getTMCMPwd/getProxyPwd.
 */
public class ConnTMCM extends BaseObject {
	@SuppressWarnings("rawtypes")
	public HashMap mapSetting = null;
	public static final String strIniFile = "imss.ini";
	public static final String strSection = "cmagent";
	private static final String keyTMCMPwd = "TMCM_Password";
	private static final String keyProxyPwd = "Proxy_Password";

	private boolean isChanged = false;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ConnTMCM() {
		// Defaults are agent off, SSL on at port 443, and proxy off with type http; every other
		// value starts empty.
		mapSetting = new HashMap();
		mapSetting.put("EnableTMCMAgent", "0");
		mapSetting.put("TMCM_Server", "");
		mapSetting.put("SSL_Enable", "1");
		mapSetting.put("TMCM_Server_Port", "443");
		mapSetting.put("TMCM_Username", "");
		mapSetting.put(keyTMCMPwd, "");
		mapSetting.put("Proxy_Enable", "0");
		mapSetting.put("Proxy_Type", "http");
		mapSetting.put("Proxy_Server", "");
		mapSetting.put("Proxy_Port", "");
		mapSetting.put("Proxy_Username", "");
		mapSetting.put(keyProxyPwd, "");
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void resetChangedStatus() {
		isChanged = false;
	}

	public String getValue(final String keyName) {
		Object tmpVal = mapSetting.get(keyName);
		return tmpVal == null ? "" : tmpVal.toString().trim();
	}

	@SuppressWarnings("unchecked")
	public void setValue(final String keyName, final String strVal) {
		String tmp = getValue(keyName);
		// Null counts as a change only when something non-empty was stored, and is then stored as
		// an empty string.
		if (strVal == null) {
			if (tmp.length() > 0) {
				isChanged = true;
			}
		} else if (!tmp.equals(strVal.trim())) {
			isChanged = true;
		}
		mapSetting.put(keyName, strVal == null ? "" : strVal.trim());
	}

	public String getTMCMPwd() {
		return decrypt(getValue(keyTMCMPwd));
	}

	public void setTMCMPwd(String pwd) {
		setPassword(keyTMCMPwd, pwd);
	}

	public String getProxyPwd() {
		return decrypt(getValue(keyProxyPwd));
	}

	public void setProxyPwd(String pwd) {
		setPassword(keyProxyPwd, pwd);
	}

	/** Stores the encrypted form; an unchanged password keeps the stored value (and no change). */
	private void setPassword(String key, String pwd) {
		String plain = pwd == null ? "" : pwd;
		// Comparing against the decrypted value means that resubmitting the same password writes
		// nothing and sets no change flag.
		if (plain.equals(decrypt(getValue(key)))) {
			return;
		}
		// An empty password is stored as empty rather than encrypted, and decrypt turns an empty
		// stored value straight back into empty.
		setValue(key, plain.length() == 0 ? "" : encrypt(plain));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String encrypt(String plain) {
		List result = new ArrayList();
		UpdateJNI.getEncryptStr(plain, result);
		return result.isEmpty() ? "" : (String) result.get(0);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String decrypt(String stored) {
		// Null or empty stored values skip the native call, so an unset password decrypts to an
		// empty string.
		if (stored == null || stored.length() == 0) {
			return "";
		}
		List result = new ArrayList();
		UpdateJNI.getDecryptStr(stored, result);
		return result.isEmpty() ? "" : (String) result.get(0);
	}
}
