/*
 * Writes a chart PNG kept in the session as the whole response body. It returns null in both
 * branches, so Struts forwards nowhere after the bytes or the error are sent.
 */
package com.pelsavio.imss.ui.summary;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * showChart.imss?id=...: sends the chart image (PNG) that an earlier page of this session drew
 * under that id (ReportGenerator.SessionReportWriter); 404 when there is none.
 */
public class ShowChartAction extends SummaryBaseAction {
	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		// getSession(false) does not create a session. A request without one, or without an id,
		// gets null here and takes the 404 branch.
		byte[] png = ReportGenerator.SessionReportWriter.getImage(request.getSession(false), id);
		if (png == null) {
			debugLog.debug("showChart: no chart " + id + " in this session");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		response.setContentType("image/png");
		// A later chart drawn under the same id replaces the stored bytes, so the browser is told
		// not to reuse a cached copy.
		response.setHeader("Cache-Control", "no-cache");
		// The length is taken from the byte array before any byte is written.
		response.setContentLength(png.length);
		OutputStream out = response.getOutputStream();
		out.write(png);
		out.flush();
		return null;
	}
}
