/*
 * Handles the MIME-type page of a rule editor as a Struts action, and executeAction picks init or
 * save from the mapping parameter. init copies the MIME settings of the session rule "tempRule"
 * into the DynaActionForm for display. save validates the form, writes it back into "tempRule",
 * and turns the free-text list of other MIME types into one ';'-joined string. In the edit UI
 * state save also writes the same settings into the session rule "tempRulePlus", stores it through
 * RuleDAO, logs the edit, requests a policy reload and copies the stored value back into
 * "tempRule". Both session rules must already be in the session before these methods run.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Controller for Rule Attributes - MIME pages
 */
public class RuleAttrMIMEAction extends PolicyBaseAction {

    /**
     * Routes on the mapping's parameter, ignoring case: "init" and "save" go to their methods, and
     * any other value just forwards to "success" without touching the form or the session.
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	debugLog.debug("Enter executeAction() in RuleAttrMIMEAction.");

        String action = mapping.getParameter();
        if (action.equalsIgnoreCase("init")) {
            return init(mapping, form, request, response);
        }
        else if (action.equalsIgnoreCase("save")) {
            return save(mapping, form, request, response);
        }
        else {
            //no other actions now
            return mapping.findForward("success");
        }
    }

    public ActionForward init(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Reads the rule being edited from the session, and init only fills the form from it
        // without writing back. The four list properties all receive the same getMIMESelected
        // value.
        Rule rule = (Rule) getSessionObject(request, "tempRule");

        ( (DynaActionForm) form).set("matchMethod",
                                     rule.attribute.getMIMEMatchMethod());
        ( (DynaActionForm) form).set("audioList",
                                     rule.attribute.getMIMESelected());
        ( (DynaActionForm) form).set("MIMEDocList",
                                     rule.attribute.getMIMESelected());
        ( (DynaActionForm) form).set("MIMEImgList",
                                     rule.attribute.getMIMESelected());
        ( (DynaActionForm) form).set("videoList",
                                     rule.attribute.getMIMESelected());
        ( (DynaActionForm) form).set("includeOtherMIME",
                                     rule.attribute.isMIMEHasOtherMIME());
        ( (DynaActionForm) form).set("otherMIMEType",
                                     rule.attribute.getMIMEOthterType());

        return mapping.findForward("success");
    }

    public ActionForward save(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }

        String MIMEOtherType = (String) ( (DynaActionForm) form).get("otherMIMEType");
        // Rejects the other-type text when Utility.getUTF8Length reports more than its char count,
        // which happens when a character needs more than one byte in UTF-8. Plain ASCII such as
        // "a/b;c/d" gives 7 and 7 and passes. This check and the length check run before any rule
        // is touched, so a failure leaves both session rules unchanged.
        if (Utility.getUTF8Length(MIMEOtherType) > MIMEOtherType.length()) {
            request.setAttribute("errorMsg",
                                 errorsRB.getMessage(request.getLocale(),
                    "errors.ruleCri.attach.DBCSMIME"));
            return mapping.findForward("failure");
        }
        // The 10000-char limit applies to the raw input, counted before blank lines, spaces and
        // duplicates are stripped.
        if (MIMEOtherType.length() > 10000) {
            request.setAttribute("errorMsg",
                                 errorsRB.getMessage(request.getLocale(),
                    "errors.ruleCri.MIME.longOther"));
            return mapping.findForward("failure");
        }

        Rule rule = (Rule) getSessionObject(request, "tempRule");

        // tempRule always takes the form's match method and list selections, even outside edit
        // state, but only in edit state do they reach the database.
        rule.attribute.setMIMEMatchMethod( (Integer) ( (DynaActionForm) form).get(
                "matchMethod"));
        rule.attribute.setMIMESelected( (String[]) ( (DynaActionForm)
                form).get("audioList"),
                                      (String[]) ( (DynaActionForm) form).get(
                "MIMEDocList"),
                                      (String[]) ( (DynaActionForm) form).get(
                "MIMEImgList"),
                                      (String[]) ( (DynaActionForm) form).get(
                "videoList"));
        debugLog.error("includeOtherMIME=" +
        ( (DynaActionForm) form).get("includeOtherMIME"));

        // The box counts as checked when the form holds any non-null value for it. The text is
        // split only on CRLF, each line is trimmed and blank lines skipped, and each line is split
        // on ';' with items trimmed. Empty and repeated items are dropped and first-seen order is
        // kept. Example: " a ; b\r\n\r\nb;c " gives lines " a ; b", "" and "b;c ", then items a,
        // b, b, c, so the list becomes [a, b, c].
        if (((DynaActionForm) form).get("includeOtherMIME") != null) {
            //format othertype so it's clean to save
            String[] lines = MIMEOtherType.split("\r\n", 0);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() > 0) {
                    String[] items = line.split(";", 0);
                    for (int ii = 0; ii < items.length; ii++) {
                        String item = items[ii].trim();
                        if (item.length() > 0) {
                            boolean found = false;
                            for (int j = 0; j < list.size(); j++) {
                                if ( (list.get(j)).equals(item)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                list.add(item);
                            }
                        }
                    }
                }
            }

            // Rejoins the kept items with ';', so the example gives "a;b;c". If no item survived,
            // tempRule has its has-other flag cleared and its text emptied, as if the box were
            // unchecked.
            MIMEOtherType = "";
            if (list.size() > 0) {
                MIMEOtherType += list.get(0);
                for (int i = 1; i < list.size(); i++) {
                    MIMEOtherType += ";" + list.get(i);
                }
                rule.attribute.setMIMEHasOtherMIME(true);
                rule.attribute.setMIMEOtherType(MIMEOtherType);
            }
            else {
                rule.attribute.setMIMEHasOtherMIME(false);
                rule.attribute.setMIMEOtherType("");
            }
        }
        else {
            // With the box unchecked, the stored text is emptied whatever was typed.
            rule.attribute.setMIMEHasOtherMIME(false);
            rule.attribute.setMIMEOtherType("");
        }

        //record into database if we are in edit state
        if (UIStates.getInstance(request).getRuleUIState() ==
            UIStates.STATE_EDIT) {
            // tempRulePlus receives the same values as tempRule, and MIMEOtherType here is already
            // the cleaned string, or "" when the box was unchecked.
            Rule rulePlus = (Rule) getSessionObject(request, "tempRulePlus");

            rulePlus.attribute.setMIMEMatchMethod( (Integer) ( (DynaActionForm) form).get(
                "matchMethod"));
            rulePlus.attribute.setMIMESelected( (String[]) ( (DynaActionForm)
                form).get("audioList"),
                                              (String[]) ( (DynaActionForm) form).get(
                "MIMEDocList"),
                                              (String[]) ( (DynaActionForm) form).get(
                "MIMEImgList"),
                                              (String[]) ( (DynaActionForm) form).get(
                "videoList"));
            if (((DynaActionForm) form).get("includeOtherMIME") != null) {
                rulePlus.attribute.setMIMEHasOtherMIME(true);
                rulePlus.attribute.setMIMEOtherType(MIMEOtherType);
            }
            else {
                rulePlus.attribute.setMIMEHasOtherMIME(false);
                rulePlus.attribute.setMIMEOtherType("");
            }

            // The version is bumped before serializing; a failed serialize or update restores it
            // and returns "failure".
            rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
            if (!rulePlus.serializeValue()) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }

            // Any row count other than 1 skips the event log, the policy notification and the
            // buffer refresh.
            if (RuleDAO.updateRule(rulePlus,
                                   getCurrentAdmin(request).getName()) != 1) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            // Reached only when updateRule returned exactly 1. It records the edit under the
            // current admin's name and the rule name, then tempRule takes the stored value so the
            // next edit starts from what was saved.
            logUiEvt(uiEvtRB.getMessage(request.getLocale(),
                                        "ui.log.policy.editRule",
                                        getCurrentAdmin(request).getName(),
                                        rulePlus.getRuleName()));
            //notify to update policy now
            Utility.NotifyUpdatePolicyNow();

            // change buffer value for next edit
            rule.setValue(rulePlus.getValue());
        }

        // Non-edit saves and successful edit saves both end here with "success".
        return mapping.findForward("success");
    }
}
