package com.pelsavio.imss.ui.modelobjects.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-time report results a report list shows: RptOneTimeEntry entries. Kept in the session
 * as "OneTimeRptList".
 */
public class RptOneTime {
	/**
	 * A raw list, so nothing here stops other element types being added.
	 */
	public List rptList = new ArrayList();
}
