/*
 * Chooses its work from the mapping parameter: "edit" and "save" have their own methods, and any
 * other value lists the exceptions. The list path loads every exception through ScanExcptsDAO,
 * sets each one's display action and puts the list in the request. edit stores the chosen
 * exception and the quarantine area list in the session. save later reads that same session
 * object, copies the submitted form values onto it and writes it back, so save needs an earlier
 * edit in the same session.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.SessionKeys;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcptsDAO;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * The scanning exceptions screen: lists the exception types with their actions, edits one in the
 * session ("scanExcpObj", which the tag and notification screens change in access mode 2 and
 * return from by "scanExceptionAction") and stores it.
 */
public class ScanExcptsAction extends PolicyBaseAction {

	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in ScanExcptsAction.");
		String parameter = mapping.getParameter();
		if (parameter.equalsIgnoreCase("edit")) {
			return edit(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("save")) {
			return save(mapping, form, request, response);
		}
		ArrayList list = new ArrayList();
		// A failed read is only logged. The page still renders with whatever the list holds.
		if (ScanExcptsDAO.getScanExcptsList(list) != 1) {
			debugLog.error("get scanning exceptions failed in ScanExcptsAction.");
		}
		for (int i = 0; i < list.size(); i++) {
			ScanExcpts se = (ScanExcpts) list.get(i);
			// The text from generateDisplayAction is stored on each object before the list reaches
			// the page.
			se.setDisplayAction(se.generateDisplayAction());
		}
		request.setAttribute("scanExcptList", list);
		return mapping.findForward("success");
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		int type = Utility.getIntFromStr(request.getParameter("type"));
		ArrayList list = new ArrayList();
		ScanExcptsDAO.getScanExcptsList(list);
		// Clearing first means a type that matches no exception leaves no object from an earlier
		// edit behind. If several exceptions match, the last one is kept.
		removeSessionObject(request, SessionKeys.SCAN_EXCP_OBJ);
		for (int i = 0; i < list.size(); i++) {
			if (((ScanExcpts) list.get(i)).getType() == type) {
				setSessionObject(request, SessionKeys.SCAN_EXCP_OBJ, list.get(i));
			}
		}
		ArrayList qtList = new ArrayList();
		QtSettingDAO.getAreaSimplList(qtList, true);
		// The quarantine areas for the page's drop-down are kept in the session alongside the
		// exception.
		setSessionObject(request, SessionKeys.SCAN_EXCP_QUARANTINE_LIST, qtList);
		return mapping.findForward("success");
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Works on the object that edit stored, so fields the form does not send keep their loaded
		// values, or the values set by the tag and notification screens.
		ScanExcpts seObj = (ScanExcpts) getSessionObject(request, SessionKeys.SCAN_EXCP_OBJ);
		DynaActionForm f = (DynaActionForm) form;
		seObj.setInterceptRBtn(Utility.getIntFromStr((String) f.get("intercept")));
		seObj.setQuarantineId(Utility.getIntFromStr((String) f.get("quarantineId")));
		seObj.setBccStr((String) f.get("bccStr"));
		String[] actions = (String[]) f.get("actions");
		short[] acts = new short[actions.length];
		for (int i = 0; i < actions.length; i++) {
			// Each submitted action string becomes a short; for example, {"1","3"} gives {1,3}.
			acts[i] = (short) Utility.getIntFromStr(actions[i]);
		}
		seObj.setSelectedActions(acts);
		if (ScanExcptsDAO.updateScanExcpts(seObj) != 1) {
			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.saveFailure"));
			return mapping.findForward("failure");
		}
		// The version number is raised only after the update succeeds. If raising it fails, the
		// failure is logged and the save still forwards to "success".
		if (ScanExcptsDAO.increaseExceptionVersionNum() != 1) {
			debugLog.error("update version number of scanning exception failed!");
		}
		return mapping.findForward("success");
	}
}
