package com.pelsavio.imss.ui.enduser;

import com.pelsavio.imss.ui.framework.BaseAction;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUser;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUserBE;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Logs an end user into the end-user console through the EUQ engine (EndUserBE.login, or loginUTF8
 * when the name or password is not plain ASCII) and puts the EndUser into the session as
 * "userObject", which EuqSessionFilter and the end-user actions read.
 */
public class EuqLoginAction extends BaseAction {

	@Override
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		DynaActionForm loginForm = (DynaActionForm) form;
		String userid = (String) loginForm.get("userid");
		String password = (String) loginForm.get("password");
		// A blank user id or a missing password is refused without asking the engine, with the
		// same message as a wrong password. An empty password still goes to the engine.
		if (userid == null || userid.trim().isEmpty() || password == null) {
			genErrors(request, "login", "errors.euq.login.failed");
			return mapping.findForward("failure");
		}
		userid = userid.trim();
		EndUser user = new EndUser();
		int rc;
		// If either string has a non-ASCII character, both go to loginUTF8 as UTF-8 bytes.
		if (isAscii(userid) && isAscii(password)) {
			rc = EndUserBE.login(userid, password, user);
		} else {
			rc = EndUserBE.loginUTF8(userid.getBytes(StandardCharsets.UTF_8),
					password.getBytes(StandardCharsets.UTF_8), user);
		}
		if (rc != EndUserBE.OPER_SUCCESS) {
			debugLog.info("end-user log-in of " + userid + " refused (" + rc + ")");
			genErrors(request, "login", "errors.euq.login.failed");
			return mapping.findForward("failure");
		}
		setSessionObject(request, "userObject", user);
		debugLog.info("end user " + user.getUserName() + " logged in");
		return mapping.findForward("success");
	}

	/**
	 * True for an empty string. Any char above 0x7f counts as non-ASCII, including each half of a
	 * surrogate pair.
	 */
	private static boolean isAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}
}
