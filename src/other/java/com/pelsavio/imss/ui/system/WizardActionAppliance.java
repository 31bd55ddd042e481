package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.admin.ImssPr;
import com.pelsavio.imss.ui.modelobjects.admin.TmLicense;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.ipfilter.IPFilterDAO;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.jni.PrJNI;
import com.pelsavio.imss.ui.modelobjects.jni.WzrdJNI;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;
import com.pelsavio.imss.ui.modelobjects.system.ConnNTP;
import com.pelsavio.imss.ui.modelobjects.system.ConnTMCM;
import com.pelsavio.imss.ui.modelobjects.system.DeviceInfo;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;
import com.pelsavio.imss.ui.modelobjects.system.NotiSetting;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;
import com.pelsavio.imss.ui.modelobjects.system.PostfixDAO;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfo;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfoDAO;
import com.pelsavio.imss.ui.modelobjects.system.WzrDeploy;
import com.pelsavio.imss.ui.policy.InterAddrSubAction;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * The session helpers, resource bundles such as errorsRB and systemRB, debugLog, rootPath,
 * logUiEvt and the permission checks used throughout come from SystemBaseAction or its ancestors.
 * Apart from the constant step numbers this class keeps no instance fields, so all wizard state
 * lives in the session between requests.
 */
public class WizardActionAppliance extends SystemBaseAction
{
    /**
     * Page indexes in wizard order. gotoNextPage advances by adding 1, so the values must stay
     * consecutive and in page order, and gotoPage, readPage, gotoPrevPage and gotoNextPage
     * hard-code 10 as the last valid index; readForm and writeForm switch on these constants to
     * pick a page's handler.
     */
    private final int STEP_0_WELCOME = 0;
    private final int STEP_CW_SYS = 1;
    private final int STEP_CW_ROLE = 2;
    private final int STEP_CW_SMTP = 3;

    
    /**
     * Pages after the SMTP step continue the numbering up to STEP_7_REVIEW, which is 10 and is the
     * page gotoNextPage refuses to advance from.
     */
    private final int STEP_1_NOTI = 4;
    private final int STEP_2_UPDATE = 5;
    private final int STEP_3_LDAP = 6;
    private final int STEP_4_INTERADDR = 7; 
    private final int STEP_5_TMCM = 8;
    private final int STEP_6_PRODUCT = 9;
    private final int STEP_7_REVIEW = 10;

    
    // Temporary file the timezone script writes its output to.
    private static final String TIMEZONE_TEMPFILE = "/tmp/adminui_timezone"; 

    /**
     * Runs the shell script and returns true only when it exits with status 0; a missing script,
     * an interrupted wait or any other exception gives false. Every call starts a new process, and
     * the result chooses between the multi-interface and single-interface branches in readSysForm,
     * writeSysForm and readDeployForm and between the two timezone commands in
     * setTimeZoneSettings.
     */
    private boolean isIMSVA()
    {
        try
        {
            String cmd[] = new String[1];
            cmd[0] = new String("/opt/trend/imss/script/is_imsva.sh");

            // waitFor must return before exitValue is read, because exitValue throws
            // IllegalThreadStateException while the process is still running.
            Process p = Runtime.getRuntime().exec(cmd);
            p.waitFor();

            if (p.exitValue() != 0)
                return false;

            return true;
        }
        catch (Exception err)
        {
            return false;
        }
    }
    /**
     * @param mapping
     *            Action mapping.
     * @param form
     *            Action form.
     * @param request
     *            Http request.
     * @param response
     *            Http response.
     * @return Action forward.
     * @throws Exception -
     * 				if an error occurred
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // The sub-action comes from the parameter attribute of the Struts action mapping, not from
        // the request, so each configured mapping is tied to one branch below; names are compared
        // ignoring case.
        String subAction = mapping.getParameter();
        debugLog.debug("Enter executeAction() in WizardAction. action: [" + subAction + "]");

        if (subAction.equalsIgnoreCase("init"))
        {
            return init(mapping, form, request, response);
        }
        else if (subAction.equalsIgnoreCase("afterRegister"))
        {
            // modifyPermissionCheck returns null when the user may modify settings and otherwise a
            // forward, which is returned instead of running the handler; only afterRegister and
            // save are guarded this way.
            ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
            return (actforward == null ? afterRegister(mapping, form, request, response) : actforward);
        }
        else if (subAction.equalsIgnoreCase("save"))
        {
            ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
            return (actforward == null ? save(mapping, form, request, response) : actforward);
        }
        else if (subAction.equalsIgnoreCase("init_ldap"))
        {
            // init_ldap loads LDAP groups for the internal address page; the boolean argument
            // selects the LDAP variant in initAddr, addAddr and searchAddr.
            return initAddr(mapping, form, request, response, true);
        }
        else if (subAction.equalsIgnoreCase("add_Addr"))
        {
            return addAddr(mapping, form, request, response, false);
        }
        else if (subAction.equalsIgnoreCase("saveImport"))
        {
            return saveImport(mapping, form, request, response);
        }
        else if (subAction.equalsIgnoreCase("del_Addr"))
        {           
            return delAddr(mapping, form, request, response, false);
        }
        else if (subAction.equalsIgnoreCase("ldap_add_Addr"))
        {
            return addAddr(mapping, form, request, response, true);
        }
        else if (subAction.equalsIgnoreCase("ldap_del_Addr"))
        {           
            return delAddr(mapping, form, request, response, true);
        }
        else if (subAction.equalsIgnoreCase("ldap_search_Addr"))
        {           
            return searchAddr(mapping, form, request, response, true);
        }

        else if (subAction.equalsIgnoreCase("review"))
        {
            return review(mapping, form, request, response);
        }

        /* for Advanced MTA Settings */
        else if (subAction.equalsIgnoreCase("addRelay"))
        {
            return addRelay(mapping, form, request, response);
        }
        else if (subAction.equalsIgnoreCase("removeRelay"))
        {
            return removeRelay(mapping, form, request, response);
        }
        else if (subAction.equalsIgnoreCase("saveImportRelay"))
        {
            return saveImportRelay(mapping, form, request, response);
        }
        else
        {
            // Any name not matched above is taken as a page number string such as 3, which
            // gotoPage parses and combines with the direct request parameter.
            return gotoPage(mapping, form, request, response, subAction);
        }
    }

    public ActionForward afterRegister(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        debugLog.debug("Enter afterRegister()");
        // Makes one native call and forwards to success; nothing from the form or the session is
        // read or written.
        WzrdJNI.afterRegister();
        return mapping.findForward("success");
    }

    /*******************************************************************************
     * Method: saveImportRelay
     * Description: Imports relay domains from an uploaded file.
     * Parameters: 
     * 1. mapping - Action Mapping
     * 2. form - Action Form
     * 3. request - HTTP request
     * 4. response - HTTP response
     * Return Value: ActionForward Object
     ******************************************************************************/
    public ActionForward saveImportRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter saveImportRelay() in WizardAction");
        // Merge mode is used only when MergeOption equals merge ignoring case; null or any other
        // value makes a non-empty import replace the session list.
        String MergeOption = (String)((DynaActionForm)form).get("MergeOption");
        boolean Merge = false;
        ArrayList importData = new ArrayList();

        if ((MergeOption != null) && MergeOption.equalsIgnoreCase("merge"))
            Merge = true;
            
        FormFile file = (FormFile) ((DynaActionForm) form).get("ImportFile");

        // A missing upload, a blank file name or a zero-byte file sets errorMsg and returns
        // failure before the session list is touched.
        if ((file == null) || (file.getFileName().trim().length() == 0) || (file.getFileSize() == 0))
        {
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.sys.mta.invalidUploadFile"));
            return mapping.findForward("failure");
        }
        
        if (file != null)
        {
            debugLog.debug("start to get relay from file");
            InputStream stream = file.getInputStream();
            // InputStreamReader is built without a charset, so the upload is decoded with the
            // platform default; one domain per line is expected.
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            
            try {
                String line;
                while ((line = br.readLine()) != null)
                {
                    // Each line is trimmed, dropped when Utility.CheckDomainName rejects it, and
                    // added only if the import list does not already hold it, so a file naming
                    // a.com twice contributes one entry.
                    line = line.trim(); 
                    
                    if (!Utility.CheckDomainName(line, true))
                        continue;
                    
                    if (!importData.contains(line))
                        importData.add(line);
                }           
            
            } catch ( Exception e ) {
                // A read error ends the loop but keeps the lines collected so far, which are still
                // merged or used as the replacement below.
                debugLog.debug("Error reading Uploaded Relay file"); 
            }
            
            debugLog.debug("new relay count: " + importData.size());
            
        }
        
        // The relay list must already be in the session, where writeSmtpForm puts it when the SMTP
        // page is shown; it is changed in place and stored again afterwards.
        ArrayList relayDomains = (ArrayList)getSessionObject(request, "relayDomains");
        
        debugLog.debug("current relay count: " + relayDomains.size());
    
        // An upload with no valid domains leaves the session list as it was, even in replace mode.
        // Example: a session list of a.com and b.com with a file of b.com and c.com becomes a.com,
        // b.com, c.com when merging and b.com, c.com when replacing.
        if (importData.size() > 0)
        {   
            if (!Merge) {
                relayDomains.clear();
                for (int i = 0; i < importData.size(); i++)
                    relayDomains.add(importData.get(i));
            } else {
                // remove duplicate data
                for (int i = 0; i < importData.size(); i++)
                {
                    // Merging keeps the existing order and appends only domains not yet present;
                    // contains uses String equality, so names differing only in case are kept as
                    // separate entries.
                    if (!relayDomains.contains((String)importData.get(i)))
                        relayDomains.add(importData.get(i));
                }
            }
        }
        
        debugLog.debug("new relay count: " + relayDomains.size());
    
        setSessionObject(request, "relayDomains", relayDomains);
        return mapping.findForward("success");
    }
    
    /*******************************************************************************
     * Method: addRelay
     * Description: TO add new relay domain
     * Parameters: 
     * 1. mapping - Action Mapping
     * 2. form - Action Form
     * 3. request - HTTP request
     * 4. response - HTTP response
     * Return Value: ActionForward Object
     ******************************************************************************/
    public ActionForward addRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter addRelay() in WizardAction");
        // When the relay list is missing from the session nothing is added and no list is put on
        // the request; the forward is success either way.
        ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
        if (relayDomains != null)
        {
            String newDomain = (String) ((DynaActionForm) form).get("addDomainStr");

            // Blank input and exact duplicates are ignored; the value is compared and stored as
            // submitted, without trimming.
            if (newDomain.trim().length() != 0 && !relayDomains.contains(newDomain))
            {
                relayDomains.add(newDomain);
                setSessionObject(request, "relayDomains", relayDomains);
            }
            
            ((DynaActionForm) form).set("addDomainStr", "");
            // The input field is cleared just above so the page redisplays empty, and the list is
            // exposed as a request attribute for rendering.
            request.setAttribute("relayDomains", relayDomains);
        }
        
        return mapping.findForward("success");
    }
    
    /*******************************************************************************
     * Method: removeRelay
     * Description: Removes the selected relay domains.
     * Parameters: 
     * 1. mapping - Action Mapping
     * 2. form - Action Form
     * 3. request - HTTP request
     * 4. response - HTTP response
     * Return Value: ActionForward Object
     ******************************************************************************/
    public ActionForward removeRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        debugLog.debug("Enter removeDomain() in MTASettingAction");
        ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
        if (relayDomains != null)
        {
            // selectedRelayDomains holds the values of the ticked boxes; ArrayList.remove(Object)
            // drops the first equal element, and addRelay and saveImportRelay never insert a value
            // already present.
            String[] selected = (String[]) ((DynaActionForm) form).get("selectedRelayDomains");

            for (int i = 0; i < selected.length; i++)
            {
                if (relayDomains.contains(selected[i]))
                {
                    relayDomains.remove(selected[i]);
                    setSessionObject(request, "relayDomains", relayDomains);
                }
            }
            
            request.setAttribute("relayDomains", relayDomains);
        }
        
        return mapping.findForward("success");        
    }
    
    public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Starts a fresh wizard run: state cached by an earlier run is dropped so the pages reload
        // from configuration, the page counter returns to 0, and the current hostname and
        // activation codes are captured for later comparison.
        debugLog.debug("Enter init() in WizardAction.");
        Integer p; 
            
        // Cleanup the SessionFrom
        removeSessionObject(request, "wizardDeploy");
        // Each cached page object and each value typed on the system page is removed. The timezone
        // keys wizTZCont, wizTZRegn and wizTZCity are left in place, so writeSysForm shows the
        // timezone cached by an earlier run instead of running the script again.
        removeSessionObject(request, "wizardNtpSession");
        removeSessionObject(request, "relayDomains");
        removeSessionObject(request, "transportList");
        removeSessionObject(request, "wizardNoti");
        removeSessionObject(request, "wizardUpdate");
        removeSessionObject(request, "wizardLDAP");
        removeSessionObject(request, "wizardInterAddrList");
        removeSessionObject(request, "wizardRuleRouteLDAPGrps");
        removeSessionObject(request, "wizardTMCM");
        
        removeSessionObject(request, "wizTmDistance");

        removeSessionObject(request, "wizIpAddr");
        removeSessionObject(request, "wizIpMask");
        removeSessionObject(request, "wizGateway");
        removeSessionObject(request, "wizPriDns");
        removeSessionObject(request, "wizSecDns");
        removeSessionObject(request, "wizMasterOrSlave");
        removeSessionObject(request, "wizMasterIP");
        removeSessionObject(request, "wizdevice");

        // The postfix object must already be in the session. Emptying its transport list here,
        // together with removing transportList above, makes writeSmtpForm call initDelivery on its
        // next visit and reload domain based delivery from configuration.
        Postfix postfix = (Postfix) getSessionObject(request, "postfix");
        postfix.setTransportList(new ArrayList());

        
        // Caches the installed activation codes, so readProductForm checks only codes the user
        // changed and savePrValue activates only codes that differ from the installed ones.
        initPrValue(form, request);

        p = new Integer(0);

        // Start the wizard from the welcome page
        setSessionObject(request, "wizardCurrentPage", p);
        
        // The native call fills the list; an empty result gives an empty hostname, which is still
        // cached as wizHostName so writeSysForm does not query again.
        ArrayList val = new ArrayList();
        WzrdJNI.getHostname(val);
        String strVal = "";
        if (val.size() > 0)
            strVal = val.get(0).toString();
        debugLog.error("WzrdJNI.getHostname returns: [" + strVal + "]");

        setSessionObject(request, "wizHostName", strVal);

        return mapping.findForward("success");
    }
    
    /**
     * Loads the internal address page data into the session under the given key; exceptions from
     * the shared sub-action are only logged, and the init forward is returned in every case so the
     * page redisplays.
     */
    public ActionForward initAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
    {
        try
        {
            if (isLDAP)
            {
                // The LDAP variant fills the group list kept under its own key, the one searchAddr
                // clears and refills, not the address list.
                InterAddrSubAction.ldap(mapping, form, request, response, "wizardRuleRouteLDAPGrps");
            } else {
                InterAddrSubAction.initForWazard(mapping, form, request, response, "wizardInterAddrList");
            }
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        return mapping.findForward("init");
    }
    
    public ActionForward addAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
    {
        try
        {
            if (isLDAP)
            {
                // Both variants add to wizardInterAddrList, so LDAP entries and plain domains end
                // up in the one list that save persists through InterAddrSubAction.save.
                InterAddrSubAction.addLDAP(mapping, form, request, response, "wizardInterAddrList");
            } else {
                InterAddrSubAction.addDomain(mapping, form, request, response, "wizardInterAddrList");
            }
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        return mapping.findForward("init");
    }
    
    public ActionForward delAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
    {
        try
        {
            // isLDAP is not used; deletion works on the shared list however the entry was added.
            InterAddrSubAction.del(mapping, form, request, response, "wizardInterAddrList");
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        return mapping.findForward("init");
    }

    /**
     * Save imported data.
     * @param mapping Action mapping.
     * @param form Action form.
     * @param request Http request.
     * @param response Http response.
     * @return Action forward.
     */
    public ActionForward saveImport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        debugLog.debug("Enter saveImport() in InterAddrAction");
        try
        {
            // Imports into the same wizard address list key; unlike the other address handlers it
            // forwards to success, and errors are only logged.
            InterAddrSubAction.saveImport(mapping, form, request, response, "wizardInterAddrList");
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        return mapping.findForward("success");
        
    }

    public ActionForward searchAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
    {
        try
        {
            //get LDAP config
            ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
            // The LDAP settings come from the wizard's session copy, created by writeLDAPForm or
            // by skipping the LDAP page. Without it, or with neither server enabled, the page
            // reloads without searching.
            if (ct == null)
                return mapping.findForward("init");
            
            boolean ldap1Enabled = ct.getValue("enable").equalsIgnoreCase("yes");
            boolean ldap2Enabled = ct.getValue("enable_2").equalsIgnoreCase("yes");
            
            debugLog.debug("ldap1Enabled=" + ldap1Enabled + ", ldap2Enabled=" + ldap2Enabled);
            if (!ldap1Enabled && !ldap2Enabled)
                return mapping.findForward("init");
                
            // getIntFromStr turns the stored vendor and authentication settings into the integers
            // the native search takes; host and port depend on the server chosen below.
            int venderType = Utility.getIntFromStr(ct.getValue("LDAP_type"));
            int authType = Utility.getIntFromStr(ct.getValue("authentication"));
            String host = "";
            // 389 is only a starting value; both branches overwrite it with the configured port of
            // the chosen server.
            int port = 389;
            String adminAccount = ct.getValue("userDN");
            String password = ct.getTrueAdminPassword();            
            String baseDN = ct.getValue("baseDN");
            
            // Server 1 is used whenever it is enabled; server 2 is searched only when server 1 is
            // disabled, even if both are enabled.
            if (!ldap1Enabled)
            {
                //select ldap2
                host = ct.getValue("host_2");
                port = Utility.getIntFromStr(ct.getValue("port_2"));
            } else {                
                //select ldap1
                host = ct.getValue("host");
                port = Utility.getIntFromStr(ct.getValue("port"));
            }  
            
            // The trimmed text gets a trailing * unless it already ends with one, so sales becomes
            // sales* and sales* is unchanged. An empty string makes charAt(-1) throw; the outer
            // catch logs it and the page reloads with the previous results.
            String searchStr = ((String) ((DynaActionForm) form).get("searchStr")).trim();
            
            // search with a trailing wildcard
            if (searchStr.charAt(searchStr.length()-1) != '*')
                searchStr = searchStr + "*";
            
            // The result list lives in the session and is reused: it is created once if absent,
            // cleared, and then filled in place by the native search, so the page sees the new
            // results without another set call.
            ArrayList searchResult = (ArrayList) getSessionObject(request, "wizardRuleRouteLDAPGrps");
            if (searchResult == null)
            {
                //create and insert into sessionbean
                searchResult = new ArrayList();
                setSessionObject(request, "wizardRuleRouteLDAPGrps", searchResult);
            }
            
            if (searchResult != null)
            {
                // Clearing first means a failed search leaves an empty list rather than the
                // previous results.
                searchResult.clear();
                    
                debugLog.debug("venderType=" + venderType + 
                               ", authType=" + authType + 
                               ", host=" + host +
                               ", port=" + port + 
                               ", adminAccount=" + adminAccount + 
                               ", baseDN=" + baseDN +
                               ", searchStr=" + searchStr);
                
                try
                {
                    // The pattern goes to the native search as UTF-8 bytes, so non-ASCII names
                    // arrive unchanged.
                    byte[] searchStrBytes = searchStr.getBytes("UTF-8");                                
                    LdapJNI.searchLDAPUTF8(venderType, authType, host, port, adminAccount, password, baseDN, searchStrBytes, true, searchResult);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported
                }                
            }
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        return mapping.findForward("init");
    }

    public ActionForward gotoPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String strPage)
    {
        debugLog.debug("Enter gotoPage() in WizardAction.[" + strPage + "]");
        // A blank page parameter forwards to success without doing anything else.
        if (strPage == null || strPage.trim().length() <= 0)
        {
            debugLog.debug("The page number is null, and can't be load!");
            return mapping.findForward("success");
        }
        int currentPage = -1;
        try
        {
            // A non-numeric page throws NumberFormatException and a missing direct parameter
            // throws NullPointerException; both are caught below and end in the success forward.
            // Pages outside 0 to 10 are only logged.
            currentPage = Integer.parseInt(strPage.trim());
            if (currentPage < 0 || currentPage > 10)
                debugLog.debug("The page number [" + strPage.trim() + "] is over scope, and can't be load!");
            else
            {
                // direct picks the move: previou goes back, next reads and validates the current
                // page before advancing, skip advances without reading, and init redisplays the
                // page; any other value falls through to success.
                String direct = request.getParameter("direct");
                if (direct.trim().equalsIgnoreCase("previou"))
                    return gotoPrevPage(mapping, form, request, response, currentPage);
                else if (direct.trim().equalsIgnoreCase("next"))
                    return gotoNextPage(mapping, form, request, response, currentPage, false);
                else if (direct.trim().equalsIgnoreCase("skip"))
                    return gotoNextPage(mapping, form, request, response, currentPage, true);
                else if (direct.trim().equalsIgnoreCase("init"))
                    return readPage(mapping, form, request, response, currentPage);
                else
                    debugLog.debug("The parameter [" + direct.trim() + "] is error, and can't load page[" + currentPage + "]!");
            }
        }
        catch (Exception e)
        {
            debugLog.debug("Page number is error:" + e.getMessage());
        }

        return mapping.findForward("success");
    }

    public ActionForward readPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, int currPage)
    {
        debugLog.debug("Enter readPage() in WizardAction. page:" + currPage);
        // Fills the form through writeForm and then records the page as current, so after a
        // redisplay the session counter names the page shown.
        if (currPage < 0 || currPage > 10)
        {
            debugLog.debug("The page number [" + currPage + "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
            
        writeForm(mapping, form, request, response, currPage);

        Integer p = new Integer(currPage);
        setSessionObject(request, "wizardCurrentPage", p);
        return mapping.findForward("init");
    }

    public ActionForward gotoPrevPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, int currPage)
    {
        debugLog.debug("Enter gotoPrevPage() in WizardAction. page:" + currPage);

        // Page 0 has no previous page and is rejected with out-of-range values; nothing submitted
        // on the current page is read, and wizardCurrentPage is not changed here.
        if (currPage <= 0 || currPage > 10)
        {
            debugLog.debug("The page number [" + currPage + "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }

        return mapping.findForward("previou");
    }

    public ActionForward gotoNextPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, int currPage, boolean isSkip)
    {
        debugLog.debug("Enter gotoNextPage() in WizardAction. page:" + currPage);

        // The bound is >= 10 rather than > 10 because the review page, 10, has no next page.
        if (currPage < 0 || currPage >= 10)
        {
            debugLog.debug("The page number [" + currPage + "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }

        int ret;
        if (!isSkip)
        {
            // readForm returns 0 to advance, -1 on a validation error with the message left as a
            // request attribute, and 2 when the role page has registered with a master.
            ret = readForm(mapping, form, request, currPage);
        }
        else
        {
            // For skip page, if page number is LDAP page, we need generate new ConnLDAP object which include default value.
            if (currPage == STEP_3_LDAP)
            {
                // Skipping the LDAP page builds a fresh ConnLDAP from the Kerberos, LDAP_SVR_1 and
                // LDAP_SVR_2 sections of imss.ini, replacing any session copy, because save and
                // searchAddr read wizardLDAP; resetChangedStatus makes the loaded values count as
                // unedited, so save requests no LDAP restarts for them.
                ConnLDAP ct = new ConnLDAP();
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting, "imss.ini", "Kerberos");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting1, "imss.ini", "LDAP_SVR_1");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting2, "imss.ini", "LDAP_SVR_2");
                ct.resetChangedStatus();
                setSessionObject(request, "wizardLDAP", ct);

                // This forward returns without increasing wizardCurrentPage, unlike the success
                // path below.
                return mapping.findForward("next");
            }

            // Skipping any other page moves on with nothing read, so that page's session object
            // keeps whatever it held.
            ret = 0;
        }

        // if success
        if (ret == 0)
        {
            // Example: a successful read on page 3 stores 4 as the current page and returns the
            // next forward.
            Integer p = new Integer(currPage + 1);
            setSessionObject(request, "wizardCurrentPage", p);
            return mapping.findForward("next");
        }
        // readDeployForm returns 2 after regToMaster succeeds; the register forward is returned
        // instead of advancing the counter.
        if (ret == 2 && currPage == STEP_CW_ROLE)
        {
            return mapping.findForward("register");
        }
        if (ret == 2 && currPage == STEP_CW_SYS)
        {
            return mapping.findForward("redirect");
        }
        // After a failed system page read the form is refilled from the session cache and the live
        // system, so values readSysForm cached before the failing check are shown along with
        // SysSetError.
        if (ret == -1 && currPage == STEP_CW_SYS)
        {
            writeSysForm(form, request);
        }

        return mapping.findForward("error");
    }

    private ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        debugLog.debug("Enter save() in WizardAction.");
        // Restart flags are collected while each cached page object is saved and acted on together
        // at the end, so a service touched by several pages gets one restart call.
        boolean isRestart_Mgr = false;
        boolean isRestart_Scanner = false;
        boolean isRestart_Policy = false;
        boolean isRestart_Euq = false;
        boolean isRestart_CMAgent = false;

        // for system
        ConnNTP cn = (ConnNTP) getSessionObject(request, "wizardNtpSession");
        // saveNTPSuccess decides how save ends: when true, the individual restarts and the
        // change-flag resets are skipped and NotifySystemSettingChange is called instead.
        boolean saveNTPSuccess = false;
        if (cn != null)
        {
            // NTP settings are written only when edited and valid; a result of 1 from
            // saveGlobalSetting counts as success, and either outcome goes to the UI event log.
            if (cn.isChanged() && cn.isValid())
            {
                if (1 != GlobalSettingDAO.saveGlobalSetting(cn.mapSetting, "imss.ini", "NTP_Setting"))
                {
                    saveNTPSuccess = false;
                    logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.conn.ntp", s_resFailed));
                }
                else
                {
                   saveNTPSuccess = true; 
                   logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.conn.ntp", s_resSucess));
                }

                if (saveNTPSuccess)
                    cn.resetChangedStatus();
            }
        }

        // for deployment.
        WzrDeploy wd = (WzrDeploy) getSessionObject(request, "wizardDeploy");
        // Deployment settings exist only if the role page was shown; the edge and EUQ parts carry
        // separate change flags, so each is applied only when it was edited.
        if (wd != null)
        {
            if (wd.isEdgeChanged()) {
                // ret starts at 2 and is replaced by EnableFoxHunter's result in both branches; 2
                // selects the IP filter error text and 1 triggers re-applying the default
                // transport.
                int ret = 2;
                Postfix postfix = (Postfix) request.getSession().getAttribute("postfix");
                String strVal = wd.getValue("deployed_at_edge");

                if (strVal.equalsIgnoreCase("yes"))
                {
                    //set active code
                    ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
                    // The license object is refreshed, or created on first use, so the NrsPr
                    // activation code copied into postfix reflects the current registration.
                    if (imssPr == null)
                    {
                        imssPr = new ImssPr(request);
                        setSessionObject(request, "imssPr", imssPr);
                    }
                    else
                        imssPr.init(request);
                    postfix.setAcCode(imssPr.getNrsPr().getActivationCode());
                    PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_nrs_enabled", "yes");
                    ret = IPFilterDAO.EnableFoxHunter(true);
                }
                else
                {
                    //disable EdgeFirewall
                    PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_nrs_enabled", "no");
                    ret = IPFilterDAO.EnableFoxHunter(false);
                }

                // IPFilter
                if (request != null)
                {
                    // enableIPFilterErr is set on both outcomes: an error text for 2 and a success
                    // text for anything else.
                    if (ret == 2)
                        request.setAttribute("enableIPFilterErr", errorsRB.getMessage(getLocale(request), "error.ipfilter.eanbleipfilter.updateerror"));
                    else
                        request.setAttribute("enableIPFilterErr", errorsRB.getMessage(getLocale(request), "error.ipfilter.enableipfilter.updatesucc"));
                }
                    

                if (ret == 1)
                {// re-apply the default transport
                    // default_transport is read and written back with its first value, but only
                    // when the read returns 1 and yields at least one value.
                    ArrayList port = new ArrayList();
                    if (1 == PostfixDAO.getPostfixFieldValue("default_transport", port))
                    {
                        if (port.size() > 0)
                        {
                            PostfixDAO.setPostfixFieldValue("default_transport", (String) port.get(0));
                        }
                    }
                }
                // Scanners and the policy are notified after any edge change, whichever branch
                // ran, and the manager restart is requested.
                Postfix.postSetNotifyAllScanners();
                Utility.NotifyUpdatePolicyNow();
                isRestart_Mgr = true;
            }
            // wizardLDAP is dereferenced without a null test, so this path needs it to have been
            // set by writeLDAPForm or by skipping the LDAP page. With neither LDAP server enabled,
            // enable_euq is forced to 0 before the EUQ change test.
            ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
            boolean ldap_enabled = (ct.getBoolValue("enable") || ct.getBoolValue("enable_2"));
            if (!ldap_enabled)
            {
                wd.setEuqValue("enable_euq", "0");
            }
            // enableEuq runs only when the value is 1 and an LDAP server is enabled, and
            // disableEuq for any other value; with 1 but no enabled server neither runs, nRet
            // stays 0 and the success path is taken.
            if (wd.isEuqChanged())
            {
                int nRet = 0;
                
                // check existance of LDAP server
                ConnLDAP ct1 = (ConnLDAP) getSessionObject(request, "wizardLDAP");
                boolean ldap_enabled1 = (ct1.getBoolValue("enable") || ct1.getBoolValue("enable_2"));
                
                String strVal = wd.getValue("enable_euq");

                if (strVal.equalsIgnoreCase("1") && ldap_enabled1)
                    nRet = EuqJNI.enableEuq();
                else if (!strVal.equalsIgnoreCase("1"))
                    nRet = EuqJNI.disableEuq();
                
                // A zero result requests EUQ and manager restarts; a non-zero result leaves both
                // flags alone and puts a message for the intended state into euq_error.
                if (nRet == 0)
                {
                    isRestart_Euq = true;
                    isRestart_Mgr = true;
                } else {
                    debugLog.error("Wizard saving settings error: enable/disable euq failed (" + nRet + ")");
                    
                    String euq_error = "";
                    if (strVal.equalsIgnoreCase("1"))
                        euq_error = adminEuqRB.getMessage(getLocale(request), "adminEuq.err.enableEuq");
                    else
                        euq_error = adminEuqRB.getMessage(getLocale(request), "adminEuq.err.disableEuq");

                    debugLog.debug("euq_error: " + euq_error);
                    request.setAttribute("euq_error", euq_error);
                }
            }

            if (wd.isEdgeChanged() || wd.isEuqChanged()) {
                // The LDAP check is repeated so the saved general section does not record EUQ as
                // enabled without an enabled LDAP server; both change flags are reset after the
                // write, whatever the write returned.
                ConnLDAP ct1 = (ConnLDAP) getSessionObject(request, "wizardLDAP");
                boolean ldap_enabled1 = (ct1.getBoolValue("enable") || ct1.getBoolValue("enable_2"));
                if (!ldap_enabled1)                
                    wd.setEuqValue("enable_euq", "0");

                GlobalSettingDAO.saveGlobalSetting(wd.mapSetting, "imss.ini", "general");
                wd.resetEdgeChangedStatus();
                wd.resetEuqChangedStatus();
            }
        }

        // for relay 
        Postfix postfix = (Postfix) getSessionObject(request, "postfix");
        // Relay domains and the transport list are in the session only if the SMTP page was shown;
        // when present they replace postfix's values, are written by saveRule and saveDelivery,
        // and success goes to the UI event log.
        ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
        if (postfix != null)
        {
            if (relayDomains != null)
            {
                postfix.setRelayDomains(relayDomains);
                if (!postfix.saveRule())
                    debugLog.error("Save postfix message rule setting failed.");
                else
                    logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.mta.rule"));
            }
        }

        // for domain based delivery 
        ArrayList transportList = (ArrayList) getSessionObject(request, "transportList");
        if (postfix != null)
        {
            if (transportList != null)
            {
                postfix.setTransportList(transportList);
                if (!postfix.saveDelivery())
                    debugLog.error("save domain based delivery info falied.");
                else
                    logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.mta.delivery"));
            }
        }

        // for Notification 
        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        // combineSmtpAddr rejoins the recipient addresses that writeNotiForm split for display
        // before the section is written; the preferred charset is stored separately in the
        // MessageModule section, and only when the notification section saved with result 1.
        if (ns != null)
        {
            ns.combineSmtpAddr();
            if (1 == GlobalSettingDAO.saveGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification"))
            {
                GlobalSettingDAO.saveGlobalSetting("DefaultSourceCharset", ns.getPrefCharSet(), "MessageModule", "imss.ini");
                // Only an edited notification setting requests a manager restart.
                if (ns.isChanged())
                {
                    isRestart_Mgr = true;
                }
            }
        }

        // for update 
        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");
        // Update settings are saved whenever the update page was shown, edited or not, and request
        // no restart.
        if (ui != null)
            UpdateInfoDAO.saveUpdateInfo(ui, false);

        // for LDAP 
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        if (ct != null)
        {
            boolean saveSuccess = true;

            // All three sections are written even after one fails; an edited LDAP setting requests
            // policy, EUQ and manager restarts only when every write returned 1.
            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting, "imss.ini", "Kerberos"))
                saveSuccess = false;
            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting1, "imss.ini", "LDAP_SVR_1"))
                saveSuccess = false;
            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting2, "imss.ini", "LDAP_SVR_2"))
                saveSuccess = false;

            if (saveSuccess)
            {
                if (ct.isChanged())
                {
                    isRestart_Policy = true;
                    isRestart_Euq = true;
                    isRestart_Mgr = true;
                }
            }
            // LDAPAccess.destroy runs after every LDAP save attempt, whether or not the writes
            // succeeded.
            LDAPAccess.destroy();
        }

        // for TMCM
        ConnTMCM cm = (ConnTMCM) getSessionObject(request, "wizardTMCM");
        if (cm != null)
        {
            // A changed cmagent section requests only the CMAgent restart, and only when the write
            // returned 1.
            if (1 == GlobalSettingDAO.saveGlobalSetting(cm.mapSetting, "imss.ini", "cmagent"))
            {
                if (cm.isChanged())
                    isRestart_CMAgent = true;
            }

        }
        
        //save wizard interaddr
        try
        {
            // The internal address list is saved from its session key; failures are logged and do
            // not stop the rest of save.
            InterAddrSubAction.save(mapping, form, request, response, "wizardInterAddrList");
        }
        catch (Exception e)
        {
            debugLog.debug(e.getMessage());
        }
        
        // savePrValue returns true when at least one activation code was activated; scanner
        // components are then enabled and four services are marked for restart.
        if (savePrValue(form, request))
        {
            IPFilterDAO.enableScannerComponents();
            isRestart_Scanner = true;
            isRestart_Policy = true;
            isRestart_CMAgent = true;
            isRestart_Mgr = true;
        }
        
        // Finished the Wizard 
        GlobalSettingDAO.saveGlobalSetting("first_wizard", "0", "general", "imss.ini");

        // first_wizard, written just above, is set to 0 whatever happened earlier in save.
        // wizLoginOpen must be in the session: yes leads to the login forward, and it is reset to
        // no so a later save returns success.
        String loginOpen = (String)getSessionObject(request, "wizLoginOpen");
        String retForward = "success";
        if (loginOpen.equalsIgnoreCase("yes"))
            retForward = "login";
        setSessionObject(request, "wizLoginOpen", "no");

        logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.conn.wizard"));

        // Restarts run here only when NTP was not saved successfully, in the order scanner,
        // policy, CMAgent, EUQ, then manager, each guarded by its flag.
        if (!saveNTPSuccess)
        {
            if (isRestart_Scanner)
            {
                // SCANNER should be first restart
                debugLog.debug("-----restart SCANNER service");
                Utility.restartService(1);
            }

            if (isRestart_Policy)
            {
                debugLog.debug("-----restart POLICY service");
                Utility.restartService(2);
            }

            if (isRestart_CMAgent)
            {
                debugLog.debug("-----restart CMAgent service");
                Utility.restartService(5);
            }

            if (isRestart_Euq)
            {
                debugLog.debug("-----restart EUQ service");
                Utility.restartService(3);
            }

            if (isRestart_Mgr)
            {
                debugLog.debug("-----restart IMSSMGR service");
                Utility.restartService(4);
            }

            // Both objects are dereferenced without a null test, so this path needs the
            // notification and LDAP pages to have been visited; resetting their change flags stops
            // a later save in the same session from restarting again for the same edits.
            ns.resetChangedStatus();
            ct.resetChangedStatus();
        }

        // A failed component check is only logged and does not change the forward.
        UIStates state = UIStates.getInstance(request);
        if (!state.checkComponent(request))
        {
            debugLog.debug("check component failed in LoginAction.");
        }
        
        // After a successful NTP save the native layer is notified once instead of the individual
        // restarts.
        if (saveNTPSuccess)
        {
            Utility.NotifySystemSettingChange(1);
        }

        return mapping.findForward(retForward);
    }

    private ActionForward review(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        // Values stored as yes and no are shown through these localized labels. The map holds only
        // these two keys, so deployed_at_edge and enable_ntp must hold yes or no, since map.get
        // returns null for anything else.
        Map map = new HashMap();
        map.put("yes", systemRB.getMessage(request.getLocale(), "sys.wizard.yes"));
        map.put("no", systemRB.getMessage(request.getLocale(), "sys.wizard.no"));

        WzrDeploy wd = (WzrDeploy) getSessionObject(request, "wizardDeploy");
        String s = (wd == null) ? "" : map.get(wd.getValue("deployed_at_edge")).toString();
        request.setAttribute("is_deployed_at_edge", s);
        // enable_euq is stored as 1 or 0 and translated to the same labels; any other value is
        // shown as stored, and a missing deployment object gives an empty string.
        String strEuq = (wd == null)? "" : wd.getValue("enable_euq");
        if(strEuq.equals("1")) strEuq = map.get("yes").toString();
        else if(strEuq.equals("0")) strEuq = map.get("no").toString();
        request.setAttribute("deploy_euq_enable", strEuq);

        ConnNTP cn = (ConnNTP) getSessionObject(request, "wizardNtpSession");
        request.setAttribute("deploy_ntp_enable", (cn == null) ? "" : map.get(cn.getValue("enable_ntp")).toString());
        request.setAttribute("deploy_ntp_server", (cn == null) ? "" : cn.getValue("ntp_server"));

        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        // LDAP fields are copied raw for display; each is an empty string when the LDAP page was
        // never shown.
        request.setAttribute("ldap_LDAPType", (ct == null) ? "" : ct.getValue("LDAP_type"));
        request.setAttribute("ldap_EnableLDAP1", (ct == null) ? "" : ct.getValue("enable"));
        request.setAttribute("ldap_LDAPServer1", (ct == null) ? "" : ct.getValue("host"));
        request.setAttribute("ldap_LDAPPort1", (ct == null) ? "" : ct.getValue("port"));
        request.setAttribute("ldap_EnableLDAP2", (ct == null) ? "" : ct.getValue("enable_2"));
        request.setAttribute("ldap_LDAPServer2", (ct == null) ? "" : ct.getValue("host_2"));
        request.setAttribute("ldap_LDAPPort2", (ct == null) ? "" : ct.getValue("port_2"));
        request.setAttribute("ldap_CacheExpiration", (ct == null) ? "" : ct.getValue("ldap_cache_TTL_minutes"));
        request.setAttribute("ldap_AdminAccount", (ct == null) ? "" : ct.getValue("userDN"));
        // The review shows getAdminPassword, while the connection code in this class uses
        // getTrueAdminPassword.
        request.setAttribute("ldap_AdminPwd", (ct == null) ? "" : ct.getAdminPassword());
        request.setAttribute("ldap_BaseName", (ct == null) ? "" : ct.getValue("baseDN"));
        request.setAttribute("ldap_AuthMethod", (ct == null) ? "" : ct.getValue("authentication"));
        request.setAttribute("ldap_KerberoAuthRealm", (ct == null) ? "" : ct.getValue("default_realm"));
        request.setAttribute("ldap_DefaultDomain", (ct == null) ? "" : ct.getValue("default_domain"));
        request.setAttribute("ldap_KDCServer", (ct == null) ? "" : ct.getValue("KDC_admin_server"));
        request.setAttribute("ldap_KDCPort", (ct == null) ? "" : ct.getValue("KDC_port"));

        List domainList = (ArrayList)getSessionObject(request, "wizardInterAddrList");
        // Only the count of internal addresses is shown, as a string, and 0 when the list was
        // never created.
        request.setAttribute("interAddrCount", (domainList == null) ? "0" : "" + domainList.size());
        
        ConnTMCM cm = (ConnTMCM) getSessionObject(request, "wizardTMCM");
        // TMCM switches stored as 0 are shown as the literal no and anything else as yes, not
        // through the localized map used above.
        request.setAttribute("tmcm_EnableTMCMAgent", (cm == null) ? "" : (cm.getValue("EnableTMCMAgent").equals("0")) ? "no" : "yes");
        request.setAttribute("tmcm_TMCMServer", (cm == null) ? "" : cm.getValue("TMCM_Server"));
        request.setAttribute("tmcm_Protocol", (cm == null) ? "" : cm.getValue("SSL_Enable"));
        request.setAttribute("tmcm_TMCMServerPort", (cm == null) ? "" : cm.getValue("TMCM_Server_Port"));
        request.setAttribute("tmcm_TMCMUser", (cm == null) ? "" : cm.getValue("TMCM_Username"));
        request.setAttribute("tmcm_TMCMPwd", (cm == null) ? "" : cm.getTMCMPwd());
        request.setAttribute("tmcm_EnableProxy", (cm == null) ? "" : (cm.getValue("Proxy_Enable").equals("0")) ? "no" : "yes");
        request.setAttribute("tmcm_ProxyType", (cm == null) ? "" : cm.getValue("Proxy_Type"));
        request.setAttribute("tmcm_ProxyServer", (cm == null) ? "" : cm.getValue("Proxy_Server"));
        request.setAttribute("tmcm_ProxyPort", (cm == null) ? "" : cm.getValue("Proxy_Port"));
        request.setAttribute("tmcm_ProxyUser", (cm == null) ? "" : cm.getValue("Proxy_Username"));

        // Each activation code is put on the request only when the cached value is non-empty.
        String ac =(String)getSessionObject(request, "wizardProduct_vsapiPr");
        if (ac != null && ac.length() > 0)
            request.setAttribute("ac_vsapi", ac);
        ac =(String)getSessionObject(request, "wizardProduct_spsPr");
        if (ac != null && ac.length() > 0)
            request.setAttribute("ac_sps", ac);
        
        return mapping.findForward("success");
    }

    /**
     * Stores the submitted values of one page and returns 0 to advance, -1 to stay with an error,
     * or 2 from the role page after registration. Read-only users get 0 with nothing read, so they
     * move through the pages while nothing is stored, and any exception also gives 0.
     */
    private int readForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, int step)
    {
        debugLog.debug("Enter readForm() in WizardAction. page:" + step);
        if (isReadOnlyPermission(request))
            return 0;
        try
        {
            switch (step)
            {
                case STEP_CW_SYS:
                    return readSysForm(form, request);
                case STEP_CW_ROLE:
                    return readDeployForm(form, request);
                case STEP_CW_SMTP:
                    return readSmtpForm(form, request);
                    
                case STEP_1_NOTI:
                    return readNotiForm(form, request);

                case STEP_2_UPDATE:
                    // The update and TMCM readers return nothing, so their pages always advance.
                    readUpdateForm(form, request);
                    return 0;

                case STEP_3_LDAP:
                    return readLDAPForm(form, request);

                case STEP_4_INTERADDR:
                    /* nothing to do here since each action has been stored in session */
                    return 0;

                case STEP_5_TMCM:
                    readTMCMForm(form, request);
                    return 0;
                    
                case STEP_6_PRODUCT:
                    return readProductForm(form, request);
                
                default:
                    // "welcome" or "skip" can do nothing.
                    return 0;
            }
        }
        catch (Exception e)
        {
            debugLog.debug("read Form Error:" + e.getMessage());
            return 0;
        }
    }

    /**
     * Fills the form for one page from its session object, creating that object on the first
     * visit, and sets the request attributes the page needs; exceptions are logged and the page
     * shows whatever was set before the failure.
     */
    private void writeForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, int step)
    {
        debugLog.debug("Enter writeForm() in WizardAction. page:" + step);
        try
        {
            switch (step)
            {
                case STEP_CW_SYS:
                    writeSysForm(form, request);
                    break;
                case STEP_CW_ROLE:
                    writeDeployForm(form, request);
                    break;
                case STEP_CW_SMTP:
                    writeSmtpForm(form, request);
                    break;
                case STEP_1_NOTI:
                    writeNotiForm(form, request);
                    break;
                case STEP_2_UPDATE:
                    writeUpdateForm(form, request);
                    break;
                case STEP_3_LDAP:
                    writeLDAPForm(form, request);
                    break;
                
                case STEP_4_INTERADDR:
                    // The internal address page is prepared through initAddr, whose forward is
                    // discarded here.
                    initAddr(mapping, form, request, response, false);
                    break;
                case STEP_5_TMCM:
                    writeTMCMForm(form, request);
                    break;
                case STEP_6_PRODUCT:
                    writeProductForm(form, request);
                    break;
                    
                case STEP_7_REVIEW:
                    writeReveiwForm(form, request);
                    break;

                case STEP_0_WELCOME:
                default:
                    // "welcome" or "skip" can do nothing.
            }
        }
        catch (Exception e)
        {
            debugLog.debug("write form error:" + e.getMessage());
        }

    }

    private void writeReveiwForm(ActionForm form, HttpServletRequest request)
    {
    
    }

    /**
     * Reads the whole file one byte at a time; each byte becomes one char with no charset
     * decoding, so bytes above 127 turn into the matching ISO-8859-1 characters. It serves only
     * the small timezone output file.
     */
    private String getFileContent(String path) throws Exception
    {
        String s = "";
        FileInputStream fis = new FileInputStream(path);
        int c;
        while ((c = fis.read()) != -1)
            s = s + (char)c;
        fis.close();
        return s;
    }
    
    
    /**
     * Returns continent, country and city in that order, or null when any step throws. The three
     * script runs share TIMEZONE_TEMPFILE, so each result is read right after its own run, before
     * the next run overwrites the file; exit statuses are not checked and the contents are
     * returned exactly as written.
     */
    private String[] getTimeZoneSettings()
    {
        String v[] = new String[3];

        try
        {
            // exec(String) splits the command on whitespace, so the temporary file path must not
            // contain spaces.
            Process p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh continent " + TIMEZONE_TEMPFILE);
            p.waitFor();
            v[0] = getFileContent(TIMEZONE_TEMPFILE);

            p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh country " + TIMEZONE_TEMPFILE);
            p.waitFor();
            v[1] = getFileContent(TIMEZONE_TEMPFILE);

            p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh city " + TIMEZONE_TEMPFILE);
            p.waitFor();
            v[2] = getFileContent(TIMEZONE_TEMPFILE);
        }
        catch (Exception e)
        {
            debugLog.debug("TZ: getTimeZoneSettings: " + e.getMessage());
            return null;
        }

        debugLog.debug("TZ: getTimeZoneSettings: " + v[0] + "/" + v[1] + "/" + v[2]);
        return v;
    }
    
    /**
     * Applies a timezone given as continent, region and city and returns 0 on every path;
     * readSysForm ignores the result.
     */
    private int setTimeZoneSettings(String cont, String regn, String city)
    {
        debugLog.debug("TZ: setTimeZoneSettings: " + cont + " " + regn + " " + city);

        // All three parts must pass isTimeZonePart before any command runs, so one bad part
        // cancels the whole change.
        if (!isTimeZonePart(cont) || !isTimeZonePart(regn) || !isTimeZonePart(city))
        {
            debugLog.debug("TZ: setTimeZoneSettings: invalid time zone value");
            return 0;
        }

        try
        {
            String cmd[];
            Process p;

            // When isIMSVA is true the zone is set through the configuration command as
            // continent/city and the region is not used; otherwise tzselect receives all three
            // parts.
            if (isIMSVA())
            {
                cmd = new String[6];
                cmd[0] = new String("/opt/PelsaVio/GoldenGate/bin/glcfg");
                cmd[1] = new String("/etc/conf/ggb.conf");
                cmd[2] = new String("set");
                cmd[3] = new String("system");
                cmd[4] = new String("tz");
                cmd[5] = new String(cont + "/" + city);
            }
            else
            {
                cmd = new String[5];
                cmd[0] = new String("/etc/tzselect");
                cmd[1] = new String("apply");
                cmd[2] = new String(cont);
                cmd[3] = new String(regn);
                cmd[4] = new String(city);
            }
            
            // exec(String[]) starts the program without a shell, so each part arrives as one
            // argument; the exit status is not checked and exceptions are only logged.
            p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
        }
        catch (Exception e)
        {
            debugLog.debug("TZ: setTimeZoneSettings: " + e.getMessage());
        }

        return 0;
    }
    
    /**
     * Accepts a timezone part unless it is null, starts with a hyphen that the command could read
     * as an option, contains .. that could climb directories, or holds a control character.
     * Example: America and New_York pass, while -x and ../etc fail.
     */
    private boolean isTimeZonePart(String value)
    {
        if (value == null)
            return false;
        if (value.startsWith("-") || value.contains(".."))
            return false;
        for (int i = 0; i < value.length(); i++)
        {
            if (Character.isISOControl(value.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Validates the system page, caches accepted values in the session and applies those that
     * differ from the live system through native calls, returning 0; the first failing check sets
     * SysSetError and returns -1. Changes applied before a later check fails stay applied, and any
     * exception also returns -1.
     */
    private int readSysForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readSysForm() in WizardAction.");
        try
        {
            // Clears any SysSetError already on this request so only this read's error is shown.
            request.removeAttribute("SysSetError");
            DynaActionForm dynaForm = (DynaActionForm) form;
            ArrayList val = new ArrayList();
            Boolean bApplyNet = false;
            Boolean bApplyTZ = false;
            Boolean bApplyTm = false;
            // nRestartMgr is the level later passed to applyNetworkSettings and restartServices: 1
            // for a hostname change, 2 for address or time changes, 3 for the internal port or
            // gateway. Each change overwrites it rather than keeping the highest, so a gateway
            // change (3) followed by a timezone change (2) leaves 2.
            int nRestartMgr = 0;
            String strTmp;

            // validate each field of the form
            strTmp = (String) dynaForm.get("sys_hostname");
            // The hostname is validated first and cached in wizHostName before anything is
            // applied, so a redisplay after a later error keeps what was typed.
            if (!Utility.CheckDomainName(strTmp, false))
            {
                request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.hostname"));
                return -1;
            }
            
            // store in session first.
            setSessionObject(request, "wizHostName", strTmp);

            // for hostname 
            val.clear();
            WzrdJNI.getHostname(val);
            String strVal = "";
            if (val.size() > 0)
                strVal = val.get(0).toString();
            // setHostname runs only when the typed name differs, ignoring case, from the current
            // one.
            if (strTmp != null && ! strTmp.equalsIgnoreCase(strVal))
            {
                WzrdJNI.setHostname(strTmp);
                bApplyNet = true;
                nRestartMgr = 1;
            }

            // for network interfaces 
            if (isIMSVA())
            {
                // wizdevice holds the interface names cached by writeSysForm and must be present;
                // per-interface parameters append the interface name, as in sys_ip_addr_eth0.
                ArrayList dname = (ArrayList) getSessionObject(request, "wizdevice");
                ArrayList strIP = new ArrayList();
                ArrayList strMask = new ArrayList();
                ArrayList subnets = new ArrayList();
                // subnets and invalidNameList grow together, so the same index gives the interface
                // whose subnet sits at that position, which the error message needs.
                ArrayList invalidNameList = new ArrayList();
                
                //check each interface
                for(int num = 0; num < dname.size(); num++)
                {
                    // An interface with an empty address or mask skips validation and takes no
                    // part in the subnet check.
                    String sIPNew = request.getParameter("sys_ip_addr_" + (String)dname.get(num));
                    String sMaskNew = request.getParameter("sys_ip_mask_" + (String)dname.get(num));

                    // interfaces without an address or netmask are skipped
                    if((sIPNew.length() != 0) && (sMaskNew.length() != 0))
                    {
                        int iAddr = Utility.convertIPStrToInt(sIPNew);
                        debugLog.error("Utility.convertIPStrToInt(ip) returns: [" + Integer.toHexString(iAddr) + "]");
                        // Zero and all-ones results of convertIPStrToInt are rejected along with
                        // anything chkIPV4Addr refuses.
                        if (iAddr == 0 || iAddr == 0xffffffff || ! Utility.chkIPV4Addr(sIPNew))
                        {
                            debugLog.error("IP Address error");
                            request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.ipaddr"));
                            return -1;
                        }
                        
                        int iMask = Utility.convertIPStrToInt(sMaskNew);
                        debugLog.error("Utility.convertIPStrToInt(mask) returns: [" + Integer.toHexString(iMask) + "]");
                        if (iMask == 0 || ! Utility.isSubnetMaskValid(sMaskNew))
                        {
                            debugLog.error("Netmask error");
                            request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.ipmask"));
                            return -1;
                        }
                        
                        //record the subnet of this interface
                        subnets.add(iAddr & iMask);
                        invalidNameList.add((String)dname.get(num));
                   }
                }
                
                //check subnets if contain same ones
                for(int i = 0; i < subnets.size(); i++)
                    for(int j = i + 1; j < subnets.size(); j++)
                        if(((Integer)subnets.get(i)).intValue() == ((Integer)subnets.get(j)).intValue())
                        {
                             // Every pair is compared and the first clash stops the read with both
                             // interface names in the message; no interface has been changed at
                             // this point.
                             debugLog.error("multiple interfaces are in same subnet, forbiden.");
                             request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.sameSubnet", (String)invalidNameList.get(i), (String)invalidNameList.get(j)));
                             return -1;
                        }
                
                // Second pass, reached after the checks above passed: each interface whose
                // submitted address or mask differs from the live value is reconfigured with both
                // submitted values.
                for(int num = 0; num < dname.size(); num++)
                {
                    debugLog.error("Processing " + (String)dname.get(num));
                    val.clear();
                    WzrdJNI.getIFAddr((String)dname.get(num), val);
                    String sIP;
                    if (val.size() > 0)
                        sIP = val.get(0).toString();
                    else
                        sIP  = "";

                    val.clear();
                    WzrdJNI.getIFNetMask((String)dname.get(num), val);
                    String sMask;
                    if (val.size() > 0)
                        sMask = val.get(0).toString();
                    else
                        sMask  = "";

                    String sIPNew = request.getParameter("sys_ip_addr_" + (String)dname.get(num));
                    String sMaskNew = request.getParameter("sys_ip_mask_" + (String)dname.get(num));

                    debugLog.error("Got IP from request " + sIPNew + "/" + sMaskNew);
                    // A side counts as changed only when its parameter is non-null and differs
                    // from the live value, ignoring case.
                    if (
                         (sIPNew != null && ! sIP.equalsIgnoreCase(sIPNew)) || 
                         (sMaskNew != null && ! sMask.equalsIgnoreCase(sMaskNew))
                       )
                    {
                        WzrdJNI.setIFAddr((String)dname.get(num), sIPNew, sMaskNew);
                        bApplyNet = true;
                        nRestartMgr = 2;
                    }
                    // Every interface adds its submitted values, changed or not, keeping strIP and
                    // strMask index-aligned with wizdevice; this branch caches them as lists,
                    // while the single-interface branch caches strings under the same keys.
                    strIP.add(sIPNew);
                    strMask.add(sMaskNew);
                }
                
                setSessionObject(request, "wizIpAddr", strIP);
                setSessionObject(request, "wizIpMask", strMask);
                
                //InterPort
                String PortNew = (String) dynaForm.get("sys_desname");
                val.clear();
                WzrdJNI.getICPort(val);
                // get(0) is read without a size test, so the native call must return at least one
                // value.
                String PortOld = val.get(0).toString();
                if (PortNew != null && ! PortNew.equalsIgnoreCase(PortOld))
                {
                    WzrdJNI.setICPort(PortNew);
                    bApplyNet = true;
                    nRestartMgr = 3;
                }

                //Gateway
                String GwNew = (String) dynaForm.get("sys_gateway");
                val.clear();
                WzrdJNI.getGateway(val);
                String GwOld = val.get(0).toString();
                // The gateway is validated only when it differs from the live one, and is accepted
                // when isGatewayValid approves it for the submitted address and mask of at least
                // one interface.
                if (GwNew != null && ! GwNew.equalsIgnoreCase(GwOld))
                {
                    Boolean ret = false;
                    for(int num = 0; num < dname.size(); num++)
                    {
                        int iAddr = Utility.convertIPStrToInt((String)strIP.get(num));
                        int iMask = Utility.convertIPStrToInt((String)strMask.get(num));
                        // Once one interface matches, || skips isGatewayValid for the rest.
                        ret = ret || Utility.isGatewayValid(GwNew, iAddr, iMask);
                    }
                     
                    // gateway must be valid for at least one interface
                    if(!ret)
                    {
                        request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.gateway"));
                        return -1;
                    }
                    WzrdJNI.setGateway(GwNew);
                    bApplyNet = true;
                    nRestartMgr = 3;
                }
            }
            else
            {
                // for IP address 
                String strIP = (String) dynaForm.get("sys_ip_addr");
                // Single-interface branch: address, mask and gateway are validated in turn and
                // cached as strings.
                int iAddr = Utility.convertIPStrToInt(strIP);
                debugLog.error("Utility.convertIPStrToInt(ip) returns: [" + Integer.toHexString(iAddr) + "]");
                if (iAddr == 0 || iAddr == 0xffffffff || ! Utility.chkIPV4Addr(strIP))
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.ipaddr"));
                    return -1;
                }
                
                // The address is cached before the live comparison, so it survives a redisplay
                // even if a later field fails.
                setSessionObject(request, "wizIpAddr", strIP);
                
                val.clear();
                WzrdJNI.getIPAddr(val);
                strVal = "";
                if (val.size() > 0)
                    strVal = val.get(0).toString();
                if (strIP != null && ! strIP.equalsIgnoreCase(strVal))
                {
                    WzrdJNI.setIPAddr(strIP);
                    bApplyNet = true;
                    nRestartMgr = 2;
                }

                // for IP netmask 
                String strMask = (String) dynaForm.get("sys_ip_mask");
                int iMask = Utility.convertIPStrToInt(strMask);
                debugLog.error("Utility.convertIPStrToInt(mask) returns: [" + Integer.toHexString(iMask) + "]");
                if (iMask == 0 || ! Utility.isSubnetMaskValid(strMask))
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.ipmask"));
                    return -1;
                }
                
                setSessionObject(request, "wizIpMask", strMask);
                
                val.clear();
                WzrdJNI.getIPMask(val);
                strVal = "";
                if (val.size() > 0)
                    strVal = val.get(0).toString();
                // A mask change marks the network for applying but leaves nRestartMgr as it was.
                if (strMask != null && ! strMask.equalsIgnoreCase(strVal))
                {
                    WzrdJNI.setIPMask(strMask);  
                    bApplyNet = true;
                }

                // for default gateway 
                strTmp = (String) dynaForm.get("sys_gateway");
                // Here the gateway is validated every time against the newly typed address and
                // mask, unlike the multi-interface branch, which checks it only when it changed.
                if (! Utility.isGatewayValid(strTmp, iAddr, iMask))
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.gateway"));
                    return -1;
                }
                
                setSessionObject(request, "wizGateway", strTmp);
                
                val.clear();
                WzrdJNI.getGateway(val);
                strVal = "";
                if (val.size() > 0)
                    strVal = val.get(0).toString();
                if (strTmp != null && ! strTmp.equalsIgnoreCase(strVal))
                {
                    WzrdJNI.setGateway(strTmp);
                    bApplyNet = true;
                }
            }

            // for primary DNS.
            strTmp = (String) dynaForm.get("sys_pri_dns");
            // The primary DNS must pass chkIPV4Addr; it is cached before being compared with the
            // live value.
            if (! Utility.chkIPV4Addr(strTmp))
            {
                request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.pridns"));
                return -1;
            }
            
            setSessionObject(request, "wizPriDns", strTmp);
            
            val.clear();
            WzrdJNI.getDNS1(val);
            strVal = "";
            if (val.size() > 0)
                strVal = val.get(0).toString();
            if (strTmp != null && ! strTmp.equalsIgnoreCase(strVal))
            {
                WzrdJNI.setDNS1(strTmp);
                bApplyNet = true;
            }

            // for secondary DNS.
            String strDns2 = (String) dynaForm.get("sys_sec_dns");
            // The secondary DNS may be empty; otherwise it must be a valid address, and either way
            // it is rejected when equal to the primary, ignoring case.
            if (strDns2.length() > 0 && ! Utility.chkIPV4Addr(strDns2))
            {
                request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.secdns"));
                return -1;
            }
            
            if (strDns2.equalsIgnoreCase(strTmp))
            {
                request.setAttribute("SysSetError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.samedns"));
                return -1;
            }
                
            setSessionObject(request, "wizSecDns", strDns2);
            
            val.clear();
            WzrdJNI.getDNS2(val);
            strVal = "";
            if (val.size() > 0)
                strVal = val.get(0).toString();
            // An empty secondary differs from a configured one and is passed to setDNS2, so
            // clearing the field clears the live setting.
            if (strDns2 != null && ! strDns2.equalsIgnoreCase(strVal))
            {
                WzrdJNI.setDNS2(strDns2);
                bApplyNet = true;
            }
            
            //
            // Timezone
            //
            String strCont = null;
            String strRegn = null;
            String strCity = null;
            
            // The last timezone parts cached in the session are compared with the submitted ones;
            // each changed part is cached at once, and the zone is applied only when at least one
            // changed and all three were submitted.
            String curTZ0 = (String)getSessionObject(request, "wizTZCont");
            String curTZ1 = (String)getSessionObject(request, "wizTZRegn");
            String curTZ2 = (String)getSessionObject(request, "wizTZCity");

            strCity = request.getParameter("sys_tz_city");
            if (strCity != null && ! strCity.equalsIgnoreCase(curTZ2))
            {
                setSessionObject(request, "wizTZCity", strCity);
                bApplyTZ = true;
            }

            strRegn = request.getParameter("sys_tz_regn");
            if (strRegn != null && ! strRegn.equalsIgnoreCase(curTZ1))
            {
                setSessionObject(request, "wizTZRegn", strRegn);
                bApplyTZ = true;
            }

            strCont = request.getParameter("sys_tz_cont");
            if (strCont != null && ! strCont.equalsIgnoreCase(curTZ0))
            {
                setSessionObject(request, "wizTZCont", strCont);
                bApplyTZ = true;
            }


            if (bApplyTZ && strCont != null && strRegn != null && strCity != null)
            {
                // Applying a timezone also sets bApplyTm, so the submitted date and time are
                // written below, and sets restart level 2.
                setTimeZoneSettings(strCont, strRegn, strCity);
                bApplyTm = true;
                nRestartMgr = 2;
            }
            				
            // for date & time 
            String strTmDist = (String) dynaForm.get("time_distance");
            debugLog.error("dynaForm.get(time_distance) returns: [" + strTmDist + "]");
            // Any time_distance other than 0 also forces the date and time to be written.
            if (strTmDist != null && ! strTmDist.equalsIgnoreCase("0"))
            {
              bApplyTm = true;
            }
            if (bApplyTm)
            {
                String strDate = (String) dynaForm.get("sys_loc_date");
                
                debugLog.error("dynaForm.get(sys_loc_date) returns: [" + strDate + "]");
                // The date needs at least 10 characters and the time at least 8, the lengths of
                // MM/dd/yyyy and HH:mm:ss; shorter values skip the clock update without an error.
                if (strDate != null && strDate.length() >= 10)
                {
                    strTmp = (String) dynaForm.get("sys_loc_time");
                    debugLog.error("dynaForm.get(sys_loc_time) returns: [" + strTmp + "]");
                    if (strTmp != null && strTmp.length() >= 8)
                    {
                        // The date is parsed with the locale's cal.format pattern from commonRB
                        // and rewritten as MM/dd/yyyy for the native call, the reverse of what
                        // writeSysForm does for display; a ParseException reaches the outer catch
                        // and returns -1.
                        SimpleDateFormat parser = new SimpleDateFormat(commonRB.getMessage(request.getLocale(), "cal.format"));
                        Date svrDate = parser.parse(strDate);
                        parser.applyPattern("MM/dd/yyyy");
                        strDate = parser.format(svrDate) + " " + strTmp;
                        WzrdJNI.setDateTime(strDate);
                        
                        //store distance into session, and redisplay on review.
                        strTmDist = "0";
                        // After the clock is set the cached distance is reset to 0, so a redisplay
                        // starts from 0 again.
                        setSessionObject(request, "wizTmDistance", strTmDist);
                        nRestartMgr = 2;
                    }
                }
            }
            // Network changes are applied once, after all fields, with the final level;
            // restartServices runs whenever any level was set, including a timezone or clock
            // change with no network change.
            if (bApplyNet)
                WzrdJNI.applyNetworkSettings(nRestartMgr);
            if (nRestartMgr != 0)
                WzrdJNI.restartServices(nRestartMgr);
        }
        catch (Exception e)
        {
            debugLog.error("readSysForm error:" + e.getMessage());
            return -1;
        }
        return 0;
    }

    /**
     * Fills the system page. Each field comes from its session key when present, otherwise from a
     * native query whose result is cached under that key, so values accepted by readSysForm are
     * shown on later visits instead of the live ones; exceptions are logged and the page shows
     * what was set before the failure.
     */
    private void writeSysForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeSysForm() in WizardAction.");
        try
        {
            // for deployment.
            ConnNTP cn = (ConnNTP) getSessionObject(request, "wizardNtpSession");
            // The NTP object is created here as well as in writeDeployForm because this page needs
            // ntp_enabled; a result of 2 from getGlobalSetting is logged as a failure, and the
            // loaded values are marked unchanged so save does not treat them as edits.
            if (cn == null)
            {
                cn = new ConnNTP();
                if (2 == GlobalSettingDAO.getGlobalSetting(cn.mapSetting, "imss.ini", "NTP_Setting"))
                    debugLog.error("writeDeployForm error: getting NTP settings failed.");
                cn.resetChangedStatus();
                setSessionObject(request, "wizardNtpSession", cn);
            }
            request.setAttribute("ntp_enabled", cn.getValue("enable_ntp"));

            DynaActionForm dynaForm = (DynaActionForm) form;

            // for hostname 
            String strTmp = (String)getSessionObject(request, "wizHostName");
            if (strTmp == null)
            {
                ArrayList val = new ArrayList();
                WzrdJNI.getHostname(val);
                strTmp = "";
                if (val.size() > 0)
                    strTmp = val.get(0).toString();
                debugLog.error("WzrdJNI.getHostname returns: [" + strTmp + "]");

                setSessionObject(request, "wizHostName", strTmp);
            }
            dynaForm.set("sys_hostname", strTmp);
                        
            // for network interfaces
            if (isIMSVA())
            {
                ArrayList name = (ArrayList)getSessionObject(request, "wizdevice");
                
                //set name if have not
                if (name == null)
                {
                    // The interface list is read once per wizard run, since init clears wizdevice;
                    // readSysForm and the device list below depend on its order.
                    ArrayList val = new ArrayList();
                    name = new ArrayList();
                    WzrdJNI.getIFDevList(val);
                    if (val.size() > 0)                   
                    {
                        for(int i = 0; i < val.size(); i++)
                        {
                            name.add(val.get(i).toString());
                        }
                    }

                    Integer count = new Integer(name.size());
                    debugLog.error("Interface count: " + count.toString());
                    setSessionObject(request, "wizdevice", name);
                }
                    
                //get interport and show in wizard, Store in session for reading from other page.
                strTmp = null;
                // strTmp is set to null just before this test, so the internal port is queried on
                // every visit and copied to the interport session key.
                if (strTmp == null)
                {
                    ArrayList val = new ArrayList();
                    strTmp = "";
                    WzrdJNI.getICPort(val);
                    if (val.size() > 0)
                        strTmp = val.get(0).toString();
                    debugLog.error("Internal Communication Port: " + strTmp);
                    setSessionObject(request, "interport", strTmp);
                }
                ((DynaActionForm)form).set("sys_desname", strTmp);
                
                ArrayList ipaddr = (ArrayList)getSessionObject(request, "wizIpAddr");
                ArrayList netmask =  (ArrayList)getSessionObject(request, "wizIpMask");
                
                // Addresses and masks are read from the live interfaces only when either list is
                // missing; an interface whose query returns nothing gets an empty string, so both
                // lists stay as long as the name list.
                if (ipaddr == null || netmask == null)
                {
                    ipaddr = new ArrayList();
                    netmask = new ArrayList();
                ArrayList val = new ArrayList();
                    for(int i = 0; i < name.size(); i++)
                    {
                        //get value 
                        val.clear();
                        WzrdJNI.getIFAddr((String)name.get(i), val);
                        if (val.size() > 0)
                        {
                            debugLog.error("IP address of " + (String)name.get(i) + " " + val.get(0).toString());
                            ipaddr.add(val.get(0).toString());
                        }
                        else
                        {
                            debugLog.error("Get IP address for " + (String)name.get(i) + "failed");
                            ipaddr.add("");
                        }

                        val.clear();
                        WzrdJNI.getIFNetMask((String)name.get(i), val);
                        if (val.size() > 0)
                        {
                            debugLog.error("IP netmask of " + (String)name.get(i) + " " + val.get(0).toString());
                            netmask.add(val.get(0).toString());
                        }
                        else
                        {
                            debugLog.error("Get netmask for " + (String)name.get(i) + "failed");
                            netmask.add("");
                        }
                    }

                    //set ipaddr & netmask to session
                    setSessionObject(request, "wizIpAddr", ipaddr);
                    setSessionObject(request, "wizIpMask", netmask);
                }
                    
                //set device list to session for render on page
                ArrayList device = new ArrayList();
                // One DeviceInfo per interface, pairing name, address and mask by index, goes into
                // the session as devices for the page to render.
                for(int i = 0; i < name.size(); i++)
                {
                    DeviceInfo info = new DeviceInfo();
                    info.setName((String)name.get(i));
                    info.setIp((String)ipaddr.get(i));
                    info.setNetmask((String)netmask.get(i));
                    device.add(info);
                }

                setSessionObject(request, "devices", device);
            }
            else
            {
                // for IPaddr 
                strTmp = (String)getSessionObject(request, "wizIpAddr");
                // In this branch wizIpAddr and wizIpMask hold strings, matching what readSysForm's
                // single-interface branch caches.
                if (strTmp == null)
                {
                    ArrayList val = new ArrayList();
                    WzrdJNI.getIPAddr(val);
                    strTmp = "";
                    if (val.size() > 0)
                        strTmp = val.get(0).toString();
                    debugLog.error("WzrdJNI.getIPAddr returns: [" + strTmp + "]");

                    setSessionObject(request, "wizIpAddr", strTmp);
                }
                dynaForm.set("sys_ip_addr", strTmp);

                // for IPnetmask 
                strTmp = (String)getSessionObject(request, "wizIpMask");
                if (strTmp == null)
                {
                    ArrayList val = new ArrayList();
                    WzrdJNI.getIPMask(val);
                    strTmp = "";
                    if (val.size() > 0)
                        strTmp = val.get(0).toString();
                    debugLog.error("WzrdJNI.getIPMask returns: [" + strTmp + "]");

                    setSessionObject(request, "wizIpMask", strTmp);
                }
                dynaForm.set("sys_ip_mask", strTmp);
            }
            
            // for gateway 
            strTmp = (String)getSessionObject(request, "wizGateway");
            if (strTmp == null)
            {
                ArrayList val = new ArrayList();
                WzrdJNI.getGateway(val);
                strTmp = "";
                if (val.size() > 0)
                    strTmp = val.get(0).toString();
                debugLog.error("WzrdJNI.getGateway returns: [" + strTmp + "]");

                setSessionObject(request, "wizGateway", strTmp);
            }
            dynaForm.set("sys_gateway", strTmp);
            
            // for primary DNS.
            strTmp = (String)getSessionObject(request, "wizPriDns");
            if (strTmp == null)
            {
                ArrayList val = new ArrayList();
                WzrdJNI.getDNS1(val);
                strTmp = "";
                if (val.size() > 0)
                    strTmp = val.get(0).toString();
                debugLog.error("WzrdJNI.getDNS1 returns: [" + strTmp + "]");

                setSessionObject(request, "wizPriDns", strTmp);
            }
            dynaForm.set("sys_pri_dns", strTmp);

            // for secondary DNS.
            strTmp = (String)getSessionObject(request, "wizSecDns");
            if (strTmp == null)
            {
                ArrayList val = new ArrayList();
                WzrdJNI.getDNS2(val);
                strTmp = "";
                if (val.size() > 0)
                    strTmp = val.get(0).toString();
                debugLog.error("WzrdJNI.getDNS2 returns: [" + strTmp + "]");

                setSessionObject(request, "wizSecDns", strTmp);
            }
            dynaForm.set("sys_sec_dns", strTmp);
          
            String curTZ0 = (String)getSessionObject(request, "wizTZCont");
            String curTZ1 = (String)getSessionObject(request, "wizTZRegn");
            String curTZ2 = (String)getSessionObject(request, "wizTZCity");
            // The timezone script runs only when one of the three cached parts is missing; if it
            // fails the parts keep their session values, possibly null, and are put on the request
            // as they are.
            if (curTZ0 == null || curTZ1 == null || curTZ2 == null)
            {
                String curTZ[] = getTimeZoneSettings();
                if (curTZ != null)
                {
                    setSessionObject(request, "wizTZCont", curTZ[0]);
                    setSessionObject(request, "wizTZRegn", curTZ[1]);
                    setSessionObject(request, "wizTZCity", curTZ[2]);
                    curTZ0 = curTZ[0];
                    curTZ1 = curTZ[1];
                    curTZ2 = curTZ[2];
                }
            }

            request.setAttribute("sys_tz_cont", curTZ0);
            request.setAttribute("sys_tz_regn", curTZ1);
            request.setAttribute("sys_tz_city", curTZ2);
            
            // for time distance 
            strTmp = (String) getSessionObject(request, "wizTmDistance");
            debugLog.error("SessionKeys.WIZARD_TM_DISTANCE: [" + strTmp + "]");
            if(strTmp == null)
            {
                strTmp = new StringBuffer("0").toString();
                setSessionObject(request, "wizTmDistance", strTmp);
            }
            dynaForm.set("time_distance", strTmp);
            
            ArrayList val = new ArrayList();
            WzrdJNI.getSysDate(val);
            strTmp = "";
            
            // The native date arrives as MM/dd/yyyy and is shown in the locale's cal.format
            // pattern; an empty result leaves the field empty, and a parse failure jumps to the
            // catch with the time field unset.
            if (val.size() > 0)
            {
                strTmp = val.get(0).toString();
                SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
                Date svrDate = parser.parse(strTmp);
                parser.applyPattern(commonRB.getMessage(request.getLocale(), "cal.format"));
                strTmp = parser.format(svrDate);
            }
            debugLog.error("WzrdJNI.getSysDate returns: [" + strTmp + "]");
            dynaForm.set("sys_loc_date", strTmp);

            val.clear();
            // The time is shown as the native layer returns it, without conversion.
            WzrdJNI.getSysTime(val);
            strTmp = "";
            if (val.size() > 0)
                strTmp = val.get(0).toString();
            debugLog.error("WzrdJNI.getSysTime returns: [" + strTmp + "]");
            dynaForm.set("sys_loc_time", strTmp);
        }
        catch (Exception e)
        {
            debugLog.debug("writeSysForm error:" + e.getMessage());
        }

    }

    /**
     * Reads the role page. A master stores the edge, EUQ and NTP choices into the session objects
     * and returns 0; a slave validates the master address, makes sure it is not this machine,
     * compares software versions and registers, returning 2 on success. Errors set DeployError and
     * return -1, as does any exception.
     */
    private int readDeployForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readDeployForm() in WizardAction.");
        try
        {
            request.removeAttribute("DeployError");
            WzrDeploy wd = (WzrDeploy) getSessionObject(request, "wizardDeploy");
            // Both session objects come from writeDeployForm; without either the read fails.
            if (wd == null)
            {
                debugLog.error("readDeployForm error: getting Session Object WIZARD_DEPLOY failed.");
                return -1;
            }
            
            ConnNTP cn = (ConnNTP) getSessionObject(request, "wizardNtpSession");
            if (cn == null)
            {
                debugLog.error("readDeployForm error: getting Session Object WIZARD_NTP_SESSION failed.");
                return -1;
            }

            DynaActionForm dynaForm = (DynaActionForm) form;
            String strVal = (String) dynaForm.get("device_role");
            // The chosen role is cached before any validation, so a redisplay keeps it.
            setSessionObject(request, "wizMasterOrSlave", strVal);
            
            if (strVal.equalsIgnoreCase("master"))
            {
                // A null checkbox property maps to no (or 0) and any non-null value to yes (or 1).
                strVal = (((Boolean) dynaForm.get("deploy_edge")) == null ? "no" : "yes");
                wd.setEdgeValue("deployed_at_edge", strVal);

                strVal = (((Boolean) dynaForm.get("enable_euq")) == null ? "0" : "1");
                wd.setEuqValue("enable_euq", strVal);

                strVal = (((Boolean) dynaForm.get("ntp_enable")) == null ? "no" : "yes");
                cn.setValue("enable_ntp", strVal);
                if (strVal.equalsIgnoreCase("yes"))
                {
                    strVal = (String) dynaForm.get("ntp_server");
                    // An NTP server is accepted as an IPv4 address or, failing that, as a valid
                    // server name, and is checked only when NTP is enabled.
                    if (! Utility.chkIPV4Addr(strVal))
                    {
                        if (! Utility.checkServerName(strVal))
                        {
                            request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.ntp_server"));
                            return -1;
                        }
                    }
                    cn.setValue("ntp_server", strVal);
                }
                else
                {
                    // With NTP off the stored server is put back into the form, so the field keeps
                    // the saved value rather than what was typed.
                    strVal = cn.getValue("ntp_server");
                    dynaForm.set("ntp_server", strVal);
                }
                
                // master_ip is refilled from the cache, so a redisplay shows the last accepted
                // master address.
                strVal = (String) getSessionObject(request, "wizMasterIP");
                dynaForm.set("master_ip", strVal);

                return 0;
            }
            else //slave : register to master
            {
                // For a slave the deployment checkboxes are reset from the stored settings, so
                // choices changed on the page are discarded rather than saved.
                dynaForm.set("deploy_edge", wd.getValue("deployed_at_edge").equalsIgnoreCase("yes"));
                dynaForm.set("enable_euq", wd.getValue("enable_euq").equalsIgnoreCase("1"));
                dynaForm.set("ntp_enable", cn.getValue("enable_ntp").equalsIgnoreCase("yes"));
                dynaForm.set("ntp_server", cn.getValue("ntp_server"));
                
                strVal = (String) dynaForm.get("master_ip");
                // The master address must be IPv4 and is cached as soon as it passes that check.
                if (!Utility.chkIPV4Addr(strVal))
                {
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.master_ip"));
                    return -1;
                }
                
                setSessionObject(request, "wizMasterIP", strVal);
                
                //the master must not be this machine
                if (isIMSVA())
                {
                    // The local address compared against is that of the interface named by
                    // getICPort; get(0) needs that native call to return a value.
                    ArrayList val = new ArrayList();
                    WzrdJNI.getICPort(val);
                    String strTmp = val.get(0).toString();
                    val.clear();
                    WzrdJNI.getIFAddr(strTmp, val);
                    strTmp = (val.size() > 0) ? val.get(0).toString() : "";
                    if (strVal.equalsIgnoreCase(strTmp) || strVal.equalsIgnoreCase("127.0.0.1"))
                    {
                        request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.local_ip"));
                        return -1;
                    }
                }
                else
                {
                    String strTmp = (String) getSessionObject(request, "wizIpAddr");
                    if (strVal.equalsIgnoreCase(strTmp) || strVal.equalsIgnoreCase("127.0.0.1") || strVal.equalsIgnoreCase("192.168.252.1"))
                    {
                        request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.local_ip"));
                        return -1;
                    }
                }
                
                //check master db
                int nRet = WzrdJNI.chkMasterDB(strVal);
                // Any non-zero chkMasterDB result fails the read with the chk_admdb message before
                // versions are compared.
                debugLog.error("WzrdJNI.chkMasterDB(" + strVal + ") return code is [" + nRet + "].");
                if (nRet != 0)
                {
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.chk_admdb"));
                    return -1;
                }
                
                ArrayList val = new ArrayList();

                //check current version 
                val.clear();
                WzrdJNI.getChildVersion(val);
                String strChildVer = "";
                if (val.size() > 0)
                    strChildVer = val.get(0).toString();
                debugLog.error("WzrdJNI.getChildVersion returns: [" + strChildVer + "]");                
                
                // A child version shorter than 7 characters is rejected; otherwise it must equal
                // the master's version text, ignoring case.
                if (strChildVer.length() < 7)
                {
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.osapp_ver"));
                    return -1;                   
                }
                
                //check parent version
                val.clear();
                WzrdJNI.getParentVersion(strVal, val);
                String strParentVer = "";
                if (val.size() > 0)
                    strParentVer = val.get(0).toString();
                debugLog.error("WzrdJNI.getParentVersion returns: [" + strParentVer + "]");                
                
                // version comparison
                if (! strChildVer.equalsIgnoreCase(strParentVer))
                {
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.invalid.osapp_ver"));
                    return -1;                   
                }
                
                //then register to master
                nRet = WzrdJNI.regToMaster(strVal);
                debugLog.error("WzrdJNI.regToMaster(" + strVal + ") return code is [" + nRet + "].");

                // 0 means registered and returns 2, which gotoNextPage turns into the register
                // forward; 11 gets the ipexist message and any other code the generic failure
                // message.
                if (nRet == 0)
                    return 2;

                if (nRet == 11)
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.register.ipexist"));
                else
                    request.setAttribute("DeployError", errorsRB.getMessage(getLocale(request), "error.sys.wzrd.register.failed"));
                return -1;
            }
        }
        catch (Exception e)
        {
            debugLog.error("readDeployForm error:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Prepares the role page: creates the deployment and NTP session objects on the first visit,
     * derives a default master address and role, and copies the stored choices into the form.
     */
    private void writeDeployForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeDeployForm() in WizardAction.");
        try
        {
            request.removeAttribute("SysSetError");
            
            WzrDeploy wd = (WzrDeploy) getSessionObject(request, "wizardDeploy");
            if (wd == null)
            {
                wd = new WzrDeploy();
                // Loads the general section of imss.ini; a result of 2 is only logged.
                if (2 == GlobalSettingDAO.getGlobalSetting(wd.mapSetting, "imss.ini", "general"))
                    debugLog.error("writeDeployForm error: getting deployment settings failed.");
                // enable_euq is seeded from the live EUQ state, and both change flags are reset
                // afterwards so loading and seeding do not count as edits for save.
                wd.setEuqValue("enable_euq", EuqJNI.isEuqEnable() ? "1" : "0");
                    
                wd.resetEdgeChangedStatus();
                wd.resetEuqChangedStatus();

                setSessionObject(request, "wizardDeploy", wd);
            }

            ConnNTP cn = (ConnNTP) getSessionObject(request, "wizardNtpSession");
            if (cn == null)
            {
                cn = new ConnNTP();
                if (2 == GlobalSettingDAO.getGlobalSetting(cn.mapSetting, "imss.ini", "NTP_Setting"))
                    debugLog.error("writeDeployForm error: getting NTP settings failed.");
                cn.resetChangedStatus();
                setSessionObject(request, "wizardNtpSession", cn);
            }

            DynaActionForm dynaForm = (DynaActionForm) form;

            String strDBSvr = (String) getSessionObject(request, "wizMasterIP");
            if (strDBSvr == null)
            {
                ArrayList val = new ArrayList();
                WzrdJNI.getDBSvrIP(val);
                strDBSvr = "";
                if (val.size() > 0)
                {
                    strDBSvr = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getDBSvrIP returns: [" + strDBSvr + "]");
                if (strDBSvr.length() < 7 || strDBSvr.length() > 15 || strDBSvr.equalsIgnoreCase("127.0.0.1"))
                    strDBSvr = "";

                setSessionObject(request, "wizMasterIP", strDBSvr);
            }
            dynaForm.set("master_ip", strDBSvr);

            String strTmp = (String)getSessionObject(request, "wizMasterOrSlave");
            if (strTmp == null)
            {
                // With no cached role, a master address of that length means slave and anything
                // else means master.
                if (strDBSvr.length() >= 7 && strDBSvr.length() <= 15)
                    strTmp = "slave";
                else
                    strTmp = "master";
                
                setSessionObject(request, "wizMasterOrSlave", strTmp);
            }
            dynaForm.set("device_role", strTmp);
            
            // have_child_server is yes only when countChildServers returns exactly 1.
            if (IPFilterDAO.countChildServers() == 1)
                request.setAttribute("have_child_server", "yes");
            else
                request.setAttribute("have_child_server", "no");

            dynaForm.set("deploy_edge", wd.getValue("deployed_at_edge").equalsIgnoreCase("yes"));
            dynaForm.set("enable_euq", wd.getValue("enable_euq").equalsIgnoreCase("1"));
            dynaForm.set("ntp_enable", cn.getValue("enable_ntp").equalsIgnoreCase("yes"));
            dynaForm.set("ntp_server", cn.getValue("ntp_server"));
        }
        catch (Exception e)
        {
            debugLog.error("writeDeployForm error: " + e.getMessage());
        }
    }
    
    /**
     * Nothing is read here because relay edits on the SMTP page go straight into the session
     * through addRelay, removeRelay and saveImportRelay.
     */
    private int readSmtpForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readSmtpForm() in WizardAction.");

        return 0;
    }

    private void writeSmtpForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeSmtpForm() in WizardAction.");

        request.removeAttribute("DeployError");
        try
        {
            // for Relay Domain
            Postfix postfix = (Postfix) getSessionObject(request, "postfix");
            // The relay list is loaded from postfix when it is missing from the session, which is
            // the case once per wizard run; an initRule failure is only logged and
            // getRelayDomains' result is cached anyway.
            ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
            if (relayDomains == null)
            {
                if (!postfix.initRule())
                    debugLog.error("Initialize postfix message rule info failed.");
                    
                relayDomains = new ArrayList();
                relayDomains = postfix.getRelayDomains();
                setSessionObject(request, "relayDomains", relayDomains);
            }    

            // for Domain based delivery 
            ArrayList transportList = (ArrayList) getSessionObject(request, "transportList");
            // initDelivery runs only when transportList is missing from the session, but the
            // session value is then replaced by postfix's list in every case.
            if (transportList == null)
            {
                if (!postfix.initDelivery())
                    debugLog.error("Initialize postfix domain based delivery info failed.");
            }
            
            transportList = postfix.getTransportList();
            setSessionObject(request, "transportList", transportList);
            
            // The delivery table starts on page 1 with 15 rows per page, and postfix is given the
            // same paging.
            int pageNum = 1, pageSize = 15;
            

            ((DynaActionForm)form).set("numPerPage", pageSize);
            ((DynaActionForm)form).set("pageNum", pageNum);

            postfix.setDeliveryPageSize(pageSize);
            postfix.setDeliveryPage(pageNum);
            // total counts one delivery per two list entries. Example: 40 entries give 20
            // deliveries, rows 1 to 15 and 2 pages; an empty list gives first 0, last 0 and 1
            // page.
            int total = transportList.size() / 2;
            int first = pageSize * (pageNum - 1) + 1;
            first = (first > total)? total : first;
            int last = (pageSize * (pageNum - 1)) + pageSize;
            last = (last > total)? total : last;
            
            int totalPage = total / pageSize;
            if ((total % pageSize) > 0) totalPage++;
            if(totalPage == 0) totalPage = 1; // for webui set page number.
            
            request.setAttribute("firstDelivery", first);
            request.setAttribute("lastDelivery", last);
            request.setAttribute("totalDelivery", total);
            request.setAttribute("totalDeliveryPage", totalPage);
        }
        catch (Exception e)
        {
            debugLog.error("writeSmtpForm error:" + e.getMessage());
        }
    }

    /**
     * Validates notification settings in two passes: a scratch NotiSetting is filled and checked
     * first so a failing submission leaves the session object untouched, then the session object
     * gets the same values and is checked again. The session object must exist already; exceptions
     * in the first pass are ignored and in the second return 0.
     */
    private int readNotiForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readNotiForm() in WizardAction.");

        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        if (ns == null)
        {
            request.setAttribute("saveErr", errorsRB.getMessage(getLocale(request), "errors.invalidSessionObj"));
            return -1;
        }

        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            NotiSetting nsC = new NotiSetting();
            nsC.setToAddrs((String) dynaForm.get("toAddrs"));
            nsC.setSenderEmail((String) dynaForm.get("senderEmail"));
            nsC.setServerIP((String) dynaForm.get("serverIP"));
            nsC.setSmptport((String) dynaForm.get("smptport"));
            nsC.setPrefCharSet((String) dynaForm.get("prefCharSet"));
            nsC.setMsgHeader((String) dynaForm.get("msgHeader"));
            nsC.setMsgFooter((String) dynaForm.get("msgFooter"));
            nsC.setSnmpServer((String) dynaForm.get("snmpServer"));
            nsC.setSnmpCommunity((String) dynaForm.get("snmpCommunity"));
            
            nsC.setLocale(getLocale(request));
            if (!nsC.isValid(request))
                return -1;
        } catch (Exception e) {
        }

        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            ns.setToAddrs((String) dynaForm.get("toAddrs"));
            ns.setSenderEmail((String) dynaForm.get("senderEmail"));
            ns.setServerIP((String) dynaForm.get("serverIP"));
            ns.setSmptport((String) dynaForm.get("smptport"));
            ns.setPrefCharSet((String) dynaForm.get("prefCharSet"));
            ns.setMsgHeader((String) dynaForm.get("msgHeader"));
            ns.setMsgFooter((String) dynaForm.get("msgFooter"));
            ns.setSnmpServer((String) dynaForm.get("snmpServer"));
            ns.setSnmpCommunity((String) dynaForm.get("snmpCommunity"));

            ns.setLocale(getLocale(request));
            // The second isValid, on the session object, decides between 0 and -1.
            return (ns.isValid(request))? 0 : -1;
        } catch (Exception e) {
            debugLog.error("readNotiForm error:" + e.getMessage());
            return 0;
        }
    }

    private void writeNotiForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeNotiForm() in WizardAction.");

        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        try
        {
            // Loaded from General-Notification on the first visit only, split for display and
            // marked unchanged; save bases its manager restart on isChanged of this object.
            if (ns == null)
            {
                ns = new NotiSetting();
                GlobalSettingDAO.getGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification");

                // The "to" email setting should separate to two item for display
                ns.SpliteSmtpAddr();

                ns.resetChangedStatus();
                setSessionObject(request, "wizardNoti", ns);
            }
            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("toAddrs", ns.getToAddrs());
            dynaForm.set("senderEmail", ns.getSenderEmail());
            dynaForm.set("serverIP", ns.getServerIP());
            dynaForm.set("smptport", ns.getSmptport());
            dynaForm.set("prefCharSet", ns.getPrefCharSet());
            dynaForm.set("msgHeader", ns.getMsgHeader());
            dynaForm.set("msgFooter", ns.getMsgFooter());
            dynaForm.set("snmpServer", ns.getSnmpServer());
            dynaForm.set("snmpCommunity", ns.getSnmpCommunity());
        }
        catch (Exception e)
        {
            debugLog.debug("writeNotiForm error:" + e.getMessage());
        }
    }

    /**
     * Copies the update page into the cached UpdateInfo and does nothing without it. Proxy fields
     * are read only when useProxy is ticked; otherwise the stored proxy values are put back into
     * the form. Exceptions are logged, and since there is no result the page always advances.
     */
    private void readUpdateForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readUpdateForm() in WizardAction.");
        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");
        if (ui == null)
            return;
        try
        {
            DynaActionForm dynaForm = (DynaActionForm) form;
            ui.setUpdSrcType((String) dynaForm.get("updSrcType"));
            ui.setOtherUpdSource((String) dynaForm.get("otherUpdSource"));
            // A null useProxy counts as unticked.
            ui.setUseProxy((Boolean) dynaForm.get("useProxy") != null);

            if ((Boolean) dynaForm.get("useProxy") != null)
            {
                ui.setProxyAddr((String) dynaForm.get("proxyAddr"));
                ui.setProxyPort((String) dynaForm.get("proxyPort"));
                ui.setProxyUserName((String) dynaForm.get("proxyUserName"));
                ui.setProxyPwd((String) dynaForm.get("proxyPwd"));
                ui.setProxyType((String) dynaForm.get("proxyType"));
            }
            else
            {
                dynaForm.set("proxyAddr", ui.getProxyAddr());
                dynaForm.set("proxyPort", ui.getProxyPort());
                dynaForm.set("proxyUserName", ui.getProxyUserName());
                dynaForm.set("proxyPwd", ui.getProxyPwd());
                dynaForm.set("proxyType", ui.getProxyType());
            }
        }
        catch (Exception e)
        {
            debugLog.debug("readUpdateForm error:" + e.getMessage());
        }
    }

    /**
     * Loads UpdateInfo once per run through UpdateInfoDAO and fills every update and proxy field
     * from it.
     */
    private void writeUpdateForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeUpdateForm() in WizardAction.");

        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");
        try
        {
            if (ui == null)
            {
                ui = new UpdateInfo();
                UpdateInfoDAO.getUpdateInfo(ui, false);

                setSessionObject(request, "wizardUpdate", ui);
            }
            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("updSrcType", ui.getUpdSrcType());
            dynaForm.set("otherUpdSource", ui.getOtherUpdSource());
            dynaForm.set("useProxy", ui.getUseProxy());
            dynaForm.set("proxyAddr", ui.getProxyAddr());
            dynaForm.set("proxyPort", ui.getProxyPort());
            dynaForm.set("proxyUserName", ui.getProxyUserName());
            dynaForm.set("proxyPwd", ui.getProxyPwd());
            dynaForm.set("proxyType", ui.getProxyType());
        }
        catch (Exception e)
        {
            debugLog.debug("writeUpdateForm error:" + e.getMessage());
        }
    }

    /**
     * Validates the LDAP page in two passes like readNotiForm, then tests each enabled server with
     * a live bind and, for vendor types other than 1, a base DN check. Returns -1 for a missing
     * session object, a failed check or a failed test, and 0 otherwise, including when an
     * exception escapes the second pass.
     */
    private int readLDAPForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readLDAPForm() in WizardAction.");
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        if (ct == null)
        {
            debugLog.debug("LDAP object is null, can't read data.");
            return -1;
        }
        ct.setLocale(getLocale(request));

        try {
            // The scratch copy is validated first so a bad submission leaves the session object as
            // it was; exceptions in this pass are ignored.
            ConnLDAP ctC = new ConnLDAP();
            ctC.setLocale(getLocale(request));
            DynaActionForm dynaForm = (DynaActionForm) form;
            ctC.setValue("LDAP_type", (String) dynaForm.get("LDAPType"));
            String strV1 = (String) dynaForm.get("EnableLDAP1");
            // A non-empty EnableLDAP value turns a server on, and host and port are read only for
            // an enabled server.
            ctC.setBoolValue("enable", strV1);
            if (strV1 != null && strV1.length() > 0)
            {
                ctC.setValue("host", (String) dynaForm.get("LDAPServer1"));
                ctC.setValue("port", (String) dynaForm.get("LDAPPort1"));
            }

            String strV2 = (String) dynaForm.get("EnableLDAP2");
            ctC.setBoolValue("enable_2", strV2);
            if (strV2 != null && strV2.length() > 0)
            {
                ctC.setValue("host_2", (String) dynaForm.get("LDAPServer2"));
                ctC.setValue("port_2", (String) dynaForm.get("LDAPPort2"));
            }
            ctC.setValue("ldap_cache_TTL_minutes", (String) dynaForm.get("CacheExpiration"));

            ctC.setValue("userDN", (String) dynaForm.get("AdminAccount"));
            ctC.setAdminPassword((String) dynaForm.get("AdminPwd"));
            ctC.setValue("baseDN", (String) dynaForm.get("BaseName"));

            String strV3 = (String) dynaForm.get("AuthMethod");
            // An empty AuthMethod is stored as 0; realm, domain and KDC fields are read only for a
            // method other than 0.
            ctC.setValue("authentication", (strV3 != null && strV3.length() > 0)? strV3 : "0");
            if (strV3 != null && strV3.length() > 0 && !strV3.equalsIgnoreCase("0"))
            {
                ctC.setValue("default_realm", (String) dynaForm.get("KerberoAuthRealm"));
                ctC.setValue("default_domain", (String) dynaForm.get("DefaultDomain"));
                ctC.setValue("KDC_admin_server", (String) dynaForm.get("KDCServer"));
                ctC.setValue("KDC_port", (String) dynaForm.get("KDCPort"));
            }
            
            if (!ctC.isValid(request))
                return -1;
        } catch (Exception e) {
        }
        
        try
        {
            DynaActionForm dynaForm = (DynaActionForm) form;

            // for LDAPType
            ct.setValue("LDAP_type", (String) dynaForm.get("LDAPType"));

            // for Server1 
            String strV1 = (String) dynaForm.get("EnableLDAP1");
            // For a disabled server the stored host and port are copied back into the form, so
            // hidden fields keep their saved values.
            ct.setBoolValue("enable", strV1);
            if (strV1 != null && strV1.length() > 0)
            {
                ct.setValue("host", (String) dynaForm.get("LDAPServer1"));
                ct.setValue("port", (String) dynaForm.get("LDAPPort1"));
            }
            else
            {
                dynaForm.set("LDAPServer1", ct.getValue("host"));
                dynaForm.set("LDAPPort1", ct.getValue("port"));
            }

            // for Server 2 
            String strV2 = (String) dynaForm.get("EnableLDAP2");
            ct.setBoolValue("enable_2", strV2);
            if (strV2 != null && strV2.length() > 0)
            {
                ct.setValue("host_2", (String) dynaForm.get("LDAPServer2"));
                ct.setValue("port_2", (String) dynaForm.get("LDAPPort2"));
            }
            else
            {
                dynaForm.set("LDAPServer2", ct.getValue("host_2"));
                dynaForm.set("LDAPPort2", ct.getValue("port_2"));
            }
            ct.setValue("ldap_cache_TTL_minutes", (String) dynaForm.get("CacheExpiration"));
            
            // for Server global 
            ct.setValue("userDN", (String) dynaForm.get("AdminAccount"));
            ct.setAdminPassword((String) dynaForm.get("AdminPwd"));
            ct.setValue("baseDN", (String) dynaForm.get("BaseName"));

            // for auth 
            String strV3 = (String) dynaForm.get("AuthMethod");
            ct.setValue("authentication", (strV3 != null && strV3.length() > 0)? strV3 : "0");
            if (strV3 != null && strV3.length() > 0 && !strV3.equalsIgnoreCase("0"))
            {
                ct.setValue("default_realm", (String) dynaForm.get("KerberoAuthRealm"));
                ct.setValue("default_domain", (String) dynaForm.get("DefaultDomain"));
                ct.setValue("KDC_admin_server", (String) dynaForm.get("KDCServer"));
                ct.setValue("KDC_port", (String) dynaForm.get("KDCPort"));
            }
            else
            {
                dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
                dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
                dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
                dynaForm.set("KDCPort", ct.getValue("KDC_port"));
            }
            // The session object is validated again after being filled; a failure returns -1
            // before any connection test.
            if (!ct.isValid(request))
                return -1;
                
            // Test1 and Test2 Connection.
            StringBuffer saveErr = new StringBuffer("");
            int retVal = 0;
            try
            {
                // LDAP_type must parse as an integer; a NumberFormatException here is caught
                // below, its message is added to saveErr, and retVal stays 0, so the page still
                // advances.
                int venderType = Integer.parseInt(ct.getValue("LDAP_type"));
                int authType = 0;
                // authType is 0 only when authentication is the literal simple; any other value,
                // including the default 0, selects 1 and regenerates the configuration file under
                // rootPath through generateKerberoConf before testing.
                if (!ct.getValue("authentication").equalsIgnoreCase("simple"))
                {
                    authType = 1;
                    Utility.generateKerberoConf(ct, rootPath);
                }

                // test 1 
                if (ct.getValue("enable").equalsIgnoreCase("yes"))
                {
                    debugLog.debug("begin connect test for LDAP1");
                    int port = Integer.parseInt(ct.getValue("port"));
                    // Each test binds with the configured account and the password from
                    // getTrueAdminPassword.
                    int ret = LdapJNI.authenticate(venderType, authType, ct.getValue("host"), port, ct.getValue("userDN"), ct.getTrueAdminPassword());
                    // A failed bind adds the failure text and sets -1; after a successful bind the
                    // base DN is checked only for vendor types other than 1, and a success text is
                    // added only when that check runs and passes.
                    if (ret != 0)
                    {
                        saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test1.failed"));
                        retVal = -1;
                    }
                    else if (venderType != 1)
                    {
                        ret = LdapJNI.checkBaseDN(venderType, authType, ct.getValue("host"), port, ct.getValue("userDN"), ct.getTrueAdminPassword(), ct.getValue("baseDN"));
                        if (ret != 0)
                        {
                            saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN1"));
                            retVal = -1;
                        }
                        else
                        {
                            saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test1.success"));
                        }
                    }
                    debugLog.debug("finish connect test for LDAP1 [" + ret + "]");
                }

                // test 2 
                if (ct.getValue("enable_2").equalsIgnoreCase("yes"))
                {
                    debugLog.debug("begin connect test for LDAP2");
                    int port = Integer.parseInt(ct.getValue("port_2"));
                    int ret = LdapJNI.authenticate(venderType, authType, ct.getValue("host_2"), port, ct.getValue("userDN"), ct.getTrueAdminPassword());
                    if (ret != 0)
                    {
                        // The separator added between messages is the four characters backslash,
                        // r, backslash, n, not a line break.
                        if (saveErr.length() > 0)
                            saveErr.append("\\r\\n");
                        saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test2.failed"));
                        retVal = -1;
                    }
                    else
                    {
                        if (saveErr.length() > 0)
                            saveErr.append("\\r\\n");

                        if (venderType != 1)
                        {
                            ret = LdapJNI.checkBaseDN(venderType, authType, ct.getValue("host_2"), port, ct.getValue("userDN"), ct.getTrueAdminPassword(), ct.getValue("baseDN"));
                            if (ret != 0)
                            {
                                saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN2"));
                                retVal = -1;
                            }
                            else
                            {
                                saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test2.success"));
                            }
                        }
                    }
                    debugLog.debug("finish connect test for LDAP2 [" + ret + "]");
                }
            }
            catch (Exception e)
            {
                if (saveErr.length() > 0)
                    saveErr.append("\\r\\n");
                saveErr.append(e.getMessage());
                debugLog.debug(e.getMessage());
            }

            // saveErr holds success texts as well as failures and is set on both outcomes.
            request.setAttribute("saveErr", saveErr.toString());
            if (retVal == 0)
                return 0;
            return retVal;
        }
        catch (Exception e)
        {
            debugLog.debug("readLDAPForm error:" + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Loads the three LDAP sections once per run and copies every stored value into the form.
     * Outside the try, isEuqEnable is true when the deployment object asks for EUQ or the native
     * layer reports it enabled, and false when the deployment object is missing.
     */
    private void writeLDAPForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeLDAPForm() in WizardAction.");
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        try
        {
            if (ct == null)
            {
                ct = new ConnLDAP();
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting, "imss.ini", "Kerberos");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting1, "imss.ini", "LDAP_SVR_1");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting2, "imss.ini", "LDAP_SVR_2");
                ct.resetChangedStatus();
                setSessionObject(request, "wizardLDAP", ct);
            }
            
            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("LDAPType", ct.getValue("LDAP_type"));
            dynaForm.set("EnableLDAP1", ct.getValue("enable"));
            dynaForm.set("LDAPServer1", ct.getValue("host"));
            dynaForm.set("LDAPPort1", ct.getValue("port"));
            dynaForm.set("EnableLDAP2", ct.getValue("enable_2"));
            dynaForm.set("LDAPServer2", ct.getValue("host_2"));
            dynaForm.set("LDAPPort2", ct.getValue("port_2"));
            dynaForm.set("CacheExpiration", ct.getValue("ldap_cache_TTL_minutes"));

            dynaForm.set("AdminAccount", ct.getValue("userDN"));
            dynaForm.set("AdminPwd", ct.getAdminPassword());
            dynaForm.set("BaseName", ct.getValue("baseDN"));
            dynaForm.set("AuthMethod", ct.getValue("authentication"));
            dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
            dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
            dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
            dynaForm.set("KDCPort", ct.getValue("KDC_port"));
        }
        catch (Exception e)
        {
            debugLog.debug("writeLDAPForm error:" + e.getMessage());
        }

        WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
        boolean euq_enable = false;
        if (wd != null)
        {
            euq_enable = (wd.getValue("enable_euq").equalsIgnoreCase("1")) || (EuqJNI.isEuqEnable());
        }

        request.setAttribute("isEuqEnable", new Boolean(euq_enable)); 
    }

    /**
     * Copies the TMCM page into the cached ConnTMCM and does nothing without it. A non-empty
     * EnableTMCMAgent is stored as 1 and makes the server fields count; otherwise the stored
     * values are written back into the form, and the proxy part follows the same pattern.
     * Exceptions are logged, and since there is no result the page always advances.
     */
    private void readTMCMForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readTMCMForm() in WizardAction.");
        ConnTMCM ct = (ConnTMCM) getSessionObject(request, "wizardTMCM");
        if (ct == null)
            return;

        try
        {
            DynaActionForm dynaForm = (DynaActionForm) form;
            String strV = (String) dynaForm.get("EnableTMCMAgent");
            ct.setValue("EnableTMCMAgent", (strV != null && strV.length() > 0)? "1" : "0");
            if (strV != null && strV.length() > 0)
            {
                ct.setValue("TMCM_Server", (String) dynaForm.get("TMCMServer"));
                ct.setValue("SSL_Enable", (String) dynaForm.get("Protocol"));
                    
                // SSL_Enable 0 takes the port from HttpPort and any other value from HttpsPort.
                if (ct.getValue("SSL_Enable").equals("0")) // http
                   ct.setValue("TMCM_Server_Port", (String) dynaForm.get("HttpPort"));
                else // https
                    ct.setValue("TMCM_Server_Port", (String) dynaForm.get("HttpsPort"));

                ct.setValue("TMCM_Username", (String) dynaForm.get("TMCMUser"));
                ct.setTMCMPwd((String) dynaForm.get("TMCMPwd"));
            }
            else
            {
                // retrieve stored value
                dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));
                dynaForm.set("Protocol", ct.getValue("SSL_Enable"));

                // When disabled, the port field of the unused protocol gets 443 or 80 so both
                // fields hold a value.
                if (ct.getValue("SSL_Enable").equals("0")) // http
                {
                    dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
                    dynaForm.set("HttpsPort", "443");
                }
                else // https
                {
                    dynaForm.set("HttpPort", "80");
                    dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
                }
                
                dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
                dynaForm.set("TMCMPwd", ct.getTMCMPwd());
            }

            String strV2 = (String) dynaForm.get("EnableProxy");
            ct.setValue("Proxy_Enable", (strV2 != null && strV2.length() > 0)? "1" : "0");
            if (strV2 != null && strV2.length() > 0)
            {
                ct.setValue("Proxy_Type", (String) dynaForm.get("ProxyType"));
                ct.setValue("Proxy_Server", (String) dynaForm.get("ProxyServer"));
                ct.setValue("Proxy_Port", (String) dynaForm.get("ProxyPort"));

                ct.setValue("Proxy_Username", (String) dynaForm.get("ProxyUser"));
                ct.setProxyPwd((String) dynaForm.get("ProxyPwd"));
            }
            else
            {
                // retrieve stored value
                dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
                dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
                dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));

                dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
                dynaForm.set("ProxyPwd", ct.getProxyPwd());
            }
        }
        catch (Exception e)
        {
            debugLog.debug("readTMCMForm error:" + e.getMessage());
        }
    }

    /**
     * Loads the cmagent section once per run; 0 in the agent and proxy switches is shown as no and
     * anything else as yes, and the port goes to the field of the protocol in SSL_Enable while the
     * other field gets 443 or 80.
     */
    private void writeTMCMForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeTMCMForm() in WizardAction.");
        try
        {
            ConnTMCM ct = (ConnTMCM) getSessionObject(request, "wizardTMCM");
            if (ct == null)
            {
                ct = new ConnTMCM();
                if (2 == GlobalSettingDAO.getGlobalSetting(ct.mapSetting, "imss.ini", "cmagent"))
                    debugLog.debug("Get TMCM setting Error, can't display TMCM setting.");

                ct.resetChangedStatus();
                setSessionObject(request, "wizardTMCM", ct);
            }
            
            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("EnableTMCMAgent", (ct.getValue("EnableTMCMAgent").equals("0")) ? "no" : "yes");
            dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));

            dynaForm.set("Protocol", ct.getValue("SSL_Enable"));
            if (ct.getValue("SSL_Enable").equals("0")) // http
            {
                dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
                dynaForm.set("HttpsPort", "443");
            }
            else // https
            {
                dynaForm.set("HttpPort", "80");
                dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
            }
            
            dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
            dynaForm.set("TMCMPwd", ct.getTMCMPwd());

            dynaForm.set("EnableProxy", (ct.getValue("Proxy_Enable").equals("0")) ? "no" : "yes");
            dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
            dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
            dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));

            dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
            dynaForm.set("ProxyPwd", ct.getProxyPwd());
        }
        catch (Exception e)
        {
            debugLog.debug("writeTMCMForm error:" + e.getMessage());
        }
    }
    
    /**
     * Trims and upper-cases both activation codes, with empty for blank, and checks a code only
     * when it differs, ignoring case, from the one cached in the session; a failing check returns
     * -1 with wizPrACErr set and keeps the old cached code.
     */
    private int readProductForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readProductForm() in WizardAction.");
        
        DynaActionForm dynaForm = (DynaActionForm) form;
        String vsapiAC = (String)dynaForm.get("vsapiPr");
        String spsAC = (String)dynaForm.get("spsPr");

        if (vsapiAC != null && vsapiAC.trim().length() > 0)
            vsapiAC = vsapiAC.toUpperCase().trim();
        else
            vsapiAC = "";
        if (spsAC != null && spsAC.trim().length() > 0)
            spsAC = spsAC.toUpperCase().trim();
        else
            spsAC = "";
                
        debugLog.debug("AC_1:" + vsapiAC);
        debugLog.debug("AC_2:" + spsAC);

        // checking for the license option       
        String oldvsapiAC = (String)getSessionObject(request, "wizardProduct_vsapiPr");
        // Clearing a code that was set gives an empty string, which checkACcode accepts without a
        // native check, so the empty value is cached and later skipped by savePrValue.
        if (! vsapiAC.equalsIgnoreCase(oldvsapiAC))
        {
            //customer want to change code for vsapi product
            if (0 != checkACcode(1, vsapiAC, request))    
                return -1;      

            setSessionObject(request, "wizardProduct_vsapiPr", vsapiAC);
        }
        
        // checking for the license option
        String oldspsAC = (String)getSessionObject(request, "wizardProduct_spsPr");
        if (! spsAC.equalsIgnoreCase(oldspsAC))
        {
            //customer want to change code for sps product
            if (0 != checkACcode(2, spsAC, request))    
                return -1;      
                  
            setSessionObject(request, "wizardProduct_spsPr", spsAC);
        }
        
        return 0;
    }

    /**
     * Shows the cached codes and exposes the vsapi license's registry URL, creating the session's
     * ImssPr if it is not there yet.
     */
    private void writeProductForm(ActionForm form, HttpServletRequest request)
    {
        DynaActionForm dynaForm = (DynaActionForm) form;
        dynaForm.set("vsapiPr", (String)getSessionObject(request, "wizardProduct_vsapiPr"));
        dynaForm.set("spsPr", (String)getSessionObject(request, "wizardProduct_spsPr"));

        
        ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        }
        request.setAttribute("registryURL", imssPr.getVsapiPr().getRegistryURL());
    }    
    
    /**
     * Refreshes the session's ImssPr, by init on an existing object or by construction, and caches
     * the installed codes as the baseline for change detection in readProductForm.
     */
    private void initPrValue(ActionForm form, HttpServletRequest request)
    {
        ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        } else 
            imssPr.init(request);
                
        setSessionObject(request, "wizardProduct_vsapiPr", imssPr.getVsapiPr().getActivationCode());
        setSessionObject(request, "wizardProduct_spsPr", imssPr.getSpsPr().getActivationCode());
    }
    
    /**
     * Activates each cached code that is non-empty and differs, ignoring case, from the installed
     * code, reloading that license afterwards, and returns true if either was activated. Empty
     * codes are skipped, so clearing a code on the product page does not deactivate a license.
     */
    private boolean savePrValue(ActionForm form, HttpServletRequest request)
    {
        boolean ret = false;
        
        String vsapiPr = (String)getSessionObject(request, "wizardProduct_vsapiPr");
        String spsPr = (String)getSessionObject(request, "wizardProduct_spsPr");

        if (vsapiPr != null && vsapiPr.trim().length() > 0)
            vsapiPr = vsapiPr.trim().toUpperCase();
        else
            vsapiPr = "";
        if (spsPr != null && spsPr.trim().length() > 0)
            spsPr = spsPr.trim().toUpperCase();
        else
            spsPr = "";

        ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        } else
            imssPr.init(request);
        
        TmLicense vsapiLic = imssPr.getVsapiPr();
        if (vsapiPr.length() > 0 && ! vsapiLic.getActivationCode().equalsIgnoreCase(vsapiPr))
        {
            // Type 1 is used for the vsapi license and 2 for the sps license, the same numbers
            // checkACcode and reload receive.
            vsapiLic.activate(1, vsapiPr);
            imssPr.reload(request, 1);
            ret = true;
        }

        TmLicense spsLic = imssPr.getSpsPr();
        if (spsPr.length() > 0 && ! spsLic.getActivationCode().equalsIgnoreCase(spsPr))
        {
            spsLic.activate(2, spsPr);
            imssPr.reload(request, 2);
            ret = true;
        }
        
        return ret;
    }

    /**
     * Returns 0 when the code may be used and the native result otherwise. A code equal to the
     * installed one, compared exactly, and an empty code skip the native check; without an ImssPr
     * in the session the result is -1 with no message.
     */
    private int checkACcode(int type, String ac, HttpServletRequest request)
    {
        debugLog.debug("Enter checkACcode() in WizardAction");
        ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
            debugLog.debug("the ImssPr object is null, can't check AC code");
            return -1;
        }
        int ret = 0;
                
        // for check AC is same with prod ac.
        if (type == 1 && imssPr.getVsapiPr().getActivationCode().equals(ac))
            return 0;
        if (type == 2 && imssPr.getSpsPr().getActivationCode().equals(ac))
            return 0;

        if (ac.length() > 0)
            ret = PrJNI.checkACcode(type, ac);
        
        debugLog.debug("check AC code [" + type + ":" + ac + "]. result:" + ret);
        
        if (ret != 0)
        {
            debugLog.error("activate ac " + ac + " failed.");
            // Each listed result picks a vsapi or sps message key by type; other non-zero results
            // are returned with wizPrACErr unset.
            switch (ret)
            {
                case 401:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.invalidAC"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.invalidAC"));
                    break;
                    
                case 404:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.expiredTrial"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.expiredTrial"));
                    break;
                
                case 411:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.multiTrial"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.multiTrial"));
                    break;

                case 403:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.dupAC"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.dupAC"));
                    break;

                case 405:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.notActivated"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.notActivated"));
                    break;

                case 406:
                    if (type == 1)
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.vsapi.enterRK"));
                    else
                        request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), "errors.pr.sps.enterRK"));
                    break;
            }
        }
        
        return ret;
    }
}
