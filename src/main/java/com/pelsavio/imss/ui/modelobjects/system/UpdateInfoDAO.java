/*
 * Copies an UpdateInfo to and from the settings store through GlobalSettingDAO, with one HashMap
 * of string keys and values per call. The isSchedInfo flag chooses the section: the schedule
 * section for flags and times, or ProxyInfoDAO.SECTION for the source and proxy. Both sections
 * live in ProxyInfoDAO.FILE. Booleans are stored as "yes" or "no" and numbers as decimal strings,
 * and the private helpers convert each way. Each public method hands back GlobalSettingDAO's
 * result unchanged.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.util.HashMap;

/**
 * Reads and writes UpdateInfo in imss.ini: the update source and proxy in [Update] (the proxy
 * password encrypted, as ProxyInfoDAO keeps it), the schedule in [UpdateSchedule]. isSchedInfo
 * picks the part. Results: 1 success, 2 failure.
 */
public class UpdateInfoDAO extends BaseObject {
	private static final String SCHED_SECTION = "UpdateSchedule";

	@SuppressWarnings("rawtypes")
	public static int getUpdateInfo(UpdateInfo ui, boolean isSchedInfo) {
		HashMap map = new HashMap();
		if (isSchedInfo) {
			// The setters run whatever ret is. A key that is absent reads as false or 0, so after
			// a failed read ui holds defaults, and only ret shows the failure.
			int ret = GlobalSettingDAO.getGlobalSetting(map, ProxyInfoDAO.FILE, SCHED_SECTION);
			ui.setEnableUpdSched(bool(map, "EnableUpdSched"));
			ui.setVirusPattern(bool(map, "VirusPattern"));
			ui.setSpyPattern(bool(map, "SpyPattern"));
			ui.setScanEngine(bool(map, "ScanEngine"));
			ui.setAggressiveScanEngine(bool(map, "AggressiveScanEngine"));
			ui.setIntellPattern(bool(map, "IntellPattern"));
			ui.setSpamEngine(bool(map, "SpamEngine"));
			ui.setSpamPattern(bool(map, "SpamPattern"));
			ui.setTMUFEEngine(bool(map, "TMUFEEngine"));
			ui.setSchedType(num(map, "SchedType"));
			ui.setSchedMinute(num(map, "SchedMinute"));
			ui.setSchedHour(num(map, "SchedHour"));
			ui.setSchedDailyHr(num(map, "SchedDailyHr"));
			ui.setSchedDailyMin(num(map, "SchedDailyMin"));
			ui.setSchedWeekDay(num(map, "SchedWeekDay"));
			ui.setSchedWeekHr(num(map, "SchedWeekHr"));
			ui.setSchedWeekMin(num(map, "SchedWeekMin"));
			return ret;
		}
		int ret = GlobalSettingDAO.getGlobalSetting(map, ProxyInfoDAO.FILE, ProxyInfoDAO.SECTION);
		String src = ProxyInfoDAO.str(map, "UpdSrcType");
		// An empty source becomes "trend". Likewise, an empty proxy type on the lines below
		// becomes "http".
		ui.setUpdSrcType(src.length() == 0 ? "trend" : src);
		ui.setOtherUpdSource(ProxyInfoDAO.str(map, "OtherUpdSource"));
		ui.setUseProxy("yes".equalsIgnoreCase(ProxyInfoDAO.str(map, "UseProxy")));
		String type = ProxyInfoDAO.str(map, "ProxyType");
		ui.setProxyType(type.length() == 0 ? "http" : type);
		ui.setProxyAddr(ProxyInfoDAO.str(map, "ProxyURL"));
		ui.setProxyPort(ProxyInfoDAO.str(map, "ProxyPort"));
		ui.setProxyUserName(ProxyInfoDAO.str(map, "ProxyUsername"));
		// The stored value goes through ProxyInfoDAO.decrypt, the reverse of the encrypt call in
		// saveUpdateInfo.
		ui.setProxyPwd(ProxyInfoDAO.decrypt(ProxyInfoDAO.str(map, "ProxyPassword")));
		return ret;
	}

	/**
	 * Writes the part isSchedInfo picks. The source part writes the proxy only when the object
	 * carries one (the setup wizard's form); the appliance wizard keeps the proxy in ProxyInfo.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int saveUpdateInfo(UpdateInfo ui, boolean isSchedInfo) {
		HashMap map = new HashMap();
		if (isSchedInfo) {
			map.put("EnableUpdSched", yn(ui.getEnableUpdSched()));
			map.put("VirusPattern", yn(ui.getVirusPattern()));
			map.put("SpyPattern", yn(ui.getSpyPattern()));
			map.put("ScanEngine", yn(ui.getScanEngine()));
			map.put("AggressiveScanEngine", yn(ui.getAggressiveScanEngine()));
			map.put("IntellPattern", yn(ui.getIntellPattern()));
			map.put("SpamEngine", yn(ui.getSpamEngine()));
			map.put("SpamPattern", yn(ui.getSpamPattern()));
			map.put("TMUFEEngine", yn(ui.getTMUFEEngine()));
			// toString cannot meet null here, because UpdateInfo's Integer fields start at 0 and
			// their setters map null to 0.
			map.put("SchedType", ui.getSchedType().toString());
			map.put("SchedMinute", ui.getSchedMinute().toString());
			map.put("SchedHour", ui.getSchedHour().toString());
			map.put("SchedDailyHr", ui.getSchedDailyHr().toString());
			map.put("SchedDailyMin", ui.getSchedDailyMin().toString());
			map.put("SchedWeekDay", ui.getSchedWeekDay().toString());
			map.put("SchedWeekHr", ui.getSchedWeekHr().toString());
			map.put("SchedWeekMin", ui.getSchedWeekMin().toString());
			return GlobalSettingDAO.saveGlobalSetting(map, ProxyInfoDAO.FILE, SCHED_SECTION);
		}
		map.put("UpdSrcType", ui.getUpdSrcType());
		map.put("OtherUpdSource", ui.getOtherUpdSource());
		if (ui.getUseProxy() || ui.getProxyAddr().length() > 0) {
			map.put("UseProxy", yn(ui.getUseProxy()));
			map.put("ProxyType", ui.getProxyType());
			map.put("ProxyURL", ui.getProxyAddr());
			map.put("ProxyPort", ui.getProxyPort());
			map.put("ProxyUsername", ui.getProxyUserName());
			// An empty password is stored as "" and is not passed to encrypt.
			map.put("ProxyPassword", ui.getProxyPwd().length() == 0 ? "" : ProxyInfoDAO.encrypt(ui.getProxyPwd()));
		}
		return GlobalSettingDAO.saveGlobalSetting(map, ProxyInfoDAO.FILE, ProxyInfoDAO.SECTION);
	}

	private static String yn(boolean b) {
		return b ? "yes" : "no";
	}

	@SuppressWarnings("rawtypes")
	private static boolean bool(HashMap map, String key) {
		// "YES" and "Yes" read as true. "no", "1", "true" and a missing key all read as false.
		return "yes".equalsIgnoreCase(ProxyInfoDAO.str(map, key));
	}

	@SuppressWarnings("rawtypes")
	private static Integer num(HashMap map, String key) {
		// Integer.valueOf throws NumberFormatException on null, "" or "abc", so a missing or
		// non-numeric value reads as 0.
		try {
			return Integer.valueOf(ProxyInfoDAO.str(map, key));
		} catch (NumberFormatException e) {
			return Integer.valueOf(0);
		}
	}
}
