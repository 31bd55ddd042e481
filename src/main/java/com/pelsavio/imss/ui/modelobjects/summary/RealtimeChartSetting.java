package com.pelsavio.imss.ui.modelobjects.summary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Which series the two real-time charts show, by lower-case key (virus, spam, ..., fox_virus,
 * nrs). One setting is kept per session; a key never switched off is shown.
 */
public class RealtimeChartSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String SESSION_KEY = "realtimeChartSetting";

	private final Map<String, Boolean> enabled = new HashMap<String, Boolean>();

	/** The session's setting, created (everything shown) on the first call. */
	public static RealtimeChartSetting getInstance(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Locking the session makes the check-and-create atomic for requests that see the same
		// session object, so they share one setting.
		synchronized (session) {
			RealtimeChartSetting cs = (RealtimeChartSetting) session.getAttribute(SESSION_KEY);
			if (cs == null) {
				cs = new RealtimeChartSetting();
				session.setAttribute(SESSION_KEY, cs);
			}
			return cs;
		}
	}

	public synchronized void Enable(String key, boolean on) {
		// Keys are lower-cased on both write and read, so "Virus" and "virus" name one entry. A
		// null key throws NullPointerException.
		enabled.put(key.toLowerCase(), Boolean.valueOf(on));
	}

	public synchronized boolean getEnable(String key) {
		Boolean on = enabled.get(key.toLowerCase());
		return on == null || on.booleanValue();
	}
}
