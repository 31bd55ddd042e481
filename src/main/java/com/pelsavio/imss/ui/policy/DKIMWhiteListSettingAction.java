/*
 * Manages a DKIM whitelist of domains through a Struts action. The working list lives in the HTTP
 * session under "dkimWhiteListDomains" and is written back only when the user applies.
 * executeAction picks a handler from the mapping parameter. init loads the saved list and enable
 * flag from DKIMSettingDAO and records where the user came from. The add, remove and import
 * handlers edit only the session copy, export streams it as a text file, and apply saves list and
 * flag and may restart the scanner. init must run first, because the other handlers read the
 * session list and the "dkimWhiteListcomeFrom" value it stores.
 */
package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.policy.DKIMSettingDAO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

public class DKIMWhiteListSettingAction extends PolicyBaseAction {

    @Override
    public ActionForward executeAction(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		
        // The mapping parameter names the operation and is matched ignoring case; an unrecognized
        // value runs no handler and falls through to the "success" forward.
        String method = mapping.getParameter();

		if (method.equalsIgnoreCase("init")) {
			return init(mapping, form, request, response);
		} else if (method.equalsIgnoreCase("addDomain")) {
			return addDomain(mapping, form, request, response);
		} else if (method.equalsIgnoreCase("removeDomains")) {
			return removeDomains(mapping, form, request, response);
		} else if(method.equalsIgnoreCase("apply")) {
			return apply(mapping, form, request, response);
		} else if(method.equalsIgnoreCase("cancelSetting")) {
			return cancelSetting(mapping, form, request, response);
		} else if(method.equalsIgnoreCase("import")) {
			return importList(mapping, form, request, response);
		} else if(method.equalsIgnoreCase("refresh")) {
			return refresh(mapping, form, request, response);
		} else if(method.equalsIgnoreCase("export")) {
			return export(mapping, form, request, response);
		}  
		return mapping.findForward("success");
    }
    
    private ActionForward apply(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        debugLog.debug("Enter apply() in DKIMWhiteListSettingAction");
		Boolean enable = false;
		enable = (Boolean)((DynaActionForm)form).get("whiteListEnable");
		// An unchecked or absent checkbox yields null, which becomes false so that the save and
		// the restart test below get a definite value.
		if(enable != null && enable) {
			enable = true;
		}else {
			enable = false;
		}	
		Boolean old_enable = DKIMSettingDAO.getWhiteListEnable();
		debugLog.debug("Old enable is " + old_enable);
		@SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>)getSessionObject(
		                request, "dkimWhiteListDomains");
		int result = DKIMSettingDAO.saveWhiteListDomains(list , enable);
		// The restart is skipped only when the whitelist was off before and stays off; for
		// example, old true and new false still restarts the scanner.
		if(!old_enable && !enable) {
			debugLog.debug("not restart scanner");
		} else {
			// 1 is the scanner service
			Utility.restartService(1);
			debugLog.debug("restart scanner");
		}
		// Only a return of 1 from saveWhiteListDomains is reported as success, and the restart
		// decision above has already been made either way.
		if(result == 1) {
			genErrors(request, "errorMsg",
					"errors.saveSuccess");
		} else {
			genErrors(request, "errorMsg",
					"errors.saveFailure");
		}
		// init stores the origin; "policy" sends the user to the "spam" forward, and any other
		// origin, including init's default placeholder, goes to "success".
		String comeFrom =(String) getSessionObject(request,"dkimWhiteListcomeFrom");	
		if(comeFrom.equals("policy")) {
			return mapping.findForward("spam"); 
		} 
		return mapping.findForward("success");
	}
    
    private ActionForward export(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        @SuppressWarnings("unchecked")
        ArrayList<String> list = (ArrayList<String>) getSessionObject(
                request, "dkimWhiteListDomains");

        String result = "";
        // Without a session list no attachment is written and the page simply redisplays.
        if (list == null) {
            return mapping.findForward("success");
        }
        // Each domain is followed by CRLF, so ["a.com","b.org"] becomes "a.com\r\nb.org\r\n"; an
        // empty list gives an empty attachment.
        if (null != list && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                result += list.get(i) + "\r\n";
            }
        }

        // The headers are set before the body is written, so the browser saves the response as
        // dkim_white_list.txt.
        response.setHeader("Content-disposition",
                "attachment; filename=dkim_white_list.txt");
        response.setContentType("application/txt");
        OutputStream os;
        try {
            os = response.getOutputStream();
            // getBytes without an argument encodes with the platform default charset.
            os.write(result.getBytes());
            os.close();
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }

        return mapping.findForward("success");
    }

    @SuppressWarnings("unchecked")
    private ActionForward importList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        ArrayList<String> list = (ArrayList<String>) getSessionObject(request,
                "dkimWhiteListDomains");
        try {
            InputStream inStream = null;
            // A missing or empty session list is replaced by a new one, so the import always has a
            // list to fill.
            if (list == null || list.size() == 0) {
                list = new ArrayList<String>();
            }
            int formType = 0;
            String methodwrite = (String) ((DynaActionForm) form).get("methodwrite");
            // "overwrite" or no choice at all maps to mode 2 and any other choice maps to mode 1;
            // the mode is passed to Utility.formAddrList.
            if (null == methodwrite || methodwrite.equalsIgnoreCase("overwrite")) {
                formType = 2;
            } else {
                formType = 1;
            }

            FormFile importExm = (FormFile) ((DynaActionForm) form).get("importWhiteListFile");

            // A blank file name or a zero-byte upload is rejected with an error message, and the
            // list is stored back unchanged.
            if (importExm.getFileName().trim().length() == 0 || importExm.getFileSize() == 0) {
                request.setAttribute("errorMsg",
                    errorsRB.getMessage(request.getLocale(),
                     "errors.policy.interAddr.invalidUploadFile"));

    	        mapping.findForward("failure");
                setSessionObject(request, "dkimWhiteListDomains", list);
                return mapping.findForward("success");
            }

            inStream = importExm.getInputStream();
          
            int ret = 0;

			// formAddrList reads the stream into the list using the chosen mode and a 5000-entry
			// cap and returns a status code; codes 2 and 3 are handled below, and any other code
			// falls through to store the list.
			ret = Utility.formAddrList(inStream, list, formType, 5000);
            // 2: the uploaded file has a wrong format
            if (ret == 2) {
            	   debugLog.error("The uploaded domain list format is incorrect.");
            		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
            		         "errors.dkim.whitelist.invalidUploadFileFormat"));

                mapping.findForward("success");
                setSessionObject(request, "dkimWhiteListDomains", list);
                return mapping.findForward("success");
            }
            // 3: the uploaded list exceeds the number limit
            if (ret == 3)
            {
            	
            	request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
                		"errors.dkim.importOverNumLimit",Integer.valueOf(5000)));
            	
            	// When the cap is hit, the partly filled list is sorted as Strings through
            	// Utility.sortObjectList before it is stored; a sort error is only logged.
            	Class clsInput = null;
                try {
                    clsInput = Class.forName("java.lang.String");
                    Utility.sortObjectList(list, 1, clsInput);   
                } catch (Exception e) {
                    debugLog.error(e.getMessage());
                }
            	
            	mapping.findForward("success");
                setSessionObject(request, "dkimWhiteListDomains", list);
                return mapping.findForward("success");
            }

        } catch (FileNotFoundException ex) {
            //nothing to do
        } catch (IOException ex) {
            //nothing to do
        } catch (Throwable e) {
        }
        // Both the normal path and every caught exception end here, so the session list is stored
        // whatever happened during reading.
        setSessionObject(request, "dkimWhiteListDomains", list);
        return mapping.findForward("success");
    }
	
	private ActionForward init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    debugLog.debug("Enter init() in DKIMWhiteListSettingAction");
		// An absent comeFrom parameter is replaced by a placeholder, so the origin saved in the
		// session is never null after init.
		String comeFrom =request.getParameter("comeFrom");
		if(comeFrom == null) {
			comeFrom = "comeFromCommonObject";	
		}	    
	    setSessionObject(request, "dkimWhiteListcomeFrom", comeFrom);

		ArrayList<String> list = new ArrayList<String>();
		// The DAO fills the passed list in place, and that list becomes the session working copy.
		DKIMSettingDAO.getWhiteListDomains(list);
	    setSessionObject(request, "dkimWhiteListDomains", list);
		boolean enable = false;
		enable = DKIMSettingDAO.getWhiteListEnable();
		((DynaActionForm)form).set("whiteListEnable", enable);
		return mapping.findForward("success");
	}
	
	@SuppressWarnings("unchecked")
    private ActionForward addDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    debugLog.debug("Enter addDomain() in DKIMWhiteListSettingAction");
		ArrayList<String> list = (ArrayList<String>) getSessionObject(request, "dkimWhiteListDomains");
		// The cap is 5000 entries, the same as for import, and is checked before the form is read;
		// a list at exactly 5000 refuses further additions.
		if(list != null && list.size() == 5000){
    		request.setAttribute("errorMsg", errorsRB.getMessage(getLocale(request),
           		         "errors.dkim.overNumLimit",Integer.valueOf(5000)));
    		
			return mapping.findForward("success");
		}
		String newDomain = (String) ((DynaActionForm)form).get("addWhiteListDomainStr");
		boolean bIsDomain = Utility.CheckDomainName(newDomain, true);
		
		debugLog.debug("addDomain newDomain:"+newDomain+", bIsDomain:"+bIsDomain);
		// A domain is added only when it is non-blank and passes CheckDomainName. An invalid entry
		// is dropped without a message, while an exact duplicate (case-sensitive string match)
		// shows an error.
		if(newDomain.trim().length() != 0 &&  bIsDomain) {
			if(!list.contains(newDomain)) {
				list.add(newDomain);
			} else {
	            request.setAttribute("errorMsg", 
	                 errorsRB.getMessage(getLocale(request), "errors.dkim.whiteList.existDomain"));

			}
		}
		((DynaActionForm)form).set("addWhiteListDomainStr", "");
		// The input field has just been cleared, so the page redisplays empty whether or not the
		// domain was added.
		setSessionObject(request, "dkimWhiteListDomains", list);
		return mapping.findForward("success");
	}
	
	
	 private ActionForward refresh(ActionMapping mapping, ActionForm form,
	            HttpServletRequest request, HttpServletResponse response) {
	    debugLog.debug("Enter refresh() in DKIMWhiteListSettingAction");
		 
	 // Nothing is changed, so the page simply redisplays the current session list.
	 return mapping.findForward("success");
	 }	
	
	private ActionForward removeDomains(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    debugLog.debug("Enter removeDomain() in DKIMWhiteListSettingAction");
		@SuppressWarnings("unchecked")
        ArrayList<String> list = (ArrayList<String>) getSessionObject(request, "dkimWhiteListDomains");
		String[] selected = (String[]) ((DynaActionForm)form).get("selectWhiteListDomains");
		// Each selected value is removed by object equality, which drops its first occurrence;
		// values not in the list are skipped.
		for (int i = 0; i < selected.length; i ++){
			if (list.contains(selected[i])){
				list.remove(selected[i]);
			}				
		}
		setSessionObject(request, "dkimWhiteListDomains", list);
		return mapping.findForward("success");
	}
	
	
	public ActionForward cancelSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
	    debugLog.debug("Enter cancelSettingn() in DKIMWhiteListSettingAction");
		// The session list is not reset here; the next init replaces it from the DAO. A "policy"
		// origin goes to the "other" forward and any other origin goes to "success".
		String comeFrom =(String) getSessionObject(request,"dkimWhiteListcomeFrom");	
		if(comeFrom.equals("policy")) {
			return mapping.findForward("other"); 
		} 
		return mapping.findForward("success");
	}


}
