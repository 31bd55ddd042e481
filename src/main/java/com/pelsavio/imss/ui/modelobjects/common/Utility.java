package com.pelsavio.imss.ui.modelobjects.common;

import com.pelsavio.imss.ui.modelobjects.jni.SystemJNI;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers shared by the console: string and number parsing, address checks, and the calls
 * that tell the engine's services about changes.
 */
public class Utility {
	private static Log debugLog = LogFactory.getLog("debug");

	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
			+ "([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
	private static final Pattern WILDCARD_EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]*@(\\*\\.)?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*"
			+ "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?|\\*@\\*");
	private static final Pattern SERVER_NAME = Pattern.compile(
			"([A-Za-z0-9]([A-Za-z0-9_-]*[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9_-]*[A-Za-z0-9])?");

	/** The number in s, or -1 when s is not a whole number. */
	public static int getIntFromStr(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** An e-mail address; with allowWildcard, "*@domain", "@domain" and "*@*" forms pass too. */
	public static boolean CheckEmailAddr(String addr, boolean allowWildcard) {
		if (addr == null || addr.trim().length() == 0) {
			return false;
		}
		String a = addr.trim();
		return EMAIL.matcher(a).matches() || (allowWildcard && WILDCARD_EMAIL.matcher(a).matches());
	}

	/** A dotted IPv4 address with four parts from 0 to 255. */
	public static boolean isIPAddrValid(String ip) {
		if (ip == null) {
			return false;
		}
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String p : parts) {
			if (p.length() == 0 || p.length() > 3 || !p.matches("[0-9]+") || Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}

	/** A host name: labels of letters, digits, '-' and '_', at most 255 characters. */
	public static boolean checkServerName(String name) {
		return name != null && name.length() > 0 && name.length() <= 255
				&& SERVER_NAME.matcher(name).matches();
	}

	/** A port number from 1 to 65535. */
	public static boolean checkPort(String port) {
		int p = getIntFromStr(port);
		return p >= 1 && p <= 65535;
	}

	/** Restarts one engine service; true when the engine took the request. */
	public static boolean restartService(int serviceId) {
		int ret = SystemJNI.restartService(serviceId);
		if (ret != 0) {
			debugLog.error("restartService(" + serviceId + ") failed: " + ret);
		}
		return ret == 0;
	}

	public static void NotifySystemSettingChange(int settingType) {
		if (SystemJNI.notifySettingChange(settingType) != 0) {
			debugLog.error("NotifySystemSettingChange(" + settingType + ") failed");
		}
	}

	public static void NotifyUpdatePolicyNow() {
		if (SystemJNI.notifyUpdatePolicy() != 0) {
			debugLog.error("NotifyUpdatePolicyNow failed");
		}
	}
}
