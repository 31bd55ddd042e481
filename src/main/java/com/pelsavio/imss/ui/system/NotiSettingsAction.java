/*
 * Struts action that shows and saves notification settings through one NotiSetting object shared
 * across requests. "initsetting" loads section "General-Notification" of the settings file into
 * ns.mapSetting, fills the DynaActionForm and stores the object in the session as
 * "sysNotiSetting". "savesetting" runs only if modifyPermissionCheck returns null; it takes that
 * session object, copies the form onto it, validates it and writes the map back. Init must
 * therefore come before save in the same session, or save forwards to "error". Services are
 * restarted only when the saved values differ from those loaded.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.system.NotiSetting;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class NotiSettingsAction extends SystemBaseAction {

	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in NotiSettingsAction.");
		ActionForward actforward = null;
		
		// Get the running mode from the action mapping.
		String subAction  = mapping.getParameter();
		if(subAction.equalsIgnoreCase("initsetting")){			
			actforward = init(mapping, form, request, response);
		}else if(subAction.equalsIgnoreCase("savesetting")){
		    // A non-null forward from the permission check stops the request there; null means the
		    // user may change settings.
		    actforward = modifyPermissionCheck(mapping, form, request, response);
		    if(actforward == null){
			actforward = save(mapping, form, request, response);
		    }
		}else{
			actforward = mapping.findForward("success");
		}
		return actforward;
	}

	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter init() in NotiSettingsAction.");
		
		NotiSetting ns = new NotiSetting();
		
		GlobalSettingDAO.getGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification");
		// Runs before the form is filled; save undoes it with combineSmtpAddr before the map is
		// written back.
		ns.SpliteSmtpAddr();
		translateToForm(ns, form);
		// Clearing the change flags after loading means isChanged in save reports only changes
		// made after this point, through the form.
		ns.resetChangedStatus();
		setSessionObject(request,"sysNotiSetting",ns);
		
		return mapping.findForward("success");
	}
	
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter save() in NotiSettingsAction.");
		
		NotiSetting ns = (NotiSetting) getSessionObject(request, "sysNotiSetting");
		if (ns ==null) {
			debugLog.debug("session object NotiSetting is null, can't continue");
			return mapping.findForward("error");
		}
		// Form values overwrite the fields of the session object, and fields the form does not
		// carry keep their loaded values.
		ns = getDataFromForm(form, ns);
		ns.setLocale(getLocale(request));
		// On invalid input it forwards to "error" without writing anything, and the session object
		// keeps the form values.
		if (!ns.isValid(request)) {
			return mapping.findForward("error");
		}
		
		ns.combineSmtpAddr();
		int resultNoti = GlobalSettingDAO.saveGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification");
		// Only a result of 1 counts as success; any other value logs a failure and skips the
		// charset save, the recipient sync and the restarts.
		if (1 == resultNoti) {
			//save preferred charset into file
			GlobalSettingDAO.saveGlobalSetting("DefaultSourceCharset", ns.getPrefCharSet(), "MessageModule", "imss.ini");
			
			ns.syncRecipientToPolicyNotification();
			
			// The service codes passed to Utility are fixed numbers; the first notification is
			// sent only on an appliance, and the restarts run in every case.
			if (ns.isChanged()) {
				debugLog.debug("notification setting is changed, now restart IMSSMGR service");
				// 2:IMSSMGR
				if(GlobalAccess.isAppliance()){
					Utility.NotifySystemSettingChange(2);
				}
				// TMDDA need restart
				debugLog.debug("notification setting is changed,now restart DDA service");
				// 9:TMDDA
				Utility.restartService(9);
 				
				Utility.restartService(4);
				
				Utility.restartService(1);
				Utility.restartService(2);
			}
			// Clearing the flags again means a second save with no new edits does not restart the
			// services.
			ns.resetChangedStatus();
			genErrors(request, "changeOK", "errors.saveSuccess");
			logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.noti.setting", s_resSucess));
		} else {
			logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.noti.setting", s_resFailed));
		}
		
		return mapping.findForward("success");
	}
	
	private void translateToForm(NotiSetting ns, ActionForm form) {
		DynaActionForm dynaForm = (DynaActionForm)form;
		dynaForm.set("toAddrs", ns.getToAddrs());
		dynaForm.set("senderEmail", ns.getSenderEmail());
		dynaForm.set("serverIP", ns.getServerIP().isEmpty() ? "127.0.0.1" : ns.getServerIP());
		dynaForm.set("smptport", ns.getSmptport().isEmpty() ? "10026" : ns.getSmptport());
		dynaForm.set("prefCharSet",  ns.getPrefCharSet());
		dynaForm.set("msgHeader", ns.getMsgHeader());
		dynaForm.set("msgFooter", ns.getMsgFooter());
		dynaForm.set("snmpServer",  ns.getSnmpServer());
		dynaForm.set("snmpCommunity", ns.getSnmpCommunity());
	}
	
	private NotiSetting getDataFromForm(ActionForm form, NotiSetting ns) {
		DynaActionForm dynaForm = (DynaActionForm)form;
		ns.setToAddrs((String) dynaForm.get("toAddrs"));
		ns.setSenderEmail((String)dynaForm.get("senderEmail"));
		ns.setServerIP((String)dynaForm.get("serverIP"));
		ns.setSmptport((String)dynaForm.get("smptport"));
		ns.setPrefCharSet((String)dynaForm.get("prefCharSet"));
		ns.setMsgHeader((String)dynaForm.get("msgHeader"));
		ns.setMsgFooter((String)dynaForm.get("msgFooter"));
		ns.setSnmpServer((String) dynaForm.get("snmpServer"));
		ns.setSnmpCommunity((String) dynaForm.get("snmpCommunity"));
		return ns;
	}
}
