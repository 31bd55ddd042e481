package com.pelsavio.imss.ui.modelobjects.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The scheduled (daily, weekly, monthly) report results a report list shows: RptResultEntry
 * entries, as RptResultDAO.getResultRpt fills them. Kept in the session as "scheduleRptList".
 */
public class RptResult {
	/**
	 * A raw list; getResultRpt only appends to it and never clears it.
	 */
	public List rptList = new ArrayList();
}
