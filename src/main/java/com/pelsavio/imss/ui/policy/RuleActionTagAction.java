/*
 * Handles the subject-tag page. init fills the form fields tagString and noTagSignedMsg from the
 * object the UI state points at, and save writes them back. When
 * UIStates.getAccessNameObjectFrom() is 2, the target is the session ScanExcpts "scanExcpObj".
 * Otherwise the target is the session "tempRule", and for virus rules one of its virus sub-actions
 * is chosen by getAccessVirusActionFrom and getAccessTagOrNotifyFrom. In rule edit state, save
 * applies the same two values to "tempRulePlus", writes that copy through RuleDAO, and copies its
 * serialized value into tempRule. The "cancel" mapping reuses save with cancel set, which skips
 * every write but still chooses the forward.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleAction;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RuleActionTagAction extends PolicyBaseAction
{
    public RuleActionTagAction()
    {
        super();
    }

    public ActionForward executeAction(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter executeAction() in RuleActionTagAction.");
        String parameter = mapping.getParameter();

        // Both "cancel" and "save" go to the same save method; only the flag differs, so both
        // paths resolve the forward the same way.
        if( parameter.equalsIgnoreCase("init") ){
            return init(mapping, form, request, response);
        } else if( parameter.equalsIgnoreCase("cancel")){
            return save(mapping, form, request, response, true);
        } else if( parameter.equalsIgnoreCase("save")){
            return save(mapping, form, request, response, false);
        } else {
            return mapping.findForward("success");
        }
    }


    public ActionForward init(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
             throws Exception
     {

        // Scan exceptions keep the tag text in getTagSubjStr and the checkbox state in isTag.
        if(2 == UIStates.getInstance(request).getAccessNameObjectFrom()){
             ScanExcpts seObj = (ScanExcpts)getSessionObject(request,"scanExcpObj");
             ((DynaActionForm)form).set("tagString", seObj.getTagSubjStr());
             ((DynaActionForm)form).set("noTagSignedMsg", seObj.isTag());
        }else{
            Rule rule = (Rule)getSessionObject(request,"tempRule");
            if(!rule.isVirusRule()){
                ((DynaActionForm)form).set("tagString", rule.action.getTagString());
                ((DynaActionForm)form).set("noTagSignedMsg", rule.action.getNoTagSignedMsg());
            }else{
                RuleAction action = null;

                // The chosen sub-action depends on the UI state. A from-value of 1 selects
                // defaultAction. A from-value of 2 with tag-or-notify 1, 2 or 3 selects
                // massmailingAction, spywareAction or intellitrapAction. Any other combination
                // leaves action null.
                switch(UIStates.getInstance(request).getAccessVirusActionFrom()){
                        case 1:
                            action = rule.virus.defaultAction;
                            break;
                        case 2:
                                switch(UIStates.getInstance(request).getAccessTagOrNotifyFrom()){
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

                // With no matching sub-action, the form fields are left as they were.
                if(action != null){
                    ((DynaActionForm)form).set("tagString", action.getTagString());
                    ((DynaActionForm)form).set("noTagSignedMsg", action.getNoTagSignedMsg());
                }
            }
        }
        return mapping.findForward("success");
    }

    public ActionForward save (ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response, boolean cancel)
            throws Exception
    {
        if(2 == UIStates.getInstance(request).getAccessNameObjectFrom()){
            // Either the Struts cancel button or the cancel mapping returns to the scan-exception
            // page without changing seObj.
            if(isCancelled(request) || cancel){
                return mapping.findForward("scanExceptionAction");
            }
            ScanExcpts seObj = (ScanExcpts)getSessionObject(request,"scanExcpObj");
            seObj.setTagSubjStr((String) ((DynaActionForm)form).get("tagString"));
            // An unchecked checkbox submits no value, so null means false, and so does
            // Boolean.FALSE.
            if(!Boolean.TRUE.equals(((DynaActionForm)form).get("noTagSignedMsg")))
                seObj.setTag(false);
            else
                seObj.setTag(true);
            return mapping.findForward("scanExceptionAction");
        }else{
            boolean cancelled = false;

            if(isCancelled(request) || cancel) cancelled = true;

            Rule rule = (Rule)getSessionObject(request, "tempRule");
            RuleAction action = null;
            String returnKey = null;

            if(!rule.isVirusRule()){
                if(!cancelled){
                    // Non-virus rules keep the values on their main action.
                    rule.action.setTagString((String) ((DynaActionForm)form).get("tagString"));

                    if( !Boolean.TRUE.equals(((DynaActionForm)form).get("noTagSignedMsg")) )
                    	rule.action.setNoTagSignedMsg(false);
                    else
                        rule.action.setNoTagSignedMsg(true);

                    // Only the two tag fields are applied to tempRulePlus, so writing it stores
                    // the tag change but none of the other unsaved edits on tempRule.
                    if(UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT){
                        //save data to database
                        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
                        rulePlus.action.setTagString((String) ((DynaActionForm)form).get("tagString"));

	                    if( !Boolean.TRUE.equals(((DynaActionForm)form).get("noTagSignedMsg")) )
    	                	rulePlus.action.setNoTagSignedMsg(false);
        	            else
            	                rulePlus.action.setNoTagSignedMsg(true);
                        
                        // The version bump is taken back on either failure, and both failures
                        // forward "failure" instead of "policyAction".
                        rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
                        if(!rulePlus.serializeValue()){
                            rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                            return mapping.findForward("failure");
                        }
                        int retval = RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName());
                        if(retval != 1){
                            rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                            return mapping.findForward("failure");
                        }

                        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rulePlus.getRuleName()));

                        Utility.NotifyUpdatePolicyNow();
                        // Only tempRule's serialized value is replaced here and it is not
                        // reparsed, so its in-progress fields are kept while later
                        // restore-from-value calls work from the saved value.
                        rule.setValue(rulePlus.getValue());
                    }
                }
                // Cancelled and saved non-virus edits both return to the policy action page.
                returnKey = "policyAction";
            }else{//virus action
                // The same selection rules as in init pick the sub-action. The default action
                // returns to "policyAction", the special actions return to "specialAction", and
                // any other from-value leaves returnKey null.
                switch(UIStates.getInstance(request).getAccessVirusActionFrom()){
                    case 1:
                        action = rule.virus.defaultAction;
                        returnKey = "policyAction";
                        break;
                    case 2:
                        returnKey = "specialAction";
                        switch(UIStates.getInstance(request).getAccessTagOrNotifyFrom()){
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


                if(!cancelled){
                    // When no sub-action matches, tempRule is left unchanged, but edit state still
                    // goes on to write tempRulePlus with only its version bumped.
                    if(action != null){
                        action.setTagString((String) ((DynaActionForm)form).get("tagString"));

	                    if( !Boolean.TRUE.equals(((DynaActionForm)form).get("noTagSignedMsg")) )
    	                	action.setNoTagSignedMsg(false);
        	            else
            	                action.setNoTagSignedMsg(true);
                    }

                    if(UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT){
                        //save data to database
                        Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
                        RuleAction actionPlus = null;

                        // The matching sub-action on tempRulePlus is picked by the same rules, so
                        // tempRule and tempRulePlus receive the same values.
                        switch(UIStates.getInstance(request).getAccessVirusActionFrom()){
                        case 1:
                            actionPlus = rulePlus.virus.defaultAction;
                            break;
                        case 2:
                            switch(UIStates.getInstance(request).getAccessTagOrNotifyFrom()){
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

                        if(actionPlus != null){
                            actionPlus.setTagString((String) ((DynaActionForm)form).get("tagString"));

		            if( !Boolean.TRUE.equals(((DynaActionForm)form).get("noTagSignedMsg")) )
    		                actionPlus.setNoTagSignedMsg(false);
	 	            else
        		        actionPlus.setNoTagSignedMsg(true);
                        }
                        rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
                        if(!rulePlus.serializeValue()){
                            rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                            return mapping.findForward("failure");
                        }
                        int retval = RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName());
                        // A failed update forwards to "failure", not to returnKey, and the version
                        // already bumped on tempRulePlus is taken back.
                        if(retval != 1){
                            rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                            return mapping.findForward("failure");
                        }

                        logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(), rulePlus.getRuleName()));

                        Utility.NotifyUpdatePolicyNow();
                        // Gives tempRule the saved serialized value without reparsing, as in the
                        // non-virus branch.
                        rule.setValue(rulePlus.getValue());
                    }
                }
            }

            return mapping.findForward(returnKey);
        }
    }
}
