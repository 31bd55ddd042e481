/*
 * Lets the user pick which compliance templates a rule uses. init loads every template into the
 * session under "dlpTemplateSummary" and rebuilds the chosen list "dlpTemplateChoosed" from the
 * global names stored on "tempRule". add and remove move templates into and out of that chosen
 * list, matching by global name. save writes the names back to the rule, and also to the database
 * when an existing rule is being edited; add, remove and save read the session lists that init
 * fills.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.ComplianceTemplate;
import com.pelsavio.imss.ui.modelobjects.policy.ComplianceTemplateInterface;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RuleAttrComplianceFilterAction extends PolicyBaseAction {

	@Override
	public ActionForward executeAction(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)  throws Exception {
		
		debugLog.debug("Enter executeAction() in RuleAttrComplianceFilterAction.");
		
		// Unlike the anti-spoofing action, an unknown step forwards to "failure".
		String type = mapping.getParameter();
		
		if (type.equalsIgnoreCase("init"))
            return init(mapping, form, request, response);
		
		if (type.equalsIgnoreCase("save"))
            return save(mapping, form, request, response);
		
		if (type.equalsIgnoreCase("add"))
            return add(mapping, form, request, response);
		
		if (type.equalsIgnoreCase("remove"))
            return remove(mapping, form, request, response);
		
		return mapping.findForward("failure");
	}
	
	public ActionForward init(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)  throws Exception {
		
		debugLog.debug("Enter init() in RuleAttrComplianceFilterAction.");
		
		Rule rule = (Rule)getSessionObject(request, "tempRule");
		removeSessionObject(request,"dlpTemplateSummary");
		ArrayList<ComplianceTemplate> allTemplates = ComplianceTemplateInterface.getComplianceTemplates();
		setSessionObject(request, "dlpTemplateSummary", allTemplates);
		
		ArrayList<ComplianceTemplate> templatesChoosed = (ArrayList<ComplianceTemplate>)getSessionObject(request,"dlpTemplateChoosed");
		if(templatesChoosed==null){
			templatesChoosed = new ArrayList<ComplianceTemplate>();
			setSessionObject(request,"dlpTemplateChoosed", templatesChoosed);
		}
		
		// The chosen list is cleared in place, so the object already in the session is reused and
		// picks that were never saved are dropped.
		templatesChoosed.clear();
		ArrayList<String> choosedTemplatesNames = rule.attribute.getComplianceTemplates();
		if(choosedTemplatesNames!=null){
			// Stored names are matched by global name in stored order; a name with no matching
			// template is left out of the chosen list.
			for(int i=0;i<choosedTemplatesNames.size();i++)
				for(int j=0;j<allTemplates.size();j++)
					if((allTemplates.get(j)).getGlobalName().equals(choosedTemplatesNames.get(i))){
						templatesChoosed.add(allTemplates.get(j));
						break;
					}
		}
		return mapping.findForward("success");
	}

	public ActionForward save(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)  throws Exception {
		
		debugLog.debug("Enter save() in RuleAttrComplianceFilterAction.");
		
		Rule rule = (Rule)getSessionObject(request, "tempRule");		
		ArrayList<ComplianceTemplate> templatesChoosed = (ArrayList<ComplianceTemplate>)getSessionObject(request,"dlpTemplateChoosed");
		ArrayList<String> templates = new ArrayList<String>();
		
		if(templatesChoosed!=null&&templatesChoosed.size()>0){
			for(int i=0;i<templatesChoosed.size();i++)
				templates.add(templatesChoosed.get(i).getGlobalName());
		}
		// tempRule takes the new names before the edit branch and keeps them even if the database
		// update below fails.
		rule.attribute.setComplianceTemplates(templates);
		
		UIStates.getInstance(request);
		if (UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT){
			Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
			
			// A copy of the old names lets the failure path restore the session copy of the rule
			// along with its version number.
			ArrayList<String> oldTemplates = new ArrayList<String>(rulePlus.attribute.getComplianceTemplates());
			rulePlus.attribute.setComplianceTemplates(templates);
			rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
			
			// Serialize or update failures undo the changes to the session copy and return
			// "failure".
			if (!rulePlus.serializeValue()
					|| RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName()) != 1){
				rulePlus.attribute.setComplianceTemplates(oldTemplates);
				rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
	            return mapping.findForward("failure");
	        }
	        
	        logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
                    "ui.log.policy.editRule", 
                    getCurrentAdmin(request).getName(),
                    rulePlus.getRuleName()));
	        
	        Utility.NotifyUpdatePolicyNow();
	
	        // Brings tempRule in line with the value just written to the database.
	        rule.setValue(rulePlus.getValue());
		}
		
		return mapping.findForward("success");
	}

	public ActionForward add(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)  throws Exception {
		
		debugLog.debug("Enter add() in RuleAttrComplianceFilterAction.");
		
		String[] selectedTemplates = (String[])((DynaActionForm)form).get("selectedAvailableComplianceTemplates");		
		ArrayList<ComplianceTemplate> availabeTemplatesList = (ArrayList<ComplianceTemplate>)getSessionObject(request,"dlpTemplateSummary");		
		ArrayList<ComplianceTemplate> choosedTemplatesList = (ArrayList<ComplianceTemplate>)getSessionObject(request,"dlpTemplateChoosed");
		
		for(int i=0;i<selectedTemplates.length;i++){
			boolean exist = false;
			// Names already chosen are skipped, so adding twice does not duplicate; a name not
			// found in the summary adds nothing.
			for(int j=0;j<choosedTemplatesList.size();j++)
				if((choosedTemplatesList.get(j)).getGlobalName().equals(selectedTemplates[i]))
					exist =true;
			
			if(!exist){
				for(int j=0;j<availabeTemplatesList.size();j++){
					if((availabeTemplatesList.get(j)).getGlobalName().equals(selectedTemplates[i])){
						choosedTemplatesList.add(availabeTemplatesList.get(j));
						break;
					}
				}
			}
		}
		
		return mapping.findForward("success");
	}

	public ActionForward remove(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)  throws Exception {
		
		debugLog.debug("Enter remove() in RuleAttrComplianceFilterAction.");
		
		String[] selectedChoosed = (String[])((DynaActionForm)form).get("selectedChoosedComplianceTemplates");
		ArrayList<ComplianceTemplate> choosedTemplatesList = (ArrayList<ComplianceTemplate>)getSessionObject(request,"dlpTemplateChoosed");
		
		for(int i=0;i<selectedChoosed.length;i++){
			ComplianceTemplate template = null;
			// The scan keeps the last match, and only that object is removed; a name not in the
			// chosen list changes nothing.
			for(int j=0;j<choosedTemplatesList.size();j++){
				if((choosedTemplatesList.get(j)).getGlobalName().equals(selectedChoosed[i]))
					template = choosedTemplatesList.get(j);
			}
			if(template!=null)
				choosedTemplatesList.remove(template);
		}
		
		return mapping.findForward("success");
	}

}
