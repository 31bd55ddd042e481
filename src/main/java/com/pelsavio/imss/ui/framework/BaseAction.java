package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.admin.AdminUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

/**
 * Base of the console's Struts actions: execute() hands on to the subclass's executeAction, and the
 * members the actions share (loggers, message bundles, session helpers, the current admin, UI event
 * log, permission check) live here.
 */
public abstract class BaseAction extends Action {
	/**
	 * Per-instance loggers, looked up by category name.
	 */
	protected Log debugLog = LogFactory.getLog("debug");
	protected Log uilog = LogFactory.getLog("uilog");
	private static Log uiEvtLog = LogFactory.getLog("uievent");

	/**
	 * Bundles are loaded once per class and shared by every action.
	 */
	protected static MessageResources errorsRB = MessageResources.getMessageResources("imss6Errors");
	protected static MessageResources logsRB = MessageResources.getMessageResources("imss6Logs");
	protected static MessageResources commonRB = MessageResources.getMessageResources("imss6Common");
	protected static MessageResources uiEvtRB = MessageResources.getMessageResources("imss6UiEvt");
	protected static MessageResources policyRB = MessageResources.getMessageResources("imss6Policy");
	protected static MessageResources systemRB = MessageResources.getMessageResources("imss6System");
	protected static MessageResources patchRB = MessageResources.getMessageResources("imss6Patch");
	protected static MessageResources qtRB = MessageResources.getMessageResources("imss6Qt");
	protected static MessageResources adminEuqRB = MessageResources.getMessageResources("imss6AdminEuq");
	protected static MessageResources euqRB = MessageResources.getMessageResources("imss6Euq");

	/** Result words passed into the UI event messages. */
	protected static final String s_resSucess = "success";
	protected static final String s_resFailed = "failed";

	/** The web application's root folder. */
	protected String rootPath;

	@Override
	public void setServlet(ActionServlet servlet) {
		super.setServlet(servlet);
		if (servlet != null) {
			// getRealPath returns null when the container can't map the path to a folder. rootPath
			// then stays null.
			rootPath = servlet.getServletContext().getRealPath("/");
			// callers append names straight to it ("Email/...")
			if (rootPath != null && !rootPath.endsWith("/")) {
				rootPath += "/";
			}
		}
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only delegates; no session or permission check happens here.
		return executeAction(mapping, form, request, response);
	}

	public abstract ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * getSession() creates a session when there is none, so these helpers never see a null
	 * session. A fresh session just yields null attributes.
	 */
	protected Object getSessionObject(HttpServletRequest request, String name) {
		return request.getSession().getAttribute(name);
	}

	protected void setSessionObject(HttpServletRequest request, String name, Object value) {
		request.getSession().setAttribute(name, value);
	}

	protected void removeSessionObject(HttpServletRequest request, String name) {
		request.getSession().removeAttribute(name);
	}

	protected AdminUser getCurrentAdmin(HttpServletRequest request) {
		return (AdminUser) getSessionObject(request, "adminUser");
	}

	/** Writes one line to the UI event log. */
	protected void logUiEvt(String message) {
		uiEvtLog.info(message);
	}

	/** Adds the message under key to the request's errors, shown under property. */
	protected void genErrors(HttpServletRequest request, String property, String key) {
		// getErrors returns the messages already saved on the request, so several genErrors calls
		// add up.
		ActionMessages errors = getErrors(request);
		errors.add(property, new ActionMessage(key));
		saveErrors(request, errors);
	}

	/**
	 * No admin in the session counts as read-only, so a request without an admin log-in never
	 * passes modifyPermissionCheck.
	 */
	protected boolean isReadOnlyPermission(HttpServletRequest request) {
		AdminUser admin = getCurrentAdmin(request);
		return admin == null || admin.isSystemReadOnly();
	}

	/**
	 * Returns null when the current admin may change settings; otherwise the "error" forward, with
	 * the read-only message.
	 */
	protected ActionForward modifyPermissionCheck(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		if (!isReadOnlyPermission(request)) {
			return null;
		}
		genErrors(request, "permission", "errors.permission.readOnly");
		return mapping.findForward("error");
	}
}
