/*
 * Handles the true-file attribute page of a policy rule in a Struts flow. The mapping parameter
 * selects one of two handlers. init copies the match method and file-type selections of the
 * session rule "tempRule" into the form, and save writes the submitted values back to it. In edit
 * state, save also applies the values to the session copy "tempRulePlus", raises its version,
 * serializes it and stores it through RuleDAO, then triggers a policy update and copies the stored
 * value into "tempRule". Both handlers need "tempRule" to be in the session already.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RuleAttrTrueFileAction extends PolicyBaseAction {

    /**
     * The handler is chosen by the mapping parameter, compared without regard to case, and any
     * other value just forwards to "success". The parameter must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        debugLog.debug("Enter executeAction() in RuleAttrTrueFileAction.");

        String methodName = mapping.getParameter();

        if (methodName.equalsIgnoreCase("init")) {
            return init(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("save")) {
            return save(mapping, form, request, response);
        } else {
            return mapping.findForward("success");
        }
    }

    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The rule must already be in the session, or the attribute access below throws a
        // NullPointerException. All five list fields are then filled from the same
        // getTrueFileSelected value, while save passes the five lists back as separate arrays.
        Rule tempRule = (Rule) getSessionObject(request, "tempRule");

        ((DynaActionForm) form).set("matchMethod", tempRule.attribute.getTrueFileMatchMethod());
        ((DynaActionForm) form).set("exeList", tempRule.attribute.getTrueFileSelected());
        ((DynaActionForm) form).set("docList", tempRule.attribute.getTrueFileSelected());
        ((DynaActionForm) form).set("imageList", tempRule.attribute.getTrueFileSelected());
        ((DynaActionForm) form).set("mediaList", tempRule.attribute.getTrueFileSelected());
        ((DynaActionForm) form).set("compressList", tempRule.attribute.getTrueFileSelected());
        return mapping.findForward("success");

    }

    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Cancel returns before the session rule is read, so nothing changes.
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }
        Rule tempRule = (Rule) getSessionObject(request, "tempRule");
        // Form values are cast directly, so the form must declare matchMethod as an Integer and
        // the five lists as String arrays, or a ClassCastException is thrown.
        tempRule.attribute.setTrueFileMatchMethod((Integer) ((DynaActionForm) form).get("matchMethod"));
        tempRule.attribute.setTrueFileSelected((String[]) ((DynaActionForm) form).get("exeList"),
                (String[]) ((DynaActionForm) form).get("docList"), (String[]) ((DynaActionForm) form).get("imageList"),
                (String[]) ((DynaActionForm) form).get("mediaList"), (String[]) ((DynaActionForm) form).get("compressList"));
        // Only an edit is stored right away; in any other state only the session copy "tempRule"
        // changes here.
        if (UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT) {
            Rule tempRulePlus = (Rule) getSessionObject(request, "tempRulePlus");
            tempRulePlus.attribute.setTrueFileMatchMethod((Integer) ((DynaActionForm) form).get("matchMethod"));
            tempRulePlus.attribute.setTrueFileSelected((String[]) ((DynaActionForm) form).get("exeList"),
                    (String[]) ((DynaActionForm) form).get("docList"), (String[]) ((DynaActionForm) form).get("imageList"),
                    (String[]) ((DynaActionForm) form).get("mediaList"), (String[]) ((DynaActionForm) form).get("compressList"));
            // The version is raised before serializing so the stored rule carries the new number.
            // For example, version 4 is saved as 5 and goes back to 4 if either step fails.
            tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() + 1);
            
            // When serializing or the update fails, the raised version number is taken back and
            // the user is sent to "failure".
            if (tempRulePlus.serializeValue() == false) {
                tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            // Any result other than 1 from updateRule counts as a failure.
            if (RuleDAO.updateRule(tempRulePlus, getCurrentAdmin(request).getName()) != 1) {
                tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(),
                    tempRulePlus.getRuleName()));
            Utility.NotifyUpdatePolicyNow();
            // Copying the stored value back keeps "tempRule" in step with what was just saved.
            tempRule.setValue(tempRulePlus.getValue());
        }
        return mapping.findForward("success");
    }
}
