package com.pelsavio.imss.ui.report;

import com.pelsavio.imss.ui.framework.BaseAction;
import com.pelsavio.imss.ui.framework.SessionKeys;
import com.pelsavio.imss.ui.modelobjects.report.RptResult;
import com.pelsavio.imss.ui.modelobjects.report.RptResultDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The results of the scheduled reports (reportType 1 daily, 2 weekly, 3 monthly): "list" pages one
 * type's results into the session's schedule report list, which DownloadReportCSVAction reads;
 * "delete" removes one result (reportID), then "success" shows the list again.
 */
public class RptResultAction extends BaseAction {
	private static final int PAGE_SIZE = 10;

	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String subAction = mapping.getParameter();
		if (subAction.equalsIgnoreCase("delete")) {
			String id = request.getParameter("reportID");
			// the DAO throws on an id that is not a number
			if (!NumberUtils.isDigits(id) || RptResultDAO.delResultRpt(id) != 1)
				genErrors(request, "report", "errors.report.delete");
			return mapping.findForward("success");
		}
		String type = request.getParameter("reportType");
		// A missing or unknown type falls back to 1, so "4" or no parameter at all lists the daily
		// results.
		if (!"2".equals(type) && !"3".equals(type))
			type = "1";
		// A missing, non-numeric, zero or negative page becomes 1.
		int page = Math.max(1, NumberUtils.toInt(request.getParameter("page"), 1));
		RptResult result = new RptResult();
		// count receives the total number of results. The start row passed below is 1-based, so
		// page 3 asks for up to 10 rows starting at row 21.
		long[] count = new long[1];
		// newest first (sort field 0 is the creation time, order type 2 descending)
		RptResultDAO.getResultRpt(PAGE_SIZE, (page - 1) * PAGE_SIZE + 1, 0, 2, type, count, result.rptList);
		setSessionObject(request, SessionKeys.RPT_SCHEDULE_LIST, result);
		request.setAttribute("reportType", type);
		request.setAttribute("page", page);
		// Rounds up: 21 results give (21 + 9) / 10 = 3 pages, and no results still show one page.
		request.setAttribute("pageCount", Math.max(1, (count[0] + PAGE_SIZE - 1) / PAGE_SIZE));
		request.setAttribute("count", count[0]);
		return mapping.findForward("success");
	}
}
