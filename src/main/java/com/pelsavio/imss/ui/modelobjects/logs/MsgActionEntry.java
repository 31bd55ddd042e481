package com.pelsavio.imss.ui.modelobjects.logs;

import java.util.Locale;

/**
 * One action taken on a message, as the message-tracking detail lists it: when, by which rule or
 * MTA step (type 1 MTA, 2 policy), the action flags (a string of '0'/'1', one per action the
 * policy takes) or the MTA action text, and the event it belongs to.
 */
public class MsgActionEntry {
	private long eventid;
	private String timeStr;
	private String ruleName;
	/**
	 * Nothing here checks that type is 1 or 2; any int is stored.
	 */
	private int type;
	private String action;
	private String actionStr;
	/**
	 * Stays null until setLocale runs; unlike LogRecBase, no default is filled in and a null
	 * argument is stored.
	 */
	private Locale locale;

	public void setEventid(long val) {
		eventid = val;
	}

	public void setTimeStr(String val) {
		timeStr = val;
	}

	public void setRuleName(String val) {
		ruleName = val;
	}

	public int getType() {
		return type;
	}

	public void setType(int val) {
		type = val;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String val) {
		action = val;
	}

	public void setActionStr(String val) {
		actionStr = val;
	}

	public void setLocale(Locale val) {
		locale = val;
	}
}
