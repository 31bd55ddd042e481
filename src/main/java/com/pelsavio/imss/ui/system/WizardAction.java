/*
 * Struts action behind a setup wizard whose pages 0 to 7 cover SMTP delivery, notifications,
 * update source, LDAP servers, internal addresses, the TMCM agent, product codes and a review. The
 * mapping parameter picks an operation, and numeric parameters go through gotoPage, which moves
 * between pages by copying the DynaActionForm into per-step objects kept in the HTTP session under
 * "wizard..." keys, and back again. The "init" operation must come first: it clears those session
 * objects, seeds the product codes and sets wizardCurrentPage to 0, and each step's write method
 * then loads its object from imss.ini when the page is first shown. The "save" operation persists
 * every session object still present, activates changed product codes, clears the first_wizard
 * flag and restarts the services whose settings changed. Address-list operations delegate to
 * InterAddrSubAction and pass the session key of the list to work on.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.admin.ImssPr;
import com.pelsavio.imss.ui.modelobjects.admin.TmLicense;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.jni.PrJNI;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;
import com.pelsavio.imss.ui.modelobjects.system.ConnTMCM;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;
import com.pelsavio.imss.ui.modelobjects.system.NotiSetting;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfo;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfoDAO;
import com.pelsavio.imss.ui.modelobjects.system.WizardDAO;
import com.pelsavio.imss.ui.policy.InterAddrSubAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * The address and page-navigation handlers catch and log their exceptions and still return a
 * forward, so a failing step usually shows up as a redisplayed page rather than an error page. The
 * session keys are the contract between the per-step read and write methods and save.
 */
public class WizardAction
    extends SystemBaseAction
{
    /**
     * Holds the first page number and is rewritten at the start of every executeAction call from
     * the platform value. Both branches assign 0, so the navigation methods accept pages 0 to
     * STEP_7_REVIEW on either platform.
     */
    private int STEP_INIT_PAGE = 0;
    /**
     * The welcome and SMTP pages share number 0. The code tells them apart only by platform: on
     * platform 2, page 0 reads and writes SMTP data, and otherwise page 0 carries no data.
     */
    private final int STEP_0_WELCOME = 0;
    private final int STEP_0_SMTP = 0;
    /**
     * Steps 1 to 7 match the cases in readForm and writeForm: 1 notification, 2 update source, 3
     * LDAP, 4 internal address list, 5 TMCM agent, 6 product codes and 7 review, which is the last
     * page and has no next step.
     */
    private final int STEP_1_NOTI = 1;
    private final int STEP_2_UPDATE = 2;
    private final int STEP_3_LDAP = 3;
    private final int STEP_4_INTERADDR = 4;
    private final int STEP_5_TMCM = 5;
    private final int STEP_6_PRODUCT = 6;
    private final int STEP_7_REVIEW = 7;

    /**This is an entry point of this Action; it dispatches on the mapping parameter.*/
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Set before dispatch because gotoPage, readPage, gotoPrevPage, gotoNextPage, readForm and
        // writeForm all compare page numbers against it.
        if(1 == GlobalAccess.getPlatform())
        	STEP_INIT_PAGE = STEP_0_WELCOME;
        else
        	STEP_INIT_PAGE = STEP_0_SMTP;
        // The operation name comes from the action mapping's parameter attribute, so each mapped
        // URL performs one fixed operation. Names are compared ignoring case.
        String subAction = mapping.getParameter();
        debugLog.debug(
            "Enter executeAction() in WizardAction. action:[" + subAction +
            "]");
        if (subAction.equalsIgnoreCase("init")) {
            return this.init(mapping, form, request, response);
        } else if (subAction.equalsIgnoreCase("save")) {
        	// modifyPermissionCheck returns null when the user may change settings. Any other
        	// forward is returned in place of calling save, so nothing is written.
        	ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
        	return actforward == null?this.save(mapping, form, request, response):actforward;
        } else if (subAction.equalsIgnoreCase("init_ldap")){
            // init_ldap fills the LDAP group list under wizardRuleRouteLDAPGrps, whereas writeForm
            // for step 4 loads the domain list under wizardInterAddrList.
            return this.initAddr(mapping, form, request, response, true);
        } else if (subAction.equalsIgnoreCase("add_Addr")) {
            // add_Addr and ldap_add_Addr differ only in the isLDAP flag; both add into
            // wizardInterAddrList.
            return this.addAddr(mapping, form, request, response, false);
        } else if (subAction.equalsIgnoreCase("saveImport")){
            return this.saveImport(mapping, form, request, response);
        }else if (subAction.equalsIgnoreCase("del_Addr")){
            return this.delAddr(mapping, form, request, response, false);
        }else if (subAction.equalsIgnoreCase("ldap_add_Addr") ) {
            return this.addAddr(mapping, form, request, response, true);

        }else if (subAction.equalsIgnoreCase("ldap_del_Addr")){
            return this.delAddr(mapping, form, request, response, true);
        }else if (subAction.equalsIgnoreCase("ldap_search_Addr")) {
            // searchAddr needs the LDAP settings object from page 3 (wizardLDAP) and writes its
            // results into wizardRuleRouteLDAPGrps.
            return this.searchAddr(mapping, form, request, response, true);
        }else if (subAction.equalsIgnoreCase("review")){
            return this.review(mapping, form, request, response);
        }else if(subAction.equalsIgnoreCase("welcome")){
        	return this.welcome(mapping, form, request, response);
        }else
            return gotoPage(mapping, form, request, response, subAction);
    }

    public ActionForward welcome(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
    	// The forward name is taken straight from the direct request parameter, so the possible
    	// targets are whatever forwards the mapping defines for this action.
    	String direction = request.getParameter("direct");
    	return mapping.findForward(direction);
    }
    
    public ActionForward init(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
    {
        debugLog.debug("Enter init() in WizardAction.");
        // Only platform 2 uses the SMTP session object, which is written and read on page 0 there,
        // so it is discarded only on that platform.
        if(2 == GlobalAccess.getPlatform())
        	removeSessionObject(request, "wizardSMTP");
        // Removing these objects makes each step's write method reload its object from stored
        // settings on first display. This drops edits left over from an earlier unsaved wizard
        // run.
        removeSessionObject(request, "wizardNoti");
        removeSessionObject(request, "wizardUpdate");
        removeSessionObject(request, "wizardLDAP");
        removeSessionObject(request, "wizardInterAddrList");
        removeSessionObject(request, "wizardRuleRouteLDAPGrps");
        removeSessionObject(request, "wizardTMCM");
        // Product codes are seeded from the current licences, so unchanged codes pass checkACcode
        // without a native check.
        initPrValue(form, request);
        // The page counter starts at 0; readPage and gotoNextPage update it later.
        Integer p = new Integer(STEP_INIT_PAGE);
        setSessionObject(request, "wizardCurrentPage", p);

        StringBuffer strHostName = new StringBuffer("");
        // getUIHostName fills the buffer passed to it, and the resulting string is kept in the
        // session as wizHostName.
        WizardDAO.getUIHostName(strHostName);
        setSessionObject(request, "wizHostName", strHostName.toString());

        return mapping.findForward("success");
    }
    
    public ActionForward initAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
	{
		try{
			// With isLDAP true, LDAP groups are loaded into wizardRuleRouteLDAPGrps. With false,
			// the internal address list is loaded into wizardInterAddrList, which is what
			// writeForm does for step 4. An exception is logged by message only, and the init
			// forward is still returned.
			if(isLDAP)
				com.pelsavio.imss.ui.policy.InterAddrSubAction.ldap(mapping, form, request, response, "wizardRuleRouteLDAPGrps");
			else
				com.pelsavio.imss.ui.policy.InterAddrSubAction.initForWazard(mapping, form, request, response,"wizardInterAddrList");
		}catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}
    
    public ActionForward addAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
	{
		try{
			// Both branches add into wizardInterAddrList: addLDAP for LDAP entries and addDomain
			// otherwise. The one list therefore collects both kinds of entry, and
			// InterAddrSubAction.save writes it during save.
			if(isLDAP)
				com.pelsavio.imss.ui.policy.InterAddrSubAction.addLDAP(mapping, form, request, response, "wizardInterAddrList");
			else
				com.pelsavio.imss.ui.policy.InterAddrSubAction.addDomain(mapping, form, request, response, "wizardInterAddrList");
	    }catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}
    
    public ActionForward delAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
	{
		try{
			// Deletion goes through del on wizardInterAddrList. Exceptions are logged, and the
			// page is redisplayed through the init forward.
			com.pelsavio.imss.ui.policy.InterAddrSubAction.del(mapping, form, request, response, "wizardInterAddrList");
	    }catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}
    
    public ActionForward saveImport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception{
    	debugLog.debug("Enter saveImport() in InterAddrAction");
		
		try{
			// Unlike the other address handlers, this one returns the success forward rather than
			// init after importing into wizardInterAddrList. Import errors are only logged.
			com.pelsavio.imss.ui.policy.InterAddrSubAction.saveImport(mapping, form, request, response, "wizardInterAddrList");
	    }catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		
    	return mapping.findForward("success");
    }
    
    public ActionForward searchAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, boolean isLDAP)
	{
		try{
			// The LDAP settings object is created by writeLDAPForm when page 3 is first displayed.
			// Without it, the search returns the init forward at once and the result list is left
			// as it was.
			ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
			if(ct == null)
				return mapping.findForward("init");
			
			// enable ?
			boolean ldap1Enabled =ct.getValue("enable").equalsIgnoreCase("yes");
			boolean ldap2Enabled = ct.getValue("enable_2").equalsIgnoreCase("yes");
			
			debugLog.debug("ldap1Enabled=" + ldap1Enabled + ", ldap2Enabled=" + ldap2Enabled);
			// With neither server enabled there is nothing to query, so the previous results stay
			// in place.
			if (!ldap1Enabled && !ldap2Enabled)
	        {
				return mapping.findForward("init");
	        }
			
			int venderType = Utility.getIntFromStr(ct.getValue("LDAP_type"));
			int authType = Utility.getIntFromStr(ct.getValue("authentication"));
			String host = "";
			int port = 389;
			String adminAccount = ct.getValue("userDN");
			String password = ct.getTrueAdminPassword();
			String baseDN = ct.getValue("baseDN");
			// Server 1 is used whenever it is enabled, and server 2 only when server 1 is
			// disabled. For example, enable "no", enable_2 "yes", host_2 "ldap2" and port_2 "3389"
			// give host "ldap2" and port 3389. The initial 389 is always replaced by one of the
			// two branches.
			if (!ldap1Enabled)
	        {
	           	host = ct.getValue("host_2");
	            port = Utility.getIntFromStr(ct.getValue("port_2"));
	        }
			else
			{
				host = ct.getValue("host");
	            port = Utility.getIntFromStr(ct.getValue("port"));
			}
			
			// A trailing wildcard is appended for a prefix search: "sales" becomes "sales*", while
			// "sales*" is left as it is. An empty search string makes charAt(-1) throw; the catch
			// logs it and the init forward is returned.
			String searchStr = ((String) ((DynaActionForm) form).get("searchStr")).trim();
			if((searchStr.charAt(searchStr.length() - 1) != '*'))
				searchStr = searchStr + "*";
			
			// The result list lives in the session so that the page can render it. It is created
			// and stored on the first search and reused after that.
			ArrayList searchResult = (ArrayList) getSessionObject(request, "wizardRuleRouteLDAPGrps");
			
			if(searchResult == null)
			{
				searchResult = new ArrayList();
				setSessionObject(request, "wizardRuleRouteLDAPGrps", searchResult);
			}
			
			if(searchResult != null)
			{
				// Clearing before each search means the list holds only the latest search's
				// entries.
				searchResult.clear();
				
				// The password is masked in the log. The real value from getTrueAdminPassword goes
				// only to the native call.
				debugLog.debug("venderType=" + venderType+", authType=" + authType +", host=" + host+", port=" + port+", adminAccount=" + adminAccount
						+", password=******, baseDN=" + baseDN+", searchStr=" + searchStr);
				
				// The search text reaches the native layer as UTF-8 bytes, so non-ASCII names keep
				// their encoding.
				byte[] content = searchStr.getBytes("UTF-8");
				
				// A nonzero status and success both end on the init forward; the status only cuts
				// the method short.
				if(LdapJNI.searchLDAPUTF8(venderType, authType, host, port, adminAccount, password, baseDN, content, true, searchResult) != 0)
					return mapping.findForward("init");
			}
	    }catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}

    /**
    * The operate method for all configure page, data in form will store to Session object and vise versa.
    *   save button will get all session object data and save it.
    *
    * The parameter is the page value in jsp.
    */
    public ActionForward gotoPage(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response, String strPage)
    {
        debugLog.debug("Enter gotoPage() in WizardAction.[" + strPage + "]");

        // A null or blank page value skips all navigation and returns the success forward.
        if (null != strPage && strPage.trim().length() > 0) {
            int currentPage = -1;

            try {
                // A non-numeric value throws NumberFormatException, which the catch at the end
                // logs before falling back to success.
                currentPage = Integer.parseInt(strPage.trim());
                // Valid pages run from STEP_INIT_PAGE to STEP_7_REVIEW inclusive, that is 0 to 7.
                // A value such as "9" is logged and ends on success.
                if (currentPage < STEP_INIT_PAGE || currentPage > STEP_7_REVIEW) {
                    debugLog.debug("The page number [" + strPage.trim() +
                                   "] is over scope, and can't be load!");
                } else {
                    // direct selects the move. "previou" (spelled as shown) goes back without
                    // reading the form, "next" reads and validates the form before advancing,
                    // "skip" advances without reading, and "init" fills the form from the session.
                    // A missing direct parameter throws on trim and is caught below.
                    String direct = request.getParameter("direct");

                    if (direct.trim().equalsIgnoreCase("previou"))
                        return gotoPrevPage(mapping, form, request, response,
                                            currentPage);
                    else if (direct.trim().equalsIgnoreCase("next")) {
                        return gotoNextPage(mapping, form, request, response,
                                            currentPage, false);
                    } else if (direct.trim().equalsIgnoreCase("skip")) {
                        return gotoNextPage(mapping, form, request, response,
                                            currentPage, true);
                    } else if (direct.trim().equalsIgnoreCase("init")) {
                        return readPage(mapping, form, request, response,
                                        currentPage);
                    } else {
                        // An unrecognised direction is only logged, and control falls through to
                        // the success forward.
                        debugLog.debug("The parameter [" + direct.trim() +
                                       "] is error, and can't load page[" +
                                       currentPage + "]!");
                    }
                }
            } catch (Exception e) {
                debugLog.debug("Page number is error:" + e.getMessage());
            }
        } else {
            debugLog.debug("The page number is null, and can't be load!");
        }

        return mapping.findForward("success");
    }

    /**
     * Fill the form of the current page from the Session object.
     * It is used for the init direction.
     */
    public ActionForward readPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            										HttpServletResponse response, int currPage)
    {
        debugLog.debug("Enter readPage() in WizardAction. page:" + currPage);

        // This repeats gotoPage's range check, so out-of-range pages are rejected here too when
        // the method is called directly. They end on the error forward rather than success.
        if (currPage < STEP_INIT_PAGE || currPage > STEP_7_REVIEW) {
            debugLog.debug("The page number [" + currPage +
                           "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }

        // writeForm creates the step's session object from stored settings when it is missing,
        // before filling the form. This is where each step's object first comes into being.
        writeForm(mapping, form, request, response, currPage);
        Integer p = new Integer(currPage);
        // Recording the page here keeps wizardCurrentPage in step with the page actually
        // displayed.
        setSessionObject(request, "wizardCurrentPage", p);

        return mapping.findForward("init");
    }


    public ActionForward gotoPrevPage(ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response, int currPage)
    {
        debugLog.debug("Enter gotoPrevPage() in WizardAction. page:" +
                       currPage);

        if (currPage < STEP_INIT_PAGE || currPage > STEP_7_REVIEW) {
            debugLog.debug("The page number [" + currPage +
                           "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
        // Going back neither reads the form nor changes wizardCurrentPage. Edits on the current
        // page are not copied into its session object, and the previou forward decides the target.
        return mapping.findForward("previou");
    }

    public ActionForward gotoNextPage(ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response, int currPage, boolean isSkip)
    {
        debugLog.debug("Enter gotoNextPage() in WizardAction. page:" +currPage);

        // The upper bound is exclusive: review page 7 has no next page, so currPage 7 returns the
        // error forward.
        if (currPage < STEP_INIT_PAGE || currPage >= STEP_7_REVIEW) 
        {
            debugLog.debug("The page number [" + currPage + "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
        
        // A skipped step keeps its session object as loaded or as last read, and save still writes
        // whatever that object holds.
        if(!isSkip)
        {
        	// A nonzero result means validation or a connection test failed. The error forward is
        	// returned, and the page counter does not advance.
        	int ret = readForm(mapping, form, request, currPage);
            if (ret != 0)
                return mapping.findForward("error");
        }

        // For example, leaving page 3 successfully stores 4.
        Integer p = new Integer(currPage + 1);
        setSessionObject(request, "wizardCurrentPage", p);

        return mapping.findForward("next");
    }

    private ActionForward save(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response)
    {
        debugLog.debug("Enter save() in WizardAction.");

        // get wizardNoti from session
        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        // Each flag records that a saved setting needs a service restart. All restarts run
        // together at the end, after every write.
        boolean isRestart_Mgr = false;
        boolean isRestart_Scanner = false;
        boolean isRestart_Policy = false;
        boolean isRestart_Euq = false;
        boolean isRestart_CMAgent = false;
        boolean isRestart_MTA = false;
        // SMTP settings exist only on platform 2. The Postfix object must already be in the
        // session; writeSMTPForm puts it there when page 0 is shown.
        if(2 == GlobalAccess.getPlatform())
        {
        	Postfix postfix = (Postfix) getSessionObject(request, "wizardSMTP");
	        // The edited root domain is captured before initBasic, because initBasic runs on the
	        // same object and the comparison is made against what it places there.
	        String newRootDomain = postfix.getRootDomain();
	        postfix.initBasic();
	        // Basic settings are written only when the root domain differs, and that change alone
	        // flags the MTA restart.
	        if(!postfix.getRootDomain().equals(newRootDomain))
	        {
	        	postfix.setRootDomain(newRootDomain);
	        	postfix.saveBasic();
	        	isRestart_MTA = true;
	        	
	        	// The rule settings are loaded, and the new root domain is appended to the relay
	        	// domains unless already present. The match ignores case, so "Example.com" and
	        	// "example.com" count as the same entry.
	        	postfix.initRule();
				ArrayList relayList = postfix.getRelayDomains();
				boolean finded = false;
				for(int i=0; i<relayList.size();i++)
				{
					if(((String)relayList.get(i)).equalsIgnoreCase(newRootDomain))
					{
						finded = true;
						break;
					}
				}
				if(!finded)
				{
					relayList.add(newRootDomain);
				}
				// saveRule runs whenever the root domain changed, whether or not the relay list
				// grew.
				postfix.saveRule();
	        }
	        
	        // The first entry of the delivery list, as edited by readSMTPForm, is the default
	        // delivery target. It is captured before initDelivery replaces the list on the object.
	        ArrayList defaultList = postfix.getDefaultDeliveryList();
	        
			String oldDefaultDelivery = "";
			String newDefaultDelivery = "";
			int size = defaultList.size();
	        if(size > 0)
	        	newDefaultDelivery = (String) defaultList.get(0);
	        
	        // The old target is read from the list that initDelivery loads.
	        postfix.initDelivery();
	    	defaultList = postfix.getDefaultDeliveryList();
	    	
	    	size = defaultList.size();
        	if(size > 0)
        		oldDefaultDelivery = (String) defaultList.get(0);
        	
        	// When the targets differ, the first entry of the freshly loaded list is replaced, or
        	// added if the list is empty, and then saved. Any further entries are kept. For
        	// example, old "mail1:25" and new "mail2:2525" give a first entry of "mail2:2525".
        	if(!newDefaultDelivery.equals(oldDefaultDelivery))
        	{
        		if(defaultList.size() > 0)
        		{
        			defaultList.remove(0);
        			defaultList.add(0, newDefaultDelivery);
        		}	
        		else
        			defaultList.add(newDefaultDelivery);
        		postfix.saveDelivery();
	        	isRestart_MTA = true;
        	}
        }

        // save noti
        if (null != ns) 
        {
            // combineSmtpAddr reverses the SpliteSmtpAddr done when the notification page was
            // loaded, putting the separate fields back into the setting map before it is written.
            ns.combineSmtpAddr();
            // A return of 1 counts as success here. The charset write and the restart flag both
            // depend on it.
            if (1 == GlobalSettingDAO.saveGlobalSetting(ns.mapSetting,
                                                        "imss.ini",
                                                        "General-Notification"))
            {
                // This overload takes key, value, section and file, in a different order from the
                // map form, which takes map, file and section.
                GlobalSettingDAO.saveGlobalSetting("DefaultSourceCharset", ns.getPrefCharSet(),
                								   "MessageModule",
                								   "imss.ini");

                // The manager restarts only when the notification settings changed since loading
                // or since the last save.
                if (ns.isChanged()) {
                    isRestart_Mgr = true;
                }
            }
        }
        
        // The recipient sync runs on platform 2 whether or not the notification save succeeded.
        if(2 == GlobalAccess.getPlatform() && null != ns)
        	ns.syncRecipientToPolicyNotification();

        // save update info
        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");
        if (null != ui) {
            // This uses the same false flag as the UpdateInfoDAO.getUpdateInfo call in
            // writeUpdateForm.
            UpdateInfoDAO.saveUpdateInfo(ui, false);
        }

        // save ldap settings
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        if (null != ct) {
            boolean saveSuccess = true;
            // The LDAP object holds three maps for three imss.ini sections. Each section is
            // written even if an earlier one failed.
            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting,
                                                        "imss.ini",
                                                        "Kerberos"))
                                                            saveSuccess = false;

            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting1,
                                                        "imss.ini",
                                                        "LDAP_SVR_1"))
                                                            saveSuccess = false;

            if (1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting2,
                                                        "imss.ini",
                                                        "LDAP_SVR_2"))
                                                            saveSuccess = false;

            // The policy, EUQ and manager restarts require all three sections to have saved and a
            // real change to have been made.
            if (saveSuccess && ct.isChanged()) {
                isRestart_Policy = true;
                isRestart_Euq = true;
                isRestart_Mgr = true;
            }
            // LDAPAccess.destroy runs whenever an LDAP object was in the session, whether or not
            // the writes succeeded.
            LDAPAccess.destroy();
        }

        ConnTMCM cm = (ConnTMCM) getSessionObject(request, "wizardTMCM");
        if (null != cm) {
            // The TMCM settings go to the cmagent section. The CMAgent restart requires both a
            // successful save and a change.
            if (1 == GlobalSettingDAO.saveGlobalSetting(cm.mapSetting,
                                                        "imss.ini",
                                                        "cmagent")) {
                if (cm.isChanged()) {
                    isRestart_CMAgent = true;
                }
            }
        }
        
        try{
        	// The internal address list is saved by the sub-action under its session key. A
        	// failure is logged, and the save continues.
        	InterAddrSubAction.save(mapping, form, request, response, "wizardInterAddrList");
        	
        }catch(Exception e)
	    {
	    	debugLog.debug(e.getMessage());
	    }
        
        // savePrValue reports whether any product code was activated, and that result flags the
        // scanner restart.
        if(this.savePrValue(form, request))
        	isRestart_Scanner = true;
        
        // first_wizard is set to "0" once the steps above have run, whatever their individual
        // results.
        GlobalSettingDAO.saveGlobalSetting("first_wizard", "0",
                                           "general",
                                           "imss.ini");
        // "yes" in wizLoginOpen selects the login forward instead of success. The flag is then
        // reset to "no", so a later save returns to success.
        String loginOpen = (String) getSessionObject(request, "wizLoginOpen");
        String retForward = "success";
        if (loginOpen.equalsIgnoreCase("yes")) {
            retForward = "login";
        }
        setSessionObject(request, "wizLoginOpen", "no");

        logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.conn.wizard"));

        // On platform 2, when both are flagged, the MTA restart (service 6) runs in place of the
        // scanner restart (service 1). Other platforms have no MTA flag and restart the scanner
        // directly.
        if(2 == GlobalAccess.getPlatform())
        {
        	if(isRestart_MTA)
	        {
	            debugLog.debug("-----restart MTA service");
	            Utility.restartService(6);
	        }
        	if(isRestart_Scanner && !isRestart_MTA)
	        {
	            debugLog.debug("-----restart SCANNER service");
	            Utility.restartService(1);
	        }
        }
        else
        {
        	if(isRestart_Scanner)
	        {
	            debugLog.debug("-----restart SCANNER service");
	            Utility.restartService(1);
	        }
        }
        // The remaining restarts run in a fixed order: policy (2), CMAgent (5), EUQ (3) and
        // manager (4), each at most once per save.
        if(isRestart_Policy)
        {
            debugLog.debug("-----restart POLICY service");
            Utility.restartService(2);
        }
        if(isRestart_CMAgent)
        {
            debugLog.debug("-----restart CMAgent service");
            Utility.restartService(5);
        }
        if(isRestart_Euq)
        {
            debugLog.debug("-----restart EUQ service");
            Utility.restartService(3);
        }
        if(isRestart_Mgr)
        {
            debugLog.debug("-----restart IMSSMGR service");
            Utility.restartService(4);
        }
        // Clearing the change status after saving means a later save in the same session reacts
        // only to edits made after this one, matching the reset done when each object was loaded.
        if (null != ns)
            ns.resetChangedStatus();
        if (null != ct)
            ct.resetChangedStatus();
        return mapping.findForward(retForward);
    }

    private ActionForward review(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        String ac;
        // Each value becomes a request attribute. When the LDAP object is absent because page 3
        // was never shown, every LDAP attribute is the empty string.
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        ac = (null == ct )?"":ct.getValue("LDAP_type");
        request.setAttribute("ldap_LDAPType", ac);

        ac = (null ==ct)?"":ct.getValue("enable");
        request.setAttribute("ldap_EnableLDAP1", ac);

        ac = (null ==ct)?"":ct.getValue("host");
        request.setAttribute("ldap_LDAPServer1", ac);

        ac = (null ==ct)?"":ct.getValue("port");
        request.setAttribute("ldap_LDAPPort1", ac);

        ac = (null ==ct)?"":ct.getValue("enable_2");
        request.setAttribute("ldap_EnableLDAP2", ac);

        ac = (null ==ct)?"":ct.getValue("host_2");
        request.setAttribute("ldap_LDAPServer2", ac);

        ac = (null ==ct)?"":ct.getValue("port_2");
        request.setAttribute("ldap_LDAPPort2", ac);

        ac = (null ==ct)?"":ct.getValue("ldap_cache_TTL_minutes");
        request.setAttribute("ldap_CacheExpiration", ac);

        ac = (null ==ct)?"":ct.getValue("userDN");
        request.setAttribute("ldap_AdminAccount", ac);

        // The review shows getAdminPassword, the same value writeLDAPForm puts into the form, not
        // the getTrueAdminPassword value used for connections.
        ac = (null ==ct)?"":ct.getAdminPassword();
        request.setAttribute("ldap_AdminPwd", ac);

        ac = (null ==ct)?"":ct.getValue("baseDN");
        request.setAttribute("ldap_BaseName", ac);

        ac = (null ==ct)?"":ct.getValue("authentication");
        request.setAttribute("ldap_AuthMethod", ac);

        ac = (null ==ct)?"":ct.getValue("default_realm");
        request.setAttribute("ldap_KerberoAuthRealm", ac);

        ac = (null ==ct)?"":ct.getValue("default_domain");
        request.setAttribute("ldap_DefaultDomain", ac);

        ac = (null ==ct)?"":ct.getValue("KDC_admin_server");
        request.setAttribute("ldap_KDCServer", ac);

        ac = (null ==ct)?"":ct.getValue("KDC_port");
        request.setAttribute("ldap_KDCPort", ac);

        List domainList = (ArrayList)getSessionObject(request, "wizardInterAddrList");
        // The count is passed as text and is "0" when the list was never loaded.
        request.setAttribute("interAddrCount", (null==domainList)?"0":""+domainList.size());

        ConnTMCM cm = (ConnTMCM) getSessionObject(request, "wizardTMCM");
        // "0" shows as "no" and any other value as "yes", the same mapping writeTMCMForm uses.
        ac = (null ==cm)?"":(cm.getValue("EnableTMCMAgent").equals("0")?"no":"yes");
        request.setAttribute("tmcm_EnableTMCMAgent", ac);

        ac = (null ==cm)?"":cm.getValue("TMCM_Server");
        request.setAttribute("tmcm_TMCMServer", ac);

        ac = (null ==cm)?"":cm.getValue("SSL_Enable");
        request.setAttribute("tmcm_Protocol", ac);

        ac = (null ==cm)?"":cm.getValue("TMCM_Server_Port");
        request.setAttribute("tmcm_TMCMServerPort", ac);

        ac = (null ==cm)?"":cm.getValue("TMCM_Username");
        request.setAttribute("tmcm_TMCMUser", ac);

        ac = (null ==cm)?"":cm.getTMCMPwd();
        request.setAttribute("tmcm_TMCMPwd", ac);

        ac = (null ==cm)?"":(cm.getValue("Proxy_Enable").equals("0")? "no":"yes");
        request.setAttribute("tmcm_EnableProxy", ac);

        ac = (null ==cm)?"":cm.getValue("Proxy_Type");
        request.setAttribute("tmcm_ProxyType", ac);

        ac = (null ==cm)?"":cm.getValue("Proxy_Server");
        request.setAttribute("tmcm_ProxyServer", ac);

        ac = (null ==cm)?"":cm.getValue("Proxy_Port");
        request.setAttribute("tmcm_ProxyPort", ac);

        ac = (null ==cm)?"":cm.getValue("Proxy_Username");
        request.setAttribute("tmcm_ProxyUser", ac);

        // Product codes become attributes only when non-empty, so the page can treat an absent
        // attribute as an unset code.
        ac = (String) getSessionObject(request, "wizardProduct_vsapiPr");
        if(null != ac && ac.length()>0)
        {
        	request.setAttribute("ac_vsapi", ac);
        }
        ac = (String) getSessionObject(request, "wizardProduct_spsPr");
        if(null != ac && ac.length()>0)
        {
        	request.setAttribute("ac_sps", ac);
        }

        return mapping.findForward("success");
    }

    private int readForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, int step)
    {
        debugLog.debug("Enter readForm() in WizardAction. page:" + step);
        
    	// Read-only users get 0 without anything being copied, so they can page through the wizard
    	// while the session objects stay as loaded.
    	if(isReadOnlyPermission(request))
    		return 0;

        try {
        	// Page 0 is handled before the switch because STEP_INIT_PAGE is a non-final field and
        	// cannot be a case label. On platforms other than 2, page 0 has nothing to read.
        	if(step == STEP_INIT_PAGE)
            {
        		if(2 == GlobalAccess.getPlatform())
        			return readSMTPForm(form, request);
        		else
        			return 0;
            }
        	
            // Steps 2 and 5 have no validation and always yield 0. Steps 4 and 7 reach the default
            // and yield 0 as well.
            switch (step) {
            case STEP_1_NOTI:
                return readNotiForm(form, request);

            case STEP_2_UPDATE:
                readUpdateForm(form, request);
                break;

            case STEP_3_LDAP:
                return readLDAPForm(form, request);

            case STEP_5_TMCM:
                readTMCMForm(form, request);
                break;
            case STEP_6_PRODUCT:
           	  	return readProductForm(form, request);
            default:
                break;
            }
          }catch (Exception e) {
              // Exceptions are logged and still yield 0, which lets gotoNextPage advance.
              debugLog.debug("read Form Error:" + e.getMessage());
          }

          return 0;
     }

    private void writeForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, int step)
    {
        debugLog.debug("Enter writeForm() in WizardAction. page:" + step);

        try {
        	// Page 0 is tested outside the switch for the same reason as in readForm. On other
        	// platforms the form is left untouched.
        	if(step == STEP_INIT_PAGE)
            {
        		if(2 == GlobalAccess.getPlatform())
        			writeSMTPForm(form, request);
        		return;
            }
        	
            switch (step) {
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
            	 // Step 4 loads the internal address list into the session; the forward that
            	 // initAddr returns is discarded.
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

            default:
                break;
            }
        } catch (Exception e) {
            // Exceptions are only logged, and readPage still forwards to init with whatever the
            // form held.
            debugLog.debug("write form error:" + e.getMessage());
        }
    }

    private void writeReveiwForm(ActionForm form, HttpServletRequest request)
    {
    	
    }
    
    private int readSMTPForm(ActionForm form, HttpServletRequest request)
    {
        // Form fields are read directly. A missing Postfix object (page 0 never displayed) makes
        // setRootDomain throw, and readForm catches that and still returns 0.
        String rootDomain = ((String)((DynaActionForm) form).get("rootDomain")).trim();
        String server = ((String)((DynaActionForm) form).get("deliveryServer")).trim();
        int port = ((Integer)((DynaActionForm) form).get("deliveryPort")).intValue();
        
        Postfix postfix = (Postfix) getSessionObject(request, "wizardSMTP");
        
        postfix.setRootDomain(rootDomain);
        // The delivery list belongs to the session Postfix object, so edits made here go straight
        // into it.
        ArrayList defaultList = postfix.getDefaultDeliveryList();

    	String confirmDeliveryStr = "";
        
        // Port 0 leaves the delivery list alone and stores an empty confirmation. Otherwise
        // "server:port" replaces the first entry, or starts an empty list; for example, server
        // "mailhost" and port 25 give "mailhost:25".
        if(port != 0)
    	{
	    	if(defaultList.size() > 0)
			{
				defaultList.remove(0);
				defaultList.add(0,  server + ":" + port);
			}
			else
			{
				defaultList.add(server + ":" + port);
			}
	    	confirmDeliveryStr = server + ":" + port;
    	}
        
        // The confirmation is stored on every submit, so it never keeps a value from an earlier
        // one.
        setSessionObject(request, "wizardSMTPDeliveryConfirm", confirmDeliveryStr);
        
        return 0;
    }
    
    private void writeSMTPForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeSMTPForm() in WizardAction.");
        
        Postfix postfix = (Postfix) getSessionObject(request, "wizardSMTP");
        // On first display the Postfix object is loaded with init, initBasic and initDelivery, the
        // parts that save later compares and writes.
        if (postfix == null) 
        {
            postfix = new Postfix();
            postfix.init();
            postfix.initBasic();
            postfix.initDelivery();
            setSessionObject(request, "wizardSMTP", postfix);
        }

        DynaActionForm dynaForm = (DynaActionForm)form;
        dynaForm.set("rootDomain", postfix.getRootDomain());
        ArrayList defaultList = postfix.getDefaultDeliveryList();
        int size = defaultList.size();
        if(size > 0)
        {
        	// The first entry is split at its first colon, so "mailhost:25" gives server
        	// "mailhost" and port 25. An entry without a colon makes substring(0, -1) throw, which
        	// writeForm catches and logs.
        	String serverPot = (String) defaultList.get(0);
        	int index = serverPot.indexOf(":");
        	String server = serverPot.substring(0, index);
        	int port = Utility.getIntFromStr(serverPot.substring(index + 1));
        	((DynaActionForm) form).set("deliveryServer", server);
        	// A port that getIntFromStr turns into 0 leaves the form's deliveryPort as it was.
        	if(port != 0)
        		((DynaActionForm) form).set("deliveryPort", new Integer(port));
        }
    }
    
    private int readNotiForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readNotiForm() in WizardAction.");

        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        // The object comes from writeNotiForm. Without it, the page receives the invalid-session
        // message in saveErr and the step fails.
        if (ns == null) {
        	request.setAttribute("saveErr",
                                 errorsRB.getMessage(getLocale(request),
                                                     "errors.invalidSessionObj"));
            return -1;
        }
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            ns.setToAddrs((String)dynaForm.get("toAddrs"));
            ns.setSenderEmail((String)dynaForm.get("senderEmail"));
            ns.setServerIP((String)dynaForm.get("serverIP"));
            ns.setSmptport((String)dynaForm.get("smptport"));
            ns.setPrefCharSet((String)dynaForm.get("prefCharSet"));
            ns.setMsgHeader((String)dynaForm.get("msgHeader"));
            ns.setMsgFooter((String)dynaForm.get("msgFooter"));
            ns.setSnmpServer((String)dynaForm.get("snmpServer"));
            ns.setSnmpCommunity((String)dynaForm.get("snmpCommunity"));
            // The locale is set before isValid, which is the last call and decides whether the
            // step passes.
            ns.setLocale(getLocale(request));

            return (ns.isValid(request)) ? 0 : -1;
        } catch (Exception e) {
            // An exception while copying the fields is logged, and the method then returns 0, so
            // the step passes.
            debugLog.error("readNotiForm error:" + e.getMessage());
        }

        return 0;
    }

    private void writeNotiForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeNotiForm() in WizardAction.");

        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");

        try {
            if (ns == null) {
                ns = new NotiSetting();
                // On first display the General-Notification section of imss.ini is loaded into
                // mapSetting, and the combined SMTP address is split for the separate form fields.
                // The change status is then reset so that loading does not count as an edit.
                GlobalSettingDAO.getGlobalSetting(ns.mapSetting,
                											  "imss.ini",
                                                              "General-Notification");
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
        } catch (Exception e) {
            debugLog.debug("writeNotiForm error:" + e.getMessage());
        }
    }

    private void readUpdateForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readUpdateForm() in WizardAction.");

        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");
        // With no update object nothing is read, and readForm returns 0.
        if (null == ui) {
            return;
        }

        try {
            DynaActionForm dynaForm = (DynaActionForm) form;
            ui.setUpdSrcType((String)dynaForm.get("updSrcType"));
            ui.setOtherUpdSource((String)dynaForm.get("otherUpdSource"));

            // The useProxy checkbox counts as checked when its Boolean is non-null.
            ui.setUseProxy(((Boolean)dynaForm.get("useProxy")) != null);
            if (((Boolean)dynaForm.get("useProxy")) != null) {
                ui.setProxyAddr((String)dynaForm.get("proxyAddr"));
                ui.setProxyPort((String)dynaForm.get("proxyPort"));
                ui.setProxyUserName((String)dynaForm.get("proxyUserName"));
                ui.setProxyPwd((String)dynaForm.get("proxyPwd"));
                ui.setProxyType((String)dynaForm.get("proxyType"));
            } else {
                dynaForm.set("proxyAddr", ui.getProxyAddr());
                dynaForm.set("proxyPort", ui.getProxyPort());
                dynaForm.set("proxyUserName", ui.getProxyUserName());
                dynaForm.set("proxyPwd", ui.getProxyPwd());
                dynaForm.set("proxyType", ui.getProxyType());
            }
        } catch (Exception e) {
            debugLog.debug("readUpdateForm error:" + e.getMessage());
        }
    }

    private void writeUpdateForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeUpdateForm() in WizardAction.");

        UpdateInfo ui = (UpdateInfo) getSessionObject(request, "wizardUpdate");

        try {

            // On first display the settings are loaded through UpdateInfoDAO with the same false
            // flag that save uses, then kept in the session.
            if (ui == null) {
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
        } catch (Exception e) {
            debugLog.debug("writeUpdateForm error:" + e.getMessage());
        }
    }

    private int readLDAPForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readLDAPForm() in WizardAction.");
        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");
        // A missing object returns -1 without putting any message in saveErr.
        if (ct == null) 
        {
            debugLog.debug("LDAP object is null, can't read data.");
            return -1;
        }

        ct.setLocale(getLocale(request));
        try {
            DynaActionForm dynaForm = (DynaActionForm) form;

            // Form field names differ from the setting keys, for example LDAPType to LDAP_type and
            // LDAPServer1 to host. writeLDAPForm and review use the same pairs.
            ct.setValue("LDAP_type", (String) dynaForm.get("LDAPType"));

            String strV1 = (String)dynaForm.get("EnableLDAP1");
            ct.setBoolValue("enable", strV1);

            // A non-empty enable value means the server 1 fields are taken from the form.
            // Otherwise the form is refilled from the stored values, so the disabled fields keep
            // them.
            if (null != strV1 && strV1.length() > 0) 
            {
                ct.setValue("host", (String)dynaForm.get("LDAPServer1"));
                ct.setValue("port", (String)dynaForm.get("LDAPPort1"));

            } else 
            {
                dynaForm.set("LDAPServer1", ct.getValue("host"));
                dynaForm.set("LDAPPort1", ct.getValue("port"));
            }

            String strV2 = (String)dynaForm.get("EnableLDAP2");
            ct.setBoolValue("enable_2", strV2);

            // Server 2 follows the same rule as server 1, using the enable_2, host_2 and port_2
            // keys.
            if (null != strV2 && strV2.length() > 0) {
                ct.setValue("host_2", (String)dynaForm.get("LDAPServer2"));
                ct.setValue("port_2", (String)dynaForm.get("LDAPPort2"));

            } else {
                dynaForm.set("LDAPServer2", ct.getValue("host_2"));
                dynaForm.set("LDAPPort2", ct.getValue("port_2"));
            }

            ct.setValue("ldap_cache_TTL_minutes", (String) dynaForm.get("CacheExpiration"));

            ct.setValue("userDN", (String) dynaForm.get("AdminAccount"));
            String strAdminPwd = ((String)dynaForm.get("AdminPwd"));
            ct.setAdminPassword(strAdminPwd);
            ct.setValue("baseDN", (String) dynaForm.get( "BaseName"));

            // start kerberos
            String strV3 = (String) dynaForm.get("AuthMethod");
            // An empty AuthMethod is stored as "0".
            ct.setValue("authentication", (null != strV3 && strV3.length() > 0) ? strV3 : "0");

            // The Kerberos fields are read only for a non-empty method other than "0". Otherwise
            // the form is refilled from the stored values.
            if (null != strV3 && strV3.length() > 0 && !strV3.equalsIgnoreCase("0")) 
            {
                ct.setValue("default_realm", (String) dynaForm.get("KerberoAuthRealm"));
                ct.setValue("default_domain", (String) dynaForm.get("DefaultDomain"));
                ct.setValue("KDC_admin_server", (String) dynaForm.get("KDCServer"));
                ct.setValue("KDC_port", (String) dynaForm.get("KDCPort"));

            } else {// Simple
                dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
                dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
                dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
                dynaForm.set("KDCPort", ct.getValue("KDC_port"));
            }

            // Field validation comes first, and the connection tests below run only on settings
            // that pass it.
            if (!ct.isValid(request))
                return -1;

            StringBuffer saveErr = new StringBuffer("");
            int retVal = 0;
            try // LDAP connect test
            {
                int venderType = Integer.parseInt(ct.getValue("LDAP_type"));
                int authType = 0; // 0: simple / 1: krb5
                // For any authentication value other than "simple" (ignoring case), the Kerberos
                // configuration is generated from ct under rootPath before authenticate runs.
                if (!ct.getValue("authentication").equalsIgnoreCase("simple"))
                {
                    authType = 1;
                    Utility.generateKerberoConf(ct, rootPath);
                }

                // Test LDAP Server1:
                if (ct.getValue("enable").equalsIgnoreCase("yes"))
                {
                    // Each enabled server is bound with the admin account, and when the bind works
                    // its base DN is checked. Each outcome adds a message to saveErr.
                    debugLog.debug("begin connect test for LDAP1");
                    int port = Integer.parseInt(ct.getValue("port"));
                    int ret = LdapJNI.authenticate(venderType, authType, ct.getValue("host"),
                                                   port, ct.getValue("userDN"),
                                                   ct.getTrueAdminPassword());

                    // A failed bind sets -1, but testing continues with server 2 so that both
                    // results are reported.
                    if (ret != 0) 
                    {
                        saveErr.append(systemRB.getMessage(getLocale(request),
                                                           "sys.conn.ldap.test1.failed"));
                        retVal = -1;
                    } else 
                    {	// Bind success, check base DN
                    	if(venderType != 1)	// vendor type 1 skips the base DN check
                    	{
	                        ret = LdapJNI.checkBaseDN(venderType, authType,	ct.getValue("host"),
	                                                  port, ct.getValue("userDN"),
	                                                  ct.getTrueAdminPassword(), ct.getValue("baseDN"));
	
	                        if (ret != 0) 
	                        {
	                            saveErr.append( errorsRB.getMessage(getLocale(request),
	                                                                "errors.sys.conn.ldap.invalidBaseDN1"));
	                            retVal = -1;
	                        } else 
	                        {
	                            saveErr.append(systemRB.getMessage(getLocale(request),
	                                                               "sys.conn.ldap.test1.success"));
	                        }
                    	}

                    }
                    debugLog.debug("finish connect test for LDAP1 [" + ret +"]");
                }

                if (ct.getValue("enable_2").equalsIgnoreCase("yes"))
                {
                    debugLog.debug("begin connect test for LDAP2");
                    int port = Integer.parseInt(ct.getValue("port_2"));
                    int ret = LdapJNI.authenticate(venderType, authType, ct.getValue("host_2"),
                                                   port, ct.getValue("userDN"),
                                                   ct.getTrueAdminPassword());
                    if (ret != 0) 
                    {
                        // A separator goes between the two servers' messages only when server 1
                        // already wrote one.
                        if (saveErr.length() > 0)
                            saveErr.append("\\r\\n");
                        saveErr.append(systemRB.getMessage(getLocale(request),
                                                           "sys.conn.ldap.test2.failed"));
                        retVal = -1;
                    } else 
                    {	// Bind success, check base DN
                    	if (saveErr.length() > 0)
                            saveErr.append("\\r\\n");
                    	if(venderType != 1)	// vendor type 1 skips the base DN check
                    	{
	                        ret = LdapJNI.checkBaseDN(venderType, authType,	ct.getValue("host_2"),
	                                                  port, ct.getValue("userDN"),
	                                                  ct.getTrueAdminPassword(), ct.getValue("baseDN"));
	
	                        if (ret != 0) 
	                        {
	                            saveErr.append( errorsRB.getMessage(getLocale(request),
	                                                                "errors.sys.conn.ldap.invalidBaseDN2"));
	                            retVal = -1;
	                        } else 
	                        {
	                            saveErr.append(systemRB.getMessage(getLocale(request),
	                                                               "sys.conn.ldap.test2.success"));
	                        }
                    	}

                    }
                    debugLog.debug("finish connect test for LDAP2 [" + ret + "]");
                }
            }
            catch (Exception e) 
            {
                // An exception, such as parseInt on a non-numeric port, appends its message but
                // leaves retVal unchanged. The step then fails only if a test had already failed.
                if (saveErr.length() > 0)
                    saveErr.append("\\r\\n");
                saveErr.append(e.getMessage());
                debugLog.debug(e.getMessage());
            }

            // saveErr is set on success too, so the page can show the test result messages.
            request.setAttribute("saveErr", saveErr.toString());

            return (retVal == 0) ? 0 : retVal;
        } catch (Exception e) {
            // Errors while copying the form are logged, and the method returns 0.
            debugLog.debug("readLDAPForm error:" + e.getMessage());
        }

        return 0;
    }

    private void writeLDAPForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeLDAPForm() in WizardAction.");

        ConnLDAP ct = (ConnLDAP) getSessionObject(request, "wizardLDAP");

        try {

            // On first display the Kerberos, LDAP_SVR_1 and LDAP_SVR_2 sections of imss.ini are
            // loaded into the object's three maps, the same sections save writes. The change
            // status is reset afterwards.
            if (ct == null) {
                ct = new ConnLDAP();
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting,
                											  "imss.ini",
                                                              "Kerberos");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting1,
                											  "imss.ini",
                                                              "LDAP_SVR_1");
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting2,
                											  "imss.ini",
                                                              "LDAP_SVR_2");
                ct.resetChangedStatus();
                setSessionObject(request, "wizardLDAP", ct);
            }

            DynaActionForm dynaForm = (DynaActionForm) form;
            dynaForm.set("LDAPType", ct.getValue("LDAP_type"));
            dynaForm.set("EnableLDAP1", ct.getValue("enable"));
            dynaForm.set("LDAPServer1",	ct.getValue("host"));
            dynaForm.set("LDAPPort1", ct.getValue("port"));

            dynaForm.set("EnableLDAP2", ct.getValue("enable_2"));
            dynaForm.set("LDAPServer2", ct.getValue("host_2"));
            dynaForm.set("LDAPPort2", ct.getValue("port_2"));

            dynaForm.set("CacheExpiration", ct.getValue("ldap_cache_TTL_minutes"));

            dynaForm.set("AdminAccount", ct.getValue("userDN"));
            dynaForm.set("AdminPwd", ct.getAdminPassword());
            dynaForm.set("BaseName", ct.getValue("baseDN"));

            // start kerberos
            dynaForm.set("AuthMethod", ct.getValue("authentication"));
            dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
            dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
            dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
            dynaForm.set("KDCPort", ct.getValue("KDC_port"));

        } catch (Exception e) {
            debugLog.debug("writeLDAPForm error:" + e.getMessage());
        }

    }

    private void readTMCMForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readTMCMForm() in WizardAction.");

        ConnTMCM ct = (ConnTMCM) getSessionObject(request, "wizardTMCM");

        // With no TMCM object nothing is read, and readForm returns 0.
        if (null == ct) {
            return;
        }
        try {

            DynaActionForm dynaForm = (DynaActionForm) form;

            // set "EnableTMCMAgent"
            String strV = (String)dynaForm.get("EnableTMCMAgent");
            // A non-empty checkbox value is stored as "1" and an absent one as "0".
            ct.setValue("EnableTMCMAgent", (null != strV && strV.length() > 0) ? "1": "0");

            if (null != strV && strV.length() > 0) 
            {
                ct.setValue("TMCM_Server", (String)dynaForm.get("TMCMServer"));
                ct.setValue("SSL_Enable", (String)dynaForm.get("Protocol"));
                // SSL_Enable "0" takes the port from HttpPort; any other value takes it from
                // HttpsPort. For example, Protocol "1" with HttpsPort "8443" stores 8443.
                if(ct.getValue("SSL_Enable").equals("0"))
                	ct.setValue("TMCM_Server_Port", (String)dynaForm.get("HttpPort"));
                else
                	ct.setValue("TMCM_Server_Port", (String)dynaForm.get("HttpsPort"));
                ct.setValue("TMCM_Username", (String)dynaForm.get("TMCMUser"));
                ct.setTMCMPwd((String)dynaForm.get("TMCMPwd"));
            } else {
                // When the agent is disabled, the form is refilled from the stored values, and the
                // port box not in use gets its default of 80 or 443.
                dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));
                dynaForm.set("Protocol", ct.getValue("SSL_Enable"));
                if(ct.getValue("SSL_Enable").equals("0"))
                {
	                dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
	                dynaForm.set("HttpsPort", "443");
                }
                else
                {
                	dynaForm.set("HttpPort", "80");
	                dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
                }
                dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
                dynaForm.set("TMCMPwd", ct.getTMCMPwd());
            }

            strV = (String)dynaForm.get("EnableProxy");
            // The proxy settings follow the same checkbox pattern, with the form refilled when the
            // box is unchecked.
            ct.setValue("Proxy_Enable", (null != strV && strV.length() > 0) ? "1" : "0");

            if (null != strV && strV.length() > 0) 
            {
                ct.setValue("Proxy_Type", (String)dynaForm.get("ProxyType"));
                ct.setValue("Proxy_Server", (String)dynaForm.get("ProxyServer"));
                ct.setValue("Proxy_Port", (String)dynaForm.get("ProxyPort"));
                ct.setValue("Proxy_Username", (String)dynaForm.get("ProxyUser"));
                ct.setProxyPwd((String)dynaForm.get("ProxyPwd"));
            } else {
                dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
                dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
                dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));
                dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
                dynaForm.set("ProxyPwd", ct.getProxyPwd());
            }
        } catch (Exception e) {
            debugLog.debug("readTMCMForm error:" + e.getMessage());
        }

    }

    private void writeTMCMForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter writeTMCMForm() in WizardAction.");

        try {
            ConnTMCM ct = (ConnTMCM) getSessionObject(request, "wizardTMCM");

            if (ct == null) {
                ct = new ConnTMCM();

                // A return of 2 is only logged. The object is stored anyway, holding whatever the
                // map now contains.
                if (2 == GlobalSettingDAO.getGlobalSetting(ct.mapSetting,
                        												"imss.ini",
                                                                             "cmagent")) 
                {
                    debugLog.debug(
                        "Get TMCM setting Error, can't display TMCM setting.");
                }

                ct.resetChangedStatus();
                setSessionObject(request, "wizardTMCM", ct);
            }

            DynaActionForm dynaForm = (DynaActionForm) form;
            // "0" is shown as "no" and any other value as "yes".
            dynaForm.set("EnableTMCMAgent", ((ct.getValue("EnableTMCMAgent")).equals("0")?"no":"yes"));
            dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));
            dynaForm.set("Protocol", ct.getValue("SSL_Enable"));
            // The stored port goes into the box that matches the protocol, and the other box gets
            // its default.
            if(ct.getValue("SSL_Enable").equals("0"))
            {
	            dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
	            dynaForm.set("HttpsPort", "443");
            }
            else
            {
            	dynaForm.set("HttpPort", "80");
	            dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
            }
            
            dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
            dynaForm.set("TMCMPwd", ct.getTMCMPwd());
            dynaForm.set("EnableProxy", ((ct.getValue("Proxy_Enable")).equals("0")?"no":"yes"));
            dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
            dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
            dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));
            dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
            dynaForm.set("ProxyPwd", ct.getProxyPwd());
        } catch (Exception e) {
            debugLog.debug("writeTMCMForm error:" + e.getMessage());
        }
    }
    
    private int readProductForm(ActionForm form, HttpServletRequest request)
    {
        debugLog.debug("Enter readProductForm() in WizardAction.");
        
        DynaActionForm dynaForm = (DynaActionForm) form;

        String vsapiAC = (String)dynaForm.get("vsapiPr");
        String spsAC = (String)dynaForm.get("spsPr");
        
        // Non-blank codes are upper-cased but not trimmed here (savePrValue trims them). Null or
        // blank codes become "".
        if (( vsapiAC != null ) && ( vsapiAC.trim().length() > 0 ) )
            vsapiAC = vsapiAC.toUpperCase();
        else
        	vsapiAC = "";
        
        if (( spsAC != null ) && ( spsAC.trim().length() > 0 ) )
        	spsAC = spsAC.toUpperCase();
        else
        	spsAC = "";
        
        debugLog.debug("AC_1:" + vsapiAC);
        debugLog.debug("AC_2:" + spsAC);

        // The type 1 (vsapi) code is checked before the type 2 (sps) code, and the first failure
        // stops the step.
        if( 0 != checkACcode( 1, vsapiAC, request ))
            return -1;
        
        if( 0 != checkACcode( 2, spsAC, request ))
            return -1;
        
        // Both codes are stored only when both pass, so the session keeps the last accepted pair.
        setSessionObject(request, "wizardProduct_vsapiPr", vsapiAC);
        setSessionObject(request, "wizardProduct_spsPr", spsAC);
        
        return 0;
    }
    
    private void writeProductForm(ActionForm form, HttpServletRequest request)
    {
    	DynaActionForm dynaForm = (DynaActionForm) form;
    	// The codes come from the session, set by initPrValue or by an accepted readProductForm.
    	dynaForm.set("vsapiPr", (String)getSessionObject(request, "wizardProduct_vsapiPr"));
    	dynaForm.set("spsPr", (String)getSessionObject(request, "wizardProduct_spsPr"));
    	
    	ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
        // The ImssPr object is created when missing so that getVsapiPr can supply registryURL.
        if (imssPr == null) {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        }
        request.setAttribute("registryURL", imssPr.getVsapiPr().getRegistryURL());
    }
    
    private void initPrValue(ActionForm form, HttpServletRequest request)
    {
        ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
        // A new ImssPr is built from the request, or the existing one is re-initialised, so the
        // codes read below reflect the current licences.
        if (imssPr == null) 
        {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        } else 
        {
            imssPr.init(request);
        }
        
        // Seeding with the current codes means an untouched page 6 submits codes equal to the
        // licences.
        setSessionObject(request, "wizardProduct_vsapiPr", imssPr.getVsapiPr().getActivationCode());
        setSessionObject(request, "wizardProduct_spsPr", imssPr.getSpsPr().getActivationCode());
    }

    private boolean savePrValue(ActionForm form, HttpServletRequest request)
    {
    	boolean ret = false;
        // activate the product codes that have changed
        String vsapiPr = (String) getSessionObject(request, "wizardProduct_vsapiPr");
        String spsPr = (String) getSessionObject(request, "wizardProduct_spsPr");
        
        // Codes are trimmed and upper-cased, and null or blank codes become "".
        if (( vsapiPr != null ) && ( vsapiPr.trim().length() > 0 ) )
        	vsapiPr = vsapiPr.trim().toUpperCase();
        else
        	vsapiPr = "";
        
        if (( spsPr != null ) && ( spsPr.trim().length() > 0 ) )
        	spsPr = spsPr.trim().toUpperCase();
        else
        	spsPr = "";

        ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
        // ImssPr is refreshed before the comparison so that activation decisions use the current
        // licence codes.
        if (imssPr == null) 
        {
            imssPr = new ImssPr(request);
            setSessionObject(request, "imssPr", imssPr);
        } else 
        {
            imssPr.init(request);
        }
        
        TmLicense vsapiLic = imssPr.getVsapiPr();
        // Activation happens only for a non-empty code that differs ignoring case. For example,
        // current "AB-12" and session "ab-12" cause no activation. An empty code never touches the
        // licence.
        if (vsapiPr.length() > 0 && !vsapiLic.getActivationCode().equalsIgnoreCase(vsapiPr)) 
        {
            vsapiLic.activate(1, vsapiPr);
            // The type 1 licence is reloaded right after activation so that ImssPr reflects it.
            imssPr.reload(request,1);
            ret = true;
        }

        TmLicense spsLic = imssPr.getSpsPr();
        // The sps licence follows the same rule with type 2.
        if (spsPr.length() > 0 && !spsLic.getActivationCode().equalsIgnoreCase(spsPr)) 
        {
            spsLic.activate(2, spsPr);
            imssPr.reload(request,2);
            ret = true;
        }
        
        // The result is true when either code was activated.
        return ret;
    }
    
    private int checkACcode(int type, String ac, HttpServletRequest request)
    {
        debugLog.debug("Enter checkACcode() in WizardAction");
        ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
        // A missing ImssPr returns -1 without setting wizPrACErr.
        if (null == imssPr) {
            debugLog.debug(
                "the ImssPr object is null, can't check AC code");
            return -1;
        }

        int ret = 0;

        // A code identical to the current licence's code (case-sensitive) is accepted without the
        // native check.
        if (type == 1 && imssPr.getVsapiPr().getActivationCode().equals(ac)) {
            return 0;
        } else if (type == 2 && imssPr.getSpsPr().getActivationCode().equals(ac)) 
        {
            return 0;
        } else 
        {
	        // An empty code skips the native check, and ret stays 0, so it is accepted.
	        if(ac.length() > 0)
	        	ret = PrJNI.checkACcode(type, ac);
        }

        
        debugLog.debug("check AC code [" + type + ":" + ac + "]. result:" + ret);
        if (ret != 0) {
            // activate failed
            debugLog.error("activate ac " + ac + " failed.");
            // Each recognised status sets wizPrACErr to the message for that status and product
            // type. Other nonzero statuses set no message but still fail the step.
            switch (ret) {
            case 401:
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.invalidAC"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.invalidAC"));
                break;
            case 403:
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.dupAC"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.dupAC"));
                break;
            case 404:
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.expiredTrial"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.expiredTrial"));
                break;
            case 405:
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.notActivated"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.notActivated"));
                break;
            case 406:
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.enterRK"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.enterRK"));
                break;
            case 411:
            	
            	if(type == 1)
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.vsapi.multiTrial"));
            	else
            		request.setAttribute("wizPrACErr",
                                             errorsRB.getMessage(getLocale(request),
                                                                 "errors.pr.sps.multiTrial"));
                break;
            default:
            	break;
            }
        }

        // The native status is returned as is, and 0 means accepted.
        return ret;
    }
}
