/*
 * Gives every subclass one shared debug log and seven Struts message bundles, each loaded once
 * when the class is first used, plus a locale kept per instance. Subclasses read SQL text and
 * localized messages from these bundles by key.
 */
package com.pelsavio.imss.ui.modelobjects.common;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;

/**
 * Base of the model and DAO classes: the debug log, the locale messages are shown in, and the
 * message bundles (sqlRB holds the SQL statements).
 */
public class BaseObject {
	protected static Log debugLog = LogFactory.getLog("debug");

	protected static MessageResources sqlRB = MessageResources.getMessageResources("imss6Sql");
	protected static MessageResources errorsRB = MessageResources.getMessageResources("imss6Errors");
	protected static MessageResources policyRB = MessageResources.getMessageResources("imss6Policy");
	protected static MessageResources summaryRB = MessageResources.getMessageResources("imss6Summary");
	protected static MessageResources realtimeRB = MessageResources.getMessageResources("imss6Realtime");
	protected static MessageResources systemRB = MessageResources.getMessageResources("imss6System");
	protected static MessageResources commonRB = MessageResources.getMessageResources("imss6Common");

	/**
	 * Starts as the JVM default locale, so getLocale has a value even if setLocale is never
	 * called.
	 */
	protected Locale localVal = Locale.getDefault();

	/**
	 * A null argument is ignored, so localVal can never become null.
	 */
	public void setLocale(Locale locale) {
		if (locale != null) {
			localVal = locale;
		}
	}

	public Locale getLocale() {
		return localVal;
	}

	public static String getLocaleMessage(MessageResources rb, String key, Locale locale) {
		return rb.getMessage(locale, key);
	}
}
