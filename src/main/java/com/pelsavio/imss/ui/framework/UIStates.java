package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Where the admin is in the multi-page editors (adding or editing a rule, an address group, a
 * keyword list, which route page of a rule), plus the installed-component flags. One instance per
 * session, kept under the session attribute "UIStates".
 */
public class UIStates {
	public static final int STATE_ADD = 1;
	public static final int STATE_EDIT = 2;

	private static final String SESSION_KEY = "UIStates";

	private int ruleUIState = STATE_ADD;
	private int addressGroupUIState = STATE_ADD;
	private int keywordUIState = STATE_ADD;
	private int keywordItemUIState = STATE_ADD;
	/** 0 subject, 1 body, 2 header, 3 attachment. */
	private int keywordType;
	/** 0 incoming, 1 outgoing, 2 both directions. */
	private int ruleRouteUIState;
	/** 2 when the shared action pages were opened from a scan exception, else from a rule. */
	private int accessNameObjectFrom;
	/** For virus rules: 1 the default action, 2 one of the other actions. */
	private int accessVirusActionFrom;
	/** With accessVirusActionFrom 2: 1 mass-mailing, 2 spyware, 3 IntelliTrap. */
	private int accessTagOrNotifyFrom;

	private boolean hasEUQ;
	private boolean hasIPFiltering;
	private boolean hasNRS;

	/**
	 * The session's instance, made (with the component flags read) on first use. The pages that
	 * open the shared tag/notification editors say where they were opened from with the request
	 * parameters accessNameObjectFrom, accessVirusActionFrom and accessTagOrNotifyFrom; when
	 * present they are kept here for the following requests.
	 */
	public static UIStates getInstance(HttpServletRequest request) {
		HttpSession session = request.getSession();
		UIStates state;
		// Locks the session so that two simultaneous first requests make one instance. Without the
		// lock, the later setAttribute could replace an instance the earlier request had already
		// changed.
		synchronized (session) {
			state = (UIStates) session.getAttribute(SESSION_KEY);
			if (state == null) {
				state = new UIStates();
				// The component flags are read once per session, so a change in imss.ini shows
				// only in later sessions. The result is ignored: when the read fails, the IP
				// filtering and NRS flags stay false.
				state.checkComponent(request);
				session.setAttribute(SESSION_KEY, state);
			}
		}
		// Runs on every request, outside the lock. An absent or non-numeric parameter keeps the
		// earlier value, so the origin stays set across pages until a page sends it again.
		state.accessNameObjectFrom = intParam(request, "accessNameObjectFrom", state.accessNameObjectFrom);
		state.accessVirusActionFrom = intParam(request, "accessVirusActionFrom", state.accessVirusActionFrom);
		state.accessTagOrNotifyFrom = intParam(request, "accessTagOrNotifyFrom", state.accessTagOrNotifyFrom);
		return state;
	}

	/**
	 * Whitespace around the number is dropped: " 2 " gives 2, while "x" or "" gives current.
	 */
	private static int intParam(HttpServletRequest request, String name, int current) {
		String v = request.getParameter(name);
		if (v == null) {
			return current;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return current;
		}
	}

	/**
	 * Reads which optional components are installed: EUQ from the console settings, IP filtering
	 * and NRS from the [Components] section of imss.ini (global settings, "yes" or "1").
	 * False when the settings could not be read.
	 */
	public boolean checkComponent(HttpServletRequest request) {
		hasEUQ = GlobalAccess.isHasEUQ();
		HashMap<String, String> components = new HashMap<String, String>();
		// On a failed read the map stays empty, so both flags below come out false.
		boolean ok = GlobalSettingDAO.getGlobalSetting(components, "imss.ini", "Components") == 1;
		hasIPFiltering = isYes(components.get("ip_filtering"));
		hasNRS = isYes(components.get("nrs"));
		return ok;
	}

	/**
	 * Ignores case and outer spaces: " YES " and "1" are true; "true", "on" and null are false.
	 */
	private static boolean isYes(String v) {
		if (v == null) {
			return false;
		}
		v = v.trim();
		return v.equalsIgnoreCase("yes") || v.equals("1");
	}

	public int getRuleUIState() {
		return ruleUIState;
	}

	public void setRuleUIState(int state) {
		ruleUIState = state;
	}

	public int getAddressGroupUIState() {
		return addressGroupUIState;
	}

	public void setAddressGroupUIState(int state) {
		addressGroupUIState = state;
	}

	public int getKeywordUIState() {
		return keywordUIState;
	}

	public void setKeywordUIState(int state) {
		keywordUIState = state;
	}

	public int getKeywordItemUIState() {
		return keywordItemUIState;
	}

	public void setKeywordItemUIState(int state) {
		keywordItemUIState = state;
	}

	public int getKeywordType() {
		return keywordType;
	}

	public void setKeywordType(int type) {
		keywordType = type;
	}

	public int getRuleRouteUIState() {
		return ruleRouteUIState;
	}

	public void setRuleRouteUIState(int route) {
		ruleRouteUIState = route;
	}

	public int getAccessNameObjectFrom() {
		return accessNameObjectFrom;
	}

	public int getAccessVirusActionFrom() {
		return accessVirusActionFrom;
	}

	public int getAccessTagOrNotifyFrom() {
		return accessTagOrNotifyFrom;
	}

	public boolean isHasEUQ() {
		return hasEUQ;
	}

	public boolean isHasIPFiltering() {
		return hasIPFiltering;
	}

	public boolean isHasNRS() {
		return hasNRS;
	}
}
