/*
 * Runs a multi-page setup wizard as a Struts action. executeAction dispatches on the mapping
 * parameter: list and relay edits go to helper methods, and a bare number goes to gotoPage.
 * gotoPage moves between pages 0 to 10, where readForm checks a submitted page and stores it and
 * writeForm fills the next page. Each page keeps its working copy in an HTTP session object that
 * is loaded the first time the page is shown and that init removes. Some pages, such as system
 * settings and deployment, act on the machine at once through WzrdJNI. save writes the rest to
 * imss.ini, the postfix objects and the licenses, then restarts the services whose settings
 * changed.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.admin.EUQLdapDAO;
import com.pelsavio.imss.ui.modelobjects.admin.ImssPr;
import com.pelsavio.imss.ui.modelobjects.admin.ImssPrDAO;
import com.pelsavio.imss.ui.modelobjects.admin.TmLicense;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.IPv6Utility;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.ipfilter.IPFilterDAO;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.jni.PrJNI;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;
import com.pelsavio.imss.ui.modelobjects.jni.WzrdJNI;
import com.pelsavio.imss.ui.modelobjects.prefilter.PrefilterDAO;
import com.pelsavio.imss.ui.modelobjects.prefilter.client.CommonParams;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;
import com.pelsavio.imss.ui.modelobjects.system.ConnNTP;
import com.pelsavio.imss.ui.modelobjects.system.ConnTMCM;
import com.pelsavio.imss.ui.modelobjects.system.DeviceInfo;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;
import com.pelsavio.imss.ui.modelobjects.system.LdapCacheSync;
import com.pelsavio.imss.ui.modelobjects.system.MultiLDAPInterface;
import com.pelsavio.imss.ui.modelobjects.system.NotiSetting;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;
import com.pelsavio.imss.ui.modelobjects.system.PostfixDAO;
import com.pelsavio.imss.ui.modelobjects.system.ProxyInfo;
import com.pelsavio.imss.ui.modelobjects.system.ProxyInfoDAO;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfo;
import com.pelsavio.imss.ui.modelobjects.system.UpdateInfoDAO;
import com.pelsavio.imss.ui.modelobjects.system.WzrDeploy;
import com.pelsavio.imss.ui.policy.InterAddrSubAction;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Wizard controller. Every handler reads and writes the same named session keys, so a page's write
 * method must run before its read method and before save can find that page's object.
 */
public class WizardActionAppliance extends SystemBaseAction {
	/**
	 * Page indexes used by readForm and writeForm. gotoPage, readPage and gotoNextPage check the
	 * range 0 to 10 with literals, and gotoNextPage compares against 6, which is STEP_3_LDAP, so
	 * renumbering these constants also means changing those literals.
	 */
	private final int STEP_0_WELCOME = 0;
	private final int STEP_CW_SYS = 1;
	private final int STEP_CW_ROLE = 2;
	private final int STEP_CW_SMTP = 3;
	private final int STEP_1_NOTI = 4;
	private final int STEP_2_UPDATE = 5;
	private final int STEP_3_LDAP = 6;
	private final int STEP_4_INTERADDR = 7;
	private final int STEP_5_TMCM = 8;
	private final int STEP_6_PRODUCT = 9;
	private final int STEP_7_REVIEW = 10;
	
	/**
	 * Shared scratch file. Each gentzr.sh run writes one time-zone part into it, and
	 * getTimeZoneSettings must read it straight after that run, before the next run overwrites it.
	 */
	private static final String TIMEZONE_TEMPFILE = "/tmp/adminui_timezone";
	
	/**
	 * Runs the is_imsva.sh script and waits for it to finish; exit code 0 means true. Any
	 * exception (the script is missing, or the wait is interrupted) gives false. Every call starts
	 * a new process, and readSysForm, writeSysForm, readDeployForm and setTimeZoneSettings each
	 * call it, so this code path needs the script to give the same answer on every request.
	 */
	private boolean isIMSVA() {
	    try {
            String[] cmd = {"/opt/trend/imss/script/is_imsva.sh"};
            Process p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
            if (p.exitValue() != 0) {
                return false;
            }
            return true;
	    } catch (Exception err) {
	    }
	    return false;
	}
	
    /**
     * Moves the internal-communication address in tb_component_list: every row whose ip_addr
     * equals oldIP is set to newIP. If either argument is null it returns false without opening a
     * connection. An SQL error returns false. A run that matches no rows still returns true,
     * because the update count is not checked. readSysForm calls it when the internal port changes
     * to another interface.
     */
    private boolean UpdateIC_NIC_IP(String oldIP, String newIP)
    {
    	debugLog.debug("Enter UpdateIC_IP() in WizardActionAppliance.");
    	
    	if ((oldIP == null) || (newIP == null)) 
    	{
    		return false;
    	}

    	DataSource dataSource = GlobalAccess.getDataSource();
    	Connection conn = null;	

        try {
	    	conn = dataSource.getConnection();
	    	// Bind order matters: parameter 1 is the new value written into the table, and
	    	// parameter 2 picks the rows that hold the old one.
	    	PreparedStatement st = conn.prepareStatement ("UPDATE tb_component_list set ip_addr=? where ip_addr=?;");
	    	st.setString(1, newIP);
	    	st.setString(2, oldIP);
	    	st.executeUpdate();
	    	st.close();
	   } catch (SQLException e) {
		   debugLog.error(e.getMessage());
		   return false;
	   } finally {
	    	// The connection is closed on the success path and on the error path. A failure while
	    	// closing returns false even when the update itself went through.
	    	try	{
	    		if(conn != null)
	    			conn.close();
	    	} catch (SQLException e) {
	    		debugLog.error(e.getMessage());
				return false;
			}
		}

        return true;
    }
	
    /**
     * The sub-action is matched case-insensitively. Only afterRegister and save go through
     * modifyPermissionCheck first; a non-null forward from that check is returned in place of
     * running the action. Any name that is not listed is handed to gotoPage as a page number, so
     * numeric mapping parameters such as "5" end up there.
     */
    @Override
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception 
    {
        String subAction = mapping.getParameter();
        debugLog.debug("Enter executeAction() in WizardAction. action: [" + subAction + "]");
        
        if(subAction.equalsIgnoreCase("init")){
            return init(mapping, form, request, response);
        } else if(subAction.equalsIgnoreCase("afterRegister")){
             // modifyPermissionCheck returns null when the user may modify; any other result is a
             // forward (for example a denial page) that is returned unchanged.
             ActionForward actforward = modifyPermissionCheck(mapping,form,request,response);
             return actforward == null ? afterRegister(mapping, form, request, response) : actforward;
        } else if(subAction.equalsIgnoreCase("save")){
        	ActionForward actforward = modifyPermissionCheck(mapping,form,request,response);
            return actforward == null ? save(mapping, form, request, response) : actforward;
		} else if (subAction.equalsIgnoreCase("init_ldap")) {
			return initAddr(mapping, form, request, response, true);
		} else if (subAction.equalsIgnoreCase("add_Addr")) {
			return addAddr(mapping, form, request, response, false);
		} else if (subAction.equalsIgnoreCase("saveImport")) {
			return saveImport(mapping, form, request, response);
		} else if (subAction.equalsIgnoreCase("del_Addr")) {
			return delAddr(mapping, form, request, response, false);
		} else if (subAction.equalsIgnoreCase("ldap_add_Addr")) {
			return addAddr(mapping, form, request, response, true);
		} else if (subAction.equalsIgnoreCase("ldap_del_Addr")) {
			return delAddr(mapping, form, request, response, true);
		} else if (subAction.equalsIgnoreCase("ldap_search_Addr")) {
			return searchAddr(mapping, form, request, response, true);
  		} else if (subAction.equalsIgnoreCase("review")) {
  			return review(mapping, form, request, response);
		} else if (subAction.equalsIgnoreCase("addRelay")) {
			return addRelay(mapping, form, request, response);
		} else if (subAction.equalsIgnoreCase("removeRelay")) {
			return removeRelay(mapping, form, request, response);
		} else if (subAction.equalsIgnoreCase("saveImportRelay")) {
			return saveImportRelay(mapping, form, request, response);
		} else {
            // A mapping parameter of "3" arrives here, and gotoPage parses it as page 3 and reads
            // the "direct" request parameter to pick the direction.
            return gotoPage(mapping, form, request, response, subAction);            
        }
    }
    /**
     * Runs WzrdJNI.afterRegister and forwards to "success" whatever that call does. gotoNextPage
     * sends the user toward registration with the "register" forward after readDeployForm returns
     * 2.
     */
    public ActionForward afterRegister(ActionMapping mapping, ActionForm form,
     HttpServletRequest request, HttpServletResponse response)throws Exception{
    	debugLog.debug("Enter afterRegister()");
    	WzrdJNI.afterRegister();
    	return mapping.findForward("success");
    }
    /**
     * Imports relay domains from an uploaded text file with one domain per line. Each line is
     * trimmed, lines that fail Utility.CheckDomainName(line, true) are dropped, and repeats inside
     * the file are skipped. With MergeOption "merge" the new domains are added after the existing
     * session list when they are not already in it; any other value replaces the list. For
     * example, session [a, c] and file [b, a, b] give import [b, a]; merge gives [a, c, b] and
     * replace gives [b, a]. An import that finds no valid line leaves the list as it was.
     */
    public ActionForward saveImportRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter saveImportRelay() in WizardAction");

		String MergeOption = (String) ((DynaActionForm)form).get("MergeOption");
		boolean Merge = false;
		ArrayList importData = new ArrayList();
		if (MergeOption != null && MergeOption.equalsIgnoreCase("merge")) {
			Merge = true;
		}
		FormFile file = (FormFile) ((DynaActionForm)form).get("ImportFile");
		// Rejects a missing upload, a blank file name or a zero-byte file before anything is read,
		// and reports it through errorMsg with the "failure" forward.
		if( file==null || file.getFileName().trim().length()==0 || file.getFileSize()==0 ){
			request.setAttribute("errorMsg", errorsRB.getMessage(
					request.getLocale(), "errors.sys.mta.invalidUploadFile"));
			return mapping.findForward("failure");
		}
		if( file != null )
		{
			debugLog.debug("start to get relay from file");
			InputStream stream = file.getInputStream();
			// InputStreamReader without a charset decodes the upload with the platform default
			// encoding.
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (Utility.CheckDomainName(line, true)) {
						if (importData.contains(line)) {
							continue;
						}
						else
						{
							importData.add(line);
						}
					}
				}
			} catch (Exception e) {
				// A read error ends the loop; domains collected up to that point are still merged
				// or applied below.
				debugLog.debug("Error reading Uploaded Relay file");
			}
			debugLog.debug("new relay count: " + importData.size());
		}
		
		// The list is the one writeSmtpForm loaded into the session. If the key is absent, size()
		// throws out of this method.
		ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
		debugLog.debug("current relay count: " + relayDomains.size());
		if( importData.size()>0 )
		{
			// Replace mode clears the live session list in place and refills it in file order, so
			// any other holder of the same list object sees the change.
			if( !Merge ){
				relayDomains.clear();
				for( int i=0; i<importData.size(); i++ )
				{
					relayDomains.add(importData.get(i));
				}
			}else{
				for( int i=0; i<importData.size(); i++ )
				{
					if( !relayDomains.contains((String)importData.get(i)))
					{
						relayDomains.add(importData.get(i));
					}
				}
			}
		}
		debugLog.debug("new relay count: " + relayDomains.size());
		// Stores the same list object again after changing it in place, which keeps the session
		// attribute pointing at the current contents.
		setSessionObject(request, "relayDomains", relayDomains);
		return mapping.findForward("success");
	}

	/**
	 * Adds the single domain typed in addDomainStr to the session relay list, unless it is blank
	 * or already present; ArrayList.contains uses equals, so the check is case-sensitive. The
	 * input field is then cleared, and the list is put in the request for the page. Nothing
	 * happens when the session has no list.
	 */
	public ActionForward addRelay(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter addRelay() in WizardAction");
		ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
		if (relayDomains != null) {
			String newDomain = (String) ((DynaActionForm)form).get("addDomainStr");
			if( newDomain.trim().length() != 0 && !relayDomains.contains(newDomain))
			{
				relayDomains.add(newDomain);
				setSessionObject(request, "relayDomains", relayDomains);
			}
			((DynaActionForm)form).set("addDomainStr","");
			request.setAttribute("relayDomains",relayDomains);
		}
		return mapping.findForward("success");
	}
	
	public ActionForward removeRelay(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter removeDomain() in MTASettingAction");
		ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
		if (relayDomains != null) {
			// remove the selected domains
			String[] selected = (String[]) ((DynaActionForm)form).get("selectedRelayDomains");
			// Each selected value is removed once when present; ArrayList.remove(Object) drops
			// only the first equal entry. Values that are not in the list are ignored.
			for (int i = 0; i < selected.length; ++i) {
				if( relayDomains.contains(selected[i]))
				{
					relayDomains.remove(selected[i]);
					setSessionObject(request, "relayDomains", relayDomains);
				}
			}
			request.setAttribute("relayDomains",relayDomains);
		}

		return mapping.findForward("success");
	}
	
    /**
     * Starts a new wizard run. Every per-page session key is removed, so each write method reloads
     * live settings the next time its page is shown. The postfix transport list is emptied,
     * license codes are taken from the current licenses, the page is set to 0 and the current host
     * name is cached. The "postfix" session object must already exist, or setTransportList throws.
     */
    public ActionForward init(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
        debugLog.debug("Enter init() in WizardAction.");
        
        // Each of these keys is recreated lazily by the matching write method or by readSysForm.
        // Leaving one in place would carry edits from an earlier run into this one.
        removeSessionObject(request, "wizardDeploy");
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
        removeSessionObject(request, "wizIpv4Addr");
        removeSessionObject(request, "wizIpv4Mask");
        removeSessionObject(request, "wizIpv6Addr");
        removeSessionObject(request, "wizIpv6Mask");
        removeSessionObject(request, "wizIpv4Gateway");
        removeSessionObject(request, "wizIpv6Gateway");
        removeSessionObject(request, "wizIpv4PriDns");
        removeSessionObject(request, "wizIpv4SecDns");
        removeSessionObject(request, "wizIpv6PriDns");
        removeSessionObject(request, "wizIpv6SecDns");
        removeSessionObject(request, "wizMasterOrSlave");
        removeSessionObject(request, "wizMasterIP");
        removeSessionObject(request, "wizardProxy");
        removeSessionObject(request, "wizardProxyOld");
        removeSessionObject(request, "wizdevice");
       
        //SMTP
        Postfix postfix = (Postfix) getSessionObject(request, "postfix"); 
    	// The transportList key was removed above, so writeSmtpForm will call initDelivery and
    	// rebuild this list from the mail configuration.
    	postfix.setTransportList(new ArrayList());
        
        //PU
        initPrValue(form, request);
        
        // After initPrValue has seeded the license-code session values, the run starts on page 0,
        // the welcome step.
        Integer p = new Integer(0);        
        setSessionObject(request, "wizardCurrentPage", p);
        
        // set hostname here        
   		{
            ArrayList val = new ArrayList();
            // WzrdJNI fills the list, and its first element is the host name. An empty list leaves
            // "", which writeSysForm shows as the host name.
            WzrdJNI.getHostname(val);
            String strVal = "";
            if (val.size() > 0)
            {
                strVal = val.get(0).toString();
            }
            debugLog.error("WzrdJNI.getHostname returns: [" + strVal + "]");
            setSessionObject(request, "wizHostName", strVal);
   		}       
        
        return mapping.findForward("success");
    }
    
    /**
     * isLDAP chooses between listing LDAP groups into wizardRuleRouteLDAPGrps and loading the
     * internal address list into wizardInterAddrList. Exceptions are only logged, and the "init"
     * forward is always returned. writeForm also calls this method for STEP_4_INTERADDR and
     * ignores its forward.
     */
    public ActionForward initAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response, boolean isLDAP) {
		try {
			if (isLDAP) {
				InterAddrSubAction.ldap(mapping, form, request, response,
						"wizardRuleRouteLDAPGrps");
			} else {
				InterAddrSubAction.initForWazard(mapping, form, request,
						response, "wizardInterAddrList");
			}
		} catch (Exception e) {
			debugLog.debug(e.getMessage());
		}

		// The page is redisplayed even when the sub-action failed; any error text is whatever
		// InterAddrSubAction left in the request.
		return mapping.findForward("init");
	}
   
    /**
     * Both branches write into wizardInterAddrList: isLDAP only chooses whether the entry is added
     * as an LDAP entry or as a domain.
     */
    public ActionForward addAddr(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response, boolean isLDAP) {
		try {
			if (isLDAP) {
				InterAddrSubAction.addLDAP(mapping, form, request, response,
						"wizardInterAddrList");
			} else {
				InterAddrSubAction.addDomain(mapping, form, request, response,
						"wizardInterAddrList");
			}
		} catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}
    
    /**
     * Deletes the selected entries from wizardInterAddrList through InterAddrSubAction.del, the
     * same call for both flag values, and returns to "init".
     */
    public ActionForward delAddr(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response, boolean isLDAP) {
		try {
			InterAddrSubAction.del(mapping, form, request, response,"wizardInterAddrList");
		} catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}

    /**
     * Imports addresses into wizardInterAddrList. Unlike its sibling handlers it forwards to
     * "success", and failures are only logged.
     */
    public ActionForward saveImport(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
		debugLog.debug("Enter saveImport() in InterAddrAction");
		try {
			InterAddrSubAction.saveImport(mapping, form, request, response,"wizardInterAddrList");
		} catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("success");
	}
    
    /**
     * Searches LDAP groups with the settings held in the wizardLDAP session object, not the saved
     * ones. Server 1 is used when it is enabled, otherwise server 2. A '*' is appended so the term
     * works as a prefix, and the results replace the contents of wizardRuleRouteLDAPGrps. With no
     * session object or no enabled server it returns to "init" without searching. An empty search
     * string makes charAt(-1) throw; the outer catch logs it and the list is left unchanged.
     */
    public ActionForward searchAddr(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response, boolean isLDAP) 
    {
		try {
			ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
			if(ct == null) return mapping.findForward("init");

			// nothing to search when no LDAP server is enabled
			boolean ldap1Enabled = ct.getValue("enable").equalsIgnoreCase("yes");
			// enable and enable_2 hold "yes" when a server is on; the check is case-insensitive.
			boolean ldap2Enabled = ct.getValue("enable_2").equalsIgnoreCase("yes");
			debugLog.debug("ldap1Enabled=" + ldap1Enabled + ", ldap2Enabled=" + ldap2Enabled);
			if (!ldap1Enabled && !ldap2Enabled) 
			{
				return mapping.findForward("init");
			}
			int venderType = Utility.getIntFromStr(ct.getValue("LDAP_type"));
			int authType = Utility.getIntFromStr(ct.getValue("authentication"));
			String host = "";
			// The default of 389 is always replaced by the chosen server's port string, converted
			// by Utility.getIntFromStr.
			int port = 389;
			String adminAccount = ct.getValue("userDN");
			String password = ct.getTrueAdminPassword();
			String baseDN = ct.getValue("baseDN");

			// When both servers are enabled, server 1's host and port win; the second server is
			// only used when the first is off.
			if (!ldap1Enabled) 
			{ //ldap2Enabled
				host = ct.getValue("host_2");
				port = Utility.getIntFromStr(ct.getValue("port_2"));
			}
			else 
			{ //ldap1Enabled
				host = ct.getValue("host");
				port = Utility.getIntFromStr(ct.getValue("port"));
			}

			String searchStr = ((String)((DynaActionForm)form).get("searchStr")).trim();
			// "sales" becomes "sales*", while "sales*" stays as it is.
			if (searchStr.charAt(searchStr.length()-1) != '*')
			{
				searchStr += "*";
			}

			// search groups from LDAP
			ArrayList searchResult = (ArrayList)getSessionObject(request, "wizardRuleRouteLDAPGrps");
			// The list is created and stored before it is filled, so results written into it by
			// the native search reach the session list that initAddr's page reads.
			if (searchResult == null)
			{
				searchResult = new ArrayList();
				setSessionObject(request, "wizardRuleRouteLDAPGrps", searchResult);
			}
			if (searchResult != null)
			{
				searchResult.clear();
				debugLog.debug("venderType=" + venderType +", authType=" + authType +", host=" + host + ", port=" + port + ", adminAccount=" + adminAccount + ", baseDN=" + baseDN + ", searchStr=" + searchStr);
				// unicode support
				try {
					// UTF-8 is a charset every Java platform must support, so the catch below does
					// not run in practice; the bytes carry non-ASCII names to the native search.
					byte[] userIDByte = searchStr.getBytes ("UTF-8");
					LdapJNI.searchLDAPUTF8(venderType, authType, host, port, adminAccount, password, baseDN, userIDByte, true, searchResult);
				}
				catch (UnsupportedEncodingException e) {
				}
			}
		} catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
		return mapping.findForward("init");
	}
    
    /**
     * Moves the wizard from page strPage according to the "direct" request parameter: "previou"
     * goes back, "next" reads and checks the page before advancing, "skip" advances without
     * reading (page 6 is special), and "init" only shows the page. A blank, non-numeric or
     * out-of-range page number, or an unknown direction, is logged and ends on "success". For
     * example, page "6" with direct "skip" calls gotoNextPage(..., 6, true).
     */
    public ActionForward gotoPage(ActionMapping mapping, ActionForm form, 
           HttpServletRequest request, HttpServletResponse response, String strPage) {
        debugLog.debug("Enter gotoPage() in WizardAction.[" + strPage + "]");
        
        if( strPage != null && strPage.trim().length() > 0)
        {
            int currentPage = -1;
            
            try {
            	currentPage = Integer.parseInt(strPage.trim());                
                // 0 to 10 is the full range of the STEP constants, from the welcome page through
                // the summary page.
                if(currentPage < 0 || currentPage > 10){                    
                    debugLog.debug("The page number [" + 
                            strPage.trim() + "] is over scope, and can't be load!");
                } else {
                	// A request without "direct" makes trim() throw. The catch below logs that as
                	// a page-number error and the method falls through to "success".
                	String direct = request.getParameter("direct");
                    if( direct.trim().equalsIgnoreCase("previou") )
                    {
                        return gotoPrevPage(mapping, form, request, response, currentPage);
                    } else if(direct.trim().equalsIgnoreCase("next")){
                        return gotoNextPage(mapping, form, request, response, currentPage, false);
                    } else if(direct.trim().equalsIgnoreCase("skip")){
                        return gotoNextPage(mapping, form, request, response, currentPage, true);
                    } else if(direct.trim().equalsIgnoreCase("init")){
                        return readPage(mapping, form, request, response, currentPage);
                    }else {
                        debugLog.debug("The parameter [" + 
                                direct.trim() + "] is error, and can't load page[" + 
                                currentPage + "]!");
                    }
                }
            } catch(Exception e) {
                debugLog.debug("Page number is error:" + e.getMessage());
            }
        } else {
            debugLog.debug("The page number is null, and can't be load!");
        }
        
        return mapping.findForward("success");
    }
    
    /**
     * Fills the form for currPage through writeForm, records it as the current page and shows it
     * with "init". writeForm catches its own exceptions, so a page that fails to load is still
     * recorded.
     */
    public ActionForward readPage(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response, int currPage){
        debugLog.debug("Enter readPage() in WizardAction. page:" + currPage);
        
        if(currPage >= 0 && currPage <= 10){
            writeForm(mapping, form, request, response, currPage);
            Integer p = new Integer(currPage);        
            setSessionObject(request, "wizardCurrentPage", p);
        } else {
            debugLog.debug("The page number [" + currPage + 
                    "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
                
        return mapping.findForward("init");        
    }
    
    /**
     * Going back neither reads nor stores the submitted form, and does not change
     * wizardCurrentPage, so edits on the page being left are dropped. Page 0 has nothing before it
     * and gives "error".
     */
    public ActionForward gotoPrevPage(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response, int currPage){
        debugLog.debug("Enter gotoPrevPage() in WizardAction. page:" + currPage);
       
        if(currPage > 0 && currPage <= 10){
            return mapping.findForward("previou");
        } else {
            debugLog.debug("The page number [" + currPage + 
                    "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
    }

    /**
     * Advances from currPage, where 10 is excluded because the summary page has no next page.
     * Without skip, readForm's code decides: 0 stores currPage + 1 and goes "next"; 2 on page 2
     * goes to "register"; 2 on page 1 goes to "redirect"; -1 on page 1 refills the system form and
     * goes to "error"; anything else goes to "error". With skip, ret stays 0 for every page except
     * 6.
     */
    public ActionForward gotoNextPage(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response, int currPage, boolean isSkip){
        debugLog.debug("Enter gotoNextPage() in WizardAction. page:" + currPage);
               
        if(currPage >= 0 && currPage < 10){
            int ret = 0;
            if(!isSkip){
            	ret = readForm(mapping, form, request, currPage);
            } else if (currPage == 6) {//for LDAP page
            	ConnLDAP ct = new ConnLDAP(0);
         		GlobalSettingDAO.getGlobalSetting(ct.mapSetting1, "imss.ini", ct.getStrSection1());
         		GlobalSettingDAO.getGlobalSetting(ct.mapSetting2, "imss.ini", ct.getStrSection2());
         		ct.resetChangedStatus();
         		setSessionObject(request, "wizardLDAP", ct);
         		return mapping.findForward("next");
            }
            // Only a clean read moves the recorded page forward; on every error path
            // wizardCurrentPage keeps the page the user is on.
            if(ret == 0){
                Integer p = new Integer(currPage + 1);        
                setSessionObject(request, "wizardCurrentPage", p);
                return mapping.findForward("next");
            } else if(ret == 2 && currPage == 2) {
            	return mapping.findForward("register");
            } else if(ret == 2 && currPage == 1) { 
            	return mapping.findForward("redirect");
            } else if (ret == -1 && currPage == 1) {
            	// readSysForm may have changed session caches before it failed, so the form is
            	// refilled from them before the page is shown again.
            	writeSysForm(form, request);
            	return mapping.findForward("error");
            } else {
                return mapping.findForward("error");
            }
        } else {
            debugLog.debug("The page number [" + currPage + 
                    "] is over scope, and can't be load!");
            return mapping.findForward("error");
        }
    }
    
	/**
	 * Commits the wizard in a fixed order: NTP, deployment role and EUQ, SMTP relay and delivery
	 * lists, notification, update source and proxy, LDAP, the wizardTMCM settings, the address
	 * list and licenses. It then marks first_wizard as 0, restarts the services that were flagged
	 * and checks components. Each section runs only when its session object exists, meaning the
	 * page was visited in this run. Sections do not stop each other: a failed save is logged and
	 * the next section still runs.
	 */
	private ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		debugLog.debug("Enter save() in WizardAction.");

		// Restart flags are gathered from every section and acted on once at the end, so a service
		// flagged by several sections is restarted only once.
		boolean isRestart_Mgr = false;
		boolean isRestart_Scanner  = false;
		boolean isRestart_Policy  = false;
		boolean isRestart_Euq  = false;
		boolean isRestart_CMAgent  = false;
		boolean isRestart_Ibe_Server  = false;
		
		//NTP Setting
		ConnNTP cn = (ConnNTP)getSessionObject(request, "wizardNtpSession");
		boolean saveNTPSuccess = false;
		// NTP is written only when the session object exists, has changed and passes isValid.
		// saveGlobalSetting returns 1 on success, and its result also controls the restart logic
		// at the end of this method.
		if (null!=cn && cn.isChanged() && cn.isValid()) {
			if(1==GlobalSettingDAO.saveGlobalSetting(cn.mapSetting, "imss.ini", "NTP_Setting")) {
				saveNTPSuccess = true;
				logUiEvt(uiEvtRB.getMessage(getLocale(request),"ui.log.conn.ntp", s_resSucess));
			}else{
				saveNTPSuccess = false;
				logUiEvt(uiEvtRB.getMessage(getLocale(request),"ui.log.conn.ntp", s_resFailed));
			}
	        
			if(saveNTPSuccess){
		        cn.resetChangedStatus();
			}
		}
		
        //deploy setting
        WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
        // wizardDeploy exists only after writeDeployForm has run, so a run that never showed the
        // deployment page skips the edge and EUQ handling.
        if(wd!=null){
	        if(wd.isEdgeChanged()){
	        	int ret = 2;
	        	
	        	Postfix postfix = (Postfix)request.getSession().getAttribute("postfix");
	        	String strVal = wd.getValue("deployed_at_edge");
	            // "yes" reloads license data into imssPr (creating it when missing), copies the
	            // getNrsPr activation code into postfix and turns the NRS client restriction on.
	            // Any other value turns it off. Both branches then set ret from
	            // IPFilterDAO.EnableFoxHunter.
	            if (strVal.equalsIgnoreCase("yes")) {
	                ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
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
	            } else {
	            	PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_nrs_enabled", "no");
	                ret = IPFilterDAO.EnableFoxHunter(false);
	            }
	            
	            if( request!=null ) {
		            // A result of 2 is reported as an update error; any other value is reported as
		            // success.
		            if(ret == 2) {
		            	request.setAttribute("enableIPFilterErr", errorsRB.getMessage(getLocale(request), "error.ipfilter.eanbleipfilter.updateerror"));
		            }else {
		            	request.setAttribute("enableIPFilterErr", errorsRB.getMessage(getLocale(request), "error.ipfilter.enableipfilter.updatesucc"));
		            }
	            }
	            
	            // When EnableFoxHunter returns 1, default_transport is written back with its
	            // current value, and only when the read returns 1 and gives at least one value.
	            if(ret == 1) { 
	            	ArrayList port = new ArrayList();
		        	if(1 == PostfixDAO.getPostfixFieldValue("default_transport", port)){
		        		if(port.size()>0){
		        			PostfixDAO.setPostfixFieldValue("default_transport", (String)port.get(0));
		        		}
		        	}
	            }
	            
	            // Scanners are notified and a policy update is requested because the
	            // client-restriction setting above changed, and the manager is flagged for
	            // restart.
	            Postfix.postSetNotifyAllScanners();

	            //smtpd_client_restrictions_nrs_enabled changed, do the policy update
	            Utility.NotifyUpdatePolicyNow();

	            isRestart_Mgr = true;
	        }
	        
	        // With a single LDAP configuration, EUQ set to authenticate through LDAP is forced off
	        // when neither LDAP server is enabled, before isEuqChanged is looked at below. EUQ SSO
	        // is turned off unless LDAP_type is "0" or "6". This block expects the wizardLDAP
	        // session object to be present.
	        if(!MultiLDAPInterface.hasMultiLDAP())
	        {
		        ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
		        boolean ldap_enabled = ct.getBoolValue("enable") ||
		              ct.getBoolValue("enable_2");
		      	if(false==ldap_enabled){
		      		if ("ldap".equalsIgnoreCase(wd.getValue("euq_auth_type")))
		      			wd.setEuqValue("enable_euq", "0");
		      	}
	
			      	 if(! (ct.getValue("LDAP_type").equals("0") || ct.getValue("LDAP_type").equals("6")) )
			       	 {	       		
			       		 EUQLdapDAO.enableEuqSSO(false);
			       	 }
	         }
	        
	        // enable_euq "1" enables EUQ when LDAP is enabled, or when EUQ does not authenticate
	        // through LDAP; any other value disables it. When "1" is blocked by the LDAP rule, no
	        // call is made and nRet stays 0, which counts as success below. For example, "1" with
	        // no LDAP and euq_auth_type "ldap" still sets the restart flags.
	        if(wd.isEuqChanged()){
      		int nRet = 0;

	        	String strVal = wd.getValue("enable_euq");	
	        	
	        	// Starts as true so that, when several LDAP configurations exist, the wizard's
	        	// single LDAP object does not block LDAP-authenticated EUQ.
	        	boolean ldap_enabled = true;
	        	if(!MultiLDAPInterface.hasMultiLDAP())
	        	{
	        	    ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
	        	    ldap_enabled = ct.getBoolValue("enable") ||
	        	        ct.getBoolValue("enable_2");
	        	}
	        	
	        	if (strVal.equalsIgnoreCase("1")) {
	        		// if ldap is enabled, allow enable euq
			      	if(ldap_enabled){
			      		nRet = EuqJNI.enableEuq();
			      	}else{ //otherwise only when EUQ does not authenticate through LDAP
			      		if (!"ldap".equalsIgnoreCase(wd.getValue("euq_auth_type")))
			      			nRet = EuqJNI.enableEuq();
			      	}
	        	}
	        	
	            if (!strVal.equalsIgnoreCase("1")) {
	                nRet = EuqJNI.disableEuq();
	            }
	            
	            // 0 means the enable or disable call succeeded and flags EUQ and the manager for
	            // restart. Any other code only stores a localized error in euq_error for the page,
	            // choosing the message by the direction that was asked for.
	            if (nRet == 0) {
		            isRestart_Euq = true;
		            isRestart_Mgr = true;
	            } 
	            else {
		        	debugLog.error("Wizard saving settings error: enable/disable euq failed ("+nRet+")");
			    	String euq_error;
			    	if (strVal.equalsIgnoreCase("1"))
		    			euq_error = adminEuqRB.getMessage(getLocale(request), "adminEuq.err.enableEuq");
		    		else
	    				euq_error = adminEuqRB.getMessage(getLocale(request), "adminEuq.err.disableEuq");

			    	debugLog.debug("euq_error: " + euq_error);
			    	request.setAttribute("euq_error", euq_error);	
	            }

	      	// Applied again after the native call, so the value saved to the general section below
	      	// shows EUQ off whenever LDAP authentication has no enabled server.
	      	if(false==ldap_enabled){
	      		if ("ldap".equalsIgnoreCase(wd.getValue("euq_auth_type")))
	      			wd.setEuqValue("enable_euq", "0");
	      	}
	      	
	        }
	        
	        
	        // One save writes the general section for edge and EUQ changes together. The flags are
	        // then reset so a later save in the same session does not repeat the work.
	        if(wd.isEdgeChanged() || wd.isEuqChanged()){
	        	GlobalSettingDAO.saveGlobalSetting(wd.mapSetting, "imss.ini", "general");
	        	wd.resetEdgeChangedStatus();
	            wd.resetEuqChangedStatus();
	        }
        }
        
        //SMTP setting
        Postfix postfix = (Postfix)getSessionObject(request, "postfix");
        // writeSmtpForm put relayDomains in the session. readSmtpForm has already stripped the
        // display-only default pair from transportList, so neither list passed to postfix carries
        // the placeholder, as long as the user left the SMTP page with next.
        ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
        if(postfix != null && relayDomains != null){
        	postfix.setRelayDomains(relayDomains);
            if(! postfix.saveRule()){
				debugLog.error("Save postfix message rule setting failed.");
			}
			else{
			    logUiEvt(uiEvtRB.getMessage(request.getLocale(),"ui.log.mta.rule"));
			}
        }
        // Delivery entries are stored as domain, method pairs in one flat list, the layout
        // writeSmtpForm pages through.
        ArrayList transportList = (ArrayList) getSessionObject(request, "transportList");
        if(postfix != null && transportList!= null){
        	postfix.setTransportList(transportList);
            if(! postfix.saveDelivery()){
				debugLog.error("save domain based delivery info falied.");
			}
			else{
			    logUiEvt(uiEvtRB.getMessage(request.getLocale(),"ui.log.mta.delivery"));
			}
        }
        
        //Notification Setting
        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        // combineSmtpAddr reverses the SpliteSmtpAddr done in writeNotiForm before the map is
        // written. The preferred charset goes to the MessageModule section only after the main
        // save returns 1, and a changed notification setting flags the manager.
        if (ns != null) {
        	ns.combineSmtpAddr();
			if (1==GlobalSettingDAO.saveGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification")) {
				GlobalSettingDAO.saveGlobalSetting("DefaultSourceCharset", ns.getPrefCharSet(), "MessageModule", "imss.ini");
				if (ns.isChanged()) {
					isRestart_Mgr = true;
				}
			}

		}
        
        //Product Update
        UpdateInfo ui = (UpdateInfo)getSessionObject(request, "wizardUpdate");
        ProxyInfo pi = (ProxyInfo)getSessionObject(request, "wizardProxy");
        ProxyInfo oldPi = (ProxyInfo)getSessionObject(request, "wizardProxyOld");
        // The false argument matches the one writeUpdateForm uses when loading the same object.
        if(ui != null) UpdateInfoDAO.saveUpdateInfo(ui, false);
        // After the proxy settings are saved, the encrypted password is decrypted with
        // UpdateJNI.getDecryptStr and passed in plain form to the prefilter configuration. When
        // decryption returns nothing, an empty password is stored. Failures are only logged.
        if(pi != null){
        	ProxyInfoDAO.saveProxyInfo(pi);
            // store the proxy settings for prefilter as well
            try
            {
                StringBuffer pwdtemp = new StringBuffer("");
                String proxyPass = pi.getEncrpPwd();
                
                pwdtemp.setLength(0);
                pwdtemp.append("");
                
                List resultVal = new ArrayList();
                UpdateJNI.getDecryptStr(proxyPass, resultVal);
                if (resultVal.size() > 0) 
                {
	                pwdtemp.append((String)resultVal.get(0));
                }
                
                if (!CommonParams.setAndStoreProxySettings(pi.getProxyType(), pi.getProxyAddr(), pi.getProxyPort(), pi.getProxyUserName(), pwdtemp.toString()))
                {
                	debugLog.error("Failed to setAndStoreProxySettings to Prefilter configuration file");
                }
            }
            catch (Exception ex)
            {
            	debugLog.error("Failed to setAndStoreProxySettings to Prefilter configuration file, got exception: " + ex.getMessage());
            }
        }
        // wizardProxyOld is a fresh copy of the stored proxy, taken each time writeUpdateForm
        // runs, and writeUpdateForm always leaves wizardProxy in the session as well. Any
        // difference in the proxy switch or in a field, compared case-insensitively, flags the IBE
        // server restart.
        if(oldPi!=null){
	        if( oldPi.getUseProxy() != pi.getUseProxy() )
	        {
	        	isRestart_Ibe_Server = true;
	        }
	        
	        // Each field follows the same null-aware test. Null to non-null counts as a change;
	        // non-null to null also counts, because equalsIgnoreCase(null) returns false. Null to
	        // null does not.
	        if( oldPi.getProxyAddr()==null )
			{
	        	if( pi.getProxyAddr() != null )
	        	{
	        		isRestart_Ibe_Server = true;
	        	}
			}
			else if( !oldPi.getProxyAddr().equalsIgnoreCase(pi.getProxyAddr()))
			{
				isRestart_Ibe_Server = true;
			}
	        
	        if( oldPi.getProxyPort()==null )
			{
	        	if( pi.getProxyPort() != null )
	        	{
	        		isRestart_Ibe_Server = true;
	        	}
			}
			else if( !oldPi.getProxyPort().equalsIgnoreCase(pi.getProxyPort()))
			{
				isRestart_Ibe_Server = true;
			}
			
	        if( oldPi.getProxyUserName()==null )
			{
	        	if( pi.getProxyUserName() != null )
	        	{
	        		isRestart_Ibe_Server = true;
	        	}
			}
			else if( !oldPi.getProxyUserName().equalsIgnoreCase(pi.getProxyUserName()))
			{
				isRestart_Ibe_Server = true;
			}
		    
		    if( oldPi.getProxyPwd()==null )
			{
		    	if( pi.getProxyPwd() != null )
		    	{
		    		isRestart_Ibe_Server = true;
		    	}
			}
			else if( !oldPi.getProxyPwd().equalsIgnoreCase(pi.getProxyPwd()))
			{
				isRestart_Ibe_Server = true;
			}
	        
	        if( oldPi.getProxyType()==null )
			{
	        	if( pi.getProxyType() != null )
	        	{
	        		isRestart_Ibe_Server = true;
	        	}
			}
			else if( !oldPi.getProxyType().equalsIgnoreCase(pi.getProxyType()))
			{
				isRestart_Ibe_Server = true;
			}
	        
	        if( oldPi.getEncrpPwd()==null )
			{
	        	if( pi.getEncrpPwd() != null )
	        	{
	        		isRestart_Ibe_Server = true;
	        	}
			}
			else if( !oldPi.getEncrpPwd().equalsIgnoreCase(pi.getEncrpPwd()))
			{
				isRestart_Ibe_Server = true;
			}
        }
        //LDAP Setting
        ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
		// Both LDAP sections must save with result 1 before a change takes effect. Then policy,
		// EUQ and the manager are flagged, recipient schedule sync is turned off, and, if either
		// server is enabled, the Kerberos file, the server count and the update time are written
		// and a cache sync is started. LDAPAccess.destroy runs whenever the object exists, changed
		// or not.
		if (null != ct)
		{
			boolean saveSuccess = true;
			if(1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting1, "imss.ini", ct.getStrSection1()))
			{
				saveSuccess = false;
			}
			if(1 != GlobalSettingDAO.saveGlobalSetting(ct.mapSetting2, "imss.ini", ct.getStrSection2()))
			{
				saveSuccess = false;
			}

			// A change made in the form but not written to the file triggers nothing, so failed
			// saves do not restart services on settings that were never stored.
			if ( saveSuccess && ct.isChanged() )
			{
		        isRestart_Policy  = true;
				isRestart_Euq  = true;
				isRestart_Mgr = true;

				PrefilterDAO.disableAllRcptSchedSync();

				boolean ldap_enabled = ct.getBoolValue("enable") || 
										ct.getBoolValue("enable_2");

				if (ldap_enabled)
				{
					// set Kerberos conf file with the GUI settings
					if (!ct.getValue("authentication").equalsIgnoreCase("simple"))
					{
						// Any authentication value other than "simple" builds a Kerberos
						// configuration from the form values. A null file name means nothing was
						// generated, and the update is skipped.
						String kerbConfFile = Utility.generateKerberoConf (ct, rootPath);
						Utility.saveADServerName (ct);
						if (null != kerbConfFile)
						{
							EUQLdapDAO.updateKerbConfFile(kerbConfFile);
						}
					}
					
					// record a single LDAP server
					GlobalSettingDAO.saveGlobalSetting("server_num", "1", "LDAP", "imss.ini");
					MultiLDAPInterface.updateLastUpdateTime();
					
					debugLog.info("ldap settings is changed, trigger Ldap Cache Sync process");
					// The sync runs on its own thread so save can return to the browser without
					// waiting for it.
					triggerLdapCacheSync();
				}
			}
			
			LDAPAccess.destroy();
		}
		
		//TMCM
		ConnTMCM cm = (ConnTMCM)getSessionObject(request, "wizardTMCM");
		// Settings are written to the cmagent section, and the CM agent is flagged only when the
		// save returned 1 and something changed.
		if(cm!=null){
			if(1 == GlobalSettingDAO.saveGlobalSetting(cm.mapSetting, "imss.ini", "cmagent"))
			{
				if (cm.isChanged())
					isRestart_CMAgent = true;
			}				
		}
		
        //Address List
        try{
        	// The address list edited on page 7 is saved by the shared sub-action; failures are
        	// logged and save continues.
        	InterAddrSubAction.save(mapping,form,request,response, "wizardInterAddrList");
        } catch (Exception e) {
			debugLog.debug(e.getMessage());
		}
     
        //PU
        if( savePrValue(form, request) )
        {
        	// savePrValue returns true when at least one license code was sent for activation.
        	// Scanner components are then enabled, and the scanner, policy, CM agent and manager
        	// are flagged.
        	IPFilterDAO.enableScannerComponents();
        	isRestart_Scanner = true;
        	isRestart_Policy  = true;
        	isRestart_CMAgent = true;
        	isRestart_Mgr = true;
        }
           
        // Written after every section whatever their results, so the first_wizard entry in the
        // general section becomes 0 once save has run.
        GlobalSettingDAO.saveGlobalSetting("first_wizard",  "0", "general", "imss.ini");
        
		String loginOpen = (String)getSessionObject(request, "wizLoginOpen");
		String retForward = "success";
		// wizLoginOpen must have been stored in the session earlier; "yes" sends the user to the
		// login forward. The value is then set to "no", so a later save returns "success".
		if(loginOpen.equalsIgnoreCase("yes"))
		{
			retForward = "login";
		}
        setSessionObject(request, "wizLoginOpen", "no");
		
        logUiEvt(uiEvtRB.getMessage(getLocale(request),"ui.log.conn.wizard"));

		// Restarts and the resets of changed status happen only when NTP was not saved in this
		// call. When NTP was saved, the NotifySystemSettingChange(1) call further down goes out
		// instead and no service is restarted here. For example, NTP and LDAP both changed means
		// no restart runs and the LDAP object stays marked as changed.
		if (!saveNTPSuccess)
		{
	        // Restarts run in the order codes 7, 1, 2, 5, 3 and 4, each logged with the name of
	        // the service it restarts.
	        if (isRestart_Ibe_Server)
	        {
	        	debugLog.debug("-----restart IBE Server service");
	        	Utility.restartService(7);
	        }
			if (isRestart_Scanner) 
			{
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
		
			if (ns!=null)
					ns.resetChangedStatus(); 
			if (ct != null) 
			{
					ct.resetChangedStatus();	
			}
		}
		
        // The component check result is only logged; it does not change the forward.
        UIStates state = UIStates.getInstance(request);
        if (!state.checkComponent(request))
        {
        	debugLog.debug("check component failed in LoginAction.");
        }
        
		// send notification to scanner/client!
        if (saveNTPSuccess)
	        Utility.NotifySystemSettingChange(1);
		
		// The result page reads configureFinish to tell that the wizard has completed.
		request.setAttribute("configureFinish", "yes");

        return mapping.findForward(retForward);
	}
	
	  /**
	   * Collects the session settings into request attributes for the wizard's summary page. A
	   * missing session object gives "" for each of its fields. The yes and no values of
	   * deployed_at_edge and enable_ntp are translated through the localized map, so a value other
	   * than "yes" or "no" makes map.get return null and toString throw.
	   */
	  private ActionForward review(ActionMapping mapping, ActionForm form, 
	            HttpServletRequest request, HttpServletResponse response){

		  // Maps the stored values "yes" and "no" to localized labels for display.
		  Map map = new HashMap();
		  map.put("yes", systemRB.getMessage(request.getLocale(), "sys.wizard.yes"));
		  map.put("no", systemRB.getMessage(request.getLocale(), "sys.wizard.no"));
		  
		  WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
		  String s = wd == null ? "" : map.get(wd.getValue("deployed_at_edge")).toString(); 
		  request.setAttribute("is_deployed_at_edge", s);
		  String strEuq = wd == null ? "" : wd.getValue("enable_euq");
		  // "1" and "0" become localized yes and no; any other value is shown as stored.
		  if(strEuq.equals("1")){
			strEuq = map.get("yes").toString();
		  }else if(strEuq.equals("0")){
			strEuq = map.get("no").toString();
		  }  
		  
		  request.setAttribute("deploy_euq_enable", strEuq); 
		  
		  ConnNTP cn = (ConnNTP)getSessionObject(request, "wizardNtpSession");
		  request.setAttribute("deploy_ntp_enable", cn == null ? "" : map.get(
				  cn.getValue("enable_ntp")).toString());
		  request.setAttribute("deploy_ntp_server", cn == null ? "" : cn.getValue("ntp_server")); 
		  
		  //LDAP
		  ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");  
		  request.setAttribute("ldap_Description", ct == null ? "" : ct.getValue("description"));          
		  request.setAttribute("ldap_LDAPType", ct == null ? "" : ct.getValue("LDAP_type"));          
	      request.setAttribute("ldap_EnableLDAP1", ct == null ? "" : ct.getValue("enable"));         
	      request.setAttribute("ldap_LDAPServer1", ct == null ? "" : ct.getValue("host"));         
	      request.setAttribute("ldap_LDAPPort1", ct == null ? "" : ct.getValue("port"));         
	      request.setAttribute("ldap_EnableLDAP2", ct == null ? "" : ct.getValue("enable_2"));         
	      request.setAttribute("ldap_LDAPServer2", ct == null ? "" : ct.getValue("host_2"));         
	      request.setAttribute("ldap_LDAPPort2", ct == null ? "" : ct.getValue("port_2"));         
	      request.setAttribute("ldap_CacheExpiration", ct == null ? "" : ct.getValue("ldap_cache_TTL_minutes"));         
	      request.setAttribute("ldap_AdminAccount", ct == null ? "" : ct.getValue("userDN"));         
	      request.setAttribute("ldap_AdminPwd", ct == null ? "" : ct.getAdminPassword());         
	      // Base DNs are stored separated by '|' and shown one per line, so "a|b" is displayed as
	      // "a<br>b".
	      request.setAttribute("ldap_BaseName", ct == null ? "" : ct.getValue("baseDN").replaceAll("\\|", "<br>"));         
	      request.setAttribute("ldap_AuthMethod", ct == null ? "" : ct.getValue("authentication"));         
	      request.setAttribute("ldap_KerberoAuthRealm", ct == null ? "" : ct.getValue("default_realm"));         
	      request.setAttribute("ldap_DefaultDomain", ct == null ? "" : ct.getValue("default_domain"));         
	      request.setAttribute("ldap_KDCServer", ct == null ? "" : ct.getValue("KDC_admin_server"));         
	      request.setAttribute("ldap_KDCPort", ct == null ? "" : ct.getValue("KDC_port"));
	      
	      //InterAdrrList
	      List domainList = (ArrayList) getSessionObject(request, "wizardInterAddrList");			
	      // Only the number of entries is shown, as a string, and "0" when the list was never
	      // loaded.
	      request.setAttribute("interAddrCount", domainList == null ? "0" : "" + domainList.size()); 
	      
	      
	      //TMCM
	      ConnTMCM cm = (ConnTMCM)getSessionObject(request, "wizardTMCM");
	      // "0" shows as "no"; any other stored value, including an empty one, shows as "yes".
	      request.setAttribute("tmcm_EnableTMCMAgent", cm == null ? "" : 
	    	  (cm.getValue("EnableTMCMAgent").equals("0")?"no":"yes"));  
	      request.setAttribute("tmcm_TMCMServer", cm == null ? "" : 
	    	  cm.getValue("TMCM_Server"));  
	      request.setAttribute("tmcm_Protocol", cm == null ? "" : 
	    	  cm.getValue("SSL_Enable"));  
	      request.setAttribute("tmcm_TMCMServerPort", cm == null ? "" : 
	    	  cm.getValue("TMCM_Server_Port"));  
	      request.setAttribute("tmcm_TMCMUser", cm == null ? "" : 
	    	  cm.getValue("TMCM_Username"));  
	      request.setAttribute("tmcm_TMCMPwd", cm == null ? "" : 
	    	  cm.getTMCMPwd());
	      request.setAttribute("tmcm_EnableProxy", cm == null ? "" : 
	    	  (cm.getValue("Proxy_Enable").equals("0")?"no":"yes"));  
	      request.setAttribute("tmcm_ProxyType", cm == null ? "" : 
	    	  cm.getValue("Proxy_Type"));  
	      request.setAttribute("tmcm_ProxyServer", cm == null ? "" : 
	    	  cm.getValue("Proxy_Server"));  
	      request.setAttribute("tmcm_ProxyPort", cm == null ? "" : 
	    	  cm.getValue("Proxy_Port"));  
	      request.setAttribute("tmcm_ProxyUser", cm == null ? "" : 
	    	  cm.getValue("Proxy_Username"));  
	      
	      //Product
	      String ac = (String)getSessionObject(request, "wizardProduct_vsapiPr");
	      // An activation code attribute is set only when the code is non-empty, so the page can
	      // tell an unset code by the missing attribute.
	      if(ac!=null && ac.length()>0){
	    	  request.setAttribute("ac_vsapi", ac);
	      }
	      ac = (String)getSessionObject(request, "wizardProduct_spsPr");
	      if(ac!=null && ac.length()>0){
	    	  request.setAttribute("ac_sps", ac);
	      }
	      ac = (String)getSessionObject(request, "wizardProduct_prefilterPr");
	      if(ac!=null && ac.length()>0){
	    	  request.setAttribute("ac_prefilter", ac);
	      }
	      ac = (String)getSessionObject(request, "wizardProduct_ibePr");
	      if(ac!=null && ac.length()>0){
	    	  request.setAttribute("ac_ibe", ac);
	      }
	      ac = (String)getSessionObject(request, "wizardProduct_compliancePr");
	      if(ac!=null && ac.length()>0){
	    	  request.setAttribute("ac_compliance", ac);
	      }
		 
		 return mapping.findForward("success");
	  }

    /**
     * Checks and stores the submitted form for one page and returns 0 to advance, -1 to stay, or 2
     * (from the deployment page) after registration. A read-only user gets 0 without anything
     * being read, so navigation works but nothing changes. The update and wizardTMCM pages return
     * nothing themselves and always give 0. The welcome, address-list and summary pages read
     * nothing. An exception thrown here also ends as 0.
     */
    private int readForm(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, int step){
        debugLog.debug("Enter readForm() in WizardAction. page:" + step);
        
		if( isReadOnlyPermission(request) )
			return 0;
		
        try{
            // STEP_4_INTERADDR has no case, because its list is changed by the add, delete and
            // import actions rather than read on leaving the page.
            switch(step){
            case STEP_CW_SYS:
                return readSysForm(form, request);
            case STEP_CW_ROLE:
                return readDeployForm(form, request);
            case STEP_CW_SMTP:
                return readSmtpForm(form, request);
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
            case STEP_6_PRODUCT: //PU
            	return readProductForm(form, request);
            case STEP_7_REVIEW: 
            default:
          }
        } catch(Exception e) {
            debugLog.debug("read Form Error:" + e.getMessage());
        }
        
        return 0;
    }
    
    // called in "readPage" only
    private void writeForm(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response, int step){
        // Fills the form or session for the page about to be shown. Most pages create their
        // session object here on first visit, so this call must come before the matching read
        // method. Exceptions are logged and the page is shown with whatever was set before the
        // failure.
        debugLog.debug("Enter writeForm() in WizardAction. page:" + step);
        
        try{
            switch(step){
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
                initAddr(mapping, form, request, response, false);
                break;
            case STEP_5_TMCM:
            	writeTMCMForm(form, request);
            	break;
            case STEP_6_PRODUCT://PU
            	writeProductForm(form, request);
            	break;
            case STEP_7_REVIEW:
            	writeReveiwForm(form, request);
            	break;
            default:
            }
        } catch(Exception e) {
            debugLog.debug("write form error:" + e.getMessage());
        }
    }
    
    private void writeReveiwForm(ActionForm form,
            HttpServletRequest request) {
    	
    }
    
    /**
     * Reads the whole file one byte at a time and appends each byte as one char of the same value.
     * The stream is closed in finally, and read or open errors are passed on to the caller.
     */
    private String getFileContent(String path) throws IOException {
    	String s = "";	    	
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(path);
    		int c;
    		while((c=fis.read())!=-1) {
    			s+=(char)c;
    		}
    	}catch(IOException e) {
    		throw e;
    	} finally {
    		if(fis != null) {
    			fis.close();
    		}
    	}
    	return s;
    }
    
    /**
     * Get current TimeZone
     * 
     * @return TimeZone settings - 0: continent, 1: region, 2: city 
     */
    public String[] getTimeZoneSettings() {
        // Runs gentzr.sh three times (continent, country, city), and each run overwrites
        // TIMEZONE_TEMPFILE. Each file read therefore has to follow its own run, before the next
        // one starts. Any failure returns null instead of a partial array. writeSysForm caches the
        // three parts in the session and clears the region when the continent is "Etc".
        String v[] = new String[3];

		try {
			// Runtime.exec(String) splits this command on whitespace, so the script path and file
			// path must not contain spaces.
			Process p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh continent " + TIMEZONE_TEMPFILE);
			p.waitFor();
			v[0] = getFileContent(TIMEZONE_TEMPFILE);
			
			p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh country " + TIMEZONE_TEMPFILE);
			p.waitFor();
			v[1] = getFileContent(TIMEZONE_TEMPFILE);
			
			p = Runtime.getRuntime().exec("sh /opt/trend/imss/script/gentzr.sh city " + TIMEZONE_TEMPFILE);
			p.waitFor();
			v[2] = getFileContent(TIMEZONE_TEMPFILE);
		}catch(Exception e) {
            debugLog.debug("TZ: getTimeZoneSettings: " + e.getMessage());
            return null;
        }
        
		debugLog.debug("TZ: getTimeZoneSettings: " + v[0] + "/" + v[1] + "/" + v[2]);
        return v;
    }
    
    /**
     * Set current TimeZone settings
     * 
     * @param cont	Continent name
     * @param regn	Region name
     * @param city	City name
     * @return always 0
     */
    private int setTimeZoneSettings(String cont, String regn, String city) {
        // Names are checked first, and nothing runs when any part fails. On the isIMSVA path the
        // zone is written as continent/city through glcfg, and the region is not used; for
        // example, continent Europe and city Paris give Europe/Paris. Otherwise tzselect gets all
        // three parts as separate arguments. The exit code is ignored and the method returns 0 in
        // every case.
        debugLog.debug("TZ: setTimeZoneSettings: " + cont + " " + regn + " " + city);
		
        // All three parts are checked, including the region that the glcfg branch leaves out.
        if (!isZoneNamePart(cont) || !isZoneNamePart(regn) || !isZoneNamePart(city)) {
            debugLog.debug("TZ: setTimeZoneSettings: invalid time zone name");
            return 0;
        }
        
        try {
        	String cmd[];
        	
    		if(isIMSVA()) {
                cmd = new String[6];
                cmd[0] = "/opt/PelsaVio/GoldenGate/bin/glcfg";
                cmd[1] = "/etc/conf/ggb.conf";
                cmd[2] = "set";
                cmd[3] = "system";
                cmd[4] = "tz";
                cmd[5] = cont + "/" + city;
    		}else{
	            cmd = new String[5];
	            cmd[0] = "/etc/tzselect";
	            cmd[1] = "apply";
	            cmd[2] = cont;
	            cmd[3] = regn;
	            cmd[4] = city;
    		}
            
            // exec with an array passes each element as one argument without shell splitting, so a
            // name containing a space stays one argument.
            Process p = Runtime.getRuntime().exec(cmd);
            p.waitFor();
        }catch(Exception e) {
            debugLog.debug("TZ: setTimeZoneSettings: " + e.getMessage());
        }
        
        return 0;
    }
    
    /**
     * Accepts a time-zone name part unless it is null, starts with '-' or '/', contains a control
     * character (below 0x20, or DEL) or has a "." or ".." path segment.
     * "America/Argentina/Buenos_Aires" passes, and "Europe/../x" fails. A leading '-' would
     * otherwise reach the command as something that looks like an option.
     */
    private static boolean isZoneNamePart(String s) {
        if (s == null || s.startsWith("-") || s.startsWith("/")) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < 0x20 || s.charAt(i) == 0x7f) {
                return false;
            }
        }
        // The -1 limit keeps empty segments, so a trailing '/' gives an empty last segment and
        // that segment is accepted.
        for (String seg : s.split("/", -1)) {
            if (seg.equals("..") || seg.equals(".")) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Checks and applies page 1 directly on the machine, through WzrdJNI calls that change a
     * setting only when the new value differs from the current one. The order is host name,
     * interfaces, gateway and DNS, then time zone and date. Every change sets bApplyNet or a
     * restart level, and the network is applied and services restarted once at the end. It returns
     * -1 with SysSetError on invalid input or on any exception. Settings written before a later
     * check fails stay written.
     */
    private int readSysForm(ActionForm form, HttpServletRequest request){
        debugLog.debug("Enter readSysForm() in WizardAction.");
        
        try{
            request.removeAttribute("SysSetError");
            
            DynaActionForm dynaForm = (DynaActionForm)form;
            ArrayList val = new ArrayList();
            Boolean bApplyNet = false;
            Boolean bApplyTZ = false;
            Boolean bApplyTm = false;
            boolean isGWValid = false;
            // Restart level handed to applyNetworkSettings and restartServices. The last
            // assignment wins, so a host-name change (1) followed by an IPv6 switch (3) and an
            // address change (2) ends at 2.
            int nRestartMgr = 0;
            
            // host name
            String strTmp = (String)dynaForm.get("sys_hostname");
            
            // The host name is checked with the stricter mode of CheckDomainName (false), unlike
            // the relay import, which passes true.
            if (Utility.CheckDomainName(strTmp, false) == false)
            {
                request.setAttribute("SysSetError", errorsRB.getMessage(
                        getLocale(request), "error.sys.wzrd.invalid.hostname"));
                return -1;
            }
            
         	// Cached right after the check, so writeSysForm shows the typed host name again if a
         	// later step fails.
         	setSessionObject(request, "wizHostName", strTmp);            	
            
            val.clear();
            WzrdJNI.getHostname(val);
            String strVal = "";
            if (val.size() > 0)
            {
                strVal = val.get(0).toString();
            }
            // Applied straight away with restart level 1, before any network field is checked.
            if (strTmp != null && !strTmp.equalsIgnoreCase(strVal))
            {
                WzrdJNI.setHostname(strTmp);
                bApplyNet = true;
                nRestartMgr = 1;
            }
            
            
            if(isIMSVA() == true) {
                // IP address and netmask
            	{
            		// The interface list that writeSysForm stored. Without it, size() throws, and
            		// the outer catch returns -1.
            		ArrayList<String> dname = (ArrayList)getSessionObject(request, "wizdevice");
            		ArrayList<String> strIPV4 = new ArrayList<String>();
            		ArrayList<String> strMaskV4 = new ArrayList<String>();
            		ArrayList<String> strIPV6 = (ArrayList)getSessionObject(request, "wizIpv6Addr");
            		ArrayList<String> strMaskV6 = (ArrayList)getSessionObject(request, "wizIpv6Mask");
            		ArrayList<Integer> subnets = new ArrayList();
            		ArrayList<String> invalidNameList = new ArrayList();
            		String sIPNewV4;
            		String sMaskNewV4;
                    boolean enableIPV6New =false;

                    
                    // Missing IPv6 lists start empty. When IPv6 is left off, they are stored back
                    // unchanged at the end.
                    if( strIPV6 == null )
                    	strIPV6 = new ArrayList<String>();
                    if( strMaskV6 == null )
                    	strMaskV6 = new ArrayList<String>();
                    
                    // get enableIPV6 checkbox 
                    if( dynaForm.get("enableIpv6") != null) enableIPV6New =true;
                    
                    //get IPC Port name
                    String PortNew = (String)dynaForm.get("sys_desname");
                    
                    // The live IPv4 gateway must exist: an empty result makes get(0) throw, and
                    // the method returns -1.
                    String ipv4GwNew = (String) dynaForm.get("sys_ipv4_gateway");
                    val.clear();
                    WzrdJNI.getIpv4Gateway(val);
                    String ipv4GwOld = val.get(0).toString();
                    
                    // check for invalid IP or MASK                    
            		for (int num = 0; num < dname.size() ; num++) {
            	        // get ipv6 inputted data
            			if( enableIPV6New )
                        {
                	         // Per-interface fields are named with the device appended, such as
                	         // sys_ipv6_addr_ plus the interface name. This first pass over the
                	         // interfaces only checks values; nothing is applied until every check
                	         // has passed.
                	         String sIPNewV6 = request.getParameter("sys_ipv6_addr_"	+ dname.get(num));
                	         String sMaskNewV6 = request.getParameter("sys_ipv6_mask_"	+ dname.get(num));
                	         // Leaving both IPv6 fields empty means that interface gets no IPv6
                	         // address and is not checked.
                	         if (sIPNewV6.length() != 0 || sMaskNewV6.length() != 0) {
                		      if (!IPv6Utility.isIPv6WithMaskValid(sIPNewV6+"/"+sMaskNewV6)) {
                			      debugLog.error("IPV6 Address error");
                			      request.setAttribute("SysSetError",
                			       errorsRB.getMessage(getLocale(request),"error.sys.wzrd.invalid.ipv6addr") + ": " + sIPNewV6 +"/"+ sMaskNewV6);
                			      return -1;
                		       }
                	         }
                        }
            			
            				
            			// get ipv4 inputed data
            			sIPNewV4 = request.getParameter("sys_ipv4_addr_" + dname.get(num));
            			// An interface whose IPv4 address and mask are both empty is skipped here.
            			// It is left out of the gateway and subnet checks below.
            			sMaskNewV4 = request.getParameter("sys_ipv4_mask_" + dname.get(num));
            			// check to see if anything was inputted
            			if (sIPNewV4.length() != 0 || sMaskNewV4.length() != 0)
            			{
            				int iAddr = Utility.convertIPStrToInt(sIPNewV4);
            				debugLog.error("Utility.convertIPStrToInt(ip) returns: ["
            						+ Integer.toHexString(iAddr) + "]");
            				
            				// Values that convert to 0 or -1 are refused as well as ones that fail
            				// the format check.
            				if (iAddr == 0 || iAddr == -1 || Utility.chkIPV4Addr(sIPNewV4) == false)
            				{
                           		debugLog.error("IPV4 Address error");
                           		request.setAttribute("SysSetError",
                           				errorsRB.getMessage(getLocale(request),
                       						"error.sys.wzrd.invalid.ipv4addr") + ": " + sIPNewV4);
            					return -1;
            				}
            				
            				int iMask = Utility.convertIPStrToInt(sMaskNewV4);
            				debugLog.error("Utility.convertIPStrToInt(mask) returns: ["
                            	+ Integer.toHexString(iMask) + "]");
            				// A mask that converts to 0 is refused even if isSubnetMaskValid would
            				// accept it.
            				if (iMask == 0 || Utility.isSubnetMaskValid(sMaskNewV4) == false)
            				{
        	                   debugLog.error("IPV4 Netmask error");
        	                   request.setAttribute(
        	                           "SysSetError",
        	                           errorsRB.getMessage(getLocale(request),
        	                        		   "error.sys.wzrd.invalid.ipv4mask") + ": " + sMaskNewV4);
                               return -1;            					
            				}
            				
                           // The gateway only has to fit the interface chosen as the internal
                           // port. If that interface's fields are empty, isGWValid stays false and
                           // the page fails with the gateway error.
                           if (PortNew.equals(dname.get(num)) && ipv4GwNew != null && Utility.isGatewayValid(ipv4GwNew, iAddr, iMask))
                           {
                          	   isGWValid = true;
                           }
                           // The network number is address AND mask. Two interfaces whose
                           // addresses share their first 24 bits under a /24 mask give the same
                           // value and are refused below. The names list is added to alongside, so
                           // index i names the interface behind subnets[i].
                           subnets.add(iAddr&iMask);
                           invalidNameList.add(dname.get(num));
            			}
            		}
            		if (isGWValid == false) {
         			   request.setAttribute("SysSetError",
         					   errorsRB.getMessage(getLocale(request),
         						"error.sys.wzrd.invalid.ipv4gateway"));
         			   return -1;            					
            		}
            		
            		// Every pair of filled interfaces is compared, and the first clash reports
            		// both names.
            		for (int i = 0; i < subnets.size(); i++) {
            			for (int j = i+1; j < subnets.size(); j++) {
            				if (subnets.get(i).intValue() == subnets.get(j).intValue()) {
                         		   debugLog.error("multiple interfaces are in same subnet, forbiden.");
                         		   request.setAttribute("SysSetError",
                         				   errorsRB.getMessage(getLocale(request),
                        						   "error.sys.wzrd.invalid.sameSubnet", invalidNameList.get(i), invalidNameList.get(j)));
                        		   return -1;            		            					
            				}
            			}
            		}
            		
            		// check IPV4 DNS
        			String strIpv4Dns1 = (String) dynaForm.get("sys_ipv4_pri_dns");
        			
        			// The primary DNS is required. The secondary may be empty, but if given it
        			// must be valid and must differ from the primary, ignoring case.
        			if (Utility.chkIPV4Addr(strIpv4Dns1) == false)
        			{
        				request.setAttribute("SysSetError", errorsRB.getMessage(
        						getLocale(request), "error.sys.wzrd.invalid.ipv4pridns"));
        				return -1;
        			}
        			
        			String strIpv4Dns2 = (String) dynaForm.get("sys_ipv4_sec_dns");
        			if (strIpv4Dns2.length() > 0)
        			{
        				if (Utility.chkIPV4Addr(strIpv4Dns2) == false)
        				{
        					request.setAttribute("SysSetError", errorsRB.getMessage(
        							getLocale(request), "error.sys.wzrd.invalid.ipv4secdns"));
        					return -1;
        				}
        				else if (strIpv4Dns2.equalsIgnoreCase(strIpv4Dns1))
        				{
        					request.setAttribute("SysSetError", errorsRB.getMessage(
        							getLocale(request), "error.sys.wzrd.invalid.ipv4samedns"));
        					return -1;
        				}
        			}

                    // With IPv6 on, the gateway is required and both DNS entries are optional,
                    // with the same rule for the secondary as the IPv4 checks above.
                    if(enableIPV6New)
                    {
                        // check IPV6 gateway
            			String strIpv6Gateway = (String) dynaForm.get("sys_ipv6_gateway");
            	
            			if( enableIPV6New ){
                			if (!IPv6Utility.isIPv6AddrValid(strIpv6Gateway))
                			{
                				request.setAttribute("SysSetError", errorsRB.getMessage(
                						getLocale(request), "error.sys.wzrd.invalid.ipv6gateway"));
                				return -1;
                			}
            		    } 
            	
            	       // check IPV6 DNS
            	       String strIpv6Dns1 = (String) dynaForm.get("sys_ipv6_pri_dns");
            		
            	       if (strIpv6Dns1.length() > 0)
            		   {
            			   if (!IPv6Utility.isIPv6AddrValid(strIpv6Dns1))
            			   {
            					request.setAttribute("SysSetError", errorsRB.getMessage(
            							getLocale(request), "error.sys.wzrd.invalid.ipv6pridns"));
            					return -1;
            				}
            		   }
                  
            		   String strIpv6Dns2 = (String) dynaForm.get("sys_ipv6_sec_dns");
            		   if (strIpv6Dns2.length() > 0)
            		   {
            			   if (!IPv6Utility.isIPv6AddrValid(strIpv6Dns2))
            			   {
            				   request.setAttribute("SysSetError", errorsRB.getMessage(
            						   getLocale(request), "error.sys.wzrd.invalid.ipv6secdns"));
            				   return -1;
            			   }
                  
            			   else if (strIpv6Dns2.equalsIgnoreCase(strIpv6Dns1))
                   		   {
                   				request.setAttribute("SysSetError", errorsRB.getMessage(
                   						getLocale(request), "error.sys.wzrd.invalid.ipv6samedns"));
                   				return -1;
                   		   }
            		   }
                    }
                    
                    // Compares the system's IPv6 state with the checkbox. On to off disables IPv6
                    // and clears both IPv6 DNS entries on the system, in the form and in the
                    // session. Off to on enables it. Either switch sets restart level 3.
                    boolean enableIPV6 = WzrdJNI.isIPv6Enable();
                    if (enableIPV6) {
                    	if(enableIPV6New){
                           // enable setting doesn't changed
                           // do nothing
                        } else {
                        	//disable IPv6 and remove ipv6 dns
                        	WzrdJNI.disableIPv6();
                        	bApplyNet = true;
                            nRestartMgr = 3;
                            
                    		WzrdJNI.setIpv6DNS1("");
                    		dynaForm.set("sys_ipv6_pri_dns", "");
                    		setSessionObject(request, "wizIpv6PriDns", "");
                    		WzrdJNI.setIpv6DNS2("");
                    		dynaForm.set("sys_ipv6_sec_dns", "");
                    		setSessionObject(request, "wizIpv6SecDns", "");
                        }
                    } else {
                    	if(enableIPV6New){
                    	   //enable IPv6
            		       WzrdJNI.enableIPv6();
            		       bApplyNet = true;
            		       nRestartMgr = 3;
                    	} else {
                    	   // do nothing
                        }
                    }
                    
                    // With IPv6 on, the session lists are rebuilt in interface order by the loop
                    // below. With it off, the lists loaded earlier are stored back unchanged.
                    if( enableIPV6New ){
              		   strIPV6.clear();
            		   strMaskV6.clear();
                    }
            		   
            		// The second pass applies the values. An interface is rewritten when its
            		// submitted address or mask differs from the live one, and the new values are
            		// recorded in interface order, because writeSysForm pairs the lists with the
            		// interface list by index.
            		for (int num = 0; num < dname.size(); num++) {
            			debugLog.error("Processing " + dname.get(num));
            			
                		// *********************************************************************************
                        // Get Current IPv4 Addr / Mask
                        // *********************************************************************************
            	    	val.clear();
                        WzrdJNI.getIFV4Addr(dname.get(num), val);
                        String sIPV4;
                        if (val.size() > 0)
                        {
                        	sIPV4 = val.get(0).toString();
                        }
                        else
                        {
                        	sIPV4 = "";
                        }
                        val.clear();
                        WzrdJNI.getIFV4NetMask(dname.get(num), val);
                        String sMaskV4;
                        if (val.size() > 0)
                        {
                        	sMaskV4 = val.get(0).toString();
                        }
                        else
                        {
                        	sMaskV4 = "";
                        }

                        sIPNewV4 = request.getParameter("sys_ipv4_addr_"	+ dname.get(num));
                        sMaskNewV4 = request.getParameter("sys_ipv4_mask_"	+ dname.get(num));
      					
                        debugLog.error("Got IP from request " + sIPNewV4 + "/" + sMaskNewV4);

                        // A null parameter means the field was not posted and counts as unchanged.
                        // Address and mask are always written together.
                        if ( (sIPNewV4 != null && (!sIPV4.equalsIgnoreCase(sIPNewV4)) ) ||
                        	 (sMaskNewV4 != null && (!sMaskV4.equalsIgnoreCase(sMaskNewV4))) )
                        {
                        	WzrdJNI.setIFV4Addr(dname.get(num), sIPNewV4, sMaskNewV4);
                        	bApplyNet = true;
                        	nRestartMgr = 2;
                        }
                        strIPV4.add(sIPNewV4);
                        strMaskV4.add(sMaskNewV4);

                        if( enableIPV6New ){
                        // *********************************************************************************
                        // Get Current IPv6 Addr / Mask
                        // *********************************************************************************
                		val.clear();
                	    WzrdJNI.getIFV6AddrMask(dname.get(num), val);
                	    
                	    String sIPV6;
                	    String sMaskV6;
                		
                	    if (val.size() > 0) {
                			String tmpAddress = val.get(0).toString();
                			// "addr/64" splits into "addr" and "64". The index must be above 0, so
                			// a value without a slash, or one that starts with it, is kept whole
                			// with an empty mask.
                			if (tmpAddress.indexOf("/") > 0) {
                				sIPV6 = tmpAddress.substring(0,tmpAddress.indexOf("/"));
                		        sMaskV6 = tmpAddress.substring(tmpAddress.indexOf("/")+1);
                		    } 
                		   	else {
                				sIPV6 = tmpAddress;
                		        sMaskV6 = "";
                		    }
                		} 
                	    else {
                		   sIPV6 = "";
                	       sMaskV6 = "";
                	    }
                		
                		    String sIPNewV6 = request.getParameter("sys_ipv6_addr_"	+ dname.get(num));
                		    String sMaskNewV6 = request.getParameter("sys_ipv6_mask_"	+ dname.get(num));
                		    
                            debugLog.error("Got IP from request " + sIPNewV6 + "/" + sMaskNewV6);

                			if ( (sIPNewV6 != null && (!sIPV6.equalsIgnoreCase(sIPNewV6)) ) || 
                					(sMaskNewV6 != null && (!sMaskV6.equalsIgnoreCase(sMaskNewV6))) )
                			{
                				WzrdJNI.setIFV6Addr(dname.get(num), sIPNewV6, sMaskNewV6);
                				bApplyNet = true;
                				nRestartMgr = 2;
                			}
                	
                			strIPV6.add(sIPNewV6);
                			strMaskV6.add(sMaskNewV6);
                        }
            		}
            		
                    setSessionObject(request, "wizIpv4Addr", strIPV4);
                    setSessionObject(request, "wizIpv4Mask", strMaskV4);
                    setSessionObject(request, "wizIpv6Addr", strIPV6);
                    setSessionObject(request, "wizIpv6Mask", strMaskV6);
                    
                    //IPC Port
                    val.clear();
                    // The live internal port must exist, or get(0) throws and the method returns
                    // -1.
                    WzrdJNI.getICPort(val);
                    String PortOld = val.get(0).toString();
                    
                    if (PortNew != null && !PortNew.equalsIgnoreCase(PortOld)) {
                    	// Internal communication must be updated to NIC that changed
                    	String newIC_IP = request.getParameter("sys_ipv4_addr_" + PortNew);
                    	// Both addresses are taken from this request's submitted fields, keyed by
                    	// the old and new port names. The component table is updated before the
                    	// port switch, and a failed table update is only logged.
                    	String oldIC_IP = request.getParameter("sys_ipv4_addr_" + PortOld);
                    	if( UpdateIC_NIC_IP(oldIC_IP, newIC_IP) == false )
                    		debugLog.error("Failed to update Internal Communication NIC IP address in tb_component_list");
                    	
                        WzrdJNI.setICPort(PortNew);
                        bApplyNet = true;
                        nRestartMgr = 2;
                    }

                    // gateway address
                    val.clear();
                    
                    // The gateway is compared with the value read before the loops and written
                    // only when it differs, ignoring case.
                    if (!ipv4GwNew.equalsIgnoreCase(ipv4GwOld))
                    {
                    	WzrdJNI.setIpv4Gateway(ipv4GwNew);
                    	bApplyNet = true;
                        nRestartMgr = 2;
                    }
                    
                    if (enableIPV6New){
                       	String ipv6GwNew = (String) dynaForm.get("sys_ipv6_gateway");
                        val.clear();
                        WzrdJNI.getIpv6Gateway(val);
                        String ipv6GwOld = "";
                        if (val.size() > 0)
                        {
                       	    ipv6GwOld = val.get(0).toString();
                        }
                   
                        if (ipv6GwNew != null && !ipv6GwNew.equalsIgnoreCase(ipv6GwOld))
                        {
                   	       WzrdJNI.setIpv6Gateway(ipv6GwNew);
                   	       bApplyNet = true;
                           nRestartMgr = 2;
                        }                	
                      	
                        // The IPv6 DNS entries are cached in the session even when unchanged, and
                        // a change calls for a network apply without raising the restart level.
                        String strIpv6Dns1 = (String) dynaForm.get("sys_ipv6_pri_dns");
                        setSessionObject(request, "wizIpv6PriDns", strIpv6Dns1);
                        val.clear();
                        WzrdJNI.getIpv6DNS1(val);
                        strVal = "";
                        if (val.size() > 0)
                        {
                       	    strVal = val.get(0).toString();
                        }
                        if (strIpv6Dns1 != null && !strIpv6Dns1.equalsIgnoreCase(strVal))
                        {
                       	    WzrdJNI.setIpv6DNS1(strIpv6Dns1);
                       	    bApplyNet = true;
                        }
                    
                        String strIpv6Dns2 = (String) dynaForm.get("sys_ipv6_sec_dns");
                        setSessionObject(request, "wizIpv6SecDns", strIpv6Dns2);
                        val.clear();
                        WzrdJNI.getIpv6DNS2(val);
                        strVal = "";
                        if (val.size() > 0)
                        {
                       	    strVal = val.get(0).toString();
                        }
                    
                        if (strIpv6Dns2 != null && !strIpv6Dns2.equalsIgnoreCase(strVal))
                        {
                       	    WzrdJNI.setIpv6DNS2(strIpv6Dns2);
                       	    bApplyNet = true;
                        }                        
                     }
                }
            }
            else {
               //IP and Net Mask            	
            	String strIP = (String)dynaForm.get("sys_ipv4_addr");                
                // Single-interface path. Address, mask and gateway are each checked, cached and,
                // when different from the live value, applied in that order, so a bad mask is
                // found after a new address has already been written.
                int iAddr = Utility.convertIPStrToInt(strIP);
                debugLog.error("Utility.convertIPStrToInt(ip) returns: ["
               		    + Integer.toHexString(iAddr) + "]");
                if (iAddr == 0 || iAddr == -1 || Utility.chkIPV4Addr(strIP) == false)
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(
                    		getLocale(request), "error.sys.wzrd.invalid.ipv4addr"));
                    return -1;
                }
                setSessionObject(request, "wizIpv4Addr", strIP);            	
                
                val.clear();
                WzrdJNI.getIPAddr(val);
                strVal = "";
                if (val.size() > 0)
                {
                    strVal = val.get(0).toString();
                }
                if (strIP != null && !strIP.equalsIgnoreCase(strVal))
                {
                    WzrdJNI.setIPAddr(strIP);
                    bApplyNet = true;
                    nRestartMgr = 2;
                }            	
            	String strMask = (String) dynaForm.get("sys_ipv4_mask");
            	int iMask = Utility.convertIPStrToInt(strMask);
                debugLog.error("Utility.convertIPStrToInt(mask) returns: ["
               		   + Integer.toHexString(iMask) + "]");
                if (iMask == 0 || Utility.isSubnetMaskValid(strMask) == false)
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(
                    		getLocale(request), "error.sys.wzrd.invalid.ipv4mask"));
                    return -1;
                }
                setSessionObject(request, "wizIpv4Mask", strMask);
                val.clear();
                WzrdJNI.getIPMask(val);
                strVal = "";
                if (val.size() > 0)
                {
                    strVal = val.get(0).toString();
                }
                // A mask change asks for a network apply but does not raise the restart level,
                // unlike an address change.
                if (strMask != null && !strMask.equalsIgnoreCase(strVal))
                {
               	    WzrdJNI.setIPMask(strMask);
                    bApplyNet = true;
                }
                   
                strTmp = (String)dynaForm.get("sys_ipv4_gateway");
                
                // The gateway must fit the address and mask just accepted, as checked by
                // Utility.isGatewayValid with the converted values.
                if (!Utility.isGatewayValid(strTmp, iAddr, iMask) )
                {
                    request.setAttribute("SysSetError", errorsRB.getMessage(
                    		getLocale(request), "error.sys.wzrd.invalid.ipv4gateway"));
                    return -1;
                }
                setSessionObject(request, "wizIpv4Gateway", strTmp);
                val.clear();
                WzrdJNI.getIpv4Gateway(val);
                strVal = "";
                if (val.size() > 0)
                {
                    strVal = val.get(0).toString();
                }
                if (strTmp!=null && !strTmp.equalsIgnoreCase(strVal))
                {
                	WzrdJNI.setIpv4Gateway(strTmp);
                	bApplyNet = true;
                }
            }
            // check and set DNS
            {
            	
            	// Both paths share this block. On the single-interface path these DNS values are
            	// written without the format checks the other path performs.
            	String strIpv4Dns1 = (String) dynaForm.get("sys_ipv4_pri_dns");
            	setSessionObject(request, "wizIpv4PriDns", strIpv4Dns1);
                val.clear();
                WzrdJNI.getIpv4DNS1(val);
                strVal = "";
                if (val.size() > 0)
                {
                    strVal = val.get(0).toString();
                }
                if (strIpv4Dns1 != null && !strIpv4Dns1.equalsIgnoreCase(strVal))
                {
                	WzrdJNI.setIpv4DNS1(strIpv4Dns1);
                	bApplyNet = true;
                }
                
            	String strIpv4Dns2 = (String) dynaForm.get("sys_ipv4_sec_dns");
            	setSessionObject(request, "wizIpv4SecDns", strIpv4Dns2);
                val.clear();
                WzrdJNI.getIpv4DNS2(val);
                strVal = "";
                if (val.size() > 0)
                {
                    strVal = val.get(0).toString();
                }
                if (strIpv4Dns2 != null && !strIpv4Dns2.equalsIgnoreCase(strVal))
                {
                	WzrdJNI.setIpv4DNS2(strIpv4Dns2);
                	bApplyNet = true;
                }
            }

            // set timezone            
			String strCont = null;
			String strRegn = null;
			String strCity = null;
			// Cached parts from earlier visits. A part counts as changed when it is posted and
			// differs from its cached value, ignoring case.
			String curTZ0 = (String)getSessionObject(request, "wizTZCont");
			String curTZ1 = (String)getSessionObject(request, "wizTZRegn");
			String curTZ2 = (String)getSessionObject(request, "wizTZCity");
			{
				strCity = request.getParameter("sys_tz_city");
				if(strCity != null && !strCity.equalsIgnoreCase(curTZ2))
				{
                	setSessionObject(request, "wizTZCity", strCity);
					bApplyTZ = true;
				}
				
				strRegn = request.getParameter("sys_tz_regn");
				if(strRegn != null && !strRegn.equalsIgnoreCase(curTZ1))
				{
                	setSessionObject(request, "wizTZRegn", strRegn);
					bApplyTZ = true;
				}
				
				strCont = request.getParameter("sys_tz_cont");
				if(strCont != null && !strCont.equalsIgnoreCase(curTZ0))
				{
                	setSessionObject(request, "wizTZCont", strCont);
					bApplyTZ = true;
				}            	
			
				// The zone is applied only when some part changed and all three were posted. The
				// session cache is updated even if setTimeZoneSettings then refuses the names.
				if(bApplyTZ && strCont != null && strRegn != null && strCity != null)
				{
					setTimeZoneSettings(strCont, strRegn, strCity);
					bApplyTm = true;
                    nRestartMgr = 2;
				}
			}

	        // set date and time
            String strTmDist = (String)dynaForm.get("time_distance");
            // Any value other than "0" forces the posted date and time to be applied; writeSysForm
            // starts it at "0".
            debugLog.error("dynaForm.get(time_distance) returns: [" + strTmDist + "]");
                 
            if(strTmDist != null && !strTmDist.equalsIgnoreCase("0"))
            {
                bApplyTm = true;
            }
            
            if(bApplyTm)
            {
				String strDate = (String)dynaForm.get("sys_loc_date");
                debugLog.error("dynaForm.get(sys_loc_date) returns: [" + strDate + "]");
				// The date must be at least 10 characters and the time at least 8, so "13:45:00"
				// is the shortest time accepted. Otherwise nothing is set, even when a time-zone
				// change asked for it.
				if(strDate != null && strDate.length() >= 10)
				{
					strTmp = (String)dynaForm.get("sys_loc_time");		                	
	                debugLog.error("dynaForm.get(sys_loc_time) returns: [" + strTmp + "]");
					if(strTmp != null && strTmp.length() >= 8)
					{
						// The date is parsed with the localized cal.format pattern and rewritten
						// as month/day/year, followed by a space and the time, for setDateTime.
						// writeSysForm does the reverse conversion.
						SimpleDateFormat parser = new SimpleDateFormat(commonRB.getMessage(request.getLocale(), "cal.format"));
	                    Date svrDate = parser.parse(strDate);

	                    parser.applyPattern("MM/dd/yyyy");
												
						strDate = parser.format(svrDate) + " " + strTmp;
                		WzrdJNI.setDateTime(strDate);
						// The offset is reset to "0" once applied, so revisiting the page does not
						// apply the same date and time again.
						strTmDist = "0";
                        setSessionObject(request, "wizTmDistance", strTmDist);
                        nRestartMgr = 2;
					}
				}
            }
			
    		// The network is applied once, with the final restart level, and then services restart
    		// at that level. A change that set only bApplyNet applies the network with level 0 and
    		// restarts nothing.
    		if(bApplyNet == true)
    		{
    			WzrdJNI.applyNetworkSettings(nRestartMgr);
			}
    		if(nRestartMgr != 0) {
    			WzrdJNI.restartServices(nRestartMgr);
    		}
        }catch(Exception e){
            // Any exception, including a missing native value, ends as -1 with no SysSetError set.
            debugLog.error("readSysForm error:" + e.getMessage());
            return -1;
        }
        
        return 0;
    }
    
    /**
     * Fills page 1. Each field comes from its session cache, and on first use it is read live
     * through WzrdJNI and cached, so values typed in readSysForm survive returning to the page. It
     * also creates the NTP session object if the deployment page has not, and exposes ntp_enabled.
     * Errors are logged, and fields already set stay filled.
     */
    private void writeSysForm(ActionForm form, HttpServletRequest request) {
    	
        debugLog.debug("Enter writeSysForm() in WizardAction.");

        try{

        	// NTP enable
            ConnNTP cn = (ConnNTP)getSessionObject(request, "wizardNtpSession");
            // Loaded here as well as in writeDeployForm, whichever page comes first. A read result
            // of 2 is logged and the object is kept with whatever was loaded.
            if (cn==null)
            {
                cn = new ConnNTP();
                if (2 == GlobalSettingDAO.getGlobalSetting(cn.mapSetting, "imss.ini",
            		    "NTP_Setting"))
           	    {
                    debugLog.error("writeDeployForm error: getting NTP settings failed.");
                }
                cn.resetChangedStatus();
                setSessionObject(request, "wizardNtpSession", cn);
            }
            request.setAttribute("ntp_enabled", cn.getValue("enable_ntp"));
        	
            DynaActionForm dynaForm = (DynaActionForm)form;
            String strTmp = null;
            
            //Host Name 
        	strTmp = (String)getSessionObject(request, "wizHostName");
        	if (strTmp == null)
        	{
	            ArrayList val = new ArrayList();
	            WzrdJNI.getHostname(val);
	            strTmp = "";
	            if (val.size() > 0)
	            {
	                strTmp = val.get(0).toString();
	            }
	            debugLog.error("WzrdJNI.getHostname returns: [" + strTmp + "]");
	            setSessionObject(request, "wizHostName", strTmp);
        	}
            dynaForm.set("sys_hostname", strTmp);            
           
            
            // IP address and netmask
            if(isIMSVA() == true) {
            	// The interface list is read once per wizard run and reused until init removes it.
            	ArrayList<String> device = (ArrayList)getSessionObject(request, "wizdevice");   
            	if (device==null){
            	    ArrayList val = new ArrayList();
            	    device = new ArrayList<String>();
            	    WzrdJNI.getIFDevList(val);
            	    if (val.size() > 0)
            	    {
            		    for (int i = 0; i < val.size(); i++) {
            		    	device.add(val.get(i).toString());
            		    }
            	    }            	
                    Integer count = new Integer(device.size());
                    debugLog.error("Interface count: " + count.toString());
                    setSessionObject(request, "wizdevice", device);
            	}
            	
            	// Get internal port
            	strTmp = null;
            	// The internal port is read live on every visit and also stored as "interport".
            	if (strTmp == null)
            	{
            	    ArrayList val = new ArrayList();
            	    
            	    strTmp = "";
    	            WzrdJNI.getICPort(val);
    	            if (val.size() > 0)
    	            {
    	                strTmp = val.get(0).toString();
    	            }
            	    debugLog.error("Internal Communication Port: "  + strTmp );
            	    setSessionObject(request, "interport", strTmp);
            	}
            	((DynaActionForm)form).set("sys_desname", strTmp);
            	
            	// The IPv6 checkbox always shows the live state, not a cached one.
            	boolean enableIPV6 =  WzrdJNI.isIPv6Enable();
            	debugLog.error("Enable IPV6: "  + enableIPV6 );
            	((DynaActionForm)form).set("enableIpv6" , enableIPV6);
            	
        		ArrayList<String> ipv4addr = (ArrayList)getSessionObject(request, "wizIpv4Addr");            	
        		ArrayList<String> netv4mask = (ArrayList)getSessionObject(request, "wizIpv4Mask");
                ArrayList<String> ipv6addr = (ArrayList)getSessionObject(request, "wizIpv6Addr");            	
        		ArrayList<String> netv6mask = (ArrayList)getSessionObject(request, "wizIpv6Mask");      
        		// If any of the four lists is missing, all four are rebuilt from live values, with
        		// one entry per interface and "" when a value cannot be read, so every list stays
        		// aligned by index with the interface list.
        		if ((ipv4addr == null || netv4mask == null) || (ipv6addr == null || netv6mask == null)) {
        			ipv4addr = new ArrayList<String>();
        			netv4mask = new ArrayList<String>();
        			ipv6addr = new ArrayList<String>();
        			netv6mask = new ArrayList<String>();
        	    
        			ArrayList val = new ArrayList();
	        		for (int i = 0; i < device.size(); i++) {
	        			val.clear();
	        		    WzrdJNI.getIFV4Addr(device.get(i), val);
	                    if (val.size() > 0){
	                   	    debugLog.error("IPV4 address of " + device.get(i) + " " + val.get(0).toString());
	                   	    ipv4addr.add(val.get(0).toString());
	                    }
	                    else{
	                   	    debugLog.error("Get IPV4 address for " + device.get(i) + "failed");
	                   	    ipv4addr.add("");
	                    }
	                    
	                    val.clear();
	                    WzrdJNI.getIFV4NetMask(device.get(i), val);
	                    if (val.size() > 0){
	                   	    debugLog.error("IPV4 netmask of " + device.get(i) + " " + val.get(0).toString());
	                   	    netv4mask.add(val.get(0).toString());
	                    }
	                    else{
	                   	    debugLog.error("Get IPV4 netmask for " + device.get(i) + "failed");
	                   	    netv4mask.add("");
	                    }
	                    
	                    val.clear();
	                    WzrdJNI.getIFV6AddrMask(device.get(i), val);
	                    if (val.size() > 0){ 
	                   	    String tmpIpv6AddrMask = val.get(0).toString();
	                   	    debugLog.error("IPV6 address and netmask of " + device.get(i) + " "+ tmpIpv6AddrMask);
	                   	    
	                   	    // A value that has a slash after its first character splits into
	                   	    // address and prefix; otherwise the whole value is the address and the
	                   	    // prefix is "".
	                   	    int tempIndex = tmpIpv6AddrMask.indexOf("/");
	                   	    if (tempIndex > 0) {
	                   	    	ipv6addr.add(tmpIpv6AddrMask.substring(0,tempIndex));
	                   	    	netv6mask.add(tmpIpv6AddrMask.substring(tempIndex+1));
	                   	    } 
	                   	    else {
	                   	    	ipv6addr.add(tmpIpv6AddrMask);
	                   	    	netv6mask.add("");
	                   	    }
	                    }
	                    else {
	                   	   debugLog.error("Get IPV6 address and netmask for " + device.get(i) + "failed");
	                    	ipv6addr.add("");
	                    	netv6mask.add("");
	                    }
	        		}
                    setSessionObject(request, "wizIpv4Addr", ipv4addr);
                    setSessionObject(request, "wizIpv4Mask", netv4mask);
                    setSessionObject(request, "wizIpv6Addr", ipv6addr);
                    setSessionObject(request, "wizIpv6Mask", netv6mask);
        		}
            	
        		// store the ipv4/ipv6 devices info 
        		ArrayList devices = new ArrayList();
        		// Pairs the lists by index; each list must be at least as long as the interface
        		// list or get(i) throws.
        		for (int i = 0; i < device.size();i++) {
        			DeviceInfo deviceInfo = new DeviceInfo();
        			deviceInfo.setName(device.get(i));
        			deviceInfo.setIpv4Addr(ipv4addr.get(i));
        			deviceInfo.setIpv4Netmask(netv4mask.get(i));
        			deviceInfo.setIpv6Addr(ipv6addr.get(i));
        			deviceInfo.setIpv6Netmask(netv6mask.get(i));
        			devices.add(deviceInfo);
        		}
        		setSessionObject(request, "devices", devices);
            } else {
            	//ip
            	strTmp = (String)getSessionObject(request, "wizIpv4Addr");
        		// On this path wizIpv4Addr and wizIpv4Mask hold a single String, while the isIMSVA
        		// path stores lists under the same keys. Each side casts on that basis, so isIMSVA
        		// must give the same answer across requests.
        		if (strTmp == null)
        		{
	            	ArrayList val = new ArrayList();
		            WzrdJNI.getIPAddr(val);
	                strTmp = "";
	                if (val.size() > 0)
	                {
	                    strTmp = val.get(0).toString();
	                }
	                debugLog.error("WzrdJNI.getIPAddr returns: [" + strTmp + "]");
	                setSessionObject(request, "wizIpv4Addr", strTmp);
        		}
	            dynaForm.set("sys_ip_addr", strTmp);
	            
	            //mask
	            strTmp = (String)getSessionObject(request, "wizIpv4Mask");
	            if (strTmp == null)
	            {
	               	ArrayList val = new ArrayList();
		            WzrdJNI.getIPMask(val);
	                strTmp = "";
	                if (val.size() > 0)
	                {
	                    strTmp = val.get(0).toString();
	                }
	                debugLog.error("WzrdJNI.getIPMask returns: [" + strTmp + "]");
	                setSessionObject(request, "wizIpv4Mask", strTmp);            		
	            }
	            dynaForm.set("sys_ip_mask", strTmp);
            }
            
            //gateway
            strTmp = (String)getSessionObject(request, "wizIpv4Gateway");
            // The gateway, the IPv6 gateway and the four DNS fields all follow the same pattern:
            // use the session value, or read it live and cache it.
            if (strTmp == null)
            {
            	ArrayList val = new ArrayList();
            	WzrdJNI.getIpv4Gateway(val);
                strTmp = "";
                if (val.size() > 0)
                {
                    strTmp = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getGateway returns: [" + strTmp + "]");
                setSessionObject(request, "wizIpv4Gateway", strTmp);
            }
            dynaForm.set("sys_ipv4_gateway", strTmp);
            
            //gateway ipv6
            strTmp = (String)getSessionObject(request, "wizIpv6Gateway");
            if (strTmp == null)
            {
               	ArrayList val = new ArrayList();
            	WzrdJNI.getIpv6Gateway(val);
                strTmp = "";
                if (val.size() > 0)
                {
                    strTmp = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getGateway returns: [" + strTmp + "]");
                setSessionObject(request, "wizIpv6Gateway", strTmp);
            }
            dynaForm.set("sys_ipv6_gateway", strTmp);
            
            // ipv4 pri dns
            strTmp = (String)getSessionObject(request, "wizIpv4PriDns");
            if (strTmp == null)
            {
               	ArrayList val = new ArrayList();
            	WzrdJNI.getIpv4DNS1(val);
                strTmp = "";
                if (val.size() > 0)
                {
                    strTmp = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getIpv4DNS1 returns: [" + strTmp + "]");
                setSessionObject(request, "wizIpv4PriDns", strTmp);
            }
            dynaForm.set("sys_ipv4_pri_dns", strTmp);
            
            // ipv4 sec dns
            strTmp = (String)getSessionObject(request, "wizIpv4SecDns");
            if (strTmp == null)
            {
               	ArrayList val = new ArrayList();
            	WzrdJNI.getIpv4DNS2(val);
                strTmp = "";
                if (val.size() > 0)
                {
                    strTmp = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getIpv4DNS2 returns: [" + strTmp + "]");
                setSessionObject(request, "wizIpv4SecDns", strTmp);
            }
            dynaForm.set("sys_ipv4_sec_dns", strTmp);

            // ipv6 pri dns
            strTmp = (String)getSessionObject(request, "wizIpv6PriDns");
            if (strTmp == null)
            {
               	ArrayList val = new ArrayList();
               	WzrdJNI.getIpv6DNS1(val);
               	strTmp = "";
               	if (val.size() > 0)
               	{
               	    strTmp = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getIpv6DNS1 returns: [" + strTmp + "]");
                setSessionObject(request, "wizIpv6PriDns", strTmp);
            }
            dynaForm.set("sys_ipv6_pri_dns", strTmp);
            
            // ipv6 sec dns
            strTmp = (String)getSessionObject(request, "wizIpv6SecDns");
            if (strTmp == null)
            {
               	ArrayList val = new ArrayList();
               	WzrdJNI.getIpv6DNS2(val);
               	strTmp = "";
               	if (val.size() > 0)
               	{
               	    strTmp = val.get(0).toString();
               	}
               	debugLog.error("WzrdJNI.getIpv6DNS2 returns: [" + strTmp + "]");
               	setSessionObject(request, "wizIpv6SecDns", strTmp);
            }
            dynaForm.set("sys_ipv6_sec_dns", strTmp);
	            
			// current zone settings
            String[] curTZ;
			String curTZ0 = (String)getSessionObject(request, "wizTZCont");
			String curTZ1 = (String)getSessionObject(request, "wizTZRegn");
			String curTZ2 = (String)getSessionObject(request, "wizTZCity");
            // If any one part is missing, all three are read again from the system and cached.
            if (curTZ0 == null || curTZ1 == null || curTZ2 == null)
            {
                // the "Etc" continent has no region
            	curTZ = getTimeZoneSettings();
                if (curTZ != null && curTZ[0].equals("Etc"))
                	curTZ[1] = null;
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

            //time
            String strTmDist = (String)getSessionObject(request, "wizTmDistance");
            debugLog.error("SessionKeys.WIZARD_TM_DISTANCE: [" + strTmDist + "]");
            // With no cached offset, "0" is used, meaning the date and time are not forced on the
            // next read.
            if (strTmDist == null)
            { 
            	strTmDist = new StringBuffer("0").toString();
                setSessionObject(request, "wizTmDistance", strTmDist);
            }
            dynaForm.set("time_distance", strTmDist);

            ArrayList val = new ArrayList();
            // The system date arrives as MM/dd/yyyy and is shown in the localized cal.format, the
            // reverse of the conversion in readSysForm.
            WzrdJNI.getSysDate(val);
            strTmp = "";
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
            WzrdJNI.getSysTime(val);
            strTmp = "";
            if (val.size() > 0)
            {
                strTmp = val.get(0).toString();
            }
            debugLog.error("WzrdJNI.getSysTime returns: [" + strTmp + "]");
            dynaForm.set("sys_loc_time", strTmp);
        } catch(Exception e) {
            debugLog.debug("writeSysForm error:" + e.getMessage());
        }

    }

    //deployment
    private int readDeployForm(ActionForm form, HttpServletRequest request) {
    	
        // Reads page 2. It needs wizardDeploy and wizardNtpSession from writeDeployForm and
        // returns -1 without them. For the master role, it copies the edge, EUQ and NTP choices
        // into the session objects and returns 0. For the slave role, it refills those fields from
        // the stored values, checks the master address, reaches the master's database, compares
        // versions and registers with the master. It returns 2 on success, which gotoNextPage
        // turns into the "register" forward.
        debugLog.debug("Enter readDeployForm() in WizardAction.");
        try{
            request.removeAttribute("DeployError");
            WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
            if(wd == null){
                debugLog.error("readDeployForm error: getting Session Object " +
                		"WIZARD_DEPLOY failed.");
                return -1;
            }
            
            ConnNTP cn = (ConnNTP)getSessionObject(request, "wizardNtpSession");
	        if (cn == null) 
	        {
	            debugLog.error("readDeployForm error: getting Session Object " +
    					"WIZARD_NTP_SESSION failed.");
	        	return -1;
	        }            
            
            DynaActionForm dynaForm = (DynaActionForm)form;
            // The role is cached before anything is checked, so writeDeployForm shows it again
            // after an error.
            String strVal = (String)dynaForm.get("device_role");
            setSessionObject(request, "wizMasterOrSlave", strVal);                
            if(strVal.equalsIgnoreCase("master")){
                // read deployed EdgeGateway
                strVal = (Boolean)dynaForm.get("deploy_edge")==null ? "no" : "yes";
                // An unchecked checkbox arrives as null, and that is stored as "no". EUQ and NTP
                // below map null to "0" and "no" the same way.
                wd.setEdgeValue("deployed_at_edge", strVal);
                
                //EUQ
                strVal = (Boolean)dynaForm.get("enable_euq")==null ? "0" : "1";
                wd.setEuqValue("enable_euq", strVal);
                
                // read ntp enable flag
                strVal = (Boolean)dynaForm.get("ntp_enable")==null ? "no" : "yes";
                cn.setValue("enable_ntp", strVal);
                
                // read ntp server setting
                if (strVal.equalsIgnoreCase("yes"))
                {
                	strVal = (String)dynaForm.get("ntp_server");
                	// An NTP server is accepted if it is either an IPv4 address or a valid server
                	// name.
                	if (Utility.chkIPV4Addr(strVal) == false && 
                		!Utility.checkServerName(strVal))
                	{
                        request.setAttribute("DeployError", errorsRB.getMessage(
                        		getLocale(request), "error.sys.wzrd.invalid.ntp_server"));
                        return -1;                		
                	}
                	
                	cn.setValue("ntp_server", strVal);
                }
                else
                {
                	// With NTP off, the stored server is kept, put back into the form and not
                	// overwritten.
                	strVal = cn.getValue("ntp_server");
                	dynaForm.set("ntp_server", strVal);
                }
                
                //Master IP
                strVal = (String)getSessionObject(request, "wizMasterIP");
                dynaForm.set("master_ip", strVal);
                
            } else {
                // read deployed EdgeGateway
                strVal = wd.getValue("deployed_at_edge");
                // In slave mode the edge, EUQ and NTP controls show the stored values, so edits to
                // them on this page are dropped.
                dynaForm.set("deploy_edge", strVal.equalsIgnoreCase("yes"));
                
                //EUQ
                strVal = wd.getValue("enable_euq");
                dynaForm.set("enable_euq", strVal.equalsIgnoreCase("1"));
                
                // read ntp enable flag
                strVal = cn.getValue("enable_ntp");
                dynaForm.set("ntp_enable", strVal.equalsIgnoreCase("yes"));
                
                // read ntp server setting
                strVal = cn.getValue("ntp_server");
                dynaForm.set("ntp_server", strVal);
               
                 // Master IP
                 strVal = (String)dynaForm.get("master_ip");
                         
                 // check input
                 if (Utility.chkIPV4Addr(strVal) == false)
                 {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                     		getLocale(request), "error.sys.wzrd.invalid.master_ip"));
                     return -1;
                 }
                 
                 // Cached before the local-address and database checks, so a failed attempt keeps
                 // the typed address on the page.
                 setSessionObject(request, "wizMasterIP", strVal);
                 
                 // the master IP must not be a local address
                 if(isIMSVA() == true) {
                 //get local ip
                 ArrayList val = new ArrayList();
                 // On the isIMSVA path the local address is the IPv4 address of the
                 // internal-communication interface. Either native result being empty makes get(0)
                 // throw, and the method returns -1.
                 WzrdJNI.getICPort(val);
                 String strTmp = val.get(0).toString();

                 val.clear();
                 WzrdJNI.getIFV4Addr(strTmp, val);
                 strTmp = val.get(0).toString();
                 
                 // The master may not be this host's own address or the loopback address.
                 if (strVal.equalsIgnoreCase(strTmp) || strVal.equalsIgnoreCase("127.0.0.1")) {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                    		 getLocale(request), "error.sys.wzrd.invalid.local_ip"));
                     return -1;
                 }
                 } else {
                 
                 String strTmp = (String)getSessionObject(request, "wizIpv4Addr");
                 // The single-interface path compares against the cached address string and also
                 // refuses one further fixed address.
                 if (strVal.equalsIgnoreCase(strTmp) || strVal.equalsIgnoreCase("127.0.0.1") || strVal.equalsIgnoreCase("192.168.252.1")) {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                    		 getLocale(request), "error.sys.wzrd.invalid.local_ip"));
                     return -1;
                 }                	        
                 }
                 
                 // now try to see if we can connect to adm db using IP
                 // input by user
                 int nRet = WzrdJNI.chkMasterDB(strVal);
                 // 0 means the master's database was reached; any other code fails the page before
                 // versions are compared.
                 debugLog.error("WzrdJNI.chkMasterDB(" + strVal + ") return code is ["
               		  + nRet + "].");
                 if (nRet != 0)
                 {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                    		 getLocale(request), "error.sys.wzrd.invalid.chk_admdb"));
                     return -1;
                 }
                 
                 ArrayList val = new ArrayList();
                 // child version
                 val.clear();
                 WzrdJNI.getChildVersion(val);
                 String strChildVer = "";
                 if (val.size() > 0)
                 {
                     strChildVer = val.get(0).toString();
                 }
                 debugLog.error("WzrdJNI.getChildVersion returns: [" + strChildVer + "]");

                 // A version string shorter than 7 characters is treated as unreadable and
                 // refused.
                 if (strChildVer.length() < 7)
                 {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                    		 getLocale(request), "error.sys.wzrd.invalid.osapp_ver"));
                     return -1;
                 }
                 
                 // parent version
                 val.clear();
                 WzrdJNI.getParentVersion(strVal, val);
                 String strParentVer = "";
                 if (val.size() > 0)
                 {
                     strParentVer = val.get(0).toString();
                 }
                 debugLog.error("WzrdJNI.getParentVersion returns: [" + strParentVer + "]");
                 
                 // Versions are compared as space-separated tokens. There must be at least 3, both
                 // strings must have the same count, and the first two must match ignoring case. A
                 // third token that differs only adds DeployWarn. For example, "A B C" against "A
                 // B D" warns, and "A X C" against "A B C" fails.
                 StringTokenizer parentVerToken = new StringTokenizer(strParentVer, " ", false);
                 StringTokenizer childVerToken = new StringTokenizer(strChildVer, " ", false);
                 
                 // the first two version parts of parent and child must match
                 if ( parentVerToken.countTokens()<3 || 
                 	  parentVerToken.countTokens()!=childVerToken.countTokens() ||
                 	  !parentVerToken.nextToken().equalsIgnoreCase(childVerToken.nextToken()) ||
                 	  !parentVerToken.nextToken().equalsIgnoreCase(childVerToken.nextToken()) ){
                       // nextToken is called inside the condition, so when it passes, the first
                       // two tokens of each string have been consumed and the next call below
                       // reads the third.
                       request.setAttribute("DeployError", errorsRB.getMessage(
                    		   getLocale(request), "error.sys.wzrd.invalid.osapp_ver"));
                       return -1;
                 }
                 
                 // check build number
                 if( !parentVerToken.nextToken().equalsIgnoreCase(childVerToken.nextToken()) )
                 {
                 	// show warning only
                 	debugLog.error("Wzard deploy warning");
                 	request.setAttribute("DeployWarn", errorsRB.getMessage(
                    		getLocale(request), "error.sys.wzrd.invalid.build_number") );
                 }
                 
                 // now try to register to parent
                 nRet = WzrdJNI.regToMaster(strVal);
                 debugLog.error("WzrdJNI.regToMaster(" + strVal + ") return code is ["
                		+ nRet + "].");
                 // Code 11 from registration gets its own message, that the address already
                 // exists; any other nonzero code gets the generic failure.
                 if (nRet == 11)
                 {
                 	request.setAttribute("DeployError", errorsRB.getMessage(
                    		getLocale(request), "error.sys.wzrd.register.ipexist"));
                 	return -1;
                 }
                 if (nRet != 0)
                 {
                     request.setAttribute("DeployError", errorsRB.getMessage(
                    		 getLocale(request), "error.sys.wzrd.register.failed"));
                     return -1;
                 }
                  
                 // 2 tells gotoNextPage that registration finished and the flow leaves the normal
                 // page order.
                 return 2;                
            }
        }catch(Exception e){
            debugLog.error("readDeployForm error:" + e.getMessage());
            return -1;
        }
        
        return 0;
    }
    /**
     * Prepares page 2. On first use it builds wizardDeploy from the general section, the live EUQ
     * state and the euq_auth_type entry of the euq section, and marks it unchanged. It ensures the
     * NTP object, works out the master address and the role, and sets flags for child servers and
     * multiple LDAP configurations. All form values come from the session objects.
     */
    private void writeDeployForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeDeployForm() in WizardAction.");
        try{
            request.removeAttribute("SysSetError");
            
            WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
            if(wd == null){
                wd = new WzrDeploy();
                // A read result of 2 is logged and the object is used with whatever was loaded.
                if (2 == GlobalSettingDAO.getGlobalSetting(wd.mapSetting, "imss.ini",
            		    "general"))
           	    {
                    debugLog.error("writeDeployForm error: getting deployment settings " +
                    		"failed.");
                }
                // The EUQ checkbox starts from the live EUQ state rather than from a value in the
                // general section.
                wd.setEuqValue("enable_euq", EuqJNI.isEuqEnable() ? "1" : "0");
                StringBuffer authTypeBuffer = new StringBuffer();
                GlobalSettingDAO.getGlobalSetting("euq_auth_type",  authTypeBuffer,
                		"euq", "imss.ini");
                // The authentication type is trimmed before it is stored. Later checks compare it
                // to "ldap" ignoring case.
                wd.setEuqValue("euq_auth_type", authTypeBuffer.toString().trim());
                wd.resetEdgeChangedStatus();
                wd.resetEuqChangedStatus();
                
                setSessionObject(request, "wizardDeploy", wd);
            }
            
            ConnNTP cn = (ConnNTP)getSessionObject(request, "wizardNtpSession");
            if (cn == null) 
            {
                cn = new ConnNTP();
                if (2 == GlobalSettingDAO.getGlobalSetting(cn.mapSetting, "imss.ini",
            		    "NTP_Setting"))
           	    {
                	debugLog.error("writeDeployForm error: getting NTP settings failed.");                 	
                }
                cn.resetChangedStatus();  // will be changed only in readDeployForm()
                setSessionObject(request, "wizardNtpSession", cn);
            }
            
            DynaActionForm dynaForm = (DynaActionForm)form;
            // The master address comes from the session, or on first use from the configured
            // database server. It is blanked when it is shorter than 7 or longer than 15
            // characters (the length range of dotted IPv4 text) or when it is the loopback
            // address.
            String strDBSvr = (String)getSessionObject(request, "wizMasterIP");
            if (strDBSvr == null)
            {
                // get master ip, if any
                ArrayList val = new ArrayList();
                WzrdJNI.getDBSvrIP(val);
                strDBSvr = "";
                if (val.size() > 0)
                {
                    strDBSvr = val.get(0).toString();
                }
                debugLog.error("WzrdJNI.getDBSvrIP returns: [" + strDBSvr + "]");
                
                if (strDBSvr.length() < 7 || strDBSvr.length() > 15 ||
                	strDBSvr.equalsIgnoreCase("127.0.0.1"))
                {
                	strDBSvr = "";
                }
                setSessionObject(request, "wizMasterIP", strDBSvr);
            }
            dynaForm.set("master_ip", strDBSvr);
            
            String strTmp = (String)getSessionObject(request, "wizMasterOrSlave");
            // With no cached role, a blank master address means master and any address of valid
            // length means slave.
            if (strTmp == null)
            {
                // check if slave
	            if (strDBSvr.length() < 7 || strDBSvr.length() > 15)
		        {
	            	strTmp = "master";
		        }
		        else
		        {
		        	strTmp = "slave";
		        }
	            setSessionObject(request, "wizMasterOrSlave", strTmp);
            }
            dynaForm.set("device_role", strTmp);
            
            
            // The page is told about child servers only when the count is exactly 1; any other
            // count, 0 or several, gives "no".
            if(IPFilterDAO.countChildServers()==1)
               request.setAttribute("have_child_server", "yes");
            else
            	request.setAttribute("have_child_server", "no");
            
            // Set when more than one LDAP configuration is enabled, or when several exist and none
            // is enabled. Otherwise the attribute is left unset.
            if(MultiLDAPInterface.hasMultiEnabledLDAP() || 
                  (MultiLDAPInterface.hasMultiLDAP() && !MultiLDAPInterface.hasEnable()))
            {
                request.setAttribute("has_multiple_ldap", "yes");
            }
            request.setAttribute("euqAuthType", wd.getValue("euq_auth_type"));

            //EdgeGateway
            dynaForm.set("deploy_edge", wd.getValue("deployed_at_edge").equalsIgnoreCase("yes"));
            
            //EUQ
            dynaForm.set("enable_euq", wd.getValue("enable_euq").equalsIgnoreCase("1"));            
            
            //NTP
            dynaForm.set("ntp_enable", cn.getValue("enable_ntp").equalsIgnoreCase("yes"));
            dynaForm.set("ntp_server", cn.getValue("ntp_server"));

        }catch(Exception e){
            debugLog.error("writeDeployForm error: " + e.getMessage());
        }
    }

   //SMTP
    private int readSmtpForm(ActionForm form, HttpServletRequest request) {
        // Removes the default domain and method pair that writeSmtpForm appends for display, but
        // only when the second-to-last entry equals the localized default-domain label. Entries
        // are domain, method pairs, so [d1, m1, DEFAULT, DM] becomes [d1, m1]. It always returns
        // 0.
        debugLog.debug("Enter readSmtpForm() in WizardAction.");
        ArrayList transportList = (ArrayList) getSessionObject(request, "transportList");
        if( transportList != null && transportList.size()>=2 
        		&& transportList.get(transportList.size()-2).equals(systemRB.getMessage(getLocale(request), "sys.smtp.default.domain")))
        {
        	// The method is removed before the domain because each remove shortens the list; both
        	// calls take the current last item.
        	transportList.remove(transportList.size()-1); //remove method
        	transportList.remove(transportList.size()-1); //remove domain
        }
        setSessionObject(request, "transportList", transportList);	       			  
        return 0;
    }
    
    /**
     * Prepares the SMTP page. Relay domains are loaded once per run through initRule. The delivery
     * list shown always comes from the postfix object, and the session key only decides whether
     * initDelivery reloads it first. The default pair is appended when missing, and page 1 is set
     * up with 15 entries per page.
     */
    private void writeSmtpForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeSmtpForm() in WizardAction.");
        request.removeAttribute("DeployError");
        try{
            Postfix postfix = (Postfix)getSessionObject(request, "postfix");
        	
            ArrayList relayDomains = (ArrayList) getSessionObject(request, "relayDomains");
			if(relayDomains == null){
				// get message rule info
				if( !postfix.initRule() ){
					debugLog.error("Initialize postfix message rule info failed.");
				}
				relayDomains = new ArrayList();
				relayDomains = postfix.getRelayDomains();
				setSessionObject(request, "relayDomains", relayDomains);
			}
			ArrayList transportList = (ArrayList) getSessionObject(request, "transportList");
			if( transportList == null ) {	
                // get domain based delivery info
				if(! postfix.initDelivery() ){
					debugLog.error("Initialize postfix domain based delivery info failed.");
				}
            }
			// The list object returned by postfix is the one stored in the session, so
			// readSmtpForm and save work on the same object.
			transportList = postfix.getTransportList();
	        
	        // An empty list, or one whose second-to-last item is not the default-domain label,
	        // gets the default pair added.
	        boolean containDefaultDomain = true;
	        if( transportList.size() == 0 )
	        {
	        	containDefaultDomain = false;
	        }
	        else if( !transportList.get(transportList.size()-2).equals(systemRB.getMessage(getLocale(request), "sys.smtp.default.domain")) )
	        {
	        	containDefaultDomain = false;
	        }
	        if( !containDefaultDomain )
	        {
	        	String defaultDomain = systemRB.getMessage(getLocale(request), "sys.smtp.default.domain");
	        	transportList.add(defaultDomain);
	        	transportList.add(systemRB.getMessage(getLocale(request), "sys.smtp.default.method"));
	        	setSessionObject(request, "defaultDomain", defaultDomain);
	        }
			setSessionObject(request, "transportList", transportList);	   
			
	        int pageNum = 1;
			int pageSize = 15;
			((DynaActionForm)form).set("numPerPage", pageSize);
			((DynaActionForm)form).set("pageNum", pageNum);
			postfix.setDeliveryPageSize(pageSize);
			postfix.setDeliveryPage(pageNum);
	        // Items are pairs, so 32 items make 16 entries: first is 1, last is 15 and the page
	        // count is 2, since 16/15 leaves a remainder of 1.
	        int total = transportList.size()/2;
			int first = pageSize*(pageNum-1)+1;
			first = first>total ? total : first;
			int last = pageSize*(pageNum-1)+pageSize;
			last = last>total ? total : last;
			int totalPage = total/pageSize;
			if( (total%pageSize) > 0 ){
				totalPage ++;
			} 
			// At least one page is reported even when there are no entries.
			if( totalPage==0 ){
				totalPage = 1;
			}
			request.setAttribute("firstDelivery", first);
			request.setAttribute("lastDelivery", last);
			request.setAttribute("totalDelivery", total);
			request.setAttribute("totalDeliveryPage", totalPage);
        }catch(Exception e){
            debugLog.error("writeSmtpForm error:" + e.getMessage());
        }
    }
    
    //Notification
    private int readNotiForm(ActionForm form, HttpServletRequest request) {
        
        // Checks the submitted notification settings on a throwaway NotiSetting first, so a
        // failing submission does not change the session object. Exceptions during that trial are
        // ignored. The values are then copied into the session object and checked again, which
        // decides between 0 and -1. A missing session object fails with saveErr.
        debugLog.debug("Enter readNotiForm() in WizardAction.");
        
        NotiSetting ns = (NotiSetting) getSessionObject(request, "wizardNoti");
        if( ns==null )
        {
            request.setAttribute("saveErr", errorsRB.getMessage(getLocale(request), "errors.invalidSessionObj"));
            return -1;
        }
        //Set values to notification object.
        try{
	        // isValid on the trial copy also receives the request, through which it can report its
	        // errors to the page.
	        NotiSetting ns1 = new NotiSetting();
	        ns1.setToAddrs((String)((DynaActionForm)form).get("toAddrs"));
	        ns1.setSenderEmail((String)((DynaActionForm)form).get("senderEmail"));
	        ns1.setServerIP((String)((DynaActionForm)form).get("serverIP"));
	        ns1.setSmptport((String) ((DynaActionForm)form).get("smptport"));
	        ns1.setPrefCharSet((String)((DynaActionForm)form).get("prefCharSet"));
	        ns1.setMsgHeader((String)((DynaActionForm)form).get("msgHeader"));
	        ns1.setMsgFooter((String)((DynaActionForm)form).get("msgFooter"));
	        ns1.setSnmpServer((String)((DynaActionForm)form).get("snmpServer"));
	        ns1.setSnmpCommunity((String)((DynaActionForm)form).get("snmpCommunity"));
	        ns1.setLocale(getLocale(request));
	        if(! ns1.isValid(request)) {
                 return -1;
	        }	
        }catch(Exception e){
        }
        
        try{
            ns.setToAddrs((String)((DynaActionForm)form).get("toAddrs"));
            ns.setSenderEmail((String)((DynaActionForm)form).get("senderEmail"));
            ns.setServerIP((String)((DynaActionForm)form).get("serverIP"));
            ns.setSmptport((String) ((DynaActionForm)form).get("smptport"));
            ns.setPrefCharSet((String)((DynaActionForm)form).get("prefCharSet"));
            ns.setMsgHeader((String)((DynaActionForm)form).get("msgHeader"));
            ns.setMsgFooter((String)((DynaActionForm)form).get("msgFooter"));
            ns.setSnmpServer((String)((DynaActionForm)form).get("snmpServer"));
            ns.setSnmpCommunity((String)((DynaActionForm)form).get("snmpCommunity"));
            ns.setLocale(getLocale(request));
            // An exception while copying, logged below, ends as 0 and lets the wizard advance.
            return ns.isValid(request) ? 0 : -1;
        }catch(Exception e){
            debugLog.error("readNotiForm error:" + e.getMessage());
        }
        return 0;
    }
    
    /**
     * Loads the General-Notification section on first visit, splits the stored SMTP address with
     * SpliteSmtpAddr and marks it unchanged. The form gets default server and port values when the
     * stored ones are empty.
     */
    private void writeNotiForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeNotiForm() in WizardAction.");        
        NotiSetting ns = (NotiSetting)getSessionObject(request, "wizardNoti");
        try{
        	if (ns==null)
    	    {
        		ns = new NotiSetting();
                GlobalSettingDAO.getGlobalSetting(ns.mapSetting, "imss.ini", "General-Notification");
                // Splits the stored address into the separate server and port fields shown on the
                // page; save calls combineSmtpAddr to join them again.
                ns.SpliteSmtpAddr();
                ns.resetChangedStatus();
               	setSessionObject(request, "wizardNoti", ns);
    	    }
       		((DynaActionForm)form).set("toAddrs", ns.getToAddrs());
            ((DynaActionForm)form).set("senderEmail", ns.getSenderEmail());
            ((DynaActionForm)form).set("serverIP", ns.getServerIP().isEmpty() ? "127.0.0.1" : ns.getServerIP());
            ((DynaActionForm)form).set("smptport", ns.getSmptport().isEmpty() ? "10026" : ns.getSmptport());
            ((DynaActionForm)form).set("prefCharSet", ns.getPrefCharSet());
            ((DynaActionForm)form).set("msgHeader", ns.getMsgHeader());
            ((DynaActionForm)form).set("msgFooter", ns.getMsgFooter());
            ((DynaActionForm)form).set("snmpServer", ns.getSnmpServer());
            ((DynaActionForm)form).set("snmpCommunity", ns.getSnmpCommunity());
        }catch(Exception e){
            debugLog.debug("writeNotiForm error:" + e.getMessage());
        }
    }
    
    //Product Update
    private void readUpdateForm(ActionForm form, HttpServletRequest request) {
        
        // Copies the update source and proxy choices into the session objects. It does nothing
        // unless writeUpdateForm has created both. Proxy fields are taken from the form only when
        // the proxy box is ticked; otherwise the form is refilled from the stored values, which
        // stay in place with useProxy set to false.
        debugLog.debug("Enter readUpdateForm() in WizardAction.");
        
        UpdateInfo ui = (UpdateInfo)getSessionObject(request, "wizardUpdate");
        ProxyInfo pi = (ProxyInfo)getSessionObject(request, "wizardProxy");
        
        if(ui == null || pi == null) return;
        
        try{
            DynaActionForm dynaForm = (DynaActionForm)form;
            String strProxyType = "noproxy";
            if (dynaForm.get("useProxy") != null)
            {
            	strProxyType = (String)dynaForm.get("proxyType");
            }
                      
            ui.setUpdSrcType((String)dynaForm.get("updSrcType"));
            ui.setOtherUpdSource((String)dynaForm.get("otherUpdSource"));

            // An unticked checkbox arrives as null, which means no proxy.
            pi.setUseProxy((Boolean)dynaForm.get("useProxy")==null ? false : true);
			if((Boolean)dynaForm.get("useProxy")==null ? false : true)
           {
            pi.setProxyAddr((String)dynaForm.get("proxyAddr"));
            pi.setProxyPort((String)dynaForm.get("proxyPort"));
            pi.setProxyUserName((String)dynaForm.get("proxyUserName"));
            pi.setProxyPwd((String)dynaForm.get("proxyPwd"));
	        pi.setProxyType((String)dynaForm.get("proxyType"));
           }
			else{
				dynaForm.set("proxyAddr", pi.getProxyAddr());
				dynaForm.set("proxyPort", pi.getProxyPort());
				dynaForm.set("proxyUserName", pi.getProxyUserName());
				dynaForm.set("proxyPwd", pi.getProxyPwd());
				dynaForm.set("proxyType", pi.getProxyType());
			}
        }catch(Exception e){
            debugLog.debug("readUpdateForm error:" + e.getMessage());
        }
    }
    
    /**
     * Loads the update source and proxy on first visit. The stored proxy is read again into
     * wizardProxyOld on every visit, and save compares it with wizardProxy to decide whether to
     * restart the IBE server.
     */
    private void writeUpdateForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeUpdateForm() in WizardAction.");
        
        UpdateInfo ui = (UpdateInfo)getSessionObject(request, "wizardUpdate");
        ProxyInfo pi = (ProxyInfo)getSessionObject(request, "wizardProxy");
        
        try{
            if(ui == null){
                ui = new UpdateInfo();
                UpdateInfoDAO.getUpdateInfo(ui, false);
                setSessionObject(request, "wizardUpdate", ui);
            }
            
            if(pi == null){
                pi = new ProxyInfo();
                ProxyInfoDAO.getProxyInfo(pi);
                setSessionObject(request, "wizardProxy", pi);
            }
            
            {
	            // This fresh copy of the stored settings replaces any earlier one each time the
	            // page is shown.
	            ProxyInfo oldPi = new ProxyInfo();
	            ProxyInfoDAO.getProxyInfo(oldPi);
	            setSessionObject(request, "wizardProxyOld", oldPi);
            }
            
            DynaActionForm dynaForm = (DynaActionForm)form;
            
            dynaForm.set("updSrcType", ui.getUpdSrcType());
            dynaForm.set("otherUpdSource", ui.getOtherUpdSource());
            dynaForm.set("useProxy", pi.getUseProxy());
            dynaForm.set("proxyAddr", pi.getProxyAddr());
            dynaForm.set("proxyPort", pi.getProxyPort());
            dynaForm.set("proxyUserName", pi.getProxyUserName());
            dynaForm.set("proxyPwd", pi.getProxyPwd());
            dynaForm.set("proxyType", pi.getProxyType());
            
        }catch(Exception e){
            debugLog.debug("writeUpdateForm error:" + e.getMessage());
        }
    }
    
    
    //LDAP Server Setting
    private int readLDAPForm(ActionForm form, HttpServletRequest request) {
    	
    	// Checks and stores the LDAP page in three stages. A throwaway ConnLDAP is checked first,
    	// so a failing submission leaves wizardLDAP as it was. The session object is then updated
    	// and checked again. Finally every enabled server is test-connected and its base DNs are
    	// checked, with the results put in saveErr and -1 returned if any test failed. The session
    	// object keeps the new values even when a connection test fails.
    	debugLog.debug("Enter readLDAPForm() in WizardAction.");
    	
    	ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
    	if (null == ct) 
    	{
    		debugLog.debug ("LDAP object is null, can't read data.");
    		return -1;
    	}
    	
    	// The locale is set so isValid can report messages in the user's language.
    	ct.setLocale(getLocale(request));
      	try{
              ConnLDAP ct1 = new ConnLDAP(0);
              ct1.setLocale(getLocale(request));
      	    DynaActionForm dynaForm = (DynaActionForm)form;
              ct1.setValue("LDAP_type", (String)((DynaActionForm)form).get("LDAPType"));
              
              String strV1 = (String)((DynaActionForm)form).get("EnableLDAP1");
              ct1.setBoolValue("enable", strV1);
              // An unticked server leaves host and port out of the trial copy, so isValid checks
              // only enabled servers' addresses.
              if (strV1 != null && strV1.length() > 0)
              {
                  ct1.setValue("host", (String)((DynaActionForm)form).get("LDAPServer1"));
                  ct1.setValue("port", (String)((DynaActionForm)form).get("LDAPPort1"));                    
              }
              
              String strV2 = (String)((DynaActionForm)form).get("EnableLDAP2");
              ct1.setBoolValue("enable_2", strV2);
              if (strV2 != null && strV2.length() > 0)
              {
                  ct1.setValue("host_2", (String)((DynaActionForm)form).get("LDAPServer2"));
                  ct1.setValue("port_2", (String)((DynaActionForm)form).get("LDAPPort2"));
              }
              ct1.setValue("ldap_cache_TTL_minutes",
                			(String)((DynaActionForm)form).get("CacheExpiration"));
              ct1.setValue("userDN", (String)((DynaActionForm)form).get("AdminAccount"));
              String tmp = (String)((DynaActionForm)form).get("AdminPwd");
              ct1.setAdminPassword(tmp);
              ct1.setValue("baseDN", (String)((DynaActionForm)form).get("BaseName"));
              
              String strV3 = (String)((DynaActionForm)form).get("AuthMethod");
              ct1.setValue("authentication",
              		(strV3 != null && strV3.length() > 0) ? strV3 : "0");
              
              if( strV3 != null && strV3.length() > 0 && 
              	   !strV3.equalsIgnoreCase("0"))
              {
              	ct1.setValue("default_realm",
              			(String)((DynaActionForm)form).get("KerberoAuthRealm"));
                ct1.setValue("default_domain",
              			(String)((DynaActionForm)form).get("DefaultDomain"));                    
                ct1.setValue("KDC_admin_server",
              			(String)((DynaActionForm)form).get("KDCServer"));                    
                ct1.setValue("KDC_port",
              			(String)((DynaActionForm)form).get("KDCPort"));                    
              }
            
              // A failing trial returns -1 before the session object is touched. Exceptions in the
              // trial are ignored and the method goes on to update the real object.
              if(!ct1.isValid(request)) {
        		  return -1;
              }
      	}catch(Exception e){
      	}
      	
      	try{
      	    DynaActionForm dynaForm = (DynaActionForm)form;
      	    ct.setValue("description", (String)dynaForm.get("Description"));
      	    ct.setValue("LDAP_type", (String)dynaForm.get("LDAPType"));
            
            String strV1 = (String)dynaForm.get("EnableLDAP1");
            ct.setBoolValue("enable", strV1);
            if (strV1 != null && strV1.length() > 0)
            {
                ct.setValue("host", (String)dynaForm.get("LDAPServer1"));
                ct.setValue("port", (String)dynaForm.get("LDAPPort1"));
            } else {
                // For a disabled server the form is refilled with the stored host and port, which
                // are kept.
                dynaForm.set("LDAPServer1", ct.getValue("host"));
                dynaForm.set("LDAPPort1", ct.getValue("port"));        	    
            }
            
            String strV2 = (String)dynaForm.get("EnableLDAP2");
            ct.setBoolValue("enable_2", strV2);
            if (strV2 != null && strV2.length() > 0)
            {
                ct.setValue("host_2", (String)dynaForm.get("LDAPServer2"));
                ct.setValue("port_2", (String)dynaForm.get("LDAPPort2"));
            }
            else
            {
        	    dynaForm.set("LDAPServer2", ct.getValue("host_2"));
        	    dynaForm.set("LDAPPort2", ct.getValue("port_2"));        	    
            }
            ct.setValue("ldap_cache_TTL_minutes",
            			(String)dynaForm.get("CacheExpiration"));
            ct.setValue("userDN", (String)dynaForm.get("AdminAccount"));
            String tmp = (String)dynaForm.get("AdminPwd");
            ct.setAdminPassword(tmp);
            
            // one base DN per line, stored separated by '|'
            StringBuffer baseDNs = new StringBuffer();
            // Base DNs are entered one per line. Blank lines are dropped and the rest are trimmed
            // and joined with '|', so "dc=a", a blank line and "dc=b " become "dc=a|dc=b".
            for (String baseDN : ((String)dynaForm.get("BaseName")).split("[\\r\\n]")) {
            	baseDN = baseDN.trim();
            	if(baseDN.length() != 0)
            		baseDNs.append(baseDN).append('|');
            }
            if(baseDNs.length() > 0)
            	baseDNs.delete(baseDNs.length() - 1, baseDNs.length());
            ct.setValue("baseDN", baseDNs.toString());
            // Each '|' is turned into the literal characters backslash-r backslash-n, not real
            // line breaks, so the page receives them as an escape sequence inside its script text.
            dynaForm.set("BaseName", ct.getValue("baseDN").replaceAll("\\|", "\\\\r\\\\n"));
            
            String strV3 = (String)dynaForm.get("AuthMethod");
            ct.setValue("authentication",
            		(strV3 != null && strV3.length() > 0) ? strV3 : "0");
            if( strV3 != null && strV3.length() > 0 && 
            	    !strV3.equalsIgnoreCase("0") )
            {
            	ct.setValue("default_realm",
            			(String)dynaForm.get("KerberoAuthRealm"));
            	ct.setValue("default_domain",
            			(String)dynaForm.get("DefaultDomain"));
            	ct.setValue("KDC_admin_server",
            			(String)dynaForm.get("KDCServer"));
            	ct.setValue("KDC_port",
            			(String)dynaForm.get("KDCPort"));
            }
            else
            {
            	dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
            	dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
            	dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
            	dynaForm.set("KDCPort", ct.getValue("KDC_port"));
            }
            
            if(!ct.isValid(request)) {
                return -1;
        	}
            
            int retVal = 0;
            StringBuffer saveErr = new StringBuffer("");
            // connection test after the settings are valid
            try {
            	// A non-numeric LDAP_type throws, the catch below adds the message to saveErr, and
            	// retVal keeps whatever it was, so the page may still advance.
            	int venderType = Integer.parseInt(ct.getValue("LDAP_type"));
                int authType = 0;
                // Any authentication value other than "simple" is tested as authType 1.
                if(!ct.getValue("authentication").equalsIgnoreCase("simple"))
                    authType = 1;
                
                int ret;
                // LDAP server 1
                if (ct.getValue("enable").equalsIgnoreCase("yes"))
                {
                	debugLog.debug("begin connect test for LDAP1");
                    int port = Integer.parseInt(ct.getValue("port"));
                	// Authentication gets UTF-8 bytes of the account and the real password, while
                	// checkBaseDN below receives plain strings.
                	ret = LdapJNI.authenticateUTF8(venderType,
                			authType,
                			ct.getValue("host"),
                			port,
                			ct.getValue("userDN").getBytes("UTF-8"),
                			ct.getTrueAdminPassword().getBytes("UTF-8"));
                	
                	if (ret != 0)
                	{
                		saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test1.failed"));
                		retVal = -1;
                	}
                	else
                	{
                		// start checking baseDNs
                		if(venderType != 1 || (ct.getValue("baseDN") != null && ct.getValue("baseDN").trim().length() > 0)) {
                			StringBuffer errorBaseDNs = new StringBuffer();
                			String baseDNs2check[] = ct.getValue("baseDN").split("\\|");
	                		for(String _baseDN : baseDNs2check) {
			    				ret = LdapJNI.checkBaseDN(venderType, authType,
                                        ct.getValue("host"),
		    							port, ct.getValue("userDN"),
                                        ct.getTrueAdminPassword(), _baseDN);
		    				if(ret != 0) {
		    					errorBaseDNs.append("\"" + _baseDN + "\", ");
		    				}
                        }
                			// ret holds only the last DN's result, so errorBaseDNs is what shows
                			// whether any DN failed.
                			if(ret == 0 && errorBaseDNs.length() == 0) {
                				saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test1.success"));
                			} else {
                				// Drops the trailing ", ", so failures on x and y read "\"x\",
                				// \"y\"".
                				errorBaseDNs.delete(errorBaseDNs.length() - 2, errorBaseDNs.length());
                				saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN1", errorBaseDNs.toString()));
	                			retVal = -1;
                			}
                		}
                	}
                	debugLog.debug ("finish connect test for LDAP1 ["+ret+"]");

                }
                
                // LDAP server 2
                if (ct.getValue("enable_2").equalsIgnoreCase("yes"))
                {
                	debugLog.debug("begin connect test for LDAP2");
                	int port = Integer.parseInt(ct.getValue("port_2"));
                	ret = LdapJNI.authenticateUTF8(venderType, authType,
                            ct.getValue("host_2"),
                            port, ct.getValue("userDN").getBytes("UTF-8"),
                            ct.getTrueAdminPassword().getBytes("UTF-8"));
                	if (ret != 0)
                	{
                		// Messages for the two servers are joined with the literal backslash-r
                		// backslash-n text, the same encoding as the base DN field.
                		if(saveErr.length() > 0)
                			saveErr.append("\\r\\n");
                		saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test2.failed"));
                		retVal = -1;
                	}
                	else
                	{
                		if(saveErr.length() > 0)
                			saveErr.append("\\r\\n");
                		// start checking baseDNs
                		if(venderType != 1 || (ct.getValue("baseDN") != null && ct.getValue("baseDN").trim().length() > 0)) {
                			StringBuffer errorBaseDNs = new StringBuffer();
                			String baseDNs2check[] = ct.getValue("baseDN").split("\\|");
	                		for(String _baseDN : baseDNs2check) {
			    				ret = LdapJNI.checkBaseDN(venderType, authType,
                                        ct.getValue("host_2"),
		    							port, ct.getValue("userDN"),
                                        ct.getTrueAdminPassword(), _baseDN);
		    				if(ret != 0) {
		    					errorBaseDNs.append("\"" + _baseDN + "\", ");
		    				}
                        }
                			if(ret == 0 && errorBaseDNs.length() == 0) {
                				saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test2.success"));
                			} else {
                				errorBaseDNs.delete(errorBaseDNs.length() - 2, errorBaseDNs.length());
                				saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN2", errorBaseDNs.toString()));
	                			retVal = -1;
                			}
                		}
                	}
                	debugLog.debug ("finish connect test for LDAP2 ["+ret+"]");
                }
            } catch(Exception e){
                // A parse or encoding error is appended to the messages. Tests not yet run are
                // skipped.
                if(saveErr.length() > 0)
                    saveErr.append("\\r\\n");
                saveErr.append(e.getMessage());
                debugLog.debug(e.getMessage());
            }
            // The combined test result is set for every outcome, including full success, so the
            // page can show which servers passed.
            request.setAttribute("saveErr", saveErr.toString());    
                
    	      if (retVal == 0)
    	      {
    	    	  return 0;
    	      }
    	      else
    	      {
    	          return retVal;
    	      }	
        }catch(Exception e){
            debugLog.debug("readLDAPForm error:" + e.getMessage());
        }
        return 0;
    }
    
    /**
     * Loads both LDAP sections on first visit and marks them unchanged, then fills the form. Base
     * DNs use the same literal escape text as readLDAPForm. The session flags make the page
     * read-only when several LDAP configurations exist, and allow a check when any exists. The EUQ
     * state shown counts as enabled if either the wizard value or the live state says so.
     */
    private void writeLDAPForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeLDAPForm() in WizardAction.");
        
    	ConnLDAP ct = (ConnLDAP)getSessionObject(request, "wizardLDAP");
      	try{
          	if(ct == null){
          	    ct = new ConnLDAP(0);
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting1, "imss.ini", ct.getStrSection1());
                GlobalSettingDAO.getGlobalSetting(ct.mapSetting2, "imss.ini", ct.getStrSection2());
                ct.resetChangedStatus();
          	    setSessionObject(request, "wizardLDAP", ct);
          	}
          	
          	DynaActionForm dynaForm = (DynaActionForm)form;
          	
          	dynaForm.set("Description", ct.getValue("description"));
          			
          	dynaForm.set("LDAPType", ct.getValue("LDAP_type"));
          	dynaForm.set("EnableLDAP1", ct.getValue("enable"));
          	dynaForm.set("LDAPServer1", ct.getValue("host"));
          	dynaForm.set("LDAPPort1", ct.getValue("port"));
          	dynaForm.set("EnableLDAP2", ct.getValue("enable_2"));
          	dynaForm.set("LDAPServer2", ct.getValue("host_2"));
          	dynaForm.set("LDAPPort2", ct.getValue("port_2"));
          	dynaForm.set("CacheExpiration",ct.getValue("ldap_cache_TTL_minutes"));
          	dynaForm.set("AdminAccount", ct.getValue("userDN"));
          	dynaForm.set("AdminPwd", ct.getAdminPassword());
          	dynaForm.set("BaseName", ct.getValue("baseDN").replaceAll("\\|", "\\\\r\\\\n"));
          	dynaForm.set("AuthMethod", ct.getValue("authentication"));
          	dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
          	dynaForm.set("DefaultDomain",
          			ct.getValue("default_domain"));
              dynaForm.set("KDCServer",
              		ct.getValue("KDC_admin_server"));
              dynaForm.set("KDCPort",
              		ct.getValue("KDC_port"));
      }catch(Exception e){
	    debugLog.debug("writeLDAPForm error:" + e.getMessage());
      }
      
      // These flags are set even if loading the form failed above, so the page always knows
      // whether editing is allowed.
      if(MultiLDAPInterface.hasMultiLDAP())
      {
    	  setSessionObject(request, "wizardLDAPEditable", "false");
      } else {
    	  setSessionObject(request, "wizardLDAPEditable", "true");
      }
      if(MultiLDAPInterface.hasLDAP())
      {
    	  setSessionObject(request, "wizardLDAPCheckable", "true");
      } else {
    	  setSessionObject(request, "wizardLDAPCheckable", "false");
      }
      
      WzrDeploy wd = (WzrDeploy)getSessionObject(request, "wizardDeploy");
      boolean euq_enable = false;
      String auth_type = new String();
      if(wd != null)
      {
    	  euq_enable = wd.getValue("enable_euq").equalsIgnoreCase("1") || EuqJNI.isEuqEnable();
    	  auth_type = wd.getValue("euq_auth_type");
      }
      request.setAttribute("isEuqEnable", new Boolean(euq_enable));
      request.setAttribute("euqAuthType", auth_type);
    }
    
    //TMCM
    private void readTMCMForm(ActionForm form, HttpServletRequest request){
    	
        // Stores the TMCM page into wizardTMCM. It does nothing if writeTMCMForm has not created
        // the object. Each section's settings are taken from the form only when its checkbox is
        // ticked; otherwise the form is refilled from the stored values, which are kept. The port
        // is read from the HTTP field when SSL_Enable is "0" and from the HTTPS field otherwise.
        debugLog.debug("Enter readTMCMForm() in WizardAction.");
        ConnTMCM ct = (ConnTMCM)getSessionObject(request, "wizardTMCM");
	    if (ct==null)
	    {
	        return;
	    }
      	try{
      	    DynaActionForm dynaForm = (DynaActionForm)form;
      	    String strV = (String)dynaForm.get("EnableTMCMAgent");
          	// A null or empty checkbox value stores "0"; anything else stores "1".
          	ct.setValue("EnableTMCMAgent",
              		strV == null||strV.length() <= 0 ? "0" : "1");
          	if(strV != null && strV.length() > 0)
          	{
              	ct.setValue("TMCM_Server",
              			(String)dynaForm.get("TMCMServer"));
              	ct.setValue("SSL_Enable",
              			(String)dynaForm.get("Protocol"));
              	if(ct.getValue("SSL_Enable").equals("0")) {
              		ct.setValue("TMCM_Server_Port",
              				(String)dynaForm.get("HttpPort"));
              	} else {
              		ct.setValue("TMCM_Server_Port",
              			(String)dynaForm.get("HttpsPort"));
              	}
                	ct.setValue("TMCM_Username",
                			(String)dynaForm.get("TMCMUser"));
                	ct.setTMCMPwd((String)dynaForm.get("TMCMPwd"));
          	}
          	else
          	{
          		// With the agent off, the unused port field gets its default (443 or 80) so
          		// switching protocols on the page shows a sensible value.
          		dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));
              	dynaForm.set("Protocol", ct.getValue("SSL_Enable"));
              	if(ct.getValue("SSL_Enable").equals("0")) {
              		dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
              		dynaForm.set("HttpsPort", "443");
              	} else {
              		dynaForm.set("HttpPort", "80");
          			dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
              	}
              	dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
              	dynaForm.set("TMCMPwd", ct.getTMCMPwd());
          	}

          	String strV2 = (String)dynaForm.get("EnableProxy");
          	ct.setValue("Proxy_Enable",
              		strV2 == null||strV2.length() <= 0 ? "0" : "1");
          	if(strV2 != null && strV2.length() > 0)
          	{
              	ct.setValue("Proxy_Type",
              			(String)dynaForm.get("ProxyType"));
              	ct.setValue("Proxy_Server",
              			(String)dynaForm.get("ProxyServer"));
              	ct.setValue("Proxy_Port",
              			(String)dynaForm.get("ProxyPort"));                
                  ct.setValue("Proxy_Username",
                  		(String)dynaForm.get("ProxyUser"));
                  ct.setProxyPwd((String)dynaForm.get("ProxyPwd"));
          	}
          	else
          	{
          	    dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
              	dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
              	dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));
            	dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
            	dynaForm.set("ProxyPwd", ct.getProxyPwd());
          	}

      	}catch(Exception e){
            debugLog.debug("readTMCMForm error:" + e.getMessage());
        }
    }
    
    /**
     * Loads the cmagent section on first visit and marks it unchanged. The stored "0"/"1" switches
     * are shown as "no"/"yes", and the single stored port is placed in the HTTP or HTTPS field by
     * protocol, with the other field given its default.
     */
    private void writeTMCMForm(ActionForm form, HttpServletRequest request){
    	
        debugLog.debug("Enter writeTMCMForm() in WizardAction.");        
   		try{
			ConnTMCM ct = (ConnTMCM)getSessionObject(request, "wizardTMCM");
   			if(ct == null)
			{
    			ct = new ConnTMCM();
                if (2 == GlobalSettingDAO.getGlobalSetting(ct.mapSetting, "imss.ini", "cmagent"))
                {
                    debugLog.debug("Get TMCM setting Error, can't display TMCM setting.");                    
                }
                ct.resetChangedStatus();
    	        setSessionObject(request, "wizardTMCM", ct);
    		}

            DynaActionForm dynaForm = (DynaActionForm)form;

            dynaForm.set("EnableTMCMAgent", (ct.getValue("EnableTMCMAgent").equals("0")?"no":"yes"));
            dynaForm.set("TMCMServer", ct.getValue("TMCM_Server"));
          	dynaForm.set("Protocol", ct.getValue("SSL_Enable"));
          	if(ct.getValue("SSL_Enable").equals("0")) {
          		dynaForm.set("HttpPort", ct.getValue("TMCM_Server_Port"));
          		dynaForm.set("HttpsPort", "443");
          	} else {
          		dynaForm.set("HttpPort", "80");
          		dynaForm.set("HttpsPort", ct.getValue("TMCM_Server_Port"));
          	}
          	dynaForm.set("TMCMUser", ct.getValue("TMCM_Username"));
          	dynaForm.set("TMCMPwd", ct.getTMCMPwd());
            dynaForm.set("EnableProxy", (ct.getValue("Proxy_Enable").equals("0")?"no":"yes"));
            dynaForm.set("ProxyType", ct.getValue("Proxy_Type"));
            dynaForm.set("ProxyServer", ct.getValue("Proxy_Server"));
            dynaForm.set("ProxyPort", ct.getValue("Proxy_Port"));
            dynaForm.set("ProxyUser", ct.getValue("Proxy_Username"));
            dynaForm.set("ProxyPwd", ct.getProxyPwd());
   		}catch(Exception e){
            debugLog.debug("writeTMCMForm error:" + e.getMessage());
        }
    }
    
    //PU
    private int readProductForm(ActionForm form, HttpServletRequest request) {
	    // Normalizes the five activation codes to upper case and checks each one that differs from
	    // the session value and is not empty, in the order prefilter, vsapi, sps, ibe, compliance.
	    // Before each check the current session code is saved under a matching _Old key, which
	    // savePrValue later compares against. The first code that fails stops the method with -1
	    // and an error set by checkACcode, and later codes are left untouched.
	    debugLog.debug("Enter readProductForm() in WizardAction.");	    
	    DynaActionForm dynaForm = (DynaActionForm)form;
	    
	    String vsapiAC = (String)dynaForm.get("vsapiPr");
	    String spsAC = (String)dynaForm.get("spsPr");
	    String prefilterAC = (String)dynaForm.get("prefilterPr");
	    String ibeAC = (String)dynaForm.get("ibePr");
	    String complianceAC = (String)dynaForm.get("compliancePr");
	    
	    // vsapi and sps codes are trimmed, while the other three are only upper-cased, so their
	    // surrounding spaces are kept.
	    if( vsapiAC!=null && vsapiAC.trim().length()>0 )
		{
        	vsapiAC = vsapiAC.toUpperCase().trim();
		}
		else
		{
			vsapiAC = "";
		}
		if( spsAC!=null && spsAC.trim().length()>0 )
		{
        	spsAC = spsAC.toUpperCase().trim();
		}
		else
		{
			spsAC = "";
		}
		if( prefilterAC!=null && prefilterAC.trim().length()>0 )
		{
        	prefilterAC = prefilterAC.toUpperCase();
		}
		else
		{
			prefilterAC = "";
		}
		if( ibeAC!=null && ibeAC.trim().length()>0 )
		{
        	ibeAC = ibeAC.toUpperCase();
		}
		else
		{
			ibeAC = "";
		}
		if( complianceAC!=null && complianceAC.trim().length()>0 )
		{
        	complianceAC = complianceAC.toUpperCase();
		}
		else
		{
			complianceAC = "";
		}

		
		//Prefilter AC
		Boolean prefilterBeenTriedToActived = false;
		// An empty submitted code never replaces a stored one; blank fields are ignored rather
		// than clearing a license.
		String oldPrefilterAC = (String)getSessionObject(request, "wizardProduct_prefilterPr");
		setSessionObject(request, "wizardProduct_prefilterPr_Old", oldPrefilterAC);
		if( !prefilterAC.equalsIgnoreCase(oldPrefilterAC) && !prefilterAC.equalsIgnoreCase("")  )
	    {
			if( 0 != checkACcode(4, prefilterAC, request))
			{
				return -1;
			}
			setSessionObject(request, "wizardProduct_prefilterPr", prefilterAC);
			// Outside the Japan build, a prefilter code that passes is also stored as the vsapi
			// and sps codes, and their own checks are skipped.
			if (!ImssPrDAO.checkIfJapanBuild())
			{
				setSessionObject(request, "wizardProduct_vsapiPr", prefilterAC);
				setSessionObject(request, "wizardProduct_spsPr", prefilterAC);
				prefilterBeenTriedToActived = true;
			}
	    }
		//VsApi AC
		String oldvsapiAC = (String)getSessionObject(request, "wizardProduct_vsapiPr");
		// The vsapi and sps _Old values are taken after that copy, so in that case they equal the
		// new codes, and savePrValue covers them through the prefilter activation, which reloads
		// types 1 to 3.
		setSessionObject(request, "wizardProduct_vsapiPr_Old", oldvsapiAC);
		if( !vsapiAC.equalsIgnoreCase(oldvsapiAC) && !prefilterBeenTriedToActived && !vsapiAC.equalsIgnoreCase("") )
		{
			if( 0 != checkACcode(1, vsapiAC, request))
		    {
		    	return -1;
		    }
	    	setSessionObject(request, "wizardProduct_vsapiPr", vsapiAC);
	    }
		//SPS AC
		String oldspsAC = (String)getSessionObject(request, "wizardProduct_spsPr");
		setSessionObject(request, "wizardProduct_spsPr_Old", oldspsAC);
		if( !spsAC.equalsIgnoreCase(oldspsAC) && !prefilterBeenTriedToActived && !spsAC.equalsIgnoreCase("") )
		{
			if( 0 != checkACcode(2, spsAC, request))
		    {
		    	return -1;
		    }
	    	setSessionObject(request, "wizardProduct_spsPr", spsAC);
	    }
		//IBE AC
		String oldibeAC = (String)getSessionObject(request, "wizardProduct_ibePr");
		setSessionObject(request, "wizardProduct_ibePr_Old", oldibeAC);
		if( !ibeAC.equalsIgnoreCase(oldibeAC) && !ibeAC.equalsIgnoreCase("") )
	    {
			if( 0 != checkACcode(5, ibeAC, request))
		    {
		    	return -1;
		    }
	    	setSessionObject(request, "wizardProduct_ibePr", ibeAC);
	    }
		//Compliance AC
		String oldcomplianceAC = (String)getSessionObject(request, "wizardProduct_compliancePr");
		setSessionObject(request, "wizardProduct_compliancePr_Old", oldcomplianceAC);
		if( !complianceAC.equalsIgnoreCase(oldcomplianceAC) && !complianceAC.equalsIgnoreCase("") )
		{
			if( 0 != checkACcode(6, complianceAC, request))
		    {
		    	return -1;
		    }
		    setSessionObject(request, "wizardProduct_compliancePr", complianceAC);
		}
		
		// Returns 0 when every changed code passed, including when nothing changed.
		return 0;
    }

    /**
     * Shows the codes kept in the session, not the live license values, and creates imssPr when
     * missing so the prefilter registry URL can be shown.
     */
    private void writeProductForm(ActionForm form, HttpServletRequest request) {
        DynaActionForm dynaForm = (DynaActionForm)form;
        
        dynaForm.set("vsapiPr", (String)getSessionObject(request, "wizardProduct_vsapiPr"));
        dynaForm.set("spsPr", (String)getSessionObject(request, "wizardProduct_spsPr"));
        dynaForm.set("prefilterPr", (String)getSessionObject(request, "wizardProduct_prefilterPr"));
        dynaForm.set("ibePr", (String)getSessionObject(request, "wizardProduct_ibePr"));
        dynaForm.set("compliancePr", (String)getSessionObject(request, "wizardProduct_compliancePr"));
        
        ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
        	imssPr = new ImssPr(request);
        	setSessionObject(request, "imssPr", imssPr);
        }
        request.setAttribute("registryURL", imssPr.getPrefilterPr().getRegistryURL());
    }    
   
    //PU
    private void initPrValue(ActionForm form, HttpServletRequest request)
    {
    	// Refreshes imssPr from the installed licenses and seeds the five session codes from them.
    	// init calls it so that readProductForm compares user input with the current codes.
    	ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
        	imssPr = new ImssPr(request);
        	setSessionObject(request, "imssPr", imssPr);
        }
        else
        	imssPr.init(request);
        setSessionObject(request, "wizardProduct_vsapiPr", imssPr.getVsapiPr().getActivationCode());
        setSessionObject(request, "wizardProduct_spsPr", imssPr.getSpsPr().getActivationCode() );
        setSessionObject(request, "wizardProduct_prefilterPr" , imssPr.getPrefilterPr().getActivationCode());
        setSessionObject(request, "wizardProduct_ibePr", imssPr.getIbePr().getActivationCode());
        setSessionObject(request, "wizardProduct_compliancePr", imssPr.getCompliancePr().getActivationCode());
    }
    
    /**
     * Activates every license whose session code is non-empty and differs from its _Old value,
     * reloading that license afterwards. It returns true if any activation was attempted, which
     * save uses to enable scanners and restart services. The _Old keys are written by
     * readProductForm, so a non-empty code must have an _Old entry before this runs.
     */
    private boolean savePrValue(ActionForm form, HttpServletRequest request) {
		boolean ret = false;
		
		String vsapiPr = (String)getSessionObject(request, "wizardProduct_vsapiPr");
		String spsPr = (String)getSessionObject(request, "wizardProduct_spsPr");
		String prefilterPr = (String)getSessionObject(request, "wizardProduct_prefilterPr");
		String ibePr = (String)getSessionObject(request, "wizardProduct_ibePr");
		String compliancePr = (String)getSessionObject(request, "wizardProduct_compliancePr");
		
		//Get the AC code
		if( vsapiPr != null && vsapiPr.trim().length()>0 )
		{
        	vsapiPr = vsapiPr.trim().toUpperCase();
		}
		else
		{
			vsapiPr = "";
		}
		if( spsPr != null && spsPr.trim().length()>0 )
		{
        	spsPr = spsPr.trim().toUpperCase();
		}
		else
		{
			spsPr = "";
		}
		if( prefilterPr != null && prefilterPr.trim().length()>0 )
		{
        	prefilterPr = prefilterPr.trim().toUpperCase();
		}
		else
		{
			prefilterPr = "";
		}
		if( ibePr != null && ibePr.trim().length()>0 )
		{
        	ibePr = ibePr.trim().toUpperCase();
		}
		else
		{
			ibePr = "";
		}
		if( compliancePr != null && compliancePr.trim().length()>0 )
		{
        	compliancePr = compliancePr.trim().toUpperCase();
		}
		else
		{
			compliancePr = "";
		}
		
		// imssPr is reloaded so each activation starts from the installed state.
		ImssPr imssPr = (ImssPr)getSessionObject(request, "imssPr");
        if (imssPr == null)
        {
        	imssPr = new ImssPr(request);
        	setSessionObject(request, "imssPr", imssPr);
        }
        else
        	imssPr.init(request);
		
	   	TmLicense prefilterLic = imssPr.getPrefilterPr();
	   	String prefilterPrOld = (String)getSessionObject(request, "wizardProduct_prefilterPr_Old");
	   	if( prefilterPr.length()>0 && !prefilterPrOld.equalsIgnoreCase(prefilterPr))
	   	{
	   		// 0 means success. Outside the Japan build, a successful prefilter activation also
	   		// reloads types 1, 2 and 3 and returns at once, skipping the other licenses. Otherwise
	   		// the prefilter license is reloaded and the rest continue.
	   		if( prefilterLic.activate(4, prefilterPr)==0 )
	   		{
	   			imssPr.reload(request, 4);
	   			if (!ImssPrDAO.checkIfJapanBuild())
	   			{
	   				imssPr.reload(request, 1);
	   				imssPr.reload(request, 2);
	   				imssPr.reload(request, 3);
	   				return true;
	   			}
		   	}
	   		imssPr.reload(request, 4);
	   		ret = true;
	   	}
		
   		TmLicense vsapiLic = imssPr.getVsapiPr();
   		String vsapiPrOld = (String)getSessionObject(request, "wizardProduct_vsapiPr_Old");
   		if( vsapiPr.length()>0 && !vsapiPrOld.equalsIgnoreCase(vsapiPr))
   		{
   			// The results of these activations are not checked; an attempt alone makes the method
   			// return true.
   			vsapiLic.activate(1, vsapiPr);
   			imssPr.reload(request, 1);
   			ret = true;
   		}
   		
   		TmLicense spsLic = imssPr.getSpsPr();
   		String spsPrOld = (String)getSessionObject(request, "wizardProduct_spsPr_Old");
   		if( spsPr.length()>0 && !spsPrOld.equalsIgnoreCase(spsPr))
   		{
   			spsLic.activate(2, spsPr);
   			imssPr.reload(request, 2);
   			ret = true;
   		}
   		
   		TmLicense ibeLic = imssPr.getIbePr();
   		String ibePrOld = (String)getSessionObject(request, "wizardProduct_ibePr_Old");
   		if( ibePr.length()>0 && !ibePrOld.equalsIgnoreCase(ibePr))
   		{
   			ibeLic.activate(5, ibePr);
   			imssPr.reload(request, 5);
   			ret = true;
   		}
   		
   		TmLicense complianceLic = imssPr.getCompliancePr();
   		String compliancePrOld = (String)getSessionObject(request, "wizardProduct_compliancePr_Old");
   		if( compliancePr.length()>0 && !compliancePrOld.equalsIgnoreCase(compliancePr))
   		{
   			complianceLic.activate(6, compliancePr);
   			imssPr.reload(request, 6);
   			ret = true;
   		}      	
   		
   		return ret;
	}
    
 
	/**
	 * Checks one activation code for license type 1, 2, 4, 5 or 6. A fresh ImssPr replaces the
	 * session one. A code equal to the installed one returns 0 at once. Otherwise, when that
	 * license is working or the code is not empty, the code goes to PrJNI.checkACcode and is
	 * activated. A nonzero result is returned, with a localized message for the known codes.
	 */
	private int checkACcode(int type, String ac, HttpServletRequest request)
	{
		debugLog.debug("Enter checkACcode() in WizardAction");
		ImssPr imssPr = new ImssPr(request);
        setSessionObject(request, "imssPr", imssPr);
		int ret = 0;
		if( (type==1 && imssPr.getVsapiPr().getActivationCode().equals(ac))
		   ||(type==2 && imssPr.getSpsPr().getActivationCode().equals(ac))
		   ||(type==4 && imssPr.getPrefilterPr().getActivationCode().equals(ac))
		   ||(type==5 && imssPr.getIbePr().getActivationCode().equals(ac))
		   ||(type==6 && imssPr.getCompliancePr().getActivationCode().equals(ac)) 
		  )
		{
			// same AC as the current one, nothing to check
			return ret;
		}
		
		// check the AC when the license is working or an AC was entered
		if( (type==1 && imssPr.getVsapiPr().isworking())
		|| (type==2 && imssPr.getSpsPr().isworking())
	  	|| (type==5 && imssPr.getIbePr().isworking()) 	
	  	|| (type==6 && imssPr.getCompliancePr().isworking())
	  	|| (type==4 && imssPr.getPrefilterPr().isworking())
	  	|| ac.length()>0 )
	  	{
			ret = PrJNI.checkACcode(type, ac);
			// Activation goes through the vsapi license object, with the type passed to pick the
			// license it applies to.
			imssPr.getVsapiPr().activate(type, ac);
	  	}
		debugLog.debug("check AC code ["+type+":"+ac+"]. result:" +ret);
		// The key is the type prefix plus the error code suffix; for example, type 5 with 401
		// gives "errors.pr.ibe.invalidAC". Any type other than 1, 2, 4 or 5 uses the compliance
		// prefix.
		if (ret != 0) {
			debugLog.error("activate ac "+ac+" failed.");

			String errMsgPrefix = "errors.pr.";
			if( type == 1 )
			{
				errMsgPrefix = errMsgPrefix + "vsapi.";
			}
			else if( type == 2 )
			{
				errMsgPrefix = errMsgPrefix + "sps.";
			}else if( type == 4 )
			{
				errMsgPrefix = errMsgPrefix + "prefilter.";
			} else if (type == 5) {
				errMsgPrefix = errMsgPrefix + "ibe.";
			} else {
				errMsgPrefix = errMsgPrefix + "compliance.";
			}
			
			// Codes that are not listed set no message but are still returned as failures, so the
			// page stays without explaining why.
			switch (ret) {
			case 403:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "dupAC"));
				break;

			case 401:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "invalidAC"));
				break;

			case 404:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "expiredTrial"));
				break;
			case 405:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "notActivated"));
				break;
			case 406:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "enterRK"));
				break;
			case 411:
				request.setAttribute("wizPrACErr", errorsRB.getMessage(getLocale(request), errMsgPrefix + "multiTrial"));
				break;
			default:
				break;
			}
		}

		return ret;
	}
	
    /**
     * Starts an unmanaged thread for each call. It runs a full LdapCacheSync and then deletes its
     * LDIF file. Nothing waits for it or reports its result, so save finishes before the sync
     * does.
     */
    private void triggerLdapCacheSync()
    {
    	new Thread(
    			new Runnable() 
    			{
					@Override
					public void run() 
					{
						LdapCacheSync ldap_sync = new LdapCacheSync();
		                ldap_sync.sync(true, true, true, false);
						ldap_sync.clear_ldif_file();
					}
    			}
    	).start();    	
    }    
}
