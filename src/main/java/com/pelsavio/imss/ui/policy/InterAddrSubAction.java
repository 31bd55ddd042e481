/*
 * Keeps an editable list of internal addresses in the HTTP session and serves the Struts actions
 * that change it. The list holds InterAddress entries of two kinds: group entries, which are names
 * typed in or imported, and LDAP entries, which are names picked from an LDAP search. Additions
 * and removals are only flagged on the entries (add, delete, none) until save hands the whole list
 * to InterAddrDAO and reloads it. init or initForWazard must run first, because the other list
 * actions do nothing when no list is stored under the session key. A second session list, cleared
 * by ldap and search, holds the latest LDAP search result.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.policy.InterAddrDAO;
import com.pelsavio.imss.ui.modelobjects.policy.InterAddress;
import com.pelsavio.imss.ui.modelobjects.system.LDAPAccess;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * All actions are static and take the session key from the caller, so the same code serves lists
 * kept under different keys.
 */
public class InterAddrSubAction extends BaseObject{

	/**
	 * Type codes stored in each InterAddress: group entries come from typed or imported names,
	 * LDAP entries from selected search results.
	 */
	static int ADDRTYPE_GROUP = 0;
	static int ADDRTYPE_LDAP = 1;
	static int INVALID_ADDRTYPE = -1;
	
	/**
	 * Returns null when either argument is null or the request has no session, since
	 * getSession(false) never creates one.
	 */
	protected static Object getSessionObject(HttpServletRequest request, String objName){
		Object retObj = null;
		
		if (request == null || objName == null)
			return retObj;
        
		HttpSession session = request.getSession(false);        
        if (session != null) {        	
        	retObj = session.getAttribute(objName);
        }
		
		return retObj;
	}
	
	/**
	 * Does nothing when any argument is null or no session exists, so a caller that creates a new
	 * list in that case goes on working with a list that is not stored.
	 */
	protected static void setSessionObject(HttpServletRequest request, String name, Object obj){
		
		if (request == null || obj == null || name == null)
			return;
        
		HttpSession session = request.getSession(false);        
        if (session != null) {        	
        	session.setAttribute(name, obj);
        }		        
	}

    /**
     * Initializes domain name list and reloads it from the database.
     * If it had been initialized,
     * 	 clear its content not create new one, or session attribute will be updated
     */
    public static ActionForward init(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response, String sessionKey) throws Exception
    {
                            
    	debugLog.debug("Enter init() in InterAddrSubAction");                     
                            
    	// The cast throws ClassCastException if the key holds anything other than an ArrayList.
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        // Reusing the stored list keeps the same object in the session, so anything already
        // holding it sees the reloaded content.
        if (domainList == null) {
        	domainList = new ArrayList();
        	setSessionObject(request, sessionKey, domainList);
        }
        
        //clear content before getting from DB
        domainList.clear();
        
        // 		Get values from DB 
        InterAddrDAO.getDomainList(domainList);
      
        
        return mapping.findForward("success");
    }
    
    /**
     * Initializes domain name list from the database only if it is not in the session yet;
     * an existing list is left unchanged.
     */
    public static ActionForward initForWazard(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response, String sessionKey) throws Exception
    {
                            
    	debugLog.debug("Enter init() in InterAddrSubAction");                     
                            
    	// Unlike init, an existing list keeps its pending add and delete flags, and the database
    	// is read only when the key holds nothing.
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        if (domainList == null) {
        	domainList = new ArrayList();
        	setSessionObject(request, sessionKey, domainList);
        
        
	        //clear content before getting from DB
	        domainList.clear();
	        
//	       Get values from DB 
	        InterAddrDAO.getDomainList(domainList);
        }
        
        return mapping.findForward("success");
    }
    
    public static ActionForward domain(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception
    {
        return mapping.findForward("success");
    }
    
    /**
     * Clears the last LDAP search result kept in the session.
     */
    public static ActionForward ldap(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response, String sessionLdapKey) throws Exception
    {
    	// Clearing in place rather than replacing keeps the same list object under sessionLdapKey.
    	ArrayList searchResult = (ArrayList)getSessionObject(request, sessionLdapKey);
        if (searchResult == null) {
        	searchResult = new ArrayList();
        	setSessionObject(request, sessionLdapKey, searchResult);
        }
        
        searchResult.clear();
        return mapping.findForward("success");
    }

    /**
     * Get user input from LDAP page form, lookup in LDAP/Active Directory Server, get matching entry list
     */
    public static ActionForward search(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response, String sessionLdapKey) throws Exception
    {
        // The field is trimmed and then blanked on the form, so the page shows an empty search box
        // afterwards; a null field value would throw here.
        String searchStr =
            ((String) ((DynaActionForm) form).get("searchStr")).trim();
        ((DynaActionForm) form).set("searchStr", "");
        
        // The pattern always ends with a wildcard: "smith" becomes "smith*", "smith*" stays as it
        // is, and an empty entry becomes "*".
        if (!searchStr.endsWith("*"))
        	searchStr += "*";

        ArrayList searchResult = (ArrayList)getSessionObject(request, sessionLdapKey);
        if (searchResult == null) {
        	searchResult = new ArrayList();
        	setSessionObject(request, sessionLdapKey, searchResult);
        }
        
        
        if (searchResult != null){
	        // clear last search result in arraylist before searching ldap server
	        searchResult.clear();
	
	        // The previous result has already been cleared, so a missing or disabled LDAP
	        // configuration yields an empty result rather than stale entries.
	        LDAPAccess ldapAccess = LDAPAccess.getInstance();
	        if ((ldapAccess == null) || (!ldapAccess.isEnabled()))
	            return mapping.findForward("success");
	
	        // The pattern goes to the native search as UTF-8 bytes, whatever the platform charset
	        // is.
	        byte[] content = searchStr.getBytes("UTF-8");
	        
	        int error = 0;
	        // All connection settings come from the LDAPAccess singleton, the cleared session list
	        // is passed in together with the pattern, and any non-zero return is treated as
	        // failure.
	        if ((error =
            LdapJNI.searchLDAPUTF8(
                ldapAccess.getVenderType(),
                ldapAccess.getAuthMode(),
                ldapAccess.getHost(),
                ldapAccess.getPort(),
                ldapAccess.getUsername(),
                ldapAccess.getPassword(),
                ldapAccess.getBaseDN(),
                content,
                true,
                searchResult)) != 0) {
	            debugLog.error("search ldap failed, error code=" + error);
	            // Only codes 206 and 207 produce a user message, read from errorsRB under
	            // errors.ldap.sizeLimit and errors.ldap.timeLimit; other codes are only logged,
	            // and every path forwards to success.
	            if (error == 206)
	            	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.sizeLimit"));
	            if (error == 207)
	            	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.ldap.timeLimit"));
	            return mapping.findForward("success");
	        }
        }
        return mapping.findForward("success");
    }

    /**
     * Saves the domain name list to the database and reloads it.
     */
    public static ActionForward save(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request, 
                                 HttpServletResponse response, String sessionKey) throws Exception {
                            
    	debugLog.debug("Enter save() in InterAddrSubAction");    
    	// The "from" parameter names the forward to return to, so one action serves several pages;
    	// a missing parameter reaches findForward as null.
    	String from = request.getParameter("from");
                            
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        // Without a stored list nothing is saved, but the forward still happens.
        if (domainList != null){
	        //      Save values to DB 
	        InterAddrDAO.saveDomainList(domainList);
	        // The database is written and the policy update notified before the list is cleared
	        // and reread, so all flags are dropped and the entries afterwards carry only what the
	        // DAO loads.
	        Utility.NotifyUpdatePolicyNow();
	        domainList.clear();
	        InterAddrDAO.getDomainList(domainList);
        }
          
        return mapping.findForward(from);
    }

    /**
     * Domain Name list will add a new entry that has not been stored into database.
     * <strong>Save</strong> will update all entries to database through method of save above.
     */
    public static ActionForward addDomain(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response, String sessionKey)
        throws Exception
    {
    	debugLog.debug("Enter add() in InterAddrSubAction");       
    	  
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        if (domainList != null){
	        // A null form field would throw; surrounding blanks are removed so that " a.com " and
	        // "a.com" match.
	        String newDomain = ((String) ((DynaActionForm) form).get("newDomain")).trim();
	        
	        if (newDomain.length() <= 0){
	        	debugLog.info("Internal address is empty, can not this address.");
				request.setAttribute("errorMsg", systemRB.getMessage(request.getLocale(), "msg.sys.intAddr_empty"));
	        }else {
		        // The lookup is case-insensitive and covers group entries only, so a name already
		        // present as an LDAP entry is added again as a group entry.
		        InterAddress finded = findAddr(newDomain, ADDRTYPE_GROUP, request, sessionKey);
	        	if (finded == null){
			        // The id is one past the current size, which counts entries flagged deleted:
			        // with three entries in the list, the new one gets id 4.
			        InterAddress iar = new InterAddress(ADDRTYPE_GROUP, newDomain, domainList.size()+1);
			        iar.setIsAdd();
			        domainList.add(iar);
	        	}else {
	        		// Re-adding a name flagged for deletion only clears the flag, so no duplicate
	        		// entry is created; a live match sets the exist message instead.
	        		if (finded.getIsDelete()){
	        			finded.setIsNone();
	        		}else{
	        			debugLog.info("Internal address already exist in database, can not add this address.");
	        			request.setAttribute("errorMsg", systemRB.getMessage(request.getLocale(), "msg.sys.intAddr_exist"));
	        		}
	        	}
	        }
        }
        ((DynaActionForm) form).set("newDomain", "");
        return mapping.findForward("success");
    }

    /**
     * User can add files contains a list of domain names to domain name list.
     */
    public static ActionForward saveImport(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response, String sessionKey)
        throws Exception
    {
    	debugLog.debug("Enter saveImport() in InterAddrSubAction");
    	 
        List domainList = (ArrayList)getSessionObject(request, sessionKey);
        
        if (domainList != null){
	        // A missing file, a blank file name or a zero-byte upload goes to the failure forward
	        // before anything changes.
	        FormFile file = (FormFile) ((DynaActionForm) form).get("ImportFile");
	        // check whether the file exists
	        if (file == null || file.getFileName().trim().length() == 0 || file.getFileSize() == 0) {
	            request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.interAddr.invalidUploadFile"));
	            return mapping.findForward("failure");
	        }
	
	        String MergeOption = (String) ((DynaActionForm) form).get("MergeOption");
	        boolean Merge = false;
	        ArrayList importData = new ArrayList();	// temp list for importing data
	        
	        // Any MergeOption other than "merge" in any letter case, including null, selects
	        // replace mode.
	        if (MergeOption != null &&(MergeOption.equalsIgnoreCase("merge"))) Merge = true;
	
	        if (file != null) {
	
	            InputStream stream = file.getInputStream();
	            // InputStreamReader without a charset decodes with the platform default charset.
	            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	            try {
	                while (true) {
	                    String line = br.readLine();
	                    if (line == null){
	                        break;
	                    }
	                    	
	                    line = line.trim();
	                	// A line failing CheckDomainName sets the format error message, but
	                	// reading continues, so valid lines from the same file are still imported
	                	// while the message stays set.
	                	if (!Utility.CheckDomainName(line, true)) {
	                        	request.setAttribute("errorMsg", errorsRB.getMessage(request.getLocale(), "errors.policy.interAddr.invalidUploadFileFormat"));
	                        continue;
	                    }
	                	// Duplicates within the file are dropped by exact, case-sensitive
	                	// comparison before the list is touched.
	                	if (!importData.contains(line))
	                		importData.add(line);
	                }
	            }catch (Exception e) {
	                // A read failure is only logged; lines read before it are still applied below.
	                debugLog.debug("Error reading Uploaded domain delivery file");
	            }
	            
	        }
            // A file that is empty or wholly invalid leaves the list unchanged in both modes.
            if (importData.size() > 0) {
                // Replace mode flags every existing entry deleted, LDAP entries included, then
                // appends every imported name as a new group entry, even names already in the
                // list; ids keep growing with the list size, so three old entries and two imports
                // give ids 4 and 5.
                if (!Merge) {
                    for (int i = 0; i < domainList.size(); i++) {
                    	InterAddress iar = (InterAddress) domainList.get(i);
                        iar.setIsDelete();
                    }
                    
                    for (int i = 0; i < importData.size(); i++) {
                    	InterAddress iar = new InterAddress(ADDRTYPE_GROUP, (String)importData.get(i), domainList.size()+1 );
                        iar.setIsAdd();
                        domainList.add(iar);
                    }
                }
                else {
                    // Merge mode applies addDomain's rules to each name: revive a deleted match,
                    // add an unknown name, and silently ignore a live match.
                    for (int i = 0; i < importData.size(); i++) {
                    	InterAddress finded = findAddr((String)importData.get(i), ADDRTYPE_GROUP, request, sessionKey);
                    	if (finded == null){
		                    InterAddress iar = new InterAddress(ADDRTYPE_GROUP, (String)importData.get(i), domainList.size()+1);
		                    iar.setIsAdd();
		                    domainList.add(iar);
                    	}else if (finded.getIsDelete()){
                    		finded.setIsNone();
                    	}
                    }
                }
            }
        }
        return mapping.findForward("success");
    }
    
    /**
     * Users can add selected entry returned from last search onto LDAP page to domain name list. 
     * <strong>Save</strong> will finally back up all these data into database.
     */
    public static ActionForward addLDAP(ActionMapping mapping,
                                    ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response, String sessionKey)
        throws Exception
    {
    	debugLog.debug("Enter add() in InterAddrSubAction");      
    	
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        if (domainList != null){
	        // Each selected search value is matched among LDAP entries only; a live match is
	        // skipped without a message.
	        String[] selectedLDAP = (String[]) ((DynaActionForm) form).get("ldapSearchResult");
	        for (int i = 0; i < selectedLDAP.length; i++) {
	        	InterAddress finded = findAddr(selectedLDAP[i], ADDRTYPE_LDAP, request, sessionKey);
	        	if (finded == null){
	        		InterAddress iar = new InterAddress(ADDRTYPE_LDAP, selectedLDAP[i], domainList.size()+1);
	        		iar.setIsAdd();
	        		domainList.add(iar);
	        	}else if (finded.getIsDelete()){
	        		finded.setIsNone();
	        	}
	        }
        }
        return mapping.findForward("success");
    }

    /**
     * Marks the entry with the requested id in the domain name list as deleted.
     */
    public static ActionForward del(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response, String sessionKey) throws Exception
    {
    	debugLog.debug("Enter del() in InterAddrSubAction");       
    	String from = request.getParameter("from");
                           
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
        String idStr = request.getParameter("id");

        if (domainList != null && idStr != null) {
            // A non-numeric id throws NumberFormatException.
            int id = Integer.parseInt(idStr);
            
            for (int i=0; i<domainList.size(); i++){
            	InterAddress iar = (InterAddress)domainList.get(i);
            	// Only the first entry with this id that is not already flagged deleted is marked;
            	// it stays in the list with the flag until save.
            	if (iar.getId() == id && iar.getIsDelete() == false){
            		iar.setIsDelete();
            		break;
            	}
            }
        }
        
        return mapping.findForward(from);
    }
    
    /**
     * Returns the first entry whose name equals domainName ignoring case and whose type matches,
     * or null if there is none. It rereads the list from the session, so callers use it only after
     * checking that the list is stored.
     */
    private static InterAddress findAddr(String domainName, int type, HttpServletRequest request, String sessionKey){
    	int nRet = -1, index = 0;
    	List domainList = (ArrayList)getSessionObject(request, sessionKey);
		Iterator itor = domainList.iterator();
		InterAddress finded = null;
		while (itor.hasNext()){
			InterAddress tmpIar = (InterAddress)itor.next();
			if (tmpIar.getName().equalsIgnoreCase(domainName) && tmpIar.getType() == type){
				finded = tmpIar;
				break;
			}
			index++;
		}
		return finded;
    }
}
