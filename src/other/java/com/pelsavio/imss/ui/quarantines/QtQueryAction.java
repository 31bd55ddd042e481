/*
 * Dispatches on the Struts mapping parameter to handlers for the quarantine query screen and,
 * under names ending in "_A", the archive screen; the boolean isQT passed to each handler selects
 * which. A search stores its QtLogs result in the session under "qtSearchResult" or
 * "qtSearchResult_A". The paging, sorting, delete, resend, detail and download handlers then reuse
 * that object and do nothing, or forward to an error, when it is absent. The sort field and order
 * type are mirrored into the session keys "qtSortField" and "qtOrderType", which sortPage reads
 * back. Delete and resend end by calling sortPage so the list is fetched again.
 */
package com.pelsavio.imss.ui.quarantines;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.framework.UIStates;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.QuarantineJNI;
import com.pelsavio.imss.ui.modelobjects.logs.Component;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtLogrec;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtLogs;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtQueryDAO;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingAreaRec;
import com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingDAO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Every handler returns a forward named "success", "cancel" or "error", so the pages shown are
 * chosen by the Struts mapping, not here.
 */
public class QtQueryAction extends QtBaseAction{	

	/**
	 * The locale's "cal.format" date pattern, or "MM/dd/yyyy" when none is found. Each handler builds
	 * its own formatters from it. For parsing, "HHmm" follows with no separator because search glues
	 * the date text, hour and minute together: a date followed by "09" and "05" reads as 09:05.
	 */
	private String getDateFormatPattern(HttpServletRequest request){
		String format = commonRB.getMessage(getLocale(request), "cal.format");
		if (format == null) format = "MM/dd/yyyy";
		return format;
	}
	
	public ActionForward executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		debugLog.debug("Enter executeAction() in QtQueryAction.");
		
		// The sub-action comes from the mapping's parameter attribute and is matched without
		// regard to case; a value matching no branch falls through to the plain "success" forward.
		String subAction=mapping.getParameter();
		UIStates state=UIStates.getInstance(request);
		// Copies the EUQ flag from the UI state into GlobalAccess before any handler runs, so
		// every branch sees the same value.
		GlobalAccess.setHasEUQ(state.isHasEUQ());
		
		//quarantine
		if (subAction.equalsIgnoreCase("init")){
			return init(mapping,form,request,response,true);
			}
		if (subAction.equalsIgnoreCase("search")) {
			return search(mapping,form,request,response,true);
		}		
		if (subAction.equalsIgnoreCase("goPage")) {
			return goPage(mapping,form,request,response,true);
		}
		if (subAction.equalsIgnoreCase("sortPage")) {
			// Direct sort requests pass 0 as the sort type, whereas delete and resend pass the
			// stored "qtOrderType" back in.
			return sortPage(mapping,form,request,response,true, 0);
		}
		if (subAction.equalsIgnoreCase("deleteQtEmail")) {
			return deleteQtEmail(mapping,form,request,response,true);
		}
		if (subAction.equalsIgnoreCase("resendQtEmail")) {
			return resendQtEmail(mapping,form,request,response,true);
		}
		if (subAction.equalsIgnoreCase("displayQtDetail")) {
			return displayQtDetail(mapping,form,request,response,true);
		}
		if (subAction.equalsIgnoreCase("downloadQtEmail")) {
			return downloadQtEmail(mapping,form,request,response,true);
		}

		//archive
		if (subAction.equalsIgnoreCase("init_A")){
			return init(mapping,form,request,response,false);
			}
		if (subAction.equalsIgnoreCase("search_A")) {
			return search(mapping,form,request,response,false);
		}		
		if (subAction.equalsIgnoreCase("goPage_A")) {
			return goPage(mapping,form,request,response,false);
		}
		if (subAction.equalsIgnoreCase("sortPage_A")) {
			return sortPage(mapping,form,request,response,false, 0);
		}
		if (subAction.equalsIgnoreCase("deleteQtEmail_A")) {
			return deleteQtEmail(mapping,form,request,response,false);
		}

		if (subAction.equalsIgnoreCase("displayQtDetail_A")) {
			return displayQtDetail(mapping,form,request,response,false);
		}
		if (subAction.equalsIgnoreCase("downloadQtEmail_A")) {
			return downloadQtEmail(mapping,form,request,response,false);
		}	
		
		//do default operation
		return mapping.findForward("success");
	}

    public ActionForward init(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
	throws Exception {
    	debugLog.debug("Enter init() in QtQueryAction.");
    	
    	QtQueryForm lForm=(QtQueryForm)form;
    	      	      	
       	//set from_date,from_HH,from_MM,to_date,to_HH,to_MM
    	java.util.Calendar startDate=new java.util.GregorianCalendar();
    	java.util.Calendar endDate=new java.util.GregorianCalendar();    			    	

    	Date today=new Date();
    	startDate.setTime(today);
    	endDate.setTime(today);
    	startDate.add(Calendar.HOUR_OF_DAY, -1); 
    	    	
    	// Pads hour and minute to two digits (9 becomes "09") so that search can append them to
    	// the date text and parse it as one "HHmm" string.
    	DecimalFormat myDecimalFormat = new DecimalFormat("00");
    	SimpleDateFormat formatter2 = new SimpleDateFormat(getDateFormatPattern(request));
    	lForm.setFromDate(formatter2.format(startDate.getTime()));
    	lForm.setFromHH(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.HOUR_OF_DAY))));
    	lForm.setFromMM(String.valueOf(myDecimalFormat.format(startDate.get(Calendar.MINUTE))));
    	lForm.setToDate(formatter2.format(endDate.getTime()));
    	lForm.setToHH(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.HOUR_OF_DAY))));
    	lForm.setToMM(String.valueOf(myDecimalFormat.format(endDate.get(Calendar.MINUTE))));
    	
    	// Dropping the stored result makes the next search build a new QtLogs with page size 15.
    	// Until then, paging and sorting find no result and only refill the drop-downs.
    	removeSessionObject(request,isQT?"qtSearchResult":"qtSearchResult_A");

    	//component list
    	fillCompAndAreaList(form, request, isQT);
    	
    	return mapping.findForward("success");
	}
    
    private void fillCompAndAreaList(ActionForm form, HttpServletRequest request, boolean isQT){
    	QtQueryForm lForm=(QtQueryForm)form;
    	    	
    	// The DAOs fill the passed lists in place; the populate methods then rebuild the form's
    	// drop-downs from them, replacing earlier entries.
    	ArrayList compList = new ArrayList();
    	QtQueryDAO.getComponentList(compList);
    	populateCompDropBox(compList, lForm, request); 
    	
    	ArrayList areaList = new ArrayList();
    	QtSettingDAO.getAreaSimplList(areaList, isQT);
    	populateAreaDropBox(areaList, lForm, request, isQT);
    }
    
    /**
     * Copies the criteria saved by search back into the form, so the page shows the same filters
     * as the stored result; it does nothing when no result is in the session.
     */
    private void restoreSettingToForm(ActionForm form, HttpServletRequest request, boolean isQT){
    	QtQueryForm lForm=(QtQueryForm)form;
    	
    	QtLogs result = (QtLogs) getSessionObject(request,
                isQT?"qtSearchResult":"qtSearchResult_A");

        //set form values
        if (result != null) {
            lForm.setFromDate(result.getFormStartDate());
            lForm.setFromHH(result.getFormStartHH());
            lForm.setFromMM(result.getFormStartMM());
            lForm.setToDate(result.getFormEndDate());
            lForm.setToHH(result.getFormEndHH());
            lForm.setToMM(result.getFormEndMM());            
            lForm.setAreaId(result.getAreaId());  
            lForm.setEventType(result.getEventType());
            
            lForm.setCompId(result.getComponentId());
            
            lForm.setSender(result.getSender());
            lForm.setRecipient(result.getRecipient());
            lForm.setRule(result.getRule());
            lForm.setMsgID(result.getMsgID());
            lForm.setSubject(result.getSubject());
            lForm.setAttachment(result.getAttachment());
            lForm.setPageSize(result.getPageSize());
     
        }
    }

    //quarantine & archive, search is shared by quarantine & archive
    public ActionForward search(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {
    	debugLog.debug("Enter search() in QtQueryAction.");
    	
    	QtQueryForm lForm = (QtQueryForm) form;
    	
    	// A cancelled submit leaves the session result untouched and only refreshes the drop-downs
    	// before the "cancel" forward.
    	if (isCancelled(request)) {
    		//component list
        	fillCompAndAreaList(form, request, isQT);
            debugLog.debug("cancel querey");
        	return mapping.findForward("cancel");
        }   
    	    	   
        QtLogs result = (QtLogs) getSessionObject(request,
                isQT?"qtSearchResult":"qtSearchResult_A");
        // The page size of 15 is set on the form, not on the result, and reaches the result when
        // the form's page size is copied into it below.
        if (result==null) {
            result = new QtLogs();            
            lForm.setPageSize(15);            
        }
        result.setIsQT(isQT);
        // Stored before it is filled in; later changes to the same object are still seen through
        // the session.
        setSessionObject(request,isQT ? "qtSearchResult" : "qtSearchResult_A", result);
        
        // Every new search starts sorted on field 0, the "time" column in sortPage's mapping.
        result.setSortField(0);

        //set start/end time
        String fromDate = lForm.getFromDate() + lForm.getFromHH()
                + lForm.getFromMM();
        String toDate = lForm.getToDate() + lForm.getToHH() + lForm.getToMM();
        SimpleDateFormat formatter1 = new SimpleDateFormat(getDateFormatPattern(request) + "HHmm");
        // If either parse throws, the exception is swallowed and the remaining times are not set.
        // A failed from-date also skips the to-date. The result keeps whatever start and end times
        // it already had.
        try {
            Date tempdate = formatter1.parse(fromDate);
            result.setStartTime(tempdate.getTime());            
            tempdate = (formatter1.parse(toDate));
            result.setEndTime(tempdate.getTime());
        } catch (Exception e) {
        }

        // The raw form text is kept beside the parsed times so restoreSettingToForm can refill
        // exactly what the user entered.
        result.setFormStartDate(lForm.getFromDate());
        result.setFormStartHH(lForm.getFromHH());
        result.setFormStartMM(lForm.getFromMM());
        result.setFormEndDate(lForm.getToDate());
        result.setFormEndHH(lForm.getToHH());
        result.setFormEndMM(lForm.getToMM());        

        
        result.setAreaId(lForm.getAreaId());
        result.setEventType(lForm.getEventType());

        result.setComponentId(lForm.getCompId());

        result.setSender(lForm.getSender());
        result.setPageSize(lForm.getPageSize());

        result.setRecipient(lForm.getRecipient());
        result.setRule(lForm.getRule());
        result.setMsgID(lForm.getMsgID());
        result.setSubject(lForm.getSubject());
        result.setAttachment(lForm.getAttachment());

        // Runs the query with the criteria just copied in; the display locale is only set when it
        // returns 0.
        int rc=result.retrieveSubmit();
        if (rc == 0) {
        	result.setDisplayLocale(request.getLocale());
 
        }

        // Resets the session mirrors to field 0 and order type 2; sortPage reads the field when no
        // column is given, and delete and resend read the order type.
        setSessionObject(request, "qtSortField", 0);
        setSessionObject(request, "qtOrderType", 2);
        
        // Stored as the string "true" or "false", not as a Boolean.
        request.setAttribute("isQT", "" + isQT);
        
        //component list
    	fillCompAndAreaList(form, request, isQT);
    	        
        return mapping.findForward("success");
    }

    //quarantine & archive
    public ActionForward goPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {    	
    	debugLog.debug("Enter goPage() in QtQueryAction.");
    	
    	QtLogs result = (QtLogs) getSessionObject(request, isQT?"qtSearchResult":"qtSearchResult_A");
    	// The "page" parameter is "first", "prev", "next", "last", "current" or a page number; a
    	// value that fails to parse as a number leaves rc at -1 and fetches nothing.
    	String direction=request.getParameter("page");
    	
    	int rc=-1;
    	if (direction!=null && result!=null){      		    		 		
    		if (direction.equals("first")){
    			// Only "first" applies a page size from the request, and only when it is positive;
    			// it restarts the retrieval unsorted.
    			int pageSize = getPageSizeFromRequest(request);
    	        if(pageSize>0){
    	        	result.setPageSize(pageSize);
    	        }
    			rc=result.retrieveRestart(false, 0);         
         }
         else if (direction.equals("prev")){
         	rc=result.retrievePrev();
         }
         else if (direction.equals("next")){
         	rc=result.retrieveNext();
         }
         else if (direction.equals("last")){
         	rc=result.retrieveLast();
         }
         else if(direction.equals("current")){
         	int i = result.getCurrentPage() + 1;
	      	rc = result.retrievePage(i);
	    	// "current" reloads the page and also restores the saved criteria into the form, which
	    	// the other directions do not do.
	    	restoreSettingToForm(form, request, isQT);
         }
         else {
         	try{
	         int page=Integer.parseInt(direction);
	         rc=result.retrievePage(page);
         	}catch(Exception ex){}
         }
    		
    		// Runs whatever the return code, so the session mirrors always follow the result after
    		// any move.
    		result.setDisplayLocale(request.getLocale());
    		setSessionObject(request, "qtSortField", result.getSortField());
    		setSessionObject(request, "qtOrderType", result.getOrderType());
    	}    	
    	
    	//component list
    	fillCompAndAreaList(form, request, isQT);
    	
        return mapping.findForward("success");
    }

    //quarantine & archive
    public ActionForward sortPage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT, int sortType)
        throws Exception {    	
    	debugLog.debug("Enter sortPage() in QtQueryAction.");
    	
    	QtLogs result = (QtLogs) getSessionObject(request, isQT?"qtSearchResult":"qtSearchResult_A");
        
    	// With no "column" parameter, the stored sort field maps back to a column name (0 time, 9
    	// sender, 10 recip, 6 subject). Any other stored value leaves seq null, and nothing is
    	// fetched again. The session key is written by search and goPage.
    	String seq=request.getParameter("column");
    	if (seq==null) {
    		switch(((Integer)getSessionObject(request, "qtSortField")).intValue()){
    		case 0: seq="time"; break;
    		case 9: seq="sender"; break;
    		case 10: seq="recip"; break;
    		case 6: seq="subject"; break;
    		default: break;
    		}
    	}

    	if (seq!=null && result!=null){
    		// A positive page size from the request replaces the stored one before the restart;
    		// zero or less keeps the old size.
    		int pageSize = getPageSizeFromRequest(request);
            if(pageSize>0){
            	result.setPageSize(pageSize);
            }
        	if (seq.equalsIgnoreCase("time")) {            
            	result.setDisplayLocale(request.getLocale());
            	result.setSortField(0);
            	setSessionObject(request, "qtSortField", 0);
        	} else if (seq.equalsIgnoreCase("sender")) {        		
        			result.setSortField(9);
        			setSessionObject(request, "qtSortField", 9);        		
        	} else if (seq.equalsIgnoreCase("recip")) {        		
    			result.setSortField(10);
    			setSessionObject(request, "qtSortField", 10);        		
        	} else if (seq.equalsIgnoreCase("subject")) {        		
    			result.setSortField(6);
    			setSessionObject(request, "qtSortField", 6);
    		}
        	// Fetches the list again, sorted on the chosen field. sortType is 0 from direct
        	// dispatch, or the stored order type when called from delete or resend; the result's
        	// own order type is then saved back to the session.
        	int rc = result.retrieveRestart(true, sortType);
        	if (rc==0) result.setDisplayLocale(request.getLocale());
        	
        	setSessionObject(request, "qtOrderType", result.getOrderType());
        }
    	
    	//component list
    	fillCompAndAreaList(form, request, isQT);
    	
        return mapping.findForward("success");
    }

   /**
    * Returns 2 when the list is empty or no record's unique id matches; otherwise it returns the
    * DAO's code, where 1 is logged as success. Only the first matching record is acted on.
    */
   private int deleteOneEmail(QtLogs result, String uniqueId){    	
		
		int ret = 2;
		if (result.getQtLogrecs()==null || result.getQtLogrecs().size()<=0) {
			return ret;
		}
		debugLog.debug("prepare remove the email, id:[" + uniqueId +"].");
		Iterator itor=result.getQtLogrecs().iterator();
		while(itor.hasNext()){
			QtLogrec item=(QtLogrec) itor.next();
			if (item.getUniqueId().equals(uniqueId)){
				//remove email from scanner
				ret = QtQueryDAO.deleteOneEmail(item, result.isIsQT());

				if(1==ret){					
					logUiEvt(uiEvtRB.getMessage(this.getLocale(),"ui.log.quarantine.deleteone",s_resSucess,item.getId()));	
					break;	
				}
				else{										
					logUiEvt(uiEvtRB.getMessage(this.getLocale(),"ui.log.quarantine.deleteone",s_resFailed,item.getId()));
					break;
				}
			}
		}	
		
		return ret;
    }
    
    //quarantine & archive
    public ActionForward deleteQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {    	
    	debugLog.debug("Enter deleteQtEmail() in QtQueryAction.");
    	
    	QtLogs result = (QtLogs) getSessionObject(request, isQT?"qtSearchResult":"qtSearchResult_A");

    	// Without a stored result nothing is deleted, but the method still refills the drop-downs
    	// and calls sortPage.
    	if(result != null){
    		String uniqueId=request.getParameter("id");
    		// Three modes: a single "id" parameter, the form's select-all flag, or the checked ids
    		// in selectedRec.
    		if (uniqueId != null) {
    			debugLog.debug("delete one item:" + uniqueId.trim());
    			// Only a successful single delete (code 1) restarts the list; any other code
    			// leaves the list as it was.
    			if(deleteOneEmail(result, uniqueId.trim())== 1){
    				//reload list
        			int rc=result.retrieveRestart(false, 0);
                	if (rc==0) result.setDisplayLocale(request.getLocale());
    			}
    			restoreSettingToForm(form, request, isQT);
    		} else {
    			QtQueryForm lForm=(QtQueryForm)form;
    			if(lForm.isSelectedAllItem()){
    				int ret=0;
    				debugLog.debug("delete all items");
    				// -7: the operation did not finish
    				if((ret=result.deleteAllEmail()) == -7){
    					request.setAttribute("saveErr", qtRB.getMessage(getLocale(request),"error.qtqueryaction.notfinish"));
    				}
    				
    				// Code 0 is logged as success and -7 is not logged at all. Every other code is
    				// logged as a failure.
    				if(0 == ret){
    					logUiEvt(uiEvtRB.getMessage(this.getLocale(request),"ui.log.quarantine.deleteall",s_resSucess));
        			} 
        			else if(-7 != ret){
        				logUiEvt(uiEvtRB.getMessage(this.getLocale(request),"ui.log.quarantine.deleteall",s_resFailed));
        			}    			
    				
    				// Cleared so that the flag does not carry into the next request and delete
    				// everything again.
    				lForm.setSelectedAllItem(false);
        			
    			}
    			else{
    				debugLog.debug("delete selected items");
    				String[] selectedRec = lForm.getSelectedRec();
    				if (selectedRec!=null && selectedRec.length>0){
    					for(int i=0; i<selectedRec.length; i++){
    						// The code for each item is ignored; the list is restarted once after
    						// the loop whatever the outcomes were.
    						deleteOneEmail(result, selectedRec[i].trim());
    					}
    					//reload list
    					int rc=result.retrieveRestart(false, 0);
                    	if (rc==0) result.setDisplayLocale(request.getLocale());
                    	
    				}
    			}
    		}
    		
    		//reload list
    		result.retrievePage(result.getCurrentPage());  
    		// Reloads the stored current page after any mode and sets the display locale again.
    		result.setDisplayLocale(request.getLocale());
    	}    	
    	//component list
    	fillCompAndAreaList(form, request, isQT);
    	
    	// Hands over to sortPage with the stored order type, so the list is fetched again in its
    	// current sort; sortPage also fills the drop-downs a second time.
    	return sortPage(mapping,form,request,response, isQT, ((Integer)getSessionObject(request, "qtOrderType")).intValue());
    }

    /**
     * Returns 0 when the list is empty or no record matches; otherwise it returns the DAO's code,
     * where 1 is logged as success. Callers treat 0 as the POP3 case.
     */
    private int resendOneEmail(QtLogs result, String uniqueId){    	
    	
    	int ret = 0;
    	if (result.getQtLogrecs()==null || result.getQtLogrecs().size()<=0) {
			return ret;
		}
    	
    	debugLog.debug("prepare resend the email, id:[" + uniqueId +"].");
		Iterator itor=result.getQtLogrecs().iterator();
		while(itor.hasNext()){
			QtLogrec item=(QtLogrec) itor.next();
			if (item.getUniqueId().equals(uniqueId)){
				//resend email from scanner
				ret = QtQueryDAO.resendOneEmail(item, result.isIsQT());

				if(1== ret){
					logUiEvt(uiEvtRB.getMessage(this.getLocale(),"ui.log.quarantine.resendone",s_resSucess,item.getId()));
					break;
				}
				else{
					logUiEvt(uiEvtRB.getMessage(this.getLocale(),"ui.log.quarantine.resendone",s_resFailed,item.getId()));
					break;
				}
			}
		}			
		return ret;
    }
    
    //quarantine & archive
    public ActionForward resendQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {    	
    	debugLog.debug("Enter resendQtEmail() in QtQueryAction.");
    	
    	QtLogs result = (QtLogs) getSessionObject(request, isQT?"qtSearchResult":"qtSearchResult_A");

    	if(result != null){
    		String uniqueId=request.getParameter("id");    
    		debugLog.debug("prepare resend one email, id:[" + uniqueId +"].");
    		if (uniqueId != null) {
    			
    			// A single resend returning 0 writes the record's detail attributes and forwards
    			// to "error" at once, skipping the restart and sortPage.
    			if(0 == resendOneEmail(result, uniqueId.trim())){
    				request.setAttribute("saveErr", errorsRB.getMessage(this.getLocale(request),"error.qa.resendone.pop3"));
    				writeDetailInfo(mapping, request, result, uniqueId, isQT);
    				    				
    				return mapping.findForward("error");
    			}
    			else{    			
	    			//reload list
	    			int rc=result.retrieveRestart(false, 0);
	            	if (rc==0) result.setDisplayLocale(request.getLocale());
    			}
    			restoreSettingToForm(form, request, isQT);
    		} else {
    			boolean isExistPop3mail=false;
    			int ret = 0;
    			QtQueryForm lForm=(QtQueryForm)form;
    			if(lForm.isSelectedAllItem()){
    				debugLog.debug("prepare resend all email");
    				// Any nonzero code is logged as a failure, including -6 and -7, which then set
    				// their own messages.
    				ret=result.ResendAllEmail();
    				
    				    				
    				if(0 == ret){
    					logUiEvt(uiEvtRB.getMessage(this.getLocale(request),"ui.log.quarantine.resendall",s_resSucess));
        			} 
        			else{
        				logUiEvt(uiEvtRB.getMessage(this.getLocale(request),"ui.log.quarantine.resendall",s_resFailed));
        			}
    				
    				// -6: some of the emails are POP3 mails
        			if(-6 == ret){
        				isExistPop3mail=true;
        			}
        			// -7: the operation did not finish
        			if(-7 == ret){
        				request.setAttribute("saveErr", qtRB.getMessage(getLocale(request),"error.qtqueryaction.notfinish"));
        			}
        			
        			lForm.setSelectedAllItem(false);
    			}
    			else{    				
    				String[] selectedRec = lForm.getSelectedRec();
    				if (selectedRec!=null && selectedRec.length>0){   
    					debugLog.debug("prepare resend [" + selectedRec.length +"] email.");
    					for(int i=0; i<selectedRec.length; i++){
    						// Only a 0 code flags the POP3 message; other failed codes from a
    						// single item do not show any message.
    						if(0 == resendOneEmail(result, selectedRec[i].trim()))
    							isExistPop3mail=true;
    					}
    					
    					//reload list
    					int rc=result.retrieveRestart(false, 0);
                    	if (rc==0) result.setDisplayLocale(request.getLocale());
    					
    				}
    			}
    			// Set after the select-all path too; there a -6 code leads to this message instead
    			// of the "not finished" one.
    			if(isExistPop3mail)
    				request.setAttribute("saveErr", errorsRB.getMessage(this.getLocale(request),"error.qa.resendsome.pop3"));

    		}
    	}
    	//component list
    	fillCompAndAreaList(form, request, isQT);
    	
    	return sortPage(mapping,form,request,response, isQT, ((Integer)getSessionObject(request, "qtOrderType")).intValue());
    }

    //quarantine & archive
    public ActionForward downloadQtEmail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {    	
    	debugLog.debug("Enter downloadQtEmail() in QtQueryAction.");
    	
    	boolean find=false;
    	
    	String msgID=request.getParameter("id");
    	QtLogs result = (QtLogs) getSessionObject(request, isQT?"qtSearchResult":"qtSearchResult_A");

        if (msgID!=null && result!=null){
        	// Unlike the other handlers, this one matches the message id from getId without regard
        	// to case, not the unique id.
        	Iterator itor=result.getQtLogrecs().iterator();
        	while(itor.hasNext()){
    			QtLogrec item=(QtLogrec) itor.next();
    			if (item.getId().equalsIgnoreCase(msgID)){
    				
    				String adminName=getCurrentAdmin(request).getName();
    				String emailRealPath;
    				if (-1!=adminName.indexOf(92)){
    					adminName=adminName.replace('\\', '_');    					
    				}

					// Downloads go to one fixed file per admin, rootPath +
					// "Email/<admin>_download.eml".
					emailRealPath=rootPath+"Email/"+adminName+"_download.eml";
    				
    				File path=new File(Utility.path(emailRealPath));
    				if (!path.exists()){
    					debugLog.debug("Path "+path.toString()+" does not exist, create it.");
    					if (!path.mkdirs())
    						debugLog.error("Create directory "+path.toString()+" failed.");
    				}
    				
    				StringBuffer strAgentPort = new StringBuffer("");
                    // The agent port is read from "listen_port" in the "imss_manager" section of
                    // imss.ini. The URL joins it with the scanner IP stored on the record.
                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");
    				
                    String svrUrl = "http://" + item.getScannerIP() + ":" + strAgentPort.toString().trim();
                    
                    //jni download email
                    debugLog.debug("-----Call getEmail:   ["+svrUrl+"][" + msgID + "][" + emailRealPath + "]["+isQT+"]");

    				// The JNI call writes the message to emailRealPath; on 1 the file is streamed
    				// to the client and that response is returned directly.
    				int ret = QuarantineJNI.getEmail(svrUrl, msgID, emailRealPath, isQT);
    				if (1==ret){
    					find=true;
    					debugLog.debug("download Email[id"+msgID+"] path:["+emailRealPath+"].");
    					return Utility.downloadFile(mapping, form, request, response, emailRealPath);
    				}else{
    					debugLog.debug("download email failed [id" +msgID +"] from JNI! ");
    				}
    				
    				break;
    			}
    		}
        }	
        
        // Reached on a missing id, a missing session result, no matching record or a failed JNI
        // call; the error names the id, or is blank when there is none.
        if(!find){       
	        request.setAttribute("saveErr", qtRB.getMessage(getLocale(request), "error.qtqueryaction.downloadfailed", msgID==null?"":msgID));
			return mapping.findForward("error");
        }
        
        return mapping.findForward("success");
    }
    
    //quarantine & archive
    public ActionForward displayQtDetail(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, boolean isQT)
        throws Exception {    	
    	debugLog.debug("Enter displayQtDetail("+isQT+") in QtQueryAction.");
    	
    	String uniqueId=request.getParameter("id");
    	QtLogs result = (QtLogs) getSessionObject(request, isQT? "qtSearchResult" : "qtSearchResult_A");
    	
    	// The forward from writeDetailInfo is ignored; this handler returns its own "success".
    	writeDetailInfo(mapping,request, result, uniqueId,isQT);
    	
    	return mapping.findForward("success");
    }    

    public ActionForward writeDetailInfo(ActionMapping mapping, HttpServletRequest request, 
    		QtLogs result, String uniqueId, boolean isQT)
    	throws Exception {
    	
    	// When the result is null or no unique id matches, no attributes are set and the page gets
    	// none of the detail fields.
    	if (result!=null){
    		String headerAttachmentStr="";			
			String msgHeaderStr="";
			String msgHeaderAndBodyStr="";
			
        	Iterator itor=result.getQtLogrecs().iterator();
        	while(itor.hasNext()){
    			QtLogrec item=(QtLogrec) itor.next();
    			if (item.getUniqueId().equals(uniqueId)){
    				request.setAttribute("timestamp", item.getTimeStr());
    				request.setAttribute("msgID", item.getId());
    				request.setAttribute("originalMsgId",item.getOriginalMsgId());

    				request.setAttribute("uniqueId", item.getUniqueId());
    				request.setAttribute("sender", item.getSender());    				    				
    				request.setAttribute("reason", item.getRuleTypeStr(this.getLocale(request)));
    				request.setAttribute("recipient", item.getRecipient());
    				request.setAttribute("rule", item.getRuleName());
    				request.setAttribute("subject", item.getSubject());
    				request.setAttribute("scanner", item.getScanner());
    				request.setAttribute("size", ""+item.getSizeStr());
    				request.setAttribute("attachment", item.getAttachName());
    				request.setAttribute("isQT", isQT ? "true" : "false");
    				
    				StringBuffer strAgentPort = new StringBuffer("");
                    GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort,
                            "imss_manager", "imss.ini");
    				
                    String svrUrl = "http://" + item.getScannerIP() + ":" + strAgentPort.toString().trim();
                    
    				//jni fetch message header and body
                    debugLog.debug("--------------Call getMsgHeaderOrBody:   ["+svrUrl+"][" + item.getId() + "][" + isQT + "]");

    				// The JNI call fills resultVal by position: index 0 is the header, 1 is header
    				// and body, and 2 is attachment text. Index 2 overwrites the "attachment"
    				// attribute set from the record above. Missing positions are only logged.
    				List resultVal = new ArrayList();
    				int ret = 0;
    				ret = QuarantineJNI.getMsgHeaderOrBody(svrUrl, item.getId(), isQT, resultVal);
    				debugLog.debug("JNI return :" + ret);
    				if(1==ret){   					
    					if(resultVal.size()>0){
    						msgHeaderStr=""+resultVal.get(0);
    						request.setAttribute("msgHeader", msgHeaderStr);
    					}
    					else
    						debugLog.debug("JNI return success, but buffer don't hava header data!");
    					
    					if(resultVal.size()>1){
    						msgHeaderAndBodyStr=""+resultVal.get(1);
    						request.setAttribute("msgHeaderAndBody", msgHeaderAndBodyStr);
    					}
    					else
    						debugLog.debug("JNI return success, but buffer don't hava headerOrBody data!");
    					
    					if (resultVal.size()>2){
    						headerAttachmentStr=""+resultVal.get(2);
							request.setAttribute("attachment", headerAttachmentStr);
    					}
    					else
    						debugLog.debug("JNI return success, but buffer don't hava attachment data!");
        			
    				}
    				else{
    					debugLog.debug("get message id[" + item.getId() + "] failed from JNI! return:" + ret);
    				}
    				break;
    			}    			
        	}
		}
    	else{
    		debugLog.debug("result is null in session, can't display email detail info.");
    	}
    	
    	
    	return mapping.findForward("success");
    }    
       
    /**
     * populate the ScannerNameS 's value into the scannername selection drop-box
     * @param compList component list
     * @param lForm QtQueryForm
     */
    private void populateCompDropBox(ArrayList compList, QtQueryForm lForm, HttpServletRequest request) {
    	try {
    		// Each call clears the list and puts an "any scanner" entry with value "9999999"
    		// first, so repeated calls do not duplicate entries. An exception is swallowed and
    		// leaves whatever entries were already added.
    		String tmpString = logsRB.getMessage(this.getLocale(request), "anyscanner");
    		Iterator iter = compList.iterator();
			Component cmp;
    		if (iter!=null) {    		
    			lForm.getCompList().clear();
    			lForm.appendCompList(new LabelValueBean(tmpString, "9999999"));
    			while (iter.hasNext()) {
    				cmp = (Component) iter.next();
    				String name = cmp.getName();
     				String id = Integer.toString(cmp.getId());
     				lForm.appendCompList(new LabelValueBean(name, id));
     			}
    		}
    	} catch (Exception ex) {
    	}
    }

    private void populateAreaDropBox(ArrayList areaList, QtQueryForm lForm, HttpServletRequest request, boolean isQT) {
    	try {
    		// The label of the leading "any" entry depends on isQT; its value "9999999" is the
    		// same as in the component list.
    		String tmpString = isQT?  logsRB.getMessage(this.getLocale(request), "anyQuarantine") :  logsRB.getMessage(this.getLocale(request), "anyArchive");
    		Iterator iter = areaList.iterator();
    		QtSettingAreaRec cmp;
    		if (iter!=null) {    		
    			lForm.getAreaList().clear();
    			lForm.appendAreaList(new LabelValueBean(tmpString, "9999999"));
    			while (iter.hasNext()) {
    				cmp = (QtSettingAreaRec) iter.next();
    				String name = cmp.getName();    				
     				// The area id is used as the option value directly, with no conversion.
     				lForm.appendAreaList(new LabelValueBean(name, cmp.getId()));
     			}
    		}
    	} catch (Exception ex) {
    	}
    }

}
