package com.pelsavio.imss.ui.quarantines;

import com.pelsavio.imss.ui.framework.BaseAction;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the quarantines actions.
 */
public abstract class QtBaseAction extends BaseAction {
	/**
	 * The page size the list page sends as "pageSize"; 0 when it sends none or no whole number
	 * above 0 (callers then keep the current size).
	 */
	protected int getPageSizeFromRequest(HttpServletRequest request) {
		String val = request.getParameter("pageSize");
		if (val == null) {
			return 0;
		}
		try {
			// A value beyond the int range also throws, so it gives 0 as well.
			int size = Integer.parseInt(val.trim());
			return size > 0 ? size : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The console's own locale, in which the UI event log is written. */
	protected Locale getLocale() {
		// This is the JVM default, not the request's locale, so the log text does not change with
		// each user's browser language.
		return Locale.getDefault();
	}
}
