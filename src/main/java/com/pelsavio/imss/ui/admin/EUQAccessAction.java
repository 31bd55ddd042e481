/*
 * Serves the admin page for end-user quarantine access. It loads the stored settings into a form,
 * searches or browses LDAP groups, stages group additions and removals, saves everything, and
 * accepts an uploaded Kerberos keytab. executeAction runs on every request: it publishes the LDAP
 * and auth-type flags, caches a keytab principal in the session, then dispatches on the mapping
 * parameter, and process dispatches again on the form's actionType. Four session lists carry state
 * between requests: tmpLdapGrps for query results, selectedLdapGrps, addLdapGrps and
 * deleteLdapGrps. initSearch creates and clears these lists, so it must run in a session before
 * the other handlers touch them. save applies the staged lists, derives a digest URL from the
 * principal, restarts services and drops the cached principal.
 */
package com.pelsavio.imss.ui.admin;

import com.pelsavio.imss.ui.modelobjects.admin.EUQLdapDAO;
import com.pelsavio.imss.ui.modelobjects.admin.KeytabDAO;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.summary.ServerStatus;
import com.pelsavio.imss.ui.modelobjects.summary.SysMonitorDAO;
import com.pelsavio.imss.ui.modelobjects.system.ConnNTP;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * The action class for the end-user quarantine access settings.
 */
public class EUQAccessAction extends AdminBaseAction
{
    /**
     * Request attributes and the session principal are prepared before dispatch, so every
     * sub-action's page sees them. The mapping parameter must be non-null because the first
     * comparison calls equalsIgnoreCase on it. An unrecognised value falls through to the success
     * forward with no further work.
     */
    public ActionForward executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                       HttpServletResponse response)throws Exception
    {
        debugLog.debug("Enter executeAction() in EUQAccessAction.");
        
        String subAction = mapping.getParameter();
        debugLog.info("subAction='" +subAction+ "' in executeAction().");
        
        LDAPAccess.destroy();
        LDAPAccess ldapAccess = LDAPAccess.getInstance();
        // ldapIsAD is true only for a non-null, enabled instance whose vendor type is 0 or 6. A
        // null instance, a disabled one or any other vendor type sets it false.
        if(ldapAccess != null &&
           ldapAccess.isEnabled() &&
           (ldapAccess.getVenderType()==0 ||
            ldapAccess.getVenderType()==6))
        {
            request.setAttribute("ldapIsAD", true);
            debugLog.debug("ldapIsAD=true");
            
            // kerbAuth is set only inside the ldapIsAD branch, so when ldapIsAD is false the
            // attribute is absent rather than false. Auth mode 1 is the only value that sets it
            // true.
            if (ldapAccess.getAuthMode() == 1)
            {
	                request.setAttribute("kerbAuth", true);
	                debugLog.debug("kerbAuth=true");
            }
            else
            {
                request.setAttribute("kerbAuth", false);
                debugLog.debug("kerbAuth=false");
            }
        }
        else
        {
            request.setAttribute("ldapIsAD", false);
            debugLog.debug("ldapIsAD=false");
        }
        
        // get euq auth type from ini file
        StringBuffer euqAuthTypeBuffer = new StringBuffer();
        GlobalSettingDAO.getGlobalSetting("euq_auth_type", euqAuthTypeBuffer, "euq", "imss.ini");
        String euqAuthType = euqAuthTypeBuffer.toString().trim();
        // A missing or whitespace-only setting trims to an empty string and defaults to ldap, so
        // the page always receives a non-empty auth type.
        if ("".equalsIgnoreCase(euqAuthType))
        {
        		euqAuthType = "ldap";
        }
        request.setAttribute("euqAuthType", euqAuthType);
        debugLog.debug("euqAuthType=" + euqAuthType);
        
        // cache the keytab principal in the session
        if( null == getSessionObject(request, "euqSSOPrincipal"))
        {
        	// The keytab is read only when the session holds no principal yet. A null result is
        	// not stored, so later requests repeat the lookup until one is found or uploadKeytab
        	// stores one.
        	KeytabDAO keytab = new KeytabDAO();
        	String principal =	keytab.get_principal();
        	if (null != principal)
        	{
        		setSessionObject(request, "euqSSOPrincipal", principal);
        	}
        }

        // do different action according to subAction
        if (subAction.equalsIgnoreCase("initSearch"))
        {
            // initSearch, process and uploadKeytab are the only sub-actions with handlers, and
            // matching ignores case.
            return initSearch(mapping, form, request, response);
        }
        if (subAction.equalsIgnoreCase("process"))
        {
            return process(mapping, form, request, response);
        }
        
        // set euq keytab file
        if (subAction.equalsIgnoreCase("uploadKeytab"))
        {
        		return uploadKeytab(mapping, form, request, response);
        }

        //if the subAction type is nothing to do, return success
        return mapping.findForward("success");
    }

    
    /**
     * The form's actionType picks the handler. Each search/browse pair shares one handler, which
     * then sets euqAdminMode from the prefix so the page reopens in the panel it came from.
     * actionType must be non-null; an unknown value returns success without changing anything.
     */
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response)throws Exception
    {
        debugLog.debug("Enter process() in EUQAccessAction.");

        // get actionType from form
        String actionType = (String)((DynaActionForm)form).get("actionType");
        debugLog.info("actionType in form='" +actionType+ "' in process().");
        
        // do different action according to actionType
        if (actionType.equalsIgnoreCase("search"))
        {
            return search(mapping, form, request, response);
        }
        if ( actionType.equalsIgnoreCase("switchToSearch") || 
             actionType.equalsIgnoreCase("switchToBrowse") )
        {
            return ldapQuerySwitch(mapping, form, request, response);
        }
        if ( actionType.equalsIgnoreCase("searchAdd") ||
             actionType.equalsIgnoreCase("browseAdd") )
        {
            return add(mapping, form, request, response);
        }
        if ( actionType.equalsIgnoreCase("searchDelete") ||
             actionType.equalsIgnoreCase("browseDelete") )
        {
            return delete(mapping, form, request, response);
        }
        if ( actionType.equalsIgnoreCase("searchSave") ||
             actionType.equalsIgnoreCase("browseSave") )
        {
            return save(mapping, form, request, response);
        }

        //if the actionType type is nothing to do, return success
        return mapping.findForward("success");
    }

    
    
    public ActionForward initSearch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response)throws Exception
    {
        /* init admin mode to search */
        request.setAttribute("euqAdminMode", "search");
        
        // init parameters to get EUQ setting
        boolean[] enabled = new boolean[2];
        // Each array is an out parameter filled by getEUQSettings or getMailAttr. enabled holds
        // access at index 0 and deliver at 1, and enableSSO holds the SSO, NTLM and Kerberos flags
        // at 0, 1 and 2, as the form filling below reads them.
        boolean[] enableSSO = new boolean[3];
        boolean[] enableProxyAddr = new boolean[1];
        int[] keepDays = new int[1];
        int[] adminNotSpam = new int[1];
        boolean[] enableAll = new boolean[1];
        int[] maxApprovedSenders = new int[1];
        StringBuffer loginMsg = new StringBuffer();

        // init session variables
        ArrayList tmpLdapGrps = (ArrayList)getSessionObject(request, "tmpLdapGrps");
        // The four session lists are created on first use and then cleared, not replaced. The same
        // ArrayList objects therefore stay in the session, and the other handlers, which fetch
        // them without a null check, edit them in place. Opening the page this way discards any
        // unsaved staged adds and deletes.
        if( tmpLdapGrps==null )
        {
            tmpLdapGrps = new ArrayList();
            setSessionObject(request, "tmpLdapGrps", tmpLdapGrps);
        }
        tmpLdapGrps.clear();
        ArrayList selectedLdapGrps =  (ArrayList)getSessionObject(request, "selectedLdapGrps");
        if( selectedLdapGrps==null )
        {
            selectedLdapGrps = new ArrayList();
            setSessionObject(request, "selectedLdapGrps", selectedLdapGrps);
        }
        selectedLdapGrps.clear();
        ArrayList deleteLdapList = (ArrayList)getSessionObject(request, "deleteLdapGrps");
        if( deleteLdapList==null )
        {
            deleteLdapList = new ArrayList();
            setSessionObject(request, "deleteLdapGrps", deleteLdapList);
        }
        deleteLdapList.clear();
        ArrayList addLdapList = (ArrayList)getSessionObject(request, "addLdapGrps");
        if( addLdapList==null )
        {
            addLdapList = new ArrayList();
            setSessionObject(request, "addLdapGrps", addLdapList);
        }
        addLdapList.clear();
        
        // get current EUQ setting from DB
        if( EUQLdapDAO.getEUQSettings(enabled, enableSSO, keepDays, loginMsg, maxApprovedSenders, enableAll,
                                      selectedLdapGrps, adminNotSpam)!=1 )
        {
            // getEUQSettings returns 1 on success. On any other result the failure is only logged,
            // and the form is still filled from the arrays, which keep their defaults of false, 0
            // and an empty message unless the call wrote into them.
            debugLog.error("Get euq setting failed in EUQAccessAction!");
        }
        debugLog.debug("Get euq settings: enabled="+enabled[0]+", enableSSO="+enableSSO[0]+
                       ", loginMsg='"+loginMsg+"', maxApprovedSenders="+maxApprovedSenders[0]);
        // getMailAttr follows the same convention: only 1 means success. A failure is just logged,
        // and the proxy-address flag keeps its default of false unless the call set it.
        if( EUQLdapDAO.getMailAttr(enableProxyAddr)!=1 )
        {
            debugLog.error("Get mail_attr failed in EUQAccessAction!");
        }
        debugLog.debug("Get mail_attr from db, enable proxyAddresses="+enableProxyAddr[0]);

        // fill EUQ setting to form
        ((DynaActionForm)form).set("enableAccess", Boolean.valueOf(enabled[0]));  //enableAccess in form
        ((DynaActionForm)form).set("enableSSO", Boolean.valueOf(enableSSO[0]));   //enableSSO in form        
        ((DynaActionForm)form).set("enableNtlm", Boolean.valueOf(enableSSO[1]));   //enableNtlm in form        
        ((DynaActionForm)form).set("enableKerberos", Boolean.valueOf(enableSSO[2]));   //enableKerberos in form 
        ((DynaActionForm)form).set("enableDeliver", Boolean.valueOf(enabled[1])); //enableDeliver in form
        ((DynaActionForm)form).set("keepDays", Integer.valueOf(keepDays[0]));     //keepDays in form
        ((DynaActionForm)form).set("enableProxyAddr", Boolean.valueOf(enableProxyAddr[0])); //enableProxyAddr in form
        // A stored value of 0 means off. Any other value checks the box and is kept in
        // adminNotSpam_Ctrl so that save can write the same number back. On 0 the control field
        // keeps whatever the form already held.
        if(adminNotSpam[0]==0)
        {
            ((DynaActionForm)form).set("adminNotSpam", Boolean.valueOf(false)); //adminNotSpam in form
        }
        else
        {
            ((DynaActionForm)form).set("adminNotSpam", Boolean.valueOf(true)); //adminNotSpam in form
            ((DynaActionForm)form).set("adminNotSpam_Ctrl", Integer.valueOf(adminNotSpam[0])); //adminNotSpam_Ctrl in form
        }
        ((DynaActionForm)form).set("maxApprovedSenders", Integer.valueOf(maxApprovedSenders[0]));
        ((DynaActionForm)form).set("euqLoginMsg", loginMsg.toString());           //euqLoginMsg in form
        ((DynaActionForm)form).set("enableAll", Boolean.valueOf(enableAll[0]));

        // [euq][dl maintain]
        ((DynaActionForm)form).set("enableDlMaintain", EuqJNI.isDlMaintainEnable());

        return mapping.findForward("success");
    }

    public ActionForward search(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response)throws Exception
    {
        /* init admin mode to search */
        request.setAttribute("euqAdminMode", "search");
        
        // get searchString from form
        String searchString = ((String)((DynaActionForm)form).get("ldapSearchString")).trim();

        // A trailing wildcard is appended unless one is already there. So sales becomes sales*,
        // sales* is unchanged, and an empty search string becomes *.
        if( searchString.length() == 0 || searchString.charAt(searchString.length()-1) != '*' )
        {
            searchString += "*";
        }
        
        // get session variable
        ArrayList tmpLdapGrps = (ArrayList)getSessionObject(request, "tmpLdapGrps");
        // tmpLdapGrps must already exist in the session, which initSearch ensures. Clearing it
        // first means a disabled LDAP leaves the page with no results from the previous query.
        tmpLdapGrps.clear();
        
        // query ldap
        LDAPAccess ldapAccess = LDAPAccess.getInstance();
        if( ldapAccess!=null && ldapAccess.isEnabled() )       
        {
            // The native search receives the query as UTF-8 bytes, so non-ASCII group names are
            // sent in that encoding.
            byte[] content = searchString.getBytes("UTF-8");
            int error=0;
            if( (error=LdapJNI.searchLDAPUTF8(ldapAccess, content, true, tmpLdapGrps)) != 0 )
            {
                // Only codes 206 and 207 produce a page message, mapped to the size-limit and
                // time-limit texts. Any other non-zero code returns without one.
                if(error==206)
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
                if(error==207)
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));

                // Every outcome of this method forwards to success; errors reach the page only
                // through the errorMsg attribute.
                return mapping.findForward("success");
            }
        }

        return mapping.findForward("success");
    }


    /**
     * The current query results are cleared in both modes. Switching to search leaves the list
     * empty until the next search. Only the switch to browse queries LDAP, passing the stored
     * vendor, auth mode, host, port, credentials and base DN and filling tmpLdapGrps with the
     * results.
     */
    public ActionForward ldapQuerySwitch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                         HttpServletResponse response)throws Exception
    {
        // get actionType from form
        String actionType = (String)((DynaActionForm)form).get("actionType");
        debugLog.debug("enabled="+(Boolean)((DynaActionForm)form).get("enableAccess"));

        // get session variable
        ArrayList tmpLdapGrps = (ArrayList)getSessionObject(request, "tmpLdapGrps");

        // switch between search and browse modes
        tmpLdapGrps.clear();
        if( actionType.equalsIgnoreCase("switchToSearch") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "search");
        }
        else if( actionType.equalsIgnoreCase("switchToBrowse") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "browse");
            
            // get ldap settings
            LDAPAccess ldapAccess = LDAPAccess.getInstance();
            // With LDAP absent or disabled, the page opens in browse mode with an empty list and
            // no error.
            if( ldapAccess==null ||
                !ldapAccess.isEnabled() )
            {
                return mapping.findForward("success");
            }

            // query ldap
            int error=0;
            if(   (error=LdapJNI.browseLDAP(ldapAccess.getVenderType(), ldapAccess.getAuthMode(),
                                            ldapAccess.getHost(), ldapAccess.getPort(),
                                            ldapAccess.getUsername(), ldapAccess.getPassword(),
                                            ldapAccess.getBaseDN(), true, tmpLdapGrps))!= 0 )
            {
                // The same 206 and 207 message mapping as in search applies here; other non-zero
                // codes return silently.
                if(error==206)
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
                if(error==207)
                    request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
                
                return mapping.findForward("success");
            }
        }

        return mapping.findForward("success");
    }

    
    /**
     * Groups chosen from the query results move into the selected list, and the net change against
     * what was loaded is recorded. A group staged for deletion in this session is simply unstaged;
     * any other new group is staged for addition. Example: a loaded group G that the user deleted
     * sits in deleteLdapGrps, and adding G again removes it from that list while leaving
     * addLdapGrps untouched, so saving changes nothing for G.
     */
    public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                             HttpServletResponse response)throws Exception
    {
        // get actionType from form
        String actionType = (String)((DynaActionForm)form).get("actionType");
 
        // get selected ldap group String[] from form
        String[] selected = (String[])((DynaActionForm)form).get("ldapGrpSelected");
 
        // get session variable
        ArrayList selectedLdapGrps = (ArrayList)getSessionObject(request, "selectedLdapGrps");
        ArrayList deleteLdapList = (ArrayList)getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList)getSessionObject(request, "addLdapGrps");
        // copy new selected ldap group string to selectedLdapGrps
        for(int i=0; i<selected.length; i++)
        {
            // Groups already selected are skipped, so picking the same group twice never stages a
            // duplicate add. ldapGrpSelected must be non-null, since its length is read.
            if( !selectedLdapGrps.contains(selected[i]) )
            {
                selectedLdapGrps.add(selected[i]);
                if( deleteLdapList.contains(selected[i]) )
                {
                    deleteLdapList.remove(selected[i]);
                }
                else
                {
                    addLdapList.add(selected[i]);
                }
            }
        }
        
        // The page mode follows the actionType prefix; the same pattern closes delete and save.
        if( actionType.equalsIgnoreCase("searchAdd") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "search");
        }
        else if( actionType.equalsIgnoreCase("browseAdd") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "browse");
        }

        return mapping.findForward("success");
    }

    
    /**
     * Groups are removed from the selected list by position, using the index strings posted in
     * selectedDeleteGroups, mirroring add. Removing a group that is only staged for addition
     * unstages it; removing a loaded group stages it for deletion.
     */
    public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response)throws Exception
    {
        // get actionType from form
        String actionType = (String)((DynaActionForm)form).get("actionType");
        
        // get session variable
        ArrayList selectedLdapGrps = (ArrayList)getSessionObject(request, "selectedLdapGrps");
        ArrayList deleteLdapList = (ArrayList)getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList)getSessionObject(request, "addLdapGrps");

        // delete selected string
        String[] selectedDeleteGroups = (String[])((DynaActionForm)form).get("selectedDeleteGroups");
        for(int i=0; i<selectedDeleteGroups.length; i++)
        {
            int deleteLdap = Utility.getIntFromStr(selectedDeleteGroups[i]);
            // Each removal shifts later entries left by one, so the i-th posted index is reduced
            // by i. This holds only when the indexes arrive in ascending order. Example: with [A,
            // B, C, D] and indexes 1 and 3, the first pass removes B and leaves [A, C, D], and the
            // second uses 3 - 1 = 2 and removes D.
            deleteLdap -= i;
            String deleteLdapStr = (String)selectedLdapGrps.get(deleteLdap);
            // deleteLdap is a primitive int, so this calls the by-index remove, not
            // remove(Object).
            selectedLdapGrps.remove(deleteLdap);
            if(addLdapList.contains(deleteLdapStr))
            {
                addLdapList.remove(deleteLdapStr);
            }
            else
            {
                deleteLdapList.add(deleteLdapStr);
            }
        }
        ((DynaActionForm)form).set("selectedDeleteGroups", null);

        // selectedDeleteGroups was reset to null just above, so the same indexes are not applied
        // again on a later post that reuses the form.
        if( actionType.equalsIgnoreCase("searchDelete") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "search");
        }
        else if( actionType.equalsIgnoreCase("browseDelete") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "browse");
        }

        return mapping.findForward("success");
    }

    
    /**
     * The login message is validated first, then the checkboxes are read. Kerberos is reconciled
     * with the available principal and the digest URL, and dl maintenance is toggled if it
     * changed. The EUQ settings are written with the staged group changes, followed by the mail
     * attribute setting. Finally services are restarted and the cached principal is dropped.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                              HttpServletResponse response)throws Exception
    {
        // get actionType from form
        String actionType = (String)((DynaActionForm)form).get("actionType");
        // get login msg text from form
        String loginMsg = (String)((DynaActionForm)form).get("euqLoginMsg");

        // Messages longer than 1000 characters are rejected before anything is written: 1000
        // passes and 1001 fails. On failure the page goes to the failure forward in search mode,
        // and all settings and staged lists stay unchanged.
        if( loginMsg.length() > 1000 )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "search");
            
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "error.admin.euq.longLoginMsg"));
            
            return mapping.findForward("failure");
        }

        // get session variable
        ArrayList deleteLdapList = (ArrayList)getSessionObject(request, "deleteLdapGrps");
        ArrayList addLdapList = (ArrayList)getSessionObject(request, "addLdapGrps");

        // the checkbox controls
        boolean enabled;
        // A checkbox field may be null in the form, so this and each flag below treat null as
        // false and otherwise use the posted value.
        if( (Boolean)((DynaActionForm)form).get("enableAccess")==null )
            enabled = false;
        else 
            enabled = (Boolean)((DynaActionForm)form).get("enableAccess");

        boolean ntlmEnabled;
        if( (Boolean)((DynaActionForm)form).get("enableNtlm")==null )
        	ntlmEnabled = false;
        else
        	ntlmEnabled = (Boolean)((DynaActionForm)form).get("enableNtlm");

        /* EUQ Kerberos */
        boolean kerbEnabled;
        if( (Boolean)((DynaActionForm)form).get("enableKerberos")==null )
        	kerbEnabled = false;
        else
        {
        	kerbEnabled = (Boolean)((DynaActionForm)form).get("enableKerberos");
        	// Turning Kerberos on needs a principal. The session value is tried first, then the
        	// keytab is read again. If both are null, Kerberos is switched off for this save and
        	// euq_kerberos_off tells the page why.
        	if (kerbEnabled) //If kerberos is enabled, make sure a principal is available
        	{
        		String euq_principal = (String)getSessionObject(request, "euqSSOPrincipal");
        		if (null == euq_principal)//If principal not available for any reason.
        		{
        			/**
        			 * try reload keytab
        			 */
        			KeytabDAO keytab = new KeytabDAO();
        			euq_principal = keytab.get_principal();
        		}
        		if (null == euq_principal)
        		{
        			kerbEnabled = false;
        			request.setAttribute("euq_kerberos_off", "yes");
        			debugLog.debug("Cannot find principal for EUQ");
        		}

        		/**
        		 * save the digest url derived from the principal
        		 */
        		if (null != euq_principal)
        		{
        			debugLog.debug("Saving principal into database: " + euq_principal);
        			// With a principal available, the digest URL is recomputed from it by
        			// updateDigestURL.
        			updateDigestURL(euq_principal);
        		}
        	}
        	
        }
        // kerbEnabled is tested again here because the principal check above may have cleared it.
        // In that case, or when the box was unchecked, the else branch stores an empty digest URL.
        if(kerbEnabled)
        {
        	debugLog.debug("kerberos SSO is enabled");
        	ConnNTP  ntp = new  ConnNTP();
        	ntp.setLocale(getLocale(request));
        	// With Kerberos on, the NTP section of imss.ini is loaded, and ntp_setting=off is set
        	// for the page when enable_ntp is no. The save goes ahead either way.
        	GlobalSettingDAO.getGlobalSetting(ntp.mapSetting,"imss.ini", "NTP_Setting" );
	        if(ntp.isValid())
	        {
	        	if(ntp.getValue("enable_ntp").equalsIgnoreCase("no"))
	        	{
	        		request.setAttribute("ntp_setting", "off");
	        	}

	        }
        }
        else
        {
        	updateDigestURL("");
        }

        // The stored SSO flag is derived from the NTLM and Kerberos flags rather than from an
        // enableSSO form field, so it is true when either flag survives the checks above.
        boolean enableSSO = ntlmEnabled || kerbEnabled;
        
        boolean enableProxyAddr;
        if( (Boolean)((DynaActionForm)form).get("enableProxyAddr")==null )
            enableProxyAddr = false;
        else
            enableProxyAddr = (Boolean)((DynaActionForm)form).get("enableProxyAddr");

        boolean enableDeliver;
        if( (Boolean)((DynaActionForm)form).get("enableDeliver")==null )
            enableDeliver = false;
        else
            enableDeliver = (Boolean)((DynaActionForm)form).get("enableDeliver");

        boolean enableAll;
        if( (Boolean)((DynaActionForm)form).get("enableAll")==null )
            enableAll = false;
        else
            enableAll = (Boolean)((DynaActionForm)form).get("enableAll");
        

        debugLog.debug("enableAccess="+(Boolean)((DynaActionForm)form).get("enableAccess"));

        // keepDays and maxApprovedSenders are unboxed directly, so the form must always supply
        // them; a null would throw here.
        int keepDays = ((Integer)((DynaActionForm)form).get("keepDays")).intValue();

        int adminNotSpam_Flag = 0;
        Boolean adminNotSpam;
        if( (Boolean)((DynaActionForm)form).get("adminNotSpam")==null )
            adminNotSpam = false; 
        else
            adminNotSpam = (Boolean)((DynaActionForm)form).get("adminNotSpam");
        // adminNotSpam_Flag stays 0 unless the box is checked and a control value was posted. That
        // number is then saved as is, matching how initSearch reads a non-zero value back as
        // checked.
        if(adminNotSpam && (Integer)((DynaActionForm)form).get("adminNotSpam_Ctrl") != null)
            adminNotSpam_Flag = (Integer)((DynaActionForm)form).get("adminNotSpam_Ctrl");

        int maxApprovedList = ((Integer)((DynaActionForm)form).get("maxApprovedSenders")).intValue();

        // [euq][dl maintain]
        boolean enableDlMaintain;
        if( (Boolean)((DynaActionForm)form).get("enableDlMaintain")==null )
            enableDlMaintain = false;
        else
            enableDlMaintain = (Boolean)((DynaActionForm)form).get("enableDlMaintain");
        debugLog.debug("enable_dl_maintain=" + enableDlMaintain);
        // The native enable or disable call runs only when the posted value differs from the
        // current state. The UI event log records success when it returned 0 and failure
        // otherwise.
        if (enableDlMaintain != EuqJNI.isDlMaintainEnable())
        {
        	int rtn = 0;
        	if(enableDlMaintain)
        		rtn = EuqJNI.enableDlMaintain();
        	else
        		rtn = EuqJNI.disableDlMaintain();
        	
        	if(rtn != 0)
        	{
        		debugLog.error("enable/disable euq dl maintain failed (" + rtn + ")");
        		genErrors(request, "changeOK", "errors.saveSuccess");
        	}
        	
            logUiEvt(uiEvtRB.getMessage(getLocale(request), "ui.log.modifyDlMaintainSetting",(rtn==0)?s_resSucess:s_resFailed));
        }

        // The pending add and delete lists are applied here and cleared only after a successful
        // save, so unsaved edits are kept when the save fails.
        if( EUQLdapDAO.setEUQSettings(enabled, enableSSO, ntlmEnabled, kerbEnabled, enableDeliver, keepDays,
        														  loginMsg, maxApprovedList, enableAll,
                                      addLdapList, deleteLdapList, adminNotSpam_Flag)!=1 )
        {
            // A failure here does not stop the mail attribute save, the service restarts or the
            // principal removal below; only the errorMsg attribute reports it.
            debugLog.error("Save euq setting failed in EUQAccessAction!");
            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.saveFailure"));
        }
        else
        {
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.modifyEuqSetting"));  
            genErrors(request, "changeOK", "errors.saveSuccess");
            // clear session variable
            deleteLdapList.clear();
            addLdapList.clear();
        }
        // setMailAttr runs whatever setEUQSettings returned. When both succeed, the EUQ change
        // event and the success message are logged a second time.
        if( EUQLdapDAO.setMailAttr(enableProxyAddr)!=1 )
        {
            debugLog.error("Save 'mail_attr' setting failed in EUQAccessAction!");
        }
        else
        {
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.modifyEuqSetting"));  
            genErrors(request, "changeOK", "errors.saveSuccess");
        }

        if ( actionType.equalsIgnoreCase("searchSave") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "search");
        }
        else if ( actionType.equalsIgnoreCase("browseSave") )
        {
            /* set admin mode */
            request.setAttribute("euqAdminMode", "browse");
        }
        
        // restart the affected services after saving the settings
        Utility.restartService(3);     
        // Services 3 and 4 are restarted after every save that passes the message-length check,
        // whether or not the writes above succeeded.
        Utility.restartService(4);     

        /* remove the session temporary principal */
        request.getSession().removeAttribute("euqSSOPrincipal"); 
            
        // The cached principal was removed from the session just above, so the next request reads
        // it from the keytab again in executeAction. This handler forwards to save, unlike the
        // success forward used by the others.
        return mapping.findForward("save");
    }
    
    /**
     * Accepts an uploaded keytab of 1 to 10240 bytes and writes it to keytab.tmp under WEB-INF. It
     * then hands that path to KeytabDAO.save for checking. On success it caches the principal,
     * registers the installed keytab and restarts service 3. With no file in the form it just
     * returns success.
     */
    public ActionForward uploadKeytab(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    													HttpServletResponse response)throws Exception
    {
    	
    		/* Get the FormFile from the Request */
    		FormFile formFile = (FormFile
    						) ((DynaActionForm) form).get("keytabFile"); 

    		if (formFile != null) {
    				
    				long fileSize = formFile.getFileSize();
    				// Example: an empty file of 0 bytes or a file of 10241 bytes sets invalidFile
    				// and is never written to disk, while a file of exactly 10240 bytes is
    				// accepted.
    				if (fileSize <= 0 || fileSize > MAX_KEYTAB_FILE_SIZE)
    				{
    						request.setAttribute("invalidFile", "yes");
    						debugLog.info("Wrong keytab file size : " + fileSize);
    						return mapping.findForward("success");   			    		   		
    				}
    				
    				// Now get the bytes of this form file from the memory.
    				byte[] bytes = formFile.getFileData( );
    				ServletContext servletContext = getServlet().getServletContext();
    				String savePath = servletContext.getRealPath("/WEB-INF");
    				String fileName = "keytab.tmp"; // Get the file name.
    				debugLog.debug("Saving uploaded file to: " + savePath);
    				
    				//Save the file to a temporary file
    				File uploadedFile = new File(savePath, fileName);
    				RandomAccessFile raf = new RandomAccessFile(uploadedFile,"rw");
    				raf.write(bytes);
    				raf.close();
    				
    				//check keytab file, and get the username from keytab
    				String file_path = uploadedFile.getAbsolutePath();
    				KeytabDAO keytab = new KeytabDAO();    				
    				// Each save status becomes a request attribute for the page. SAVE_OK exposes
    				// euq_principal, SAVE_BAD_FORMAT reuses invalidFile as the size check does,
    				// and any other value sets euqKerbEnableFailed.
    				int save_status = keytab.save(file_path);
    				if(save_status == KeytabDAO.SAVE_OK)
    				{
    					String principal = keytab.get_principal();
    					//Save the principal into the session
    					setSessionObject(request, "euqSSOPrincipal", principal);
    					// The principal is also stored in the session, so a later save with
    					// Kerberos checked finds it without reading the keytab again.
    					request.setAttribute("euq_principal", principal);
    					debugLog.info("Find principal: " + principal);
    					//Register the keytab
    					EUQLdapDAO.updateKeyTab(KeytabDAO.installedKeytab().getPath());
    					// The registered path is that of the installed keytab rather than the
    					// temporary copy, which is deleted below.
    					Utility.restartService(3);	
    				}
    				else if( save_status == KeytabDAO.SAVE_BAD_FORMAT)
    				{
    					request.setAttribute("invalidFile", "yes");
    					debugLog.info("Wrong keytab file format");    					    					
    				}
    				else
    				{
    					request.setAttribute("euqKerbEnableFailed", "yes");
    					debugLog.error("Error when saving keytab file: " + save_status);
    				}
    				// The temporary copy is removed whatever save returned.
    				if (uploadedFile.exists()) {
    					debugLog.debug("Deleting uploaded file: " + savePath);
    					uploadedFile.delete();
    				} else {
    					debugLog.debug(file_path + " does not exist, no need to delete");
    				}
    		}
    		
    		return mapping.findForward("success");
    	
    }
    
    //Set digest URL
    private void updateDigestURL(String principal)
    {
    		// Computes the digest URL from a Kerberos principal and always writes it to
    		// euq_digest_url in imss.ini. The URL stays empty for a null or empty principal, a
    		// missing EUQ master, a malformed principal, a failed lookup or a host that does not
    		// resolve to the master's address.
    		String digest_url = "";
    		if (null != principal && principal.length() > 0)
    		{
    				//Retrieve the EUQ master's ip
    				String euq_master_ip = null;

    				ArrayList<ServerStatus> server_list = new ArrayList<ServerStatus>();
    				if (SysMonitorDAO.getServerList(server_list) == 1)
    				{
    					for(ServerStatus server: server_list)
    					{	
    						// The first server flagged as EUQ master wins. If the server list
    						// cannot be read, meaning a result other than 1, the master IP stays
    						// null.
    						if (server.isEuqMaster())
    						{
    							euq_master_ip = server.getIP();
    							break;
    						}
    					}
    				}

    				if (null != euq_master_ip)
    				{
    					debugLog.debug("Find euq master : " + euq_master_ip);
    					int host_start = principal.indexOf('/') + 1;
    					int host_end = principal.indexOf('@');
    					// Requiring host_end > host_start also rejects an '@' before the '/' and
    					// an empty host such as HTTP/@REALM, where both values are 5.
    					if ( host_start > 0  && host_end > 0 && host_end > host_start)
    					{
    						String host_name = principal.substring(host_start, host_end);
    						debugLog.debug("Retrieving host name [" + host_name + "] from principal: "
    									+ principal);
    						//Get all ip-address and compare to the master
    						try {
								InetAddress[] addresses = InetAddress.getAllByName(host_name);
								for (InetAddress address: addresses)
								{
									debugLog.debug("Resolving " + host_name + " getting: " + address);
									// InetAddress.toString returns the host name, a '/', then the
									// literal address, so the text after '/' is the IP compared
									// with the master's IP string.
									String host_ip = address.toString();
									int index = host_ip.indexOf('/');
									String ip = host_ip.substring(index + 1);
									// The host name becomes the digest URL only if one of its
									// resolved addresses equals the master's IP exactly as text;
									// otherwise digest_url stays empty.
									if (ip.equals(euq_master_ip))
									{
										digest_url = host_name;
										break;
									}
								}
								
										
							} catch (Exception e) {
								// Any lookup failure, such as an unknown host, is logged and
								// leaves the digest URL empty, and that empty value is still saved
								// below.
								debugLog.error("Error when getting ip from host name: " + host_name);
							}
    		
    					}
    					else {
							debugLog.error("Error format of SPN: " + principal);
    					}

    				}
    				else {
    					debugLog.error("Cannot get euq master ip, empty euq_digest_url");
					}

    		}
    		//Save to ini file
    		GlobalSettingDAO.saveGlobalSetting("euq_digest_url",digest_url,"euq", "imss.ini");
    }
    
    /**
     * The upper bound in bytes for uploaded keytabs is 10 * 1024 = 10240, and uploadKeytab also
     * rejects sizes of zero or less.
     */
    private final int MAX_KEYTAB_FILE_SIZE = 10 * 1024; //Max file size 10k
}
