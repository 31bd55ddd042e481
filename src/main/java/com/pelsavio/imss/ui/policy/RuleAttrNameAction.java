/*
 * Drives the name page of a rule editor as a Struts action, with the step chosen by the mapping
 * parameter. init shows the session rule "tempRule": its match method, selections, user-list flag,
 * and its manual names joined by ';'. importList and importListSave let the admin upload a text
 * file whose entries are merged into the manual-name text, which returns to the page as an escaped
 * request attribute. save parses that text into a list of unique names on "tempRule". In the edit
 * UI state it also copies the settings to "tempRulePlus", stores that through RuleDAO, logs the
 * change, requests a policy reload and copies the stored value back to "tempRule".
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
import org.apache.struts.upload.FormFile;

/**
 * Controller for Rule Attributes - Name pages
 */
public class RuleAttrNameAction extends PolicyBaseAction {

    /**
     * Matches the mapping parameter case-insensitively, and any value other than the four handled
     * ones forwards to "success" with no change.
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	debugLog.debug("Enter executeAction() in RuleAttrNameAction.");

        String action = mapping.getParameter();
        if (action.equalsIgnoreCase("init")) {
            return init(mapping, form, request, response);
        } else if (action.equalsIgnoreCase("import")) {
            return importList(mapping, form, request, response);
        } else if (action.equalsIgnoreCase("importSave")) {
            return importListSave(mapping, form, request, response);
        } else if (action.equalsIgnoreCase("save")) {
            return save(mapping, form, request, response);
        } else {
            //no other actions now
            return mapping.findForward("success");
        }
    }

    public ActionForward init(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        Rule rule = (Rule) getSessionObject(request, "tempRule");
        String manualName = "";
        // The rule keeps manual names as a list, but the page edits them as one string, which is
        // built by the join below.
        ArrayList list = rule.attribute.getNameManualNameList();

        ((DynaActionForm) form).set("matchMethod", 	rule.attribute.getNameMatchMethod());
        ((DynaActionForm) form).set("recommended", 	rule.attribute.getNameSelected());
        ((DynaActionForm) form).set("commons", 		rule.attribute.getNameSelected());
        ((DynaActionForm) form).set("includeUserList", rule.attribute.isNameHasOtherName());

        // Joins with ';' and no spaces, so [x, y, z] becomes "x;y;z". An empty list gives "",
        // which save reads back as no names.
        if (list.size() > 0) {
            manualName = (String) list.get(0);
            for (int i = 1; i < list.size(); i++) {
                manualName += (";" + list.get(i));
            }
            ( (DynaActionForm) form).set("manualName", manualName);
        } else {
            ( (DynaActionForm) form).set("manualName", "");
        }

        return mapping.findForward("success");
    }
    //import list and return to RuleAttrName page
    public ActionForward importList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	// Points the page's form at the import-save mapping and keeps the text already typed,
    	// taken straight from the request parameter, so the upload can merge into it.
    	request.setAttribute("actionURL", "/ruleAttrNameImportSave.imss");
        ( (DynaActionForm) form).set("manualName", request.getParameter("manualName"));
        return mapping.findForward("success");
    }
    //upload imported list and continue
    public ActionForward importListSave(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	debugLog.debug("Enter importListSave() in RuleAttrNameAction.java");
        FormFile file = (FormFile) ( (DynaActionForm) form).get("importFilePath");
        // The upload name is built from the admin name, so an admin named "root" gives
        // "root_manualName.txt".
        String uploadFileName = getCurrentAdmin(request).getName() +
                                "_manualName.txt";
        Rule rule = (Rule) getSessionObject(request, "tempRule");
        rule.attribute.getNameManualNameList();
        // This one-element array serves as an out parameter for Utility.uploadFile. Below, code 2
        // is read as an oversized file, and it is checked only when the merge step returns null.
        int [] errCode = new int[1];

        String fileFullPath = Utility.uploadFile(file,
                                               uploadFileName, errCode);

        // A null path means the upload itself failed, and the generic upload error is shown.
        if (fileFullPath != null)
        {
            String manualName = (String) ( (DynaActionForm) form).get(
                    "manualName");
            debugLog.debug("before import, manualName=" + manualName);
            // Merges the file's entries into the current text using the browser's Accept-Language
            // header, and a null result marks a failed import.
            manualName = Utility.addStringFromFile(fileFullPath, manualName,  request.getHeader("Accept-Language"));
            if (manualName == null) { //import error
            if (errCode[0] == 2) {
                request.setAttribute("errorMsg",
                                     errorsRB.getMessage(this.getLocale(request),
                        "errors.ruleCri.spam.largeUploadFile"));
            } else
            {
                request.setAttribute("errorMsg",
                                     errorsRB.getMessage(this.getLocale(request),
                        "errors.ruleCri.name.unknownImportError"));
            }
            // Every failure path sets actionURL again so the redisplayed page still posts to the
            // import-save mapping.
            request.setAttribute("actionURL", "/ruleAttrNameImportSave.imss");
            return mapping.findForward("failure");

            } else { //import correct, continue to next page
                debugLog.debug("after import, manualName=" + manualName);
                // The merged text is escaped for JavaScript and handed to the page as a request
                // attribute, while the form field itself is left as it was.
                request.setAttribute("manualName",Utility.escapeJavaScriptString(manualName));
                return mapping.findForward("success");
            }
        } else
        {
            request.setAttribute("errorMsg",
                                 errorsRB.getMessage(this.getLocale(request),
                    "errors.ruleCri.spam.errorUploadFile"));
            request.setAttribute("actionURL", "/ruleAttrNameImportSave.imss");
            return mapping.findForward("failure");
        }
    }

    public ActionForward save(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }
        String manualName = (String) ( (DynaActionForm) form).get(
                    "manualName");
        // Text over 10000 chars fails before any rule is changed, and the count covers the raw
        // text including separators and line breaks.
        if (manualName.length() > 10000) {
            request.setAttribute("errorMsg",
                                 errorsRB.getMessage(request.getLocale(),
                    "errors.ruleCri.name.longManual"));
            return mapping.findForward("failure");
            }
        Rule rule = (Rule) getSessionObject(request, "tempRule");

        rule.attribute.setNameMatchMethod( (Integer) ( (DynaActionForm) form).get(
                "matchMethod"));
        rule.attribute.setNameSelected( (String[]) ( (DynaActionForm)
                form).get("recommended"),
                                      (String[]) ( (DynaActionForm) form).get(
                "commons"));

        // The list returned by the rule is cleared and refilled in place. It is cleared before the
        // checkbox test, so an unchecked box leaves the rule with no manual names and the typed
        // text is dropped.
        ArrayList manualNameList = rule.attribute.getNameManualNameList();
        manualNameList.clear();
        if ( ( (DynaActionForm) form).get("includeUserList") == null) {
            rule.attribute.setNameHasOtherName(false);
        }
        else {
            rule.attribute.setNameHasOtherName(true);

            // Parsing works as on the MIME page. The text is split on CRLF only, lines are trimmed
            // and blank ones skipped, and each line is split on ';' with items trimmed. Empty
            // items and repeats are dropped and first-seen order is kept. Example: "x; y\r\ny;;z"
            // yields [x, y, z].
            String[] lines = manualName.split("\r\n", 0);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() > 0) {
                    String[] items = line.split(";", 0);
                    for (int ii = 0; ii < items.length; ii++) {
                        String item = items[ii].trim();
                        if (item.length() > 0) {
                            boolean found = false;
                            for (int j = 0; j < manualNameList.size(); j++) {
                                if ( ( (String) manualNameList.get(j)).equals(
                                        item)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                manualNameList.add(item);
                            }
                        }
                    }
                }
            }
        }

        //record into database if we are in edit state
        if (UIStates.getInstance(request).getRuleUIState() ==
            UIStates.STATE_EDIT) {

            // Only in edit state does the second session rule take the same values, including the
            // very list object built above.
            Rule rulePlus = (Rule) getSessionObject(request, "tempRulePlus");

            rulePlus.attribute.setNameMatchMethod( (Integer) ( (DynaActionForm)
                form).get("matchMethod"));
            rulePlus.attribute.setNameSelected( (String[]) ( (DynaActionForm)
                form).get("recommended"),
                                              (String[]) ( (DynaActionForm) form).get(
                "commons"));
            if ( ( (DynaActionForm) form).get("includeUserList") == null) {
                rulePlus.attribute.setNameHasOtherName(false);
            }
            else {
                rulePlus.attribute.setNameHasOtherName(true);
            }
            rulePlus.attribute.setNameManualNameList(manualNameList);

            // The version is bumped before persisting; a failed serialize or update restores it
            // and returns "failure".
            rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
            if (!rulePlus.serializeValue()) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }

            if (RuleDAO.updateRule(rulePlus,
                                   getCurrentAdmin(request).getName()) != 1) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
         // Runs only after updateRule returned exactly 1. After logging, the policy reload is
         // requested and tempRule takes the stored value so the next edit starts from it.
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
