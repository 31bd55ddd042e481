/*
 * Backs the rule list page: one action answers every request for that page, picking a handler by
 * the mapping's parameter. All handlers share state through the session: "ruleList" holds the
 * filter, page size, page number and sort order, "imssPr" holds the scan service status,
 * "tempRule" is reused for copy and delete, "ruleRouteLDAPGrps" and "ruleRouteGroupList" hold
 * picker choices, and two entity keys hold the filter shown on the page. Filter handlers fill a
 * RuleFilter, call retrieve and formatTime, then set the sort and page. Paging, sorting and
 * reordering read "ruleList" back, so init, highlight or filter must have stored it first.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.admin.ImssPr;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroup;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroupDAO;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.RuleFilter;
import com.pelsavio.imss.ui.modelobjects.policy.RuleList;
import com.pelsavio.imss.ui.modelobjects.policy.RuleSummary;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 *
 * Action of rule list page.
 *
 */
public class RuleListAction extends PolicyBaseAction {

	/**
	 * Dispatches on the mapping's parameter, compared ignoring case, so "Init" and "init" reach
	 * the same handler. Any parameter not listed here, and "setEntityFilterWildcard" and
	 * "filterCancel", only forward to "success" without touching form or session.
	 */
	public ActionForward executeAction(ActionMapping mapping,
									   ActionForm form,
									   HttpServletRequest request,
									   HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter executeAction() in PolicyListAction.");

		// The parameter is called on with no null check, so every mapping that routes to this
		// action must declare a parameter.
		String parameter = mapping.getParameter();

		if (parameter.equalsIgnoreCase("init")) {
			return init(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("assess")) {
			return assess(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("highlight")) {
			return highlight(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("state")) {
			return state(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("setEntityFilter")) {
			return setEntityFilter(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("setEntityFilterWildcard")) {
			return mapping.findForward("success");
		} else if (parameter.equalsIgnoreCase("setEntityFilterLDAP")) {
			return setEntityFilterLDAP(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("setEntityFilterGroup")) {
			return setEntityFilterGroup(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("filterWildcard")) {
			return filterWildcard(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("filterLDAP")) {
			return filterLDAP(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("filterGroup")) {
			return filterGroup(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("filterCancel")) {
			return mapping.findForward("success");
		} else if (parameter.equalsIgnoreCase("LDAPSearch")) {
			return LDAPSearch(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("filter")) {
			return filter(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("copy")) {
			return copyRule(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("delete")) {
			return deleteRule(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("sort")) {
			return sortRule(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("pageNum")) {
			return pageNum(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("nextPage")) {
			return nextPage(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("prevPage")) {
			return prevPage(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("lastPage")) {
			return lastPage(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("firstPage")) {
			return firstPage(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("pageSize")) {
			return pageSize(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("incOrder")) {
			return incOrder(mapping, form, request, response);
		} else if (parameter.equalsIgnoreCase("decOrder")) {
			return decOrder(mapping, form, request, response);
		}

		return mapping.findForward("success");
	}

	/**
	 * Loads every rule and tries to parse each one's stored value, logging which parse and which
	 * do not. It changes no session or form state and always forwards to "success", so it only
	 * writes to the debug log.
	 */
	public ActionForward assess(ActionMapping mapping,
								ActionForm form,
								HttpServletRequest request,
								HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter assess() in PolicyListAction.");

		// RuleDAO.getRuleList fills the list passed in rather than returning one.
		ArrayList list = new ArrayList();
		list.clear();

		RuleDAO.getRuleList(list, request.getLocale());
		debugLog.debug("get rule list, size=" + list.size());

		// A failed parse is only logged; the loop goes on, so one bad rule does not hide the state
		// of the others.
		for (int i = 0; i < list.size(); i++) {
			Rule rule = (Rule)(list.get(i));
			if (rule.parseValue()) {
				debugLog.debug("rule [" + rule.getRuleId() + "] blob ok.");
			} else {
				debugLog.debug("rule [" + rule.getRuleId() + "] blob error.");
			}
		}

		return mapping.findForward("success");
	}

	/**
	 * Resets the page to its default view: the form and the session filter get route 5, type 1,
	 * entity "all" and 15 rows per page. It reloads the rules, starts on page 1, and refreshes the
	 * scan service status. The filter display strings are reset too, so no earlier wildcard, LDAP
	 * or group choice stays shown.
	 */
	public ActionForward init(ActionMapping mapping,
							  ActionForm form,
							  HttpServletRequest request,
							  HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter init() in PolicyListAction.");
		//init value for form
		((DynaActionForm)form).set("route", new Integer(5));
		((DynaActionForm)form).set("type", new Integer(1));
		((DynaActionForm)form).set("numPerPage", new Integer(15));

		// init value for session
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		// An existing "ruleList" is reused, so its object stays the one other handlers read from
		// the session.
		if (ruleList == null) {
			ruleList = new RuleList();
		}

		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}
		ruleFilter.setRoute(5);
		ruleFilter.setType(1);
		ruleFilter.setEntity("all");
		ruleList.setFilter(ruleFilter);

		// Page size is set before retrieve so the loaded list is paged by the same 15 that was put
		// in the form.
		ruleList.setPageSize(15);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());
		ruleList.setContainAllRule(true);
		// Sort type 2 is the code sortRule maps from "order", so a fresh list is shown in rule
		// order.
		ruleList.setSortType(2);
		ruleList.setPageNum(1);

		// attach ruleList to session
		setSessionObject(request, "ruleList", ruleList);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		// The status object is built once per session and re-initialised on later visits, so the
		// page shows current status rather than the status from the first load.
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		// The two isworking flags are copied into the rule list, so the page takes service status
		// from the list object alone.
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		// Entity value "all" and the localised "all groups" text are what the page shows as the
		// current filter entity.
		setSessionObject(request, "ruleFilterEntityValue", "all");
		setSessionObject(request, "ruleFilterEntityStr", policyRB.getMessage(request.getLocale(), "ruleSummary.entity.allGroups"));

		return mapping.findForward("success");
	}

	/**
	 * Works like init, but opens the page that holds the rule whose order is in the
	 * "highlightRuleOrder" request attribute. It does not reset the two filter display strings in
	 * the session.
	 */
	public ActionForward highlight(ActionMapping mapping,
								   ActionForm form,
								   HttpServletRequest request,
								   HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter highlight() in PolicyListAction.");
		//init value for form
		((DynaActionForm)form).set("route", new Integer(5));
		((DynaActionForm)form).set("type", new Integer(1));
		((DynaActionForm)form).set("numPerPage", new Integer(15));

		// init value for session
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			ruleList = new RuleList();
		}

		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}
		ruleFilter.setRoute(5);
		ruleFilter.setType(1);
		ruleFilter.setEntity("all");
		ruleList.setFilter(ruleFilter);

		ruleList.setPageSize(15);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());
		ruleList.setContainAllRule(true);
		ruleList.setSortType(2);

		// highlight
		int highlightOrder = Utility.getIntFromStr((String)request.getAttribute("highlightRuleOrder"));
		// A missing, non-numeric or non-positive order is treated as order 1, so the first page is
		// used.
		if (highlightOrder <= 0) {
			highlightOrder = 1;
		}
		// With 15 rows per page, order 31 gives (31 - 1) / 15 + 1 = 3, and order 15 gives (14) /
		// 15 + 1 = 1. The 15 must match the page size set above.
		int page = (highlightOrder - 1) / 15 + 1;
		ruleList.setPageNum(page);
		((DynaActionForm)form).set("pageNum", new Integer(page));

		// attach ruleList to session
		setSessionObject(request, "ruleList", ruleList);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		return mapping.findForward("success");
	}

	/**
	 * Copies the saved filter, page size and page number from the session into the form, so the
	 * page's controls match the list it shows. Forwards to "failure" when there is no saved list
	 * or filter yet.
	 */
	public ActionForward state(ActionMapping mapping,
							   ActionForm form,
							   HttpServletRequest request,
							   HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter state() in PolicyListAction.");

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			return mapping.findForward("failure");
		}

		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			return mapping.findForward("failure");
		}

		((DynaActionForm)form).set("route", new Integer(ruleFilter.getRoute()));
		((DynaActionForm)form).set("type", new Integer(ruleFilter.getType()));
		((DynaActionForm)form).set("entity", ruleFilter.getEntity());
		((DynaActionForm)form).set("numPerPage", new Integer(ruleList.getPageSize()));
		((DynaActionForm)form).set("pageNum", new Integer(ruleList.getPageNum()));

		// Stores back the same object just read, so the session holds the same list as before.
		setSessionObject(request, "ruleList", ruleList);

		return mapping.findForward("success");
	}

	/**
	 * Prepares the entity filter dialog with both match checkboxes ticked; the filter handlers
	 * later read this array back as "matchMethod".
	 */
	public ActionForward setEntityFilter(ActionMapping mapping,
										 ActionForm form,
									 	 HttpServletRequest request,
									 	 HttpServletResponse response)
		throws Exception {

		// set match method checkbox to 2 items as default
		String[] str = {"sender", "recipient"};
		((DynaActionForm)form).set("matchMethod", (Object)str);

		return mapping.findForward("success");
	}

	/**
	 * Empties the LDAP result list before the LDAP picker opens, so results from an earlier search
	 * do not show. The list is created and put in the session when missing, so LDAPSearch later
	 * fills the same object.
	 */
	public ActionForward setEntityFilterLDAP(ActionMapping mapping,
											 ActionForm form,
											 HttpServletRequest request,
											 HttpServletResponse response)
		throws Exception {

		ArrayList ldapList = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrps");
		// The new list is stored before it is cleared, so the session and this handler hold the
		// same instance.
		if (ldapList == null) {
			ldapList = new ArrayList();
			setSessionObject(request, "ruleRouteLDAPGrps", ldapList);
		}
		ldapList.clear();

		return mapping.findForward("success");
	}

	/**
	 * Loads the address groups into the session list the group picker reads. The list is cleared
	 * first so a reload does not append duplicates.
	 */
	public ActionForward setEntityFilterGroup(ActionMapping mapping,
											  ActionForm form,
											  HttpServletRequest request,
											  HttpServletResponse response)
		throws Exception {

		ArrayList groupList = (ArrayList)getSessionObject(request, "ruleRouteGroupList");
		if (groupList == null) {
			groupList = new ArrayList();
			setSessionObject(request, "ruleRouteGroupList", groupList);
		}
		groupList.clear();

		// The DAO signals success with 1; any other result is only logged, and the page is shown
		// with whatever the list holds, possibly nothing.
		int result = AddressGroupDAO.getAddrGroupList(groupList);
		if (result != 1) {
			debugLog.error("Get Address group list failed in setEntityFilterGroup().");
		}

		return mapping.findForward("success");
	}

	/**
	 * Filters by a wildcard typed by the user. It reads route, type, page size and match choices
	 * from the form, stores the entity as "0:6:" plus the text, reloads, and returns to page 1 in
	 * order sort. The raw text is kept as the display string.
	 */
	public ActionForward filterWildcard(ActionMapping mapping,
									    ActionForm form,
									    HttpServletRequest request,
									    HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter filterWildcard() in PolicyListAction.");

		int route = ((Integer)((DynaActionForm)form).get("route")).intValue();
		int type = ((Integer)((DynaActionForm)form).get("type")).intValue();
		String wildcard = (String)((DynaActionForm)form).get("wildcardFilterEntity");
		int pageSize = ((Integer)((DynaActionForm)form).get("numPerPage")).intValue();
		String[] method = (String[])((DynaActionForm)form).get("matchMethod");

		// Each box is matched ignoring case and unknown entries are ignored; if neither "sender"
		// nor "recipient" is present, both flags stay false.
		boolean matchSender = false;
		boolean matchRecipient = false;
		for (int i = 0; i < method.length; i++) {
			if (method[i].equalsIgnoreCase("sender")) {
				matchSender = true;
			}
			if (method[i].equalsIgnoreCase("recipient")) {
				matchRecipient = true;
			}
		}

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			ruleList = new RuleList();
		}
		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}

		// The filter gets the raw text, so a wildcard such as a"b is searched as typed.
		String tempStr = "0:6:" + wildcard;

		ruleFilter.setEntity(tempStr);
		ruleFilter.setMatchSender(matchSender);
		ruleFilter.setMatchRecipient(matchRecipient);
		ruleFilter.setRoute(route);
		ruleFilter.setType(type);
		ruleList.setPageSize(pageSize);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());

		ruleList.setSortType(2);
		ruleList.setPageNum(1);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		// Double quotes are replaced by &#034; only in the copies kept for the page and the form,
		// so the value can sit inside a quoted HTML attribute. For 0:6:a"b the stored value is
		// 0:6:a&#034;b.
		setSessionObject(request, "ruleFilterEntityValue", tempStr.replace("\"", "&#034;"));
		setSessionObject(request, "ruleFilterEntityStr", wildcard);

		((DynaActionForm)form).set("entity", tempStr.replace("\"", "&#034;"));

		return mapping.findForward("success");
	}

	/**
	 * Filters by an LDAP entry picked in the dialog. It builds the entity as "0:2:" plus the first
	 * selection, and otherwise follows the same steps as filterWildcard.
	 */
	public ActionForward filterLDAP(ActionMapping mapping,
								    ActionForm form,
								    HttpServletRequest request,
								    HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter filterLDAP() in PolicyListAction.");

		int route = ((Integer)((DynaActionForm)form).get("route")).intValue();
		int type = ((Integer)((DynaActionForm)form).get("type")).intValue();
		int pageSize = ((Integer)((DynaActionForm)form).get("numPerPage")).intValue();
		String[] selectedLDAP = (String[])((DynaActionForm)form).get("selectedLDAP");
		String[] method = (String[])((DynaActionForm)form).get("matchMethod");

		boolean matchSender = false;
		boolean matchRecipient = false;
		for (int i = 0; i < method.length; i++) {
			if (method[i].equalsIgnoreCase("sender")) {
				matchSender = true;
			}
			if (method[i].equalsIgnoreCase("recipient")) {
				matchRecipient = true;
			}
		}
		// With nothing selected it forwards to "failure" before any session object is touched, so
		// the current filter stays as it was.
		if (selectedLDAP.length <= 0) {
			return mapping.findForward("failure");
		}

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			ruleList = new RuleList();
		}
		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}

		// Only the first selection is used even when several were chosen; it also becomes the
		// display string unchanged.
		String tempStr = "0:2:" + selectedLDAP[0];

		ruleFilter.setEntity(tempStr);
		ruleFilter.setMatchSender(matchSender);
		ruleFilter.setMatchRecipient(matchRecipient);
		ruleFilter.setRoute(route);
		ruleFilter.setType(type);
		ruleList.setPageSize(pageSize);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());

		ruleList.setSortType(2);
		ruleList.setPageNum(1);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		setSessionObject(request, "ruleFilterEntityValue", tempStr);
		setSessionObject(request, "ruleFilterEntityStr", selectedLDAP[0]);

		((DynaActionForm)form).set("entity", tempStr);

		return mapping.findForward("success");
	}

	/**
	 * Filters by an address group. The first selected id followed by ":5:0" is stored as the
	 * entity, and the group's name, looked up by that id, is stored as the display string.
	 */
	public ActionForward filterGroup(ActionMapping mapping,
							 	     ActionForm form,
									 HttpServletRequest request,
									 HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter filterGroup() in PolicyListAction.");

		int route = ((Integer)((DynaActionForm)form).get("route")).intValue();
		int type = ((Integer)((DynaActionForm)form).get("type")).intValue();
		int pageSize = ((Integer)((DynaActionForm)form).get("numPerPage")).intValue();
		String[] selectedGroup = (String[])((DynaActionForm)form).get("selectedGroup");
		String[] method = (String[])((DynaActionForm)form).get("matchMethod");

		boolean matchSender = false;
		boolean matchRecipient = false;
		for (int i = 0; i < method.length; i++) {
			if (method[i].equalsIgnoreCase("sender")) {
				matchSender = true;
			}
			if (method[i].equalsIgnoreCase("recipient")) {
				matchRecipient = true;
			}
		}
		if (selectedGroup.length <= 0) {
			return mapping.findForward("failure");
		}

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			ruleList = new RuleList();
		}
		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}

		// For selected id 12 the entity becomes 12:5:0.
		String str = selectedGroup[0];
		String tempStr = str + ":5:0";

		ruleFilter.setEntity(tempStr);
		ruleFilter.setMatchSender(matchSender);
		ruleFilter.setMatchRecipient(matchRecipient);
		ruleFilter.setRoute(route);
		ruleFilter.setType(type);
		ruleList.setPageSize(pageSize);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());

		ruleList.setSortType(2);
		ruleList.setPageNum(1);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		// The name is looked up after the reload only for display; the filter itself uses the id
		// string.
		AddressGroup grp = new AddressGroup();
		grp.initById(Utility.getIntFromStr(str));

		setSessionObject(request, "ruleFilterEntityValue", tempStr);
		setSessionObject(request, "ruleFilterEntityStr", grp.getName());

		((DynaActionForm)form).set("entity", tempStr);

		return mapping.findForward("success");
	}

	/**
	 * Searches LDAP for the form's "searchStr" and puts the matches into the session list read by
	 * the LDAP picker. Blank input forwards straight to "success" without a search or clearing the
	 * list.
	 */
	public ActionForward LDAPSearch(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter LDAPSearch() in PolicyListAction.");

		String filterWildcard = (String)((DynaActionForm)form).get("searchStr");
		// Trimming first means input made only of spaces counts as empty.
		filterWildcard = filterWildcard.trim();
		if (filterWildcard.length() <= 0) {
			return mapping.findForward("success");
		}
		// A trailing * is added when missing, so "abc" is searched as "abc*" and "abc*" stays as
		// it is.
		if (filterWildcard.charAt(filterWildcard.length() - 1) != '*') {
			filterWildcard += '*';
		}

		// The result list is cleared before the LDAP settings are checked, so when LDAP is off the
		// picker shows no stale matches.
		ArrayList ldapList = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrps");
		if (ldapList == null) {
			ldapList = new ArrayList();
			setSessionObject(request, "ruleRouteLDAPGrps", ldapList);
		}
		ldapList.clear();

		// get LDAP cfg first
		LDAPAccess ldap = LDAPAccess.getInstance();
		// With no LDAP settings or LDAP turned off, the page is shown again with an empty result
		// list and no message.
		if (ldap == null || !ldap.isEnabled()) {
			return mapping.findForward("success");
		}

		// call JNI to search LDAP
		int ret = 0;
		// The filter is passed as UTF-8 bytes, so non-ASCII search text reaches the search call in
		// that encoding.
		byte[] filterWildcardUTF8 = filterWildcard.getBytes("UTF-8");

		if ((ret = LdapJNI.searchLDAPUTF8(ldap.getVenderType(),
										  ldap.getAuthMode(),
										  ldap.getHost(),
									 	  ldap.getPort(),
									 	  ldap.getUsername(),
									 	  ldap.getPassword(),
									 	  ldap.getBaseDN(),
									 	  filterWildcardUTF8,
									 	  false,
									 	  ldapList)) != 0) {
			// Return codes 206 and 207 show the size-limit and time-limit messages; other non-zero
			// codes show no message. Whatever the search put into ldapList stays in the session
			// list.
			if (ret == 206) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
			}
			if (ret == 207) {
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
			}
		} else {
			// success
			((DynaActionForm)form).set("searchStr", "");
		}

		return mapping.findForward("success");
	}

	/**
	 * Applies the filter chosen from the page's own controls: the form's route, type and entity
	 * are used as they are. It reloads, returns to page 1 in order sort, and saves the list in the
	 * session.
	 */
	public ActionForward filter(ActionMapping mapping,
								ActionForm form,
								HttpServletRequest request,
								HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter filter() in PolicyListAction.");

		int route = ((Integer)((DynaActionForm)form).get("route")).intValue();
		int type = ((Integer)((DynaActionForm)form).get("type")).intValue();
		String entity = (String)((DynaActionForm)form).get("entity");
		int pageSize = ((Integer)((DynaActionForm)form).get("numPerPage")).intValue();

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			ruleList = new RuleList();
		}
		RuleFilter ruleFilter = ruleList.getFilter();
		if (ruleFilter == null) {
			ruleFilter = new RuleFilter();
		}

		ruleFilter.setRoute(route);
		ruleFilter.setType(type);
		// The entity comes back from the page as the value stored earlier, including the &#034;
		// form set by filterWildcard, and is passed to the filter without change.
		ruleFilter.setEntity(entity);
		ruleList.setPageSize(pageSize);
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());

		// Only route 5 with type 1, the pair init and highlight use, marks the list as holding
		// every rule; any other pair clears the flag.
		if (route == 5 && type == 1) {
			ruleList.setContainAllRule(true);
		} else {
			ruleList.setContainAllRule(false);
		}

		ruleList.setSortType(2);
		ruleList.setPageNum(1);

		// attach ruleList to session
		setSessionObject(request, "ruleList", ruleList);

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		// Only "all" resets the display strings; for other entities the strings stored by the
		// wildcard, LDAP or group handler stay.
		if (entity.equals("all")) {
			setSessionObject(request, "ruleFilterEntityValue", "all");
			setSessionObject(request, "ruleFilterEntityStr", policyRB.getMessage(request.getLocale(), "ruleSummary.entity.allGroups"));
		}

		return mapping.findForward("success");
	}

	/**
	 * Copies each selected rule into a new rule with the copy prefix on its name, placed one order
	 * below the source, disabled and at version 1. Each copy is inserted, logged, reordered and
	 * then announced with a policy update notice. Any failed load, serialise, insert or reorder
	 * returns "success" at once, so later ids are skipped; a parse failure returns "error".
	 */
	public ActionForward copyRule(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter copyRule() in PolicyListAction.");

		String[] ruleArray = (String[])((DynaActionForm)form).get("selectedRule");

		// One session Rule serves as the work buffer for every id in the loop; it is cleared once
		// here, and each getRule call loads the next rule into it.
		Rule tempRule = (Rule)getSessionObject(request, "tempRule");
		if (tempRule == null) {
			tempRule = new Rule(getLocale(request));
			setSessionObject(request, "tempRule", tempRule);
		} else {
			tempRule.clear();
		}

		// Ids must be numeric strings; Integer.parseInt throws on anything else.
		for (int i = 0; i < ruleArray.length; i++) {
			int ruleId = Integer.parseInt(ruleArray[i]);
			debugLog.debug("select rule " + ruleId);

			// get rule
			if (RuleDAO.getRule(ruleId, tempRule) != 1) {
				return mapping.findForward("success");
			}

			if (!tempRule.parseValue()) {
				return mapping.findForward("error");
			}

			// For a name Spam and a prefix from GlobalAccess.getStrCopyOf, the new name is that
			// prefix, a space, then Spam.
			String ruleName = tempRule.getRuleName();
			String temp = GlobalAccess.getStrCopyOf();
			ruleName = temp + " " + ruleName;
			tempRule.setRuleName(ruleName);

			// The order is held as a string; order "4" becomes 5 for the copy.
			int order = Integer.parseInt(tempRule.getRuleOrder());
			order++;
			tempRule.setRuleOrder(Integer.toString(order));
			tempRule.setVersionNumber(1);
			tempRule.setRuleEnabled(false);

			// serialize value
			if (!tempRule.serializeValue()) {
				return mapping.findForward("success");
			}

			// The current admin's name goes with the insert; it fails the same way as the other
			// steps, by returning with no message.
			if (RuleDAO.insertRule(tempRule, getCurrentAdmin(request).getName()) != 1) {
				return mapping.findForward("success");
			}

			logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.copyRule", tempRule.getRuleName()));

			// serializeRuleOrder is given the copy's id and its new order, just as incOrder and
			// decOrder pass the rule they move.
			if (RuleDAO.serializeRuleOrder(true, tempRule.getRuleId(), order) != 1) {
				return mapping.findForward("success");
			}

			Utility.NotifyUpdatePolicyNow();
		}

		return mapping.findForward("success");
	}

	/**
	 * Deletes each selected rule, then calls serializeRuleOrder once for the whole batch and
	 * notifies the policy update. It sends the form back to page 1.
	 */
	public ActionForward deleteRule(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter deleteRule() in PolicyListAction.");

		String[] ruleArray = (String[])((DynaActionForm)form).get("selectedRule");
		// The same session Rule buffer used by copyRule is reused here to load each rule before
		// deleting it.
		Rule tempRule = (Rule)getSessionObject(request, "tempRule");
		if (tempRule == null) {
			tempRule = new Rule(getLocale(request));
			setSessionObject(request, "tempRule", tempRule);
		} else {
			tempRule.clear();
		}

		for (int i = 0; i < ruleArray.length; i++) {
			int ruleId = Integer.parseInt(ruleArray[i]);
			debugLog.debug("select rule " + ruleId);

			// get rule
			if (RuleDAO.getRule(ruleId, tempRule) != 1) {
				// Stopping early here still runs the serializeRuleOrder and notify calls after the
				// loop, so rules already deleted in the selection are accounted for.
				break;
			}
			if (!tempRule.parseValue()) {
				break;
			}

			// delete one rule
			if (RuleDAO.deleteRule(tempRule) != 1) {
				// A failed delete is logged and the loop goes on with the next id, so one failure
				// does not stop the others.
				debugLog.error("delete rule failed, id=" + ruleId);
			} else {
				logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.deleteRule", tempRule.getRuleName()));
			}
		}
		// Passing false with id 0 and order 0 differs from the single-rule calls elsewhere, which
		// pass true with a rule id and order.
		if (RuleDAO.serializeRuleOrder(false, 0, 0) != 1) {
			return mapping.findForward("success");
		}

		// The update notice is sent after the reorder, so it is skipped if that reorder fails.
		Utility.NotifyUpdatePolicyNow();

		((DynaActionForm)form).set("pageNum", new Integer(1));
		return mapping.findForward("success");
	}

	/**
	 * Sorts the saved list by the column named in the request's "type" parameter and keeps the
	 * form's page number in step with the list.
	 */
	public ActionForward sortRule(ActionMapping mapping,
									ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter sortRule() in PolicyListAction.");

		// Name, action, order, modified and status map to codes 0 to 4; an unknown name keeps the
		// default 2, the order sort.
		String str = request.getParameter("type");
		int type = 2;

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		if (ruleList == null) {
			return mapping.findForward("failure");
		}

		if (str.equalsIgnoreCase("name")) {
			type = 0;
		} else if (str.equalsIgnoreCase("action")) {
			type = 1;
		} else if (str.equalsIgnoreCase("order")) {
			type = 2;
		} else if (str.equalsIgnoreCase("modified")) {
			type = 3;
		} else if (str.equalsIgnoreCase("status")) {
			type = 4;
		}

		// The sort works on the list already loaded; nothing is read again from the DAO.
		ruleList.sortBy(type);
		((DynaActionForm)form).set("pageNum", new Integer(ruleList.getPageNum()));

		return mapping.findForward("success");
	}

	/**
	 * Jumps to the page number posted in the form.
	 */
	public ActionForward pageNum(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
		throws Exception {

		// get the select pagenum
		int pageNum = ((Integer)((DynaActionForm)form).get("pageNum")).intValue();

		// The session list must already exist; this handler does not create one.
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int currentPageNum = ruleList.getPageNum();
		int totalPage = ruleList.getTotalPage();

		// The current page and any page above the total are left as they are; any other number is
		// applied as posted.
		if (pageNum == currentPageNum || pageNum > totalPage) {
			return mapping.findForward("success");
		}

		ruleList.setPageNum(pageNum);

		return mapping.findForward("success");
	}

	/**
	 * Moves one page forward and updates both the list and the form.
	 */
	public ActionForward nextPage(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int pageNum = ruleList.getPageNum();
		int totalPage = ruleList.getTotalPage();

		// On the last page, or past it, nothing changes.
		if (pageNum >= totalPage) {
			return mapping.findForward("success");
		} else {
			ruleList.setPageNum(pageNum + 1);
			((DynaActionForm)form).set("pageNum", new Integer(pageNum + 1));
		}

		return mapping.findForward("success");
	}

	/**
	 * Moves one page back; on page 1 or below nothing changes.
	 */
	public ActionForward prevPage(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int pageNum = ruleList.getPageNum();

		if (pageNum <= 1) {
			return mapping.findForward("success");
		} else {
			ruleList.setPageNum(pageNum - 1);
			((DynaActionForm)form).set("pageNum", new Integer(pageNum - 1));
		}

		return mapping.findForward("success");
	}

	/**
	 * Jumps to the last page; the total page count comes from the list, so it follows the current
	 * filter and page size.
	 */
	public ActionForward lastPage(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int pageNum = ruleList.getPageNum();
		int totalPage = ruleList.getTotalPage();

		if (pageNum == totalPage) {
			return mapping.findForward("success");
		} else {
			ruleList.setPageNum(totalPage);
			((DynaActionForm)form).set("pageNum", new Integer(totalPage));
		}

		return mapping.findForward("success");
	}

	/**
	 * Jumps to page 1, updating both the list and the form unless already there.
	 */
	public ActionForward firstPage(ActionMapping mapping,
								   ActionForm form,
								   HttpServletRequest request,
								   HttpServletResponse response)
		throws Exception {

		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int pageNum = ruleList.getPageNum();

		if (pageNum == 1) {
			return mapping.findForward("success");
		} else {
			ruleList.setPageNum(1);
			((DynaActionForm)form).set("pageNum", new Integer(1));
		}

		return mapping.findForward("success");
	}

	/**
	 * Applies a new rows-per-page value and returns to page 1, so the view never points at a page
	 * number that the new size no longer has.
	 */
	public ActionForward pageSize(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter pageSize() in PolicyListAction.");

		int pageSize = ((Integer)((DynaActionForm)form).get("numPerPage")).intValue();
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");

		ruleList.setPageSize(pageSize);
		ruleList.setPageNum(1);
		((DynaActionForm)form).set("pageNum", new Integer(1));

		return mapping.findForward("success");
	}

	/**
	 * Moves the rule with the request's "id" one step later in order, then reloads the list and
	 * refreshes service status. Only rules present in the loaded session list can be moved; an
	 * unknown id, a rule already at the highest order, or any failed DAO step returns "success"
	 * with no change shown.
	 */
	public ActionForward incOrder(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter incOrder() in PolicyListAction.");

		// The "id" parameter must be a numeric string; Integer.parseInt throws otherwise.
		int ruleId = Integer.parseInt(request.getParameter("id"));
		int order = 0;
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		ArrayList list = ruleList.getList();

		boolean findOrder = false;
		// The linear search stops at the first summary with a matching id.
		for (int i = 0; i < list.size(); i++) {
			RuleSummary rule = (RuleSummary)list.get(i);
			if (rule.getRuleId() == ruleId) {
				findOrder = true;
				order = rule.getRuleOrder();
				break;
			}
		}
		if (!findOrder) {
			return mapping.findForward("success");
		}

		// find max rule order
		int[] col = new int[1];
		// The highest order is read from the DAO into a one-slot array, not taken from the session
		// list, so rules outside the current filter count too.
		if (RuleDAO.getMaxRuleOrder(col) != 1) {
			return mapping.findForward("success");
		}

		int maxOrder = col[0];
		// With a highest order of 7, a rule at 7 stays put, and a rule at 3 goes to 4.
		if (order == maxOrder) {
			// don't deal with it
			return mapping.findForward("success");
		}

		// The rule's own order changes first; serializeRuleOrder is then told the rule id and the
		// new order.
		if (RuleDAO.changeRuleOrder(ruleId, order + 1) != 1) {
			return mapping.findForward("success");
		}

		if (RuleDAO.serializeRuleOrder(true, ruleId, order + 1) != 1) {
			return mapping.findForward("success");
		}

		// notify policy update
		Utility.NotifyUpdatePolicyNow();

		// reload ruleList
		// re-read rules
		ruleList.getFilter();
		// The list is reloaded with its existing filter, so the moved rule shows in its new place
		// under the same view.
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());
		ruleList.setPageNum(ruleList.getPageNum());

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		return mapping.findForward("success");
	}

	/**
	 * Moves the rule with the request's "id" one step earlier in order, then reloads like
	 * incOrder. A rule at order 1 or below, an id not in the loaded list, or any failed DAO step
	 * leaves things unchanged.
	 */
	public ActionForward decOrder(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter decOrder() in PolicyListAction.");

		int ruleId = Integer.parseInt(request.getParameter("id"));
		int order = 0;
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		ArrayList list = ruleList.getList();

		boolean findOrder = false;
		for (int i = 0; i < list.size(); i++) {
			RuleSummary rule = (RuleSummary)list.get(i);
			if (rule.getRuleId() == ruleId) {
				findOrder = true;
				order = rule.getRuleOrder();
				break;
			}
		}
		if (!findOrder) {
			return mapping.findForward("success");
		}

		// Order 1 is the lowest, so it is not moved; a rule at 5 goes to 4.
		if (order <= 1) {
			// don't deal with it
			return mapping.findForward("success");
		}

		// Same order of steps as incOrder: change this rule, then call serializeRuleOrder with its
		// id and new order, then notify.
		if (RuleDAO.changeRuleOrder(ruleId, order - 1) != 1) {
			return mapping.findForward("success");
		}

		if (RuleDAO.serializeRuleOrder(true, ruleId, order - 1) != 1) {
			return mapping.findForward("success");
		}

		// notify policy update
		Utility.NotifyUpdatePolicyNow();

		// re-read rules
		ruleList.getFilter();
		// Reloading keeps the saved filter and page, so the user stays on the page they were
		// viewing.
		ruleList.retrieve(getLocale(request));
		ruleList.formatTime(request.getLocale());
		ruleList.setPageNum(ruleList.getPageNum());

		// init status of scan services
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
		if (imssPr == null) {
			imssPr = new ImssPr(request);
			setSessionObject(request, "imssPr", imssPr);
		} else {
			imssPr.init(request);
		}
		ruleList.setPRStatus(imssPr.getVsapiPr().isworking(), imssPr.getSpsPr().isworking());

		return mapping.findForward("success");
	}
}
