package com.pelsavio.imss.ui.admin;

import com.pelsavio.imss.ui.modelobjects.admin.AdminDAO;
import com.pelsavio.imss.ui.modelobjects.admin.AdminUser;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Logs an administrator in: checks the name and password against the admin accounts and puts the
 * account into the session as "adminUser".
 */
public class LoginAction extends AdminBaseAction {

	/**
	 * A missing name or password is refused like a wrong one, without calling the DAO. Only the
	 * name is trimmed, so spaces inside or around a password still count.
	 */
	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DynaActionForm loginForm = (DynaActionForm) form;
		String name = (String) loginForm.get("userName");
		String password = (String) loginForm.get("password");
		AdminUser admin = (name == null || password == null) ? null : AdminDAO.login(name.trim(), password);
		if (admin == null) {
			debugLog.info("log-in of " + name + " refused");
			genErrors(request, "login", "errors.login.failed");
			return mapping.findForward("failure");
		}
		setSessionObject(request, "adminUser", admin);
		// The MTA settings the wizards and MTA screens share, and whether this log-in opens the
		// setup wizard ([general] first_wizard of imss.ini stays "1" until a wizard is finished).
		setSessionObject(request, "postfix", new Postfix());
		// getGlobalSetting fills the buffer. "wizLoginOpen" is "yes" only when the trimmed value
		// is exactly "1"; a missing setting or any other value gives "no".
		StringBuffer firstWizard = new StringBuffer();
		GlobalSettingDAO.getGlobalSetting("first_wizard", firstWizard, "general", "imss.ini");
		setSessionObject(request, "wizLoginOpen", "1".equals(firstWizard.toString().trim()) ? "yes" : "no");
		logUiEvt("admin " + admin.getName() + " logged in");
		return mapping.findForward("success");
	}
}
