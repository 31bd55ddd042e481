/*
 * Struts action that shows and edits a list of EUQ database connections next to the main IMSS
 * database details, choosing its step from the mapping parameter. The list is loaded through
 * ConnDB and ConnEuqDBDAO, has its change flags cleared, and is kept in the session as
 * connEuqDBList. The edit, save and delete steps read that session list and change its items in
 * place. Save and delete write the whole list back through ConnEuqDBDAO.saveEuqDBInfo and may then
 * restart services through Utility. The edit form gets a fixed mask instead of a stored password,
 * and saving maps the mask back to the stored value.
 */
package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.system.ConnDB;
import com.pelsavio.imss.ui.modelobjects.system.ConnEuqDB;
import com.pelsavio.imss.ui.modelobjects.system.ConnEuqDBDAO;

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

public class ConnDBAction extends SystemBaseAction {
	
	/**
	 * Placeholder put in the form's pwd field when editing; saveEuqDB treats a submitted value
	 * equal to it as "password unchanged".
	 */
	final String strPwdMark = "********";
	  
	public ActionForward executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Exception{
		debugLog.debug("Enter executeAction() in ConnDBAction.");
		
		// The sub-action comes from the mapping's parameter and is compared case-insensitively; an
		// unmatched value falls through to the plain "success" forward.
		String subAction = mapping.getParameter();
		if(subAction.equalsIgnoreCase("init")){
			return init(mapping, form, request, response);
		}
		else if(subAction.equalsIgnoreCase("initAddEuqDBFrame")){
			return initEuqDBFrame(mapping, form, request, response, "add");
		}
		else if(subAction.equalsIgnoreCase("initUpdEuqDBFrame")){
			return initEuqDBFrame(mapping, form, request, response, "update");
		}
		else if(subAction.equalsIgnoreCase("initAddEuqDB")){
			return initEuqDB(mapping, form, request, response, "add");
		}			
		else if(subAction.equalsIgnoreCase("initUpdEuqDB")){
			return initEuqDB(mapping, form, request, response, "update");
		}	
		else if(subAction.equalsIgnoreCase("saveEuqDB")){
			// Save and delete run only when modifyPermissionCheck returns null; any forward it
			// returns is used instead, so nothing is written.
			ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
			return actforward == null? saveEuqDB(mapping, form, request, response) : actforward;
		}
		else if(subAction.equalsIgnoreCase("delEuqDB")){
			ActionForward actforward = modifyPermissionCheck(mapping, form, request, response);
			return actforward == null? deleteEuqDB(mapping, form, request, response) : actforward;
		}
		return mapping.findForward("success");
	}
	
	public ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Exception{
    	debugLog.debug("Enter init() in ConnDBAction. root Path:"+rootPath);    	
    	DynaActionForm dynaForm = (DynaActionForm)form;    	
    	ConnDB ce = new ConnDB();
    	// The IMSS database info must be read first, because getEuqDBInfo fills the euqDBList of
    	// the same ConnDB object.
    	ce.getIMSSDBInfo(rootPath);
    	ConnEuqDBDAO.getEuqDBInfo(ce);
    	request.setAttribute("dbType", ce.getAdminDBType());
    	request.setAttribute("server", ce.getServer());
    	request.setAttribute("username", ce.getUsername());
    	
    	// An empty selection means no EUQ entry starts out checked for deletion.
    	String[] selectedDB = new String[0];
    	dynaForm.set("selectedEuqDB", selectedDB);
    	// Clearing the change flags here means later saves see only the add, modify or delete
    	// marks set during this session.
    	if(ce.euqDBList != null){
    		for(int i=0; i<ce.euqDBList.size(); i++){
    			ConnEuqDB item = (ConnEuqDB)ce.euqDBList.get(i);
    			item.resetChangedStatus();
    		}
    	}
		// Later steps look up this session list by the same key, so they depend on init having run
		// in the session.
		setSessionObject(request, "connEuqDBList", ce.euqDBList);    	
		return mapping.findForward("success");
	}
	
	public ActionForward initEuqDBFrame(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String flag)
	throws Exception{
    	debugLog.debug("Enter initEuqDBFrame() in ConnDBAction.");
		// A new entry is marked with dbid "-1", which saveEuqDB's update branch never matches
		// because it only searches for ids above zero.
		if(flag.equals("add")){
			request.setAttribute("update", "no");
			request.setAttribute("dbid", "-1");
		}
		else{
			String idStr = request.getParameter("id");
	    	request.setAttribute("update", "yes");
	    	request.setAttribute("dbid", idStr);
		}
		return mapping.findForward("success");
	}
	
	public ActionForward initEuqDB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String flag)
	throws Exception{
    	debugLog.debug("Enter initEuqDB() in ConnDBAction.");
    	DynaActionForm dynaForm = (DynaActionForm)form;
		// The add form starts blank; the dbname field is left with whatever the form already
		// holds.
		if(flag.equals("add")){
	    	dynaForm.set("server", "");
	    	dynaForm.set("port", "");
	    	dynaForm.set("username", "");
	    	dynaForm.set("pwd", "");
	    	dynaForm.set("update", "no");
	    	dynaForm.set("dbid", "-1");	    	
	    	debugLog.debug("init a new EuqDB in ConnDBAction.");
		}
		else{
			HttpSession session = request.getSession(false);
	    	// The session must already exist and hold the list stored by init or saveEuqDB.
	    	List list = (ArrayList)session.getAttribute("connEuqDBList");
			String idStr = request.getParameter("id");
	    	if(idStr != null && idStr.trim().length() > 0){
	    		try{
	    			int id = Integer.parseInt(idStr);
		    		Iterator itor = list.iterator();
		    		while(itor.hasNext()){
		    			ConnEuqDB item = (ConnEuqDB)itor.next();
		    			// Every entry with a matching id fills the form; the real password is
		    			// replaced by the mask.
		    			if(item.getId()==id){
		    		    	dynaForm.set("server", "" + item.getServer().trim());
		    		    	dynaForm.set("port", item.getPort().trim());
		    		    	dynaForm.set("dbname", item.getDbName().trim());
		    		    	dynaForm.set("username", "" + item.getUsername());		    				
		    		    	dynaForm.set("pwd", strPwdMark);		    				
		    		    	dynaForm.set("update", "yes");
		    		    	dynaForm.set("dbid", idStr);
		    		    	debugLog.debug("init a exist EuqDB[" + item.getId() + "] in ConnDBAction.");
		    			}
		    		}
	    		}
	        	catch(Exception e){
	        		debugLog.error(e.getMessage());
	        	}
	    	}
		}
		
		return mapping.findForward("success");		
	}
	
	public ActionForward saveEuqDB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Exception{
    	debugLog.debug("Enter saveEuqDB() in ConnDBAction.");    	
    	DynaActionForm dynaForm = (DynaActionForm)form;    	
    	String server = ((String)dynaForm.get("server"));
    	String port = ((String)dynaForm.get("port"));
    	String username = ((String)dynaForm.get("username"));
    	String dbname = ((String)dynaForm.get("dbname"));
    	String pwd = ((String)dynaForm.get("pwd"));    	
    	String isUpdate = ((String)dynaForm.get("update"));
    	String strId = ((String)dynaForm.get("dbid"));
    	// Example: when editing entry 2 with the pwd field left as "********", the stored password
    	// of entry 2 in the session list is used instead; for an add ("no") the mask is kept as
    	// typed.
    	if(!"no".equals(isUpdate) && strPwdMark.equals(pwd)){
    		pwd = getStoredPassword((List)this.getSessionObject(request, "connEuqDBList"), strId, pwd);
    	}
    	
    	
		ConnEuqDB euqdb = new ConnEuqDB();
    	// The live connection test is skipped only when the password matches, ignoring case, that
    	// of a new ConnEuqDB; otherwise a failed test returns the error forward with a localized
    	// message and saves nothing.
    	if(!pwd.equalsIgnoreCase(euqdb.getPassword()) && !ConnEuqDBDAO.checkDBConnect(server, port, dbname, username, pwd)){
	    	request.setAttribute("saveErr", errorsRB.getMessage(getLocale(request), "errors.sys.conn.db.checkfail"));
	    	return mapping.findForward("error");
		}
    	
		List list = (ArrayList)this.getSessionObject(request, "connEuqDBList");    	
		// With no session list, an add starts a fresh list, and an update finds nothing to change.
		if(list==null){
    		debugLog.debug("Don't find EUQ DB List in ConnDBAction.");
    		list = new ArrayList();
    	}
		boolean isChanged = false;
		boolean isSaved = true;
		if(isUpdate.equals("no")){
    		debugLog.debug("add a new EuqDB["+server+":"+port+":"+username+"] to list in ConnDBAction.");
    		ConnEuqDB ce = new ConnEuqDB();
    		// The new id is one more than the list size, so a list of three entries gives the new
    		// entry id 4.
    		ce.setId(list.size()+1);
    		ce.setServer(server);
    		ce.setPort(port);
    		ce.setDbName(dbname);
    		ce.setUsername(username);
    		ce.setPassword(pwd);
    		// The add mark tells saveEuqDBInfo how to handle this entry when the list is written.
    		ce.setIsAdd();
    		list.add(ce);
    		isChanged = true;
		}
		else{
			// An update needs the dbid sent back by the form; a blank one ends with an error
			// forward before anything is written.
			if(strId == null || strId.length()<=0){
				debugLog.debug("ID is null, can't update Euq DB list in ConnDBAction." );
		    	request.setAttribute("saveErr", "ID is null, can't update EUQ DB.");
		    	return mapping.findForward("error");
			}
			int id = Integer.parseInt(strId);
			if(id > 0){
	    		Iterator itor = list.iterator();
	    		while(itor.hasNext()){
	    			ConnEuqDB item = (ConnEuqDB)itor.next();
	    			if(item.getId()==id){
	    	    		debugLog.debug("update a exit Euq DB(" + strId + ") ["+server+":"+port+":"+username+"] to list in ConnDBAction.");
	    	    		item.setServer(server);
	    	    		item.setPort(port);
	    	    		item.setDbName(dbname);
	    	    		item.setUsername(username);
	    	    		
						// The password is compared ignoring case, and only a difference sets the
						// modify mark; whether the edit counts as a change then depends on
						// item.isChanged().
						if(pwd.equalsIgnoreCase(item.getPassword())){
				    		debugLog.debug("no change, password:"+strPwdMark);
						}
						else{
							debugLog.debug("password chaged:"+strPwdMark);
		    	    		item.setPassword(pwd);
		    	    		item.setModify();
						}
	    	    		debugLog.debug("update a EuqDB["+server+":"+port+":"+username+"] to list in ConnDBAction.");
	    	    		if(item.isChanged()){
		    	    		isChanged = true;
	    	    		}
	    			}
	    		}
			}
		}    	
    	// Any return value other than 1 counts as a failed save, and a failure event is logged
    	// without restarting services.
    	if(1 != ConnEuqDBDAO.saveEuqDBInfo(list)){
    		isSaved = false;
    		logUiEvt(uiEvtRB.getMessage(this.getLocale(request), isUpdate.equals("no")?"ui.log.conn.add.euqdb":"ui.log.conn.update.euqdb", s_resFailed, server));
    	}
    	else{
    		// Services are restarted only when an entry was added or reported itself changed.
    		if(isChanged){
        		debugLog.debug("EUQ setting is changed, now restart EUQ service!");
        		Utility.restartService(3);
        		Utility.restartService(4);
    		}
    		logUiEvt(uiEvtRB.getMessage(this.getLocale(request), isUpdate.equals("no")?"ui.log.conn.add.euqdb":"ui.log.conn.update.euqdb", s_resSucess, server));
    	}
    	
    	// The list is reloaded from storage after each attempt, successful or not, so the session
    	// shows what was persisted and has its change flags cleared.
    	ConnDB ce = new ConnDB();
    	ce.getIMSSDBInfo(rootPath);
    	ConnEuqDBDAO.getEuqDBInfo(ce);
    	request.setAttribute("dbType", ce.getAdminDBType());
    	request.setAttribute("server", ce.getServer());
    	request.setAttribute("username", ce.getUsername());
    	if(ce.euqDBList != null){
    		for(int i=0; i<ce.euqDBList.size(); i++){
    			ConnEuqDB item = (ConnEuqDB)ce.euqDBList.get(i);
    			item.resetChangedStatus();
    		}
    	}
		setSessionObject(request, "connEuqDBList", ce.euqDBList);    	
    	// The page reads saveErr: a message for failure, or "1" for success.
    	if(!isSaved){
    		request.setAttribute("saveErr", "Failed to save EUQ DB.");
    		return mapping.findForward("error");
    	}
    	request.setAttribute("saveErr", "1");

		return mapping.findForward("success");
	}
	
	public ActionForward deleteEuqDB(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	throws Exception{
    	debugLog.debug("Enter deleteEuqDB() in ConnDBAction.");    	
    	DynaActionForm dynaForm = (DynaActionForm)form;
    	
    	// The IMSS details are reloaded so the page can show them again after the delete.
    	ConnDB ce = new ConnDB();
    	ce.getIMSSDBInfo(rootPath);
    	ConnEuqDBDAO.getEuqDBInfo(ce);
    	request.setAttribute("dbType", ce.getAdminDBType());
    	request.setAttribute("server", ce.getServer());
    	request.setAttribute("username", ce.getUsername());
    	
    	Object obj = dynaForm.get("selectedEuqDB");
    	String[] selectedDB = (String[])obj;    	
    	// A null or empty selection deletes nothing and still forwards to "success".
    	if(selectedDB != null && selectedDB.length > 0){
	    	HttpSession session = request.getSession(false);    	
	    	if(session != null){
		    	ArrayList list = (ArrayList)session.getAttribute("connEuqDBList");
		    	if(list!=null && list.size()>0){
		    		boolean bUpdate = false;
		    		StringBuffer strLogDBNameStr = new StringBuffer("");
		        	for(int i=0;i<selectedDB.length;i++){
		        		debugLog.debug("prepare remove the EUQ DB, id:["+selectedDB[i]+"].");
		        		Iterator itor = list.iterator();
		        		while(itor.hasNext()){
		        			ConnEuqDB item = (ConnEuqDB)itor.next();
		        			// Selected values are trimmed and matched as text against each id, so
		        			// " 3" selects entry 3.
		        			if(selectedDB[i].trim().equalsIgnoreCase(""+item.getId())){
		        				// Entries are only marked for deletion and stay in the list; the
		        				// whole list is passed to saveEuqDBInfo, which applies the marks.
		        				item.setIsDelete();
		        				bUpdate = true;
		        				// Server names are joined with "|" for the event log, so servers a
		        				// and b give "a|b".
		        				if(strLogDBNameStr.length() > 0){
		        					strLogDBNameStr.append("|");
		        				}
		        				strLogDBNameStr.append(item.getServer());
		            		}
		        		}
					}
		        	if(bUpdate){
						// Unlike saveEuqDB, this step does not reload the session list afterwards,
						// so marked entries stay in it.
						if(1 != ConnEuqDBDAO.saveEuqDBInfo(list)){
				    		logUiEvt(uiEvtRB.getMessage(this.getLocale(request),	"ui.log.conn.del.euqdb", s_resFailed, strLogDBNameStr.toString()));
						}
						else{
				    		debugLog.debug("EUQ setting is changed, now restart EUQ service!");
				    		Utility.restartService(3);
				    		Utility.restartService(4);
				    		logUiEvt(uiEvtRB.getMessage(this.getLocale(request),	"ui.log.conn.del.euqdb", s_resSucess, strLogDBNameStr.toString()));
						}
			        	// The selection is cleared after any write attempt, whatever its outcome.
			        	String[] selectedDB1 = new String[0];
			        	dynaForm.set("selectedEuqDB", selectedDB1);
					} 
		    	}
		    	else{
		    		debugLog.debug("can't get the EUQ DB List from session, and can't remove pop3 from List in ConnDBAction.");
		    	}
	    	}
	    	else{
	    		debugLog.debug("Session is null, can't remove EUQ DB from List in ConnDBAction.");
	    	}
    	}
    	else{
    		debugLog.debug("can't get the checkbox List from Form, and can't remove EUQ DB from List in ConnDBAction."+obj);
    	}

		return mapping.findForward("success");
	}
	
	private String getStoredPassword(List list, String strId, String pwd){
		// Without a list or id the submitted value is returned unchanged, and the same happens
		// when no entry matches or the id is not a number.
		if(list == null || strId == null || strId.trim().length() <= 0){
			return pwd;
		}
		try{
			int id = Integer.parseInt(strId.trim());
			Iterator itor = list.iterator();
			while(itor.hasNext()){
				ConnEuqDB item = (ConnEuqDB)itor.next();
				if(item.getId()==id){
					return item.getPassword();
				}
			}
		}
		catch(NumberFormatException e){
			debugLog.error(e.getMessage());
		}
		return pwd;
	}

}
