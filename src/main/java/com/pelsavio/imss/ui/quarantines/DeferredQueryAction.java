/*
 * Serves the deferred-mail delivery queue pages as a Struts action whose mapping parameter picks
 * one of four handlers. init presets the search form to a one-hour window ending now. query copies
 * the form's filters into a DeferredMailList and fetches results. getDetail loads one message by
 * message and host id. doaction delivers or deletes either the checked messages or every message
 * the filters select. query and the bulk branch of doaction share fetchParm, which must run after
 * the list's date format is set because it parses the form dates with that formatter.
 */
package com.pelsavio.imss.ui.quarantines;

import com.pelsavio.imss.ui.modelobjects.common.IMSACommonDAO;
import com.pelsavio.imss.ui.modelobjects.quarantines.DeferredMail;
import com.pelsavio.imss.ui.modelobjects.quarantines.DeferredMailList;
import com.pelsavio.imss.ui.modelobjects.quarantines.DeferredQueryDAO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DeferredQueryAction extends QtBaseAction{

	   /**
	    * Web interface ( delivery queue detail ) controller
	    * forward the user selection to correct action.
	    */
	public ActionForward executeAction(
			ActionMapping mapping,
		    ActionForm form,
		    HttpServletRequest request,
		    HttpServletResponse response)
			    throws Exception {
		debugLog.debug("Enter executeAction() in " + "DeferredQueryAction.");  
		String  subAction;            
		subAction = mapping.getParameter();	
		// The mapping parameter is matched case-insensitively, so "Query" and "query" reach the
		// same handler; any other value runs no handler and just forwards to "success".
		if ( subAction.equalsIgnoreCase("init")){
			return init(mapping, form, request, response);
		}else if ( subAction.equalsIgnoreCase("query")){
			return query(mapping, form, request, response);
		}else 	if (subAction.equalsIgnoreCase("querydetail")){
			return getDetail(mapping, form, request, response);
		}else if (subAction.equalsIgnoreCase("action")) {
			return doaction(mapping, form, request, response);
		}
				return 		mapping.findForward("success");
	}
	   /*
	    * handling deliver/delete actions
	    * */
	public ActionForward doaction(ActionMapping mapping,
	           ActionForm form,
	           HttpServletRequest request,
	           HttpServletResponse response)
	         throws Exception {
	    	debugLog.debug("Enter doaction() in " + "DeferredQueryAction");  
	// A non-null forward from the permission check is returned at once, so nothing is delivered or
	// deleted when the check refuses.
	ActionForward actionforward = modifyPermissionCheck(mapping, form, request, response);
	if (actionforward != null) {
		return actionforward;
	}
	/*
	 * handling deliver/delete action 
	 */
	DynaActionForm daform = (DynaActionForm)form;
	String [] msgs = (String[])daform.get("msgs");
	// A form with no boxes checked gives an empty array instead of null, so the per-message call
	// below always receives an array.
	if ( msgs == null ){ msgs = new String[0]; }
	int action = DeferredQueryDAO.DEFERRED_DELIVER;
	String ActionType = (String)daform.get("actionType");
	if ( ActionType != null ) {
		try {
			action = Integer.valueOf(ActionType);
		} catch (Exception e){ action = DeferredQueryDAO.DEFERRED_DELIVER;}
	}
	// A missing or unparsable actionType falls back to delivery, but any parsed number other than
	// DEFERRED_DELIVER means delete.
	if ( action != DeferredQueryDAO.DEFERRED_DELIVER ) {action = DeferredQueryDAO.DEFERRED_DELETE;}
	
	String massive = (String)daform.get("Massive");
	// With Massive set to "on" (any case) the checked ids are ignored, and the action applies to
	// every message the current filters select, with the list built as in query; otherwise only
	// the ids in msgs are acted on.
	if ( massive != null && massive.equalsIgnoreCase("on"))   {
		DeferredMailList list = new DeferredMailList();
		String format = commonRB.getMessage(request.getLocale(),"cal.format");
		// Falls back to a fixed month/day/year pattern when the locale bundle has no cal.format
		// entry, the same fallback query uses, so the form dates are read the same way in both.
		if ( format == null ) { format = "MM/dd/yyyy";}
		list.setDateFormatter(format);
		fetchParm(form,list);
		DeferredQueryDAO.DoMassiveDeferredAction(list,action);
	}	else {
	DeferredQueryDAO.DoDeferredAction(msgs,action);
	}
	
	return       mapping.findForward("success");
	
	}	
	   /*
	    * perform query for delivery queue
	    * */
	   public ActionForward query(ActionMapping mapping,
	           ActionForm form,
	           HttpServletRequest request,
	           HttpServletResponse response)
	         throws Exception {
		   debugLog.debug("Enter query() in " + "DeferredQueryAction");  
		   
		   DeferredMailList mlist = new DeferredMailList();		  		
			String format = commonRB.getMessage(request.getLocale(),"cal.format");
			if ( format == null ) { format = "MM/dd/yyyy";}
		    mlist.setDateFormatter(format);
		    fetchParm(form,mlist);
			// Fills mlist's own host list in place before fetchData runs.
			IMSACommonDAO.getHostList(mlist.getHostList());
		    mlist.fetchData();
		    if ( request != null )	request.setAttribute("deferredmailList", mlist);	
		     return     mapping.findForward("success");
	}
	/**
	 * Fields that are null leave mlist's defaults unchanged, text filters are trimmed, and numeric
	 * fields that fail to parse are skipped without error, so "abc" in pageNum keeps the default
	 * page number.
	 */
	private void fetchParm(ActionForm form,DeferredMailList mlist )
	{

		   DynaActionForm daform = (DynaActionForm) form;		   
		   //-- fetch parameters
		   String val = null;		   		
		      val = (String) daform.get("Sender");			
		      if (val != null) {
			mlist.setSender(val.trim());
		      } 
		      val = (String) daform.get("Rcpt");			
		      if (val != null) {
			mlist.setRcpt(val.trim());
		      }
		      val = (String) daform.get("Reason");			
		      if (val != null) {
			mlist.setReason(val.trim());
		      }
		      val = (String) daform.get("orderBy");			
		      if (val != null) {
			mlist.setOrderBy(val);

		      }
		      val = (String) daform.get("asc");			
		      if (val != null) {

			// Only "true" in any case sorts ascending; any other non-null value, such as "yes",
			// sorts descending.
			if (val.equalsIgnoreCase("true")) {
			  mlist.setAsc("asc");
			} else {
			  mlist.setAsc("desc");
			}
		      }
		      val = (String) daform.get("pageNum");			
		      if (val != null) {			
			try {
			  mlist.setPageNum(Integer.valueOf(val));
			} catch (Exception e) {
			  ;
			}
		      }
		      val = (String) daform.get("entryPerPage");			
		      if (val != null) {			
			try {
			  mlist.setEntryPerPage(Integer.valueOf(val));
			} catch (Exception e) {
			  ;
			}
		      }		     
		      val = (String) daform.get("ScannerID");			
		      if (val != null) {

			try {
			  mlist.setScannerID(Integer.valueOf(val));
			} catch (Exception e) {
			  ;
			}
		      }
		      String from_date = (String)daform.get("fromDate");
			   String to_date = (String)daform.get("toDate");
			   // Both dates are cleared first, so a half-filled range applies no date filter; they
			   // are set only when both strings are non-empty.
			   mlist.setToDate(null);
			   mlist.setFromDate(null);
			   if ( from_date != null && to_date != null && from_date.length() > 0 && to_date.length() > 0){			
				   try
					{
						SimpleDateFormat sf = mlist.getDateFormatter();
						// toDate is parsed before fromDate, so if toDate parses but fromDate does
						// not, the list keeps a toDate with a null fromDate; a failing toDate
						// leaves both null.
						mlist.setToDate(sf.parse(to_date));
						mlist.setFromDate(sf.parse(from_date));
					} catch (Exception e )
					{					
					}
			   }
			   // Hours and minutes are parsed apart from the dates and stored even when no date
			   // range was accepted.
			   val = (String)daform.get("toMin");			
			      if (val != null) {			
				try {				  
				  mlist.setToMin(Integer.valueOf(val));
				} catch (Exception e) {				 					  
				}
			      }
			   val = (String)daform.get("toHour");			
			      if (val != null) {			
				try {				  
				  mlist.setToHour(Integer.valueOf(val));
				} catch (Exception e) {				 					  
				}
			      }
			   val = (String)daform.get("fromMin");			
			      if (val != null) {					 
				try {				  
				  mlist.setFromMin(Integer.valueOf(val));
				} catch (Exception e) {				 					  
				}
			      }
			   val = (String)daform.get("fromHour");			
			      if (val != null) {			
				try {				  
				  mlist.setFromHour(Integer.valueOf(val));
				} catch (Exception e) {				 					  
				}
			      }
	}
	   /**
	    * Prepares the empty search page: hosts are loaded but no query runs, and the form is
	    * preset to the last hour. At 00:30 the from fields become yesterday's date, hour 23,
	    * minute 30, and the to fields today's date, hour 0, minute 30; minutes are written
	    * unpadded, so five past becomes "5".
	    */
	   public ActionForward init(ActionMapping mapping,
               ActionForm form,
               HttpServletRequest request,
               HttpServletResponse response)
            throws Exception {
		   debugLog.debug("Enter init() in " + "DeferredQueryAction");  
		   
		   DeferredMailList mlist = new DeferredMailList();
		   IMSACommonDAO.getHostList(mlist.getHostList());
			
				DynaActionForm daform = (DynaActionForm) form;
				Calendar startDate = new GregorianCalendar();
				Calendar endDate = new GregorianCalendar();
				Date today = new Date();
				startDate.setTime(today);
				endDate.setTime(today);
				startDate.add(Calendar.HOUR_OF_DAY, -1);
				
				// Uses the same cal.format fallback as query, so fetchParm can parse these preset
				// dates on the next search.
				String format = commonRB.getMessage(getLocale(request),"cal.format");
				if ( format == null ) { format = "MM/dd/yyyy";}
				SimpleDateFormat formatter = new SimpleDateFormat(format );
				// A null form leaves the fields unset but still forwards to the page.
				if ( daform != null )
				{
					daform.set("fromDate", formatter.format(startDate.getTime()));
					daform.set("toDate", formatter.format(endDate.getTime()));    
					daform.set("fromMin",String.valueOf(startDate.get(Calendar.MINUTE)));
					daform.set("fromHour",String.valueOf(startDate.get(Calendar.HOUR_OF_DAY)));
					daform.set("toMin",String.valueOf(endDate.get(Calendar.MINUTE)));
					daform.set("toHour",String.valueOf(endDate.get(Calendar.HOUR_OF_DAY)));
				}
				if ( request != null )	request.setAttribute("deferredmailList", mlist);
		return       mapping.findForward("success");
	}
	   public ActionForward getDetail(ActionMapping mapping,
               ActionForm form,
               HttpServletRequest request,
               HttpServletResponse response)
            throws Exception {
		   debugLog.debug("Enter getDetail() in " + "DeferredQueryAction");  
		   DynaActionForm daform = (DynaActionForm)form;
			DeferredMail dm = new DeferredMail();
			 // Paging for the message's reason list; unparsable values are ignored and leave the
			 // list's defaults.
			 String val = (String) daform.get("reasonpageNum");			
		      if (val != null) {			
			try {			
			  dm.getReasonList().setPageNum(Integer.valueOf(val));
			} catch (Exception e) {
			  ;
			}
		      }
		       val = (String) daform.get("reasonentryPerPage");			
		      if (val != null) {			
			try {			
			  dm.getReasonList().setEntryPerPage(Integer.valueOf(val));
			} catch (Exception e) {
			  ;
			}
		      }
			String msg_id = (String)daform.get("MsgID");	
			String scanner_id = (String)daform.get("HostID");
			// Missing ids become empty strings, so the DAO is always called with non-null ids.
			if ( msg_id == null ) { msg_id = ""; }
			if ( scanner_id == null ) {scanner_id = "";}
			dm.setLocale(getLocale(request));
			DeferredQueryDAO.getDeferredMail(msg_id, scanner_id, dm);	
			if ( request != null )	request.setAttribute("deferredmail", dm);	
			
			return       mapping.findForward("success");
	}
}
