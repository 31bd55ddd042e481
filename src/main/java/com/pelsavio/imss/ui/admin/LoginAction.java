package com.pelsavio.imss.ui.admin;

import com.pelsavio.imss.ui.modelobjects.admin.AdminDAO;
import com.pelsavio.imss.ui.modelobjects.admin.AdminUser;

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
		logUiEvt("admin " + admin.getName() + " logged in");
		return mapping.findForward("success");
	}
}
