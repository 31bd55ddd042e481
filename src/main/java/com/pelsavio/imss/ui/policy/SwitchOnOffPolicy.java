/*
 * Switches a stored policy rule on or off for a UI caller and mirrors that change in a rule list
 * cached in the HTTP session. switchPolicy loads the rule through RuleDAO and refuses when the
 * session's admin user is policy read-only. It then parses the rule value, sets its enabled flag,
 * reserializes it, raises its version and writes it back. The outcome goes back in a RtnParams
 * whose success flag starts false. updateRuleList then patches the matching RuleSummary in the
 * session's "ruleList" so a cached listing shows the new state.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.modelobjects.admin.AdminUser;
import com.pelsavio.imss.ui.modelobjects.common.RtnParams;
import com.pelsavio.imss.ui.modelobjects.common.TM_DWRUtil;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.RuleList;
import com.pelsavio.imss.ui.modelobjects.policy.RuleSummary;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SwitchOnOffPolicy {
	
	/**
	 * Returns the argument prefixed with "Hey ", e.g. "x" gives "Hey x".
	 */
	public String test(String testStr) {
		return "Hey " + testStr;
	}
	
	/**
	 * The answer depends only on the AdminUser stored in the session under "adminUser".
	 */
	private boolean isPolicyReadOnly(HttpSession session, Rule rule){
		AdminUser aUser = (AdminUser) session.getAttribute("adminUser");
		return aUser.isPolicyReadOnly();
	}
		
	/**
	 * Returns null only when isOff is null. Every other exit returns the RtnParams, with success
	 * set true only after updateRule commits. timeOut true marks a missing session, so the caller
	 * can tell it apart from other failures.
	 */
	public RtnParams switchPolicy(int ruleId, Boolean isOff) {
		final String funcName = "[SwitchOnOffPolicy:switchPolicy()]";
		String strRuleId = Integer.toString(ruleId);
		String strIsOff = String.valueOf(isOff);
		// Rejected before any reply object exists, so a null here yields null rather than a
		// RtnParams.
		if(isOff == null) {
			TM_DWRUtil.debugLogError(funcName+"Error: isOff is null");
			return null;
		}
		
		// Construct return message object
		RtnParams aRtnParams = new RtnParams();
		aRtnParams.setObjId(ruleId);
		aRtnParams.setIsOff(isOff);
		aRtnParams.setTimeOut(false);
		aRtnParams.setSuccess(false);
		
		// begin print debug message
		TM_DWRUtil.debugLogDebug(funcName+" Start: ruleId["+aRtnParams.getObjId()+"]; isOff["+strIsOff+"]");
		
		// Get session
		HttpSession session = TM_DWRUtil.getHttpSession();
		// A null session is treated as a UI timeout, and the timeOut flag lets the caller redirect
		// to the login page.
		if(session == null) {
			TM_DWRUtil.debugLogDebug(funcName+" The session is null. It may be timeout on UI, will redirect to loginPage. RuleId: "+strRuleId);
			aRtnParams.setTimeOut(true);
			return aRtnParams;
		}
		// Get http request
		HttpServletRequest request = TM_DWRUtil.getHttpServletRequest();
		if(request == null) {
			TM_DWRUtil.debugLogDebug(funcName+" Abnormal. The request is null.RuleId: "+strRuleId);
			return aRtnParams;
		}
		
		// Set the new modified time
		aRtnParams.setLastModifiedTime(TM_DWRUtil.GetDate(request.getLocale()));
		TM_DWRUtil.debugLogDebug(funcName+" The new lastModifiedTime: "+aRtnParams.getLastModifiedTime());
		
		// Construct & get current rule
		Rule rule = new Rule(request.getLocale());
		// getRule fills the passed Rule and returns 1 when the rule is found; any other value ends
		// with success false.
		if(RuleDAO.getRule(ruleId, rule) != 1) {
			TM_DWRUtil.debugLogDebug(funcName+" Can not find the rule: "+strRuleId);
			return aRtnParams;
		}
		// Check if current admin is autorized to modify the rule
		if(isPolicyReadOnly(session, rule)) {
			TM_DWRUtil.debugLogDebug(funcName+" User is not authorized to commit change from UI. RuleId: "+strRuleId);
			return aRtnParams;
		}
		
        // parseValue turns the stored value into fields that setRuleEnabled can change, and
        // serializeValue below writes them back; the enabled flag is always the inverse of isOff.
        if (!rule.parseValue())
		{
            TM_DWRUtil.debugLogDebug(funcName+" rule.parseValue() failed. RuleId: "+strRuleId);
            return aRtnParams; // parsing data error
        }

        // change the data of Rule
        if (isOff) {
            rule.setRuleEnabled(false);
        }
        else {
            rule.setRuleEnabled(true);
        }
        
        if (! rule.serializeValue()) {
            TM_DWRUtil.debugLogDebug(funcName+" rule.serializeValue() failed. RuleId: "+strRuleId);
            return aRtnParams; // serializing data error
        }
        
        // increase the version number of this rule
    	int aVersion = rule.getVersionNumber();
    	aVersion++;
    	rule.setVersionNumber(aVersion);
        
        AdminUser aUser = (AdminUser)session.getAttribute("adminUser");
        
        // updateRule returns 1 on success; only then is the UI event logged, the policy update
        // notified and success set.
        if (RuleDAO.updateRule(rule, aUser.getName()) == 1) {
    	     // Log the UI Event
        TM_DWRUtil.logUiEvt(
                TM_DWRUtil.uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule",
                        aUser.getName(), rule.getRuleName()),
                request, 2);

        Utility.NotifyUpdatePolicyNow();

             aRtnParams.setSuccess(true);
        	TM_DWRUtil.debugLogDebug(funcName+" End with success. RuleId: "+strRuleId);
        	return aRtnParams;
            
    	}// end of update successfully
        
        
        TM_DWRUtil.debugLogDebug(funcName+" RuleDAO.updateRule() failed. RuleId: "+strRuleId);
        return aRtnParams;
	}
	
	/**
	 * Update the on/off status of the rule in the ruleList cached in the session.
	 * Nothing is done when no ruleList is cached.
	 * @param ruleId
	 * @param isOff
	 * @return true/false
	 */
	public Boolean updateRuleList(int ruleId, Boolean isOff) {
		final String funcName = "[SwitchOnOffPolicy:updateRuleList()]";
		String strRuleId = Integer.toString(ruleId);
		String strIsOff = String.valueOf(isOff);
		// Unlike switchPolicy, a null isOff gives false rather than null.
		if(isOff == null) {
			TM_DWRUtil.debugLogError(funcName+" Error: isOff is null.");
			return false;
		}
		
		TM_DWRUtil.debugLogDebug("[SwitchOnOffPolicy:updateRuleList()] Start: ruleId["+strRuleId+"]; isOff["+strIsOff+"]");

		// Get http request
		HttpServletRequest request = TM_DWRUtil.getHttpServletRequest();
		// Get session
		HttpSession session = TM_DWRUtil.getHttpSession();
		if(request == null || session == null) {
			TM_DWRUtil.debugLogError(funcName+" The request or session is null. It may be timeout on UI. RuleId: "+strRuleId);
			return false;
		}
		
		RuleList ruleList = (RuleList) session.getAttribute("ruleList");
		// A missing cache counts as success, since there is nothing to bring in line.
		if(ruleList == null) {
			// No cached ruleList to update
			TM_DWRUtil.debugLogDebug(funcName+" End with no need to update cached ruleList. RuleId: "+strRuleId);
			return true;
		}
		
		// Only the list returned by getPageList is searched; if the rule is not in it, nothing
		// changes and the method still returns true.
		ArrayList rulePageList = ruleList.getPageList();
		for(int i=0; i<rulePageList.size(); i++) {
			TM_DWRUtil.debugLogDebug(funcName+" Deal with pageList["+Integer.toString(i)+"].");
			RuleSummary aRuleSummary = (RuleSummary)rulePageList.get(i);
			// Stops at the first summary with this id. The time is generated again here, so it can
			// differ from the one switchPolicy returned.
			if(aRuleSummary.getRuleId() == ruleId) {
				TM_DWRUtil.debugLogDebug(funcName+" Find the rule, setEnable(!isOff)");
				aRuleSummary.setEnabled(!isOff);
				aRuleSummary.setLastModifiedTime(TM_DWRUtil.GetDate(request.getLocale()));
				break;
			}
		}
		TM_DWRUtil.debugLogDebug(funcName+" End with success. RuleId: "+strRuleId);
		return true;
	}
}
