/*
 * Handles the web-reputation page of a policy rule and the editor for its approved-URL list, with
 * the mapping parameter choosing one of ten handlers. The level and white-list switch go through
 * the session rule "tempRule"; in edit state they are also copied to "tempRulePlus", which is
 * versioned, serialized and stored through RuleDAO. The approved-URL list lives in the session
 * object "wrsApproveUrlSetting". init and initSetting reload it from the database, and add, delete
 * and import change it only in memory, marking it changed. Only saveSetting writes it to the
 * database, and export sends it back as a text download. The "initSettingFromRule" session value,
 * set by initSetting, decides whether the setting handlers forward to "success" or "other".
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.WrsApproveUrlDAO;
import com.pelsavio.imss.ui.modelobjects.policy.WrsApproveUrlSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class RuleAttrWrsAction extends PolicyBaseAction {

    /**
     * Names are compared without regard to case, and any unknown name forwards to "success".
     * "importPage" shows the upload page, while "import" reads the uploaded file.
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        debugLog.debug("Enter executeAction() in RuleAttrWrsAction.");

        String methodName = mapping.getParameter();

        if (methodName.equalsIgnoreCase("init")) {
            return init(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("initSetting")) {
            return initSetting(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("save")) {
            return save(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("saveSetting")) {
            return saveSetting(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("cancelSetting")) {
            return cancelSetting(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("addWrsApproveUrl")) {
            return addWrsApproveUrl(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("delWrsApproveUrl")) {
            return delWrsApproveUrl(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("importPage")) {
            return importWrsApproveUrlListPage(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("import")) {
            return importWrsApproveUrlList(mapping, form, request, response);
        } else if (methodName.equalsIgnoreCase("export")) {
            return exportWrsApproveUrlList(mapping, form, request, response);
        } else {
            return mapping.findForward("success");
        }
    }

    /**
     * After filling the form from the rule, init makes sure a settings object is in the session
     * before loading it, so every later handler finds the same instance. The result of
     * initSettingFromDB is not kept, so anything loaded reaches the page only through that session
     * instance.
     */
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Rule tempRule = (Rule) getSessionObject(request, "tempRule");
        ((DynaActionForm) form).set("wrsLevel", tempRule.attribute.getWrsLevel());
        ((DynaActionForm) form).set("wrsEnableWhiteList", tempRule.attribute.getWrsEnableWhiteList());

        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
            setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);
        }
        WrsApproveUrlDAO.initSettingFromDB(wrsApproveSetting);

        return mapping.findForward("success");
    }

    public ActionForward initSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        debugLog.debug("Enter initList() in RuleAttrWrsAction.java");

        // A missing initFromRule parameter is stored as "". An empty value later sends saveSetting
        // and cancelSetting to "success", and any other value sends them to "other".
        String initSettingFromRule = request.getParameter("initFromRule");

        if (null == initSettingFromRule) {
            initSettingFromRule = "";
        }
        setSessionObject(request, "initSettingFromRule", initSettingFromRule);
        debugLog.debug("initSettingFromRule=" + initSettingFromRule);
        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
            setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);
        }

        WrsApproveUrlDAO.initSettingFromDB(wrsApproveSetting);
        debugLog.debug(wrsApproveSetting.print());
        debugLog.debug("Leave initList() in RuleAttrWrsAction.java");
        return mapping.findForward("success");
    }

    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }

        Rule tempRule = (Rule) getSessionObject(request, "tempRule");

        Integer wrsLevel = (Integer) ((DynaActionForm) form).get("wrsLevel");
        // A missing white-list flag switches the white list off, just as a missing level falls
        // back to 2.
        Boolean wrsEnable = (Boolean) ((DynaActionForm) form).get("wrsEnableWhiteList");
        if (null == wrsLevel) {
            // default level when none was submitted
            tempRule.attribute.setWrsLevel(2);
        } else {
            tempRule.attribute.setWrsLevel(wrsLevel);
        }

        if (null == wrsEnable) {
            tempRule.attribute.setWrsEnableWhiteList(false);
        } else {
            tempRule.attribute.setWrsEnableWhiteList(wrsEnable);
        }

        // In edit state the values are taken from "tempRule" rather than from the form, so the
        // defaults applied above also reach "tempRulePlus".
        if (UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT) {
            Rule tempRulePlus = (Rule) getSessionObject(request, "tempRulePlus");
            tempRulePlus.attribute.setWrsLevel(tempRule.attribute.getWrsLevel());
            tempRulePlus.attribute.setWrsEnableWhiteList(tempRule.attribute.getWrsEnableWhiteList());
            // The version is raised before serializing so the stored rule carries it. For example,
            // 7 is saved as 8, and is set back to 7 if serializing fails or updateRule does not
            // return 1.
            tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() + 1);
            
            if (tempRulePlus.serializeValue() == false) {
                tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            if (RuleDAO.updateRule(tempRulePlus, getCurrentAdmin(request).getName()) != 1) {
                tempRulePlus.setVersionNumber(tempRulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.policy.editRule", getCurrentAdmin(request).getName(),
                    tempRulePlus.getRuleName()));
            Utility.NotifyUpdatePolicyNow();
            // Copying the stored value back keeps "tempRule" the same as the saved rule.
            tempRule.setValue(tempRulePlus.getValue());
        }
        return mapping.findForward("success");
    }

    /**
     * Cancel is checked before any session or database work, so a cancelled save leaves the
     * in-memory list as it was. Only the route depends on the flag.
     */
    public ActionForward saveSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String initSettingFromRule = getInitSettingFromRule(request);
        if (isCancelled(request)) {
            if ("".equals(initSettingFromRule)) {
                return mapping.findForward("success");
            } else {
                return mapping.findForward("other");
            }
        }

        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
            setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);
        }

        debugLog.debug("Leave saveSetting() in RuleAttrWrsAction.java, setting: " + wrsApproveSetting.print());

        // The list is sorted in memory before it is saved, so the session object also keeps the
        // sorted order afterwards.
        wrsApproveSetting.sortWrsApproveUrlList();

        // A result of 0 counts as success, and any other value counts as failure.
        int result = WrsApproveUrlDAO.saveSettingToDB(wrsApproveSetting);

        // Messages are added only when the flag is empty. The "other" route gets no message
        // whether the save worked or not. If building a message or forward throws, the catch falls
        // back to the route chosen by the flag alone.
        try {
            if (result == 0) {
                if ("".equals(initSettingFromRule)) {
                    genErrors(request, "changeOK", "errors.saveSuccess");
                    return mapping.findForward("success");
                } else {
                    return mapping.findForward("other");
                }
            } else {
                if ("".equals(initSettingFromRule)) {
                    genErrors(request, "changeOK", "errors.saveFailure");
                    return mapping.findForward("failure");
                } else {
                    return mapping.findForward("other");
                }
            }
        } catch (Exception e) {
            debugLog.debug(e.getMessage());
            if ("".equals(initSettingFromRule)) {
                return mapping.findForward("success");
            } else {
                return mapping.findForward("other");
            }
        }
    }

    /**
     * Cancelling a setting only chooses the route; the session list keeps any unsaved edits.
     */
    public ActionForward cancelSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String initSettingFromRule = getInitSettingFromRule(request);
        if ("".equals(initSettingFromRule)) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("other");
        }
    }

    public ActionForward addWrsApproveUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String approvedUrl = request.getParameter("wrsApprovedURL");
        if (null == approvedUrl || "".equals(approvedUrl) || "".equals(validationUrlFormat(approvedUrl))) {
            return mapping.findForward("failure");
        }

        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
            setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);
        }

        int result = wrsApproveSetting.addApprovedUrl(approvedUrl, false);
        debugLog.debug("Result of addApprovedUrl: " + approvedUrl + " in RuleAttrWrsAction.java: " + result);
        // -1: list is full, -2: URL already in the list
        if (result == -1) {
            // The limit is passed as the message argument so the text can show the maximum number
            // of URLs.
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.wrs.whiteList.overNumLimit",
                   Integer.valueOf(WrsApproveUrlSettings.MAX_URLS)));
            return mapping.findForward("failure");
        }
        if (result == -2) {
            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.wrs.whiteList.existUrl"));
            return mapping.findForward("failure");
        }

        // The list is marked changed only when the add did not return -1 or -2.
        wrsApproveSetting.setHasChanged(true);

        return mapping.findForward("success");

    }

    /**
     * An empty selection fails before the session is touched. The list is marked changed only when
     * delApprovedUrl returns 0; any other result still forwards to "success".
     */
    public ActionForward delWrsApproveUrl(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String[] selected = (String[]) ((DynaActionForm) form).get("selectedApprovedUrl");
        if (null == selected || 0 == selected.length) {
            return mapping.findForward("failure");
        }

        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
            setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);
        }

        int result = wrsApproveSetting.delApprovedUrl(selected);
        if (0 == result) {
            wrsApproveSetting.setHasChanged(true);
        }
        return mapping.findForward("success");
    }

    public ActionForward importWrsApproveUrlListPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        debugLog.debug("Enter importWrsApproveUrlListPage() in RuleAttrWrsAction.java");
        // The path in "actionURL" is the target the import page receives for its upload.
        request.setAttribute("actionURL", "/importWrsApprovedUrl.imss");
        debugLog.debug("Leave importWrsApproveUrlListPage() in RuleAttrWrsAction.java");
        return mapping.findForward("success");
    }

    /**
     * A settings object created here is put in the session only at the end. If the invalid-data or
     * list-full path returns first, that new object and the URLs added to it are dropped. A
     * settings object that was already in the session is changed in place.
     */
    public ActionForward importWrsApproveUrlList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        debugLog.debug("Enter importWrsApproveUrlListSave() in RuleAttrWrsAction.java");
        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
        }
        String methodwrite = (String) ((DynaActionForm) form).get("methodwrite");
        if (null == methodwrite) {
            methodwrite = "";
        }

        FormFile importExm = (FormFile) ((DynaActionForm) form).get("importWrsApproveListFile");
        // A file with a blank name or zero size is rejected before anything is read or cleared.
        if (0 == importExm.getFileName().trim().length() || 0 == importExm.getFileSize()) {
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.interAddr.invalidUploadFile"));
            return mapping.findForward("failure");
        }

        InputStream inStream;
        inStream = importExm.getInputStream();
        // Lines are read using the platform's default character set.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));

        // Overwrite empties the list before any line is checked, so a file of only invalid lines
        // still leaves the list empty. Any other methodwrite value, including a missing one,
        // appends to the list.
        if (methodwrite.equalsIgnoreCase("overwrite")) {
            wrsApproveSetting.clearApproveList();
            wrsApproveSetting.setHasChanged(true);
        }

        String approvedUrl = "";
        String validateUrl = "";
        int result = 0;
        int index = 0;
        boolean exitInvaildData = false;

        while ((approvedUrl = reader.readLine()) != null) {
            if ("".equals(approvedUrl)) {
                continue;
            }

            validateUrl = this.validationUrlFormat(approvedUrl);

            if ("".equals(validateUrl)) {
                exitInvaildData = true;
                debugLog.error("During WTP approved list import, url:" + approvedUrl + " is invalid, skip");
                continue;
            }

            result = wrsApproveSetting.addApprovedUrl(validateUrl, true);

            debugLog.debug("Result of addApprovedUrl in RuleAttrWrsAction.java: " + result);

            // list is full
            if (result == -1) {
                break;
            }

            // URL already in the list
            if (result == -2) {
                continue;
            }

            index++;

        }

        // under the case of importing file with invalid format
        if (exitInvaildData) {

            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.wrs.whitelist.invalidUploadFileFormat"));

            return mapping.findForward("success");
        }

        // under the case of over the limit
        if (result == -1) {

            request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.wrs.whiteList.importOverNumLimit", Integer.valueOf(WrsApproveUrlSettings.MAX_URLS),
                    Integer.toString(index)));

            return mapping.findForward("success");
        }

        // The list is marked changed only if at least one URL was added.
        if (index > 0) {
            wrsApproveSetting.setHasChanged(true);
        }

        setSessionObject(request, "wrsApproveUrlSetting", wrsApproveSetting);

        debugLog.debug("Leave importWrsApproveUrlList() in RuleAttrWrsAction.java, setting: " + wrsApproveSetting.print());

        return mapping.findForward("success");

    }

    /**
     * Non-null, non-empty entries are joined with "\r\n" and the trailing separator is cut off.
     * For example, ["a.com", "b.org"] gives "a.com\r\nb.org". The text is written with the
     * platform's default character set, and the method returns the "failure" forward after the
     * body is written.
     */
    public ActionForward exportWrsApproveUrlList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        debugLog.debug("Enter exportWrsApproveUrlList() in RuleAttrWrsAction.java");
        WrsApproveUrlSettings wrsApproveSetting = (WrsApproveUrlSettings) getSessionObject(request, "wrsApproveUrlSetting");
        if (null == wrsApproveSetting) {
            wrsApproveSetting = new WrsApproveUrlSettings();
        }

        String strApprovedUrlList = "";
        ArrayList wrsApproveList = wrsApproveSetting.getWrsApproveUrlList();

        if (null != wrsApproveList) {
            for (int index = 0; index < wrsApproveList.size(); index++) {
                if (null != wrsApproveList.get(index) && !"".equals(wrsApproveList.get(index))) {
                    strApprovedUrlList += wrsApproveList.get(index) + "\r\n";
                }
            }

            if (0 != wrsApproveList.size()) {
                strApprovedUrlList = strApprovedUrlList.substring(0, strApprovedUrlList.length() - 2);
            }
        }

        // The disposition header makes the browser save the body as the file
        // wrsApprovedUrlList.txt.
        response.setHeader("Content-disposition", "attachment; filename=wrsApprovedUrlList.txt");
        response.setContentType("application/txt");

        try {
            OutputStream os = response.getOutputStream();
            os.write(strApprovedUrlList.getBytes());
            os.close();
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }

        debugLog.debug("Leave exportWrsApproveUrlList() in RuleAttrWrsAction.java");
        return mapping.findForward("failure");
    }

    /**
     * A missing session value is read as "", which selects the "success" routes.
     */
    private String getInitSettingFromRule(HttpServletRequest request) {
        String fromRule = (String) getSessionObject(request, "initSettingFromRule");
        return (null == fromRule) ? "" : fromRule;
    }

    private String validationUrlFormat(String approvedUrl) {

        int pos = approvedUrl.indexOf("://", 0);
        if (pos != -1) {
            approvedUrl = approvedUrl.substring(pos + "://".length(), approvedUrl.length());
        }
        pos = approvedUrl.indexOf("/", 0);
        if (pos != -1) {
            approvedUrl = approvedUrl.substring(0, pos);
        }
        pos = approvedUrl.indexOf(":", 0);
        if (pos != -1) {
            approvedUrl = approvedUrl.substring(0, pos);
        }

        if ("".equals(approvedUrl) || "*".equals(approvedUrl)) {
            return "";
        } else {
            if (Utility.isIPAddrValid(approvedUrl) || Utility.CheckDomainName(approvedUrl, true)) {
                return approvedUrl;
            } else {
                return "";
            }
        }
    }
}
