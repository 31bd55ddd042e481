/*
 * Serves the screens that pick, create, edit, copy, delete and sort notification templates for a
 * rule action or a scan exception, choosing the operation from the mapping's parameter. The work
 * is shared through session attributes: "ruleNotifyList" holds every template (the left list),
 * "ruleNotifyChoosed" holds the templates chosen for the current owner (the right list), and
 * "ruleNotifyTemp" holds the template open in the detail form. init fills both lists, add and
 * remove move templates between them, and save writes the right list back into "tempRule",
 * "tempRulePlus" or "scanExcpObj". create or edit must run before detailSave, because detailSave
 * reads "ruleNotifyTemp". The "outlist" request parameter marks the standalone template list page,
 * as opposed to entry from a rule.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroupDAO;
import com.pelsavio.imss.ui.modelobjects.policy.Notification;
import com.pelsavio.imss.ui.modelobjects.policy.NotificationDAO;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleAction;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcptsDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Relies on inherited session helpers, logs and message bundles (debugLog, errorsRB, uiEvtRB), so
 * every handler reads its state from the session rather than from fields, except the sort
 * direction.
 */
public class RuleActionNotifyAction extends PolicyBaseAction {
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in RuleActionNotifyAction.");
		// The mapping must carry a parameter, because a null value would throw at the first
		// equalsIgnoreCase call below.
		String parameter = mapping.getParameter();
		debugLog.debug("parameter=" + parameter);
		// Matching ignores case, and an unknown parameter falls through to the "success" forward
		// without doing any work.
		if (parameter.equalsIgnoreCase("init")) {
			return init(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("content")) {
			return content(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("create")) {
			return create(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("edit")) {
			return edit(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("copy")) {
			return copy(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("delete")) {
			return delete(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("add")) {
			return add(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("remove")) {
			return remove(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("detailSave")) {
			return detailSave(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("cancel")) {
			// Cancel reuses save with the flag set, so it behaves as cancelled even when Struts
			// did not mark the request as cancelled.
			return save(mapping, form, request, response, true);
		} else if (parameter.equalsIgnoreCase("save")) {
			return save(mapping, form, request, response, false);
		} else if (parameter.equalsIgnoreCase("sortRule")) {
			return sortRule(mapping, form, request, response);
		} else
			return mapping.findForward("success");

	}

	/**
	 * Prepares both lists before the selection page is shown, and records in "common_obj_entry"
	 * whether the page was entered from a rule ("1") or from the standalone list ("2"). delete
	 * later uses that value to pick its error message.
	 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Drops the sort direction that sortRule stores, so the page does not show an old sort
		// marker.
		removeSessionObject(request, "notinamesort");
		String outlist = request.getParameter("outlist");
		// With no outlist parameter, the page edits the notifications of a rule or scan exception.
		// With one, only the full template list is needed.
		if (outlist == null) // new entry from rule
		{
			setSessionObject(request, "common_obj_entry",
			"1");
			// retrieve all current notification templates
			ArrayList notifyList = (ArrayList) getSessionObject(request,
					"ruleNotifyList");
			// The existing session list is reused when present, so it is cleared and then refilled
			// from the DAO. A result other than 1 is only logged, which leaves the list empty.
			if (notifyList == null) {
				notifyList = new ArrayList();
				setSessionObject(request, "ruleNotifyList", notifyList);
			}
			notifyList.clear();
			if (NotificationDAO.getNotificationList(notifyList) != 1) {
				debugLog.debug("get notification list failed in init() of RuleActionNotifyAction.");
			}
			// right list
			ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
					"ruleNotifyChoosed");
			if (notifyChoosed == null) {
				notifyChoosed = new ArrayList();
				setSessionObject(request, "ruleNotifyChoosed",
						notifyChoosed);
			}
			// The right list is rebuilt from scratch from the owner's current notifications, so
			// earlier unsaved add and remove steps are discarded.
			notifyChoosed.clear();
			// An access code of 2 means the owner is the scan exception in "scanExcpObj". Any
			// other code reads the rule in "tempRule".
			if (2 != UIStates.getInstance(request)
					.getAccessNameObjectFrom()
					) {
				Rule rule = (Rule) getSessionObject(request,"tempRule");
				// A non-virus rule has a single action. A virus rule picks among four actions by
				// two UI codes: 1 selects the default action, and 2 with a sub-code of 1, 2 or 3
				// selects massmailing, spyware or intellitrap. Any other combination leaves action
				// null and the right list empty.
				if (!rule.isVirusRule()) {
					// addAll copies the element references into the right list, so later add and
					// remove calls change only notifyChoosed until save stores it back.
					notifyChoosed.addAll(rule.action.getNotifyList());
				} else {
					RuleAction action = null;
					switch (UIStates.getInstance(request)
							.getAccessVirusActionFrom()
							) {
					case 1: // default action
						action = rule.virus.defaultAction;
						break;

					case 2: // others
						switch (UIStates.getInstance(request)
								.getAccessTagOrNotifyFrom()) {
						case 1:
							action = rule.virus.massmailingAction;
							break;

						case 2:
							action = rule.virus.spywareAction;
							break;

						case 3:
							action = rule.virus.intellitrapAction;
							break;

						default:
							break;
						}
						break;

					default:
						break;
					}

					if (action != null) {
						notifyChoosed.addAll(action.getNotifyList());
					}
				}
			} else {
				ScanExcpts seObj = (ScanExcpts) getSessionObject(
						request, "scanExcpObj");
				notifyChoosed.addAll(seObj.getNotifyList());
			}
		} else {
			setSessionObject(request, "common_obj_entry",
			"2");
			ArrayList notifyList = (ArrayList) getSessionObject(request,
					"ruleNotifyList");
			if (notifyList == null) {
				notifyList = new ArrayList();
				setSessionObject(request, "ruleNotifyList", notifyList);
			}
			notifyList.clear();
			if (NotificationDAO.getNotificationList(notifyList) != 1) {
				debugLog.debug("get notification list failed in init() of RuleActionNotifyAction.");
			}

			// A second DAO pass runs over the loaded templates and is skipped for an empty list. A
			// result other than 1 is only logged.
			if (notifyList.size() != 0) {
				if (NotificationDAO.getUseNum(notifyList) != 1)
					debugLog.debug("get notification list failed in init() of RuleActionNotifyAction.");
			}
		}
		return mapping.findForward("success");
	}

	/**
	 * Reloads the left list like init, but it keeps whatever the right list already holds,
	 * creating an empty one only when none is in the session.
	 */
	public ActionForward content(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.error("enter content");
		// retrieve all current notification templates
		ArrayList notifyList = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		if (notifyList == null) {
			notifyList = new ArrayList();
			setSessionObject(request, "ruleNotifyList", notifyList);
		}
		notifyList.clear();
		if (NotificationDAO.getNotificationList(notifyList) != 1) {
			debugLog.error("get notification list failed in init() of RuleActionNotifyAction.");
		}
		// right list
		ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
				"ruleNotifyChoosed");
		if (notifyChoosed == null) {
			notifyChoosed = new ArrayList();
			setSessionObject(request, "ruleNotifyChoosed",
					notifyChoosed);
		}
		return mapping.findForward("success");
	}

	/**
	 * Opens the detail form for a new template. The "outList" session marker remembers whether the
	 * request came from the standalone list.
	 */
	public ActionForward create(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String outlist = request.getParameter("outlist");
		if (outlist != null && outlist.equalsIgnoreCase("outlist")) {
			setSessionObject(request, "outList", outlist);
		} else {
			removeSessionObject(request, "outList");
		}
		// detailSave later reads this fresh object from "ruleNotifyTemp" and inserts it when its
		// id is -1.
		Notification noti = new Notification();
		setSessionObject(request, "ruleNotifyTemp", noti);
		((DynaActionForm) form).set("name", noti.getName());
		((DynaActionForm) form).set("from", noti.getFrom());
		((DynaActionForm) form).set("to", noti.getTo());
		// The two checkbox slots hold "sender" and "recipient", or an empty string when unset. For
		// example, a sender-only template gives {"sender", ""}, and detailSave ignores the empty
		// entries.
		String[] notifyTo = new String[2];
		notifyTo[0] = (noti.isNotifySender() ? "sender" : "");
		notifyTo[1] = (noti.isNotifyRecipient() ? "recipient" : "");
		// "0" in snmpType stands for SNMP off. Otherwise the SNMP type number is shown as text,
		// and detailSave maps it back the same way.
		if (!noti.isNotifySNMP()) {
			((DynaActionForm) form).set("snmpType", "0");
		} else
			((DynaActionForm) form).set("snmpType", Integer.toString(noti
					.getSNMPType()));
		((DynaActionForm) form).set("notifyTo", notifyTo);
		((DynaActionForm) form).set("selectedChannel", noti
				.getSelectedChannel());
		((DynaActionForm) form).set("manualChannel", noti.getManualChannel());
		((DynaActionForm) form).set("attachMsg", noti.isAttachMsg());
		((DynaActionForm) form).set("name", noti.getName());
		((DynaActionForm) form).set("subject", noti.getSubject());
		((DynaActionForm) form).set("text", noti.getText());
		((DynaActionForm) form).set("snmpText", noti.getSnmpText());

		return mapping.findForward("success");
	}

	/**
	 * Loads one existing template into the detail form. It forwards to "failure" when no id is
	 * given, when the id is not in the left list, or when its stored content cannot be parsed.
	 */
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String outlist = request.getParameter("outlist");
		// find the notification object
		ArrayList notifyList = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		String[] selectedNotify = null;
		int id = 0;
		// The standalone list sends a single id in the "ruleid" request parameter. The rule page
		// sends checked ids in selectedNotifyList, and only the first is edited. A non-numeric id
		// makes parseInt throw out of the handler.
		if (outlist != null && outlist.equalsIgnoreCase("outlist")) {

			debugLog.debug("this space can edit?1");
			String selectedNotifyList = request.getParameter("ruleid");
			setSessionObject(request, "outList", outlist);
			debugLog.error("selectedNotifyList=" + selectedNotifyList);
			if (selectedNotifyList.length() == 0) {
				return mapping.findForward("failure");
			} else {
				id = Integer.parseInt(selectedNotifyList);
			}
		} else {

			debugLog.error("this space can edit?2");
			selectedNotify = (String[]) ((DynaActionForm) form)
					.get("selectedNotifyList");
			removeSessionObject(request, "outList");
			if (selectedNotify.length == 0) {
				return mapping.findForward("failure");
			} else {
				id = Integer.parseInt(selectedNotify[0]);
			}
		}

		Notification noti = null;
		// This is a linear scan over the left list. If ids repeated, the last match would win.
		for (int i = 0; i < notifyList.size(); i++) {
			if (((Notification) notifyList.get(i)).getId() == id) {
				noti = (Notification) notifyList.get(i);
			}
		}
		if (noti == null) {
			return mapping.findForward("failure");
		}

		// parseContent must succeed before the getters below hold the template's fields.
		if (!noti.parseContent()) {
			debugLog.debug("parse notification content failed in edit() of RuleActionNotifyAction!");
			return mapping.findForward("failure");
		}

		((DynaActionForm) form).set("name", noti.getName());
		((DynaActionForm) form).set("from", noti.getFrom());
		// A stored To value of "none", matched in any case, is shown as an empty field.
		String toStr = noti.getTo();
		if (toStr.equalsIgnoreCase("none"))
			toStr = "";
		((DynaActionForm) form).set("to", toStr);
		String[] notifyTo = new String[2];
		notifyTo[0] = (noti.isNotifySender() ? "sender" : "");
		notifyTo[1] = (noti.isNotifyRecipient() ? "recipient" : "");
		if (!noti.isNotifySNMP()) {
			((DynaActionForm) form).set("snmpType", "0");
		} else
			((DynaActionForm) form).set("snmpType", Integer.toString(noti
					.getSNMPType()));
		((DynaActionForm) form).set("notifyTo", notifyTo);
		((DynaActionForm) form).set("selectedChannel", noti
				.getSelectedChannel());
		((DynaActionForm) form).set("manualChannel", noti.getManualChannel());
		((DynaActionForm) form).set("attachMsg", noti.isAttachMsg());
		((DynaActionForm) form).set("name", noti.getName());
		((DynaActionForm) form).set("subject", noti.getSubject());
		((DynaActionForm) form).set("text", noti.getText());
		((DynaActionForm) form).set("snmpText", noti.getSnmpText());
		// The object stored here is the same instance held in "ruleNotifyList", so detailSave
		// changes the listed entry directly.
		setSessionObject(request, "ruleNotifyTemp", noti);

		return mapping.findForward("success");
	}

	/**
	 * Calls copy on each selected template. The standalone list submits its checked ids in
	 * "delNotifylist", and the rule page submits them in "selectedNotifyList".
	 */
	public ActionForward copy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// get all chosen notifications
		// find the notification object

		ArrayList notifyList = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		String[] selectedNotify = null;
		String outlist = request.getParameter("outlist");
		if (outlist != null && outlist.equalsIgnoreCase("outlist")) {
			selectedNotify = (String[]) ((DynaActionForm) form)
					.get("delNotifylist");
			setSessionObject(request, "outList", outlist);
		} else {

			selectedNotify = (String[]) ((DynaActionForm) form)
					.get("selectedNotifyList");
			removeSessionObject(request, "outList");
		}

		// Ids are handled in order. An id missing from the left list ends the loop with "success",
		// so later ids in the array are not copied.
		for (int i = 0; i < selectedNotify.length; i++) {
			int id = Integer.parseInt(selectedNotify[i]);

			Notification noti = null;
			for (int j = 0; j < notifyList.size(); j++) {
				if (((Notification) notifyList.get(j)).getId() == id) {
					noti = (Notification) notifyList.get(j);
				}
			}
			if (noti == null) {
				return mapping.findForward("success");
			}
			noti.copy();
		}

		// All copied
		return mapping.findForward("success");

	}

	/**
	 * Deletes the selected templates only when none of them is in use. Every id is checked before
	 * any is deleted, so one referenced template blocks the whole batch.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// get all chosen notifications
		ArrayList notifyList = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		String[] selectedNotify = null;
		String outlist = request.getParameter("outlist");
		if (outlist != null && outlist.equalsIgnoreCase("outlist")) {
			selectedNotify = (String[]) ((DynaActionForm) form)
					.get("delNotifylist");
			setSessionObject(request, "outList", outlist);
		} else {

			selectedNotify = (String[]) ((DynaActionForm) form)
					.get("selectedNotifyList");
			removeSessionObject(request, "outList");
		}

		// check if there is any one used
		boolean used = false;
		ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
				"ruleNotifyChoosed");
		// Use is tested in two ways: AddressGroupDAO reports 1 for a referenced id, and, only when
		// the request has no outlist parameter, the id is also sought in the right list. The inner
		// break leaves only the right-list scan, but once used is true it stays true.
		for (int i = 0; i < selectedNotify.length; i++) {
			int id = Integer.parseInt(selectedNotify[i]);
			debugLog.debug("left id=" + id);
			if (AddressGroupDAO.isNamedObjUsed(id) == 1) {
				used = true;
				break;
			}

			if (outlist == null)
				for (int j = 0; j < notifyChoosed.size(); j++) {
					Notification noti = ((Notification) notifyChoosed.get(j));
					debugLog.debug("right id i=" + noti.getId());
					if (noti.getId() == id) {
						used = true;
						break;
					}

				}

		}
		if (used) {
			// The message depends on the entry mode that init recorded: "2" gives the
			// common-referenced text, and anything else gives the rule-referenced text.
			String tag = (String) getSessionObject(request, "common_obj_entry");
			if (tag.equalsIgnoreCase("2")) {
				request.setAttribute("errorMsg", errorsRB.getMessage(
						getLocale(request),
						"errors.ruleActtion.notify.common.referenced"));
			} else {
				request.setAttribute("errorMsg", errorsRB.getMessage(
						getLocale(request),
						"errors.ruleActtion.notify.rule.referenced"));
			}
			return mapping.findForward("failure");
		}

		// Each deletion is logged with the template's name. As in copy, an id that is not found
		// ends the loop early with "success".
		for (int i = 0; i < selectedNotify.length; i++) {
			int id = Integer.parseInt(selectedNotify[i]);

			// target is the notification to be deleted
			Notification noti = null;
			for (int j = 0; j < notifyList.size(); j++) {
				if (((Notification) notifyList.get(j)).getId() == id) {
					noti = (Notification) notifyList.get(j);
				}
			}
			if (noti == null) {
				return mapping.findForward("success");
			}
			noti.delete();
			logUiEvt(uiEvtRB.getMessage(request.getLocale(),
					"ui.log.notify.del", noti.getName()));

		}
		// All deleted
		return mapping.findForward("success");
	}

	/**
	 * Moves the checked left-list templates into the right list, adding the same object references
	 * that the left list holds.
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ArrayList notifyList = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		// event
		String[] selectedNotify = (String[]) ((DynaActionForm) form)
				.get("selectedNotifyList");
		// right list
		ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
				"ruleNotifyChoosed");

		for (int i = 0; i < selectedNotify.length; i++) {
			int id = Integer.parseInt(selectedNotify[i]);

			// check if the notification has already been in right list
			boolean exist = false;
			// An id already in the right list is skipped, so adding it twice leaves a single
			// entry.
			for (int j = 0; j < notifyChoosed.size(); j++) {
				if (((Notification) notifyChoosed.get(j)).getId() == id) {
					exist = true;
				}
			}
			if (exist) {
				continue;
			}
			// target is the notification to be added
			Notification noti = null;
			for (int j = 0; j < notifyList.size(); j++) {
				if (((Notification) notifyList.get(j)).getId() == id) {
					noti = (Notification) notifyList.get(j);
				}
			}
			// An id missing from the left list stops the loop. Entries added before it stay in the
			// right list.
			if (noti == null) {
				return mapping.findForward("success");
			}

			notifyChoosed.add(noti);
		}

		return mapping.findForward("success");
	}

	/**
	 * Takes the checked templates out of the right list by id. The left list is not touched.
	 */
	public ActionForward remove(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// get all chosen notifications
		// event
		String[] selectedChoosedNotify = (String[]) ((DynaActionForm) form)
				.get("selectedChoosedNotify");
		// get current right list
		ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
				"ruleNotifyChoosed");

		for (int i = 0; i < selectedChoosedNotify.length; i++) {
			int id = Integer.parseInt(selectedChoosedNotify[i]);

			// find the notification in the right list
			Notification noti = null;
			for (int j = 0; j < notifyChoosed.size(); j++) {
				if (((Notification) notifyChoosed.get(j)).getId() == id) {
					noti = (Notification) notifyChoosed.get(j);
				}
			}
			if (noti == null) {
				return mapping.findForward("success");
			}

			// ArrayList.remove(Object) drops the first element that equals the found object, which
			// is the matched entry itself.
			if (notifyChoosed.contains(noti)) {
				notifyChoosed.remove(noti);
			}

		}
		return mapping.findForward("success");
	}

	/**
	 * Validates the detail form, copies it into "ruleNotifyTemp", and inserts or updates that
	 * template. Every validation failure puts a localized errorMsg on the request and forwards to
	 * "failure".
	 */
	public ActionForward detailSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String outlist = request.getParameter("outlist");
		// The cancel check comes first, so a cancelled form skips validation and saves nothing.
		if (this.isCancelled(request)) {
			// user clicks cancel button, just return
			return mapping.findForward("success");
		}

		String fromAddr = ((String) ((DynaActionForm) form).get("from")).trim();
		String toAddr = ((String) ((DynaActionForm) form).get("to")).trim();
		String msgText = ((String) ((DynaActionForm) form).get("text")).trim();
		String snmpText = ((String) ((DynaActionForm) form).get("snmpText"))
				.trim();

		// An empty From or To field is allowed. Only non-empty values go through the address
		// checks.
		if ((fromAddr.length() > 0)
				&& !Utility.checkSingleEmail(fromAddr, true, true)) {
			request.setAttribute("errorMsg", errorsRB.getMessage(
					getLocale(request), "errors.ruleAction.notif.wrongFrom"));
			return mapping.findForward("failure");
		}
		if ((toAddr.length() > 0)
				&& !Utility.checkEmailAddrEx(toAddr, false, true)) {
			request.setAttribute("errorMsg", errorsRB.getMessage(
					getLocale(request), "errors.ruleAction.notif.wrongTo"));
			return mapping.findForward("failure");
		}
		// Both limits are applied after trimming. For example, a 4001-character message fails,
		// while a 4000-character one passes.
		if (msgText.length() > 4000) {
			request.setAttribute("errorMsg", errorsRB.getMessage(
					getLocale(request), "errors.ruleAction.notif.wrongMsgSize"));
			return mapping.findForward("failure");
		}
		if (snmpText.length() > 4000) {
			request.setAttribute("errorMsg", errorsRB.getMessage(
					getLocale(request),
					"errors.ruleAction.notif.wrongSNMPSize"));
			return mapping.findForward("failure");
		}
		// retrieve the notification record which will be edited
		Notification noti = (Notification) getSessionObject(request,
				"ruleNotifyTemp");
		noti.setName(((String) ((DynaActionForm) form).get("name")).trim());
		noti.setFrom(fromAddr);
		noti.setTo(toAddr);
		String[] notifyTo = (String[]) ((DynaActionForm) form).get("notifyTo");

		// Both flags are reset first, so a box left unchecked clears any earlier setting. Entries
		// other than "sender" or "recipient", such as the empty placeholders from create, change
		// nothing.
		noti.setNotifySender(false);
		noti.setNotifyRecipient(false);
		for (int i = 0; i < notifyTo.length; i++) {
			if (notifyTo[i].equalsIgnoreCase("sender")) {
				noti.setNotifySender(true);
			} else if (notifyTo[i].equalsIgnoreCase("recipient")) {
				noti.setNotifyRecipient(true);
			}
		}

		// snmpType "0" turns SNMP off, and any other number turns it on. The type is stored in
		// either case. A non-numeric value makes parseInt throw.
		if (Integer.parseInt((String) ((DynaActionForm) form).get("snmpType")) == 0) {
			noti.setNotifySNMP(false);
		} else
			noti.setNotifySNMP(true);
		noti.setSNMPType(Integer.parseInt((String) ((DynaActionForm) form)
				.get("snmpType")));

		noti.setSelectedChannel((String) ((DynaActionForm) form)
				.get("selectedChannel"));
		noti.setManualChannel((String) ((DynaActionForm) form)
				.get("manualChannel"));
		// A missing or false attachMsg turns attaching off; any other value turns it on.
		Object attachMsg = ((DynaActionForm) form).get("attachMsg");
		if (attachMsg == null || Boolean.FALSE.equals(attachMsg))
			noti.setAttachMsg(false);
		else
			noti.setAttachMsg(true);
		noti.setSubject(((String) ((DynaActionForm) form).get("subject"))
				.trim());
		noti.setText(msgText);
		noti.setSnmpText(snmpText);

		// An id of -1 means the template is not stored yet. In both branches, serialize runs
		// before insert or update so the content text reflects the fields just set.
		if (noti.getId() == -1) {
			// insert one
			noti.serialize();
			debugLog.debug("Serialized content = " + noti.getContent());
			if (!noti.insert()) {
				debugLog
						.error("Create Notification '" + noti.getName()
								+ "' failed!");
				return mapping.findForward("failure");
			} else
				logUiEvt(uiEvtRB.getMessage(getLocale(request),
						"ui.log.notify.save", noti.getName()));
		} else {
			// update one
			noti.serialize();
			debugLog.debug("Serialized content = " + noti.getContent());
			if (!noti.update()) {
				debugLog
						.error("Update Notification '" + noti.getName()
								+ "' failed!");
				return mapping.findForward("failure");
			} else
				logUiEvt(uiEvtRB.getMessage(getLocale(request),
						"ui.log.notify.edit", noti.getName()));
			// update version number of policy
			if (RuleDAO.increasePolicyVersionNumber() != 1) {
				debugLog.error("update version number of policy failed!");
			}
			// update version number of scanning exception
			if (ScanExcptsDAO.increaseExceptionVersionNum() != 1) {
				debugLog
						.error("update version number of scanning exception failed!");
			}
		}
		debugLog.debug("enter detail save");
		// The standalone list returns through the "other" forward, and the rule page returns
		// through "success".
		if (outlist != null && outlist.equalsIgnoreCase("outlist")) {

			return mapping.findForward("other");
		}
		return mapping.findForward("success");
	}

	/**
	 * Stores the right list in its owner and picks the forward back to that owner's page. When
	 * cancelled, the owner keeps its old notifications.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			boolean cancel) throws Exception {
		ArrayList notifyChoosed = (ArrayList) getSessionObject(request,
				"ruleNotifyChoosed");
		// For a scan exception, only the object in "scanExcpObj" is changed, and nothing is
		// written to storage here.
		if (2 == UIStates
				.getInstance(request).getAccessNameObjectFrom()
				) {
			if (this.isCancelled(request) || cancel) {
				// user clicks cancel button, just return
				return mapping.findForward("scanExceptionAction");
			}
			ScanExcpts seObj = (ScanExcpts) getSessionObject(request,
					"scanExcpObj");
			seObj.setNotifyList(notifyChoosed);
			return mapping.findForward("scanExceptionAction");
		} else
		// add new or edit rule
		{
			// Cancelling still runs the code below so that the return forward for the virus action
			// can be chosen.
			boolean cancelled = false;
			if (this.isCancelled(request) || cancel) {
				// user clicks cancel button, just return
				cancelled = true;
			}
			Rule rule = (Rule) getSessionObject(request,"tempRule");
			String returnKey = null;
			if (!rule.isVirusRule()) {
				if (!cancelled) {
					rule.action.setNotifyList(notifyChoosed);
					// Only in the edit state is "tempRulePlus" written to storage right away. In
					// other states, only the session rule holds the new list.
					if (UIStates.getInstance(
							request).getRuleUIState() == UIStates.STATE_EDIT) {
						Rule rulePlus = (Rule) getSessionObject(
								request,"tempRulePlus");
						rulePlus.action.setNotifyList(notifyChoosed);
						// The version is raised before serializing and updating. For example, 7
						// becomes 8 for the write and goes back to 7 if either step fails.
						rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
						if (!rulePlus.serializeValue()) {
							// Serialize and update failures take the raised version back and use
							// the "failure" forward.
							rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
							return mapping.findForward("failure");
						}
						if (RuleDAO
								.updateRule(rulePlus, getCurrentAdmin(request)
										.getName()) != 1) {
							rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
							return mapping.findForward("failure");
						}
						logUiEvt(uiEvtRB.getMessage(request.getLocale(),
								"ui.log.policy.editRule", getCurrentAdmin(
										request).getName(),
										rulePlus.getRuleName()));
						Utility.NotifyUpdatePolicyNow();
						// After a successful update, the stored value is copied back into
						// "tempRule" so that both session rules agree.
						rule.setValue(rulePlus.getValue());
					}

				}
				returnKey = "policyAction";
			} else {
				// The action and forward follow the same UI codes as init. Code 1 returns to
				// "policyAction", and code 2 returns to "specialAction" whatever its sub-code.
				RuleAction action = null;
				switch (UIStates.getInstance(request)
						.getAccessVirusActionFrom()) {
				case 1: // default action
					action = rule.virus.defaultAction;
					returnKey = "policyAction";
					break;

				case 2: // others
					returnKey = "specialAction";
					switch (UIStates.getInstance(request)
							.getAccessTagOrNotifyFrom()) {
					case 1:
						action = rule.virus.massmailingAction;
						break;

					case 2:
						action = rule.virus.spywareAction;
						break;

					case 3:
						action = rule.virus.intellitrapAction;
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}

				if (!cancelled) {
					if (action != null) {
						action.setNotifyList(notifyChoosed);
					}
					if (UIStates.getInstance(
							request).getRuleUIState() == UIStates.STATE_EDIT) {
						Rule rulePlus = (Rule) getSessionObject(
								request,"tempRulePlus");
						// The same code-based selection is repeated on "tempRulePlus", because the
						// two session rules hold separate action objects.
						RuleAction actionPlus = null;
						switch (UIStates.getInstance(request)
								.getAccessVirusActionFrom()) {
						case 1: // default action
							actionPlus = rulePlus.virus.defaultAction;
							break;

						case 2: // others
							switch (UIStates.getInstance(request)
									.getAccessTagOrNotifyFrom()) {
							case 1:
								actionPlus = rulePlus.virus.massmailingAction;
								break;

							case 2:
								actionPlus = rulePlus.virus.spywareAction;
								break;

							case 3:
								actionPlus = rulePlus.virus.intellitrapAction;
								break;

							default:
								break;
							}
							break;

						default:
							break;
						}
						if (actionPlus != null) {
							actionPlus.setNotifyList(notifyChoosed);
						}
						rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
						if (!rulePlus.serializeValue()) {
							rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
							return mapping.findForward("failure");
						}
						if (RuleDAO
								.updateRule(rulePlus, getCurrentAdmin(request)
										.getName()) != 1) {
							rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
							return mapping.findForward("failure");
						}
						logUiEvt(uiEvtRB.getMessage(request.getLocale(),
								"ui.log.policy.editRule", getCurrentAdmin(
										request).getName(),
										rulePlus.getRuleName()));
						Utility.NotifyUpdatePolicyNow();
						rule.setValue(rulePlus.getValue());
					}
				}

			}
			return mapping.findForward(returnKey);
		}
	}

	/**
	 * Holds the sort direction as 0 or 1. The value is kept on the action instance and copied to
	 * the session for the page.
	 */
	int notinamesort = 0;

	public ActionForward sortRule(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ArrayList list = (ArrayList) getSessionObject(request,
				"ruleNotifyList");
		if (list == null)
			return mapping.findForward("success");
		// The direction flips on each call. Starting from 0, the first call gives 1 (descending),
		// the next gives 0 (ascending), and so on.
		notinamesort++;
		notinamesort = (notinamesort % 2);
		ArrayList newlist = new ArrayList();
		// This is a selection sort that drains the session list. Each pass takes the smallest
		// name, or the largest when descending. For example, "b", "a", "c" with direction 1
		// becomes "c", "b", "a". String.compareTo is case-sensitive, and the strict comparisons
		// keep the earlier of two equal names.
		while (list.size() > 0) {
			Notification target = (Notification) list.get(0);
			for (int i = 1; i < list.size(); i++) {
				Notification current = (Notification) list.get(i);
				boolean finded = false;
				if (notinamesort % 2 == 0) {
					if (current.getName().compareTo(target.getName()) < 0) {
						finded = true;
					}
				} else {
					if (current.getName().compareTo(target.getName()) > 0) {
						finded = true;
					}
				}
				if (finded) {
					target = current;
				}
			}
			list.remove(target);
			newlist.add(target);
		}
		list = newlist;
		setSessionObject(request, "notinamesort", notinamesort);
		// The emptied old list is replaced by the new one under the same key, so later handlers
		// read the sorted order.
		setSessionObject(request, "ruleNotifyList", list);
		return mapping.findForward("success");
	}
}
