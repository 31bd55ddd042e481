package com.pelsavio.imss.ui.modelobjects.logs;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;

/**
 * Base of the log records (PolicyLogrec, MsgLogrec, IpLogRec, SysLogrec, MtaLogRec): the locale
 * the record is shown in, the message bundles its labels come from, and the CSV helpers their
 * getHead/getLine use.
 */
public class LogRecBase {
	protected static Log debugLog = LogFactory.getLog("debug");
	protected static MessageResources logsRB = MessageResources.getMessageResources("imss6Logs");
	protected static MessageResources qtRB = MessageResources.getMessageResources("imss6Qt");

	/**
	 * Platform default until setLocale receives a non-null locale; a null argument leaves the
	 * current value.
	 */
	protected Locale localVal = Locale.getDefault();

	public void setLocale(Locale locale) {
		if (locale != null) {
			localVal = locale;
		}
	}

	/** The message of key in locale; the key itself when the bundle has no such message. */
	protected static String getLocaleMessage(MessageResources rb, String key, Locale locale) {
		String msg = rb.getMessage(locale, key);
		return msg == null ? key : msg;
	}

	/**
	 * One CSV field: quoted when it holds a comma, quote or line break, with inner quotes doubled;
	 * null gives an empty field.
	 */
	protected static String transfer2CsvField(String value) {
		if (value == null) {
			return "";
		}
		// Only comma, quote, CR and LF force quoting; leading or trailing spaces pass through
		// unquoted. For example, a"b becomes "a""b" with the outer quotes added.
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
				&& value.indexOf('\r') < 0) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
}
