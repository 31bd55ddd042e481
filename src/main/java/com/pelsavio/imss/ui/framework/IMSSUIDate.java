package com.pelsavio.imss.ui.framework;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date as the console shows it in the admin's locale. The style says what is shown:
 * 0 the date only, 1 date and time (what the log and quarantine lists use), 2 the time only.
 * Dates are short (e.g. 12/31/26), times have seconds (e.g. 1:05:09 PM).
 */
public class IMSSUIDate {
	public static final int DATE_ONLY = 0;
	public static final int DATE_TIME = 1;
	public static final int TIME_ONLY = 2;

	private final String sDate;

	public IMSSUIDate(Locale locale, Date date, int style) {
		// A null locale uses the JVM default.
		Locale loc = locale == null ? Locale.getDefault() : locale;
		DateFormat format;
		switch (style) {
		case DATE_ONLY:
			format = DateFormat.getDateInstance(DateFormat.SHORT, loc);
			break;
		case TIME_ONLY:
			format = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
			break;
		// Any style other than 0 or 2 gives date and time, like DATE_TIME.
		default:
			format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, loc);
			break;
		}
		sDate = format.format(date);
	}

	/** The formatted date. */
	public String getSDate() {
		return sDate;
	}
}
