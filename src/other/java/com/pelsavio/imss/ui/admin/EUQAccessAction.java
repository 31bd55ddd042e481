/*
 * Handles the admin page for end-user quarantine access: its settings and the list of LDAP groups
 * that are granted access. The mapping parameter selects initSearch or process, and process then
 * dispatches on the form's actionType to search, mode switching, add, delete or save. Four
 * ArrayLists in the HTTP session carry state between requests. tmpLdapGrps holds search or browse
 * results, selectedLdapGrps the groups shown as chosen, and addLdapGrps and deleteLdapGrps the
 * pending changes not yet saved. initSearch must run first, because it creates these lists and the
 * other handlers assume they exist.
 */
package com.pelsavio.imss.ui.admin;

import com.pelsavio.imss.ui.modelobjects.admin.EUQLdapDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Every handler forwards through the mapping and sets the request attribute euqAdminMode, which
 * tells the page whether to show search or browse content.
 */
public class EUQAccessAction extends AdminBaseAction
{
    /**
     * Dispatches on the mapping's configured parameter, compared case-insensitively. Any value
     * other than initSearch or process forwards to success and changes nothing.
     */
    public ActionForward executeAction(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    throws Exception
    {
        debugLog.debug("Enter executeAction() in EUQAccessAction.");

        String subAction = mapping.getParameter();
        debugLog.info("subAction='" + subAction + "' in executeAction().");

        if (subAction.equalsIgnoreCase("initSearch"))
        {
            return initSearch(mapping, form, request, response);
        }
        else if (subAction.equalsIgnoreCase("process"))
        {
            return process(mapping, form, request, response);
        }
        else
        {
            return mapping.findForward("success");
        }
    }

    /**
     * The search and browse variants of add, delete and save share one handler each. That handler
     * reads actionType again and uses its prefix to put the page back in the mode it came from.
     */
    public ActionForward process(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws Exception
    {
        debugLog.debug("Enter process() in EUQAccessAction.");

        String actionType = (String) ((DynaActionForm) form).get("actionType");
        debugLog.info("actionType in form='" + actionType + "' in process().");

        if (actionType.equalsIgnoreCase("search"))
        {
            return search(mapping, form, request, response);
        }
        else if (actionType.equalsIgnoreCase("switchToSearch")
                 || actionType.equalsIgnoreCase("switchToBrowse"))
        {
            return ldapQuerySwitch(mapping, form, request, response);
        }
        else if (actionType.equalsIgnoreCase("searchAdd")
                 || actionType.equalsIgnoreCase("browseAdd"))
        {
            return add(mapping, form, request, response);
        }
        else if (actionType.equalsIgnoreCase("searchDelete")
                 || actionType.equalsIgnoreCase("browseDelete"))
        {
            return delete(mapping, form, request, response);
        }
        else if (actionType.equalsIgnoreCase("searchSave")
                 || actionType.equalsIgnoreCase("browseSave"))
        {
            return save(mapping, form, request, response);
        }
        else
        {
            return mapping.findForward("success");
        }
    }

    /**
     * Resets the session state and loads the stored settings into the form, starting the page in
     * search mode.
     */
    public ActionForward initSearch(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
    throws Exception
    {
        //set default mode as search
        request.setAttribute("euqAdminMode", "search");

        // One-element arrays act as out parameters that getEUQSettings fills. The StringBuffer
        // receives the login message in the same way.
        boolean enabled[] = new boolean[1];
        int keepDays[] = new int[1];
        boolean enableAll[] = new boolean[1];
        int maxApprovedSenders[] = new int[1];
        StringBuffer loginMsg = new StringBuffer();

        // If objects not exist, new in the session, or clear them.
        ArrayList tmpLdapGrps = (ArrayList) getSessionObject(request, "tmpLdapGrps");
        // An existing list is reused and cleared rather than replaced, so the session keeps the
        // same object. Entering the page this way drops any unsaved adds or deletes.
        if (tmpLdapGrps == null)
        {
            tmpLdapGrps = new ArrayList();
            setSessionObject(request, "tmpLdapGrps", tmpLdapGrps);
        }
        // Clear temporary LDAP groups for store the search or browse results.
        tmpLdapGrps.clear();

        // getEUQSettings refills this list from the database, so after initSearch it holds exactly
        // the stored groups.
        ArrayList selectedLdapGrps = (ArrayList) getSessionObject(request, "selectedLdapGrps");
        if (selectedLdapGrps == null)
        {
            selectedLdapGrps = new ArrayList();
            setSessionObject(request, "selectedLdapGrps", selectedLdapGrps);
        }
        // Clear selected LDAP groups, which are from database, used for save/delete.
        selectedLdapGrps.clear();

        ArrayList deleteLdapList = (ArrayList) getSessionObject(request, "deleteLdapGrps");
        if (deleteLdapList == null)
        {
            deleteLdapList = new ArrayList();
            setSessionObject(request, "deleteLdapGrps", deleteLdapList);
        }
        // Clear LDAP group names, which are deleted but not yet saved.
        deleteLdapList.clear();

        ArrayList addLdapList = (ArrayList) getSessionObject(request, "addLdapGrps");
        if (addLdapList == null)
        {
            addLdapList = new ArrayList();
            setSessionObject(request, "addLdapGrps", addLdapList);
        }
        // Clear LDAP group names, which are added but not yet saved.
        addLdapList.clear();

        // Get data from database.
        if (EUQLdapDAO.getEUQSettings(enabled,
                                      keepDays,
                                      loginMsg,
                                      maxApprovedSenders,
                                      enableAll,
                                      selectedLdapGrps) != 1)
        {
            // A result other than 1 is only logged. The form is still filled, and any value the
            // call did not set stays false, 0 or an empty message.
            debugLog.error("Get euq setting failed in EUQAccessAction!");
        }

        debugLog.debug("Get euq settings: enabled=" + enabled[0] + ", loginMsg='" + loginMsg + "', maxApprovedSenders=" + maxApprovedSenders[0]);

        // Set data to form.
        ((DynaActionForm) form).set("enableAccess", enabled[0]);
        ((DynaActionForm) form).set("keepDays", keepDays[0]);
        ((DynaActionForm) form).set("maxApprovedSenders", maxApprovedSenders[0]);
        ((DynaActionForm) form).set("euqLoginMsg", loginMsg.toString());
        ((DynaActionForm) form).set("enableAll", enableAll[0]);

        // The DynaActionForm.set calls above box the primitives. The form properties must
        // therefore be declared with matching Boolean, Integer and String types.
        return mapping.findForward("success");
    }

    /**
     * Queries the LDAP server for groups that match the entered text and stores the matches in
     * tmpLdapGrps for display.
     */
    public ActionForward search(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws Exception
    {
        request.setAttribute("euqAdminMode", "search");

        // The trimmed text always ends with a wildcard. For example, "sales" becomes "sales*",
        // "sales*" stays as it is, and blank input becomes "*", which matches everything.
        String searchString = ((String) ((DynaActionForm) form).get("ldapSearchString")).trim();

        if (searchString.length() == 0 || searchString.charAt(searchString.length() - 1) != '*')
        {
            searchString += "*";
        }

        // Previous results are cleared first, so the list shows only this query's matches. It
        // stays empty when LDAP is not configured.
        ArrayList tmpLdapGrps = (ArrayList) getSessionObject(request, "tmpLdapGrps");
        tmpLdapGrps.clear();

        // Get LDAP server setting in order to query LDAP server.
        LDAPAccess ldapAccess = LDAPAccess.getInstance();
        // When no LDAP settings exist or LDAP is disabled, no query runs and the page shows an
        // empty result list without an error.
        if (ldapAccess != null && ldapAccess.isEnabled())
        {
            // The native search takes the pattern as UTF-8 bytes, so non-ASCII group names survive
            // the call.
            byte[] content = searchString.getBytes("UTF-8");
            int error = 0;
            // A nonzero return means the search failed. Codes 206 and 207 get a localized
            // size-limit or time-limit message, and any other code forwards with no message.
            if ((error = LdapJNI.searchLDAPUTF8(ldapAccess.getVenderType(), ldapAccess.getAuthMode(),
                                                ldapAccess.getHost(), ldapAccess.getPort(),
                                                ldapAccess.getUsername(), ldapAccess.getPassword(),
                                                ldapAccess.getBaseDN(),
                                                content, true, tmpLdapGrps)) != 0)
            {
                if (error == 206)
                {
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
                }
                if (error == 207)
                {
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
                }
                return mapping.findForward("success");
            }

            return mapping.findForward("success");
        }
        else
        {
            return mapping.findForward("success");
        }
    }

    /**
     * Switches the page between search and browse mode. Switching always clears the previous
     * results.
     */
    public ActionForward ldapQuerySwitch(ActionMapping mapping,
                                         ActionForm form,
                                         HttpServletRequest request,
                                         HttpServletResponse response)
    throws Exception
    {
        String actionType = (String) ((DynaActionForm) form).get("actionType");

        debugLog.debug("enabled=" + (Boolean) ((DynaActionForm) form).get("enableAccess"));

        ArrayList tmpLdapGrps = (ArrayList) getSessionObject(request, "tmpLdapGrps");
        tmpLdapGrps.clear();

        // Set euqAdminMode in page to display proper content and buttons.
        if (actionType.equalsIgnoreCase("switchToSearch"))
        {
            // Search mode only clears the results. The list stays empty until the user runs a
            // search.
            request.setAttribute("euqAdminMode", "search");
        }
        else if (actionType.equalsIgnoreCase("switchToBrowse"))
        {
            request.setAttribute("euqAdminMode", "browse");

            // Get LDAP server setting in order to query LDAP server.
            LDAPAccess ldapAccess = LDAPAccess.getInstance();
            // Browse mode needs enabled LDAP settings; without them the page opens in browse mode
            // with nothing listed.
            if (ldapAccess == null || !ldapAccess.isEnabled())
            {
                return mapping.findForward("success");
            }

            int error = 0;
            // browseLDAP fills tmpLdapGrps directly. Its error codes are handled the same way as
            // in search.
            if ((error = LdapJNI.browseLDAP(ldapAccess.getVenderType(), ldapAccess.getAuthMode(),
                                            ldapAccess.getHost(), ldapAccess.getPort(),
                                            ldapAccess.getUsername(), ldapAccess.getPassword(),
                                            ldapAccess.getBaseDN(),
                                            true, tmpLdapGrps)) != 0)
            {
                if (error == 206)
                {
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
                }
                if (error == 207)
                {
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
                }
                return mapping.findForward("success");
            }
        }

        return mapping.findForward("success");
    }

    /**
     * Moves the groups checked in the result list into the selected list and records each real
     * addition as a pending change.
     */
    public ActionForward add(ActionMapping mapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response)
    throws Exception
    {
        String actionType = (String) ((DynaActionForm) form).get("actionType");

        String[] selected = (String[]) ((DynaActionForm) form).get("ldapGrpSelected");

        ArrayList selectedLdapGrps = (ArrayList) getSessionObject(request, "selectedLdapGrps");
        ArrayList deleteLdapList = (ArrayList) getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList) getSessionObject(request, "addLdapGrps");

        // Names already in selectedLdapGrps are skipped, so a name checked twice is added only
        // once.
        for (int i = 0; i < selected.length; i++)
        {
            if (!selectedLdapGrps.contains(selected[i]))
            {
                selectedLdapGrps.add(selected[i]);

                // Re-adding a group whose deletion is still pending just cancels that deletion.
                // For example, if G was deleted and then added back, G leaves deleteLdapGrps and
                // never enters addLdapGrps, so a save does not touch G.
                if (deleteLdapList.contains(selected[i]))
                {
                    deleteLdapList.remove(selected[i]);
                }
                else
                {
                    addLdapList.add(selected[i]);
                }
            }
        }

        if (actionType.equalsIgnoreCase("searchAdd"))
        {
            request.setAttribute("euqAdminMode", "search");
        }
        else if (actionType.equalsIgnoreCase("browseAdd"))
        {
            request.setAttribute("euqAdminMode", "browse");
        }
        return mapping.findForward("success");
    }

    /**
     * Removes groups from the selected list and records each removal as a pending change.
     */
    public ActionForward delete(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
    throws Exception
    {
        String actionType = (String) ((DynaActionForm) form).get("actionType");

        ArrayList selectedLdapGrps = (ArrayList) getSessionObject(request, "selectedLdapGrps");
        ArrayList deleteLdapList = (ArrayList) getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList) getSessionObject(request, "addLdapGrps");

        // The submitted values are positions in selectedLdapGrps, written as strings, not group
        // names.
        String[] selectedDeleteGroups = (String[]) ((DynaActionForm) form).get("selectedDeleteGroups");
        for (int i = 0; i < selectedDeleteGroups.length; i++)
        {
            int deleteLdap = Utility.getIntFromStr(selectedDeleteGroups[i]);
            // Each removal shifts later entries one place left, so the submitted positions must be
            // in ascending order. For example, with [A,B,C,D] and positions "1","3": first B is
            // removed, giving [A,C,D], then 3-1=2 removes D.
            deleteLdap -= i;//Since selected list size will decrease when delete, the index should decrease.

            String deleteLdapStr = (String) selectedLdapGrps.get(deleteLdap);

            // deleteLdap is an int, so this removes by position. The calls on addLdapList below
            // remove by value.
            selectedLdapGrps.remove(deleteLdap);

            // A group that was added and not yet saved is simply dropped from the add list. The
            // database never held it, so it needs no pending delete.
            if (addLdapList.contains(deleteLdapStr))
            {
                addLdapList.remove(deleteLdapStr);
            }
            else
            {
                deleteLdapList.add(deleteLdapStr);
            }
        }
        // Clear the submitted selection.
        ((DynaActionForm) form).set("selectedDeleteGroups", null);

        // The submitted positions were cleared just above, so a repeated request cannot apply them
        // to the now-shorter list.
        if (actionType.equalsIgnoreCase("searchDelete"))
        {
            request.setAttribute("euqAdminMode", "search");
        }
        else if (actionType.equalsIgnoreCase("browseDelete"))
        {
            request.setAttribute("euqAdminMode", "browse");
        }
        return mapping.findForward("success");
    }

    /**
     * Validates the form, writes the settings and pending group changes to the database, and
     * reports the outcome.
     */
    public ActionForward save(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response)
    throws Exception
    {
        String actionType = (String) ((DynaActionForm) form).get("actionType");
        String loginMsg = (String) ((DynaActionForm) form).get("euqLoginMsg");

        // Login message is limited to 1000 characters.
        if (loginMsg.length() > 1000)
        {
            // An overlong message forwards to failure before anything is written. The mode is
            // forced to search whatever mode the request came from.
            request.setAttribute("euqAdminMode", "search");
            request.setAttribute("errorMsg", errorsRB.getMessage("error.admin.euq.longLoginMsg"));
            return mapping.findForward("failure");
        }

        ArrayList deleteLdapList = (ArrayList) getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList) getSessionObject(request, "addLdapGrps");

        boolean enabled;
        // A missing enableAccess value is treated as false. enableAll below follows the same rule.
        if ((Boolean) ((DynaActionForm) form).get("enableAccess") == null)
        {
            enabled = false;
        }
        else
        {
            enabled = ((Boolean) ((DynaActionForm) form).get("enableAccess"));
        }
        boolean enableAll;
        if ((Boolean) ((DynaActionForm) form).get("enableAll") == null)
        {
            enableAll = false;
        }
        else
        {
            enableAll = ((Boolean) ((DynaActionForm) form).get("enableAll"));
        }

        debugLog.debug("enableAccess=" + (Boolean) ((DynaActionForm) form).get("enableAccess"));
        // keepDays and maxApprovedSenders are unboxed directly, so these form properties must hold
        // non-null Integer values.
        int keepDays = (Integer) ((DynaActionForm) form).get("keepDays");
        int maxApprovedList = (Integer) ((DynaActionForm) form).get("maxApprovedSenders");

        // Save data to database.
        if (EUQLdapDAO.setEUQSettings(enabled,
                                      keepDays,
                                      loginMsg,
                                      maxApprovedList,
                                      enableAll,
                                      addLdapList,
                                      deleteLdapList) != 1)
        {
            // setEUQSettings receives only the pending add and delete lists, not selectedLdapGrps,
            // so the database changes by exactly those differences. A result of 1 means success,
            // and on any other result the pending lists are kept.
            debugLog.error("Save euq setting failed in EUQAccessAction!");
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.saveFailure"));
        }
        else
        {
            // On success a UI log event and a localized success message are recorded.
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.modifyEuqSetting"));
            genErrors(request, "changeOK", "errors.saveSuccess");

            // The pending add and delete lists are cleared only after a successful save, so
            // unsaved edits are kept when the save fails.
            deleteLdapList.clear();
            addLdapList.clear();
        }

        // The page returns to the mode given by the save's prefix. Any other actionType leaves
        // euqAdminMode unset.
        if (actionType.equalsIgnoreCase("searchSave"))
        {
            request.setAttribute("euqAdminMode", "search");
        }
        else if (actionType.equalsIgnoreCase("browseSave"))
        {
            request.setAttribute("euqAdminMode", "browse");
        }

        // restartService(3) runs after every save that passes validation, whether or not the
        // database write succeeded. The request then forwards to save rather than success.
        Utility.restartService(3);
        return mapping.findForward("save");
    }
}
