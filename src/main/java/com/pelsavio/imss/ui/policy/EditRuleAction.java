/*
 * Handles editing an existing policy rule that lives in the HTTP session, with executeAction
 * choosing a handler from the Struts mapping parameter. initEdit loads the rule by id twice, into
 * session objects "tempRule" and "tempRulePlus". Each section save (route, attribute, action, and
 * the final save) validates tempRule, bumps its version, serializes it and writes it through
 * RuleDAO.updateRule, then notifies the policy service and, for the section saves, copies the
 * saved value into tempRulePlus. The cancel handlers rebuild sections of tempRule from its stored
 * value. All handlers after initEdit read both session objects without a null check, so initEdit
 * must run first; for rules with a BATV filter, the reject setting is also kept in MtaDAO under
 * BATV/RejectInvalidBATVRecipient and is synced with the rule's action.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.BATVKey;
import com.pelsavio.imss.ui.modelobjects.policy.BATVSetting;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.system.MtaDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class EditRuleAction extends PolicyBaseAction
{
    public EditRuleAction()
    {
        super();
    }

    public ActionForward executeAction(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter executeAction() in EditRuleAction.");

        // The mapping parameter comes from the Struts action configuration and is matched
        // case-insensitively, so each configured path reaches exactly one handler; an unrecognised
        // value forwards "success" without touching session state.
        String parameter = mapping.getParameter();
        if( parameter.equalsIgnoreCase("initEdit") ){
            return initEdit(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("saveRoute" )){
            return saveRoute(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("cancelRoute" )){
            return cancelRoute(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("saveAttr" )){
            return saveAttr(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("cancelAttr" )){
            return cancelAttr(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("saveAction" )){
            return saveAction(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("cancelAction" )){
            return cancelAction(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("save" )){
            return save(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("cancel" )){
            return cancel(mapping, form, request, response);
        } else {
            return mapping.findForward("success");
        }
    }

    public ActionForward initEdit(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
        throws Exception
    {
        setSessionObject(request, "common_obj_entry", "1");
        // Integer.parseInt throws NumberFormatException when ruleId is missing or not numeric, and
        // executeAction lets it propagate.
        int id = Integer.parseInt(request.getParameter("ruleId"));
        String ruleGrayed = request.getParameter("ruleGrayed");
        UIStates state = UIStates.getInstance(request);
        state.setRuleUIState(UIStates.STATE_EDIT);

        // An existing session rule is cleared rather than replaced, so the same object stays in
        // the session while leftovers from an earlier edit cannot mix with the rule loaded below.
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        if(rule == null){
            rule = new Rule(getLocale(request));
            setSessionObject(request, "tempRule", rule);
        }else{
            rule.clear();
        }

        // RuleDAO.getRule returns 1 on success; any other code forwards "error" and leaves
        // tempRule cleared or partly filled in the session.
        int retCode = RuleDAO.getRule(id, rule);
        if(1 != retCode){
            return mapping.findForward("error");
        }

        // parseValue builds the rule's sections from the loaded value; false means that value
        // could not be read.
        if(!rule.parseValue()){
            return mapping.findForward("error");
        }
        
        if( rule.attribute.isHasBATVFilter() )
        {
			ArrayList value = new ArrayList();
			String ret = "";
			value.clear();
			// Reads the MTA-level reject flag and mirrors it into the rule's action. "1" or "yes"
			// in any case gives "on", anything else gives "off", and a null entry is treated as
			// "0". For example, "YES" gives "on" and "0" gives "off"; if the read fails, the
			// action keeps what clear() left.
			retCode = MtaDAO.getValue("BATV", "RejectInvalidBATVRecipient", value);
			if( retCode==1 )
			{
				ret = (String)value.get(0);
				if (ret == null) ret = "0";

				String batvRejectAction = (ret.equalsIgnoreCase("1") || ret.equalsIgnoreCase("yes") ) ? "on" : "off";
				rule.action.setBatvRejectAction( batvRejectAction );
			}
        }

        
        // A second copy loaded from the same id lets other actions write only the fields they
        // commit, leaving unsaved edits on tempRule out of the database.
        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
        if(rulePlus == null){
            rulePlus = new Rule(getLocale(request));
            setSessionObject(request, "tempRulePlus", rulePlus);
        }else{
            rulePlus.clear();
        }

        retCode = RuleDAO.getRule(id, rulePlus);
        if(1 != retCode){
            return mapping.findForward("error");
        }

        if(!rulePlus.parseValue()){
            return mapping.findForward("error");
        }

        rule.setInfoLevel(4);
        // Stored exactly as the request sent it, which is null when the parameter is absent.
        setSessionObject(request, "ruleGrayed", ruleGrayed);
        return mapping.findForward("success");
    }

    public ActionForward saveRoute(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter saveRoute() in EditRuleAction.java");
        Rule rule = (Rule)getSessionObject(request, "tempRule");

        // On a failed check, the rule's message is put in the errorMsg request attribute for the
        // page shown by "failure".
        if(!rule.checkRouteIntegrity(getLocale(request))){
            debugLog.debug("Rule route integrity check return false.");
            request.setAttribute("errorMsg", rule.getIntegrityErrorString());
            return mapping.findForward("failure");
        }
        // Every successful integrity check bumps the version before serializing. A later serialize
        // or update failure takes the bumped version back and forwards to "failure".
        rule.setVersionNumber(rule.getVersionNumber() + 1);
        if(!rule.serializeValue()){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }
        int retval = 0;
        retval = RuleDAO.updateRule(rule, getCurrentAdmin(request).getName());
        if(retval != 1){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }

        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rule.getRuleName()));
        Utility.NotifyUpdatePolicyNow();

        //make tempRulePlus contain the same policy data as tempRule's
        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
        // Copies the serialized value that was just written and reparses it, so tempRulePlus
        // matches the saved rule; parseValue's result is not checked here.
        rulePlus.setValue(rule.getValue());
        rulePlus.parseValue();

        return mapping.findForward("success");
    }

    public ActionForward cancelRoute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        // Discards unsaved route edits by rebuilding the route from the rule's stored value, which
        // is the value last loaded or saved.
        rule.restoreRouteFromValue();
        return mapping.findForward("success");
    }

    public ActionForward saveAttr(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter saveAttr() in EditRuleAction.java");
        Rule rule = (Rule)getSessionObject(request, "tempRule");

        if(!rule.checkAttributeIntegrity(getLocale(request))){
            debugLog.debug("Rule Attribute integrity check return false.");
            request.setAttribute("errorMsg", rule.getIntegrityErrorString());
            return mapping.findForward("failure");
        }
        // The version is bumped before the conflict pass below, and the serialize and update
        // failure branches take it back.
        rule.setVersionNumber(rule.getVersionNumber() + 1);

        //if attribute criterion 20 is selected, deselect the actions that conflict with it
        String[] attr = rule.attribute.getSelectedCriteria();
        // Conflicting actions are blanked to "" in place rather than removed, so the array keeps
        // its length. For example, criteria {"3","20"} with actions {"4","5"} become actions
        // {"","5"}. This runs after the integrity check, so the check still sees the unblanked
        // selection.
        for( int i = 0 ; i < attr.length; ++i ){
            if( Utility.getIntFromStr(attr[i]) == 20 ){
                String[] selectedActions = rule.action.getSelectedActions();
                for( int j = 0; j < selectedActions.length; j++ ){
                    int action = Utility.getIntFromStr(selectedActions[j]);
                    if( action == 18
                        || action == 4
                        || action == 8
                        || action == 7 ){
                        selectedActions[j] = "";
                    }
                }
                rule.action.setSelectedActions(selectedActions);
            }
        }

        if(!rule.serializeValue()){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }
        if(RuleDAO.updateRule(rule, getCurrentAdmin(request).getName()) != 1){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }

        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rule.getRuleName()));
        Utility.NotifyUpdatePolicyNow();

        //make tempRulePlus contain the same policy data as tempRule's
        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
        rulePlus.setValue(rule.getValue());
        rulePlus.parseValue();

        return mapping.findForward("success");
    }

    public ActionForward cancelAttr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        // A failed restore is only logged; the page still forwards "success".
        if(!rule.restoreAttrFromValue()){
            debugLog.debug("restore attribute from value failed.");
        }
        return mapping.findForward("success");
    }

    public ActionForward saveAction(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter saveAction() in EditRuleAction.java");
        Rule rule = (Rule)getSessionObject(request, "tempRule");

        if(!rule.checkActionIntegrity(getLocale(request))){
            debugLog.debug("Rule Action integrity check return false.");
            request.setAttribute("errorMsg", rule.getIntegrityErrorString());
            // For virus rules, getVirusActionErrorType picks the page: 0 gives "massmailing", 1
            // gives "spyware", 2 gives "intellitrap", and 3 or any other value gives "failure".
            if(!rule.isVirusRule()){
                return mapping.findForward("failure");
            }else{
                switch(rule.getVirusActionErrorType()){
                case 0:
                    return mapping.findForward("massmailing");
                case 1:
                    return mapping.findForward("spyware");
                case 2:
                    return mapping.findForward("intellitrap");
                case 3:
                    return mapping.findForward("failure");
                default:
                    return mapping.findForward("failure");
                }
            }
        }
        rule.setVersionNumber(rule.getVersionNumber() + 1);
        if(!rule.serializeValue()){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }
        int retval = 0;
        retval = RuleDAO.updateRule(rule, getCurrentAdmin(request).getName());
        if(retval != 1){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }

        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rule.getRuleName()));
        
        
        
        // Runs after the rule itself has been written. The rule's "on"/"off" becomes "1"/"0" and
        // is compared case-insensitively with the stored MTA value. The value is written, and the
        // service restarted, only when they differ. For example, a stored "yes" against "1" counts
        // as different. If the read fails, ret stays "", which matches neither value, so a write
        // always follows. A failed write forwards "failure" before NotifyUpdatePolicyNow runs.
        if( rule.attribute.isHasBATVFilter() )
        {
			String batvReject = rule.action.getBatvRejectAction();
            String value = (batvReject.equals("on") ? "1" : "0");

            ArrayList val = new ArrayList();
            String ret = "";
            
            val.clear();
			retval = MtaDAO.getValue("BATV", "RejectInvalidBATVRecipient", val);
			if( retval == 1 )
			{
				ret = (String)val.get(0);
			}
			else
				debugLog.debug("Get BATV Reject action from db failed in saveAction().");
			
            if( !ret.equalsIgnoreCase(value) )
            {
	            if (MtaDAO.setValue("BATV", "RejectInvalidBATVRecipient", value) != 1) {
		            debugLog.debug("restore BATV Reject action from value failed.");	            	            	
		            return mapping.findForward("failure");
	            }
	            
	            Utility.restartService(6);
            }
        }
        
        Utility.NotifyUpdatePolicyNow();

        //make tempRulePlus contain the same policy data as tempRule's
        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
        rulePlus.setValue(rule.getValue());
        rulePlus.parseValue();

        return mapping.findForward("success");
    }

    public ActionForward cancelAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        // Attributes are restored as well as actions, because both can change on this page.
        if(!rule.restoreAttrFromValue()){
            //the attribute selections might be changed, so restore them.
            debugLog.debug("restore attribute from value failed.");
        }
        if(!rule.restoreActionFromValue()){
            debugLog.debug("restore action from value failed.");
        }
        
        if( rule.attribute.isHasBATVFilter() )
        {
			ArrayList value = new ArrayList();
			String ret = "";
			value.clear();
			int retCode = MtaDAO.getValue("BATV", "RejectInvalidBATVRecipient", value);
			if( retCode==1 )
			{
				// A null entry becomes "", which maps to "off", the same outcome as initEdit's
				// "0".
				ret = (String)value.get(0);
				if (ret == null) ret = "";

				String batvRejectAction = (ret.equalsIgnoreCase("1") || ret.equalsIgnoreCase("yes") ) ? "on" : "off";
				rule.action.setBatvRejectAction( batvRejectAction );
			}
        }
        
        
        return mapping.findForward("success");
    }

    public ActionForward save(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        // The form's name, order and notes are copied in before any check, so they stay on
        // tempRule even when a check below forwards back to the page.
        rule.setRuleName((String)((DynaActionForm)form).get("ruleName"));
        rule.setRuleOrder((String)((DynaActionForm)form).get("ruleOrder"));
        rule.setRuleNotes((String)((DynaActionForm)form).get("ruleNotes"));
        int ret = 0;
        
        
        // A return of 1 forwards "order" and 2 forwards "notes"; any other non-zero code leaves
        // errorMsg set but continues with the save.
        if((ret = rule.checkConfirmIntegrity(getLocale(request))) != 0){
            request.setAttribute("errorMsg", rule.getIntegrityErrorString());
            if(ret == 1){
                return mapping.findForward("order");
            }else if(ret == 2){
                return mapping.findForward("notes");
            }
        }
        
        
        // Enabling a rule with a BATV filter requires that the key list loads, that it is
        // non-empty, that the tagging key number is not -1, and that some key in the list has that
        // number; any other case forwards "failure".
        if( rule.attribute.isHasBATVFilter() && rule.getRuleEnabled() )
        {        	
        	ArrayList keyList = new ArrayList();
        	
        	if( BATVSetting.getBATVKeyList( keyList, getLocale(request) )==false )
        	{
        		debugLog.debug("Get BATV Key failure in EditRuleAction");
        		return mapping.findForward("failure");
        	}
        	
        	if( keyList.size()==0 || BATVSetting.getTaggingKeyNumber() == -1 )
        	{
        		request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.batv.enable.save"));
                return mapping.findForward("failure");
        	}
        	
        	boolean exist = false;
        	for( int i=0; i<keyList.size(); i++ )
        	{
        		BATVKey key = (BATVKey)keyList.get(i);
        		
        		if( key.getKeyNumber() == BATVSetting.getTaggingKeyNumber() )
        		{
        			exist = true;
        			break;
        		}
        	}
        	
        	if( exist==false )
        	{
        		request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.batv.enable.save"));
                return mapping.findForward("failure");
        	}
        }
        
        
        String name = rule.getRuleName();
        // The "OPP_" prefix check is case-sensitive, so "OPP_x" is rejected while "opp_x" passes.
        // Names longer than 128 characters are also rejected; both checks return to the "order"
        // page.
        if(name.length() >= 4 && name.substring(0, 4).equals("OPP_")){
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.opp.reservedRulename", "OPP_"));
            return mapping.findForward("order");
        }
        if(name.length() > 128){
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.namelenexceed", "OPP_"));
            return mapping.findForward("order");
        }
        

        rule.setVersionNumber(rule.getVersionNumber() + 1);
        if(!rule.serializeValue()){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }

        
        if(RuleDAO.updateRule(rule, getCurrentAdmin(request).getName()) != 1){
            rule.setVersionNumber(rule.getVersionNumber() - 1);
            return mapping.findForward("failure");
        }
        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rule.getRuleName()));
        Utility.NotifyUpdatePolicyNow();

        
        // The rule is already written at this point, so a failed reorder still forwards "success",
        // only skipping the second notification. Integer.parseInt throws if ruleOrder is not
        // numeric.
        if(RuleDAO.serializeRuleOrder(true, rule.getRuleId(), Integer.parseInt(rule.getRuleOrder())) != 1){
            return mapping.findForward("success");
        }

        Utility.NotifyUpdatePolicyNow();
        return mapping.findForward("success");
    }

    public ActionForward cancel(ActionMapping mapping, ActionForm form,  HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");

        // "success" is chosen when either copy reports changes, and "cancel" only when neither
        // does.
        if(rule.isChanged() || rulePlus.isChanged()){
            return mapping.findForward("success");
        }else{
            return mapping.findForward("cancel");
        }
    }
}
