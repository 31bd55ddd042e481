/*
 * Runs the address-selection steps of a mail policy rule held in the session as "tempRule". There
 * are three steps: a "to" list (route 0), a "from" list (route 1) and exception pairs (route 2).
 * selectAddr seeds working lists in the session from the rule and records the route in UIStates.
 * The add, delete and search handlers then edit only those working lists. saveAddr and
 * saveException copy the lists back into the rule and, in edit state, persist it with a raised
 * version number. Display rows in "selectedRouteShow" carry an id and a kind (0 typed address, 1
 * LDAP entry, 2 address group). Each row mirrors a string in the matching per-kind list
 * ("selectedRouteInput", "selectedRouteLDAP", "selectedRouteGroup"), so the handlers must keep the
 * rows and the lists in step.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.policy.AddrShowObj;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroup;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroupDAO;
import com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair;
import com.pelsavio.imss.ui.modelobjects.policy.InterAddrDAO;
import com.pelsavio.imss.ui.modelobjects.policy.InterAddress;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.RuleList;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SelectAddrAction extends PolicyBaseAction{

	/**
	 * Dispatches on the mapping's configured parameter, compared without regard to case, to one
	 * handler per page action. A parameter that matches no branch does nothing and forwards to
	 * "success". Every forward name returned here or by a handler must be defined in the Struts
	 * mapping.
	 */
	public ActionForward executeAction(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
		debugLog.debug("Enter executeAction() in SelectAddrAction.");

                // The mapping must carry a parameter. A null value would throw
                // NullPointerException at the first equalsIgnoreCase call.
                String action = mapping.getParameter();

                if(action.equalsIgnoreCase("selectAddr")){
                        return selectAddr(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("changeAddrType")){
                        return changeAddrType(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("addrGroup")){
                        return changeAddrTypeToGroup(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("addAddrInput")){
                        return addAddrInput(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("searchLDAP")){
                        return searchLDAP(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("addAddrLDAP")){
                        return addAddrLDAP(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("addAddrGroup")){
                        return addAddrGroup(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("deleteAddr")){
                        return deleteAddr(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("saveAddr")){
                        return saveAddr(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("cancelAddr")){
                        return cancelAddr(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("changeExcpAddrType")){
                        return changeExcpAddrType(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("excpSearchLDAP")){
                        return excpSearchLDAP(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("addException")){
                        return addException(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("deleteException")){
                        return deleteException(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("saveException")){
                        return saveException(mapping, form, request, response);
                }
                else if(action.equalsIgnoreCase("sortrule")){
                        return sortAddrRule(mapping, form, request, response);
                }

                return mapping.findForward("success");
        }

        /**
         * Starts one address step. The "type" request parameter is initRecp, initSend or initExcp,
         * and it is also the name of the forward returned. Every working list is cleared first and
         * then refilled from the rule, so any edits left over from an earlier step or a cancelled
         * one are dropped.
         */
        public ActionForward selectAddr(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
                String type = request.getParameter("type");

                // The route stored in this object is read back by addAddrInput, addAddrLDAP,
                // addAddrGroup and saveAddr to decide which rule list and which checks apply.
                UIStates state = UIStates.getInstance(request);
                Rule rule = (Rule)this.getSessionObject(request, "tempRule");

		// Each session list is created if it is missing and then reused. This lets later handlers
		// cast and use it without null checks, and the page keeps referring to the same list
		// object.
		ArrayList showList = (ArrayList)getSessionObject(request, "selectedRouteShow");
		if(showList == null){
			showList = new ArrayList();
			setSessionObject(request,"selectedRouteShow",showList);
		}
		
		ArrayList inputList = (ArrayList)getSessionObject(request, "selectedRouteInput");
		if(inputList == null){
			inputList = new ArrayList();
			setSessionObject(request,"selectedRouteInput",inputList);
		}

		ArrayList ldapList = (ArrayList)getSessionObject(request, "selectedRouteLDAP");
                if(ldapList == null){
                        ldapList = new ArrayList();
                        setSessionObject(request,"selectedRouteLDAP",ldapList);
                }

		ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");
                if(groupList == null){
                        groupList = new ArrayList();
                        setSessionObject(request,"selectedRouteGroup",groupList);
                }

		// Holds the results of the last LDAP search. Clearing it means a new step opens with no
		// stale results.
		ArrayList list = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrps");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"ruleRouteLDAPGrps",list);
                }
		list.clear();

		showList.clear();
		inputList.clear();
		ldapList.clear();
		groupList.clear();

		// In the "to" step, direction 1 reads the recipients-anyone flag and direction 2 reads the
		// senders-anyone flag. For any other direction the addrAnyone form value is left as it
		// was.
		if(type.equalsIgnoreCase("initRecp")){
			debugLog.debug("initRecp:direction=" + rule.getDirection() + ";isRecipient=" + rule.isRecipientsAnyoneSelected() + ";isSender=" + rule.isSenderAnyoneSelected());
			if(rule.getDirection()==1 ||
                           rule.getDirection()==2){
                                if((rule.getDirection()==1 && rule.isRecipientsAnyoneSelected()) ||
					(rule.getDirection()==2 && rule.isSenderAnyoneSelected())){
                               		((DynaActionForm)form).set("addrAnyone","anyone");
				}
                                else{
                               		((DynaActionForm)form).set("addrAnyone","anyOfSelected");
				}
                        }

                        // getAddrList(route, kind) returns the rule's list for that step and kind.
                        // The per-kind working lists receive copies of its elements, so adding to
                        // or removing from them does not touch the rule until saveAddr copies them
                        // back.
                        fillShowList(showList, rule.getAddrList(0, 0), rule.getAddrList(0, 1), rule.getAddrList(0, 2));
			inputList.addAll(rule.getAddrList(0, 0));
			ldapList.addAll(rule.getAddrList(0, 1));
			groupList.addAll(rule.getAddrList(0, 2));

			// Route 0 marks the "to" step for the handlers that follow.
			state.setRuleRouteUIState(0);
			if(rule.getDirection() == 1){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.inMsgTo"));
			}
			else if(rule.getDirection() == 2){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.outMsgTo"));
			}
			else if(rule.getDirection() == 3){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.bothMsgTo"));
			}
		}
		else if(type.equalsIgnoreCase("initSend")){
			// Mirrors initRecp for the "from" side. Here direction 1 reads the senders-anyone flag
			// and direction 2 reads the recipients-anyone flag.
			debugLog.debug("initSend:direction=" + rule.getDirection() + ";isRecipient=" + rule.isRecipientsAnyoneSelected() + ";isSender=" + rule.isSenderAnyoneSelected());
			if(rule.getDirection()==1 ||
                           rule.getDirection()==2){
                                if((rule.getDirection()==1 && rule.isSenderAnyoneSelected()) ||
					(rule.getDirection()==2 && rule.isRecipientsAnyoneSelected())){
                                	((DynaActionForm)form).set("addrAnyone","anyone");
				}
				else{
                                	((DynaActionForm)form).set("addrAnyone","anyOfSelected");
				}
                        }

                        // Route 1 lists fill the same working lists that route 0 uses, since only
                        // one step is edited at a time.
                        fillShowList(showList, rule.getAddrList(1, 0), rule.getAddrList(1, 1), rule.getAddrList(1, 2));
			inputList.addAll(rule.getAddrList(1, 0));
			ldapList.addAll(rule.getAddrList(1, 1));
			groupList.addAll(rule.getAddrList(1, 2));

			state.setRuleRouteUIState(1);
			if(rule.getDirection() == 1){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.inMsgFrom"));
			}
			else if(rule.getDirection() == 2){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.outMsgFrom"));
			}
			else if(rule.getDirection() == 3){
				// Direction 3 uses the same "bothMsgTo" title key as the initRecp branch.
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.bothMsgTo"));
			}
		}
		else if(type.equalsIgnoreCase("initExcp")){
			// The exception step has a second LDAP result list for the "to" side of a pair. It is
			// cleared here along with the main result list.
			ArrayList listPlus = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrpsPlus");
                        if(listPlus == null){
                                listPlus = new ArrayList();
                                setSessionObject(request,"ruleRouteLDAPGrpsPlus",listPlus);
                        }
			listPlus.clear();

			ArrayList excpList = (ArrayList)getSessionObject(request, "selectedRouteExcp");
                        if(excpList == null){
                                excpList = new ArrayList();
                                setSessionObject(request,"selectedRouteExcp",excpList);
                        }
			excpList.clear();
			// Exception pairs are copied into a working list, so deleteException and addException
			// do not change the rule before saveException runs.
			excpList.addAll(rule.getExceptionPairList());

			// Route 2 marks the exception step. Both side selectors start on typed input.
			state.setRuleRouteUIState(2);
			((DynaActionForm)form).set("excpAddrFromType","addrInput");
                        ((DynaActionForm)form).set("excpAddrToType","addrInput");
			if(rule.getDirection() == 1){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.inMsgExcp"));
			}
			else if(rule.getDirection() == 2){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.outMsgExcp"));
			}
			else if(rule.getDirection() == 3 || rule.getDirection() == 5){
				setSessionObject(request, "policyStepTitle", policyRB.getMessage(getLocale(request), "ruleDetail.route.bothMsgExcp"));
			}
		}

		// Removing the "out" marker means a later changeAddrTypeToGroup call forwards to "success"
		// rather than "other".
		String out = (String)this.getSessionObject(request, "out");
		if(out!=null){
			this.removeSessionObject(request, "out");
		}

                // If type matches none of the three values, the lists are still cleared and the
                // forward is looked up under that type name.
                return mapping.findForward(type);
        }

	/**
	 * Forwards to the page named by the form's addrType value and drops the "out" marker. No list
	 * is touched, so the selected addresses survive a switch between input kinds.
	 */
	public ActionForward changeAddrType(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		String type = (String)((DynaActionForm)form).get("addrType");

		String out = (String)getSessionObject(request, "out");
		if(out!=null){
			removeSessionObject(request, "out");
		}
		return mapping.findForward(type);
	}

	/**
	 * Loads every address group into "ruleRouteGroupList" for the group picker. The "addrnamesort"
	 * marker is removed because a freshly loaded list is not in the order sortAddrRule produced.
	 */
	public ActionForward changeAddrTypeToGroup(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		removeSessionObject(request, "addrnamesort");
		ArrayList list = (ArrayList)getSessionObject(request, "ruleRouteGroupList");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"ruleRouteGroupList",list);
                }
		list.clear();

		// A DAO result other than 1 is only logged. The page then shows whatever the list holds,
		// which may be nothing.
		if(AddressGroupDAO.getAddrGroupList(list) != 1){
			debugLog.error("Get Address group list failed in changeAddrType.");
		}

		if(list.size()!=0){
			// Usage counts are filled in only when at least one group was loaded.
			AddressGroupDAO.setNumberUse(list);
		}

		// The "out" marker selects the "other" forward and entry code "2". Without it the forward
		// is "success" with entry code "1".
		String out = (String)getSessionObject(request, "out");
		if(out!=null){
			setSessionObject(request, "common_obj_entry", "2");
			return mapping.findForward("other");
		}
		else{
			setSessionObject(request, "common_obj_entry", "1");
			return mapping.findForward("success");
		}
	}

	/**
	 * Adds one typed address as a kind-0 row. Input that is blank after trimming only resets the
	 * field. A duplicate is not an error; it just leaves the lists unchanged.
	 */
	public ActionForward addAddrInput(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		String inputAddr = ((String)((DynaActionForm)form).get("inputAddr")).trim();
		if(inputAddr.length() <= 0){
			((DynaActionForm)form).set("inputAddr","");
			return mapping.findForward("success");
		}

		Rule rule = (Rule)getSessionObject(request, "tempRule");
		int route = UIStates.getInstance(request).getRuleRouteUIState();

		// The internal-address check applies on route 0 when direction is 1, on route 1 when
		// direction is 2, and on every route when direction is 3. For example, route 1 with
		// direction 1 skips the check.
		if( (route == 0 && rule.getDirection()==1) ||
                    (route == 1 && rule.getDirection()==2) ||
		    rule.getDirection()==3 ){

			// The internal address list is loaded once per session and then reused. Entries
			// changed later are not seen until the session attribute is replaced.
			ArrayList addrList = (ArrayList)getSessionObject(request, "interAddrList");
                	if(addrList==null){
                        	addrList = new ArrayList();
                        	setSessionObject(request, "interAddrList", addrList);
                        	addrList.clear();
                        	InterAddrDAO.getDomainList(addrList);
                	}

			// Typed addresses are matched against the domain-pattern entries, the ADDRTYPE_GROUP
			// kind in isMatchInternalAddr.
			if(!isMatchInternalAddr(addrList, inputAddr, InterAddrSubAction.ADDRTYPE_GROUP)){
				debugLog.debug("addr " + inputAddr + " do not match internal address");
				request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.notInInternal"));
				return mapping.findForward("failure");
			}
		}

		// Both lists must already exist, as created by selectAddr. If they are missing the loop
		// below throws NullPointerException.
		ArrayList showList = (ArrayList)getSessionObject(request, "selectedRouteShow");
		ArrayList inputList = (ArrayList)getSessionObject(request, "selectedRouteInput");

		boolean exist = false;
		int j;
		// The new entry's id is one more than the largest id shown, so it stays unique after
		// deletes. Duplicates are looked for only among typed entries (type 0).
		int newId = 0;
		// Example: rows with ids 0, 1 and 3 give newId 4, even though only three rows exist.
		for(j=0;j<showList.size();j++){
			AddrShowObj obj = (AddrShowObj)showList.get(j);
			if( (obj.getType()==0) && obj.getNameString().equals(inputAddr) ){
				exist = true;
			}
			if(obj.getId() >= newId){
				newId = obj.getId() + 1;
			}
		}

		if(exist == false){
			AddrShowObj obj = new AddrShowObj();
			obj.setId(newId);
			obj.setType(0);
			obj.setNameString(inputAddr);
			showList.add(obj);

			// The typed list is checked separately. A matching string could still be there when
			// its row is absent, and this check keeps the list free of repeats.
			if(!inputList.contains(inputAddr)){
				inputList.add(inputAddr);
			}
		}

		((DynaActionForm)form).set("inputAddr","");
		return mapping.findForward("success");
	}

	/**
	 * Runs a prefix search against LDAP and puts the hits in "ruleRouteLDAPGrps". A "*" is
	 * appended when missing, so "smi" becomes "smi*" and an empty field becomes "*". The results
	 * are cleared before searching, so any failure leaves an empty list.
	 */
	public ActionForward searchLDAP(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
		String searchString = ((String)((DynaActionForm)form).get("ldapSearchString")).trim();
		if(!searchString.endsWith("*")){
			searchString += "*";
		}
		ArrayList list = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrps");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"ruleRouteLDAPGrps",list);
                }
		list.clear();

		LDAPAccess ldapAccess = LDAPAccess.getInstance();
                // When LDAP is absent or disabled, the page shows an empty result list with no
                // message.
                if(ldapAccess ==null || ldapAccess.isEnabled()==false ){
                        return mapping.findForward("success");
                }

		byte[] content = searchString.getBytes("UTF-8");
		int error = 0;
		// A nonzero code ends the search. Code 206 picks the size-limit message and 207 the
		// time-limit message; any other code returns with no message. The search field is cleared
		// only after a search that returns 0.
		if((error=LdapJNI.searchLDAPUTF8(ldapAccess, content, false, list)) != 0){
			if(error == 206){
				request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
			}
			if(error == 207){
				request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
			}
                	return mapping.findForward("success");
                }

		((DynaActionForm)form).set("ldapSearchString","");
		return mapping.findForward("success");
	}

	/**
	 * Adds each non-blank selected LDAP entry as a kind-1 row. When the check applies, the first
	 * entry that fails returns "failure", but entries added earlier in the same loop stay in the
	 * lists.
	 */
	public ActionForward addAddrLDAP(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		String[] selected = (String[])((DynaActionForm)form).get("selectedLDAPGrps");

		ArrayList showList = (ArrayList)getSessionObject(request, "selectedRouteShow");
		ArrayList ldapList = (ArrayList)getSessionObject(request, "selectedRouteLDAP");

		Rule rule = (Rule)getSessionObject(request, "tempRule");
                int route = UIStates.getInstance(request).getRuleRouteUIState();

		// The internal list is loaded here even when the route and direction need no check.
		ArrayList addrList = (ArrayList)getSessionObject(request, "interAddrList");
                if(addrList==null){
                        addrList = new ArrayList();
                        setSessionObject(request, "interAddrList", addrList);
                        addrList.clear();
                        InterAddrDAO.getDomainList(addrList);
                }

		//each selected entry is checked and added unless already shown
		for(int i=0;i<selected.length;i++){
			if(selected[i].length() <= 0){
				continue;
			}

			String str = selected[i];

			if( ((route == 0 && rule.getDirection()==1) ||
                     	     (route == 1 && rule.getDirection()==2) ||
			     rule.getDirection()==3) ){
                		// With ADDRTYPE_LDAP, a disabled or absent LDAP makes every entry fail, so
                		// no LDAP entry can be added on a checked route in that state.
                		if(!isMatchInternalAddr(addrList, str, InterAddrSubAction.ADDRTYPE_LDAP)){
					debugLog.debug("ldap " + str + " do not match internal address");
					request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.notInInternal"));
					return mapping.findForward("failure");
				}
			}

			int j;
                	boolean exist = false;
			int newId = 0;
			// newId is worked out again for each selected entry, so rows added in one call get
			// consecutive ids.
			for(j=0;j<showList.size();j++){
				AddrShowObj obj = (AddrShowObj)showList.get(j);
				if( (obj.getType()==1) && obj.getNameString().equals(str) ){
					exist = true;
				}
				if(obj.getId() >= newId){
					newId = obj.getId() + 1;
				}
			}

			if(exist == false){
				AddrShowObj obj = new AddrShowObj();
				// The id is one more than the largest id shown, as in addAddrInput.
				obj.setId(newId);
				obj.setType(1);
				obj.setNameString(str);
				showList.add(obj);

				if(!ldapList.contains(str)){
					ldapList.add(str);
				}
			}
		}

		return mapping.findForward("success");
	}

	/**
	 * Each selected value is a group id parsed with Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException. The session's "tempAddrGroup" object is reloaded for each id,
	 * and a group is deduplicated by its name among kind-2 rows.
	 */
	public ActionForward addAddrGroup(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
		debugLog.debug("Enter addAddrGroup() in SelectAddrActioin.");
		String[] selected = (String[])((DynaActionForm)form).get("selectedAddrGroup");

                ArrayList showList = (ArrayList)getSessionObject(request, "selectedRouteShow");
                ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");

		int group_id;
		String[] name = new String[1];

		Rule rule = (Rule)getSessionObject(request, "tempRule");
                int route = UIStates.getInstance(request).getRuleRouteUIState();

		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}

		ArrayList list = null;

		ArrayList addrList = (ArrayList)getSessionObject(request, "interAddrList");
                if(addrList==null){
                        addrList = new ArrayList();
                        setSessionObject(request, "interAddrList", addrList);
                        addrList.clear();
                        InterAddrDAO.getDomainList(addrList);
                }

		//each selected group is checked
		for(int i=0;i<selected.length;i++){
			if(selected[i].length()<=0){
				continue;
			}

			group_id = Integer.parseInt(selected[i]);
			// The boolean result of initById is not checked here. The name and members used below
			// are whatever the object holds afterwards.
			group.initById(group_id);

			list = group.getAddrList();

			// On a checked route, every member address of the group must match an internal domain
			// pattern, or the whole request fails.
			if( (route == 0 && rule.getDirection()==1) ||
                            (route == 1 && rule.getDirection()==2) ||
                            rule.getDirection()==3 ){
				for(int j=0;j<list.size();j++){
					if(!isMatchInternalAddr(addrList, (String)list.get(j), InterAddrSubAction.ADDRTYPE_GROUP)){
						debugLog.debug("addr " + (String)list.get(j) + " do not match internal address");
						request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.notInInternal"));
						return mapping.findForward("failure");
					}
				}
			}

			String str = group.getName();

			int j;
                	boolean exist = false;
			int newId = 0;
                        for(j=0;j<showList.size();j++){
                                AddrShowObj obj = (AddrShowObj)showList.get(j);
                                if( (obj.getType()==2) && obj.getNameString().equals(str) ){
					exist = true;
                                }
				if(obj.getId() >= newId){
					newId = obj.getId() + 1;
				}
                        }

                        if(exist == false){
                        	AddrShowObj obj = new AddrShowObj();
                        	obj.setId(newId);
                        	obj.setType(2);
                        	obj.setNameString(str);
                        	showList.add(obj);

				// Group entries are stored as "id:name", so id 7 named Sales becomes "7:Sales".
				// fillShowList and deleteAddr remove everything up to the first colon to get the
				// name back.
				if(!groupList.contains(""+group_id + ":" + str)){
					groupList.add(""+group_id + ":" + str);
				}
                        }
		}

		return mapping.findForward("success");
	}

	/**
	 * The deleteAddr form value is a row id, not a position. The matching row is removed, along
	 * with every same-named string in the list for that row's kind. The request then forwards to
	 * the page named by addrType.
	 */
	public ActionForward deleteAddr(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
		debugLog.debug("Enter deleteAddr() in SelectAddrAction.");
		int deleteId = Integer.parseInt((String)((DynaActionForm)form).get("deleteAddr"));

		ArrayList showList = (ArrayList)getSessionObject(request, "selectedRouteShow");
		ArrayList inputList = (ArrayList)getSessionObject(request, "selectedRouteInput");
                ArrayList ldapList = (ArrayList)getSessionObject(request, "selectedRouteLDAP");
                ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");

		for(int i=0;i<showList.size();i++){
			AddrShowObj obj = (AddrShowObj)showList.get(i);
			// Ids are unique under the rule used by fillShowList and the add handlers, so only one
			// row is expected to match.
			if(obj.getId() == deleteId){
				debugLog.debug("obj.id=" + obj.getId() + ", string=" + obj.getNameString() + ", type=" + obj.getType());
				showList.remove(i);
				switch(obj.getType()){
					case 0:
						debugLog.debug("here, size of input list=" + inputList.size());
						for(int j=0;j<inputList.size();j++){
							debugLog.debug("inputList j=" + (String)inputList.get(j));
							// Typed entries are compared by exact, case-sensitive string equality
							// with the row's name.
							if(((String)inputList.get(j)).equals(obj.getNameString())){
								inputList.remove(j);
							}
						}
						break;
					case 1:
						for(int j=0;j<ldapList.size();j++){
                                                        if(((String)ldapList.get(j)).equals(obj.getNameString())){
                                                                ldapList.remove(j);
                                                        }
                                                }
						break;
					case 2:
						for(int j=0;j<groupList.size();j++){
                                                        String idNameStr = (String)groupList.get(j);
                                                        // For a string with no colon, indexOf returns -1, so
                                                        // the substring starts at 0 and the whole string is
                                                        // compared.
                                                        String nameStr = idNameStr.substring(idNameStr.indexOf(':')+1);
                                                        if(nameStr.equals(obj.getNameString())){
                                                                groupList.remove(j);
                                                        }
                                                }
						break;
				}
			}
		}

		String param = (String)((DynaActionForm)form).get("addrType");
		return mapping.findForward(param);
	}

	/**
	 * Writes the working lists of the current route back into the rule. A cancelled submit returns
	 * "success" with no change. An empty selection returns to the addrType page with a prompt,
	 * unless "anyone" was chosen.
	 */
	public ActionForward saveAddr(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		if(isCancelled(request)) {
        		debugLog.debug("here in cancel of saveAddr");
			return mapping.findForward("success");
		}

		UIStates state = UIStates.getInstance(request);
		Rule rule = (Rule)getSessionObject(request, "tempRule");
		ArrayList inputList = (ArrayList)getSessionObject(request, "selectedRouteInput");
		ArrayList ldapList = (ArrayList)getSessionObject(request, "selectedRouteLDAP");
		ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");
		RuleList ruleList = (RuleList)getSessionObject(request, "ruleList");
		int route = state.getRuleRouteUIState();

		boolean needCheck = true;

		// On route 0, "anyone" sets the recipients flag for direction 1 or the senders flag for
		// direction 2. In every direction it turns off the empty-list check. "anyOfSelected"
		// clears the same flag and keeps the check.
		if(route == 0){
			if(((String)((DynaActionForm)form).get("addrAnyone")).equals("anyone")){
				if(rule.getDirection()==1){
					rule.setRecipientsAnyoneSelected(true);
				}
				else if(rule.getDirection()==2){
					rule.setSenderAnyoneSelected(true);
				}
				needCheck = false;
			}
			else if(((String)((DynaActionForm)form).get("addrAnyone")).equals("anyOfSelected")){
				if(rule.getDirection()==1){
					rule.setRecipientsAnyoneSelected(false);
				}
				else if(rule.getDirection()==2){
					rule.setSenderAnyoneSelected(false);
				}
			}

			debugLog.debug("saverecp:direction=" + rule.getDirection() + "recipients=" + rule.isRecipientsAnyoneSelected() + ";sender=" + rule.isSenderAnyoneSelected());
		}
		else if(route == 1){
			// Route 1 handles the flags the other way round: direction 1 sets the senders flag and
			// direction 2 sets the recipients flag.
			if(((String)((DynaActionForm)form).get("addrAnyone")).equals("anyone")){
                                if(rule.getDirection()==1){
                                        rule.setSenderAnyoneSelected(true);
                                }
                                else if(rule.getDirection()==2){
                                        rule.setRecipientsAnyoneSelected(true);
                                }
                                needCheck = false;
                        }
                        else if(((String)((DynaActionForm)form).get("addrAnyone")).equals("anyOfSelected")){
                                if(rule.getDirection()==1){
                                        rule.setSenderAnyoneSelected(false);
                                }
                                else if(rule.getDirection()==2){
                                        rule.setRecipientsAnyoneSelected(false);
                                }
                        }

			debugLog.debug("savesender:direction=" + rule.getDirection() + "recipients=" + rule.isRecipientsAnyoneSelected() + ";sender=" + rule.isSenderAnyoneSelected());
		}

		// The check fails only when all three working lists are empty. The prompt is chosen by
		// direction 3 first, then by route 0 or route 1.
		if( needCheck &&
		    inputList.size() <= 0 &&
		    ldapList.size() <= 0 &&
		    groupList.size() <= 0 ){
			String param = (String)((DynaActionForm)form).get("addrType");
			if(rule.getDirection()==3){
				request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.addr.promptToFromAddr"));
			}
			else if(route==0){
                                        request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.addr.promptRcpt"));
                        }
                        else if(route==1){
                                        request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.addr.promptSender"));
                        }

			return mapping.findForward(param);
		}

		// The rule's own lists are cleared and refilled in place, so any other reference to those
		// list objects sees the new contents.
		rule.getAddrList(route, 0).clear();
		rule.getAddrList(route, 0).addAll(inputList);

		rule.getAddrList(route, 1).clear();
		rule.getAddrList(route, 1).addAll(ldapList);

		rule.getAddrList(route, 2).clear();
		rule.getAddrList(route, 2).addAll(groupList);

                 //judge state()
                if(UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT){
                        // The version is raised in memory before serializing. If serialization or
                        // the update fails, the raised version is taken back and the page returns
                        // "failure".
                        rule.setVersionNumber(rule.getVersionNumber()+1);
			// If serialization fails, the version raised just above is lowered again before
			// returning "failure".
			if(!rule.serializeValue()){
	                        rule.setVersionNumber(rule.getVersionNumber()-1);
	                        return mapping.findForward("failure");
	                }
                        // Any result from updateRule other than 1 counts as failure. The saving
                        // admin's name is passed along with the rule.
                        if(RuleDAO.updateRule(rule, getCurrentAdmin(request).getName())!=1){
                                rule.setVersionNumber(rule.getVersionNumber()-1);
                                return mapping.findForward("failure");
                        }
                        // The event is logged, and the policy update notice sent, only after the
                        // update succeeded.
                        this.logUiEvt(uiEvtRB.getMessage("ui.log.policy.editRule", this.getCurrentAdmin(request).getName(), rule.getRuleName()));
			
			Utility.NotifyUpdatePolicyNow();

			// In edit state a "tempRulePlus" rule must exist. It is reparsed from the serialized
			// value just saved, so that copy matches what was persisted.
			Rule rulePlus = (Rule)this.getSessionObject(request, "tempRulePlus");
			rulePlus.setValue(rule.getValue());
			rulePlus.parseValue();
                }

		// Outside edit state the changes live only in the session rule until it is saved
		// elsewhere.
		return mapping.findForward("success");
	}

	/**
	 * Changes nothing. The working lists keep their contents until the next selectAddr clears and
	 * reseeds them.
	 */
	public ActionForward cancelAddr(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {
		return mapping.findForward("success");
	}

	/**
	 * The "type" parameter ("from" or "to") picks which side's selector value to read. Any other
	 * value leaves param empty and just forwards. Only the "addrGroup" choice reloads the group
	 * list. Unlike changeAddrTypeToGroup, no usage counts are set and the sort marker is left in
	 * place.
	 */
	public ActionForward changeExcpAddrType(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		String type = request.getParameter("type");
		String param = "";

		if(type.equals("from")){
			param = (String)((DynaActionForm)form).get("excpAddrFromType");
		}
		else if(type.equals("to")){
			param = (String)((DynaActionForm)form).get("excpAddrToType");
		}

		if(param.equals("addrGroup")){
			ArrayList list = (ArrayList)getSessionObject(request, "ruleRouteGroupList");
                	if(list == null){
                        	list = new ArrayList();
                        	setSessionObject(request,"ruleRouteGroupList",list);
                	}
			list.clear();

			if(AddressGroupDAO.getAddrGroupList(list) != 1){
				debugLog.error("Get Address group list failed in changeAddrType.");
			}
		}

		return mapping.findForward("success");
	}


	/**
	 * Searches LDAP for one side of an exception pair. "from" uses ldapSearchString and
	 * "ruleRouteLDAPGrps"; "to" uses the Plus field and list. The type must be one of these two
	 * values, otherwise list stays null when it is cleared. The search field is cleared before the
	 * search runs, whatever its outcome.
	 */
	public ActionForward excpSearchLDAP(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		String type = request.getParameter("type");

		String searchString="";
		ArrayList list=null;

		if(type.equals("from")){
			searchString = ((String)((DynaActionForm)form).get("ldapSearchString")).trim();
			if(!searchString.endsWith("*")){
				searchString += "*";
			}
			list = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrps");
                	if(list == null){
                        	list = new ArrayList();
                        	setSessionObject(request,"ruleRouteLDAPGrps",list);
                	}
			((DynaActionForm)form).set("ldapSearchString","");
		}
		else if(type.equals("to")){
			searchString = ((String)((DynaActionForm)form).get("ldapSearchStringPlus")).trim();
			if(!searchString.endsWith("*")){
				searchString += "*";
			}
			list = (ArrayList)getSessionObject(request, "ruleRouteLDAPGrpsPlus");
                	if(list == null){
                        	list = new ArrayList();
                        	setSessionObject(request,"ruleRouteLDAPGrpsPlus",list);
                	}
			((DynaActionForm)form).set("ldapSearchStringPlus","");
		}

		list.clear();

		LDAPAccess ldapAccess = LDAPAccess.getInstance();
                if(ldapAccess ==null || ldapAccess.isEnabled()==false ){
                        return mapping.findForward("success");
                }

		byte[] content = searchString.getBytes("UTF-8");

		int error = 0;

		// Error codes are handled as in searchLDAP: 206 and 207 get messages and other nonzero
		// codes get none.
		if((error=LdapJNI.searchLDAPUTF8(ldapAccess, content, false, list)) != 0){
			if(error == 206){
				request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
			}
			if(error == 207){
				request.setAttribute("errorMsg",errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
			}
                	return mapping.findForward("success");
                }

		return mapping.findForward("success");
	}

	/**
	 * Builds one exception pair from the from-side and to-side selectors and appends it to
	 * "selectedRouteExcp". An unknown selector value or an empty selection returns "success" and
	 * adds nothing. From-side values are checked against internal addresses when direction is 2,
	 * and to-side values when direction is 1.
	 */
	public ActionForward addException(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		debugLog.debug("Enter addException() in SelectAddrAction.java");
		String fromTypeStr = (String)((DynaActionForm)form).get("excpAddrFromType");
		String toTypeStr = (String)((DynaActionForm)form).get("excpAddrToType");

		int fromType = 0;
		int toType = 0;

		String fromStr = "";
		String toStr = "";

		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
                if(group == null){
                        group = new AddressGroup();
                        setSessionObject(request, "tempAddrGroup", group);
                }
		ArrayList groupAddrList=null;

		Rule rule = (Rule)getSessionObject(request, "tempRule");

		ArrayList addrList = (ArrayList)getSessionObject(request, "interAddrList");
                if(addrList==null){
                       	addrList = new ArrayList();
                       	setSessionObject(request, "interAddrList", addrList);
                       	addrList.clear();
                       	InterAddrDAO.getDomainList(addrList);
               	}

		if(fromTypeStr.equals("addrInput")){
			fromType = 0;
			// The typed from-address is used as entered, without trimming and without an emptiness
			// check.
			fromStr = (String)((DynaActionForm)form).get("inputAddr");

			if(rule.getDirection()==2 && !isMatchInternalAddr(addrList, fromStr, InterAddrSubAction.ADDRTYPE_GROUP)){
				debugLog.debug("excption from address: " + fromStr + " do not match internal address");
				request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.fromNotInInternal"));
				return mapping.findForward("failure");
			}
		}
		else if(fromTypeStr.equals("addrLDAP")){
			fromType = 1;
			String[] selected = (String[])((DynaActionForm)form).get("selectedLDAPGrps");
			if(selected.length<=0){
				return mapping.findForward("success");
			}
			if(rule.getDirection()==2){
				for(int i=0;i<selected.length;i++){
                        		String str = selected[i];
                        		if(!isMatchInternalAddr(addrList, str, InterAddrSubAction.ADDRTYPE_LDAP)){
						debugLog.debug("exception from ldap: " + str + " do not match internal address");
						request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.fromNotInInternal"));
						return mapping.findForward("failure");
					}
				}
			}
			// Every selected entry was checked, but only the first one becomes the pair's from
			// value.
			fromStr = selected[0];
		}
		else if(fromTypeStr.equals("addrGroup")){
			fromType = 2;
			String[] selected = (String[])((DynaActionForm)form).get("selectedAddrGroup");
			if(selected.length<=0){
				return mapping.findForward("success");
			}

			if(rule.getDirection()==2){
				for(int i=0;i<selected.length;i++){
                        		// Each selected group is loaded into the shared "tempAddrGroup"
                        		// object, and all its members are checked against the internal
                        		// domain patterns.
                        		int group_id = Integer.parseInt(selected[i]);
					group.initById(group_id);

					groupAddrList = group.getAddrList();

                        		for(int j=0;j<groupAddrList.size();j++){
                                		if(!isMatchInternalAddr(addrList, (String)groupAddrList.get(j), InterAddrSubAction.ADDRTYPE_GROUP)){
                                        		debugLog.debug("addr " + (String)groupAddrList.get(j) + " in exception from address gorup do not match internal address");
                                        		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.fromNotInInternal"));
                                        		return mapping.findForward("failure");
                                		}
                        		}

				}
			}
			// For a group, fromStr holds the group id as text. It is turned into a name only after
			// the duplicate check.
			fromStr = selected[0];
		}	
		else{
			return mapping.findForward("success");
		}

		if(toTypeStr.equals("addrInput")){
			toType = 0;
			// The to-side typed address comes from a separate field, "inputAddrPlus".
			toStr = (String)((DynaActionForm)form).get("inputAddrPlus");

			if(rule.getDirection()==1 && !isMatchInternalAddr(addrList, toStr, InterAddrSubAction.ADDRTYPE_GROUP)){
				debugLog.debug("excption to address: " + toStr + " do not match internal address");
				request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.toNotInInternal"));
				return mapping.findForward("failure");
			}
		}
		else if(toTypeStr.equals("addrLDAP")){
			toType = 1;
			String[] selected = (String[])((DynaActionForm)form).get("selectedLDAPGrpsPlus");
			if(selected.length<=0){
				return mapping.findForward("success");
			}
			if(rule.getDirection()==1){		
				for(int i=0;i<selected.length;i++){
                        		String str = selected[i];
                        		if(!isMatchInternalAddr(addrList, str, InterAddrSubAction.ADDRTYPE_LDAP)){
						debugLog.debug("exception to ldap: " + str + " do not match internal address");
						request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.toNotInInternal"));
						return mapping.findForward("failure");
					}
				}
			}
			// As on the from side, only the first selected LDAP entry is kept.
			toStr = selected[0];
		}
		else if(toTypeStr.equals("addrGroup")){
			toType = 2;
			String[] selected = (String[])((DynaActionForm)form).get("selectedAddrGroupPlus");
			if(selected.length<=0){
				return mapping.findForward("success");
			}

			if(rule.getDirection()==1){
				for(int i=0;i<selected.length;i++){
                        		int group_id = Integer.parseInt(selected[i]);
					group.initById(group_id);

					groupAddrList = group.getAddrList();

                        		for(int j=0;j<groupAddrList.size();j++){
                                		if(!isMatchInternalAddr(addrList, (String)groupAddrList.get(j), InterAddrSubAction.ADDRTYPE_GROUP)){
                                        		debugLog.debug("addr " + (String)groupAddrList.get(j) + " in exception to address gorup do not match internal address");
                                        		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addr.toNotInInternal"));
                                        		return mapping.findForward("failure");
                                		}
                        		}

				}
			}
			toStr = selected[0];
		}
		else{
			return mapping.findForward("success");
		}

		((DynaActionForm)form).set("inputAddr","");
		((DynaActionForm)form).set("inputAddrPlus","");

		debugLog.debug("fromType=" + fromType + ", fromStr=" + fromStr + ", toType=" + toType + ", toStr=" + toStr);

		ArrayList list = (ArrayList)getSessionObject(request, "selectedRouteExcp");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"selectedRouteExcp",list);
                }

		// Duplicates are found by equalsTo on the kinds and raw strings. For groups these strings
		// are the ids, so the same group on a side is caught before any name lookup.
		for(int i=0;i<list.size();i++){
			ExceptionPair excp = (ExceptionPair)list.get(i);
			if(excp.equalsTo(fromType,fromStr,toType,toStr)){
				return mapping.findForward("success");
			}
		}

		ExceptionPair newExcp = new ExceptionPair();
		// Create from addr
                newExcp.setFromType(fromType);
                AddrShowObj showObj = new AddrShowObj();
                showObj.setType(fromType);
                // A group id that cannot be loaded stops the request before the pair is added. The
                // row stores both the id and the group's current name.
                if (fromType == 2) {
                        int group_id = Utility.getIntFromStr(fromStr);
                        if (group.initById(group_id) == false) {
                                return mapping.findForward("success");
                        }
                        showObj.setGroupId(group_id);
                        showObj.setNameString(group.getName());
                } else {
                        showObj.setNameString(fromStr);
                }

                newExcp.setFrom(showObj);
		
		// Create to addr
		newExcp.setToType(toType);
		// A fresh row object is needed so the pair's from and to sides are not the same object.
		showObj = new AddrShowObj();
		showObj.setType(toType);
		if(toType == 2){
			int group_id = Utility.getIntFromStr(toStr);
			if(group.initById(group_id) == false){
				return mapping.findForward("success");
			}
			showObj.setGroupId(group_id);
			showObj.setNameString(group.getName());
		}
		else{
			showObj.setNameString(toStr);
		}
		newExcp.setTo(showObj);

		// A pair's position in this list is the index that deleteException takes.
		list.add(newExcp);

		return mapping.findForward("success");
	}

	/**
	 * Here the deleteAddr form value is a position in the exception list, not an id. An index at
	 * or past the end is ignored. A negative index passes the size test and reaches remove, which
	 * throws IndexOutOfBoundsException.
	 */
	public ActionForward deleteException(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		debugLog.debug("Enter deleteException() in SelectAddrAction.java");
		int deleteId = Integer.parseInt((String)((DynaActionForm)form).get("deleteAddr"));

		ArrayList list = (ArrayList)getSessionObject(request, "selectedRouteExcp");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"selectedRouteExcp",list);
                }

		if(list.size()>deleteId){
			list.remove(deleteId);
		}

		return mapping.findForward("success"); 
	}

	/**
	 * Replaces the rule's exception pairs with the working list. There is no cancel test and no
	 * emptiness check, so an empty list clears every exception. In edit state the rule is
	 * persisted with the same version, log and notice steps as saveAddr.
	 */
	public ActionForward saveException(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		debugLog.debug("Enter saveException() in SelectAddrAction.java");
		ArrayList list = (ArrayList)getSessionObject(request, "selectedRouteExcp");
                if(list == null){
                        list = new ArrayList();
                        setSessionObject(request,"selectedRouteExcp",list);
                }
		Rule rule = (Rule)this.getSessionObject(request, "tempRule");

		ArrayList excpList = rule.getExceptionPairList();

		excpList.clear();
		excpList.addAll(list);

                 //judge state()
                if(UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT){
                        rule.setVersionNumber(rule.getVersionNumber()+1);
			if(!rule.serializeValue()){
                        	rule.setVersionNumber(rule.getVersionNumber()-1);
                        	return mapping.findForward("failure");
			}
                        if(RuleDAO.updateRule(rule, getCurrentAdmin(request).getName())!=1){
                                rule.setVersionNumber(rule.getVersionNumber()-1);
                                return mapping.findForward("failure");
                        }
                        this.logUiEvt(uiEvtRB.getMessage("ui.log.policy.editRule", this.getCurrentAdmin(request).getName(), rule.getRuleName()));
			
			Utility.NotifyUpdatePolicyNow();

			Rule rulePlus = (Rule)this.getSessionObject(request, "tempRulePlus");
			rulePlus.setValue(rule.getValue());
			rulePlus.parseValue();
                }

		return mapping.findForward("success");
	}

	private boolean isMatchInternalAddr(ArrayList internalAddrList, String addr, int type){
		debugLog.debug("Enter isMatchInternalAddr() in SelectAddrAction.java, addr=" + addr + ", type=" + type);

		boolean match=false;

		LDAPAccess ldapAccess=null;
		if(type==InterAddrSubAction.ADDRTYPE_LDAP){
			ldapAccess = LDAPAccess.getInstance();
			// The LDAP kind fails at once when LDAP is absent or disabled, before the list is
			// scanned.
			if(ldapAccess==null || ldapAccess.isEnabled()==false){
				return false;
			}
		}

		InterAddress interAddr=null;

		for(int i=0;i<internalAddrList.size();i++){
			interAddr = (InterAddress)internalAddrList.get(i);

			// Only entries whose own type equals the requested kind are considered, so domain
			// patterns never answer an LDAP check or the other way round.
			if(interAddr.getType() != type){
				continue;
			}

			if(type == InterAddrSubAction.ADDRTYPE_GROUP){
				debugLog.debug("Try to match wildcard addr.");
				String internalAddr = "*@" + interAddr.getName();
				if(Utility.isEmailAddrContainsAnother(addr.toUpperCase(), internalAddr.toUpperCase())){
					match=true;
					break;
				}
			}
			else if(type == InterAddrSubAction.ADDRTYPE_LDAP){
				debugLog.debug("Try to match LDAP.");
				String ldapStr = interAddr.getName();
				try{
					byte[] addrBytes = addr.getBytes("UTF-8");
					byte[] groupBytes = ldapStr.getBytes("UTF-8");

					// One native call is made per LDAP entry, with the full connection settings
					// each time, until one returns 0, which counts as a match.
					if(LdapJNI.isLDAPGroupContainAnotherUTF8(ldapAccess.getVenderType(), ldapAccess.getAuthMode(), ldapAccess.getHost(), ldapAccess.getPort(), ldapAccess.getUsername(), ldapAccess.getPassword(), ldapAccess.getBaseDN(), addrBytes, groupBytes)==0){
						match=true;
                                        	break;
					}
				}
				catch(UnsupportedEncodingException e){
				}
			}
		}

		return match;
	}

	//Fill the addr into show list
	private void fillShowList(ArrayList showList, ArrayList inputList, ArrayList ldapList, ArrayList groupList){

		// The show list is rebuilt from scratch, so any earlier rows and ids are dropped.
		showList.clear();

		AddrShowObj obj=null;
		String str=null;
		for(int i=0;i<inputList.size();i++){
			str = (String)inputList.get(i);

			obj = new AddrShowObj();
			// Using the current size as the id numbers rows 0..n-1 across all three kinds in
			// order. For example, two typed entries, one LDAP entry and one group get ids 0 and 1,
			// then 2, then 3.
			obj.setId(showList.size());
			obj.setType(0);
			obj.setNameString(str);

			showList.add(obj);
		}

		for(int i=0;i<ldapList.size();i++){
                        str = (String)ldapList.get(i);

                        obj = new AddrShowObj();
                        obj.setId(showList.size());
                        obj.setType(1);
                        obj.setNameString(str);

                        showList.add(obj);
                }

		for(int i=0;i<groupList.size();i++){
                        str = (String)groupList.get(i);

                        obj = new AddrShowObj();
                        obj.setId(showList.size());
                        obj.setType(2);

			// entries are stored as "id:name"
			str = str.substring(str.indexOf(':')+1);

                        // The row keeps only the group name. The id part stays in the group
                        // working list for saving.
                        obj.setNameString(str);

                        showList.add(obj);
                }
	}
	/**
	 * Held on the action object rather than in the session, so its value carries over between
	 * requests served by the same instance. Each sort call flips it between 0 and 1.
	 */
	int sortDirection=0;
	/**
	 * Reorders the group picker list by name with a selection sort. On each pass it finds the
	 * smallest name (direction 0) or the largest (direction 1) among the groups left, removes it
	 * and appends it. Names B, A, C sort to A, B, C in direction 0. Equal names keep their
	 * original order because the comparison is strict.
	 */
	public ActionForward sortAddrRule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                        HttpServletResponse response)
        throws Exception {

		// Starting from 0, the first call produces 1, which is descending order. The next call
		// produces 0, which is ascending.
		sortDirection++;
		sortDirection = sortDirection % 2;

		ArrayList list = (ArrayList)getSessionObject(request, "ruleRouteGroupList");
                            if(list == null){
                                // Without a loaded group list there is nothing to sort, so the
                                // request fails.
                                return mapping.findForward("failure");
                            }
		ArrayList newlist = new ArrayList();
		AddressGroup target;
		AddressGroup current;
		while(list.size() > 0)
		{
			target = (AddressGroup)list.get(0);
			for(int i = 1;i < list.size();i ++)
			{
				current = (AddressGroup)list.get(i);
				boolean finded = false;
				if(sortDirection % 2 == 0)
				{
					if(current.getName().compareTo(target.getName()) < 0)
						finded = true;
				}
				else
				{
					if(current.getName().compareTo(target.getName()) > 0)
						finded = true;
				}
				if(finded == true)
				{
					target = current;
				}
			}
			// remove(Object) drops the first element equal to target, which empties the original
			// list one element per pass.
			list.remove(target);
			newlist.add(target);
		}
		// The sorted list replaces the emptied one in the session. The direction is stored as
		// "addrnamesort" for the page, and changeAddrTypeToGroup removes it.
		list = newlist;
		setSessionObject(request, "addrnamesort", sortDirection);
		setSessionObject(request, "ruleRouteGroupList", list);
                return mapping.findForward("success");
        }
}
