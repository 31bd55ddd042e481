/*
 * Drives the realtime summary view as a Struts action dispatched on the mapping parameter. init
 * refreshes the user preference object in the session and builds a RealtimeInfo from the form's
 * interval and scanner id. It then fetches data against the current chart settings, stores the
 * result in the session, and copies every chart switch from the settings into the form as "on" or
 * "off". changeimsschart and changefoxchart go the other way, writing form checkbox values into
 * the settings object from RealtimeChartSetting.getInstance(request), the same call init uses to
 * read them.
 */
package com.pelsavio.imss.ui.summary;

import com.pelsavio.imss.ui.modelobjects.admin.ImssPr;
import com.pelsavio.imss.ui.modelobjects.summary.RealtimeChartSetting;
import com.pelsavio.imss.ui.modelobjects.summary.RealtimeInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SummaryRealtimeAction extends SummaryBaseAction {

	
	
	   /**
	    * For Realtime View
	    * forward the user selection to correct action.
	    */

	public ActionForward executeAction(ActionMapping mapping,
		    ActionForm form, HttpServletRequest request,
		    HttpServletResponse response) throws Exception {
		debugLog.debug("Enter executeAction() in " + "SummaryRealtimeAction.");
		
		String subAction;

		
		subAction = mapping.getParameter();
		
		// Matches are case-insensitive; an unknown sub-action does no work and forwards to
		// "success".
		if (subAction.equalsIgnoreCase("init")) {
		  return( init(mapping, form, request, response));
		}

		if (subAction.equalsIgnoreCase("changeimsschart")) {
		  return(changeimsschart(mapping, form, request, response));
		}

		if (subAction.equalsIgnoreCase("changefoxchart")) {
		  return(changefoxchart(mapping, form, request, response));
		}
		
		return mapping.findForward("success");

		}
	/**
	 * Updates six switches: fox_virus, fox_spam, dha, manual, bounced and nrs, each keyed by the
	 * lower-case form of its field name. A null field leaves its switch as it was; "on" in any
	 * case enables it, and any other value, such as "off" or "", disables it.
	 */
	public ActionForward changefoxchart(ActionMapping mapping,
	        ActionForm form,
	        HttpServletRequest request,
	        HttpServletResponse response)
	throws Exception {		
		debugLog.debug("Enter changefoxchart() in "
				+ "SummaryRealtimeAction.");
		// The settings are changed in place on the object getInstance returns; this method stores
		// nothing in the session itself.
		RealtimeChartSetting cs = RealtimeChartSetting.getInstance(request);
		DynaActionForm dynaform = (DynaActionForm) form;
		String val = (String)dynaform.get("Fox_Virus");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("fox_virus", true); }
			else
			{  cs.Enable("fox_virus", false); }
		}
		val = (String)dynaform.get("Fox_Spam");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("fox_spam", true); }
			else
			{  cs.Enable("fox_spam", false); }
		}
		val = (String)dynaform.get("DHA");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("dha", true); }
			else
			{  cs.Enable("dha", false); }
		}
		val = (String)dynaform.get("Manual");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("manual", true); }
			else
			{  cs.Enable("manual", false); }
		}
		val = (String)dynaform.get("Bounced");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("bounced", true); }
			else
			{ cs.Enable("bounced", false); }
		}
		val = (String)dynaform.get("NRS");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("nrs", true); }
			else
			{  cs.Enable("nrs", false); }
		}
		return mapping.findForward("success");
	}
	/**
	 * Applies the same rules as changefoxchart to the ten main chart switches, virus through
	 * normal; for example Spyware="ON" enables spyware, Spyware="" disables it, and a missing
	 * Spyware field leaves it unchanged.
	 */
	public ActionForward changeimsschart(ActionMapping mapping,
	        ActionForm form,
	        HttpServletRequest request,
	        HttpServletResponse response)
	throws Exception {		
		debugLog.debug("Enter changeimsschart() in "
				+ "SummaryRealtimeAction.");
		RealtimeChartSetting cs = RealtimeChartSetting.getInstance(request);
		DynaActionForm dynaform = (DynaActionForm) form;
		String val = (String)dynaform.get("Virus");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("virus", true); }
			else
			{  cs.Enable("virus", false); }
		}
		val = (String)dynaform.get("Spam");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("spam", true); }
			else
			{  cs.Enable("spam", false); }
		}
		val = (String)dynaform.get("Spyware");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("spyware", true); }
			else
			{  cs.Enable("spyware", false); }
		}
		val = (String)dynaform.get("Attachment");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("attachment", true); }
			else
			{ cs.Enable("attachment", false); }
		}
		val = (String)dynaform.get("Content");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("content", true); }
			else
			{  cs.Enable("content", false); }
		}
		val = (String)dynaform.get("Phish");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("phish", true); }
			else
			{ cs.Enable("phish", false); }
		}
		val = (String)dynaform.get("Others");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("others", true); }
			else
			{  cs.Enable("others", false); }
		}
		val = (String)dynaform.get("Exception");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("exception", true); }
			else
			{ cs.Enable("exception", false);}
		}
		val = (String)dynaform.get("Size");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{ cs.Enable("size", true);  }
			else
			{ cs.Enable("size", false); }
		}
		val = (String)dynaform.get("Normal");
		if ( val != null )
		{
			if ( val.equalsIgnoreCase("on"))
			{  cs.Enable("normal", true); }
			else
			{ 	cs.Enable("normal", false); }
		}
		return mapping.findForward("success");
	}
	/**
	 * Initial action method for Summary Realtime
	 */

	public ActionForward init(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		debugLog.debug("Enter init() in " + "SummaryRealtimeAction.");
		// imssPr ( user preference )
    
			ImssPr imssPr = (ImssPr) getSessionObject(request, "imssPr");
			// The preference object is created once per session and reused; later visits call
			// init(request) on the stored object instead of replacing it.
			if (imssPr == null) {
			  imssPr = new ImssPr(request);
			  setSessionObject(request, "imssPr", imssPr);
			} else {
			  imssPr.init(request);
			}

			// A fresh RealtimeInfo is built on every init call, so it carries no values over from
			// an earlier visit.
			RealtimeInfo rti = new RealtimeInfo();

			DynaActionForm dynaform = (DynaActionForm) form;

			// get time interval
			try {
			  // Both numbers are parsed inside one try, so a bad value in either resets both:
			  // time_interval "30" with scanner_id "x" ends with interval 60 and scanner -1, not
			  // 30. A null field leaves the RealtimeInfo default.
			  String val = (String) dynaform.get("time_interval");
			  if (val != null) {
			    rti.setTimeInterval(Integer.parseInt(val));
			  }

			  val = (String) dynaform.get("scanner_id");
			  if (val != null) {
			    rti.setScannerID(Integer.parseInt(val));
			  }
			} catch (NumberFormatException e) {
			  rti.setScannerID(-1); // all servers'info
			  rti.setTimeInterval(60);
			}

			// get rootPath
			rti.setRootPath(rootPath);

			// All inputs are set on rti before fetchData is called.
			rti.setSession(request.getSession());
			RealtimeChartSetting cs = RealtimeChartSetting.getInstance(request);
			// get data; result code 2 keeps the session object untouched
			if (rti.fetchData(cs,request) != 2) {
			  if (request != null){
			    setSessionObject(request, "realtimeInfo", rti);
			  }
			}
		 //Set Chart default value
		 if ( cs.getEnable("virus"))
			{ dynaform.set("Virus", "on"); }
			else
			{ dynaform.set("Virus", "off");}
			
			// Each switch is mirrored into the form as the literal "on" or "off", the same strings
			// the change actions compare against.
			if ( cs.getEnable("spam"))
			{ dynaform.set("Spam", "on");}
			else
			{ dynaform.set("Spam", "off"); }
			
			if ( cs.getEnable("spyware"))
			{ dynaform.set("Spyware", "on");}
			else
			{  dynaform.set("Spyware", "off"); }
			
			if ( cs.getEnable("attachment"))
			{ dynaform.set("Attachment", "on"); }
			else
			{  dynaform.set("Attachment", "off"); }
			
			if ( cs.getEnable("content"))
			{  dynaform.set("Content", "on"); }
			else
			{  dynaform.set("Content", "off"); }
			if ( cs.getEnable("content"))
			{  dynaform.set("Content", "on"); }
			else
			{  dynaform.set("Content", "off"); }
				
			if ( cs.getEnable("phish"))
			{ dynaform.set("Phish", "on");  }
			else
			{  dynaform.set("Phish", "off"); }
				
			if ( cs.getEnable("others"))
			{  dynaform.set("Others", "on"); }
			else
			{  dynaform.set("Others", "off"); }
			
			if ( cs.getEnable("exception"))
			{ dynaform.set("Exception", "on"); }
			else
			{  dynaform.set("Exception", "off");}
			
			if ( cs.getEnable("size"))
			{  dynaform.set("Size", "on"); }
			else
			{  dynaform.set("Size", "off"); }
			
			if ( cs.getEnable("normal"))
			{ dynaform.set("Normal", "on");}
			else
			{  dynaform.set("Normal", "off"); }
				
			// The last six fields mirror the switches changefoxchart updates; the ones above
			// mirror those of changeimsschart.
			if ( cs.getEnable("fox_spam"))
			{  dynaform.set("Fox_Spam", "on"); }
			else
			{ dynaform.set("Fox_Spam", "off"); }
				
			if ( cs.getEnable("fox_virus"))
			{  dynaform.set("Fox_Virus", "on"); }
			else
			{  dynaform.set("Fox_Virus", "off"); }
				
			if ( cs.getEnable("manual"))
			{   dynaform.set("Manual", "on"); }
			else
			{  dynaform.set("Manual", "off");}
			
			if ( cs.getEnable("bounced"))
			{     dynaform.set("Bounced", "on");}
			else
			{ dynaform.set("Bounced", "off");}
				
			if ( cs.getEnable("dha"))
			{   dynaform.set("DHA", "on"); }
			else
			{  dynaform.set("DHA", "off"); }
			
			if ( cs.getEnable("nrs"))
			{  dynaform.set("NRS", "on"); 	}
			else
			{  dynaform.set("NRS", "off"); }
			
    
		return mapping.findForward("success");
	}
}
