/*
 * Struts action that hands a CSV report file to the "success" view through request attributes,
 * picked by the mapping parameter: "csv" resolves a report ID against report lists held in the
 * session, and "sub_csv" takes a file name straight from the request. On success it sets
 * "fullpath" (under "/reports/"), "filename" and "getcontent"="yes". On failure it sets "filename"
 * to "fail.csv" and an "htmlStr" message. Every branch forwards to "success", even when there is
 * no session and no attribute is set.
 */
package com.pelsavio.imss.ui.report;

import com.pelsavio.imss.ui.framework.BaseAction;
import com.pelsavio.imss.ui.modelobjects.report.RptOneTime;
import com.pelsavio.imss.ui.modelobjects.report.RptOneTimeEntry;
import com.pelsavio.imss.ui.modelobjects.report.RptResult;
import com.pelsavio.imss.ui.modelobjects.report.RptResultDAO;
import com.pelsavio.imss.ui.modelobjects.report.RptResultEntry;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadReportCSVAction extends BaseAction{

	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in ConnTMCMAction.");		
				
		ActionForward actforward = null;
		// Get the running mode from the action mapping.
		String subAction  = mapping.getParameter();
		
		// Matching ignores case, so "CSV" and "csv" both select downloadCSV; any unknown parameter
		// just forwards.
		if(subAction.equalsIgnoreCase("csv")){
			actforward = downloadCSV(mapping, form, request, response);
		}else if (subAction.equalsIgnoreCase("sub_csv")){
			actforward = downloadSubCSV(mapping, form, request, response);
		}else{
			actforward = mapping.findForward("success");
		}
		return actforward;
	}
	
	public ActionForward downloadCSV(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter downloadCSV() in DownloadReportCSVAction.");
		
		String idStr = request.getParameter("reportID");
		String typeStr = request.getParameter("reportType");

		boolean bIsFind = false;
		String csvPath = null;
		// getSession(false) does not create a session; without one there are no report lists to
		// search, so it forwards with no attributes.
		HttpSession session = request.getSession(false);
		if (session == null)
			return mapping.findForward("success");	
	
		// Types 1 to 3 search the scheduled list "scheduleRptList" and type 4 searches
		// "OneTimeRptList"; any other type leaves bIsFind false and ends in the failure branch.
		if(typeStr.equals("1") || typeStr.equals("2") || typeStr.equals("3")){
			RptResult rot = (RptResult)session.getAttribute("scheduleRptList");		
			if (rot != null && rot.rptList.size() > 0) {
				Iterator itor = rot.rptList.iterator();
				while (itor.hasNext()) {
					RptResultEntry item = (RptResultEntry) itor.next();
					// The numeric ID is turned into text by concatenating it with "", so the
					// request value "12" matches an entry whose ID is 12; the first match ends the
					// loop.
					if(idStr.equalsIgnoreCase("" + item.getRptID() )) {
						bIsFind = true;
						csvPath =  item.getRptCSVPath();
						break;
					}
				}
			}
		}
		
		//OneTime(4)
		if(typeStr.equals("4")){
		  RptOneTime rot = (RptOneTime)session.getAttribute("OneTimeRptList");
		  if (rot != null && rot.rptList.size() > 0) {
				Iterator itor = rot.rptList.iterator();
				while (itor.hasNext()) {
					RptOneTimeEntry item = (RptOneTimeEntry) itor.next();
					if(idStr.equalsIgnoreCase("" + item.getId() )) {
						bIsFind = true;
						csvPath =  item.getRptCSVPath();
						break;
					}
				}
			}
		}

		String filename = "";
		// Failure covers both an ID that matched no entry and a matched entry whose CSV path is
		// null or empty.
		if (!bIsFind || csvPath ==null || csvPath.length() <= 0) {
			filename = "fail.csv";
			request.setAttribute("filename", filename);
			request.setAttribute("htmlStr", "Fail in retrieving csv report content.");
		}else {
			// Keeps only the text after the last backslash, so "C:\rpt\a.csv" gives "a.csv"; with
			// no backslash lastIndexOf returns -1 and the whole path is kept.
			int i = csvPath.lastIndexOf("\\") ;
			filename = csvPath.substring(i+1,csvPath.length());
			request.setAttribute("fullpath", "/reports/" + filename);
			request.setAttribute("filename", filename);
			request.setAttribute("getcontent", "yes");
			
			debugLog.debug("download CSV report [" + filename + "].");
		}
		
		return mapping.findForward("success");
	}

	public ActionForward downloadSubCSV(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter downloadSubCSV() in DownloadReportCSVAction.");
		
		String filename = request.getParameter("csvname");
		
		HttpSession session = request.getSession(false);
		
		if (session == null)
			return mapping.findForward("success");
		
		// The name is used unchanged, and only when RptResultDAO.validateCSVPath returns 1; any
		// other result goes to the failure branch.
		if (filename !=null && filename.length() > 0 && RptResultDAO.validateCSVPath(filename) == 1) {
			request.setAttribute("fullpath", "/reports/" + filename);
			request.setAttribute("filename", filename);
			request.setAttribute("getcontent", "yes");
			
			debugLog.debug("download CSV report [" + filename + "].");
		} else {
			filename = "fail.csv";
			request.setAttribute("filename", filename);
			request.setAttribute("htmlStr", "Fail in retrieving csv report content.");
		}
		return mapping.findForward("success");
	}

}
