/*
 * A Struts action that lets an administrator edit a list of LDAP server entries held in the HTTP
 * session, then write that list to the stored configuration and synchronize it. executeAction
 * picks a handler from the mapping parameter. ldapList builds the session list from stored
 * settings, choosing how by the ini value sync_status. addLdap or editLdap stage one entry under
 * "ldapTempSetting" and "ldapEditOrAdd", and save tests that entry and merges it into the list.
 * saveAndSyn writes every entry to LDAP_TEMP_ sections and starts a background thread; with at
 * most one enabled server, processSyncResult applies the list at once, rewriting LDAP_SVR_
 * sections, adjusting dependent settings and restarting services.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.modelobjects.admin.AdminDAO;
import com.pelsavio.imss.ui.modelobjects.admin.AdminSummary;
import com.pelsavio.imss.ui.modelobjects.admin.AdminUser;
import com.pelsavio.imss.ui.modelobjects.admin.EUQLdapDAO;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.IMSACommonDAO;
import com.pelsavio.imss.ui.modelobjects.common.IMSAComponent;
import com.pelsavio.imss.ui.modelobjects.common.INIFile;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.EuqJNI;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.jni.SystemMonitorJNI;
import com.pelsavio.imss.ui.modelobjects.prefilter.PrefilterDAO;
import com.pelsavio.imss.ui.modelobjects.prefilter.client.CommonParams;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;
import com.pelsavio.imss.ui.modelobjects.system.LdapServerList;
import com.pelsavio.imss.ui.modelobjects.system.MultiLDAPInterface;
import com.pelsavio.imss.ui.modelobjects.system.Postfix;
import com.pelsavio.imss.ui.modelobjects.system.PostfixDAO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Every handler relies on SystemBaseAction for its session helpers (getSessionObject,
 * setSessionObject, removeSessionObject), genErrors, debugLog, the resource bundles and rootPath.
 */
public class ConnLDAPAction extends SystemBaseAction {
	/**
	 * The mapping parameter selects the handler and is compared without regard to case. Any value
	 * not listed here forwards to "success" and does no work.
	 */
	public ActionForward executeAction(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter executeAction() in ConnLDAPAction.");
		String subAction = mapping.getParameter();

		if (subAction.equalsIgnoreCase("init"))
			return init(mapping,form,request, response);
		
		else if (subAction.equalsIgnoreCase("sort"))
			return sort(mapping, form, request, response);
		
		else if (subAction.equalsIgnoreCase("addLdap"))
			return addLdap(mapping, form, request, response);
		
		else if (subAction.equalsIgnoreCase("saveandSyn")) {
			// Only saveandSyn goes through modifyPermissionCheck. A non-null forward from it is
			// returned instead of the save, so the list is written only when the check returns
			// null.
			ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
			return ( actforward == null ? saveAndSyn(mapping, form, request, response) : actforward );
		} else if (subAction.equalsIgnoreCase("edit"))
			return editLdap(mapping , form, request, response);
		
		else if (subAction.equalsIgnoreCase("save"))
			return save(mapping ,form, request, response);
	
		else if (subAction.equalsIgnoreCase("ldapList"))
			return ldapList(mapping ,form, request, response);
		
		else if (subAction.equalsIgnoreCase("delete"))
			return delete(mapping, form, request, response);
		
		else if (subAction.equalsIgnoreCase("statuslist"))
			return statuslist(mapping, form, request, response);
		
		else if (subAction.equalsIgnoreCase("cancelSave"))
			return cancelSave(mapping, form, request, response);
			
		else {
			return mapping.findForward("success");
		}
	}	
	
	/**
	 * Dropping both the sync status and the cached list makes the next ldapList call read the
	 * status again and rebuild the list from stored settings, not from a stale session copy.
	 */
	public ActionForward init(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		removeSessionObject(request, "syncStatus");
		removeSessionObject(request, "ldapServerList");
		clearWarningMsg(request);
		return mapping.findForward("success");
	}
	
	public ActionForward ldapList(ActionMapping mapping ,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter ldapList() in ConnLDAPAction.");
		
		// When the ini flag ldap_sched_sync is "yes", the cached list is dropped so that it is
		// reloaded below. The flag is then cleared whatever its value, so one setting of the flag
		// causes only one reload.
		StringBuffer value = new StringBuffer();		
		GlobalSettingDAO.getGlobalSetting("ldap_sched_sync", value, "ldap-cache", "imss.ini");
		if(value.length() > 0 && value.toString().equals("yes")){
			removeSessionObject(request, "ldapServerList");	
		}
		GlobalSettingDAO.saveGlobalSetting("ldap_sched_sync", "", "ldap-cache", "imss.ini");	
		
		// With no status in the session, getSyncStatus maps the ini value sync_status to "",
		// "synchronizing" or "fail" and stores that string, which is read back here.
		String sync_status = (String) getSessionObject(request, "syncStatus");
		if (null == sync_status) {
			getSyncStatus(request);
			
			sync_status = (String) getSessionObject(request, "syncStatus");
		}
		// This may be null, for example right after init or cancelSave. Each branch below either
		// replaces it or fills a new list when it is null.
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		StringBuffer saveErr = new StringBuffer("");
		
		// After a failed synchronization the session list is thrown away and rebuilt from the
		// stored configuration. sync_status is reset to "0" and the session status to "", so the
		// failure message appears on one request only.
		if(sync_status.equals("fail")){// return localmachine's current setting.
			ArrayList ldapServersDetail = new ArrayList();
			MultiLDAPInterface.getLdapServerList(ldapServersDetail, request.getLocale());
			
			ldapServerlist = new LdapServerList();
			ldapServerlist.setLdapList(ldapServersDetail);	
			//sort by ip address default
			ldapServerlist.setSortType("address");
			ldapServerlist.setSortDirection(1);
			ldapServerlist.sortBy("address");
			
			setSessionObject(request, "ldapServerList", ldapServerlist);
			// Writing "0" here means that a later getSyncStatus yields "", and the page then takes
			// the normal branch.
			GlobalSettingDAO.saveGlobalSetting("sync_status", "0" , "ldap-cache", "imss.ini");
			setSessionObject(request, "syncStatus", "");
			genErrors(request, "changeOK", "errors.sys.conn.ldap.syncFailure");
			request.setAttribute("saveErr", saveErr.toString());
			
			return mapping.findForward("success");
		}else if(sync_status.equals("synchronizing")){
			if (null == ldapServerlist) {
				ldapServerlist = new LdapServerList();
				// This relies on a new LdapServerList returning a list object that the following
				// call fills in place.
				ArrayList ldapServersDetail = ldapServerlist.getLdapList();
				MultiLDAPInterface.getTempLdapsList(ldapServersDetail);			
			}
			
			ldapServerlist.setSortType("address");
			ldapServerlist.setSortDirection(1);
			ldapServerlist.sortBy("address");
			
			setSessionObject(request, "ldapServerList", ldapServerlist);
			genErrors(request, "changeOK", "errors.sys.conn.ldap.synchronizing");
			request.setAttribute("saveErr", saveErr.toString());
			
			return mapping.findForward("success");
		}else{
			if (null == ldapServerlist) {
				ldapServerlist = new LdapServerList();
				ArrayList ldapServersDetail = ldapServerlist.getLdapList();
				MultiLDAPInterface.getLdapServerList(ldapServersDetail, request.getLocale());
			}
			
			ArrayList ldapServersDetail = ldapServerlist.getLdapList();
			// Counts the enabled entries in the edited list and keeps the last enabled one. When
			// exactly one is enabled, ldapEnabled is that entry.
			int numEnabledLdap = 0;
			ConnLDAP ldapEnabled = null;
			
			for (Iterator itor = ldapServersDetail.iterator(); itor.hasNext();) {
				ConnLDAP ldap = (ConnLDAP) itor.next();
				
				if (ldap.isEnable()) {
					ldapEnabled = ldap;
					numEnabledLdap++;
				}
			}
			
			// The stored configuration is read here so that the edited list can be compared with
			// what is active now. The warnings below depend on both.
			boolean orig_ldap_enabled = MultiLDAPInterface.hasEnable();
			ArrayList orig_ldap_list = new ArrayList();
			MultiLDAPInterface.getEnabledLdapServerList(orig_ldap_list, request.getLocale());
			
			// Stale warning flags are cleared before they are recomputed, so flags from an earlier
			// request do not stay on the page.
			removeSessionObject(request, "warnPostfix"); // reset the warnings
			removeSessionObject(request, "warnEUQ");
			removeSessionObject(request, "warnEUQSSO");
			removeSessionObject(request, "warnEUQKerbSSO");
			
			// The Postfix warning applies only when the edit would disable every server while the
			// stored configuration still has one enabled.
			if (numEnabledLdap == 0 && orig_ldap_enabled)
				warnPostfix(request);
			
			// The EUQ warnings are checked only when exactly one server is enabled in the stored
			// configuration. If the edit leaves zero or two or more enabled, warnEUQ runs. If it
			// leaves one, a type other than "0" or "6" raises the SSO warning and "simple"
			// authentication raises the Kerberos SSO warning. processSyncResult makes the same
			// tests when it disables those modes.
			if (orig_ldap_list.size() == 1) {
				if (numEnabledLdap != 1)
					warnEUQ(request);
				else {
					if (!ldapEnabled.getValue("LDAP_type").equals("0") && 
						!ldapEnabled.getValue("LDAP_type").equals("6"))
						warnEUQSSO(request);
					
					if (ldapEnabled.getValue("authentication").equals("simple"))
						warnEUQKerbSSO(request);
				}
			}
			
			// The list is sorted again by address with direction 1 on every load, so an order
			// chosen earlier through sort is not kept.
			ldapServerlist.setSortType("address");
			ldapServerlist.setSortDirection(1);
			ldapServerlist.sortBy("address");
			
			setSessionObject(request, "ldapServerList", ldapServerlist);		
			
			return mapping.findForward("success");
		}
	}
	
	/**
	 * A fresh ConnLDAP supplies the default values for the form. Marking the staged entry as "add"
	 * makes save append the new entry instead of updating an existing one.
	 */
	public ActionForward addLdap(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter addLdap() in ConnLDAPAction.");
		
		ConnLDAP ct = new ConnLDAP();
		WriteFrom(form, ct);	
		setSessionObject(request, "ldapTempSetting", ct);		
		setSessionObject(request, "ldapEditOrAdd", "add");
		
		return mapping.findForward("success");
	}
	
	/**
	 * The index refers to the session list in its current sorted order. A non-numeric index throws
	 * NumberFormatException, and an index at or past the end forwards to "failure".
	 */
	public ActionForward editLdap(ActionMapping mapping ,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter editLdap() in ConnLDAPAction.");
		
		// The session list must already exist, normally created by ldapList, because getLdapList
		// is called on it without a null check.
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		ArrayList ldapList = ldapServerlist.getLdapList();
	
		String selectedLdap = request.getParameter("index");
		int index = Integer.parseInt(selectedLdap);
		debugLog.debug("Current ldap index: " + index);
		if (null == ldapList || index >= ldapList.size())
			return mapping.findForward("failure");
		
		ConnLDAP ldap = (ConnLDAP) ldapList.get(index);
		WriteFrom(form,ldap);
		setSessionObject(request, "ldapEditOrAdd", "edit");
		// The staged object is the same entry that is held in the list, so an "edit" save can
		// update it in place through readForm.
		setSessionObject(request, "ldapTempSetting", ldap);	
	
		return mapping.findForward("success");
	}
	
	/**
	 * The type parameter is passed to sortBy unchanged. The session list must already exist.
	 */
	public ActionForward sort(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String type =  request.getParameter("type");;
		debugLog.debug("Enter sortLdap() in ConnLDAPAction,sortType=" + type +".");
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		
		ldapServerlist.sortBy(type);
		setSessionObject(request, "ldapServerList", ldapServerlist);
		
		return mapping.findForward("success");
	}
	
	/**
	 * selectedLdap "a" removes every entry. Otherwise it lists positions separated by the letter
	 * b. For example, "0b2" on a four-entry list keeps the entries that were at positions 1 and 3.
	 */
	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		debugLog.debug("Enter deleteLdap() in ConnLDAPAction.");
	
		String selectedLdap = request.getParameter("selectedLdap");
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		ArrayList ldapList = ldapServerlist.getLdapList();
		
		ArrayList ldaptemp = new ArrayList();
		
		if (null != selectedLdap) {
			if (selectedLdap.equals("a")) 
				ldapList.clear();
			else {
				ArrayList toDelete = new ArrayList();
				String[] temp = selectedLdap.split("b");
				for (String i : temp)
					toDelete.add(i);
				
				// Surviving entries are copied into a new list, so removing one entry does not
				// shift the indices of the others. A non-numeric position throws
				// NumberFormatException.
				for (int j=0; j<ldapList.size(); j++) {
					boolean flag = true;
					for (Iterator itor = toDelete.iterator(); itor.hasNext();) {
						String tmpdel = (String) itor.next();
						if (j==Integer.parseInt(tmpdel))
							flag = false;
					}
					
					if (flag)
						ldaptemp.add(ldapList.get(j));
				}			
			}
		}
		
		// This can set the session flag warnPrefilter, which synchronizing later reads to decide
		// whether recipient schedule sync is disabled.
		warnPrefilter(request);
		
		ldapServerlist.setLdapList(ldaptemp);		
		setSessionObject(request, "ldapServerList", ldapServerlist);
		
		return mapping.findForward("success");
	}
	
	public ActionForward statuslist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter statuslist() in ConnLDAPAction.");
		
		getSyncStatus(request);
		
		return mapping.findForward("success");
	}
	
	/**
	 * A missing sync_status is seeded with "0" and written back. The value "1" maps to
	 * "synchronizing", "2" maps to "fail", and "0" or any other value maps to "". The method
	 * always returns true.
	 */
	public boolean getSyncStatus(HttpServletRequest request) {
		StringBuffer value = new StringBuffer();
		String sync_result = "";
		GlobalSettingDAO.getGlobalSetting("sync_status", value, "ldap-cache", "imss.ini");
		if (value.length() <= 0) {
			value.append("0");
			GlobalSettingDAO.saveGlobalSetting("sync_status", value.toString(), "ldap-cache", "imss.ini");
		}
		
		if(value.toString().equals("0"))
			sync_result = "";
		else if(value.toString().equals("1"))
			sync_result = "synchronizing";
		else if(value.toString().equals("2"))
			sync_result = "fail";
		
		setSessionObject(request, "syncStatus", sync_result);
		
		return true;
	}
	
	public ActionForward saveAndSyn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter Save&Synchronize in ConnLDAPAction.");
	
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		ArrayList ldapList = ldapServerlist.getLdapList();
		
		StringBuffer saveErr = new StringBuffer("");
		
		// The size limit allows 20 entries; a list of 21 forwards to "failure" before anything is
		// written.
		if (ldapList == null ) {
			genErrors(request, "changeOK", "errors.sys.conn.ldap.syncNoLdap");
			request.setAttribute("saveErr", saveErr.toString());
			clearWarningMsg(request);
			
			return mapping.findForward("failure");
		}

		if (ldapList.size() > 20) {
			genErrors(request, "changeOK", "errors.sys.conn.ldap.ldapServerTooMuch");
			request.setAttribute("saveErr", saveErr.toString());
			clearWarningMsg(request);
			
			return mapping.findForward("failure");
		}
		
		ConnLDAP ldap;
		int enabled_num = 0;
		for (Iterator itor = ldapList.iterator(); itor.hasNext();) {
			ldap = (ConnLDAP) itor.next();
			if (ldap.isEnable())
				enabled_num ++;
		}
		
		// With two or more enabled servers the result is not known until the background sync
		// finishes. Those entries are marked "synchronizing", and a message says so. With one or
		// zero enabled, synchronizing applies the list before this method returns.
		if (enabled_num > 1) {
			for (Iterator itor = ldapList.iterator(); itor.hasNext();) {
				ldap = (ConnLDAP) itor.next();
				if (ldap.isEnable())
					ldap.setLastUpdateTime("synchronizing");
			}
			
			genErrors(request, "changeOK", "errors.sys.conn.ldap.synchronizing");
			request.setAttribute("saveErr", saveErr.toString());
		}
		
		// The change event is logged before the list is written, so it is recorded even if a later
		// step throws.
		logUiEvt(uiEvtRB.getMessage(request.getLocale(), "ui.log.ldap.changed"));
		
		synchronizing(ldapList, request);	
	
		return mapping.findForward("success");
	}
	
	/**
	 * Writes the session list through the same path as saveAndSyn, but without the null check, the
	 * size check or the "synchronizing" marking, and then clears the warnings.
	 */
	public ActionForward callSynchronizing(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter Save&Synchronize in ConnLDAPAction.");
	
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		ArrayList ldapList = ldapServerlist.getLdapList();
		
		synchronizing(ldapList, request);

		clearWarningMsg(request);		
		
		return mapping.findForward("success");
	}
	
	/**
	 * Only the edited list and the warnings are dropped, so ldapList reloads the stored
	 * configuration. ldapTempSetting and ldapEditOrAdd stay in the session.
	 */
	public ActionForward cancelSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter cancelSave in ConnLDAPAction.");
	
		removeSessionObject(request, "ldapServerList");
		clearWarningMsg(request);

		return mapping.findForward("success");
	}
	
	/**
	 * A new entry is filled from the form and validated. If it changed, its enabled hosts are
	 * tested. The result is then merged into the session list, appended for "add" or copied into
	 * the staged entry for "edit".
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		debugLog.debug("Enter save() in ConnLDAPAction.");
		StringBuffer saveErr = new StringBuffer("");
		
		ConnLDAP oldLdap = (ConnLDAP)getSessionObject(request, "ldapTempSetting");
		
		ConnLDAP ct = new ConnLDAP();
		
		// With no staged entry, nothing is saved and the forward is still "success"; only a debug
		// message records it.
		if (null == oldLdap) {
			debugLog.debug("can't find the LDAP setting in session, and can't save it.");
			return mapping.findForward("success");
		}
		
		// The staged entry's true admin password is set on the new entry first. readForm then
		// applies the form's AdminPwd through the same setter.
		if (oldLdap.getTrueAdminPassword() != null)
			ct.setAdminPassword(oldLdap.getTrueAdminPassword());

		readForm(form,ct);
		ct.setLocale(getLocale(request));
		// ConnLDAP.isValid decides which form input is acceptable. If it fails, the forward is
		// "error" and no connection is tried.
		if (!ct.isValid(request))
			return mapping.findForward("error");			

		// Any failed test leaves the whole labelled block through "break changed" with saveErr
		// set. The remaining tests, the realm step and warnPrefilter are then skipped, and the
		// error path below runs.
		changed:
		if (ct.isChanged()) {
				try {
					// A non-numeric LDAP_type throws here. The catch at the end of this block
					// turns it into a saveErr entry.
					int venderType = Integer.parseInt(ct.getValue("LDAP_type"));
					// authType is 0 for "simple" authentication and 1 for any other method, and it
					// is passed to every JNI test call below.
					int authType = 0;
					if (!ct.getValue("authentication").equalsIgnoreCase("simple")) {
						authType = 1;
						
						// For non-simple authentication, the Kerberos configuration is generated
						// and the AD server name is saved. Then default_domain is written to the
						// entry's first section, and the configuration is generated again after
						// that write.
						Utility.generateKerberoConf(ct, rootPath);
						Utility.saveADServerName(ct);
						
						SystemMonitorJNI.updateGlobalSetting(ct.getStrSection1(), "default_domain", ct.getValue("default_domain"));
						
						Utility.generateKerberoConf(ct, rootPath);
						
						// If the global value server-spn exists but imss.ini under IMSS_HOME lacks
						// that key, the key is added through SystemMonitorJNI. A negative result
						// is only logged and does not stop the save.
						StringBuffer spn = new StringBuffer();
						String str_name = "server-spn";				
						String str_section = "LDAP-Setting";
						
						GlobalSettingDAO.getGlobalSetting(str_name, spn, str_section, "imss.ini");
						if (spn.toString().length() > 0) {
							// When the environment variable IMSS_HOME is unset, a fixed install
							// directory is used instead.
							String imss_home = System.getenv("IMSS_HOME");
							if (imss_home == null) {
								debugLog.debug("no IMSS_HOME is defined, use /opt/trend/imss");
								imss_home = "/opt/trend/imss";
							}
	
							String ini_file = imss_home + "/config/imss.ini";
							
							if (INIFile.getItem(ini_file, str_section, str_name) == null) {//we need to add the key item
								if (SystemMonitorJNI.updateGlobalSetting(str_section, str_name, spn.toString()) < 0)
									debugLog.error("Error when update global setting for " + str_name
										+ " to " + spn.toString());
							}
						}					
					}
					
					// The first server is tested only when it is enabled. A bind with userDN and
					// the true password, both encoded as UTF-8 bytes, must return 0, or the save
					// stops with the test1.failed message.
					if (ct.getValue("enable").equalsIgnoreCase("yes")) {
						debugLog.debug("begin connect test for LDAP1");
						int ret = -1;
						// A non-numeric port throws NumberFormatException, which the outer catch
						// records in saveErr.
						int port = Integer.parseInt(ct.getValue("port"));
						//try to connect
						try {
							ret = LdapJNI.authenticateUTF8(venderType, authType, 
												ct.getValue("host"),
												port,
												ct.getValue("userDN").getBytes("UTF-8"), 
												ct.getTrueAdminPassword().getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							 ret = -1;//failed to do authentication
							 debugLog.debug("error when do authentication for " + ct.getValue("host") + " : " + e.toString());
						}
						
						if (ret != 0) {
							saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test1.failed"));
							break changed;
						}
						
						// check every configured baseDN
						if (venderType != 1
						|| ( ct.getValue("baseDN") != null
							&&ct.getValue("baseDN").trim().length() > 0)) {
							StringBuffer errorBaseDNs = new StringBuffer();
							String[] baseDNs = ct.getValue("baseDN").split("\\|");
							for (String baseDN:baseDNs) {
								ret = LdapJNI.checkBaseDN(venderType, authType,
										ct.getValue("host"),
										port,
										ct.getValue("userDN"),
										ct.getTrueAdminPassword(),
										baseDN);
								// Failures are gathered as quoted names followed by ", ". For
								// example, two bad DNs a and b give "a", "b", with a trailing
								// separator that is removed below.
								if (ret != 0)
									errorBaseDNs.append("\"" + baseDN + "\", ");
							}
							
							// Deleting the last two characters strips the trailing ", ", so
							// "\"x\", " becomes "\"x\"" before it fills the invalidBaseDN1
							// message.
							if (ret != 0 || errorBaseDNs.length() != 0) {
								errorBaseDNs.delete(errorBaseDNs.length() - 2, errorBaseDNs.length());
								saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN1", errorBaseDNs.toString()));
								break changed;
							}
						}
						debugLog.debug("finish connect test for LDAP1 [" + ret + "]");
					}
					
					// The second server is tested the same way, with host_2 and port_2 but the
					// same userDN, password and baseDN list, and with the messages test2.failed
					// and invalidBaseDN2.
					if (ct.getValue("enable_2").equalsIgnoreCase("yes")) {
						debugLog.debug("begin connect test for LDAP2");
						int ret = -1;
						int port = Integer.parseInt(ct.getValue("port_2"));
						//try to connect
						try {
							ret = LdapJNI.authenticateUTF8(venderType, authType, 
												ct.getValue("host_2"), 
												port,
												ct.getValue("userDN").getBytes("UTF-8"), 
												ct.getTrueAdminPassword().getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							 ret = -1;
							 debugLog.debug("error when do authentication for " + ct.getValue("host_2") + " : " + e.toString());
						}
						
						if (ret != 0) {
							// The separator is the four characters backslash, r, backslash, n, not
							// a real line break. This matches the way BaseName is encoded for the
							// page.
							if(saveErr.length() >0) saveErr.append("\\r\\n");
							saveErr.append(systemRB.getMessage(getLocale(request), "sys.conn.ldap.test2.failed"));
							break changed;
						}
						
						// check every configured baseDN
						if (saveErr.length() >0) saveErr.append("\\r\\n");
						if (venderType != 1
						|| ( ct.getValue("baseDN") != null
							&&ct.getValue("baseDN").trim().length() > 0)) {
							StringBuffer errorBaseDNs = new StringBuffer();
							String[] baseDNs = ct.getValue("baseDN").split("\\|");
							for (String baseDN:baseDNs) {
								ret = LdapJNI.checkBaseDN(venderType, authType,
										ct.getValue("host_2"),
										port,
										ct.getValue("userDN"),
										ct.getTrueAdminPassword(),
										baseDN);
								if (ret != 0)
									errorBaseDNs.append("\"" + baseDN + "\", ");
							}
							
							if (ret != 0 || errorBaseDNs.length() != 0) {
								errorBaseDNs.delete(errorBaseDNs.length() - 2, errorBaseDNs.length());
								saveErr.append(errorsRB.getMessage(getLocale(request), "errors.sys.conn.ldap.invalidBaseDN2", errorBaseDNs.toString()));
								break changed;
							}
						}
						
						debugLog.debug("finish connect test for LDAP2 [" + ret + "]");
					}
					// The realm is stored upper-case with the server's settings (ConnLDAP keeps it
					// in its Kerberos map, so it is read from there).
					ct.mapSetting1.put("default_realm", ct.getValue("default_realm").toUpperCase());
				} catch (Exception e) {
					if (saveErr.length() > 0)
						saveErr.append("\\r\\n");
					saveErr.append(e.getMessage());
					debugLog.debug(e.getMessage());
				}
			
			// The prefilter warning is set only for a changed entry whose tests all passed.
			if (saveErr.length() == 0)
				warnPrefilter(request);
		} // end changed		
			
		// On failure, BaseName is refilled from the entry and the page gets saveErr. The staged
		// entry and the edit mode stay in the session so that the user can correct the form and
		// save again.
		if (saveErr.length() > 0) {
			DynaActionForm dynaForm = (DynaActionForm)form;
			// replaceAll turns each "|" into the literal text backslash-r-backslash-n. For
			// example, "dc=a|dc=b" becomes dc=a\r\ndc=b with real backslashes.
			dynaForm.set("BaseName", ct.getValue("baseDN").replaceAll("\\|", "\\\\r\\\\n"));
			
			request.setAttribute("saveErr", saveErr.toString());
			return mapping.findForward("error");
		}
					
		// The displayed status follows the entry's enable flag.
		ct.setStatus(ct.isEnable());
		
		// The session list must exist here; it is used without a null check.
		LdapServerList ldapServerlist = (LdapServerList)getSessionObject(request, "ldapServerList");
		ArrayList ldapList = ldapServerlist.getLdapList();
		
		String editStatus = (String)getSessionObject(request, "ldapEditOrAdd");
		debugLog.debug("Status of LDAP OP: " + editStatus);
		
		// For "add" the new entry is appended. For "edit" the form is read again into the staged
		// entry, which is the same object as in the list, and ct is discarded. Any other mode
		// leaves the list unchanged.
		if("add".equals(editStatus))
			ldapList.add(ct);
	
		if("edit".equals(editStatus) )
			readForm(form, oldLdap);
		
		// The staging keys are removed after a successful save, so a later save without addLdap or
		// editLdap finds no entry and does nothing.
		removeSessionObject(request, "ldapEditOrAdd");	
		removeSessionObject(request, "ldapTempSetting"); // not used any more
		
		debugLog.debug("set server list, now server count: " + ldapList.size());
		
		ldapServerlist.setLdapList(ldapList);
		setSessionObject(request, "ldapServerList", ldapServerlist);
		
		return mapping.findForward("success");
	}

	/**
	 * Copies an entry's settings into the named form fields. The "|"-joined baseDN list is shown
	 * with literal backslash-r-backslash-n separators between its items.
	 */
	private void WriteFrom(ActionForm form,ConnLDAP ct){
		debugLog.debug("Enter WriteFrom() in ConnLDAPAction.");
	
		
		DynaActionForm dynaForm = (DynaActionForm)form;
		
		dynaForm.set("LDAPType", ct.getValue("LDAP_type"));
		dynaForm.set("EnableLDAP1",ct.getValue("enable"));
		dynaForm.set("LDAPServer1", ct.getValue("host"));
		dynaForm.set("LDAPPort1",ct.getValue("port"));
		dynaForm.set("Description",ct.getValue("description"));
		
		dynaForm.set("EnableLDAP2",ct.getValue("enable_2"));
		dynaForm.set("LDAPServer2",ct.getValue("host_2"));
		dynaForm.set("LDAPPort2",ct.getValue("port_2"));
		dynaForm.set("CacheExpiration",ct.getValue("ldap_cache_TTL_minutes"));
		dynaForm.set("AdminAccount",ct.getValue("userDN"));
		dynaForm.set("AdminPwd",ct.getAdminPassword());
		dynaForm.set("BaseName", ct.getValue("baseDN").replaceAll("\\|", "\\\\r\\\\n"));
		
		dynaForm.set("AuthMethod", ct.getValue("authentication"));
		dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
		dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
		dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
		dynaForm.set("KDCPort", ct.getValue("KDC_port"));
	}
	
	/**
	 * Copies the form back into the entry. Each field left null on the form is refilled from the
	 * entry instead.
	 */
	private void readForm(ActionForm form,ConnLDAP ct){
		debugLog.debug("Enter readForm() in ConnLDAPAction.");
	
		
		DynaActionForm dynaForm = (DynaActionForm)form;
		
		ct.setValue("LDAP_type", (String) dynaForm.get("LDAPType"));
		ct.setValue("description", (String) dynaForm.get("Description"));
		
		//set the enable status of LDAP 1
		String strV1 = (String) dynaForm.get("EnableLDAP1");
		// When EnableLDAP1 is null, host and port are not taken from the form; the entry's values
		// are copied back into the form instead.
		ct.setBoolValue("enable", strV1);
		if (strV1!=null && strV1.length()>=0) {
			ct.setValue("host", (String) dynaForm.get("LDAPServer1"));
			ct.setValue("port", (String) dynaForm.get("LDAPPort1"));
		}else{
			dynaForm.set("LDAPServer1", ct.getValue("host"));
			dynaForm.set("LDAPPort1", ct.getValue("port"));
		}
		
		//set the enable status of LDAP 2
		String strV2 = (String) dynaForm.get("EnableLDAP2");
		ct.setBoolValue("enable_2", strV2);
		if (strV2!=null && strV2.length()>=0) {
			ct.setValue("host_2", (String) dynaForm.get("LDAPServer2"));
			ct.setValue("port_2", (String) dynaForm.get("LDAPPort2"));
		}else{
			dynaForm.set("LDAPServer2", ct.getValue("host_2"));
			dynaForm.set("LDAPPort2", ct.getValue("port_2"));
		}

	
		ct.setValue("ldap_cache_TTL_minutes", (String) dynaForm.get("CacheExpiration"));
		ct.setValue("userDN", (String) dynaForm.get("AdminAccount"));
		ct.setAdminPassword((String) dynaForm.get("AdminPwd"));
		
		StringBuffer baseDNs = new StringBuffer();
		debugLog.debug("The value of BaseName from UI is " + (String)dynaForm.get("BaseName"));
		// BaseName is split on every CR or LF character, blank pieces are dropped and the rest are
		// joined with "|". For example, "dc=a\r\n\r\n dc=b " becomes "dc=a|dc=b".
		for (String baseDN:((String)dynaForm.get("BaseName")).split("[\\r\\n]")) {
			String tmp = baseDN.trim();
			
			if (tmp.length() != 0) {
				baseDNs.append(tmp);
				baseDNs.append('|');
			}
		}
		
		// Removes the single trailing "|" left by the loop. An empty BaseName stays empty.
		if (baseDNs.length() > 0)
			baseDNs.delete(baseDNs.length()-1, baseDNs.length());
		
		ct.setValue("baseDN", baseDNs.toString());
		
		debugLog.debug("The value of BaseName in ConnLDAP is " + ct.getValue("baseDN"));
		String strV3 = (String) dynaForm.get("AuthMethod");
		// A missing AuthMethod is stored as "0". The Kerberos fields are taken from the form for
		// any non-empty value other than "0", "simple" included, and the realm is upper-cased.
		// Otherwise the form is refilled from the entry.
		ct.setValue("authentication", (strV3==null || strV3.length()<=0) ? "0":strV3);
		
		if (strV3!=null && strV3.length()>0 && !strV3.equalsIgnoreCase("0")){
			ct.setValue("default_realm", ((String)dynaForm.get("KerberoAuthRealm")).toUpperCase());
			ct.setValue("default_domain", (String) dynaForm.get("DefaultDomain"));
			ct.setValue("KDC_admin_server", (String) dynaForm.get("KDCServer"));
			ct.setValue("KDC_port", (String) dynaForm.get("KDCPort"));
		}else{
			dynaForm.set("KerberoAuthRealm", ct.getValue("default_realm"));
			dynaForm.set("DefaultDomain", ct.getValue("default_domain"));
			dynaForm.set("KDCServer", ct.getValue("KDC_admin_server"));
			dynaForm.set("KDCPort", ct.getValue("KDC_port"));
		}		
	}
	
	/**
	 * getAdminSummaryList returns 1 on success. Each admin is then loaded by id, and every one not
	 * using IMSS authentication is disabled and updated. On failure only an error is logged.
	 */
	private void disable_admin_ldap_account() {
		ArrayList summaryList = new ArrayList();
		
		// disable admin accounts which from LDAP.
		if (1 == AdminDAO.getAdminSummaryList(summaryList)) {
			for (Iterator itor=summaryList.iterator(); itor.hasNext();) {
				AdminSummary adminSummary = (AdminSummary) itor.next();
				AdminUser adminUser = new AdminUser();

				adminUser.setId(adminSummary.getId());
				
				AdminDAO.queryAdmin(AdminDAO.QUERY_BY_ID, adminUser);
				
				if (!adminUser.isUsingIMSSAuth()) {
					adminUser.setEnabled(false);
					AdminDAO.updateAdmin(adminUser, false);
				}
			}
		} else
			debugLog.error("error when query database for admin account list");
	}
	
	/**
	 * On success the list becomes the live configuration, the LDAP-dependent features are adjusted
	 * and services are restarted, and sync_status returns to "0". On failure the temporary list is
	 * cleared and sync_status becomes "2", which ldapList reports once as a failure.
	 */
	private void processSyncResult(boolean successful, ArrayList ldap_list, boolean warn_prefilter, HttpSession session) {
		debugLog.debug("Entering processSyncResult of ConnLDAPAction");
		
		ConnLDAP ldap;
		int temp_num = 0;
		int enabled_num = 0;
		
		for (Iterator itor = ldap_list.iterator(); itor.hasNext();) {
			ldap = (ConnLDAP) itor.next();
			
			temp_num ++;
			
			if (ldap.isEnable())
				enabled_num ++;
		}
		
		if (successful) {
			debugLog.debug("Saving " + temp_num + " ldap servers into database");
			
			// An empty list still stores one placeholder entry with both servers disabled.
			if (temp_num == 0) {
				ldap = new ConnLDAP(0);
				ldap.setValue("enable", "no");
				ldap.setValue("enable_2", "no");
				
				MultiLDAPInterface.addLdapToDB(ldap);
			} else
				for (int i=0; i<temp_num; i++) {
					ldap = (ConnLDAP) ldap_list.get(i);
		
					// Entry i takes sections LDAP_SVR_(2i+1) and LDAP_SVR_(2i+2). For example, i=0
					// uses sections 1 and 2, and i=2 uses sections 5 and 6.
					ldap.setStrSection1("LDAP_SVR_" + (2*i+1));
					ldap.setStrSection2("LDAP_SVR_" + (2*i+2));

					MultiLDAPInterface.addLdapToDB(ldap);
				}
			
			// access_type is "1" only when two or more entries are enabled. server_num counts
			// every entry, enabled or not.
			GlobalSettingDAO.saveGlobalSetting("access_type", enabled_num > 1 ? "1" : "0", "LDAP", "imss.ini");
			GlobalSettingDAO.saveGlobalSetting("server_num", Integer.toString(temp_num), "LDAP", "imss.ini");
			MultiLDAPInterface.updateLastUpdateTime();
			
			// When the prefilter warning had been raised, every recipient schedule sync is turned
			// off.
			if (warn_prefilter)
				PrefilterDAO.disableAllRcptSchedSync();
			
			// With exactly one enabled entry, the loop stops at it, and i is stored as
			// enabled_server. For example, [off, on, off] stores "1". EUQ SSO modes that the entry
			// cannot support are disabled, and its Kerberos configuration is regenerated and
			// passed to EUQ.
			if (enabled_num == 1) {
				int i;
				for (i=0; i<temp_num; i++) {
					ldap = (ConnLDAP) ldap_list.get(i);
					if (!ldap.isEnable())
						continue;
					
					// disable the EUQ SSO mode that the enabled server does not support
					if (!ldap.getValue("LDAP_type").equals("0") &&
						!ldap.getValue("LDAP_type").equals("6")) {
						EUQLdapDAO.enableEuqSSO(false);
					} else if (ldap.getValue("authentication").equals("simple")) {
						EUQLdapDAO.enableEuqKerbSSO(false);
					}
					
					String kerbConfFile = Utility.generateKerberoConf(ldap, rootPath);
					Utility.saveADServerName(ldap);
					
					EUQLdapDAO.updateKerbConfFile(kerbConfFile);
					
					break;
				}

				GlobalSettingDAO.saveGlobalSetting("enabled_server", Integer.toString(i), "LDAP", "imss.ini");
			} else {
				// With zero or several enabled entries, EUQ is switched off, together with its SSO
				// mode, when EUQ is on and its authentication type is "ldap".
				if (EuqJNI.isEuqEnable()) {
					StringBuffer euqAuthType = new StringBuffer();
	
					// check if euq-ldap is enabled
					GlobalSettingDAO.getGlobalSetting("euq_auth_type", euqAuthType, "euq", "imss.ini");
					if ("ldap".equalsIgnoreCase(euqAuthType.toString().trim())) {
						EUQLdapDAO.enableEuqSSO(false);
						EuqJNI.disableEuq();
					}
				}

				// With none enabled, enabled_server is reset and Postfix stops rejecting unknown
				// recipients, and the scanners are notified. With several enabled, LDAP-based
				// admin accounts are disabled.
				if (enabled_num == 0) {
					GlobalSettingDAO.saveGlobalSetting("enabled_server", "0", "LDAP", "imss.ini");
					
					PostfixDAO.setPostfixFieldValue("reject_unknown_recipients", "no");
					Postfix.postSetNotifyAllScanners();
				} else if (enabled_num > 1) {//we need look for LDAP-based admin accounts and disable them.
					disable_admin_ldap_account();
				}
			}
			
			// restart dependent services
			Utility.restartService(2);
			// The restartService calls keep the order in which they are written.
			Utility.restartService(1);
			Utility.restartService(4);
			Utility.restartService(3);
			
			// The session steps are guarded because session may be null. Dropping the status and
			// the list makes the next ldapList rebuild from the stored configuration.
			if (null != session) {
				session.removeAttribute("syncStatus");
				session.removeAttribute("ldapServerList");
			}
			
			LDAPAccess.destroy();
			
			GlobalSettingDAO.saveGlobalSetting("sync_status", "0" , "ldap-cache", "imss.ini");
		} else {
			MultiLDAPInterface.clearTempList();
			if (null != session) {
				session.removeAttribute("syncStatus");
				session.removeAttribute("ldapServerList");
			}
			
			GlobalSettingDAO.saveGlobalSetting("sync_status", "2" , "ldap-cache", "imss.ini");
		}
		
		if (null != session)		
			clearWarningMsg(session);
	}
	
	/**
	 * Each entry is written to sections LDAP_TEMP_(2i+1) and LDAP_TEMP_(2i+2), and the count is
	 * stored in temp_num. The section names are set on the shared entry objects, and
	 * processSyncResult later renames them to LDAP_SVR_.
	 */
	private void synchronizing(ArrayList ldap_list, HttpServletRequest request) {
		ConnLDAP ldap;
		int temp_num = ldap_list.size();
		int enabled_num = 0;
		String warn_prefilter;
		
		HttpSession session = request.getSession(false);
		
		GlobalSettingDAO.saveGlobalSetting("temp_num", Integer.toString(temp_num), "LDAP", "imss.ini");
		for (int i=0; i<temp_num; i++) {
			ldap = (ConnLDAP) ldap_list.get(i);
			
			ldap.setStrSection1("LDAP_TEMP_" + (2*i+1));
			ldap.setStrSection2("LDAP_TEMP_" + (2*i+2));
			
			debugLog.debug("LDAP" + i + ":" + ldap.getServerAddress() + "||" + ldap.getStatus());
			MultiLDAPInterface.addLdapToDB(ldap);
			
			if (ldap.isEnable())
				enabled_num ++;
		}
		debugLog.debug("we got " + enabled_num + " LDAP servers enabled");
		
		// With several enabled entries, sync_status "1" is written and loaded into the session, so
		// ldapList shows "synchronizing" until the outcome is stored.
		if (enabled_num > 1) {
			GlobalSettingDAO.saveGlobalSetting("sync_status", "1" , "ldap-cache", "imss.ini");
			getSyncStatus(request);
		}
		
		// The thread gets its own ArrayList, so later edits to the session list do not change its
		// membership. The copy is shallow, so the ConnLDAP objects are shared.
		ArrayList ldap_list_copy = new ArrayList(ldap_list);
		warn_prefilter = (String)session.getAttribute("warnPrefilter");
		
		// The thread is started on every call. It receives the enabled count and the prefilter
		// flag taken from the session.
		Thread connLDAPSync = new Thread(new ConnLDAPActionClosure(this, enabled_num, ldap_list_copy, warn_prefilter));
		connLDAPSync.start();
		
		// With one or zero enabled entries, the result is applied here on the request thread and
		// counted as a success.
		if (enabled_num <= 1) {
			processSyncResult(true, ldap_list, (null!=warn_prefilter && warn_prefilter.equals("yes")), session);
		}
	}
	
	/**
	 * getPostfixFieldValue returns 1 on success. The flag is set only when the first value is
	 * "yes"; in every other case, read errors included, it is removed.
	 */
	private void warnPostfix(HttpServletRequest request) {
		debugLog.debug("Entering warnPostfix of ConnLDAPAction");
		
		ArrayList value = new ArrayList();
		
		if (PostfixDAO.getPostfixFieldValue("reject_unknown_recipients", value) == 1) {
			if (((String)value.get(0)).equalsIgnoreCase("yes")) {
				debugLog.debug("Postfix will be warned");
				setSessionObject(request, "warnPostfix", "yes");
				return;
			}
		} else
			debugLog.error("error when retrieving reject_unknown_recipients");
		
		removeSessionObject(request, "warnPostfix");
	}
		
	/**
	 * Only sets the flag, and only when EUQ is on and uses "ldap" authentication. ldapList clears
	 * the flag before calling this method.
	 */
	private void warnEUQ(HttpServletRequest request) {
		debugLog.debug("Enter warnEUQ of ConnLDAPAction");
		
		StringBuffer euqAuthType = new StringBuffer();
		
		if (EuqJNI.isEuqEnable()) {
			GlobalSettingDAO.getGlobalSetting("euq_auth_type", euqAuthType, "euq", "imss.ini");
			
			if (euqAuthType.toString().trim().equalsIgnoreCase("ldap")) {
				debugLog.debug("EUQ will be warned");
				setSessionObject(request, "warnEUQ", "yes");
			}
		}
	}
	
	/**
	 * Sets the flag when the euq value enable_sso is "yes", otherwise removes it.
	 */
	private void warnEUQSSO(HttpServletRequest request) {
		debugLog.debug("Enter warnEUQSSO of ConnLDAPAction");
		
		StringBuffer ssoEnabled = new StringBuffer();
		GlobalSettingDAO.getGlobalSetting("enable_sso", ssoEnabled, "euq", "imss.ini");
		
		if (ssoEnabled.toString().equalsIgnoreCase("yes"))
			setSessionObject(request, "warnEUQSSO", "yes");
		else
			removeSessionObject(request, "warnEUQSSO");
	}
	
	/**
	 * Sets the flag when the euq value enable_sso_kerberos is "yes", otherwise removes it.
	 */
	private void warnEUQKerbSSO(HttpServletRequest request) {
		debugLog.debug("Enter warnEUQKerbSSO of ConnLDAPAction");
		
		StringBuffer ssoEnabled = new StringBuffer();
		GlobalSettingDAO.getGlobalSetting("enable_sso_kerberos", ssoEnabled, "euq", "imss.ini");
		
		if (ssoEnabled.toString().equalsIgnoreCase("yes"))
			setSessionObject(request, "warnEUQKerbSSO", "yes");
		else
			removeSessionObject(request, "warnEUQKerbSSO");
	}
	
	/**
	 * Flags the prefilter only when gw_user is non-blank and at least one domain has recipient
	 * schedule sync enabled. The flag is never removed here; clearWarningMsg removes it.
	 */
	private void warnPrefilter(HttpServletRequest request) {
		debugLog.debug("Enter warnPrefilter of ConnLDAPAction");
		
		if (null != CommonParams.getGw_user() && CommonParams.getGw_user().trim().length() > 0)
			if (PrefilterDAO.getDomainsRcptSchedEnabled().size() > 0) {
				debugLog.debug("Prefilter will be warned");
				setSessionObject(request, "warnPrefilter", "yes");
			}
	}
	
	/**
	 * Removes the same five warning keys as the HttpSession overload, but through the base class
	 * helpers of the request.
	 */
	private void clearWarningMsg(HttpServletRequest request) {
		removeSessionObject(request, "warnPostfix");
		removeSessionObject(request, "warnEUQ");
		removeSessionObject(request, "warnEUQSSO");
		removeSessionObject(request, "warnEUQKerbSSO");
		removeSessionObject(request, "warnPrefilter");
	}
	
	/**
	 * This overload serves code that holds only a session, such as processSyncResult, and does
	 * nothing for a null session.
	 */
	private void clearWarningMsg(HttpSession session) {
		if (null != session) {
			session.removeAttribute("warnPostfix");
			session.removeAttribute("warnEUQ");
			session.removeAttribute("warnEUQSSO");
			session.removeAttribute("warnEUQKerbSSO");
			session.removeAttribute("warnPrefilter");
		}
	}
	
	/**
	 * Returns the IP of the first host marked as master when getHostList returns 1. Otherwise, and
	 * when no host is master, it returns the loopback address.
	 */
	private String getMasterIP() {
		ArrayList components = new ArrayList();
	
		if (1 == IMSACommonDAO.getHostList(components))
			for (Iterator itor = components.iterator(); itor.hasNext();) {
				IMSAComponent component = (IMSAComponent) itor.next();
				if (component.getIsMaster())
					return component.getIPAddress();
			}
		
		return "127.0.0.1";
	}

	/**
	 * A package-level static wrapper, so that other classes in the package can reach the private
	 * getMasterIP of a given action.
	 */
	static String masterIPOf(ConnLDAPAction action) {
		return action.getMasterIP();
	}

	/**
	 * A package-level static wrapper that passes its arguments unchanged to the private
	 * processSyncResult of the given action.
	 */
	static void reportSyncResult(ConnLDAPAction action, boolean successful, ArrayList ldap_list, boolean warn_prefilter, HttpSession session) {
		action.processSyncResult(successful, ldap_list, warn_prefilter, session);
	}
}
