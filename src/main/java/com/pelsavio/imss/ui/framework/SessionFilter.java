/*
 * Checks every request for an admin UI session before passing it on, and sets the JVM default time
 * zone once at start-up from the appliance settings. doFilter reads the idle limit from the
 * filter's init parameters and compares it with a timestamp it keeps in the session; protected XML
 * web-service paths then get a 401 XML body, and other protected paths are forwarded to a timeout
 * page. Between those two checks, the query string is matched against regular expressions loaded
 * lazily from SessionFilter.xml and cached in vcFilterSet. Requests that pass refresh the session
 * timestamp and get no-cache headers.
 */
package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.system.WizardActionAppliance;
import com.pelsavio.imss.ui.ws.WSConstant;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SessionFilter implements Filter{
	/**
	 * Kept from init so that doFilter can read the uiTimeOut init parameter on each request.
	 */
	private FilterConfig config;
	private Log debugLog = LogFactory.getLog("debug");
	private Log eventLog = LogFactory.getLog("event");
	/**
	 * Stays null until the first request with a query string triggers GetVCFilterSet.
	 */
	private HashSet<String> vcFilterSet;

	public void init(FilterConfig filterConfig)
			throws ServletException {
		config=filterConfig;
		String currTZ = null;
		// The settings array is read by position: element 0 is the region and element 2 is the
		// city part of the zone id.
		String [] curTZ = (new WizardActionAppliance()).getTimeZoneSettings();
		if (curTZ != null)
		{
			if (curTZ[0].equals("Etc")) //GMT
				curTZ[1]= null;
			else
			{
				// For example, "Asia" and "Taipei" give "Asia/Taipei"; when element 0 is "Etc",
				// the default zone is left unchanged.
				currTZ = curTZ[0]+"/"+curTZ[2];
				TimeZone.setDefault(TimeZone.getTimeZone(currTZ));
			}
		}
	}

	/**
	 * Loads the filter values once and caches them. On a load or parse error the field is left
	 * holding an empty set, so later calls return that empty set and the file is not read again.
	 */
	private synchronized HashSet<String> GetVCFilterSet(){

		if (vcFilterSet != null)
			return vcFilterSet;
	
		// The field is set before the try block, so after a failed load it already holds a set and
		// the next call takes the early return.
		vcFilterSet = new HashSet<String>();
		eventLog.info("init vcFilterSet data... ");
		try {

			// The install root defaults to the fixed path below when the environment variable is
			// absent.
			String imss_home = System.getenv("IMSS_HOME");
			if (imss_home == null)
			{
				eventLog.debug ("no IMSS_HOME is defined, use /opt/trend/imss");
				imss_home = "/opt/trend/imss";
			}
		
			String vcFile =  imss_home + "/UI/adminUI/ROOT/WEB-INF/SessionFilter.xml";

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			// keep external entities and DTDs out of the parse
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(new File(vcFile));
			// Matches filter elements at any depth, and each one's value attribute becomes one
			// pattern.
			NodeList list = doc.getElementsByTagName("filter");	
			eventLog.debug("List length = " + list.getLength());
			String tmpvalue = "";
			for (int i=0; i<list.getLength(); i++)
			{
				Element element = (Element)list.item(i);
				tmpvalue = element.getAttribute("value");
				if (tmpvalue != null)
				{
					eventLog.debug("adding " + tmpvalue + " to vcFilterSet ");
					vcFilterSet.add(tmpvalue);
				}
			}
			    
		    } catch(IOException ioe) {
		    	// Only the first failing call sees null, which doFilter treats like an empty set;
		    	// each later call returns the empty set cached in the field.
		    	eventLog.info("SessionFilter.xml counld not be loaded:"+ioe);  
		    	return null;
		    } catch(ParserConfigurationException pe){
		    	eventLog.info("SessionFilter.xml counld not be configured:"+pe );  
		    	return null;
		    } catch(SAXException se) {  
		    	eventLog.info("SessionFilter.xml counld not be parsed:"+se);  
		    	return null;
		    }
	    return vcFilterSet;
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// set request encoding
		HttpServletRequest req = (HttpServletRequest) request;
		request.setCharacterEncoding("UTF-8");
		
		// Passing true creates a session for a first request, so a missing timestamp and a missing
		// admin user both count as timed out.
		HttpSession session = req.getSession(true);
        // The init parameter is in minutes and defaults to 30 when absent.
        String timeoutStr = config.getInitParameter("uiTimeOut");
        int uiTimeOut;
        if(timeoutStr == null)
        {
            uiTimeOut = 30;
        }else
        {
        	uiTimeOut = Utility.getIntFromStr(timeoutStr);
        }       
       
        // Zero or negative values also fall back to 30 minutes.
        if(uiTimeOut <= 0)
        {
            uiTimeOut = 30;
        }
        
        
        boolean timeout = true; 
        Date current = new Date();
        Date lastStamp;
        // The timestamp is written only at the end of a request that passes every check, so
        // rejected requests do not extend the session.
        if((lastStamp = (Date)session.getAttribute("lastAccessTimestamp"))!=null)
        {
        	// With the 30-minute default the limit is 30 * 60 * 1000 = 1,800,000 ms, so a gap of
        	// 1,799,999 ms still counts as active.
        	if((current.getTime() - lastStamp.getTime()) < uiTimeOut * 60 * 1000)
        	{
        		timeout = false;
        	}
        }

		String servletPath = req.getServletPath();
		if(session!=null)
		{
			eventLog.info("SessionFilter: jsessionid="+session.getId()+", ServletPath: "+servletPath);

			// These web-service paths are checked before the timeout-page forward below, so XML
			// clients get a parseable 401 reply rather than an HTML page.
			if((timeout || session.getAttribute("adminUser") == null) 
			        &&(servletPath.equals("/ws_compliancetemplates.imss") 
			           || servletPath.equals("/ws_policies.imss") 
			           || servletPath.equals("/ws_notifications.imss")
			           || servletPath.equals("/ws_addrgroups.imss")
			           || servletPath.equals("/ldap_users.imss")
			           || servletPath.equals("/ws_quarantine_areas.imss")  ))
			{
			    HttpServletResponse resp = (HttpServletResponse)response;
		        resp.setCharacterEncoding("utf-8");
		        resp.setHeader("content-type","text/xml;charset=utf-8");
			    resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);	
			    
				// The error body reports the request method and servlet path along with the
				// session-timeout error id.
				resp.getWriter().print("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
			                                                          "<error>" + 
			                                                          "<method>" + req.getMethod() + "</method>" +
	                                                                  "<request>" + servletPath + "</request>" +
			                                                          "<error-id>" + WSConstant.SESSION_TIMEOUT + "</error-id>" + 
			                                                          "<reason>Session timeout, please login!</reason>" +
			                                                          "</error>");	
			    return;
			}
			
			String queryString = req.getQueryString(); 
			if (queryString != null) {
				// The pattern file is read only for requests that carry a query string.
				HashSet<String> vcset = GetVCFilterSet();
				if (vcset != null && !vcset.isEmpty()) {
					eventLog.info("SessionFilter: checking applied VC filter...");
					String filter = null;
					Iterator itrFilter = vcset.iterator();
					while(itrFilter.hasNext()){
						filter = (String)itrFilter.next();
						eventLog.debug("SessionFilter, the QueryString is :"+queryString+" and the filter is"+filter);
						// Each value is compiled on every request, and find() matches anywhere in
						// the raw query string, so a pattern does not need to cover the whole
						// string to block it.
						Pattern p = Pattern.compile(filter); 
						Matcher m = p.matcher(queryString);  
						if(m.find()){
							// match
							eventLog.error("The QueryString :"+queryString + " is " +" suspicious, It matched the rule "+filter );
							// A match gets the same 401 XML reply as a session timeout, including
							// its error id and reason text.
							HttpServletResponse resp = (HttpServletResponse)response;
					        resp.setCharacterEncoding("utf-8");
					        resp.setHeader("content-type","text/xml;charset=utf-8");
						    resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);					
							resp.getWriter().print("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
										                                             "<error>" + 
										                                             "<method>" + req.getMethod() + "</method>" +
							                                                         "<request>" + servletPath + "</request>" +
										                                             "<error-id>" + WSConstant.SESSION_TIMEOUT + "</error-id>" + 
										                                             "<reason>Session timeout, please login!</reason>" +
										                                             "</error>");
							return;
						}
					}
				}			
			}			
			
			// The login, login page, timeout and SSO paths are exempt, so an unauthenticated user
			// can still reach the login flow.
			if ((timeout || session.getAttribute("adminUser") == null)
					&& !servletPath.equals("/login.imss")
					&& !servletPath.equals("/loginPage.imss")
					&& !servletPath.equals("/timeout.imss")
					&& !servletPath.equals("/ssologin.imss")) {
		
			     eventLog.info("ServletPath: "+servletPath+" is accessed when timeout or session failed.");
			     // indexOf matches this name anywhere in the path, and those requests get the
			     // iframe variant of the timeout page.
			     if (servletPath.indexOf("initSummRealtimeSys.imss") != -1) {
			    	 req.getRequestDispatcher("/iframe_timeoutPage.imss").forward(request, response);
					 return;
			     }
			     
				 req.getRequestDispatcher("/timeoutPage.imss").forward(request, response);
	 			 return;
			}
			
		    // Only requests from a logged-in, unexpired session, or to the exempt login paths,
		    // reach this point and refresh the timestamp.
		    session.setAttribute("lastAccessTimestamp", current);
		}
		HttpServletResponse resp = (HttpServletResponse)response;
		// Applied to every response that reaches the chain, so browsers do not cache admin pages;
		// an Expires value of 0 is the epoch, which is already in the past.
		resp.setHeader("Cache-Control","no-store, no-cache, must-revalidate");
		resp.setDateHeader("Expires", 0);
		chain.doFilter(request, response);
	}

	public void destroy() {
		 // Clears the configuration, so doFilter must not run after destroy.
		 config = null;
	}
	
}
