/*
 * Holds one update settings record in two separate groups: where updates come from with the proxy
 * used to reach it, and the schedule with its component flags and times. UpdateInfoDAO fills or
 * saves only one group per call, so a caller working on one group sees the other at its defaults.
 * Every setter normalises its input so no getter returns null: Integer setters turn null into 0,
 * and String setters turn null into "" and trim anything else. Boolean fields start false.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

/**
 * Where the product updates come from (Trend's server or another source, through a proxy or not)
 * and the scheduled update: which components it updates and when. Read and written by
 * UpdateInfoDAO.
 */
public class UpdateInfo extends BaseObject {
	/**
	 * Stored as "yes" or "no" under the key of the same name in the schedule section. Only "yes"
	 * in any letter case reads back as true.
	 */
	private boolean enableUpdSched = false;
	private boolean virusPattern = false;
	private boolean spyPattern = false;
	private boolean scanEngine = false;
	private boolean aggressiveScanEngine = false;
	private boolean intellPattern = false;
	private boolean spamEngine = false;
	private boolean spamPattern = false;
	private boolean tMUFEEngine = false;
	/**
	 * Every schedule number starts at 0, and its setter keeps it non-null, so saveUpdateInfo can
	 * call toString on it without a null check.
	 */
	private Integer schedType = Integer.valueOf(0);
	private Integer schedMinute = Integer.valueOf(0);
	private Integer schedHour = Integer.valueOf(0);
	/**
	 * The daily and weekly hour and minute are kept apart from schedHour and schedMinute, each
	 * under its own key, so choosing another schedType does not overwrite them.
	 */
	private Integer schedDailyHr = Integer.valueOf(0);
	private Integer schedDailyMin = Integer.valueOf(0);
	private Integer schedWeekDay = Integer.valueOf(0);
	private Integer schedWeekHr = Integer.valueOf(0);
	private Integer schedWeekMin = Integer.valueOf(0);
	/**
	 * Strings start as "" rather than null; the length checks in UpdateInfoDAO.saveUpdateInfo rely
	 * on that.
	 */
	private String updSrcType = "";
	private String otherUpdSource = "";
	private String proxyType = "";
	private String proxyAddr = "";
	private String proxyPort = "";
	private String proxyUserName = "";
	private String proxyPwd = "";
	/**
	 * Read as true only from a stored "yes" in any case. Any other value, or no value, reads as
	 * false.
	 */
	private boolean useProxy = false;

	public boolean getEnableUpdSched() {
		return enableUpdSched;
	}

	public void setEnableUpdSched(boolean v) {
		enableUpdSched = v;
	}

	public boolean getVirusPattern() {
		return virusPattern;
	}

	public void setVirusPattern(boolean v) {
		virusPattern = v;
	}

	public boolean getSpyPattern() {
		return spyPattern;
	}

	public void setSpyPattern(boolean v) {
		spyPattern = v;
	}

	public boolean getScanEngine() {
		return scanEngine;
	}

	public void setScanEngine(boolean v) {
		scanEngine = v;
	}

	public boolean getAggressiveScanEngine() {
		return aggressiveScanEngine;
	}

	public void setAggressiveScanEngine(boolean v) {
		aggressiveScanEngine = v;
	}

	public boolean getIntellPattern() {
		return intellPattern;
	}

	public void setIntellPattern(boolean v) {
		intellPattern = v;
	}

	public boolean getSpamEngine() {
		return spamEngine;
	}

	public void setSpamEngine(boolean v) {
		spamEngine = v;
	}

	public boolean getSpamPattern() {
		return spamPattern;
	}

	public void setSpamPattern(boolean v) {
		spamPattern = v;
	}

	public boolean getTMUFEEngine() {
		return tMUFEEngine;
	}

	public void setTMUFEEngine(boolean v) {
		tMUFEEngine = v;
	}

	public Integer getSchedType() {
		return schedType;
	}

	public void setSchedType(Integer v) {
		// For example, setSchedType(null) followed by getSchedType() gives 0, not null.
		schedType = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedMinute() {
		return schedMinute;
	}

	public void setSchedMinute(Integer v) {
		schedMinute = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedHour() {
		return schedHour;
	}

	public void setSchedHour(Integer v) {
		schedHour = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedDailyHr() {
		return schedDailyHr;
	}

	public void setSchedDailyHr(Integer v) {
		schedDailyHr = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedDailyMin() {
		return schedDailyMin;
	}

	public void setSchedDailyMin(Integer v) {
		schedDailyMin = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedWeekDay() {
		return schedWeekDay;
	}

	public void setSchedWeekDay(Integer v) {
		schedWeekDay = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedWeekHr() {
		return schedWeekHr;
	}

	public void setSchedWeekHr(Integer v) {
		schedWeekHr = v == null ? Integer.valueOf(0) : v;
	}

	public Integer getSchedWeekMin() {
		return schedWeekMin;
	}

	public void setSchedWeekMin(Integer v) {
		schedWeekMin = v == null ? Integer.valueOf(0) : v;
	}

	public String getUpdSrcType() {
		return updSrcType;
	}

	public void setUpdSrcType(String v) {
		// A value such as "  trend " is stored as "trend", and a value of only spaces becomes "".
		updSrcType = v == null ? "" : v.trim();
	}

	public String getOtherUpdSource() {
		return otherUpdSource;
	}

	public void setOtherUpdSource(String v) {
		otherUpdSource = v == null ? "" : v.trim();
	}

	public String getProxyType() {
		return proxyType;
	}

	public void setProxyType(String v) {
		proxyType = v == null ? "" : v.trim();
	}

	public String getProxyAddr() {
		return proxyAddr;
	}

	public void setProxyAddr(String v) {
		// saveUpdateInfo writes the proxy keys when this is non-empty, even if useProxy is false.
		proxyAddr = v == null ? "" : v.trim();
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String v) {
		proxyPort = v == null ? "" : v.trim();
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String v) {
		proxyUserName = v == null ? "" : v.trim();
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public void setProxyPwd(String v) {
		// Held here in readable form. The DAO decrypts it on read and encrypts it on save, so
		// callers never handle the stored form.
		proxyPwd = v == null ? "" : v.trim();
	}

	public boolean getUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean v) {
		useProxy = v;
	}
}
