/*
 * Manages a rule's time-range page as a Struts action. The list being edited lives in the session
 * under "timeRangeList". init fills that list from the "tempRule" rule, while add and delete
 * change only that list and the rule's match method. save writes the list back to "tempRule" and,
 * in the edit UI state, also to "tempRulePlus", which is then serialized and stored through
 * RuleDAO. init has to run before add, delete or save, because those read the session list without
 * creating it.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.TimeRange;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RuleAttrTimeRangeAction extends PolicyBaseAction {

	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter executeAction() in RuleAttrTimeRangeAction.");

		String action = mapping.getParameter();
		// Matches the mapping parameter case-insensitively, and any unhandled value forwards to
		// "success" with no change.
		if (action.equalsIgnoreCase("init")) {
			return init(mapping, form, request, response);
		} else if (action.equalsIgnoreCase("add")) {
			return add(mapping, form, request, response);
		} else if (action.equalsIgnoreCase("delete")) {
			return delete(mapping, form, request, response);
		} else if (action.equalsIgnoreCase("save")) {
			return save(mapping, form, request, response);
		} else {
			// no other actions now
			return mapping.findForward("success");
		}
	}

	/**
	 * Refills the session working list "timeRangeList" from the rule; the list object is reused
	 * when present. The rules keep their own lists (setTimeRangeList copies the elements).
	 */
	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Rule rule = (Rule) getSessionObject(request, "tempRule");
		ArrayList temp = (ArrayList) getSessionObject(request, "timeRangeList");
		if (temp == null) {
			temp = new ArrayList();
			setSessionObject(request, "timeRangeList", temp);
		}
		// Clearing before refilling keeps entries from an earlier rule or an abandoned edit from
		// carrying over into this one.
		temp.clear();
		temp.addAll(rule.attribute.getTimeRangeList());

		( (DynaActionForm) form).set("matchMethod", rule.attribute.getTimeRangeMatchMethod());
		return mapping.findForward("success");
	}

	/**
	 * add selected time range
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Rule rule = (Rule) getSessionObject(request, "tempRule");
		String fromHH = (String) ( (DynaActionForm) form).get("fromHH");
		String fromMM = (String) ( (DynaActionForm) form).get("fromMM");
		String toHH = (String) ( (DynaActionForm) form).get("toHH");
		String toMM = (String) ( (DynaActionForm) form).get("toMM");

		// Hours and minutes are compared as ints, and the end must be strictly later than the
		// start within one day. So 09:30-09:30 and 10:00-09:45 fail, 09:30-10:00 passes, and
		// ranges crossing midnight are refused.
		int iFromHH = Utility.getIntFromStr(fromHH);
		int iFromMM = Utility.getIntFromStr(fromMM);
		int iToHH = Utility.getIntFromStr(toHH);
		int iToMM = Utility.getIntFromStr(toMM);
		boolean successFlow = true;
		if (iToHH < iFromHH) {
			successFlow = false;
		}
		else if (iToHH == iFromHH && iToMM <= iFromMM) {
			successFlow = false;
		}
		if (!successFlow) {
            request.setAttribute("errorMsg",
                                 errorsRB.getMessage(this.getLocale(request),
                    "errors.policy.timeRange.errorRange"));
            return mapping.findForward("failure");
        }

		// The range is built from the raw form strings, not from the parsed ints checked above.
		TimeRange time = new TimeRange();
		ArrayList list = (ArrayList) getSessionObject(request, "timeRangeList");

		// The match method is stored on tempRule here too, so the choice survives the page reload
		// after add.
		rule.attribute.setTimeRangeMatchMethod( (Integer) ( (DynaActionForm) form).get("matchMethod"));
		time.setDayRange( (Integer) ( (DynaActionForm) form).get("dayRange"));
		time.setFromHour( (String) ( (DynaActionForm) form).get("fromHH"));
		time.setFromMinute( (String) ( (DynaActionForm) form).get("fromMM"));
		time.setToHour( (String) ( (DynaActionForm) form).get("toHH"));
		time.setToMinute( (String) ( (DynaActionForm) form).get("toMM"));

		// Duplicates are detected by equal getSummary text, and an identical range is simply not
		// added, with no error shown.
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			if ( ( (TimeRange) list.get(i)).getSummary().equals(time.getSummary())) {
				found = true;
				break;
			}
		}

		if (!found) {
			list.add(time);
		}

		return mapping.findForward("success");
	}

	/**
	 * delete selected time range
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Rule rule = (Rule) getSessionObject(request, "tempRule");
		String[] range = (String[]) ( (DynaActionForm) form).get("selectedRange");

		ArrayList list = (ArrayList) getSessionObject(request, "timeRangeList");

		rule.attribute.setTimeRangeMatchMethod( (Integer) ( (DynaActionForm) form).get("matchMethod"));

		// Each selected summary removes at most one entry, the first one whose summary matches.
		// The break stops the inner scan right after the removal, so the shifted indexes are never
		// read.
		for (int i = 0; i < range.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				if ( ( (TimeRange) list.get(j)).getSummary().equals(range[i])) {
					list.remove(list.get(j));
					break;
				}
			}
		}

		return mapping.findForward("success");
	}

	/**
	 * save the page
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		if (isCancelled(request)) {
			return mapping.findForward("success");
		}

		// Until now adds and deletes touched only this session list, and this is where tempRule
		// receives them.
		ArrayList list = (ArrayList) getSessionObject(request, "timeRangeList");

		Rule rule = (Rule) getSessionObject(request, "tempRule");
		rule.attribute.setTimeRangeMatchMethod( (Integer) ( (DynaActionForm) form).get("matchMethod"));
		// setTimeRangeList copies the elements: later adds and deletes change only the session list
		rule.attribute.setTimeRangeList(list);

		// record into database if we are in edit state
		if (UIStates.getInstance(request).getRuleUIState() ==
			UIStates.STATE_EDIT) {
			Rule rulePlus = (Rule) getSessionObject(request, "tempRulePlus");

			rulePlus.attribute.setTimeRangeMatchMethod( (Integer) ( (DynaActionForm) form).get("matchMethod"));
			rulePlus.attribute.setTimeRangeList(list);

			// The version is bumped before persisting; a failed serialize or update restores it
			// and returns "failure".
			rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
			if (!rulePlus.serializeValue()) {
				rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
				return mapping.findForward("failure");
			}

			if (RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName()) != 1) {
				rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
				return mapping.findForward("failure");
			}
			// Runs only after updateRule returned exactly 1. The policy reload follows, then
			// tempRule takes the stored value for the next edit.
			logUiEvt(uiEvtRB.getMessage(request.getLocale(),
										"ui.log.policy.editRule",
										getCurrentAdmin(request).getName(),
										rulePlus.getRuleName()));
			//notify to update policy now
			Utility.NotifyUpdatePolicyNow();

			// change buffer value for next edit
			rule.setValue(rulePlus.getValue());
		}

		// Forwards to "success" after a non-edit save or a successful edit save.
		return mapping.findForward("success");
	}
}
