/*
 * A servlet filter that decides, for each request to the end-user web UI, whether to run form
 * login, NTLM single sign-on, or a forward to a timeout or login page before passing the request
 * down the chain. init loads settings from a native backend, splits the configured directory user
 * into domain and name, and writes those values and the filter's init parameters into the static
 * jcifs configuration. doFilter first rejects query strings that match regex patterns read once
 * from an XML file. It then handles form-login POSTs and asks checkToAuthNtlm whether the session
 * needs NTLM, driving EUQNtlmHttpFilter with a per-session retry count and SSO state flag. The
 * static fields are shared by every instance of the filter and are written mostly by init.
 */
package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.JniCommon.JniInitBE;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.util.MessageResources;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EuqSessionFilter implements javax.servlet.Filter {

	/**
	 * Zero means init has not set a value yet, and getRetries then reports DEFAULT_RETRIES
	 * instead.
	 */
	private static int retries=0;
	public static final int DEFAULT_RETRIES = 6;
	
	protected static MessageResources errorsRB = MessageResources.getMessageResources( "imss6Errors" );
	/**
	 * Filled by getEuqSettings in init, and refilled under the class lock in doFilter when
	 * checkSsoOnInit is on.
	 */
	private static com.pelsavio.imss.ui.modelobjects.quarantines.EuqGlobalSetting setting = new com.pelsavio.imss.ui.modelobjects.quarantines.EuqGlobalSetting();
	private static boolean euqSettingInitialized = false;
	private static boolean checkSsoOnInit = false;
	private static String ldapUsrDomain = "";
	private static String ldapUsrName = "";
	private static String ldapUsrPwd = "";
	private static String domainController = "";

	/**
	 * When true, an ntlmLogin exception whose text contains "timeout" earns one more attempt.
	 */
	private static boolean reConnOnTimeOut = true;
	
	/**
	 * Per-session SSO state codes stored through EUQNtlmHttpFilter. Each value indexes
	 * SSO_FLAG_MSG, and SSO_FLAG_CEILING bounds the range the trace log accepts for that lookup.
	 */
	public static final int SSO_FLAG_NULL = 0;
	public static final int SSO_FLAG_FORM_SEND = 1;
	public static final int SSO_FLAG_FORM_SUCC = 2;
	public static final int SSO_FLAG_FORM_FAIL = 3;
	public static final int SSO_FLAG_NTLM_T1RX = 4;
	public static final int SSO_FLAG_NTLM_T2TX = 5;
	public static final int SSO_FLAG_NTLM_T3RX = 6;
	public static final int SSO_FLAG_NTLM_SUCC = 7;
	public static final int SSO_FLAG_NTLM_FAIL = 8;
	public static final int SSO_FLAG_CEILING = 9;
	/**
	 * Built lazily by GetVCFilterSet on the first request that carries a query string, then
	 * reused.
	 */
	private HashSet <String> vcFilterSet;

	public static final String [] SSO_FLAG_MSG = {
		"Init or null",
		"Logon data sent with form",
		"Logon with form data succeeded",
		"Logon with form data failed",
		"NTLM T1 recieved",
		"NTLM T2 sent",
		"NTLM T3 recieved",
		"Logon with NTLM succeeded",
		"Logon with NTLM failed"
	};

	private static jcifs.util.LogStream log;

	static {
		// Runs at class load, before any init, so jcifs starts with these two values; init sets
		// them again after it copies the init parameters.
		jcifs.Config.setProperty( "jcifs.smb.lmCompatibility", "0" );
		System.err.println( "Property \"jcifs.smb.lmCompatibility\" set to 0" );
		jcifs.Config.setProperty( "jcifs.smb.client.useExtendedSecurity", "false" );
		System.err.println( "Property \"jcifs.smb.client.useExtendedSecurity\" set to false" );

		log = jcifs.util.LogStream.getInstance();
	}

	/**
	 * Reads without synchronization. It returns the default while retries is still 0, for example
	 * before init or when jcifs.util.retries is configured as 0.
	 */
	public static int getRetries() {
		if (retries == 0) {
			log.println( "Retries was not initialized well, using default value + ["+DEFAULT_RETRIES+"]" );
			return DEFAULT_RETRIES;
		} else {
			return retries;
		}
	}

	private static synchronized void setRetries(int i) {
		retries = i;
	}

	/**
	 * Output appears only above jcifs log level 2, prefixed with the timestamp from getDateString.
	 */
	void debugLog(String log_str) {
		if ( jcifs.util.LogStream.level > 2)
			log.println( (getDateString() + log_str) );

	}
	
	/**
	 * A simple small function to getDateString
	 */
	public static String getDateString()
	{		
        Date date = new Date();
        // A new formatter is made on each call, so concurrent requests never share one
        // SimpleDateFormat instance.
        return new SimpleDateFormat("[yyyy.MM.dd-HH:mm:ss z]").format(date);
	}
	
	public void init( FilterConfig filterConfig ) throws ServletException {
		System.err.println("JCIFS filter initializing...");

		// Failures loading the native library or initialising it are only printed, and init still
		// goes on to the settings call below.
		try {
			System.loadLibrary("EUQjni");
			JniInitBE.initEuqWrap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A nonzero return is only logged; setting keeps whatever values it held before.
		if(com.pelsavio.imss.ui.modelobjects.quarantines.EuqBE.getEuqSettings( setting )!=0)
		{
			System.err.println( getDateString() + "Failed to get EUQ Settings." );
		}
		boolean ldapUsrDNFailure = false;
		String usrDN = setting.getLdapUsrDN();
		// Two DN shapes are accepted. "CORP\svc" splits on the backslash with the domain first,
		// giving domain CORP and name svc; "svc@corp" splits on @ with the domain second. Any
		// other shape, or a split with too few parts (caught by the generic catch), marks a
		// failure.
		if (usrDN != null && !"".equals(usrDN)) {
			try {
				if (usrDN.contains("\\")) {
					// The regex "\\\\" matches one literal backslash.
					String[] tags = usrDN.split("\\\\");
					ldapUsrDomain = tags[0];
					ldapUsrName = tags[1];
				} else if (usrDN.contains("@")) {
					String[] tags = usrDN.split("\\@");
					ldapUsrDomain = tags[1];
					ldapUsrName = tags[0];						
				} else {
					ldapUsrDNFailure = true;
					log.println( getDateString() + "Failure to parse usrDN:" + usrDN);
				}
			} catch (PatternSyntaxException pse) {
				ldapUsrDNFailure = true;
				log.println(getDateString() + "Failed to parse the usrDN:" + usrDN + pse );
			} catch (Exception e) {
				ldapUsrDNFailure = true;
				log.println(getDateString() + "Error parsing usrDN:" + usrDN + e );
			}

			// The password is taken only when the DN parsed into domain and name.
			if (!ldapUsrDNFailure) {
				ldapUsrPwd = setting.getLdapUsrPwd();
			}
		} else {
			ldapUsrDNFailure = true;
		}
		
		// On failure the name and password are cleared, so the pre-auth block below, which needs
		// all three values non-empty, is skipped.
		if (ldapUsrDNFailure) {
			usrDN = "";
			ldapUsrName  =  ldapUsrPwd = "";
			log.println(getDateString() + "utilizing empty LDAP usrDN instead.");
		}

		domainController = setting.getDomainController();
		@SuppressWarnings("unchecked")
		Enumeration<String> names = filterConfig.getInitParameterNames();
		// Every init parameter whose name starts with "jcifs." is copied verbatim into the jcifs
		// configuration.
		while( names.hasMoreElements() ) {
			String name = names.nextElement();
			if( name.startsWith( "jcifs." )) {
				jcifs.Config.setProperty( name, filterConfig.getInitParameter( name ));
				log.println( getDateString() + "Property \"" + name + "\" loaded as " + filterConfig.getInitParameter( name ) );
			}
		}

		// Set after the init parameters so that these two values win over an init parameter of the
		// same name.
		jcifs.Config.setProperty( "jcifs.smb.lmCompatibility", "0" );
		log.println( getDateString() + "Property \"jcifs.smb.lmCompatibility\" set to 0" );
		jcifs.Config.setProperty( "jcifs.smb.client.useExtendedSecurity", "false" );
		log.println( getDateString() + "Property \"jcifs.smb.client.useExtendedSecurity\" set to false" );

		int level;
		// Without jcifs.util.loglevel the level becomes 1, which leaves debugLog output off.
		if(( level = jcifs.Config.getInt( "jcifs.util.loglevel", -1 )) != -1 ) {
			jcifs.util.LogStream.setLevel( level );
		} else {
			jcifs.util.LogStream.setLevel( 1 );
		}

		level = -1;
		// A missing jcifs.util.retries stores DEFAULT_RETRIES; a configured 0 is stored, but
		// getRetries still reports the default.
		if(( level = jcifs.Config.getInt( "jcifs.util.retries", -1 )) != -1 ) {
			setRetries(level);
		} else {
			setRetries(DEFAULT_RETRIES);
		}
	
		// checkSsoOnInit makes doFilter reload the settings before each NTLM attempt.
		// reConnOnTimeOut defaults to true.
		checkSsoOnInit = jcifs.Config.getBoolean( "jcifs.util.checkSsoOnInit", false );
		reConnOnTimeOut = jcifs.Config.getBoolean( "jcifs.util.reConnOnTimeOut", true);

        // Client credentials are set only when domain, name and password are all non-empty; the
        // log shows only the password length.
        if (ldapUsrName != null && !"".equals(ldapUsrName) && ldapUsrDomain != null && !"".equals(ldapUsrDomain) && ldapUsrPwd != null && !"".equals(ldapUsrPwd)) {
            log.println(getDateString() + "Pre-auth with [domain=" + ldapUsrDomain + ", name=" + ldapUsrName + ", pwd length=" + ldapUsrPwd.length() + "]");
			jcifs.Config.setProperty( "jcifs.smb.client.domain", ldapUsrDomain );
			jcifs.Config.setProperty( "jcifs.smb.client.username", ldapUsrName );
			jcifs.Config.setProperty( "jcifs.smb.client.password", ldapUsrPwd );
        }

		// Only null is skipped here, so an empty domain controller string is still set.
		if (domainController != null) {
			jcifs.Config.setProperty( "jcifs.http.domainController", domainController);
			log.println( getDateString() +"set domainController=["+domainController+"]");
		}
	}

	/**
	 * Returns true when NTLM should be tried: the path is not the no-SSO login page, and the
	 * request is either a POST with no body or comes from a session with no user object. For
	 * example, a GET with no userObject returns true, and a GET with one returns false. A POST
	 * with a body from a logged-in user clears the retry count but still returns false.
	 */
	public boolean checkToAuthNtlm(HttpServletRequest req, HttpSession session, EndUser usrObj, String path) 
	{
		// Pages that explicitly opt out of SSO never go through NTLM
		if (path.equals("/loginPageNosso.imss") ) {
			debugLog("Action intended not to have sso, ignore ntlm auth step ");
			return false;
		}
		else if ( req.getMethod() !=null && req.getMethod().equalsIgnoreCase( "POST" ) && req.getContentLength() <= 0 ) {
			debugLog("The post form was not fulfilled with data, turn to do ntlm");
			return true;
		}
		else if (req.getMethod() !=null && req.getMethod().equalsIgnoreCase("POST") && req.getContentLength() > 0 && usrObj != null) {
			EUQNtlmHttpFilter.retriesRemove(session);
		}

		if (usrObj == null) {
			debugLog("It is not nosso action and user is null, turn to do ntlm");
			return true;
		}

		debugLog("By default, skip ntlm step.");
		return false;
		
	}

	/**
	 * Synchronized so that only one thread builds the set; later calls return the cached field
	 * without parsing again.
	 */
	private synchronized HashSet<String> GetVCFilterSet()
	{
		if (this.vcFilterSet!=null)
			return this.vcFilterSet;
		this.vcFilterSet=new  HashSet<String>();

		debugLog("init vcFilterSet data... ");
		try
	   {
				// The XML path is built from the IMSS_HOME environment variable, with a fixed
				// default folder when it is unset.
				String imssHomeFolder=System.getenv("IMSS_HOME");
				if (imssHomeFolder==null)
				{  
					debugLog("no IMSS_HOME is defined, use /opt/trend/imss");
					imssHomeFolder="/opt/trend/imss";
				}
				String xmlPath = imssHomeFolder + "/UI/euqUI/ROOT/WEB-INF/SessionFilter.xml";
				
			    // The parser runs with validation off and external general and parameter entities
			    // disabled.
			    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    dbf.setValidating(false);
			    dbf.setExpandEntityReferences(false);
			    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    DocumentBuilder db = dbf.newDocumentBuilder();
			    Document doc = db.parse(new File(xmlPath));

			    NodeList xmlList = doc.getElementsByTagName("filter");
			    String value = "";
			    // Each filter element contributes its value attribute as one regular expression;
			    // the set drops duplicates.
			    for ( int idx = 0; idx < xmlList.getLength(); idx++ ) {
			      Element e = (Element) xmlList.item(idx);
			      value = e.getAttribute("value");
			      if (value!=null) {
					  debugLog("adding "+value+" to vcFilterSet " );
			    	  this.vcFilterSet.add(value);
			      }
			    }
			 
		}
		catch (java.io.IOException e)
		{
			// Returning null makes doFilter skip the pattern check for this request. The field was
			// assigned before parsing, so later calls return the set as far as it was filled.
			debugLog("SessionFilter.xml counld not be loaded:"+e);
			return null;
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{
			debugLog("SessionFilter.xml counld not be configured:"+e);
			return null;
		}
		catch (org.xml.sax.SAXException e)
		{
			debugLog("SessionFilter.xml counld not be parsed:"+e);
			return null;
		}

	   return this.vcFilterSet;
	}
	
	/**
	 * The order of steps matters: the query-string check runs first, then explicit form-login
	 * POSTs, then the NTLM decision, then the redirect for users already logged in, and finally
	 * the chain.
	 */
	public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
		// Decode request parameters as UTF-8
		HttpServletRequest req = (HttpServletRequest)request;
		
		String responsePage=null; 
		try {
			// Must run before any getParameter call, or the parameters may already be decoded with
			// the container's default charset.
			request.setCharacterEncoding("utf-8");
		} catch (IOException e) {
			debugLog("Failed to set utf-8 encoding on request.");
		}
		HttpSession session = req.getSession( true );
		String path = req.getServletPath();
		// The RETRIES attribute is read here only for the trace line below.
		Integer retries = (Integer) session.getAttribute("RETRIES");

		if (jcifs.util.LogStream.level > 4) {
			int ntlmAuthFlag = EUQNtlmHttpFilter.getNtlmAuthFlag(session);
			// The index check prints "???" for a flag outside 0 to 8 instead of throwing.
			log.println( getDateString() + "SessionFilter: Path=" + path + ", RETRIES=" + retries + ", Method=" + req.getMethod() + ", Content-length=" + req.getContentLength() + ", SSO_State=" + ntlmAuthFlag + " [" + (ntlmAuthFlag>=0 && ntlmAuthFlag<SSO_FLAG_CEILING ? SSO_FLAG_MSG[ntlmAuthFlag] : "???") + "]");
		}
		/*reject query strings matching any configured filter pattern*/
		if (session!=null)
		{
		    if (req.getQueryString()!=null)
		    {
		    	HashSet<String> fset= this.GetVCFilterSet();
		       if (fset!=null && !fset.isEmpty())
		       {
				   debugLog("SessionFilter: checking applied VC filter...");
					boolean forward=false;

		    	   //compile and match the input URL request and the filter value
					for (String r:fset)
					{
						debugLog("SessionFilter, the QueryString is :" + req.getQueryString()+" and the filter is"+r );
						// Each pattern is compiled for every request, and find() matches anywhere
						// in the query string; a pattern "script" rejects "q=<script>".
						if (Pattern.compile(r).matcher(req.getQueryString()).find())
						{
							log.println(  "The QueryString :" + req.getQueryString() + " is  suspicious, It matched the rule " +r);
							responsePage = "/timeoutPage.imss";
							forward=true;
							break;
						}						
					}

					if (forward==true)
					{
						// A matching query string goes to the timeout page, and the chain is never
						// called for it.
						req.getRequestDispatcher( responsePage ).forward(request, response);
						return;
					}

		       }
		    }
	    }

		// A form-login POST with a non-empty userid skips NTLM entirely: the retry count is
		// cleared, the flag is set to SSO_FLAG_FORM_SEND, and the login action runs.
		if ((path!=null) && (path.equals("/login.imss")) && (req.getMethod() != null) && (req.getMethod().equalsIgnoreCase( "POST" ))
			&& ((req.getParameter("userid")!=null) && (!"".equals(req.getParameter("userid")))) ) 
		{
			String userid = req.getParameter("userid");
			debugLog("A POST req to login, fallback to manual login scenario for suerid:[" + userid + "]");
			EUQNtlmHttpFilter.retriesRemove(session);
			EUQNtlmHttpFilter.setNtlmAuthFlag(session, SSO_FLAG_FORM_SEND);
			chain.doFilter( request, response );
			return;

		} else if(  (path!=null) && (path.equals("/login.imss")) && (req.getMethod() != null) && (req.getMethod().equalsIgnoreCase( "POST" )) )
		{
			debugLog("A POST req to login, with login.imss but the userid item is null.");
		}
		if(  session != null  ) {

			com.pelsavio.imss.ui.modelobjects.enduser.EndUser usrObj =  (com.pelsavio.imss.ui.modelobjects.enduser.EndUser)session.getAttribute("userObject");
			// True means the session has no user, or the request is an empty POST.
			if (checkToAuthNtlm(req, session, usrObj, path)) 
			{
				if (checkSsoOnInit) {
					// The class lock serialises reloads of the shared setting object; a failed
					// reload sends the user to the timeout page.
					synchronized(EuqSessionFilter.class) {
						if( com.pelsavio.imss.ui.modelobjects.quarantines.EuqBE.getEuqSettings( setting ) != 0 ) {
							responsePage = "/timeoutPage.imss";
							req.getRequestDispatcher( responsePage ).forward( request, response );
							return;
						}
					}
				}

				boolean noSso = false;
				String nossoFromUrl = request.getParameter("nosso");
				if (nossoFromUrl != null) {
					// nosso=true or nosso=yes, in any letter case, turns off SSO for this request
					// only.
					noSso = (nossoFromUrl.equalsIgnoreCase("true") || nossoFromUrl.equalsIgnoreCase("yes")) ;
					debugLog("nosso was set by path to:"+request.getParameter("nosso"));
				}

				if (setting.isEnableNTLMSSO() &&  !noSso ) {
					// NTLM starts only from /login.imss, /loginPage.imss, or a bodyless POST. A
					// GET to any other path goes to the timeout page, except the two timeout
					// paths, which pass through so they can render.
					if (!path.equals("/login.imss") && !path.equals("/loginPage.imss") && (req.getContentLength() > 0 || req.getMethod() == null || !req.getMethod().equalsIgnoreCase( "POST" ))) {
						if(path.equals("/timeout.imss") || path.equals("/timeoutPage.imss"))
						{
						    responsePage = null;	
							chain.doFilter( request, response );
						    return;						    
						}
						responsePage = "/timeoutPage.imss";
						req.getRequestDispatcher( responsePage ).forward( request, response );
						return;
					}

					debugLog("SSO is enabled and nosso was not set, trying login with SSO auth.");
					// retriesTest gates the NTLM attempt; when it fails, control falls to the
					// session invalidation below.
					if ( EUQNtlmHttpFilter.retriesTest( session ) ) {
						// A shared instance is reused, and it is created and given the domain
						// controller only on first use.
						EUQNtlmHttpFilter ntlmAuth = EUQNtlmHttpFilter.getInstance();
						if ( ntlmAuth == null ) {
							ntlmAuth = EUQNtlmHttpFilter.newInstance();
							ntlmAuth.setDomainController(setting.getDomainController(), null);
						}
	
						// At most two attempts are made. A timeout exception lowers the count and
						// loops once more, while a false result or any other exception sets it to
						// 0.
						int reConnCount = 2;
						while (reConnCount > 0) {
							debugLog("reConn Count = "+reConnCount);
							try {
								if( ntlmAuth.ntlmLogin( request, response )) {
									debugLog("ntlmLogin Authenticated successfully, remove retries flag.");
									EUQNtlmHttpFilter.retriesRemove( session );  // The user is authenticated, next time when he presents creentials, re-do the whole SSO process.
	
									// After a successful NTLM login, a POST continues to its
									// target, while a GET lands on the messages page.
									if (req.getMethod() != null && req.getMethod().equalsIgnoreCase( "POST" )) {
										if ( jcifs.util.LogStream.level > 3 )
											log.println( getDateString() + "For Post requests, turn to default filter procedure.");
	
										chain.doFilter( request, response );
										return;
	
									} else {
										if ( jcifs.util.LogStream.level > 3 )
											log.println( getDateString() + "Redirecting to quarantine view page for all GET requests.");
	
										responsePage = "/initEuq_MessagesPage.imss";
										req.getRequestDispatcher( responsePage ).forward( request, response );
										return;
	
									}
								}
								reConnCount = 0;
							} catch (Exception e) {
								debugLog("Exception caught in ntlmLogin,"+e);
								if (reConnOnTimeOut) {
									// indexOf > 0 requires "timeout" to appear after the first
									// character; toString starts with the exception class name, so
									// this normally holds.
									if (e.toString().indexOf("timeout")>0) {
										reConnCount --;
										debugLog("timeout detected in exception description, retry once");
									} else {
										reConnCount = 0;
									}
								} else {
									reConnCount = 0;
								}
							}
							debugLog("Failed to pass ntlmLogin attempt.");
						}
	
						// NTLM failed: a POST may still continue with its form data.
						if (req.getMethod() != null && req.getMethod().equalsIgnoreCase( "POST" )) {
							if(path.equals("/login.imss")) {
								debugLog("[POST+login.imss] NTLM Failed though, login with form data, remove retries.");
								EUQNtlmHttpFilter.retriesRemove(session);
								EUQNtlmHttpFilter.setNtlmAuthFlag(session, SSO_FLAG_FORM_SEND);
								chain.doFilter( request, response );
								return;
							} else if (req.getContentLength() > 0 && usrObj != null) {
								debugLog("[POST && (data>0)] is not login.imss, remove retries and follow default filter procedure.");
								EUQNtlmHttpFilter.retriesRemove(session);
								chain.doFilter( request, response );
								return;

							} else {
								debugLog("[POST] by default, fall thru to nosso page.");

							}
						}
	
						// All other failures go to the no-SSO login page, which checkToAuthNtlm
						// excludes from NTLM.
						responsePage = "/loginPageNosso.imss";
						req.getRequestDispatcher( responsePage ).forward( request, response );
						return;

					}

					debugLog("Retries count exceeds, redirecting to login form");
					try {
						debugLog("Invalidating the session due to retry times");
						// Invalidating the session also drops its retry count and SSO flag, so the
						// next request starts a new session.
						session.invalidate();
					} catch(IllegalStateException e) {
						if( jcifs.util.LogStream.level > 2 )
							log.println( getDateString() + "Retires exceed but the session is already invalid yet." );
					} catch(Exception e) {
						debugLog("Unhandled exceptions when invalidating the sseion because of retries.");
					}

					responsePage = "/loginPageNosso.imss";
					req.getRequestDispatcher( responsePage ).forward( request, response );
					return;

				} else 	if( setting.isEnableNTLMSSO() ) {
					if( jcifs.util.LogStream.level > 3 )
						log.println( getDateString() + "IMSS enabled SSO but action specified not to do SSO." );
				}

				// When SSO is disabled or suppressed, a request lacking a user is sent to the
				// timeout page, except on the login and timeout paths themselves.
				if( !path.equals("/login.imss") && !path.equals("/loginPage.imss") && !path.equals("/timeout.imss")) {
					responsePage = "/timeoutPage.imss";
					req.getRequestDispatcher( responsePage ).forward( request, response );
					return;

				}
			}
			// A logged-in user who requests a login page is sent to the messages page instead, and
			// the retry count is cleared.
			if( usrObj != null && (path.equals("/loginPage.imss") || path.equals("/login.imss")) ) {
				debugLog("Returning to MainPage of EUQ since the user already has login.");
				EUQNtlmHttpFilter.retriesRemove(session);
				responsePage = "/initEuq_MessagesPage.imss";
				req.getRequestDispatcher( responsePage ).forward( request, response );
				return;
			}
			String userName = (usrObj==null) ? "NULL" : usrObj.getUserName();
			debugLog("Following default behaviors to call chain.doFilter() for [" + userName + "].");
		} else
			log.println( getDateString() + "Fatal Error: Null session." );

		// default behavior
		chain.doFilter( request, response );
	}


	/**
	 * Only logs, because the filter holds no resources of its own to release.
	 */
	public void destroy() {
		debugLog("Session filter deleted.");
	}
}
