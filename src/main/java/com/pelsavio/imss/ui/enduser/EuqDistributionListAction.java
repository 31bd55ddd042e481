/*
 * Lets a signed-in end user take over maintenance of a distribution list's quarantine by proving
 * they receive its mail through a one-time code. executeAction checks the session, then dispatches
 * on the mapping parameter to apply, login, kick or heartbeat. apply must run first: it stores a
 * random code with an expiry through EuqBE, mails the code to the list, and puts the list into the
 * session as "distributionList". login and kick read that list, check the typed code, and swap the
 * session's "userObject" for the list. heartbeat then relies on the "submitter" and
 * "authenticationCode" attributes set by login or kick.
 */
package com.pelsavio.imss.ui.enduser;

import com.pelsavio.imss.ui.framework.BaseAction;
import com.pelsavio.imss.ui.framework.IniFile;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUser;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUserBE;
import com.pelsavio.imss.ui.modelobjects.quarantines.EuqBE;
import com.pelsavio.imss.ui.modelobjects.quarantines.EuqDlEntryKeys;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EuqDistributionListAction extends BaseAction{
	/**
	 * Holds the latest localized error text; each failure path overwrites it and then copies it
	 * into the request attribute "import_error", which is what the failure page reads.
	 */
	private String import_error = "";
	/**
	 * Forwards to "sessionTimeOut" when there is no existing session or the session has no
	 * "userObject". Otherwise the mapping parameter, compared case-insensitively, picks the
	 * handler, and any other parameter value returns a null forward.
	 */
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionForward forward;
		debugLog.debug("start method EuqDistributionListAction.executeAction().");
		String actionName = mapping.getParameter();
		// getSession(false) returns null instead of creating a new session, so an expired session
		// is caught here and not replaced by an empty one.
		HttpSession session = request.getSession(false);
		EndUser user = (EndUser) getSessionObject(request, "userObject");
		if (session == null) {
			uilog.debug("ERROR: fail to get session.");
			return mapping.findForward("sessionTimeOut");
		} else {
			EndUser eu = (EndUser) session.getAttribute("userObject");
			if (eu == null) {
				uilog.debug("ERROR: fail to get valid user object.");
				return mapping.findForward("sessionTimeOut");
			}
		}
		if (actionName.equalsIgnoreCase("apply")) {
			forward = apply(mapping, form, request, response);
		} else if (actionName.equalsIgnoreCase("login")) {
			forward = login(mapping, form, request, response);
		} else if (actionName.equalsIgnoreCase("kick")) {
			forward = kick(mapping, form, request, response);
		} else if (actionName.equalsIgnoreCase("heartbeat")) {
			forward = heartbeat(mapping, form, request, response);
		} else {
			forward = null;
		}
		return forward;
	}
	/**
	 * Validates the typed address as a group, looks up its entity, records a new code with start
	 * and expiry times, and emails the code to the list address. Only when every step succeeds is
	 * the list stored in the session for login and kick.
	 */
	public ActionForward apply(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		EndUser user = (EndUser) getSessionObject(request, "userObject");
		EuqDistributionListForm dlForm = (EuqDistributionListForm) form;
		HttpSession session = request.getSession();
		// Lower-cases the address before any lookup, so the validity check, the entity lookup and
		// the recipient address all use the same form.
		dlForm.setDistributionList(dlForm.getDistributionList().toLowerCase());
		debugLog.info("start method EuqDistributionListAction.apply(). user=[" + user.getUserName() + "]. dl=[" + dlForm.getDistributionList() + "].");
		boolean dl_strict_check;
		dl_strict_check = isDlStrictCheck();
		debugLog.info("hidden key dl_strict_check=" + dl_strict_check);
		ArrayList<String> array = new ArrayList<String>();
		// checkUserValidity fills the array with "TRUE"-style flags. Index 0 is always checked;
		// indices 1 and 2 are read only under strict check. A non-success return and an empty
		// array both report notGroup.
		if (EndUserBE.checkUserValidity(user.getUserName(), dlForm.getDistributionList(), array) != EndUserBE.OPER_SUCCESS || array.isEmpty()) {
			debugLog.error("EuqBE.checkUserValidity() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.notGroup");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		if (!"TRUE".equals(array.get(0))) {
			debugLog.debug("EuqBE.checkUserValidity() success. isGroup=" + array.get(0));
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.notGroup");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		// Strict check stays on unless the ini value is exactly "no". A false flag at index 1
		// reports notGroup, and a false flag at index 2 reports notMember.
		if (dl_strict_check) {
			if (!"TRUE".equals(array.get(1))) {
				debugLog.debug("EuqBE.checkUserValidity() success. isGroup=" + array.get(0));
				import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.notGroup");
				request.setAttribute("import_error", import_error);
				return mapping.findForward("failure");
			}
			if (!"TRUE".equals(array.get(2))) {
				debugLog.debug("EuqBE.checkUserValidity() success. isMember=" + array.get(1));
				import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.notMember");
				request.setAttribute("import_error", import_error);
				return mapping.findForward("failure");
			}
		}
		EndUser distributionList = new EndUser();
		// Fills distributionList from the address. Its user name, not the typed text, is the key
		// stored with the code and compared later by login, kick and heartbeat.
		if (EndUserBE.getEntityInfoByEmail(dlForm.getDistributionList(), distributionList) != EndUserBE.OPER_SUCCESS) {
			debugLog.error("EndUserBE.getEntityInfoByEmail() failure. email=" + dlForm.getDistributionList());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		
		// With letters false and numbers true, and start and end both 0, RandomStringUtils draws 8
		// decimal digits from a SecureRandom source.
		String authenticationCode = RandomStringUtils.random(8, 0, 0, false, true, null, new SecureRandom());
		int expiredInterval = getExpiredInterval();
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getDefault());
		Date nowDate = now.getTime();
		// For example, an interval of 5 minutes at 10:00:00 gives an expiry of 10:05:00. The email
		// shows that time formatted with its zone, while the database gets both instants as epoch
		// seconds (getTime()/1000).
		now.add(Calendar.MINUTE, expiredInterval);
		Date expiredDate = now.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		String expiredTime = sdf.format(expiredDate);
		// The code is stored before the mail is sent, so it already exists when the recipient
		// types it. Any nonzero return is treated as failure.
		if (EuqBE.insertDlEntryKeys(user.getTableID(), distributionList.getUserName(), user.getUserName(), authenticationCode, nowDate.getTime()/1000, expiredDate.getTime()/1000) != 0) {
			debugLog.error("EuqBE.insertDlEntryKeys() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		String sender = "postmaster@imsva.pelsavio.com";
		String subject = euqRB.getMessage(getLocale(request), "euq.dl.email.subject");
		String content = euqRB.getMessage(getLocale(request), "euq.dl.email.content", user.getUserName(), dlForm.getDistributionList(), authenticationCode, expiredTime);
		// The code goes only to the list's own address, so entering it shows that the user
		// receives that list's mail.
		if (EuqBE.sendDlNotificationEmail(user.getUserID(), sender, dlForm.getDistributionList(), subject, content) != 0) {
			debugLog.error("EuqBE.sendDlNotificationEmail() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Apply authentication code success. ");
		sb.append("user=[").append(user.getUserName()).append("]. ");
		sb.append("distributionList=[").append(distributionList.getUserName()).append("]. ");
		sb.append("time=[").append(new Date()).append("]. ");
		debugLog.info(sb.toString());
		// The list is saved only after the mail has gone out. login and kick read this attribute
		// to find which list the code belongs to.
		session.setAttribute("distributionList", distributionList);
		return mapping.findForward("success");
	}
	
	/**
	 * Looks up the entry for this list, user and typed code, and rejects it if it is missing,
	 * already used or expired. It then fetches the list's current maintenance entry and refuses to
	 * proceed while that entry's heartbeat is recent. If nothing blocks, it marks the code as
	 * logged in and makes the session act as the list.
	 */
	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		EndUser user = (EndUser) getSessionObject(request, "userObject");
		EndUser distributionList = (EndUser) getSessionObject(request, "distributionList");
		String authenticationCode = ((EuqAuthenticationCodeForm) form).getAuthenticationCode();
		
		StringBuilder sb = new StringBuilder();
		sb.append("start method EuqDistributionListAction.login(). ");
		sb.append("user=[").append(user.getUserName()).append("]. ");
		sb.append("distributionList=[").append(distributionList.getUserName()).append("]. ");
		sb.append("time=[").append(new Date()).append("]. ");
		debugLog.info(sb.toString());
		
		EuqDlEntryKeys dlEntryKeys = new EuqDlEntryKeys();
		// getDlEntryKeysForLogin1 fills dlEntryKeys. A nonzero return means a backend failure,
		// while an empty distribution list in the result means no matching row.
		if (EuqBE.getDlEntryKeysForLogin1(user.getTableID(), distributionList.getUserName(), user.getUserName(), authenticationCode, dlEntryKeys) != 0) {
			debugLog.error("EuqBE.getDlEntryKeysForLogin1() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the record does not exist, user input error!
		if (dlEntryKeys.getDistributionList().isEmpty()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.invalid");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the authentication code is used by the user already, user input error!
		if (dlEntryKeys.isLogined()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.used");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the expired_time is before now, user input error!
		if (dlEntryKeys.getExpiredTime() < new Date().getTime()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.expired");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		EuqDlEntryKeys dlEntryKeys2 = new EuqDlEntryKeys();
		// This lookup passes only the table, the list and true, not the user or code, so it
		// returns whichever entry is currently maintaining the list.
		if (EuqBE.getDlEntryKeysForLogin2(user.getTableID(), distributionList.getUserName(), true, dlEntryKeys2) != 0) {
			debugLog.error("EuqBE.getDlEntryKeysForLogin2() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		if (!dlEntryKeys2.getDistributionList().isEmpty()) {
			// someone still sent a heartbeat within the last 15 seconds
			Calendar now = Calendar.getInstance();
			now.setTimeZone(TimeZone.getDefault());
			// For example, a check at 10:00:20 gives a cutoff of 10:00:05; a stored heartbeat
			// later than that cutoff means the list is still being maintained.
			now.add(Calendar.SECOND, -15);
			if (now.getTimeInMillis() < dlEntryKeys2.getHeartbeatTime()) {
				// Setting isOthersMaintain to true lets the page offer a kick. The current user
				// sees self.logined, and anyone else sees others.logined with the submitter's
				// name.
				request.setAttribute("isOthersMaintain", true);
				if (user.getUserName().equals(dlEntryKeys2.getSubmitter())) {
					import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.self.logined");
					request.setAttribute("import_error", import_error);
					return mapping.findForward("failure");
				} else {
					import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.others.logined", dlEntryKeys2.getSubmitter());
					request.setAttribute("import_error", import_error);
					return mapping.findForward("failure");
				}
			}
		}
		// Marks this code as logged in, so a later login or kick with the same code stops at the
		// "used" check.
		if (EuqBE.updateDlEntryKeysForLogin(user.getTableID(), distributionList.getUserName(), user.getUserName(), authenticationCode) != 0) {
			debugLog.error("EuqBE.updateDlEntryKeysForLogin() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		// heartbeat sends these submitter and code values back to tell whether this session is
		// still the active maintainer; isDlMaintain marks maintenance mode.
		session.setAttribute("submitter", user.getUserName());
		session.setAttribute("isDlMaintain", true);
		session.setAttribute("authenticationCode", authenticationCode);
		StringBuilder sb2 = new StringBuilder();
		sb2.append("getUserInfoByName() success. ");
		sb2.append("userName=[").append(distributionList.getUserName()).append("]. ");
		sb2.append("displayName(=[").append(distributionList.getDisplayName()).append("]. ");
		sb2.append("userId=[").append(distributionList.getUserID()).append("]. ");
		sb2.append("tableId=[").append(distributionList.getTableID()).append("]. ");
		sb2.append("senders=[").append(distributionList.getApprovedSenders()).append("]. ");
		sb2.append("isAutoAdd=[").append(distributionList.isAutoAdd()).append("]. ");
		sb2.append("emails=[").append(distributionList.getEmails()).append("]. ");
		debugLog.debug(sb2.toString());
		// Replaces the user's own EndUser with the list's, so later actions and heartbeat work on
		// the list. The user's original object is no longer under "userObject".
		session.setAttribute("userObject", distributionList);
		return mapping.findForward("success");
	}
	/**
	 * Runs the same code checks as login but skips the recent-heartbeat test. Instead it deletes
	 * the list's active maintenance entry and then marks this code as logged in, taking over from
	 * the current maintainer. That maintainer's next heartbeat then finds a different submitter or
	 * code and reports a kick.
	 */
	public ActionForward kick(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		// Clears the flag that login may have set, so the page no longer shows the takeover prompt
		// after a kick.
		request.setAttribute("isOthersMaintain", false);
		EndUser user = (EndUser) getSessionObject(request, "userObject");
		EndUser distributionList = (EndUser) getSessionObject(request, "distributionList");
		String authenticationCode = ((EuqAuthenticationCodeForm) form).getAuthenticationCode();
		EuqDlEntryKeys dlEntryKeys = new EuqDlEntryKeys();
		if (EuqBE.getDlEntryKeysForLogin1(user.getTableID(), distributionList.getUserName(), user.getUserName(), authenticationCode, dlEntryKeys) != 0) {
			debugLog.error("EuqBE.getDlEntryKeysForLogin1() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the record does not exist, user input error!
		if (dlEntryKeys.getDistributionList().isEmpty()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.invalid");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the authentication code is used by the user already, user input error!
		if (dlEntryKeys.isLogined()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.used");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		//the expired_time is before now, user input error!
		if (dlEntryKeys.getExpiredTime() < new Date().getTime()) {
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.expired");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		// The delete runs before the update, so the takeover replaces the active entry rather than
		// sitting beside it. A nonzero return from either call ends in "failure".
		if (EuqBE.deleteDlEntryKeysForLogin(user.getTableID(), distributionList.getUserName(), true) != 0) {
			debugLog.error("EuqBE.deleteDlEntryKeysForLogin() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		if (EuqBE.updateDlEntryKeysForLogin(user.getTableID(), distributionList.getUserName(), user.getUserName(), authenticationCode) != 0) {
			debugLog.error("EuqBE.updateDlEntryKeysForLogin() failure. user=" + user.getUserName());
			import_error = errorsRB.getMessage(getLocale(request), "errors.euq.dl.unknown");
			request.setAttribute("import_error", import_error);
			return mapping.findForward("failure");
		}
		session.setAttribute("submitter", user.getUserName());
		session.setAttribute("isDlMaintain", true);
		session.setAttribute("authenticationCode", authenticationCode);
		StringBuilder sb = new StringBuilder();
		sb.append("EndUserBE.getUserInfoByName() success. ");
		sb.append("userName=[").append(distributionList.getUserName()).append("]. ");
		sb.append("displayName(=[").append(distributionList.getDisplayName()).append("]. ");
		sb.append("userId=[").append(distributionList.getUserID()).append("]. ");
		sb.append("tableId=[").append(distributionList.getTableID()).append("]. ");
		sb.append("senders=[").append(distributionList.getApprovedSenders()).append("]. ");
		sb.append("isAutoAdd=[").append(distributionList.isAutoAdd()).append("]. ");
		sb.append("emails=[").append(distributionList.getEmails()).append("]. ");
		debugLog.debug(sb.toString());
		// As in login, the session now acts as the list, and heartbeat reads the list's table ID
		// through this object.
		session.setAttribute("userObject", distributionList);
		return mapping.findForward("success");
	}
	
	/**
	 * Writes a plain-text body and returns a null forward, so no page is rendered. It first stores
	 * the current time in epoch seconds as this maintainer's heartbeat, then reads the list's
	 * active entry. The body is empty when there is no entry or when both submitter and code match
	 * the session. It is others.kicked, with the new submitter's name, when another user took
	 * over, and self.kicked when the same user logged in with a different code. If either backend
	 * call fails, an empty body is flushed, which the client cannot tell apart from "no kick".
	 */
	public ActionForward heartbeat(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String heartbeatMessage = "";
		response.setContentType("text/text;charset=utf-8");
		response.setHeader("cache-control", "no-cache");
		PrintWriter out = response.getWriter();
		request.getSession();
		EndUser user = (EndUser) getSessionObject(request, "userObject");
		EndUser distributionList = (EndUser) getSessionObject(request, "distributionList");
		String submitter = (String) getSessionObject(request, "submitter");
		String authenticationCode = (String) getSessionObject(request, "authenticationCode");
		//write the kick message if another login took over, otherwise an empty string
		int exitCode= EuqBE.updateDlEntryKeysForMaintain(user.getTableID(), distributionList.getUserName(), submitter, authenticationCode, new Date().getTime()/1000);
		if (exitCode != 0) {
			out.flush();
			return null;
		}
		EuqDlEntryKeys dlEntryKeys = new EuqDlEntryKeys();
		if (EuqBE.getDlEntryKeysForLogin2(user.getTableID(), distributionList.getUserName(), true, dlEntryKeys) != 0) {
			out.flush();
			return null;
		}
		// The submitter is compared before the code, so a takeover by another user always reports
		// others.kicked, even when the codes also differ.
		if (dlEntryKeys.getDistributionList().isEmpty()) {
			heartbeatMessage = "";
		} else if (!dlEntryKeys.getSubmitter().equals(submitter)) {
			heartbeatMessage = errorsRB.getMessage(getLocale(request), "errors.euq.dl.others.kicked", dlEntryKeys.getSubmitter());
		} else if (!dlEntryKeys.getAuthenticationCode().equals(authenticationCode)) {
			heartbeatMessage = errorsRB.getMessage(getLocale(request), "errors.euq.dl.self.kicked");
		}
		out.write(heartbeatMessage);
		out.flush();
		return null;
	}

	
	/**
	 * Reads the EUQ "expired_interval" value in minutes from config/imss.ini under IMSS_HOME, or
	 * under the fixed fallback directory when IMSS_HOME is unset. A missing or non-numeric value
	 * keeps the default of 5; "-5" also keeps 5, because isNumeric rejects the minus sign. Numeric
	 * values are clamped to the range 1 to 120, so "300" becomes 120, "0" becomes 1, and "30"
	 * stays 30.
	 */
	private int getExpiredInterval() {
		int interval = 5;
		String key = "expired_interval";
		String section = "EUQ";
		String imssHome = System.getenv("IMSS_HOME");
		if (imssHome == null) {
			debugLog.debug("no IMSS_HOME is defined, use /opt/trend/imss");
			imssHome = "/opt/trend/imss";
		}
		String iniFile = imssHome + "/config/imss.ini";
		String value = IniFile.getItem(iniFile, section, key);
		if (StringUtils.isNotEmpty(value) && StringUtils.isNumeric(value)) {
			interval =  Integer.valueOf(value);
			if (interval > 120) {
				interval = 120;
			} else if (interval < 1) {
				interval = 1;
			}
			
		}
		return interval;
	}
	
	/**
	 * Reads the EUQ "dl_strict_check" value from the same ini file as getExpiredInterval. Only the
	 * exact lowercase string "no" turns strict checking off; a missing value, "No" or "false" all
	 * leave it on.
	 */
	private boolean isDlStrictCheck() {
		String key = "dl_strict_check";
		String section = "EUQ";
		String imssHome = System.getenv("IMSS_HOME");
		if (imssHome == null) {
			debugLog.debug("no IMSS_HOME is defined, use /opt/trend/imss");
			imssHome = "/opt/trend/imss";
		}
		String iniFile = imssHome + "/config/imss.ini";
		String value = IniFile.getItem(iniFile, section, key);
		return !"no".equals(value);
	}
}
