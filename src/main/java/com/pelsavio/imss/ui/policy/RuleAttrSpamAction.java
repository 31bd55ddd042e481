/*
 * Serves the editing page for a policy rule's spam-filter attribute: the spam score setting, an
 * approved address list, a blocked address list and a list of text exemptions. Each request is
 * routed by the Struts mapping parameter to one handler, and all handlers share state through the
 * session. "tempRule" is the rule being edited, and "ruleSpamTmpObj" parks the score settings
 * while the user leaves the page. The session keys "ruleSpamApprovedAddr", "ruleSpamBlockedAddr"
 * and "ruleSpamExclude" hold working copies of the three lists. init loads those copies from the
 * rule, the add, delete and import handlers change them in place, and save writes them back,
 * storing the rule at once when an existing rule is being edited.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.Rule;
import com.pelsavio.imss.ui.modelobjects.policy.RuleDAO;
import com.pelsavio.imss.ui.modelobjects.policy.SpamFilterObj;
import com.pelsavio.imss.ui.modelobjects.policy.TextExemption;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Most handlers read session objects without a null check, so the session must already hold
 * "tempRule" and, for the list handlers, the lists that init creates. Several handlers refill
 * spamLevel and manualSpamScore from "tempRule" rather than keeping what the user typed, so the
 * page redisplays the rule's values after a list change.
 */
public class RuleAttrSpamAction extends PolicyBaseAction {

    /**
     * Matches the mapping parameter against the known action names, ignoring case, and hands the
     * call to the matching handler. Any other parameter forwards to "success" and changes nothing.
     */
    @Override
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	debugLog.debug("Enter executeAction() in RuleAttrSpamAction.");
        String parameter = mapping.getParameter();
        if (parameter.equalsIgnoreCase("init")) {
        	return init(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("tempSave")) {
        	return tempSave(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("content")) {
        	return content(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("addApproved")) {
        	return addApproved(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("deleteApproved")) {
        	return deleteApproved(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("addBlocked")) {
        	return addBlocked(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("deleteBlocked")) {
        	return deleteBlocked(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("import")) {
        	return importList(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("importSave")) {
        	return importListSave(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("export")) {
        	return exportList(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("addExempt")) {
        	return addExempt(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("editExempt")) {
        	return editExempt(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("saveExempt")) {
        	return saveExempt(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("deleteExempt")) {
        	return deleteExempt(mapping, form, request, response);
        } else if (parameter.equalsIgnoreCase("save")) {
        	return save(mapping, form, request, response);
        } else {
        	return mapping.findForward("success");
        }
    }

    /**
     * Fills the form from the rule's spam attribute and resets the three session lists to the
     * rule's contents. Any list edits made earlier in the session and not saved are discarded.
     */
    public ActionForward init(ActionMapping mapping, ActionForm form, 
    	HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
    	((DynaActionForm)form).set("enableSpamScore", rule.attribute.isEnableSpamScore());
    	((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	((DynaActionForm)form).set("selectedList", rule.attribute.getSpamSelectedList());
    	
    	// A list is created and stored only when the session lacks one. Later calls reuse the same
    	// ArrayList object, so other handlers that fetch it from the session keep seeing the
    	// current one.
    	ArrayList approvedList = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
    	if (approvedList == null) {
    		approvedList = new ArrayList();
    		setSessionObject(request, "ruleSpamApprovedAddr", approvedList);
    	}
    	ArrayList blockedList = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
    	if (blockedList == null) {
    		blockedList = new ArrayList();
    		setSessionObject(request, "ruleSpamBlockedAddr", blockedList);
    	}
    	ArrayList excludeList = (ArrayList)getSessionObject(request, "ruleSpamExclude");
    	if (excludeList == null) {
    		excludeList = new ArrayList();
    		setSessionObject(request, "ruleSpamExclude", excludeList);
    	}
    	// Clearing before addAll makes each list hold exactly the rule's entries. Without it,
    	// repeated visits would append the rule's addresses again and duplicate them.
    	approvedList.clear();
    	blockedList.clear();
    	excludeList.clear();
    	
    	// 0: approved, 1: blocked, 2: text exemptions
    	approvedList.addAll(rule.attribute.getSpamAddrList(0));
    	blockedList.addAll(rule.attribute.getSpamAddrList(1));
    	excludeList.addAll(rule.attribute.getSpamAddrList(2));

    	// Only the two address lists are sorted, in mode 1. The exemption list keeps the order in
    	// which the rule returns it.
    	Utility.sortEmailList(approvedList, 1);
        Utility.sortEmailList(blockedList, 1);
    	
    	((DynaActionForm)form).set("approvedAddr", "");
    	((DynaActionForm)form).set("blockedAddr", "");
    	return mapping.findForward("success");
    }
    
    /**
     * Copies the score settings and list selection from the form into "ruleSpamTmpObj", so content
     * can put them back on the form later. The address and exemption lists are not touched.
     */
    public ActionForward tempSave(ActionMapping mapping, ActionForm form,
    	HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	debugLog.debug("Enter tempSave() in RuleAttrSpamAction.java");
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
    	SpamFilterObj tmpObj = (SpamFilterObj)getSessionObject(request, "ruleSpamTmpObj");
    	if (tmpObj == null) {
    		tmpObj = new SpamFilterObj();
    		setSessionObject(request, "ruleSpamTmpObj", tmpObj);
    	}
    	// The checkbox counts as ticked whenever the form holds any non-null value for it; only
    	// null means off.
    	boolean enableScore = false;
    	if (((DynaActionForm)form).get("enableSpamScore") != null) {
    		enableScore = true;
    	} else {
    		enableScore = false;
    	}
    	tmpObj.setEnableSpamScore(enableScore);
    	if (enableScore) {
    		tmpObj.setSpamLevel((Integer)((DynaActionForm)form).get("spamLevel"));
    		tmpObj.setManualSpamScore((String)((DynaActionForm)form).get("manualSpamScore"));
    	} else {
    		tmpObj.setSpamLevel(rule.attribute.getSpamLevel());
    		tmpObj.setManualSpamScore(rule.attribute.getManualSpamScore());
    	}
    	tmpObj.setSelectedList((String[])((DynaActionForm)form).get("selectedList"));
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Puts the settings stored by tempSave back on the form. If nothing was stored, a new
     * SpamFilterObj is created and its default values are shown.
     */
    public ActionForward content(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	SpamFilterObj tmpObj = (SpamFilterObj)getSessionObject(request, "ruleSpamTmpObj");
    	if (tmpObj == null) {
    		tmpObj = new SpamFilterObj();
    		setSessionObject(request, "ruleSpamTmpObj", tmpObj);
    	}
    	
    	((DynaActionForm)form).set("enableSpamScore", tmpObj.isEnableSpamScore());
    	((DynaActionForm)form).set("spamLevel", tmpObj.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", tmpObj.getManualSpamScore());
    	((DynaActionForm)form).set("selectedList", tmpObj.getSelectedList());
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Adds the typed address to the approved list unless the list is full or already holds the
     * address, then clears the input field.
     */
    public ActionForward addApproved(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	debugLog.debug("Enter addApproved() in RuleAttrSpamAction.java");
    	
    	ArrayList approvedList = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
        debugLog.debug("ApprovedList size="+approvedList.size());
        
        Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
        
    	// The limit is 5000 entries. A list holding exactly 5000 entries already refuses the new
    	// one and shows the "largeListSkipped" message with 5000 as its argument.
    	int maxSize = 5000;
        
    	if(approvedList.size() >= maxSize) {
    		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                "errors.ruleCri.spam.largeListSkipped", Integer.valueOf(5000)));
    		return mapping.findForward("success");
    	}
    	
    	String addr = (String)((DynaActionForm)form).get("approvedAddr");
    	
    	boolean existed = false;
    	for (int i = 0; i < approvedList.size(); i++) {
    		if (addr.equalsIgnoreCase((String)approvedList.get(i))) {
    			existed = true;
    		}
    	}
    	
    	if(!existed) {
            // The address is inserted through Utility.addToAscendList instead of a plain add.
            Utility.addToAscendList(approvedList, addr);
    	}
    	
    	((DynaActionForm)form).set("approvedAddr", "");
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Removes each selected address from the approved list. contains and remove use String.equals,
     * so the selection must match the stored text exactly, case included. remove drops only the
     * first equal entry.
     */
    public ActionForward deleteApproved(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String[] selected = (String[])((DynaActionForm)form).get("selectedApprovedAddr");
    	ArrayList approvedList = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
    	
    	for (int i = 0; i < selected.length; i++) {
    		if (approvedList.contains(selected[i])) {
    			approvedList.remove(selected[i]);
    		}
    	}
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Same steps as addApproved, applied to the blocked list and the "blockedAddr" field: a limit
     * of 5000, a duplicate test that ignores case, and clearing the field afterward.
     */
    public ActionForward addBlocked(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ArrayList blockedList = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	
		int maxSize = 5000;
    	
    	// At 5000 or more entries the new address is dropped and the size message is shown.
    	if(blockedList.size() >= maxSize) {
    		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
    		    "errors.ruleCri.spam.largeListSkipped", Integer.valueOf(5000)));
    		return mapping.findForward("success");
    	}
    	
    	String addr = (String)((DynaActionForm)form).get("blockedAddr");
    	
    	boolean existed = false;
    	for (int i = 0; i < blockedList.size(); i++) {
    		if (addr.equalsIgnoreCase((String)blockedList.get(i))) {
    			existed = true;
    		}
    	}
    	
    	if(!existed) {
            Utility.addToAscendList(blockedList, addr);
    	}
    	
    	((DynaActionForm)form).set("blockedAddr", "");
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Same as deleteApproved, for the blocked list and the "selectedBlockedAddr" selection: an
     * exact, case-sensitive match, and only the first equal entry is removed.
     */
    public ActionForward deleteBlocked(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String[] selected = (String[])((DynaActionForm)form).get("selectedBlockedAddr");
    	ArrayList blockedList = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
    	
    	for (int i = 0; i < selected.length; i++) {
    		if (blockedList.contains(selected[i])) {
    			blockedList.remove(selected[i]);
    		}
    	}
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Prepares the import dialog. The request's "type" parameter is saved on the form for
     * importListSave, which accepts 1 for the approved list and 2 for the blocked list. The merge
     * mode starts as "overwrite".
     */
    public ActionForward importList(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	int type = Utility.getIntFromStr(request.getParameter("type"));
    	((DynaActionForm)form).set("importExportType", type);
    	((DynaActionForm)form).set("importMergeType", "overwrite");
    	request.setAttribute("actionURL", "/ruleAttrSpamImportSave.imss");
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Uploads the chosen file and loads its addresses into the session list picked by
     * importExportType, merging or overwriting as importMergeType says, with a limit of 5000
     * entries.
     */
    public ActionForward importListSave(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	debugLog.debug("Enter importListSave() in RuleAttrSpamAction.java");
    	int type = ((Integer)((DynaActionForm)form).get("importExportType")).intValue();
    	String importType = (String)((DynaActionForm)form).get("importMergeType");
    	int formType = 0;
        // The mode text becomes the code passed to Utility.formAddrList: "merge" is 1 and
        // "overwrite" is 2. Any other text, in any case, forwards to "failure".
        if (importType.equalsIgnoreCase("merge")) {
        	formType = 1;
        } else if (importType.equalsIgnoreCase("overwrite")) {
        	formType = 2;
        } else {
        	return mapping.findForward("failure");
        }
    	
    	FormFile formFile = (FormFile) ((DynaActionForm)form).get("importFilePath");
        String filename = "";
        
        // The upload file name combines the admin's name with the list kind. For an admin named
        // "root" and type 2 it is "root_blockedList.txt".
        if (type == 1) {
            filename = getCurrentAdmin(request).getName() + "_approvedList.txt";
        } else if (type == 2) {
            filename = getCurrentAdmin(request).getName() + "_blockedList.txt";
        } else {
        	return mapping.findForward("failure");
        }
        
        ArrayList list = null;
        if (type == 1) {
            list = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
        } else { // (type == 2)
            list = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
        }
    	
        // A one-element array lets Utility.uploadFile report why it failed. A null path means the
        // upload failed and errCode[0] holds the reason.
        int[] errCode = new int[1];
        String path = Utility.uploadFile(formFile, filename, errCode);
        
        if (path != null) {
        	int ret = 0;
            // Return code 2 means the file's format was rejected. The error goes back to the
            // dialog with a "success" forward, and the list is not sorted again.
            if ((ret = Utility.formAddrList(path, list, formType, 5000)) == 2) {
        	    // File has wrong format.
        		debugLog.error("The uploaded addrlist format is incorrect.");
        	    request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
        	        "errors.ruleCri.spam.invalidUploadFileFormat"));
        	    request.setAttribute("actionURL", "/ruleAttrSpamImportSave.imss");
        	    return mapping.findForward("success");
        	} else if (ret == 3) { // list too large
    	        request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                     "errors.ruleCri.spam.largeListSkipped", Integer.valueOf(5000)));
                request.setAttribute("actionURL", "/ruleAttrSpamImportSave.imss");
                Utility.sortEmailList(list, 1);
                return mapping.findForward("success");
        	}
            
            Utility.sortEmailList(list, 1);
        	return mapping.findForward("success");
        } else {
    	    // Error code 2 selects the file-too-large message. Every other upload error gets the
    	    // generic upload message, and both forward to "failure".
    	    if (errCode[0] == 2) { // Large file
                request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.largeUploadFile"));
    	    } else {
                request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.errorUploadFile"));
    	    }
    	    request.setAttribute("actionURL", "/ruleAttrSpamImportSave.imss");
            return mapping.findForward("failure");
        }
    }
    
    /**
     * Writes the approved list (type 1) or the blocked list (type 2) to a per-admin text file
     * under the temporary path, then streams that file to the browser.
     */
    public ActionForward exportList(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	debugLog.debug("Enter exportList() in RuleAttrSpamAction.java");
    	int type = Utility.getIntFromStr(request.getParameter("type"));
    	debugLog.debug("type="+type);
    	String tmpPath = commonRB.getMessage("path.tmp");
    	String baseName = null;
    	ArrayList list = null;
    	if (type == 1) {
    		baseName = getCurrentAdmin(request).getName() + "_approvedList.txt";
    		list = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
    	} else if (type == 2) {
    		baseName = getCurrentAdmin(request).getName() + "_blockedList.txt";
    		list = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
    	} else {
    		return mapping.findForward("failure");
    	}
    	
    	// An empty list forwards to "failure" without setting any error message.
    	if (list.size() == 0) {
    		return mapping.findForward("failure");
    	}
    	
    	// The file goes to rootPath, then the "path.tmp" resource value, then the base name. An
    	// admin named "root" exporting type 1 gets a file named "root_approvedList.txt" in that
    	// directory.
    	String pathName = rootPath + tmpPath + "/" + baseName;
        if(!dumpList(list, pathName)) {
            return mapping.findForward("failure"); 
        }
        return Utility.downloadFile(mapping, form, request, response, pathName);
    }
    
    /**
     * Stores the current score settings in "ruleSpamTmpObj", then clears the exemption fields for
     * a new entry. UIStatus "add" tells saveExempt to create an exemption rather than change one.
     */
    public ActionForward addExempt(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        
    	SpamFilterObj tmpObj = (SpamFilterObj)getSessionObject(request, "ruleSpamTmpObj");
    	if (tmpObj == null) {
    		tmpObj = new SpamFilterObj();
    		setSessionObject(request, "ruleSpamTmpObj", tmpObj);
    	}
    	boolean enableScore = false;
    	if (((DynaActionForm)form).get("enableSpamScore") != null) {
    		enableScore = true;
    	} else {
    		enableScore = false;
    	}
    	tmpObj.setEnableSpamScore(enableScore);
    	// Unlike tempSave, there is no else branch. With scoring off, the level and score already
    	// held in tmpObj stay as they were.
    	if (enableScore) {
    		tmpObj.setSpamLevel((Integer)((DynaActionForm)form).get("spamLevel"));
    		tmpObj.setManualSpamScore((String)((DynaActionForm)form).get("manualSpamScore"));
    	}
    	tmpObj.setSelectedList((String[])((DynaActionForm)form).get("selectedList"));
        
        ((DynaActionForm)form).set("name", "");
        ((DynaActionForm)form).set("area", "1");
        ((DynaActionForm)form).set("isSensitive", false);
        ((DynaActionForm)form).set("line1", "");
        ((DynaActionForm)form).set("line2", "");
        ((DynaActionForm)form).set("line3", "");
        ((DynaActionForm)form).set("line4", "");
        ((DynaActionForm)form).set("line5", "");
        ((DynaActionForm)form).set("line6", "");
        ((DynaActionForm)form).set("line7", "");
        
        ((DynaActionForm)form).set("UIStatus", "add");
        
        return mapping.findForward("success");
    }
    
    /**
     * Loads the first selected exemption into the form for editing. An empty selection, or a name
     * not in the list, forwards to "failure".
     */
    public ActionForward editExempt(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	// A policy read-only admin skips storing the score settings but can still open the
    	// exemption.
    	if (!getCurrentAdmin(request).isPolicyReadOnly()) {
    		SpamFilterObj tmpObj = (SpamFilterObj)getSessionObject(request, "ruleSpamTmpObj");
        	if (tmpObj == null) {
        		tmpObj = new SpamFilterObj();
        		setSessionObject(request, "ruleSpamTmpObj", tmpObj);
        	}
        	boolean enableScore = false;
        	if (((DynaActionForm)form).get("enableSpamScore") != null) {
        		enableScore = true;
        	} else {
        		enableScore = false;
        	}
        	tmpObj.setEnableSpamScore(enableScore);
        	if (enableScore) {
        		tmpObj.setSpamLevel((Integer)((DynaActionForm)form).get("spamLevel"));
        		tmpObj.setManualSpamScore((String)((DynaActionForm)form).get("manualSpamScore"));
        	}
        	tmpObj.setSelectedList((String[])((DynaActionForm)form).get("selectedList"));
    	}
    	  	
    	String[] selected = (String[])((DynaActionForm)form).get("selectedExclude");
    	if(selected.length > 0) {
            // Only the first one is in effect
    		String name = selected[0];
    		ArrayList excludeList = (ArrayList)getSessionObject(request, "ruleSpamExclude");
    		TextExemption exempt = null;
    		for (int i = 0; i < excludeList.size(); i++) {
    			// Names are compared with equals, so the match is exact and case-sensitive, and
    			// the first exemption with that name wins.
    			if (((TextExemption)excludeList.get(i)).getName().equals(name)) {
    				exempt = (TextExemption)excludeList.get(i);
    				break;
    			}
    		}
    		
    		if (exempt != null) {
    			((DynaActionForm)form).set("id", exempt.getId());
    			((DynaActionForm)form).set("name", exempt.getName());
    			((DynaActionForm)form).set("area", Integer.toString(exempt.getScanArea()));
    	        ((DynaActionForm)form).set("isSensitive", exempt.isCaseSensitive());
    	        
    	        // saveExempt stores the first line wrapped in parentheses. They are removed here
    	        // only when both ends are present, so "(abc)" shows as "abc" while "abc)" is left
    	        // unchanged.
    	        String line1 = exempt.getLine(0);
    	        if (line1.charAt(0) == '(' && line1.charAt(line1.length() - 1) == ')') {
    	        	line1 = line1.substring(1, line1.length() - 1);
    	        }
    	        
    	        ((DynaActionForm)form).set("line1", line1);
    	        ((DynaActionForm)form).set("line2", exempt.getLine(1));
                ((DynaActionForm)form).set("line3", exempt.getLine(2));
                ((DynaActionForm)form).set("line4", exempt.getLine(3));
                ((DynaActionForm)form).set("line5", exempt.getLine(4));
                ((DynaActionForm)form).set("line6", exempt.getLine(5));
                ((DynaActionForm)form).set("line7", exempt.getLine(6));
                
                ((DynaActionForm)form).set("UIStatus", "edit");
                
                return mapping.findForward("success");
    		} else {
    			return mapping.findForward("failure");
    		}
    	} else {
            return mapping.findForward("failure"); 
        }
    }
    
    /**
     * Validates the exemption form and either appends a new TextExemption to the session list or
     * changes the one that has the form's id in place. Both duplicate names and a missing id
     * produce the duplicate-name warning.
     */
    public ActionForward saveExempt(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	debugLog.debug("Enter saveExempt() in RuleAttrSpamAction.java");
    	
    	// The level and score are reset from the rule before the cancel check, so a cancelled
    	// dialog also returns to the rule's values.
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	    	
        if (isCancelled(request)) {
            return mapping.findForward("success");
        }
        
    	String state = (String)((DynaActionForm)form).get("UIStatus");
    	ArrayList excludeList = (ArrayList)getSessionObject(request, "ruleSpamExclude");
    	TextExemption exempt = null;
    	String name = (String)((DynaActionForm)form).get("name");
    	int id = ((Integer)((DynaActionForm)form).get("id")).intValue();
    	
    	debugLog.debug("state="+state+", name="+name+", id="+id);
    	
    	// A name that is empty or only whitespace forwards to "failure" without a message. The
    	// name is checked trimmed but stored untrimmed.
    	if (name.trim().length() == 0) {
    		return mapping.findForward("failure");
    	}
    	
    	if (state.equals("add")) {
    		// For "add", a name that is already used is a duplicate. A new exemption gets an id
    		// one above the highest id in the list.
    		int i;
    		for(i = 0; i < excludeList.size(); i++) {
    			if (((TextExemption)excludeList.get(i)).getName().equals(name)) {
    				debugLog.debug("find text exemption with same name.");
    				exempt = (TextExemption)excludeList.get(i);
    				break;
    			}
    		}
    		if (exempt == null) {
    			int newId = 0;
    			// The loop keeps the highest id plus one. Ids 0 and 3 give 4, and an empty list
    			// gives 0.
    			for (int j = 0; j < excludeList.size(); j++) {
    				newId = Math.max(newId, ((TextExemption)excludeList.get(j)).getId() + 1);
    			}
    			debugLog.debug("no text exempt with same name, create one, id="+newId);
    			exempt = new TextExemption();
    			exempt.setId(newId);
    		} else {
    			// Setting exempt to null marks the name as a duplicate. The shared warning below
    			// then rejects the request.
    			exempt = null;
    		}
    	} else {
    		int i;
    		for (i = 0; i < excludeList.size(); i++) {
    			if (((TextExemption)excludeList.get(i)).getName().equals(name)) {
    				// When editing, the name counts as a duplicate only if another exemption (one
    				// with a different id) already uses it. Keeping an exemption's own name is
    				// allowed.
    				if (((TextExemption)excludeList.get(i)).getId() != id) {
    				    debugLog.debug("find text exemption with same name.");
    				    exempt = (TextExemption)excludeList.get(i);
    				    break;
    				}
    			}
    		}
    		if (exempt == null) {
    			debugLog.debug("no text exempt with same name, ok to save change.");
    			// When the name is free, the exemption is found by id. If no entry has that id,
    			// exempt stays null and the duplicate-name warning is shown as well.
    			for (i = 0; i < excludeList.size(); i++) {
    				if (((TextExemption)excludeList.get(i)).getId() == id) {
    					exempt = (TextExemption)excludeList.get(i);
    					break;
    				}
    			}
    		} else {
    			exempt = null;
    		}
    	}
    	
    	// Now we will return a warning.
    	if (exempt == null) {
    		debugLog.debug("unable to create/edit text exemption due to duplicate name, return warning to UI.");
    	    request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                "errors.ruleCri.spam.exRuleDupName"));
    		return mapping.findForward("failure");
    	}
    	
    	debugLog.debug("text exempt object get/create ok, try to change/set value.");
    	String[] line = new String[7];
    	line[0] = (String)((DynaActionForm)form).get("line1");
    	line[1] = (String)((DynaActionForm)form).get("line2");
        line[2] = (String)((DynaActionForm)form).get("line3");
        line[3] = (String)((DynaActionForm)form).get("line4");
        line[4] = (String)((DynaActionForm)form).get("line5");
        line[5] = (String)((DynaActionForm)form).get("line6");
        line[6] = (String)((DynaActionForm)form).get("line7");
        // Any line that begins with '*' is rejected with the pattern error. This check runs before
        // anything is written, so a rejected edit leaves the stored exemption unchanged.
        for (int i = 0; i < 7; i++) {
        	if (line[i].length() > 0 && line[i].charAt(0) == '*') {
        		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.regExpError"));
        		return mapping.findForward("failure");
        	}
        }
        
        boolean sensitive = false;
    	exempt.setName(name);
    	// The area text is parsed as an int, so a non-numeric value throws NumberFormatException.
    	exempt.setScanArea(Integer.parseInt((String)((DynaActionForm)form).get("area")));
    	if (((DynaActionForm)form).get("isSensitive") == null) {
            sensitive = false;
        } else {
            sensitive = true;
        }
    	exempt.setCaseSensitive(sensitive);
    	String line1 = (String)((DynaActionForm)form).get("line1");
    	// Wrapping the first line in parentheses is the stored form that editExempt removes again.
    	// For example, "abc" is stored as "(abc)".
    	line1 = "(" + line1 + ")";
    	exempt.setLine(0, line1);
    	exempt.setLine(1, (String)((DynaActionForm)form).get("line2"));
        exempt.setLine(2, (String)((DynaActionForm)form).get("line3"));
        exempt.setLine(3, (String)((DynaActionForm)form).get("line4"));
        exempt.setLine(4, (String)((DynaActionForm)form).get("line5"));
        exempt.setLine(5, (String)((DynaActionForm)form).get("line6"));
        exempt.setLine(6, (String)((DynaActionForm)form).get("line7"));
        
        // In edit mode the object taken from excludeList has already been changed in place, so
        // only a new exemption needs to be appended.
        if (state.equals("add")) {
        	excludeList.add(exempt);
        }
    	
    	return mapping.findForward("success");
    }
    
    /**
     * For each selected name, removes the first exemption with that exact name. The inner break
     * stops the scan once an entry has been removed from the list being walked.
     */
    public ActionForward deleteExempt(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	String[] selected = (String[])((DynaActionForm)form).get("selectedExclude");
    	ArrayList excludeList = (ArrayList)getSessionObject(request, "ruleSpamExclude");

    	for (int i = 0; i < selected.length; i++) {
    		String name = selected[i];
    		for (int j = 0; j < excludeList.size(); j++) {
    			TextExemption exempt = (TextExemption)excludeList.get(j);
    			if (exempt.getName().equals(name)) {
    				excludeList.remove(exempt);
    				break;
    			}
    		}
    	}
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
        ((DynaActionForm)form).set("spamLevel", rule.attribute.getSpamLevel());
    	((DynaActionForm)form).set("manualSpamScore", rule.attribute.getManualSpamScore());
    	
    	return mapping.findForward("success");
    }
    
    /**
     * Validates the list choices and copies the form settings and the three session lists into
     * "tempRule". A cancelled request forwards to "success" without changing anything.
     */
    public ActionForward save(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	if (isCancelled(request)) {
            return mapping.findForward("success");
        }
    	
    	Rule rule = (Rule)getSessionObject(request, "tempRule");
    	
    	ArrayList approvedList = (ArrayList)getSessionObject(request, "ruleSpamApprovedAddr");
    	ArrayList blockedList = (ArrayList)getSessionObject(request, "ruleSpamBlockedAddr");
    	ArrayList excludeList = (ArrayList)getSessionObject(request, "ruleSpamExclude");
    	String[] selectedList = (String[])((DynaActionForm)form).get("selectedList");
    	
    	boolean approvedSelected = false;
    	boolean blockedSelected = false;
    	boolean excludeSelected = false;
    	// Entries other than "approvedList", "blockedList" and "excludeList" are ignored. Repeated
    	// entries only set the same flag again.
    	for (int i = 0; i < selectedList.length; i++) {
    		if (selectedList[i].equals("approvedList")) {
    			approvedSelected = true;
    		} else if (selectedList[i].equals("blockedList")) {
    			blockedSelected = true;
    		} else if (selectedList[i].equals("excludeList")) {
    			excludeSelected = true;
    		}
    	}
    	
    	// A list that is selected but empty blocks the save. The checks run in the order approved,
    	// blocked, exemptions, so only the first failure's message is shown.
    	if (approvedSelected) {
    		if (approvedList.size() == 0) {
    			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.emptyApproved"));
    			return mapping.findForward("failure");
    		}
    	}
    	if (blockedSelected) {
    		if (blockedList.size() == 0) {
    			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.emptyBlocked"));
    			return mapping.findForward("failure");
    		}
    	}
    	if (excludeSelected) {
    		if (excludeList.size() == 0) {
    			request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                    "errors.ruleCri.spam.emptyExempt"));
    			return mapping.findForward("failure");
    		}
    	}
    	
    	boolean enableScore = false;
    	if (((DynaActionForm)form).get("enableSpamScore") != null) {
    		enableScore = true;
    	} else {
    		enableScore = false;
    	}
    	rule.attribute.setEnableSpamScore(enableScore);
    	// With scoring off, only the enable flag changes. The rule keeps its existing level and
    	// manual score.
    	if (enableScore) {
    	    rule.attribute.setSpamLevel((Integer)((DynaActionForm)form).get("spamLevel"));
    	    rule.attribute.setManualSpamScore((String)((DynaActionForm)form).get("manualSpamScore"));
    	}
    	rule.attribute.setSpamSelectedList((String[])((DynaActionForm)form).get("selectedList"));
    	
    	// The same ArrayList objects held in the session are passed to the rule, at index 0 for
    	// approved, 1 for blocked and 2 for exemptions, matching the indexes init reads from.
    	rule.attribute.setSapmAddrList(0, approvedList);
    	rule.attribute.setSapmAddrList(1, blockedList);
    	rule.attribute.setSapmAddrList(2, excludeList);
    	
        // When an existing rule is being edited, the change is also applied to "tempRulePlus" and
        // written to storage at once. The version number goes up before serializing. If
        // serializing or the update fails, the version is taken back, this forwards to "failure",
        // and "tempRule" does not receive the stored value.
        if (UIStates.getInstance(request).getRuleUIState() == UIStates.STATE_EDIT) {
            Rule rulePlus = (Rule)getSessionObject(request, "tempRulePlus");
            
            rulePlus.attribute.setEnableSpamScore(enableScore);
            if (enableScore) {
                rulePlus.attribute.setSpamLevel((Integer)((DynaActionForm)form).get("spamLevel"));
                rulePlus.attribute.setManualSpamScore((String)((DynaActionForm)form).get("manualSpamScore"));
            }
            
            rulePlus.attribute.setSpamSelectedList((String[])((DynaActionForm)form).get("selectedList"));

            rulePlus.attribute.setSapmAddrList(0, approvedList);
            rulePlus.attribute.setSapmAddrList(1, blockedList);
            rulePlus.attribute.setSapmAddrList(2, excludeList);
            
            rulePlus.setVersionNumber(rulePlus.getVersionNumber() + 1);
            if (!rulePlus.serializeValue()) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            if (RuleDAO.updateRule(rulePlus, getCurrentAdmin(request).getName()) != 1) {
                rulePlus.setVersionNumber(rulePlus.getVersionNumber() - 1);
                return mapping.findForward("failure");
            }
            // The event is logged and the policy update notice is sent only after serializing and
            // the database update both succeed.
            logUiEvt(uiEvtRB.getMessage(request.getLocale(), 
                "ui.log.policy.editRule", rulePlus.getRuleName()));
            Utility.NotifyUpdatePolicyNow();
            // Copies the stored value of rulePlus into "tempRule", so the working rule matches
            // what was just written.
            rule.setValue(rulePlus.getValue());
        }
        
        return mapping.findForward("success");
    }
    
    /**
     * Writes each entry of the list as one line of text at pathName. It returns false when the
     * directory cannot be created or an IOException occurs.
     */
    private boolean dumpList(ArrayList list, String pathName) {
    	debugLog.debug("Enter dumpList() in RuleAttrSpamAction.java, pathName="+pathName);
    	try {
            // The directory is taken from Utility.path(pathName) and created with any missing
            // parents. When mkdirs fails, nothing is written.
            File path = new File(Utility.path(pathName));
            if(!path.exists()) {
            	debugLog.debug("Path " + path.toString() + " does not exist, create it.");
                if(!path.mkdirs()) {
                    debugLog.error("Create directory " + path.toString() + " failed.");
                	return false;
                }
            }
            FileWriter fw = new FileWriter(pathName);
            BufferedWriter bw = new BufferedWriter(fw);
            for (int i = 0; i < list.size(); i++) {
            	// Each entry is cast to String and followed by the platform line separator from
            	// BufferedWriter.newLine.
            	bw.write((String)list.get(i));
            	bw.newLine();
            }
            bw.close();
            fw.close();
            return true;
        } catch (IOException e) {
        	e.printStackTrace();
        	return false;
        }
    }
}
