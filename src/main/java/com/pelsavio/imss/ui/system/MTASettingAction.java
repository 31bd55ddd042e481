/*
 * Serves the MTA settings pages as one Struts action. executeAction reads a command name from the
 * mapping parameter and dispatches to handlers for four pages: basic settings, connection and TLS,
 * message rules, and domain-based delivery. Every handler works on the Postfix object stored in
 * the session under "postfix", which carries the edited settings from one request to the next.
 * Init methods fill the form from it, add, remove and import methods change lists in memory, and
 * save methods copy form values into it and call its save method. The paging handlers use a page
 * size kept on that object, which initDelivery or changePageSize must set first.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.PostfixJNI;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * debugLog, errorsRB, uiEvtRB, the session helpers, logUiEvt, genErrors, isCancelled and
 * getCurrentAdmin are not declared here, so they come from SystemBaseAction or its ancestors.
 */
public class MTASettingAction extends SystemBaseAction {
	
	/**
	 * Holds the session's Postfix object for the current request. It is reassigned at the start of
	 * every executeAction call, so a handler reached any other way sees whatever object the
	 * previous call bound.
	 */
	Postfix postfix = null;
	
	/**
	 * synchronized makes calls on one action instance run one at a time. That keeps one request's
	 * rebinding of postfix, relayDomains and myNetworks from replacing another's while a handler
	 * runs. An unrecognized command still rebinds these fields, then falls through to the
	 * "success" forward without calling any handler.
	 */
	public synchronized ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter executeAction() in MTASettingAction.");
		// The command comes from the parameter attribute of the action mapping, so each configured
		// path selects one handler. Matching ignores case, so "SaveConn" and "saveconn" both reach
		// saveConn.
		String actionCommand = mapping.getParameter();
		
		// postfix is not null-checked here. Every handler dereferences it, so an earlier step must
		// have placed a Postfix object in the session.
		postfix = (Postfix) getSessionObject(request, "postfix");
		relayDomains = (ArrayList) getSessionObject(request, "mtaRelayDomains");
		// The relay-domain list is created on first use, and that same instance is stored in the
		// session. Changes that addRelay and removeRelay make to the field therefore persist into
		// later requests without another setSessionObject call.
		if (relayDomains == null) {
			relayDomains = new ArrayList();
			setSessionObject(request, "mtaRelayDomains", relayDomains);
		}
		myNetworks = (ArrayList) getSessionObject(request, "mtaMyNetworks");
		// Same first-use creation as the relay list, for the my-network list under the key
		// mtaMyNetworks.
		if (myNetworks == null) {
			myNetworks = new ArrayList();
			setSessionObject(request, "mtaMyNetworks", myNetworks);
		}
		
		if (actionCommand.equalsIgnoreCase("init"))
            return init(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("save"))
			return save(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("initConn"))
			return initConn(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveConn"))
			return saveConn(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("addDeny"))
			return addDeny(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("removeDeny"))
			return removeDeny(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("addAccept"))
			return addAccept(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("removeAccept"))
			return removeAccept(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("addTLSEnforce"))
			return addTLSEnforce(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("removeTLSEnforce"))
			return removeTLSEnforce(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("upload"))
			return upload(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("download"))
			return download(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("initRule")) {
			// Each message-rule command publishes the request attribute disableLDAP before its
			// handler runs. isLDAPDisabled computes the value from freshly read ini settings, so
			// the rule page can grey out LDAP-dependent options.
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return initRule(mapping, form, request, response);
		} else if (actionCommand.equalsIgnoreCase("saveRule")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return saveRule(mapping, form, request, response);
		} else if (actionCommand.equalsIgnoreCase("addRelay")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return addRelay(mapping, form, request, response);
		} else if (actionCommand.equalsIgnoreCase("removeRelay")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return removeRelay(mapping, form, request, response);
		} else if (actionCommand.equalsIgnoreCase("addNetwork")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return addNetwork(mapping, form, request, response);
		}else if (actionCommand.equalsIgnoreCase("removeNetwork")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
			return removeNetwork(mapping, form, request, response);
		}
		else if (actionCommand.equalsIgnoreCase("initDelivery"))
			return initDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveDelivery"))
			return saveDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("addDelivery"))
			return addDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveAddDelivery"))
			return saveAddDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("deleteDelivery"))
			return deleteDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("editDelivery"))
			return editDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveEditDelivery"))
			return saveEditDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("addDefaultDelivery"))
			return addDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveAddDefaultDelivery"))
			return saveAddDefaultDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("deleteDefaultDelivery"))
			return deleteDefaultDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("editDefaultDelivery"))
			return editDefaultDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveEditDefaultDelivery"))
			return saveEditDefaultDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("firstPage"))
			return firstPage(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("prevPage"))
			return prevPage(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("jumpPage"))
			return jumpPage(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("nextPage"))
			return nextPage(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("lastPage"))
			return lastPage(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("changePageSize"))
			return changePageSize(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("orderBy"))
			return orderBy(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportDelivery"))
		        return saveImportDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportAccept"))
		        return saveImportAccept(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportDeny"))
		        return saveImportDeny(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportTLSEnforceList"))
		        return saveImportTLSEnforceList(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("showConn"))
		        return showConn(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportRelay"))
	                return saveImportRelay(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("saveImportMyNetwork"))
	                return saveImportMyNetwork(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("showRule")) {
			request.setAttribute("disableLDAP", isLDAPDisabled(request));
	                return showRule(mapping, form, request, response);
		}
		else if (actionCommand.equalsIgnoreCase("saveImportDelivery"))
	                return saveImportDelivery(mapping, form, request, response);
		else if (actionCommand.equalsIgnoreCase("showDeliveryList"))
	                return showDeliveryList(mapping, form, request, response);
		
		// default action
	    return mapping.findForward("success");
	}

	/**
	 * Loads the basic settings through postfix.initBasic and copies them into the form. A failed
	 * load is only logged, so the form still shows whatever the Postfix object already holds.
	 * Platform 2 fills rootDomain instead of applySetting. On appliances, applySetting and
	 * queuePath are left out.
	 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter init() in MTASettingAction.");
		
		if (!postfix.initBasic()) {
			debugLog.error("Initialize basic setting of postfix failed.");
		}
		
		if (2 == GlobalAccess.getPlatform()) {
			((DynaActionForm)form).set("rootDomain", postfix.getRootDomain());
		} else {
			if (!GlobalAccess.isAppliance())
				((DynaActionForm)form).set("applySetting", postfix.isApplySetting()); 
		}
		
		((DynaActionForm)form).set("greetingMsg", postfix.getGreetingMsg());
		
		if (!GlobalAccess.isAppliance())
			((DynaActionForm)form).set("queuePath", postfix.getQueurPath());
		
		return mapping.findForward("success");		
	}
	
	/**
	 * Validates the basic form, copies it into postfix and calls saveBasic. The checks run in this
	 * order: empty greeting, greeting over 1000 characters, empty queue path, greeting that fails
	 * the byte-length test, forbidden greeting characters, queue path over 256 characters or
	 * failing the byte-length test, and root domain over 256 characters. The first failure sets
	 * errorMsg and returns "failure", and saveBasic is not called.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter save() in MTASettingAction.");
		// Cancelling reloads through init, which discards the typed values and refills the form
		// from initBasic.
		if (isCancelled(request)) {
			debugLog.debug("Cancel in request, goto init() to refresh the page.");
			return init(mapping, form, request, response);
		}
		
		// Read-only administrators get the page back unchanged, with no validation, no setters and
		// no save.
		if (getCurrentAdmin(request).isSystemReadOnly()) {
			return mapping.findForward("success");
		}
		
		// On platform 1, applySetting is written to postfix before any validation runs. A later
		// validation failure therefore leaves this one value changed on the in-memory Postfix
		// object. Appliances always apply. Otherwise an unchecked box arrives as null and turns
		// applying off.
		if (1 == GlobalAccess.getPlatform()) 
			if (GlobalAccess.isAppliance())
				postfix.setApplySetting(true);
			else if (((DynaActionForm)form).get("applySetting") == null) {
				postfix.setApplySetting(false);
			} else {
				postfix.setApplySetting(true);
			}
		
		// Both fields are trimmed before any check, so a greeting made only of spaces counts as
		// empty. queuePath is read and trimmed on appliances too, although its checks are skipped
		// there.
		String greetingMsg = ((String) ((DynaActionForm)form).get("greetingMsg")).trim();
		String queuePath = ((String) ((DynaActionForm)form).get("queuePath")).trim();
		// check greeting message
		if (greetingMsg.length() <= 0) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.emptyGreeting"));
			((DynaActionForm)form).set("greetingMsg", greetingMsg);
			return mapping.findForward("failure");
		}
		if (greetingMsg.length() > 1000) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.longGreeting"));
			return mapping.findForward("failure");
		}
		
		// check queue path
		if (!GlobalAccess.isAppliance()) {
			if (queuePath.length() <= 0) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
						"errors.sys.mta.emptyQueue"));
				((DynaActionForm)form).set("queuePath", queuePath);
				return mapping.findForward("failure");
			}
		}
		
		// A greeting is rejected when Utility.getUTF8Length reports more than its character count.
		// Only text whose two lengths are equal passes.
		if (Utility.getUTF8Length(greetingMsg) > greetingMsg.length()) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.DBCSGreeting"));
			return mapping.findForward("failure");
		}
		

		// The then-branch is empty, so the else runs when any of these characters occurs: single
		// quote, double quote, CR, LF, $, %, ; or backquote. errChars is only the text inserted
		// into the error message.
		if ( (greetingMsg.indexOf("'") == -1)
				&& (greetingMsg.indexOf("\"") == -1)
				&& (greetingMsg.indexOf("\r") == -1)
				&& (greetingMsg.indexOf("\n") == -1)
				&& (greetingMsg.indexOf("$") == -1)
				&& (greetingMsg.indexOf("%") == -1)
				&& (greetingMsg.indexOf(";") == -1)
				&& (greetingMsg.indexOf("`") == -1) ) {
		} else {
			String errChars = "; $ % `";
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.invalidGreeting", errChars));
			return mapping.findForward("failure");
		}
		
		if (!GlobalAccess.isAppliance()) {
			if (queuePath.length() > 256) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
						"errors.sys.mta.longPath"));
				return mapping.findForward("failure");
			}
			if (Utility.getUTF8Length(queuePath) > queuePath.length()) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
						"errors.sys.mta.DBCSPath"));
				return mapping.findForward("failure");
			}
		}
		
		// Platform 2 only: rootDomain is length-checked but not trimmed before it is stored.
		if (2 == GlobalAccess.getPlatform()) {
			String rootDomain = (String) ((DynaActionForm)form).get("rootDomain");
			if (rootDomain.length() > 256) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(),
						"errors.sys.mta.longRootDomain"));
				return mapping.findForward("failure");
			}
			postfix.setRootDomain(rootDomain);
		}
		
		postfix.setGreetingMsg(greetingMsg);
		
		if (!GlobalAccess.isAppliance())
			postfix.setQueurPath(queuePath);
		
		// The Postfix setters have already run. If saveBasic fails, only a log entry is written,
		// and the page still forwards to success without the changeOK notice.
		if (!postfix.saveBasic()) {
			debugLog.error("Save postfix basic setting failed.");
		}
		else {
			logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
					"ui.log.mta.basic"));
			genErrors(request, "changeOK", "errors.saveSuccess");
		}
		
		return mapping.findForward("success");
	}
	
	/**
	 * Loads the connection settings through postfix.initConn and fills the form. A failed load is
	 * only logged. The allow and deny lists returned by Postfix are placed in the session for the
	 * page to render.
	 */
	public ActionForward initConn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter initConn() in MTASettingAction.");
		
		if (!postfix.initConn()) {
			debugLog.error("Initialize postfix connection info failed.");			
		}
		
		ArrayList denyAccessList = postfix.getDenyAccessList();
		ArrayList allowAccessList = postfix.getAllowAccessList();
		
		((DynaActionForm)form).set("ipAddress", postfix.getListeningIP());
		((DynaActionForm)form).set("timeout", postfix.getTimeout());
		((DynaActionForm)form).set("port", postfix.getPort());
		
		if (2 == GlobalAccess.getPlatform()) {
			((DynaActionForm)form).set("enableSSMTP", postfix.getEnableSSMTP());
			((DynaActionForm)form).set("ssmtpPort", postfix.getSsmtpPort());
		}
		
		// A stored maxConn of 0 means no limit, and saveConn maps "noLimit" back to 0, so the pair
		// round-trips. maxConnNum is filled in either case, for example with 0 under noLimit.
		if (postfix.getMaxConn() == 0){ 
			debugLog.debug("set type to no limit");
			((DynaActionForm) form).set("maxConnType", "noLimit");
		}
		else{
			debugLog.debug("set type to no number");
			((DynaActionForm) form).set("maxConnType", "number");
		}
		((DynaActionForm) form).set("maxConnNum", postfix.getMaxConn());
		
		((DynaActionForm) form).set("aclType", postfix.getAclType());
		
		((DynaActionForm) form).set("useTLS", postfix.getUseTLS());
		((DynaActionForm) form).set("enforceTLS", postfix.getEnforceTLS());
		// Platform 2 derives the tlsType radio value from enforceTLS: true gives tlsOnly and false
		// gives both. It also publishes the TLS enforce address and domain lists. saveConn
		// reverses this mapping.
		if (2 == GlobalAccess.getPlatform()){
			((DynaActionForm) form).set("enableClientTLS", postfix.getEnableDownstreamTLS());
			if(postfix.getEnforceTLS())
				((DynaActionForm) form).set("tlsType", "tlsOnly");
			else
				((DynaActionForm) form).set("tlsType", "both");
			((DynaActionForm) form).set("enableEnforceTLSList", postfix.getEnforceTLSByList());
			setSessionObject(request, "tlsEnforceList", postfix.getEnforceTLSList());
			setSessionObject(request, "tlsEnforceDomainList", postfix.getEnforceTLSDomainList());
		}
			
		((DynaActionForm)form).set("hasCaCert", postfix.isTLSCaCert());
		((DynaActionForm)form).set("hasPrivateKey", postfix.isTLSPrivateKey());
		((DynaActionForm)form).set("hasCert", postfix.isTLSCert());
		
		((DynaActionForm)form).set("useOutgoingTLS", postfix.getUseOutgoingTLS());
		
		setSessionObject(request, "allowAccessList", allowAccessList);
		setSessionObject(request, "denyAccessList", denyAccessList);
		
		return mapping.findForward("success");	
	}
	
	/**
	 * Copies the connection form into postfix and calls saveConn. A non-positive timeout is
	 * rejected before any setter runs. After that, listening IP, port, SSMTP settings and timeout
	 * are set before the port-in-use check. If that check fails, those values stay changed on the
	 * in-memory object and saveConn is not called.
	 */
	public ActionForward saveConn(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter saveConn() in MTASettingAction");
		if (isCancelled(request)) {
			debugLog.debug("Cancel in request, goto initConn() to refresh the page.");
			return initConn(mapping, form, request, response);
		}
		
		int timeout = ((Integer) ((DynaActionForm) form).get("timeout")).intValue();
		if (timeout <= 0) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.invalidTimeout"));
			return mapping.findForward("failure");
		}
		
		// On appliances the listening IP from the form is ignored and the stored one is kept.
		if (GlobalAccess.isAppliance())
			;/*do nothing when appliance mode*/
		else
			postfix.setListeningIP((String) ((DynaActionForm) form).get("ipAddress"));
		
		postfix.setPort(((Integer) ((DynaActionForm) form).get("port")).intValue());
		
		if (2 == GlobalAccess.getPlatform()) {
			// When the enableSSMTP checkbox is absent, SSMTP is disabled and the stored SSMTP port
			// is left as it is. The port field is read only when the box is checked.
			if (((DynaActionForm)form).get("enableSSMTP") == null) { 
				postfix.setEnableSSMTP(false);
			} else {
				postfix.setEnableSSMTP(true);
				postfix.setSsmtpPort(((Integer) ((DynaActionForm) form).get("ssmtpPort")).intValue());
			}
		}
		
		postfix.setTimeout(timeout);
		
		String connType = (String) ((DynaActionForm) form).get("maxConnType");
		// The check uses postfix.getPort(), which already holds the submitted port. If the port is
		// reported in use, the page returns through success rather than failure, with the port
		// number substituted for {0} in the message.
		if(PortIsInUse(postfix.getPort(), 25, 1) == true){
			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), 
			"errors.sys.portisinuse").replace("{0}", "" + postfix.getPort()));
			return mapping.findForward("success");
		}
		
		// A maxConnType other than noLimit or number leaves maxConn unchanged.
		if (connType.equalsIgnoreCase("noLimit"))
			postfix.setMaxConn(0);
		else if (connType.equalsIgnoreCase("number"))
			postfix.setMaxConn(((Integer) ((DynaActionForm) form).get("maxConnNum")).intValue());
		
		postfix.setAclType((String) ((DynaActionForm) form).get("aclType"));
		
		// Platform 1 reads three independent TLS checkboxes. Any other platform value takes the
		// else branch, where enableClientTLS, tlsType and enableEnforceTLSList drive the settings.
		if (1 == GlobalAccess.getPlatform()){
			if(((DynaActionForm) form).get("useTLS") == null)
				postfix.setUseTLS(false);
			else{
				postfix.setUseTLS(true);
			}
			
			if(((DynaActionForm) form).get("useOutgoingTLS") == null)
				postfix.setUseOutgoingTLS(false);
			else{
				postfix.setUseOutgoingTLS(true);
			}
			
			if(((DynaActionForm) form).get("enforceTLS") == null)
				postfix.setEnforceTLS(false);
			else{
				postfix.setEnforceTLS(true);
			}
		}else{
			if(((DynaActionForm) form).get("enableClientTLS") == null)
				postfix.setEnableDownstreamTLS(false);
			else{
				postfix.setEnableDownstreamTLS(true);
			}
			String tlsType = (String) ((DynaActionForm) form).get("tlsType");
			// Any tlsType other than tlsOnly (ignoring case) turns enforcement off. This matches
			// the "both" value that initConn writes.
			if(tlsType.equalsIgnoreCase("tlsOnly")){
				postfix.setEnforceTLS(true);
			}else{
				postfix.setEnforceTLS(false);
			}
			
			if(((DynaActionForm) form).get("enableEnforceTLSList") == null)
				postfix.setEnforceTLSByList(false);
			else{
				postfix.setEnforceTLSByList(true);
			}
			
		}
		
		if (!postfix.saveConn())
			debugLog.error("Save postfix connection setting failed.");
		else {
			logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
					"ui.log.mta.conn"));
			genErrors(request, "changeOK", "errors.saveSuccess");
			// A setting-change notification is sent only on appliances, and only after a
			// successful save.
			if(GlobalAccess.isAppliance())
				Utility.NotifySystemSettingChange(4);
		}
		return mapping.findForward("success");
	}
	
	public ActionForward addDeny(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter addDeny() in MTASettingAction.");
		
		String addrType = (String) ((DynaActionForm)form).get("denyAddrType");
		ArrayList denyList = postfix.getDenyAccessList();
		
		if (addrType.equalsIgnoreCase("singleAddr")){
			String addr = ((String) ((DynaActionForm)form).get("denySingleAddr")).trim();
			// Input fields are cleared only after a valid address. A rejected value stays in the
			// form so it can be corrected.
			if (Utility.isIPAddrValid(addr) && !addr.equalsIgnoreCase("127.0.0.1")) {
				if (!denyList.contains(addr))
					denyList.add(addr);
				((DynaActionForm)form).set("denySingleAddr", "");
			}
			else
				debugLog.debug("User input invalid IP: " + addr);
		}
		else if (addrType.equalsIgnoreCase("groupAddr")){
			String mask = ((String) ((DynaActionForm)form).get("denySubnetMask")).trim();
			// The mask is checked before the address. A bad mask sets errorMsg and returns, while
			// a bad address below is only logged and leaves both typed values in the form.
			if (!Utility.isSubnetMaskValid(mask)) {
				debugLog.error("User input invalid subnet mask: " + mask);
				request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.invalidNetmask"));
				return mapping.findForward("success");
			}
			
			String addr = ((String) ((DynaActionForm)form).get("denySubnetAddr")).trim();
			if (Utility.isIPAddrValid(addr) && !addr.equalsIgnoreCase("127.0.0.1")) {
				addr += ":" + mask;
				if (!denyList.contains(addr))
					denyList.add(addr);
				((DynaActionForm)form).set("denySubnetAddr", "");
				((DynaActionForm)form).set("denySubnetMask", "");
			}
			else
				debugLog.error("User input invalid IP: " + addr);
		}
		
		return mapping.findForward("success");		
	}
	
	/**
	 * Removes each selected value from the deny list, and ignores selections not found in it.
	 * After remove shifts the later entries down, the break ends the scan at once, so no index is
	 * skipped.
	 */
	public ActionForward removeDeny(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter removeDeny() in MTASettingAction.");
		
		String[] selected = (String[]) ((DynaActionForm)form).get("selectedDenyList");
		ArrayList denyList = postfix.getDenyAccessList();
		
		debugLog.debug("selected deny list size="+selected.length+", denyList size="+denyList.size());
		
		for (int i=0; i<selected.length; i++){
			debugLog.debug("selected "+ i+ " ="+ selected[i]);
			for (int j=0; j<denyList.size(); j++){
				debugLog.debug("denylist "+ j+ " ="+ denyList.get(j));
				if (((String) denyList.get(j)).equals(selected[i])){
					denyList.remove(j);
					break;
				}	
			}
		}
		
		return mapping.findForward("success");		
	}
	
	public ActionForward addAccept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter addAccept() in MTASettingAction.");
		
		String addrType = (String) ((DynaActionForm)form).get("acceptAddrType");
		ArrayList acceptList = postfix.getAllowAccessList();
		
		if (addrType.equalsIgnoreCase("singleAddr")) {
			String addr = ((String) ((DynaActionForm)form).get("acceptSingleAddr")).trim();
			if (Utility.isIPAddrValid(addr)) {
				if (!acceptList.contains(addr))
					acceptList.add(addr);
				((DynaActionForm)form).set("acceptSingleAddr", "");
			}
			else
				debugLog.debug("User input invalid IP: " + addr);
		}
		else if (addrType.equalsIgnoreCase("groupAddr")) {
			String mask = ((String) ((DynaActionForm)form).get("acceptSubnetMask")).trim();
			if (!Utility.isSubnetMaskValid(mask)){
				debugLog.error("User input invalid subnet mask: " + mask);
				request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.invalidNetmask"));
				return mapping.findForward("success");
			}
			
			String addr = ((String) ((DynaActionForm)form).get("acceptSubnetAddr")).trim();
			if (Utility.isIPAddrValid(addr)) {
				addr += ":" + mask;
				if (!acceptList.contains(addr))
					acceptList.add(addr);
				((DynaActionForm)form).set("acceptSubnetAddr", "");
				((DynaActionForm)form).set("acceptSubnetMask", "");
			}
			else
				debugLog.error("User input invalid IP: " + addr);
		}
		
		return mapping.findForward("success");		
	}
	
	/**
	 * Same first-match removal as removeDeny, applied to the allow list; unmatched selections are
	 * ignored.
	 */
	public ActionForward removeAccept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter removeAccept() in MTASettingAction.");
		
		String[] selected = (String[]) ((DynaActionForm)form).get("selectedAllowList");
		ArrayList acceptList = postfix.getAllowAccessList();
		
		for (int i=0; i<selected.length; i++){
			for (int j=0; j<acceptList.size(); j++)
				if (((String) acceptList.get(j)).equals(selected[i])) {
					acceptList.remove(j);
					break;
				}
		}
		
		return mapping.findForward("success");		
	}

	public ActionForward saveImportDeny(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        debugLog.debug("Enter saveImportDeny() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge"))
        	Merge = true;
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");
        
        // A missing file, a blank file name or a zero-byte upload is rejected before any reading
        // starts.
        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }
        
        boolean formatError = false;
        
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        // InputStreamReader without a charset uses the platform default. A read failure is
		        // caught below and only logged, and the lines collected so far are kept.
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();
						              
						              if (validateNetwork(line)== false) {
						            	  formatError = true;
						            	  continue;
						              }
						              
						              // the loopback address may not be denied
						              if(line.indexOf(":")== -1 ){
				                    	  if (line.equalsIgnoreCase("127.0.0.1")){
				                    		  formatError = true;
				                    		  continue;
				                    	  }
				                      }else{
				                          String[] addr = line.split(":");
				                          if(addr[0].equalsIgnoreCase("127.0.0.1")){
				                        	  formatError = true;
				                    		  continue;
				                          }
				                      }
				                      if (!importData.contains(line)){
				                    	  importData.add(line);
				                      }					                      
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded Mynetwork file");
			        }
		}
		// formatError only sets errorMsg. The forward is still success, and the valid lines are
		// applied below.
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));
        
      ArrayList denyList = postfix.getDenyAccessList();
       // Replace mode clears the list only when there is data to put in. A file containing only
       // bad lines leaves the current list as it was.
       if (importData.size() >0){
    	    if (!Merge){	    	
        	   denyList.clear();
			for (int i=0; i<importData.size();i++) {
				denyList.add(importData.get(i));
			}
        }else{ //merge 
        	for (int i =0; i<importData.size();i++) {
				if (!denyList.contains((String)importData.get(i)))
					denyList.add(importData.get(i));
			}
        }
	}
      return mapping.findForward("success");
	}

	/**
	 * Adds one entry to the TLS enforce lists held by Postfix. Domains go to the domain list;
	 * single addresses and "addr:mask" subnets go to the address list. Duplicates are ignored. The
	 * domain branch trims the text but runs no format check, whereas saveImportTLSEnforceList
	 * requires Utility.CheckDomainName.
	 */
	public ActionForward addTLSEnforce(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter addTLSEnforce() in MTASettingAction.");
		
		String addrType = (String) ((DynaActionForm)form).get("tlsAddrType");
		ArrayList enforceList = postfix.getEnforceTLSList();
		ArrayList enforceDomainList = postfix.getEnforceTLSDomainList();
		
		if(addrType.equalsIgnoreCase("domain")){
			String domain = ((String) ((DynaActionForm)form).get("tlsDomain")).trim();
			if (!enforceDomainList.contains(domain))
				enforceDomainList.add(domain);
			((DynaActionForm)form).set("tlsDomain", "");
		}else if (addrType.equalsIgnoreCase("singleAddr")) {
			String addr = ((String) ((DynaActionForm)form).get("tlsSingleAddr")).trim();
			if (Utility.isIPAddrValid(addr)) {
				if (!enforceList.contains(addr))
					enforceList.add(addr);
				((DynaActionForm)form).set("tlsSingleAddr", "");
			}
			else
				debugLog.debug("User input invalid IP: " + addr);
		}
		else if (addrType.equalsIgnoreCase("groupAddr")) {
			String mask = ((String) ((DynaActionForm)form).get("tlsSubnetMask")).trim();
			if (!Utility.isSubnetMaskValid(mask)){
				debugLog.error("User input invalid subnet mask: " + mask);
				request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.invalidNetmask"));
				return mapping.findForward("success");
			}
			
			String addr = ((String) ((DynaActionForm)form).get("tlsSubnetAddr")).trim();
			if (Utility.isIPAddrValid(addr)) {
				addr += ":" + mask;
				if (!enforceList.contains(addr))
					enforceList.add(addr);
				((DynaActionForm)form).set("tlsSubnetAddr", "");
				((DynaActionForm)form).set("tlsSubnetMask", "");
			}
			else
				debugLog.error("User input invalid IP: " + addr);
		}
		
		return mapping.findForward("success");		
	}
	
	/**
	 * Each selected value is looked up in both lists, so one selection box can hold addresses and
	 * domains. At most one match per list is removed for each selection.
	 */
	public ActionForward removeTLSEnforce(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter removeTLSEnforce() in MTASettingAction.");
		
		String[] selected = (String[]) ((DynaActionForm)form).get("selectedTLSList");
		ArrayList enforceList = postfix.getEnforceTLSList();
		ArrayList enforceDomainList = postfix.getEnforceTLSDomainList();
		
		for (int i=0; i<selected.length; i++){
			for (int j=0; j<enforceList.size(); j++)
				if (((String) enforceList.get(j)).equals(selected[i])) {
					enforceList.remove(j);
					break;
				}
			for (int j=0; j<enforceDomainList.size(); j++)
				if (((String) enforceDomainList.get(j)).equals(selected[i])) {
					enforceDomainList.remove(j);
					break;
				}
		}
			
		return mapping.findForward("success");		
	}

	/**
	 * Imports TLS enforce entries. Each trimmed line is tried first as a network with
	 * validateNetwork, then as a domain name without wildcards. A line that passes neither flags a
	 * format error and is skipped. Duplicates within the file are dropped before the data reaches
	 * Postfix's lists.
	 */
	public ActionForward saveImportTLSEnforceList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        debugLog.debug("Enter saveImportTLSEnforceList() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        ArrayList importDomainData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge"))
        	Merge = true;
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");

        if (file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }

        boolean formatError = false;		
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();						              					                            
				                      if (validateNetwork(line) == true){
				                    	  if (!importData.contains(line))
				                    		  importData.add(line);
				                      }else if(Utility.CheckDomainName(line, false) == true){				                    	  
				                          if (!importDomainData.contains(line))
				                    	     importDomainData.add(line);	
				                      }else{
				                    	  formatError = true;
				                      }														                      
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded Mynetwork file");
			        }
		}
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));		
      ArrayList tlsEnforceList = postfix.getEnforceTLSList();
      ArrayList tlsEnforceDomainList = postfix.getEnforceTLSDomainList();
       // In replace mode, both lists are cleared whenever either one has data. A file holding only
       // domains therefore also empties the address list.
       if (importData.size() > 0 || importDomainData.size() > 0){
    	    if (!Merge){	    	
    	       tlsEnforceList.clear();
			for (int i=0; i<importData.size();i++) {				
				tlsEnforceList.add(importData.get(i));				
			}
			tlsEnforceDomainList.clear();
			for (int i=0; i<importDomainData.size();i++) {				
				tlsEnforceDomainList.add(importDomainData.get(i));		
			}
        }else{ //merge 
        	for (int i =0; i<importData.size();i++) {
				if (!tlsEnforceList.contains((String)importData.get(i)))					
					tlsEnforceList.add(importData.get(i));				
			}
			for (int i =0; i<importDomainData.size();i++) {
				if (!tlsEnforceDomainList.contains((String)importDomainData.get(i)))					
					tlsEnforceDomainList.add(importDomainData.get(i));					
			}
        }
	}
			return mapping.findForward("success");
		}

	/**
	 * Republishes the allow and deny lists after an import, and passes the type request parameter
	 * through as importRefreshType. It does not call initConn, so entries edited in memory are
	 * shown as they are.
	 */
	public ActionForward showConn(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter showConn() in MTASettingAction");
		
		String importType = request.getParameter("type");
		      
        ArrayList denyAccessList = postfix.getDenyAccessList();
	    ArrayList allowAccessList = postfix.getAllowAccessList();
	    
	    request.setAttribute("importRefreshType", importType);
	     
	    setSessionObject(request, "allowAccessList", allowAccessList);
	    setSessionObject(request, "denyAccessList", denyAccessList);

		return mapping.findForward("success");		
	}

    /**
     * Same import flow as saveImportDeny, applied to the allow list and without the loopback
     * restriction.
     */
    public ActionForward saveImportAccept(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        debugLog.debug("Enter saveImportAccept() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge")){
        	Merge = true;
        }
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");
        
        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }
        
        boolean formatError = false;
        
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();						             
						              
						              if (validateNetwork(line)== false){
						            	  formatError = true;
						            	  continue;
						              }							              											                            
				                      if (!importData.contains(line))
				                    	  importData.add(line);				                     					                      
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded Mynetwork file");
			        }
		}
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));
        
      ArrayList acceptList = postfix.getAllowAccessList();
       if (importData.size() >0){
    	    if (!Merge){	    	
        	   acceptList.clear();
			for (int i=0; i<importData.size();i++) {
				acceptList.add(importData.get(i));
			}
        }else{ //merge 
        	for (int i =0; i<importData.size();i++) {
				if (!acceptList.contains((String)importData.get(i)))
					acceptList.add(importData.get(i));
			}
        }
	}
      return mapping.findForward("success");
	}
	
	/**
	 * Uploads one TLS file chosen by fileType. caCert, privateKey and cert map to file types 1, 2
	 * and 3 and to their own form file fields. An unknown type or a zero-byte file gives the
	 * invalid-upload message. Otherwise the file is written through Utility.uploadFile for a PEM
	 * check, handed to postfix.saveFile, and the has* form flags are refreshed. Every path
	 * forwards to success.
	 */
	public ActionForward upload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter upload() in MTASettingAction.");
		
		String fileTypeStr = (String) ((DynaActionForm)form).get("fileType");
		int fileType = 0;
		FormFile formFile = null;
		boolean error = false;
		boolean isKey = false;
		
		if (fileTypeStr.equalsIgnoreCase("caCert")){
			formFile = (FormFile) ((DynaActionForm)form).get("caCertFile");
			if(formFile.getFileSize() == 0)
				error = true;
			fileType = 1;
		}
		else if (fileTypeStr.equalsIgnoreCase("privateKey")){
			formFile = (FormFile) ((DynaActionForm)form).get("privateKeyFile");
			if(formFile.getFileSize() == 0)
				error = true;
			fileType = 2;
			isKey = true;
		}
		else if (fileTypeStr.equalsIgnoreCase("cert")){
			formFile = (FormFile) ((DynaActionForm)form).get("certFile");
			if(formFile.getFileSize() == 0)
				error = true;
			fileType = 3;
		}
		else{
			error = true;
		}
		
		if (!error){
			int[] errorCode = new int[1];
			String pathname = Utility.uploadFile(formFile, fileTypeStr, errorCode);
			if (pathname != null){
				// isKey is true only for the privateKey upload and is passed to the native PEM
				// check. When uploadFile returns null, this check is skipped and the form file
				// still goes to postfix.saveFile below.
				int ret = PostfixJNI.checkPEMFormat(pathname, isKey);
				debugLog.debug("ret of check pem format="+ ret);
				// 105: invalid PEM file format
				if(ret == 105){
					debugLog.error("PEM file format is not correct!");
					request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
							"errors.sys.mta.invalidPEMFormat"));
					return mapping.findForward("success");
				}
			}
			postfix.setFormFile(formFile);
			postfix.saveFile(fileType);
			logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
					"ui.log.mta.uploadTLS"));
			((DynaActionForm)form).set("hasCaCert", postfix.isTLSCaCert());
			((DynaActionForm)form).set("hasPrivateKey", postfix.isTLSPrivateKey());
			((DynaActionForm)form).set("hasCert", postfix.isTLSCert());
			return mapping.findForward("success");
		}else{
			debugLog.error("Uploaded file is not correct!");
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.invalidUploadFile"));
			return mapping.findForward("success");
		}
	}
	
	/**
	 * Sends a TLS file through postfix.getDownloadFile. A null result with an uncommitted response
	 * is treated as failure. A null result after output was already committed is returned as the
	 * forward, and Struts then renders no further view.
	 */
	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter download() in MTASettingAction.");
		
		String fileTypeStr = request.getParameter("fileType");
		debugLog.debug("fileType="+ fileTypeStr);
		int fileType = 0;
		boolean error = false;
		
		if (fileTypeStr.equalsIgnoreCase("caCert"))
			fileType = 1;
		else if (fileTypeStr.equalsIgnoreCase("privateKey"))
			fileType = 2;
		else if (fileTypeStr.equalsIgnoreCase("cert"))
			fileType = 3;
		else
			error = true;
		
		ActionForward forward = null;
		
		if ( (forward = postfix.getDownloadFile(mapping, form, request, response, fileType, getCurrentAdmin(request).getName()) ) == null && !response.isCommitted()) {
			debugLog.error("postfix.getDownloadFile() return null");
			return mapping.findForward("failure");
		}
		
		logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
				"ui.log.mta.downloadTLS"));
		
		return forward;
	}
	
	/**
	 * Reuses the session's ConnLDAP, or a new one, and refreshes its three setting maps from the
	 * Kerberos, LDAP_SVR_1 and LDAP_SVR_2 sections of imss.ini on every call. It then stores the
	 * object back under connLDAPSetting, so other pages see the same refreshed settings.
	 */
	private boolean isLDAPDisabled(HttpServletRequest request) {
		ConnLDAP ct = (ConnLDAP) getSessionObject(request, "connLDAPSetting");
		if (ct == null) ct = new ConnLDAP();
		
		GlobalSettingDAO.getGlobalSetting(ct.mapSetting, "imss.ini", "Kerberos");
		GlobalSettingDAO.getGlobalSetting(ct.mapSetting1, "imss.ini", "LDAP_SVR_1");
		GlobalSettingDAO.getGlobalSetting(ct.mapSetting2, "imss.ini", "LDAP_SVR_2");
		
		setSessionObject(request, "connLDAPSetting", ct);
		
		// disabled when neither LDAP server is enabled
		if (!(ct.getBoolValue("enable") || ct.getBoolValue("enable_2")))
			return true;
			
		return false;
	}

	/**
	 * Working lists for the rule page. executeAction replaces these initial lists with the
	 * session's lists on each call, and initRule later swaps in the lists taken from Postfix.
	 */
	ArrayList relayDomains = new ArrayList();
	ArrayList myNetworks = new ArrayList();
	
	/**
	 * Loads the rule settings through postfix.initRule and fills the form. The reject-unknown
	 * options are filled only on appliances; data size, message count and lookup switches only on
	 * platform 2. The relay and network lists then come from Postfix and go into the session under
	 * the keys executeAction reads, so later add, remove and import calls edit them until
	 * saveRule.
	 */
	public ActionForward initRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter initRule() in MTASettingAction.");
		
		// Empties the list currently bound from the session, before the field is rebound to
		// Postfix's list further down.
		myNetworks.clear();	
		
		if (!postfix.initRule()) {
			debugLog.error("Initialize postfix message rule info failed.");			
		}
		
		((DynaActionForm) form).set("maxMsgSize", postfix.getMaxMsgSize());
		((DynaActionForm) form).set("maxMsgRecipient", postfix.getMaxMsgRecipient());
		if (GlobalAccess.isAppliance()) {
			((DynaActionForm) form).set("rejectUnknownSenderDomain", postfix.getRejectUnknownSenderDomain());
			((DynaActionForm) form).set("rejectUnknownRecipients", postfix.getRejectUnknownRecipients());
			((DynaActionForm) form).set("rejectUnknownReverseClient", postfix.getRejectUnknowReverseClient());
		}
		
		if (2 == GlobalAccess.getPlatform()) {
			((DynaActionForm) form).set("maxDataSize", postfix.getMaxDataSize());
			((DynaActionForm) form).set("maxMessages", postfix.getMaxMessages());
			((DynaActionForm) form).set("ldapLookup", postfix.getEnableLDAPLookUp());
			((DynaActionForm) form).set("dnsLookup", postfix.getEnableDNSLookUp());
		}
		//for relay domain  
		relayDomains = postfix.getRelayDomains();		
		
		((DynaActionForm)form).set("myNetworkStyle", postfix.getMyNetworkStyle());
		((DynaActionForm)form).set("addrType", postfix.getAddrType());
		
		myNetworks = postfix.getMyNetworks();
		setSessionObject(request, "mtaRelayDomains", relayDomains);
		setSessionObject(request, "mtaMyNetworks", myNetworks);
		
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");
	}
	
	/**
	 * Validates the numeric limits, copies the rule settings and the session relay and network
	 * lists into postfix, and calls saveRule. Platform 1 allows maxMsgSize from 0 to 99999 and at
	 * least 1 recipient. Platform 2 allows 0 to 999 and at least 0 recipients, and also needs
	 * non-negative data size and message counts. A rejected field is reset to Postfix's value
	 * before returning failure.
	 */
	public ActionForward saveRule (ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter saveRule() in MTASettingAction");
		if (isCancelled(request)) {
			debugLog.debug("Cancel in request, goto initRule() to refresh the page.");
			return initRule(mapping, form, request, response);
		}

		int maxMsgSize = ((Integer) ((DynaActionForm) form).get("maxMsgSize")).intValue();
		int limit_little = 1;
		int msgSizeLimit = 99999;
		String msgSizeErrString = "errors.sys.mta.invalidMsgSize";
		
		// For example, a maxMsgSize of 1000 fails on platform 2 but passes on platform 1.
		if (2 == GlobalAccess.getPlatform()){
			limit_little = 0;
			msgSizeLimit = 999;
			msgSizeErrString = "errors.sys.mta.invalidMsgSize_windows";
		}
		
		if (maxMsgSize < 0 || maxMsgSize > msgSizeLimit) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), msgSizeErrString));
			((DynaActionForm) form).set("maxMsgSize", postfix.getMaxMsgSize());
			return mapping.findForward("failure");
		}
		
		int maxMsgRecipient = ((Integer) ((DynaActionForm) form).get("maxMsgRecipient")).intValue();
		if (maxMsgRecipient < limit_little) {
			request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
					"errors.sys.mta.invalidMaxRecipients"));
			((DynaActionForm) form).set("maxMsgRecipient", postfix.getMaxMsgRecipient());
			return mapping.findForward("failure");
		}
		
		int maxDataSize = 0;
		int maxMessages = 0;
		
		if (2 == GlobalAccess.getPlatform()) {
			if (2 == GlobalAccess.getPlatform()){
				maxDataSize = ((Integer) ((DynaActionForm) form).get("maxDataSize")).intValue();
				if (maxDataSize < 0) {
					request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.sys.mta.invalidMaxDataSize"));
					((DynaActionForm) form).set("maxDataSize", postfix.getMaxDataSize());
					return mapping.findForward("failure");
				}
				maxMessages = ((Integer) ((DynaActionForm) form).get("maxMessages")).intValue();
				if (maxMessages < 0) {
					request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.sys.mta.invalidMaxMessages"));
					((DynaActionForm) form).set("maxMessages", postfix.getMaxMessages());
					return mapping.findForward("failure");
				}
			}
		}

		postfix.setMaxMsgSize(maxMsgSize);
		postfix.setMaxMsgRecipient(maxMsgRecipient);
		
		// Checkbox pattern: a field that is null in the form means the box was unchecked.
		if (GlobalAccess.isAppliance()) {
			if (((DynaActionForm) form).get("rejectUnknownSenderDomain") == null) {
				postfix.setRejectUnknownSenderDomain(false);
			} else {
				postfix.setRejectUnknownSenderDomain(true);
			}
			if (((DynaActionForm) form).get("rejectUnknownRecipients") == null) {
				postfix.setRejectUnknownRecipients(false);
			} else {
				postfix.setRejectUnknownRecipients(true);
			}
			if (((DynaActionForm) form).get("rejectUnknownReverseClient") == null) {
				postfix.setRejectUnknownReverseClient(false);
			} else {
				postfix.setRejectUnknownReverseClient(true);
			}
		}

		if (2 == GlobalAccess.getPlatform()) {
			postfix.setMaxDataSize(maxDataSize);
			postfix.setMaxMessages(maxMessages);
		}
		
		if (2 == GlobalAccess.getPlatform()) {
			if (((DynaActionForm) form).get("ldapLookup") == null) {
				postfix.setEnableLDAPLookUp(false);
			} else {
				postfix.setEnableLDAPLookUp(true);
			}
			if (((DynaActionForm) form).get("dnsLookup") == null) {
				postfix.setEnableDNSLookUp(false);
			} else {
				postfix.setEnableDNSLookUp(true);
			}
		}
		// These lists hold every change made by addRelay, removeRelay, addNetwork, removeNetwork
		// and the imports since initRule. They are handed over as they are, together with the
		// my-network style from the form.
		postfix.setRelayDomains(relayDomains);
			
		postfix.setMyNetworkStyle((String) ((DynaActionForm) form).get("myNetworkStyle"));
			
		postfix.setMyNetworks(myNetworks);
				
		if (!postfix.saveRule()) {
			debugLog.error("Save postfix message rule setting failed.");
		}
		else {
			logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
					"ui.log.mta.rule"));
			genErrors(request, "changeOK", "errors.saveSuccess");
		}
		
		// The lists are set as request attributes on every rule-page response that reaches this
		// point, because the page renders them from the request.
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");
	}
	
	//for relay domain
	public ActionForward addRelay(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Adds the typed relay domain to the session list when it is non-blank and not already
		// present. Only the blank test trims, so the stored value is the text exactly as
		// submitted. No domain format check runs here, unlike saveImportRelay.
		debugLog.debug("Enter addDomain() in MTASettingAction");		
		
		String newDomain = (String) ((DynaActionForm) form).get("addDomainStr");
				
		if (newDomain.trim().length() != 0 && !relayDomains.contains(newDomain)) {
			relayDomains.add(newDomain);
		}
		
		((DynaActionForm) form).set("addDomainStr", "");		
	
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");		
	}
		
	public ActionForward removeRelay(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// ArrayList.remove(Object) drops the first equal entry. The contains test skips selections
		// that are not in the list.
		debugLog.debug("Enter removeDomain() in MTASettingAction");

		String[] selected = (String[]) ((DynaActionForm) form).get("selectedRelayDomains");

		for (int i=0; i<selected.length; i++) {			
			 if (relayDomains.contains(selected[i])) {
					relayDomains.remove(selected[i]);		
				}		 
        }
		
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");		
	}

	/**
	 * Imports relay domains, one per line, each checked with Utility.CheckDomainName. Wildcards
	 * are allowed except on platform 2. Merge and replace work as in the other imports, but on the
	 * session relay list, and both rule lists are republished for the page.
	 */
	public ActionForward saveImportRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        debugLog.debug("Enter saveImportRelay() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge"))
        	Merge = true;
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");
        
        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }
        
        boolean formatError = false;
        
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();
						              
						              boolean wildcard = true;		
									  if (2 == GlobalAccess.getPlatform())
										wildcard = false;
									  
						              if (!Utility.CheckDomainName(line, wildcard)){
						            	   formatError = true;
						            	  continue;
						              }							              											                            
				                      if (!importData.contains(line))
				                    	  importData.add(line);				                     					                      
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded Relay file");
			        }
		}
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));
        
     
       if (importData.size() >0){
    	    if (!Merge){	    	
        	   relayDomains.clear();
			for (int i=0; i<importData.size();i++) {
				relayDomains.add(importData.get(i));
			}
        }else{ //merge 
        	for (int i =0; i<importData.size();i++) {
				if (!relayDomains.contains((String)importData.get(i)))
					relayDomains.add(importData.get(i));
			}
        }
              	
      }    		     	
	       request.setAttribute("myNetworks", myNetworks);
		   request.setAttribute("relayDomains", relayDomains); 
		      return mapping.findForward("success");
	}
	
	/**
	 * Imports my-network entries. Each subnet line is rewritten as Utility.maskIPbyNetMask(addr,
	 * mask) plus ":" plus mask before the duplicate test. addNetwork stores subnets in the same
	 * form, so a file line and a hand-entered subnet that yield the same string end up as one
	 * entry.
	 */
	public ActionForward saveImportMyNetwork(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        debugLog.debug("Enter saveImportMyNetwork() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge"))
        	Merge = true;
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");
        
        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }
        
        boolean formatError = false;
        
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();						              
						              
						              if (validateNetwork(line)== false){
						            	  formatError = true;
						            	  continue;
						              }							   

						              // validateNetwork has already accepted the line, so a line
						              // containing ":" has an address and a mask in its first two
						              // parts.
						              if(line.indexOf(":")!=-1){
						            	  String[] addr = line.split(":");
									      String ipStr = addr[0].trim();
									      String mask = addr[1].trim();
									      line = Utility.maskIPbyNetMask(ipStr, mask) + ":" + mask;
									  }
						              
						              if (!importData.contains(line)){
				                    	  importData.add(line);				                     					                      
			                      }
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded Mynetwork file");
			        }
		}
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));
        
    if (importData.size() >0){
    	    if (!Merge){	    	
        	   myNetworks.clear();
			for (int i=0; i<importData.size();i++) {
				myNetworks.add(importData.get(i));
			}
        }else{ //merge 
        	for (int i =0; i<importData.size();i++) {
				if (!myNetworks.contains((String)importData.get(i)))
					myNetworks.add(importData.get(i));
			}
        } 
              	
      } 
 
	        request.setAttribute("myNetworks", myNetworks);
		    request.setAttribute("relayDomains", relayDomains); 
		      return mapping.findForward("success");
	    }

	public ActionForward showRule(ActionMapping mapping, ActionForm form,
					HttpServletRequest request, HttpServletResponse response) throws Exception {
				// Republishes the session relay and network lists without reloading from Postfix,
				// for example to redraw the page after an import.
				debugLog.debug("Enter showRule() in MTASettingAction");		

				 request.setAttribute("myNetworks", myNetworks);
				 request.setAttribute("relayDomains", relayDomains); 
				
		    return mapping.findForward("success");		
			}
	
	public ActionForward addNetwork(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Adds to the session my-network list only when the form's myNetworkStyle is "delete"
		// (ignoring case). Under any other style, the lists are only republished. A single address
		// is stored as typed. A subnet is stored as the masked address plus ":" plus mask.
		// Duplicates are ignored.
		debugLog.debug("Enter addNetwork() in MTASettingAction");
		if (((String) ((DynaActionForm) form).get("myNetworkStyle")).equalsIgnoreCase("delete")) {
			if (((String) ((DynaActionForm) form).get("addrType")).equalsIgnoreCase("singleAddr")) {
				String newAddr = ((String) ((DynaActionForm) form).get("singleAddr")).trim();
				if (Utility.isIPAddrValid(newAddr)) {
					if (!myNetworks.contains(newAddr)) 
						myNetworks.add(newAddr);
					((DynaActionForm) form).set("singleAddr", "");
				}
				else
					debugLog.debug("User input invalid IP: " + newAddr);
			}
	
			if (((String) ((DynaActionForm) form).get("addrType")).equalsIgnoreCase("groupAddr")) {
				String mask = ((String) ((DynaActionForm) form).get("subnetMask")).trim();
				if (Utility.isSubnetMaskValid(mask)) {
					String ipStr = ((String) ((DynaActionForm) form).get("subnetAddr")).trim();
					String newAddr = Utility.maskIPbyNetMask(ipStr, mask) + ":" + mask;
					if (!myNetworks.contains(newAddr))
						myNetworks.add(newAddr);
					((DynaActionForm) form).set("subnetAddr", "");
					((DynaActionForm) form).set("subnetMask", "");
				} else{
					debugLog.error("User input invalid subnet mask: " + mask);
					request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.invalidNetmask"));
				}
	
			}
		}
		
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");		
	}
	
	public ActionForward removeNetwork(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Removes each selected entry once, through ArrayList.remove(Object); selections that are
		// not in the list are skipped.
		debugLog.debug("Enter removeNetwork() in MTASettingAction");
		
		String[] selected = (String[]) ((DynaActionForm)form).get("selectedMyNetwork");

		for (int i=0; i<selected.length; i++) {
			if (myNetworks.contains(selected[i])) 
				myNetworks.remove(selected[i]);
		}
		
		request.setAttribute("myNetworks", myNetworks);
		request.setAttribute("relayDomains", relayDomains);
		
		return mapping.findForward("success");		
	}
	
	//Delivery
	public ActionForward initDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads the transport list, a flat list of pairs (the domain, then "server:port"), and
		// resets paging to page 1 with 15 entries per page on both the form and Postfix. For
		// example, 40 list items are 20 deliveries: page 1 shows entries 1 to 15, and there are 2
		// pages. An empty list gives first 0, last 0 and one page.
		debugLog.debug("Enter initDelivery() in MTASettingAction.");
		
		if (!postfix.initDelivery()) {
			debugLog.error("Initialize postfix domain based delivery info failed.");			
		}
		
			
		ArrayList transportList = postfix.getTransportList();
		
		for (int i=0; i<transportList.size(); i++)
			debugLog.debug("transportList "+ i+ " = "+ (String) transportList.get(i));
			
		request.setAttribute("transportList", transportList);
		
		// Platform 2 also keeps a default delivery list of "server:port" strings in the session
		// for the page.
		if (2 == GlobalAccess.getPlatform()){
			ArrayList defaultList = postfix.getDefaultDeliveryList();
			setSessionObject(request, "defaultDeliveryList", defaultList);
		}
				
		int pageNum = 1;
		int pageSize = 15;
		
		((DynaActionForm) form).set("numPerPage", Integer.valueOf(pageSize));
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		postfix.setDeliveryPageSize(pageSize);
		postfix.setDeliveryPage(pageNum);
		
		int total = transportList.size()/2;
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		// This is ceiling division done by hand: 20/15 gives 1, plus 1 for the remainder of 5,
		// which makes 2 pages. Zero entries still count as one page.
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);

		if (2 == GlobalAccess.getPlatform()) {
			((DynaActionForm)form).set("retryIntervalH", postfix.getRetryIntervalH());
			((DynaActionForm)form).set("retryIntervalM", postfix.getRetryIntervalM());
			((DynaActionForm)form).set("retryIntervalIncH", postfix.getRetryIntervalIncH());
			((DynaActionForm)form).set("retryIntervalIncM", postfix.getRetryIntervalIncM());
			((DynaActionForm)form).set("deliveryRetryTimes", postfix.getDeliveryRetryTimes());
			((DynaActionForm)form).set("maximumHopCount", postfix.getMaximumHopCount());
			((DynaActionForm)form).set("masqueradeDomain", postfix.getMasqueradeDomain());
			((DynaActionForm)form).set("receivedHeader", postfix.isReceivedHeader());
		}
		
			
		return mapping.findForward("success");
	}
	
	public ActionForward saveDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// On platform 2, writes the retry interval, retry increment, retry count, hop count,
		// masquerade domain and received-header settings to Postfix, then saves. A failed
		// saveDelivery is only logged. Paging is then reset exactly as initDelivery does.
		debugLog.debug("Enter saveDelivery() in MTASettingAction");
		if (isCancelled(request)) {
			debugLog.debug("Cancel in request, goto initDelivery() to refresh the page.");
			return initDelivery(mapping, form, request, response);
		}
		
		if (2 == GlobalAccess.getPlatform()) {
			postfix.setRetryInterval(((Integer)((DynaActionForm)form).get("retryIntervalH")).intValue(),
					((Integer)((DynaActionForm)form).get("retryIntervalM")).intValue());
			postfix.setRetryIntervalInc(((Integer)((DynaActionForm)form).get("retryIntervalIncH")).intValue(),
					((Integer)((DynaActionForm)form).get("retryIntervalIncM")).intValue());
			postfix.setDeliveryRetryTimes(((Integer)((DynaActionForm)form).get("deliveryRetryTimes")).intValue());
			postfix.setMaximumHopCount(((Integer)((DynaActionForm)form).get("maximumHopCount")).intValue());
			postfix.setMasqueradeDomain((String)((DynaActionForm)form).get("masqueradeDomain"));
			Object isDRH = ((DynaActionForm)form).get("receivedHeader");
			// An unchecked receivedHeader box arrives as null and maps to false.
			postfix.setReceivedHeader((isDRH != null) ? ((Boolean)isDRH).booleanValue() : false);
		}
		
		
		if (!postfix.saveDelivery()) {
			debugLog.error("save domain based delivery info falied.");
		}
		else{
			logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
					"ui.log.mta.delivery"));
			genErrors(request, "changeOK", "errors.saveSuccess");
		}
			
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int pageNum = 1;
		int pageSize = 15;
		
		((DynaActionForm) form).set("numPerPage", Integer.valueOf(pageSize));
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		postfix.setDeliveryPageSize(pageSize);
		postfix.setDeliveryPage(pageNum);
		
		int total = transportList.size()/2;
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward saveAddDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Adds one domain delivery through postfix.addDelivery. A false return shows the
		// deliveryExist message. The handler ends on lastPage, so the last page of the list is
		// displayed.
		debugLog.debug("Enter saveAddDelivery() in MTASettingAction");

		String domainName = (String)((DynaActionForm)form).get("domainName");
		String server = (String)((DynaActionForm)form).get("server");
		int port = ((Integer) ((DynaActionForm) form).get("port")).intValue();
		
		if (!postfix.addDelivery(domainName, server, port))
			request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.deliveryExist"));
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		return lastPage(mapping, form, request, response);
	}
	
	public ActionForward saveAddDefaultDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Appends "server:port" to the default delivery list without a duplicate or format check,
		// then redraws the posted page through jumpPage.
		debugLog.debug("Enter saveAddDefaultDelivery() in MTASettingAction");

		String server = (String)((DynaActionForm)form).get("server");
		int port = ((Integer) ((DynaActionForm) form).get("port")).intValue();
		
		ArrayList defaultList = postfix.getDefaultDeliveryList(); 
		defaultList.add(server+":"+port);
		
		return jumpPage(mapping, form, request, response);
	}
	
	public ActionForward addDelivery(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only switches the page into add mode. The addDefaultDelivery command uses this handler
		// too.
		debugLog.debug("Enter addDelivery() in MTASettingAction");		

		request.setAttribute("mode", "add");
		
		return mapping.findForward("success");
	}
	
	public ActionForward deleteDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Each selected value is the list index of a delivery's domain item. Every deletion
		// removes two items, which shifts the later items down by 2; id-i*2 corrects for that when
		// the ids arrive in ascending order. For example, ids 0 and 4 remove indexes 0, 0 and then
		// 2, 2. The second removal at the same index takes the server item that slid into the
		// domain's place.
		debugLog.debug("Enter deleteDelivery() in MTASettingAction");		

		String selectedDelivery[] = (String[])((DynaActionForm)form).get("selectedDelivery");
		ArrayList transportList = postfix.getTransportList();
		
		for (int i=0; i<selectedDelivery.length; i++) {
			int id = Utility.getIntFromStr(selectedDelivery[i]);
			
			transportList.remove(id-i*2);
			transportList.remove(id-i*2);
		}
		
		((DynaActionForm) form).set("selectedDelivery", null);
		request.setAttribute("transportList", transportList);
		
		return firstPage(mapping, form, request, response);
	}
	
	public ActionForward deleteDefaultDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Same index correction as deleteDelivery, but with one item per entry. For example, ids 1
		// and 3 remove index 1, then index 3-1=2.
		debugLog.debug("Enter deleteDefaultDelivery() in MTASettingAction");		

		String selectedDelivery[] = (String[])((DynaActionForm)form).get("selectedDefaultDelivery");
		ArrayList defaultList = postfix.getDefaultDeliveryList();
		
		for (int i=0; i<selectedDelivery.length; i++) {
			int id = Utility.getIntFromStr(selectedDelivery[i]);
			
			defaultList.remove(id-i);
		}
		
		((DynaActionForm) form).set("selectedDefaultDelivery", null);
		
		return jumpPage(mapping, form, request, response);
	}
	
	public ActionForward editDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The id parameter is the index of a domain item; the item after it is "server:port",
		// which is split at the first colon. An id whose pair would run past the end of the list
		// falls back to firstPage. With 4 items, id 2 reads items 2 and 3, while id 3 fails
		// because 4 <= 4. A parsed port of 0 leaves the form's port as it is.
		debugLog.debug("Enter editDelivery() in MTASettingAction");		

		int id = Utility.getIntFromStr(request.getParameter("id"));
				
		ArrayList transportList = postfix.getTransportList();
		
		if (transportList.size() <= id+1)
			return firstPage(mapping, form, request, response);
		
		String domainName = (String) transportList.get(id);
		String serverPot = (String) transportList.get(id+1);
		int index = serverPot.indexOf(":");
		String server = serverPot.substring(0, index);
		int port = Utility.getIntFromStr(serverPot.substring(index+1));	
		
		((DynaActionForm)form).set("domainName", domainName);
		((DynaActionForm)form).set("server", server);
		if (port != 0)
			((DynaActionForm)form).set("port", Integer.valueOf(port));
		
		request.setAttribute("id", Integer.valueOf(id));
		request.setAttribute("mode", "edit");
		
		return mapping.findForward("success");
	}
	
	public ActionForward editDefaultDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A default list entry is a single "server:port" string, indexed directly by id. Unlike
		// editDelivery, no range check guards the get.
		debugLog.debug("Enter editDefaultDelivery() in MTASettingAction");		

		int id = Utility.getIntFromStr(request.getParameter("id"));
		
		ArrayList defaultList = postfix.getDefaultDeliveryList();
		
		String serverPot = (String) defaultList.get(id);
		int index = serverPot.indexOf(":");
		String server = serverPot.substring(0, index);
		int port = Utility.getIntFromStr(serverPot.substring(index+1));	
		
		((DynaActionForm)form).set("server", server);
		if (port != 0)
			((DynaActionForm)form).set("port", Integer.valueOf(port));
		
		request.setAttribute("id", Integer.valueOf(id));
		request.setAttribute("mode", "edit");
		
		return mapping.findForward("success");
	}
	
	public ActionForward saveEditDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The same id that editDelivery put on the page is passed to postfix.editDelivery. A false
		// return shows the deliveryExist message, and the list is redrawn from page 1.
		debugLog.debug("Enter saveEditDelivery() in MTASettingAction");

		int id = Utility.getIntFromStr(request.getParameter("id"));
		String domainName = (String)((DynaActionForm)form).get("domainName");
		String server = (String)((DynaActionForm)form).get("server");
		int port = ((Integer) ((DynaActionForm) form).get("port")).intValue();
		
		if (!postfix.editDelivery(id, domainName, server, port))
			request.setAttribute("errorMsg", errorsRB.getMessage("errors.sys.mta.deliveryExist"));
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		return firstPage(mapping, form, request, response);
	}
	
	public ActionForward saveEditDefaultDelivery(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter saveEditDefaultDelivery() in MTASettingAction");

		int id = Utility.getIntFromStr(request.getParameter("id"));
		String server = (String)((DynaActionForm)form).get("server");
		int port = ((Integer) ((DynaActionForm) form).get("port")).intValue();
		
		ArrayList defaultList = postfix.getDefaultDeliveryList();
		
		// Removing and then adding at the same index keeps the entry's position. For example, id 2
		// in [a,b,c,d] yields [a,b,new,d].
		defaultList.remove(id);
		defaultList.add(id, server+":"+port);
		
		return jumpPage(mapping, form, request, response);
	}

	public ActionForward saveImportDelivery(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Imports deliveries, one "domain,server:port" line each, which validateDeliveryString
        // parses into triples stored flat in importData. Platform 1 treats two file lines with the
        // same domain as duplicates; platform 2 does so only when all three parts match. The first
        // occurrence wins. Replace mode clears the transport list and adds each triple through
        // postfix.addDelivery. Merge mode adds a triple only when its check against the current
        // list finds no match.
        debugLog.debug("Enter saveImportDelivery() in MTASettingAction");
        
        String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();
        if (MergeOption != null && MergeOption.equalsIgnoreCase("merge"))
        	Merge = true;
 
        FormFile file = (FormFile)((DynaActionForm) form).get("ImportFile");
        
        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
			"errors.sys.mta.invalidUploadFile"));
        	return mapping.findForward("failure");
        }
        
        boolean formatError = false;
        
		if (file != null) { 
		        InputStream stream = file.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(stream));                                                                                              
			        try {
						String line = null;
						        while ((line = br.readLine()) != null) {
						              line = line.trim();
				                      
						              String[] record = validateDeliveryString(line);
						              if (record == null) {
						            	  formatError = true;
						            	  continue;
				                      }
						              
						              // importData holds triples of domain, server, port
						              boolean exist = false;
						              for (int i=0; i<importData.size() && !exist; i += 3) {
						            	  if (1 == GlobalAccess.getPlatform()) {
						            		  if (((String)importData.get(i)).equals(record[0]) )
						            			  exist = true;
						            	  }else if (2 == GlobalAccess.getPlatform()) {
						            		  if (((String)importData.get(i)).equals(record[0]) &&
						            				  ((String)importData.get(i+1)).equals(record[1]) &&
						            				  ((String)importData.get(i+2)).equals(record[2]) )
						            			  exist = true;
						            	  }
						              }
						              if (!exist) {
						            	  importData.add(record[0]);
						            	  importData.add(record[1]);
						            	  importData.add(record[2]);
						                  }
					        }
			        } catch (Exception e ) {
			        	debugLog.debug("Error reading Uploaded domain delivery file");
			        }
		}
		if (formatError)
	       	 request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), 
				"errors.sys.mta.invalidUploadFormat"));
        
		

	    // A size above 2 means at least one complete triple. i walks to the last element of each
	    // triple, so i-2, i-1 and i are the domain, server and port. The port string was accepted
	    // by Utility.checkPort before parseInt sees it.
	    if (importData.size() >2){
        if (!Merge){			
	       postfix.getTransportList().clear();
	       for (int i=2; i<importData.size(); i+=3){
	    	   postfix.addDelivery((String)importData.get(i-2), (String)importData.get(i-1), Integer.parseInt((String)importData.get(i)));
   		  }
         }else { 
        	for (int i = 2; i<importData.size(); i+=3){
        		ArrayList templist = postfix.getTransportList();
				boolean exist = false;
				for (int j = 0; j<templist.size()&& !exist; j += 3) {
					if (1 == GlobalAccess.getPlatform()) {
						if (((String)templist.get(j)).equals(((String)importData.get(i-2)))){
						   exist = true;
					     }
					}else if (2 == GlobalAccess.getPlatform() ){
							if (((String)templist.get(j)).equals((String)importData.get(i-2)) &&
							((String)templist.get(j+1)).equals((String)importData.get(i-1)) &&
							((String)templist.get(j+2)).equals((String)importData.get(i)) )
						    exist = true;
						 }
				}
				if (!exist) postfix.addDelivery((String)importData.get(i-2), (String)importData.get(i-1), Integer.parseInt((String)importData.get(i)));
			}
        }
	}
              
    ArrayList transportList = postfix.getTransportList();
    request.setAttribute("transportList", transportList);
	return mapping.findForward("success");
}
	
    public ActionForward showDeliveryList(ActionMapping mapping, ActionForm form,
							HttpServletRequest request, HttpServletResponse response) throws Exception {
				// Redraws the delivery list from page 1 without reloading from storage, for
				// example after an import.
				debugLog.debug("Enter showImportDelivery() in MTASettingAction");	
				
				ArrayList transportList = postfix.getTransportList();
				  request.setAttribute("transportList", transportList);    
				
			  return firstPage(mapping, form, request, response);
	}
	
	public ActionForward firstPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows page 1 using the stored page size. A stored size of 0 is treated as 15 when
		// counting pages, which keeps the division below from being by zero.
		debugLog.debug("Enter firstPage() in MTASettingAction");

		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int pageSize = postfix.getDeliveryPageSize();
		int pageNum = 1;
		
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));	
		postfix.setDeliveryPage(1);
		
		int total = transportList.size()/2;
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		if (pageSize == 0)
			pageSize = 15;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward prevPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Steps back one page, and stays on page 1 at the start. It divides by the stored page
		// size, so a positive page size must already be set, as initDelivery and changePageSize
		// do.
		debugLog.debug("Enter prevPage() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int pageSize = postfix.getDeliveryPageSize();
		int pageNum = postfix.getDeliveryPage();
		if (pageNum > 1){
			pageNum--;
			postfix.setDeliveryPage(pageNum);
		}
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		
		int total = transportList.size()/2;
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward jumpPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the page number posted in the form. Any number outside 1..totalPage falls back to
		// 1; for example, page 5 with 2 pages shows page 1. The default-delivery handlers also
		// call this method to redraw the current page.
		debugLog.debug("Enter jumpPage() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int pageSize = postfix.getDeliveryPageSize();
		int pageNum = ((Integer)((DynaActionForm) form).get("pageNum")).intValue();

		
		int total = transportList.size()/2;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;	
		
		if (pageNum < 1 || pageNum > totalPage)
			pageNum = 1;
		
		postfix.setDeliveryPage(pageNum);
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward nextPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Advances one page unless the current page is already the last. totalPage is computed
		// first, so the bound reflects the list's current size.
		debugLog.debug("Enter nextPage() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		int pageSize = postfix.getDeliveryPageSize();
		int total = transportList.size()/2;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		int pageNum = postfix.getDeliveryPage();
		if (pageNum < totalPage){	
			pageNum++;
			postfix.setDeliveryPage(pageNum);
		}
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward lastPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Jumps to the last page. For example, 31 entries at 15 per page give 3 pages, and page 3
		// shows entries 31 to 31.
		debugLog.debug("Enter lastPage() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		int pageSize = postfix.getDeliveryPageSize();
		int total = transportList.size()/2;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;

		int pageNum = postfix.getDeliveryPage();
		if (pageNum != totalPage){
			pageNum = totalPage;
			postfix.setDeliveryPage(pageNum);
		}
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward changePageSize(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Stores the page size posted as numPerPage and returns to page 1. The page count divides
		// by this value, so the form must post a positive size.
		debugLog.debug("Enter changePageSize() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int pageSize = ((Integer)((DynaActionForm) form).get("numPerPage")).intValue();
		postfix.setDeliveryPageSize(pageSize);
		
		int total = transportList.size()/2;
		int totalPage = total/pageSize;
		if (total%pageSize >0 )
			totalPage++;
		if (totalPage == 0)
			totalPage = 1;
		
		int pageNum = 1;
		postfix.setDeliveryPage(pageNum);
		((DynaActionForm) form).set("pageNum", Integer.valueOf(pageNum));
		
		int first = pageSize*(pageNum-1)+1;
		first = (first > total) ? total : first;
		int last = pageSize*(pageNum-1)+pageSize;
		last = (last > total) ? total : last;
		
		request.setAttribute("firstDelivery", first);
		request.setAttribute("lastDelivery", last);
		request.setAttribute("totalDelivery", total);
		request.setAttribute("totalDeliveryPage", totalPage);
		
		return mapping.findForward("success");
	}
	
	public ActionForward orderBy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sorts the transport pairs by domain (orderBy "domain") or by server item ("method") with
		// a selection sort. Each round finds the greatest string when sortDirection is 0, or the
		// smallest for any other value. It moves that pair to a new list and repeats until the old
		// list is empty, so direction 0 yields descending order. Any other orderBy value returns
		// without sorting.
		debugLog.debug("Enter orderBy() in MTASettingAction");
		
		ArrayList transportList = postfix.getTransportList();
		request.setAttribute("transportList", transportList);
		
		int sortDirection = ((Integer) ((DynaActionForm) form).get("sortDirection")).intValue();
		String orderByStr = ((String) ((DynaActionForm) form).get("orderBy"));
		int orderType = 0;
		
		// 1: order by domain, 2: order by delivery method
		if (orderByStr.equalsIgnoreCase("domain"))
			orderType = 1;
		else if (orderByStr.equalsIgnoreCase("method"))
			orderType = 2;
		
		if (orderType == 0)
			return mapping.findForward("success");
		
		ArrayList list = new ArrayList();
		
		while (transportList.size() > 0) {
			int targetDomainId = 0;
			int targetMethodId = 1;
			int targetId = 0;

			if (orderType == 1)
				targetId = targetDomainId;
			else if (orderType == 2)
				targetId = targetMethodId;
			
			int size = transportList.size();
			// On platform 2, the final pair is left out of every scan. It is never chosen while
			// other pairs remain, so it stays at the end of the sorted list.
			if (2 == GlobalAccess.getPlatform() && size >= 2)
				size -= 2;
			
			// The first pair starts as the candidate, and comparison begins at the second pair,
			// i=2.
			for (int i = 2; i < size; i += 2) {
				int currentDomainId = i;
				int currentMethodId = i + 1;
				boolean finded = false;
				String target = "";
				String current = "";
				int currentId = 0;

				if (orderType == 1)
					currentId = currentDomainId;
				else if (orderType == 2)
					currentId = currentMethodId;
				
				target = (String)transportList.get(targetId);
				current = (String)transportList.get(currentId);
				
				if (sortDirection == 0)
					finded = (current.compareTo(target) > 0);
				else
					finded = (current.compareTo(target) < 0);
				
				if (finded) targetId = currentId;
			}
			
			// targetId points at either the domain item (even index) or the server item (odd
			// index). Removing twice at the pair's first index takes the domain, then the server
			// item that slides into its place.
			if (orderType == 1) {
				String target = (String)transportList.get(targetId);
				transportList.remove(targetId);
				list.add(target);
				
				target = (String)transportList.get(targetId);
				transportList.remove(targetId);
				list.add(target);
			} else if (orderType == 2) {
				String target = (String)transportList.get(targetId-1);
				transportList.remove(targetId-1);
				list.add(target);
				
				target = (String)transportList.get(targetId-1);
				transportList.remove(targetId-1);
				list.add(target);
			}
		}
		
		// Postfix receives the new list. firstPage then reads it back and overwrites the
		// transportList attribute set above, which still pointed at the old list that the loop
		// emptied.
		transportList = list;
		postfix.setTransportList(transportList);
		
		return firstPage(mapping, form, request, response);
	}
	
	private boolean validateNetwork(String val) {
		if (val.indexOf(":") == -1)
			return Utility.isIPAddrValid(val);
		
		String[] addr = val.split(":", -1);
		boolean ret = Utility.isIPAddrValid(addr[0]);
		ret = ret && Utility.isSubnetMaskValid(addr[1]);
		
		return ret;
	}
	
	/**
	 * Parses "domain,server:port" into {domain, server, port}, all trimmed, or returns null. For
	 * example, "example.com, mx1.example.com:25" gives {"example.com","mx1.example.com","25"}.
	 * There must be exactly one comma. String.split drops trailing empty parts, so "example.com,"
	 * yields one part and fails. On appliances, the domain must also pass
	 * Utility.checkPostfixWildcardDomain.
	 */
	private String[] validateDeliveryString(String val) {
		String[] ret = new String[3];
		String[] record = val.split(",");
		if (record.length != 2)
			return null;
		
		if (GlobalAccess.isAppliance()) { 
			if (!Utility.checkPostfixWildcardDomain(record[0]))
				return null;
		}
		
		// A blank domain gives null. Wildcard domains are allowed except on platform 2.
		if (record[0] != null && record[0].trim().length() != 0) {
			boolean wildcard = true;		
			if (2 == GlobalAccess.getPlatform())
				wildcard = false;
			if (!Utility.CheckDomainName(record[0].trim(), wildcard))
				return null;

			String[] addr = record[1].split(":");
			if (addr.length != 2)
				return null;
			if (!Utility.checkServerName(addr[0].trim()))
				return null;
			// The line is rejected when checkPort refuses the port or throws a
			// NumberFormatException while checking it.
			try {
				if (!Utility.checkPort(addr[1].trim()))
					return null;
			} catch (NumberFormatException e) {
				return null;
			}
			
			ret[0] = record[0].trim();
			ret[1] = addr[0].trim();
			ret[2] = addr[1].trim();
			
			return ret;
		}
		
		return null;
	}
}
