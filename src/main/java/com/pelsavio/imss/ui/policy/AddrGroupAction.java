/*
 * Struts action for editing, importing, exporting and deleting policy address groups. The
 * mapping's parameter picks the handler. Most handlers work on an AddressGroup kept in the session
 * under "tempAddrGroup", creating it when absent, so edits to its address list carry over between
 * requests until save persists them. The new and edit handlers clear and reload that group, store
 * the caller's accessFrom value on the form, and set the add or edit state in UIStates; save reads
 * that state to choose between create and update, then forwards back to accessFrom. The delete
 * handlers check every selected group for references before destroying any of them.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.AddressGroup;
import com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Fields such as debugLog, policyRB, errorsRB and uiEvtRB, and helpers such as getSessionObject
 * and getCurrentAdmin, are not declared here and are inherited from PolicyBaseAction.
 */
public class AddrGroupAction extends PolicyBaseAction {

	/**
	 * Compares the mapping's parameter case-insensitively against the known handler names, so the
	 * mapping must define a parameter. Unrecognised values fall through to the "success" forward.
	 * Paired names such as edit/editPlus and delete/deletePlus differ only in which form property
	 * holds the selected ids.
	 */
	public ActionForward executeAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	    debugLog.debug("Enter executeAction() in AddrGroupAction.");
		String method = mapping.getParameter();
		if(method.equalsIgnoreCase("new")){
			return newGroup(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("edit")){
			return editGroup(mapping,form,request,response,false);
		}else if(method.equalsIgnoreCase("editPlus")){
			return editGroup(mapping,form,request,response,true);
		}else if(method.equalsIgnoreCase("content")) {
			return groupContent(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("delete")){
			return deleteGroup(mapping,form,request,response,false);
		}else if(method.equalsIgnoreCase("deletePlus")){
			return deleteGroup(mapping,form,request,response,true);
		}else if(method.equalsIgnoreCase("addAddr")){
			return addAddr(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("deleteAddr")){
			return deleteAddr(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("import")){
			return importList(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("importSave")){
			return importListSave(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("save")){
			return save(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("cancel")){
			return cancel(mapping,form,request,response);
		}else if(method.equalsIgnoreCase("editAddress")){
			return editAddressGroup(mapping,form,request,response,false);
		}else if(method.equalsIgnoreCase("deleteAddress")){
			return deleteAddressGroup(mapping,form,request,response,false);
		}else if(method.equalsIgnoreCase("exportSave")){
			return exportSave(mapping,form,request,response);
		}
		return mapping.findForward("success");
	}

	/**
	 * Starts a new group. The title goes in the session and accessFrom goes on the form so that
	 * save and cancel can later forward back to that page.
	 */
	public ActionForward newGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
	    debugLog.debug("Enter newGroup() in AddrGroupAction.");
		//set title
	    setSessionObject(request, "addressGroupName", policyRB.getMessage(getLocale(request), "ruleDetail.addrGroup.titleNew"));
		String accessFrom = request.getParameter("accessFrom");
		DynaActionForm dynForm = (DynaActionForm)form;
		dynForm.set("accessFrom", accessFrom);
		//clear list data and set state
	    AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
	    if(group == null){
	    	group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
	    }
		// The list is cleared in place. addAddr, deleteAddr and the import also change the list
		// returned by getAddrList without storing it back, so the session group's own list is what
		// they all share.
		ArrayList list = group.getAddrList();
		list.clear();
		request.setAttribute("groupnames","new");
	    UIStates states = UIStates.getInstance(request);
	    // STATE_ADD is what makes save call create() rather than update().
	    states.setAddressGroupUIState(UIStates.STATE_ADD);
	    
	    // The optional outmethod parameter is kept as the session "out" marker. Removing it when
	    // the parameter is absent stops an earlier editAddressGroup call, which sets it, from
	    // leaking into this page.
	    String out = request.getParameter("outmethod");
	    if(out != null){
	    	setSessionObject(request, "out", out);
	    }else{
	    	removeSessionObject(request, "out");
	    }
	    
		return mapping.findForward("success");
	}
	
	/**
	 * Loads an existing group for editing. Only the first selected id is used. With no selection
	 * it forwards straight to accessFrom, and the UI state and the session "out" marker are left
	 * as they were (apart from the removal above).
	 */
	public ActionForward editGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,boolean isPlus) throws Exception
	{
		debugLog.debug("Enter editGroup() in AddrGroupAction.");
		
	    String out = (String)getSessionObject(request, "out");
	    if(out != null){
	    	removeSessionObject(request, "out");
	    }
	    
		String[] selected;
		if(!isPlus){
			selected = (String[])((DynaActionForm)form).get("selectedAddrGroup");
		}else{
			selected = (String[])((DynaActionForm)form).get("selectedAddrGroupPlus");
		}
		String accessFrom = request.getParameter("accessFrom");
		DynaActionForm dynForm = (DynaActionForm)form;
		dynForm.set("accessFrom",accessFrom);
		//modify the title
		setSessionObject(request, "addressGroupName", policyRB.getMessage(getLocale(request), "ruleDetail.addrGroup.titleNew"));
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		ArrayList list = group.getAddrList();
		list.clear();
		//only can select one group item to edit
		if(selected.length > 0){
			int group_id = Integer.parseInt(selected[0]);
			//init group data 
			if(!group.initById(group_id)){
				debugLog.error("init group failed in editGroup()");
			}
			else{
				//set data to form
				((DynaActionForm)form).set("groupName", group.getName());	
				//list
				list = group.getAddrList();
			}
		    UIStates states = UIStates.getInstance(request);
		    states.setAddressGroupUIState(UIStates.STATE_EDIT);
			return mapping.findForward("success");
		}
		return mapping.findForward(accessFrom);
	}
	
	/**
	 * Only ensures the session group exists, so that the content page has a group to render.
	 */
	public ActionForward groupContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		debugLog.debug("Enter groupContent() in AddrGroupAction.");
		//make sure the temporary address group is in session
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		return mapping.findForward("success");
	}
	
	/**
	 * Works in two passes. The first stops at the first selected id that is still referenced and
	 * rejects the whole request. Only if none is referenced does the second pass destroy all of
	 * them, so a mixed selection deletes nothing.
	 */
	public ActionForward deleteGroup(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response, boolean isPlus) throws Exception
	{
		debugLog.debug("Enter deleteGroup() in AddrGroupAction.");
		String[] selected;
		if(!isPlus){
			selected = (String[])((DynaActionForm)form).get("selectedAddrGroup");
		}else{
			selected = (String[])((DynaActionForm)form).get("selectedAddrGroupPlus");
		}
		String accessFrom = request.getParameter("accessFrom");
		DynaActionForm dynForm = (DynaActionForm)form;
		dynForm.set("accessFrom",accessFrom);   
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		//check if address group is been referenced
		boolean used = false;
		// group.setId reuses the session group object, so its id is overwritten by each check and
		// each deletion.
		int group_id = 0;
		// tempRule and selectedRouteGroup are dereferenced without a null check and must be in the
		// session. Only selectedRouteExcp may be absent.
		Rule rule = (Rule)getSessionObject(request, "tempRule");
		//get selected from route
		ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");
		//get selected exception pairs
		ArrayList excpList = (ArrayList)getSessionObject(request, "selectedRouteExcp");
		for(int i=0; i<selected.length; i++){
			group_id = Integer.parseInt(selected[i]);
			group.setId(group_id);
			// Reference checks run in this order: group.used(), the rule being edited, the route's
			// selected groups, then exception pairs.
			if(group.used()){
				used = true;
				break;
			}
			if(rule.isUsedAddressGroup(group_id)){
				used = true;
				break;
			}
			//check out route
			boolean isReferenced = false;
	    	for(int j=0; j<groupList.size(); j++){
	    		String groupStr = (String)groupList.get(j);
	    		// Each route entry must contain ':', and its id is the text before it. For
	    		// example, "12:Sales" gives substring "12", which becomes 12. An entry without ':'
	    		// makes substring throw.
	    		int id = Utility.getIntFromStr(groupStr.substring(0,groupStr.indexOf(":")));
	    		if(id == group_id){
	    			isReferenced = true;
	    			break;
	    		}
	    	}
	    	if(isReferenced){
	    		used = true;
	    		break;
	    	}
			//check excpList
	    	if(excpList != null){
	    		for(int j=0; j<excpList.size(); j++){
	    			ExceptionPair excp = (ExceptionPair)excpList.get(j);
	    			// && binds tighter than ||, so this matches when the from endpoint has type 2
	    			// and this group id, or when the to endpoint has type 2 and this group id.
	    			if(excp.getFrom().getType() == 2 
	    					&& excp.getFrom().getGroupId() == group_id
	    					|| excp.getTo().getType() == 2 
	    					&& excp.getTo().getGroupId() == group_id){
	    				used = true;
	    				break;
	    			}
	    		}
	    	}
	    	if(used) break;
		}
		if(used){
			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addrGrp.rule.referenced"));
			// The forward name is accessFrom plus a suffix. For example, accessFrom "rule" gives
			// "rulefailure" here and "rulesuccess" after deletion.
			return mapping.findForward(accessFrom +"failure");
		}
		for(int i=0; i<selected.length; i++){
			group_id = Integer.parseInt(selected[i]);
			group.setId(group_id);
			// A failed destroy is only logged. The remaining ids are still processed and the
			// success forward is still returned.
			if(!group.destroy()){
				debugLog.error("delete group failed, groud id=" + group_id); 
			}
		}
		return mapping.findForward(accessFrom +"success");
	}
	
	/**
	 * Adds one typed address to the session group. It is silently ignored if it is empty, already
	 * in the list, the wildcard "*@*", or rejected by Utility.CheckEmailAddr.
	 */
	public ActionForward addAddr(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String addrStr = (String)((DynaActionForm)form).get("addressStr");
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		ArrayList list = group.getAddrList();
		// The address group has already exceeded the limit,
		// no more item should be added
		if (list.size() >= 10000) {
			request.setAttribute("errorMsg",
					errorsRB.getMessage(getLocale(request),
							"errors.ruleCri.spam.largeListSkipped",
							Integer.valueOf(10000)));
			return mapping.findForward("success");
		}
		if(addrStr.length() > 0 && !list.contains(addrStr))
		{
			if(!"*@*".equals(addrStr)) {
				if(Utility.CheckEmailAddr(addrStr, true)) {
					Utility.addToAscendList(list,addrStr);
				}
			}
		}
		((DynaActionForm)form).set("addressStr", "");
		return mapping.findForward("success");
	}
	
	public ActionForward deleteAddr(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String[] selectedAddr = (String[])((DynaActionForm)form).get("selectedGroupAddrList");
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		//delete
		ArrayList list = group.getAddrList();
		// Empty values and addresses not in the list are skipped. list.remove(Object) removes only
		// the first equal entry.
		for(int i=0; i<selectedAddr.length; i++){
			if(selectedAddr[i].length() > 0 && 
					list.contains(selectedAddr[i])){
				list.remove(selectedAddr[i]);
			}
		}
		return mapping.findForward("success");
	}
	
	/**
	 * Prepares the import form with import/export type 3 and merge mode, and points it at the
	 * importSave handler.
	 */
	public ActionForward importList(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		((DynaActionForm)form).set("importExportType", Integer.valueOf(3));
		((DynaActionForm)form).set("importMergeType", "merge");
		request.setAttribute("actionURL", "/ruleAddrGroupImportSave.imss");
		return mapping.findForward("success");
	}
	
	/**
	 * Maps the merge mode to the code Utility.formAddrList expects: merge gives 1, overwrite gives
	 * 2, compared case-insensitively. Any other mode fails before any upload is attempted.
	 */
	public ActionForward importListSave(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		debugLog.debug("Enter importListSave() in AddrGroupAction.java");
		int formType = 0;
		String importType = (String)((DynaActionForm)form).get("importMergeType");
		if(importType.equalsIgnoreCase("merge")){
			formType = 1;
		}else if(importType.equalsIgnoreCase("overwrite")){
			formType = 2;
		}else{			
			return mapping.findForward("failure");
		}
		
		FormFile formFile = (FormFile)((DynaActionForm)form).get("importFilePath");
		// The upload name is built from the admin's name, so uploads by the same admin reuse one
		// file name.
		String filename = getCurrentAdmin(request).getName() + "_addrGroupList.txt";
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		ArrayList list = group.getAddrList();
		// A one-element array serves as an out-parameter. When uploadFile returns null, it holds
		// the reason, and 2 selects the "file too large" message.
		int[] errCode = new int[1];
		String path = Utility.uploadFile(formFile, filename, errCode);
		if(path != null) { // upload successfully
			int ret = 0;
			// form AddressList from the file
			if((ret = Utility.formAddrList(path, list, formType, 
					10000)) == 2) {
				debugLog.error("The uploaded addrlist format is incorrect.");
				request.setAttribute("errorMsg", 
						errorsRB.getMessage(getLocale(request), 
					"errors.ruleCri.spam.invalidUploadFileFormat"));
				request.setAttribute("actionURL", "/ruleAddrGroupImportSave.imss");
				return mapping.findForward("success");
			} else if(ret == 3) {
				request.setAttribute("errorMsg", 
						errorsRB.getMessage(getLocale(request),
					"errors.ruleCri.spam.largeListSkipped",
					Integer.valueOf(10000)));
				request.setAttribute("actionURL", "/ruleAddrGroupImportSave.imss");
				// address list exceeded the limit, sort what was kept
				try {
					// Sorting failures are only logged. The unsorted list is kept and the request
					// still succeeds.
					Utility.sortObjectList(list, 1, 
					Class.forName("java.lang.String"));
				}
				catch(Exception e){
					debugLog.error(e.getMessage());
				}
				return mapping.findForward("success");
			}
			try {
				Utility.sortObjectList(list, 1, 
				Class.forName("java.lang.String"));
			}
			catch(Exception e) {
				debugLog.error(e.getMessage());
			}
		}else { // fail to upload the file
			
			if(errCode[0] == 2) {
				request.setAttribute("errorMsg",errorsRB.getMessage(getLocale(request),"errors.ruleCri.spam.largeUploadFile"));
			} else {
				request.setAttribute("errorMsg",errorsRB.getMessage(getLocale(request),"errors.ruleCri.spam.errorUploadFile"));
			}
			
			request.setAttribute("actionURL", "/ruleAddrGroupImportSave.imss");
			// Only an upload failure uses the "failure" forward. Format and size problems return
			// "success" with errorMsg set, so the import page is shown again.
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}
	
	/**
	 * Persists the session group. accessFrom comes from the form, where the new and edit handlers
	 * stored it. A cancelled submission returns there without saving.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String accessFrom = (String)((DynaActionForm)form).get("accessFrom");
		if(isCancelled(request)){
			return mapping.findForward(accessFrom);
		}
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		ArrayList list = group.getAddrList();
		// A group with no addresses is never saved.
		if(list.size() == 0){
			request.setAttribute("errorMsg",
					errorsRB.getMessage(getLocale(request),
							"errors.addrGrp.emptyItem"));
			return mapping.findForward("failure");
		}
		String name = (String)((DynaActionForm)form).get("groupName");
	    UIStates states = UIStates.getInstance(request);
	    // Any state other than add or edit saves nothing and still forwards to accessFrom.
	    if(states.getAddressGroupUIState() == UIStates.STATE_ADD){
	    	group.setName(name);
	    	// create() returning 1 is reported to the user as a duplicate name. The name is set on
	    	// the group before create() is called.
	    	if(group.create() == 1){
				debugLog.error("Create group '" + name + "' failed!");
				request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.addrGrp.duplicateName"));
				return mapping.findForward("failure");
			}
	    }
	    else if(states.getAddressGroupUIState() == UIStates.STATE_EDIT){
	    	// update takes the new name as an argument. Only this edit path bumps the policy
	    	// version, and a failed bump is only logged.
	    	if(group.update(name) == 1){
				debugLog.error("update group '" + group.getName() + "' failed!");
				request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.addrGrp.duplicateName"));
				return mapping.findForward("failure");
			}
			//Increase version number
			if(RuleDAO.increasePolicyVersionNumber() != 1)
				debugLog.error("update version number of policy failed!");
	    }
		return mapping.findForward(accessFrom);
	}
	
	/**
	 * Uses the accessFrom stored on the form rather than the request parameter.
	 */
	public ActionForward cancel(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String accessFrom = (String)((DynaActionForm)form).get("accessFrom");
		return mapping.findForward(accessFrom);
	}
	//for rule edit button
	public ActionForward editAddressGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,boolean isPlus) throws Exception
	{
		debugLog.debug("Enter editGroup() in AddrGroupAction.");
		String delAddr = request.getParameter("ruleid");
		String accessFrom = request.getParameter("accessFrom");
		DynaActionForm dynForm = (DynaActionForm)form;
		dynForm.set("accessFrom",accessFrom);
		//modify the title
		setSessionObject(request, "addressGroupName", policyRB.getMessage(getLocale(request), "commonModuleObjects.address.title"));
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		ArrayList list = group.getAddrList();
		list.clear();
		int group_id = Integer.parseInt(delAddr);
		//init group data 
		if(!group.initById(group_id)){
			debugLog.error("init group failed in editGroup()");
		}
		else{
			//set data to form
			((DynaActionForm)form).set("groupName", group.getName());	
			request.setAttribute("groupnames", group.getName());
			//list
			list = group.getAddrList();
		}
		//add for "OUT"
		setSessionObject(request, "out", "out");
		UIStates states = UIStates.getInstance(request);
		states.setAddressGroupUIState(UIStates.STATE_EDIT);
		return mapping.findForward("success");
	}
	
	/**
	 * Deletes groups whose ids come from the "delAddr" form property. The reference checks here
	 * are only group.used() and the exception pairs, and a reference fails the whole request with
	 * a different message key than deleteGroup.
	 */
	public ActionForward deleteAddressGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, boolean isPlus) throws Exception
	{
		debugLog.debug("Enter deleteGroup() in AddrGroupAction.");
		String[] selected = (String[])((DynaActionForm)form).get("delAddr");
		String accessFrom = request.getParameter("accessFrom");
		DynaActionForm dynForm = (DynaActionForm)form;
		dynForm.set("accessFrom",accessFrom);   
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			group = new AddressGroup();
			setSessionObject(request, "tempAddrGroup", group);
		}
		//check if address group is been referenced
		boolean used = false;
		int group_id = 0;
		Rule rule = (Rule)getSessionObject(request, "tempRule");
		//get selected from route
		ArrayList groupList = (ArrayList)getSessionObject(request, "selectedRouteGroup");
		//get selected exception pairs
		ArrayList excpList = (ArrayList)getSessionObject(request, "selectedRouteExcp");
		for(int i=0; i<selected.length; i++){
			group_id = Integer.parseInt(selected[i]);
			group.setId(group_id);
			if(group.used()){
				used = true;
				break;
			}
			if(used) break;
			//check excpList
	    	if(excpList != null){
	    		for(int j=0; j<excpList.size(); j++){
	    			ExceptionPair excp = (ExceptionPair)excpList.get(j);
	    			if(excp.getFrom().getType() == 2 
	    					&& excp.getFrom().getGroupId() == group_id
	    					|| excp.getTo().getType() == 2 
	    					&& excp.getTo().getGroupId() == group_id){
	    				used = true;
	    				break;
	    			}
	    		}
	    	}
	    	if(used) break;
		}
		if(used){
			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request), "errors.policy.addrGrp.common.referenced"));
			return mapping.findForward(accessFrom +"failure");
		}
		for(int i=0; i<selected.length; i++){
			group_id = Integer.parseInt(selected[i]);
			group.setId(group_id);
			String name = null;
			// The name is loaded before destroy() so the UI event log can name the deleted group.
			// If loading fails, the log entry is written with a null name.
			if(group.initById(group_id)) {
				name = group.getName();
			}
			if(!group.destroy()){
				debugLog.error("delete group failed, groud id=" + group_id); 
			} else {
					this.logUiEvt(uiEvtRB.getMessage(getLocale(request), 
							"ui.log.addressgroup.del", name));
			}
		}
		return mapping.findForward(accessFrom +"success");
	}
	
	/**
	 * Streams the session group's addresses as a text attachment, one per line with CRLF endings.
	 * Without a session group it forwards to failure and writes nothing.
	 */
	public ActionForward exportSave(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		AddressGroup group = (AddressGroup)getSessionObject(request, "tempAddrGroup");
		if(group == null){
			return mapping.findForward("failure");
		}
		ArrayList list = group.getAddrList();
		String str = "";
		for(int i = 0; i < list.size(); i ++) {
			str = str + (String) list.get(i)+"\r\n";
		}

		String expFileName = group.getName();
		if (expFileName != null) {
			// The name is URL-encoded as UTF-8, so "My Group" becomes "My+Group.txt". A group with
			// no name is exported as "export_group_addr.txt".
			expFileName = URLEncoder.encode(expFileName, "UTF-8");
		} else {
			expFileName = "export_group_addr";
		}

		response.setHeader("Content-disposition", "attachment; filename="
				+ expFileName + ".txt");
		response.setContentType("application/txt");
		
		try {
			OutputStream os = response.getOutputStream();
			// getBytes() with no argument encodes using the platform's default charset.
			os.write(str.getBytes());
			os.close();
		} catch (IOException ex) {
			// A write failure is printed to standard output, and the method still returns the
			// success forward.
			System.out.println(ex.toString());
		}
		
		return mapping.findForward("success");
	}
}
