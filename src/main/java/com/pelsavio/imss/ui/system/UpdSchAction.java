/*
 * Struts action serving two pages from one UpdateInfo kept in the session as "connUpdateSetting".
 * One page is the update schedule (iIsSchedInfo true: "init_sch", "save", "cancelSave") and the
 * other is the update source (false: "init_src", "save_udp_src"). init loads the object through
 * UpdateInfoDAO and copies it into the DynaActionForm. save copies back only the half of the form
 * that belongs to its page and saves it, after modifyPermissionCheck returns null. Both save and
 * cancelSave forward to "summary" when the "src" parameter is "0" and to "success" otherwise.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfo;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfoDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UpdSchAction extends SystemBaseAction {

	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in UpdSchAction.");
		ActionForward actforward = null;
		
		String parameter = mapping.getParameter();
		
		if(parameter.equalsIgnoreCase("init_sch")){			
			actforward = init(mapping,form,request,response,true);
		} else if(parameter.equalsIgnoreCase("save")){
		    actforward = modifyPermissionCheck(mapping, form, request, response);
		    if(actforward == null){
			actforward = save(mapping,form,request,response,true);
		    }
		} else if (parameter.equalsIgnoreCase("cancelSave")){
			// cancelSave writes nothing, so it runs without the permission check and only picks
			// the return page.
			actforward = cancelSave(mapping,form,request,response,true);
		}else if(parameter.equalsIgnoreCase("init_src")){			
			actforward = init(mapping,form,request,response,false);
		} else if(parameter.equalsIgnoreCase("save_udp_src")){
		    actforward = modifyPermissionCheck(mapping, form, request, response);
		    if(actforward == null){
			actforward = save(mapping,form,request,response,false);
		    }
		} else {
			actforward = mapping.findForward("success");
		}
		return actforward;
	}

	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, boolean iIsSchedInfo)throws Exception {
		
		debugLog.debug("Enter init() in InterAddrAction");
		// Pass the numeric "src" parameter on to the page; default is "1".
		String comeFrom = request.getParameter("src");
		// Only values made of one or more digits pass through, so null, "" or "1a" all become "1".
		if (comeFrom != null && comeFrom.matches("^[0-9]+$")) {
			request.setAttribute("comeFrom", comeFrom);
		} else {
			request.setAttribute("comeFrom", "1");
		}
		
		// An existing session object is reused and refreshed by getUpdateInfo for the page
		// selected by iIsSchedInfo; a new one is created only when none exists.
		UpdateInfo ui = (UpdateInfo) getSessionObject(request, "connUpdateSetting");
		if (ui == null)
			ui = new UpdateInfo();
		UpdateInfoDAO.getUpdateInfo(ui, iIsSchedInfo);
		WriteToForm(ui, form);
		ui.setLocale(getLocale(request));
		//Need put into session back because it has be regenerate (new).
		setSessionObject(request, "connUpdateSetting", ui);
		
		return mapping.findForward("success");
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,  boolean iIsSchedInfo) throws Exception {
		debugLog.debug("Enter save() in UpdSchAction");

		// Write data from form to the UpdateInfo object then save it.
		UpdateInfo ui = (UpdateInfo) getSessionObject(request, "connUpdateSetting");
		// With no session object nothing is saved or logged, but the request still forwards by
		// "src".
		if (ui != null) {
			FromToUpdateInfo(ui, iIsSchedInfo, form);
			// A result of 1 means the DAO saved the data; any other value logs a failure and skips
			// the restart.
			if (1 == UpdateInfoDAO.saveUpdateInfo(ui, iIsSchedInfo)) {
				genErrors(request, "changeOK", "errors.saveSuccess");
				logUiEvt(uiEvtRB.getMessage(getLocale(request), iIsSchedInfo ? "ui.log.update.updsch" : "ui.log.updsrc", s_resSucess));
				//immediately restart service after saving the update source
				if (!iIsSchedInfo )
					Utility.restartService(1);
			} else {
				logUiEvt(uiEvtRB.getMessage(getLocale(request), iIsSchedInfo ? "ui.log.update.updsch" : "ui.log.updsrc", s_resFailed));
			}
		}
		
		String comeFrom = request.getParameter("src");
		// The value is trimmed and compared to "0", so " 0" also returns to the summary page; any
		// other value, or none, goes to "success".
		if (comeFrom != null && comeFrom.trim().equalsIgnoreCase("0")) {
			return mapping.findForward("summary");
		}
		return mapping.findForward("success");

	}
	
	public ActionForward cancelSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, boolean iIsSchedInfo) throws Exception {
		debugLog.debug("Enter cancelSave() in UpdSchAction");

		String comeFrom = request.getParameter("src");
		if (comeFrom != null && comeFrom.trim().equalsIgnoreCase("0")) {
			return mapping.findForward("summary");
		}
		return mapping.findForward("success");
	}
	
	private void WriteToForm(UpdateInfo ui, ActionForm form) {
		DynaActionForm dynaForm = (DynaActionForm) form;
		
		// Both pages' fields are always copied, so the form shows whatever the object holds,
		// whichever page loaded it.
		dynaForm.set("enableUpdSched", ui.getEnableUpdSched());
		
		dynaForm.set("virusPattern", ui.getVirusPattern());
		dynaForm.set("spyPattern", ui.getSpyPattern());
		dynaForm.set("scanEngine", ui.getScanEngine());
		dynaForm.set("aggressiveScanEngine", ui.getAggressiveScanEngine());
		dynaForm.set("IntellPattern", ui.getIntellPattern());
		dynaForm.set("spamEngine", ui.getSpamEngine());
		dynaForm.set("spamPattern", ui.getSpamPattern());
		dynaForm.set("tmufeEngine", ui.getTMUFEEngine());
		
		dynaForm.set("schedType", ui.getSchedType());
		dynaForm.set("schedMinute", ui.getSchedMinute());
		dynaForm.set("schedHour", ui.getSchedHour());
		dynaForm.set("schedDailyHr", ui.getSchedDailyHr());
		dynaForm.set("schedDailyMin", ui.getSchedDailyMin());
		dynaForm.set("schedWeekDay", ui.getSchedWeekDay());
		dynaForm.set("schedWeekHr", ui.getSchedWeekHr());
		dynaForm.set("schedWeekMin", ui.getSchedWeekMin());
		
		dynaForm.set("updSrcType", ui.getUpdSrcType());		
		dynaForm.set("otherUpdSource", ui.getOtherUpdSource());
	}

	private void FromToUpdateInfo(UpdateInfo m_ui, boolean iIsSchedInfo, ActionForm form) {
		DynaActionForm dynaForm = (DynaActionForm) form;
		
		// Each page updates only its own fields, so saving the schedule leaves the source settings
		// as loaded, and saving the source leaves the schedule as loaded.
		if(iIsSchedInfo){		
			Boolean t;
			
			// These two fields keep the form's Boolean value and map null to false.
			t = (Boolean)dynaForm.get("enableUpdSched");
			m_ui.setEnableUpdSched(t==null ? false : t);
			
			t = (Boolean)dynaForm.get("virusPattern");
			m_ui.setVirusPattern(t==null ? false : t);
			
			// These fields become true for any non-null form value, including Boolean.FALSE, and
			// false only when the value is null.
			m_ui.setSpyPattern(null != (Boolean)dynaForm.get("spyPattern") ? true : false);
			m_ui.setScanEngine(null != (Boolean)dynaForm.get("scanEngine") ? true : false);
			m_ui.setAggressiveScanEngine(null != (Boolean)dynaForm.get("aggressiveScanEngine") ? true : false);
			
			m_ui.setIntellPattern(null != (Boolean)dynaForm.get("IntellPattern") ? true : false);
			m_ui.setSpamEngine(null != (Boolean)dynaForm.get("spamEngine") ? true : false);
			m_ui.setSpamPattern(null != (Boolean)dynaForm.get("spamPattern") ? true : false);
			m_ui.setTMUFEEngine(null != (Boolean)dynaForm.get("tmufeEngine") ? true : false);
			
			// The form's Integer values are passed to the setters as they are, with no range check
			// here.
			m_ui.setSchedType((Integer)dynaForm.get("schedType"));
			m_ui.setSchedMinute((Integer)dynaForm.get("schedMinute"));
			m_ui.setSchedHour((Integer)dynaForm.get("schedHour"));
			m_ui.setSchedDailyHr((Integer)dynaForm.get("schedDailyHr"));
			m_ui.setSchedDailyMin((Integer)dynaForm.get("schedDailyMin"));
			m_ui.setSchedWeekDay((Integer)dynaForm.get("schedWeekDay"));
			m_ui.setSchedWeekHr((Integer)dynaForm.get("schedWeekHr"));
			m_ui.setSchedWeekMin((Integer)dynaForm.get("schedWeekMin"));
		}else{			
			// The source type and address are copied as plain strings; they are the only fields
			// the source page saves.
			m_ui.setUpdSrcType((String)dynaForm.get("updSrcType"));
			m_ui.setOtherUpdSource((String)dynaForm.get("otherUpdSource"));
		}
	}
}
