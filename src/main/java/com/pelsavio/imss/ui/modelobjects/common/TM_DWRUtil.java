package com.pelsavio.imss.ui.modelobjects.common;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

/**
 * Helpers for the classes DWR calls from the pages: the request and session of the current DWR
 * call (from DWR's web context), the debug and UI event logs, and the time stamp shown on the
 * page.
 */
public class TM_DWRUtil {
	private static Log debugLog = LogFactory.getLog("debug");
	private static Log uiEvtLog = LogFactory.getLog("uievent");

	public static MessageResources uiEvtRB = MessageResources.getMessageResources("imss6UiEvt");

	/** The request of the current DWR call; null outside one. */
	public static HttpServletRequest getHttpServletRequest() {
		WebContext ctx = WebContextFactory.get();
		// WebContextFactory.get() is null on a thread that is not serving a DWR call.
		return ctx == null ? null : ctx.getHttpServletRequest();
	}

	/** The existing session of the current DWR call; null when there is none (timed out). */
	public static HttpSession getHttpSession() {
		HttpServletRequest request = getHttpServletRequest();
		// getSession(false) keeps a timed-out session from being replaced by a new empty one.
		// Callers read null as a timeout.
		return request == null ? null : request.getSession(false);
	}

	public static void debugLogDebug(String message) {
		debugLog.debug(message);
	}

	public static void debugLogError(String message) {
		debugLog.error(message);
	}

	/** Writes one line to the UI event log, with the caller's address and the event level. */
	public static void logUiEvt(String message, HttpServletRequest request, int level) {
		// Without a request the address part is left out.
		String from = request == null ? "" : " [" + request.getRemoteAddr() + "]";
		uiEvtLog.info(message + from + " (level " + level + ")");
	}

	/** The current date and time as the pages show it in locale. */
	public static String GetDate(Locale locale) {
		// A new DateFormat is made per call because DateFormat instances are not thread-safe. A
		// null locale falls back to the JVM default.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
				locale == null ? Locale.getDefault() : locale).format(new Date());
	}
}
