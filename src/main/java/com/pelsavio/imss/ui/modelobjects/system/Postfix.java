/*
 * Holds the SMTP gateway settings edited in a Struts admin UI and moves them between these fields
 * and a backing store picked by GlobalAccess.getPlatform(): named PostfixDAO fields on platform 1
 * and MtaDAO section and key entries otherwise. Settings come in four groups, each with an init
 * method that fills the fields and a save method that writes them back, with getters and setters
 * in between for the form. Lists keep one in-memory shape, such as "addr:mask" entries and flat
 * domain and "host:port" pairs, converted to each store's format both ways. After saving, platform
 * 1 notifies scanner servers and other platforms restart a service.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.SystemMonitorJNI;
import com.pelsavio.imss.ui.modelobjects.summary.ServerStatus;
import com.pelsavio.imss.ui.modelobjects.summary.SysMonitorDAO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Most DAO calls here count as successful only when they return 1, and a read's value is then
 * taken from index 0 of the list passed in. A failed step is mostly logged and turns the method's
 * boolean result to false, while the later settings are still processed.
 */
public class Postfix extends BaseObject {
	boolean enabled = false;
	String configPath;
	String masterCF;
	String mainCF;
	
	String map_type = "";
	
	boolean applySetting = false;
	String rootDomain = "";
	String greetingMsg = "";
	String queuePath = "";
	
	ArrayList interfaces = new ArrayList();
	/**
	 * Listening address text; on platform 2 an empty stored ServiceAddress is held as "all", and
	 * saveConn turns "all" back into an empty value.
	 */
	String listeningIP;
	
	/**
	 * SMTP port; on platform 1 it is read from and written to the default_transport field as a
	 * number.
	 */
	int port;
		
	boolean enableSecureSMTP = false;
	int ssmtpPort;
	
	// default timeout is 5 minutes.
	int timeoutMinutes = 5;
	int maxConn;
	
	/**
	 * Holds "deny", "allow" or "" for no control; on platform 2 these map to ConnectControlMethod
	 * values 1, 2 and 0.
	 */
	String aclType = "";
	/**
	 * Both access lists hold plain addresses or "addr:mask" entries; the stores' "/" form is
	 * converted to ":" on read and back on write.
	 */
	ArrayList allowAccessList = new ArrayList();
	ArrayList denyAccessList = new ArrayList();
	boolean useTLS = false;
	
	/**
	 * Read and written only on platform 2, through the SmtpClient key TryTLSFirst.
	 */
	boolean enableDownstreamTLS = false;
	boolean enforceTLS = false;
	/**
	 * True when either per-IP or per-domain TLS enforcement was on at read time; on save each
	 * stored flag is 1 only if this is true and its own list is non-empty.
	 */
	boolean enforceTLSByList = false;
	ArrayList enforceTLSList = new ArrayList();
	ArrayList enforceTLSDomainList = new ArrayList();
	
	FormFile formFile;
	/**
	 * These three flags record only whether the stored CA, key or certificate content is
	 * non-blank, not the content itself; saveFile also sets them after a successful upload.
	 */
	boolean hasTLSCaCert = false;
	boolean hasTLSPrivateKey = false;
	boolean hasTLSCert = false;
	
	//rule
	long maxMsgSize;
	/**
	 * The message size above is kept in MB for the form, while the stores hold bytes or KB; this
	 * recipient limit is stored as it is.
	 */
	int maxMsgRecipient;
	boolean enableLDAPLookUp = false;
	boolean enableDNSLookUp = false;
	boolean rejectUnknownSenderDomain;
	boolean rejectUnknownRecipients;
	boolean rejectUnknownReverseClient;
	/**
	 * Relay domains in store order; setRelayDomains replaces this reference with the caller's own
	 * list.
	 */
	ArrayList relayDomains = new ArrayList();
	// myNetworkStyle can be host, subnet, class or delete
	String myNetworkStyle = "subnet";	// default value is subnet.
	/**
	 * Reset to "singleAddr" at the end of every initRule call, so a form choice does not survive a
	 * reload.
	 */
	String addrType = "singleAddr";		// default value is singleAddr.
	/**
	 * Trusted networks as plain addresses or "addr:mask"; saveRule writes them only when
	 * myNetworkStyle is "delete".
	 */
	ArrayList myNetworks = new ArrayList();
	ArrayList transportList = new ArrayList();
	/**
	 * On platform 2 each entry is built as ip + ":" + port, and saveDelivery writes an entry of
	 * exactly ":0" back as an empty value.
	 */
	ArrayList defaultDeliveryList = new ArrayList();  // host:port
	int deliveryPage = 0;
	int deliveryPageSize = 0;
	String accode = "";
	
	// data size limit per connection
	int maxDataSize;
	// max messages per connection
	int maxMessages;
	// delivery retry interval, retry interval increment and retry times
	int retryInterval, retryIntervalInc, deliveryRetryTimes;
	// maximum hop count
	int maximumHopCount;
	/**
	 * Passed unchanged through the SmtpServer key MasqueradeDomain on platform 2 by initDelivery
	 * and saveDelivery.
	 */
	String masqueradeDomain;// masquerade domains
	// disable received header
	boolean receivedHeader = false;
	/**
	 * Platform 1 only, mapped to the smtp_use_tls field as "yes" or "no".
	 */
	boolean useOutgoingTLS = false;

	/**
	 * Loads nothing and returns true; the setting groups are loaded by the init methods that
	 * follow.
	 */
	public boolean init() {
		debugLog.debug("Enter init() in postfix.java");
		return true;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Loads the apply flag, greeting banner and queue path on platform 1, or the root domain,
	 * greeting and queue directory on other platforms. A failed read leaves that field unchanged
	 * and makes the result false, but the remaining reads still run.
	 */
	public boolean initBasic() {
		ArrayList value = new ArrayList();
		boolean ret = true;
		
		if (1 == GlobalAccess.getPlatform()) {
			// Any value other than "yes" in any letter case, such as "no" or "", sets applySetting
			// to false.
			if (PostfixDAO.getPostfixFieldValue("apply_setting", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					applySetting = true;
				else	
					applySetting = false;
			} else {
				debugLog.error("Get postfix setting apply_setting failed!");
				ret = false;
			}
				
			// The same list is reused for every read, so it is cleared first; otherwise the next
			// read would still find the earlier value at index 0.
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("smtpd_banner", value) == 1)
				greetingMsg = (String)value.get(0);
			else {
				debugLog.error("Get postfix setting smtpd_banner failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("Common", "RootDomain", value) == 1)
				rootDomain = (String)value.get(0);
			else {
				debugLog.error("Get MTA setting RootDomain failed!");
				ret = false;
			}
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "GreetingMessage", value) == 1)
				greetingMsg = (String)value.get(0);
			else {
				debugLog.error("Get MTA setting GreetingMessage failed!");
				ret = false;
			}
		}
		
		value.clear();
		// Both branches fill the same queuePath field, from queue_directory on platform 1 and from
		// MailQueueDir otherwise.
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("queue_directory", value) == 1)
				queuePath = (String)value.get(0);
			else {
				debugLog.error("Get postfix setting queue_directory failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("MailQue", "MailQueueDir", value) == 1)
				queuePath = (String)value.get(0);
			else {
				debugLog.error("Get MTA setting MailQueueDir failed!");
				ret = false;
			}
		}
		
		return ret;
	}
		
	public boolean isApplySetting() {
		return applySetting;
	}
	
	public String getRootDomain() {
		return rootDomain;
	}
	
	public String getGreetingMsg() {
		return greetingMsg;
	}
	
	public String getQueurPath() {
		return queuePath;
	}
	
	public void setRootDomain(String domain) {
		rootDomain = domain;
	}
	
	public void setGreetingMsg(String msg) {
		greetingMsg = msg;
	}
	
	public void setQueurPath(String path) {
		queuePath = path;
	}
	
	public void setApplySetting(boolean cond) {
		applySetting = cond;
	}
	
	/**
	 * Writes the basic fields back to the platform's store. On platform 1 apply_setting and
	 * queue_directory are skipped on an appliance, so those stored values stay as they were there.
	 */
	public boolean saveBasic() {
		boolean ret = true;
		
		if (1 == GlobalAccess.getPlatform()) {
			if (!GlobalAccess.isAppliance()) {
				String setting = (applySetting == true)?"yes":"no";
				if (PostfixDAO.setPostfixFieldValue("apply_setting", setting) != 1) {
					debugLog.error("Set postfix setting apply_setting failed!");
					ret = false;
				}
			}
			if (PostfixDAO.setPostfixFieldValue("smtpd_banner", greetingMsg) != 1) {
				debugLog.error("Set postfix setting smtpd_banner failed!");
				ret = false;
			}
			
			// queue path is not set on appliance
			if (!GlobalAccess.isAppliance()) {
				if (PostfixDAO.setPostfixFieldValue("queue_directory", queuePath) != 1) {
					debugLog.error("Set postfix setting smtpd_banner failed!");
					ret = false;
				}
			}
			
			// send a notification to all scanners
			if (!postSetNotifyAllScanners()) {
				debugLog.error("send notification to all scanner failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.setValue("Common", "RootDomain", rootDomain) != 1) {
				debugLog.error("Set MTA setting RootDomain failed!");
				ret = false;
			}
			if (MtaDAO.setValue("SmtpServer", "GreetingMessage", greetingMsg) != 1) {
				debugLog.error("Set MTA setting GreetingMessage failed!");
				ret = false;
			}
			if (MtaDAO.setValue("MailQue", "MailQueueDir", queuePath) != 1) {
				debugLog.error("Set MTA setting MailQueueDir failed!");
				ret = false;
			}
			
			// Restart the MTA service.
			ret = Utility.restartService(6);
		}
		
		return ret;
	}
	
	/**
	 * Loads the listening address, ports, connection limit, idle timeout, access control type and
	 * lists, TLS switches and which TLS files exist, from the platform's store. Lists are cleared
	 * before being refilled, so calling it twice does not duplicate entries. On platform 1 a
	 * failed read of the port, connection limit, ACL type or access lists leaves that field as it
	 * was without changing the result.
	 */
	public boolean initConn(){
		debugLog.debug("Enter initConn() in Postfix.");
		ArrayList value = new ArrayList();
		String allInterStr = "All interfaces";
		boolean ret = true;
		
		if (1 == GlobalAccess.getPlatform()) {
			// get interfaces listening to SMTP
			if (PostfixDAO.getPostfixFieldValue("inet_interfaces", value) == 1)
				listeningIP = (String)value.get(0);
			else {
				debugLog.error("Get postfix setting inet_interfaces failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("SmtpServer", "ServiceAddress", value) == 1){
				// A blank stored address, including one of spaces only, becomes "all"; saveConn
				// reverses this mapping.
				listeningIP = ((String)value.get(0)).trim();
				if(listeningIP.length() <= 0) {
					listeningIP = "all";
				}
			} else {
				debugLog.error("Get MTA setting ServiceAddress failed!");
				ret = false;
			}
		}
		
		// get listing port
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("default_transport", value) == 1)
				port = Utility.getIntFromStr((String)value.get(0));
		} else {
			if (MtaDAO.getValue("SmtpServer", "ListenPortSMTP", value) == 1)
				port = Utility.getIntFromStr((String)value.get(0));
			else {
				debugLog.error("Get MTA setting ListenPortSMTP failed!");
				ret = false;
			}
		}
		
		// Secure SMTP settings exist only on platform 2; on platform 1 enableSecureSMTP and
		// ssmtpPort keep their previous values.
		if (2 == GlobalAccess.getPlatform()) {
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "EnableSSMTP", value) == 1) {
				if (Utility.getIntFromStr((String)value.get(0)) == 0)
					enableSecureSMTP = false;
				else 
					enableSecureSMTP = true;
			} else {
				debugLog.error("Get MTA setting EnableSSMTP failed!");
				ret = false;
			}
			
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "ListenPortSSMTP", value) == 1)
				ssmtpPort = Utility.getIntFromStr((String)value.get(0));
			else {
				debugLog.error("Get MTA setting ListenPortSSMTP failed!");
				ret = false;
			}
		}
		
		// get maximum connectioin number
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_maxproc", value) == 1)
				maxConn = Utility.getIntFromStr((String)value.get(0));
		} else {
			if (MtaDAO.getValue("SmtpServer", "MaxIncomingConnection", value) == 1)
				maxConn = Utility.getIntFromStr((String)value.get(0));
			else {
				debugLog.error("Get MTA setting MaxIncomingConnection failed!");
				ret = false;
			}
		}
		debugLog.debug("Get postfix smtp port =" + port + ", conn=" + maxConn);
		
		// get timeout minutes
		int minutes;
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_timeout", value) == 1) {
				// getTimeoutMinutes returns -1 when the text has no digits or has an unknown unit.
				// The fallback is then the default of 300 seconds, counted in minutes.
				if ((minutes = getTimeoutMinutes((String)value.get(0))) == -1)
					minutes = 300 / 60;
				timeoutMinutes = minutes;
			} else {
				debugLog.error("Get postfix setting smtpd_timeout failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("SmtpServer", "IdleWaitingSecond", value) == 1) {
				// Seconds are turned into whole minutes by truncation: 90 gives 1, and anything
				// under 60 gives 0, which also falls back to 300 seconds.
				if ((minutes = Utility.getIntFromStr((String)value.get(0))/60) == 0)
					minutes = 300 / 60;
				timeoutMinutes = minutes;
			} else {
				debugLog.error("Get MTA setting IdleWaitingSecond failed!");
				ret = false;
			}
		} 
		
		// get access control type
		aclType = "";
		// Both lists are emptied before refilling, so a load that fails partway leaves only the
		// entries read so far.
		denyAccessList.clear();
		allowAccessList.clear();
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_client_restrictions_type", value) == 1)
				aclType = (String)value.get(0);
		} else {
			if (MtaDAO.getValue("SmtpServer", "ConnectControlMethod", value) == 1) {
				// Stored 1 means "deny", 2 means "allow", and any other number gives "" for no
				// control; saveConn maps back the same way.
				switch (Utility.getIntFromStr((String)value.get(0))) {
					case 1:
						aclType = "deny";
						break;
						
					case 2:
						aclType = "allow";
						break;
						
					default:
						aclType = "";
						break;
				}
			} else {
				debugLog.error("Get MTA setting ConnectControlMethod failed!");
				ret = false;
			}
		}
	
		// get allow access list
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_client_restrictions_allowlist", value) == 1) {
				String list[] = ((String)value.get(0)).split(",", 0);
				for(int i = 0; i < list.length; i++) {
					String val = list[i].trim();
					if (val.length() > 0) {
						if ((val = transformClientRestrictionIP(val)) != null)
							allowAccessList.add(val);
					}
				}
			}
		} else {
			int count;
			
			// Platform 2 lists are stored as a count key plus numbered keys from 0, so a count of
			// 2 means ConnectControlApprovedList0 and ConnectControlApprovedList1; a failed count
			// read is treated as 0.
			if (MtaDAO.getValue("SmtpServer", "ConnectControlApprovedListCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting ConnectControlApprovedListCount failed!");
				count = 0;
				ret = false;
			}
				
			for(int i = 0; i < count; i++) {
				value.clear();
				String key = "ConnectControlApprovedList" + i;
				if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
					String host = ((String)value.get(0)).trim();
					if (host.length() > 0) {
						int index;
						if ((index = host.indexOf('/')) != -1) {
							allowAccessList.add(host.substring(0, index) + ":" + host.substring(index + 1));
						} else
							allowAccessList.add(host);
					}
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			// Parsed exactly like the allow list above, so both lists share the plain or
			// "addr:mask" form that saveConn expects.
			if (PostfixDAO.getPostfixFieldValue("smtpd_client_restrictions_denylist", value) == 1) {
				String list[] = ((String)value.get(0)).split(",", 0);
				for(int i = 0; i < list.length; i++) {
					String val = list[i].trim();
					if (val.length() > 0) {
						if ((val = transformClientRestrictionIP(val)) != null)
							denyAccessList.add(val);
					}
				}
			}
		} else {
			int count;
			
			if (MtaDAO.getValue("SmtpServer", "ConnectControlBlockedListCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting ConnectControlBlockedListCount failed!");
				count = 0;
				ret = false;
			}
			
			for(int i = 0; i < count; i++) {
				value.clear();
				String key = "ConnectControlBlockedList" + i;
				if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
					String host = ((String)value.get(0)).trim();
					if (host.length() > 0) {
						int index;
						if ((index = host.indexOf('/')) != -1) {
							denyAccessList.add(host.substring(0, index) + ":" + host.substring(index + 1));
						} else
							denyAccessList.add(host);
					}
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}	
		
		// get useTLS
		value.clear();
		// useTLS is read only on platform 1; on other platforms it keeps its previous value.
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_use_tls", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					useTLS = true;
				else
					useTLS = false;
			} else {
				debugLog.error("Get postfix setting smtpd_timeout failed!");
				ret = false;
			}
		}
		
		// get enforceTLS and useOutgoingTLS
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_enforce_tls", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					enforceTLS = true;
				else
					enforceTLS = false;
			} else {
				debugLog.error("Get postfix setting smtpd_timeout failed!");
				ret = false;
			}
			
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("smtp_use_tls", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					useOutgoingTLS = true;
				else 
					useOutgoingTLS = false;
			}
		} else {
			// Only a stored 1 turns downstream TLS on; any other number leaves it off.
			if (MtaDAO.getValue("SmtpClient", "TryTLSFirst", value) == 1) {
				int downTLS = Utility.getIntFromStr((String)value.get(0));
				if (downTLS == 1)
					enableDownstreamTLS = true;
				else
					enableDownstreamTLS = false;
			} else {
				debugLog.error("Get MTA setting TryTLSFirst failed!");
				ret = false;
			}
			
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "MustTls", value) == 1) {
				int tlsMust = Utility.getIntFromStr((String)value.get(0));
				if (tlsMust == 1)
					enforceTLS = true;
				else
					enforceTLS = false;
			} else {
				debugLog.error("Get MTA setting MustTls failed!");
				ret = false;
			}
			
			value.clear();
			// Reset first, then either host flag can set it, so the form sees one switch for both:
			// an IP flag of 0 with a domain flag of 1 still gives true.
			enforceTLSByList = false;
			if (MtaDAO.getValue("SmtpServer", "EnforceTlsByHostIP", value) == 1) {
				int tlsEnforceList = Utility.getIntFromStr((String)value.get(0));
				if (tlsEnforceList == 1)
					enforceTLSByList = true;
			} else {
				debugLog.error("Get MTA setting EnforceTlsByHostIP failed!");
				ret = false;
			}
			
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "EnforceTlsByHostDomain", value) == 1) {
				int tlsEnforceDomainList = Utility.getIntFromStr((String)value.get(0));
				if (tlsEnforceDomainList == 1)
					enforceTLSByList = true;
			} else {
				debugLog.error("Get MTA setting EnforceTlsByHostDomain failed!");
				ret = false;
			}
			
			value.clear();
			enforceTLSDomainList.clear();
			// Domain entries are kept as trimmed text with blanks dropped; unlike the IP list they
			// need no "/" conversion.
			if (MtaDAO.getValue("SmtpServer", "TlsHostDomainCount", value) == 1) {
				int count = Utility.getIntFromStr((String)value.get(0));
				
				for(int i = 0; i < count; i++) {
					value.clear();
					String key = "TlsHostDomain" + i;
					if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
						String host = ((String)value.get(0)).trim();
						if (host.length() > 0)
							enforceTLSDomainList.add(host);
					} else {
						debugLog.error("Get MTA setting " + key + " failed!");
						ret = false;
					}
				}
			} else {
				debugLog.error("Get MTA setting TlsHostDomainCount failed!");
				ret = false;
			}
			
			value.clear();
			enforceTLSList.clear();
			// IP entries get the same "/" to ":" conversion as the access lists, so saveConn can
			// convert them back by the same rule.
			if (MtaDAO.getValue("SmtpServer", "TlsHostIPCount", value) == 1) {
				int count = Utility.getIntFromStr((String)value.get(0));
				
				for(int i = 0; i < count; i++) {
					value.clear();
					String key = "TlsHostIP" + i;
					if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
						String host = ((String)value.get(0)).trim();
						if (host.length() > 0){
							int index;
							if ((index = host.indexOf('/')) != -1) {
								enforceTLSList.add(host.substring(0, index) + ":" + host.substring(index + 1));
							} else
								enforceTLSList.add(host);
						}
					} else {
						debugLog.error("Get MTA setting " + key + " failed!");
						ret = false;
					}
				}
			} else {
				debugLog.error("Get MTA setting TlsHostIPCount failed!");
				ret = false;
			}
		}
		
		if (1 == GlobalAccess.getPlatform()) {
			value.clear();
			// Only non-blank content is recorded as present; a failed read counts as no file
			// rather than making the result false.
			if (PostfixDAO.getPostfixFieldValue("smtpd_tls_CAfile_content", value) == 1) {
				if (((String)value.get(0)).trim().length() <= 0)
					hasTLSCaCert = false;
				else
					hasTLSCaCert = true;
			} else
				hasTLSCaCert = false;
			
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("smtpd_tls_key_file_content", value) == 1) {
				if (((String)value.get(0)).trim().length() <= 0)
					hasTLSPrivateKey = false;
				else
					hasTLSPrivateKey = true;
			} else
				hasTLSPrivateKey = false;
			
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("smtpd_tls_cert_file_content", value) == 1) {
				if (((String)value.get(0)).trim().length() <= 0)
					hasTLSCert = false;
				else
					hasTLSCert = true;
			} else
				hasTLSCert = false;
		} else {
			value.clear();
			// Platform 2 has one certificate value, so only hasTLSCert is set here; the CA and key
			// flags keep their previous values.
			if (MtaDAO.getValue("Common", "SSLCertData", value) == 1) {
				if (((String)value.get(0)).trim().length() <= 0)
					hasTLSCert = false;
				else
					hasTLSCert = true;
			} else {
				debugLog.error("Get MTA setting SSLCertData failed!");
				ret = false;
			}
		}

		return ret;
	}
	
	public String getListeningIP() {
		return listeningIP;
	}
	
	public int getPort() {
		return port;
	}
	
	public boolean getEnableSSMTP() {
		return enableSecureSMTP;
	}
	
	public int getSsmtpPort() {
		return ssmtpPort;
	}
	
	public int getTimeout() {
		return timeoutMinutes;
	}

	public int getMaxConn() {
		return maxConn;
	}
	
	public boolean getEnableLDAPLookUp() {
		return enableLDAPLookUp;
	}
	
	public boolean getEnableDNSLookUp() {
		return enableDNSLookUp;
	}
	
	public String getAclType() {
		return aclType;
	}
	
	public ArrayList getAllowAccessList() {
		return allowAccessList;
	}
	
	public ArrayList getDenyAccessList() {
		return denyAccessList;
	}
	
	public boolean getUseTLS() {
		return useTLS;
	}
	
	public boolean getUseOutgoingTLS() {
		return useOutgoingTLS;
	}
	
	public boolean getEnableDownstreamTLS() {
		return enableDownstreamTLS;
	}
	
	public boolean getEnforceTLS() {
		return enforceTLS;
	}
	
	public boolean getEnforceTLSByList() {
		return enforceTLSByList;
	}
	
	public ArrayList getEnforceTLSList() {
		return enforceTLSList;
	}
	
	public ArrayList getEnforceTLSDomainList() {
		return enforceTLSDomainList;
	}
	
	public boolean isTLSCaCert() {
		return hasTLSCaCert;
	}
	
	public boolean isTLSPrivateKey() {
		return hasTLSPrivateKey;
	}
	
	public boolean isTLSCert() {
		return hasTLSCert;
	}
	
	public void setListeningIP(String ip) {
		listeningIP = ip;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setEnableSSMTP(boolean value) {
		enableSecureSMTP = value;
	}
	
	public void setSsmtpPort(int port) {
		ssmtpPort = port;
	}
	 
	public void setTimeout(int minutes) {
		timeoutMinutes = minutes;
	}
	
	public void setMaxConn(int conn) {
		maxConn = conn;
	}
	
	public void setEnableLDAPLookUp(boolean value) {
		enableLDAPLookUp = value;
	}
	
	public void setEnableDNSLookUp(boolean value) {
		enableDNSLookUp = value;
	}
	
	public void setAclType(String type) {
		aclType = type;
	}
	
	public void setUseTLS(boolean value) {
		useTLS = value;
	}
	
	public void setUseOutgoingTLS(boolean value) {
		useOutgoingTLS = value;
	}
	
	public void setEnableDownstreamTLS(boolean value) {
		enableDownstreamTLS = value;
	}
	
	public void setEnforceTLS(boolean value) {
		enforceTLS = value;
	}
	
	public void setEnforceTLSByList(boolean value) {
		enforceTLSByList = value;
	}
	
	public boolean saveConn() {
		boolean ret = true;

		// set interfaces to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.setPostfixFieldValue("inet_interfaces", listeningIP) != 1) {
				debugLog.error("Set postfix setting inet_interfaces failed!");
				ret = false;
			}
		} else {
			// "all" is stored as an empty ServiceAddress, the reverse of initConn's mapping.
			String value = listeningIP;
			if (value.equals("all"))
				value = "";
			if (MtaDAO.setValue("SmtpServer", "ServiceAddress", value) != 1) {
				debugLog.error("Set MTA setting ServiceAddress failed!");
				ret = false;
			}
		}					
			
		// set listen port to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.setPostfixFieldValue("default_transport", Integer.toString(port)) != 1) {
				debugLog.error("Set postfix setting default_transport failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.setValue("SmtpServer", "ListenPortSMTP", Integer.toString(port)) != 1) {
				debugLog.error("Set MTA setting ListenPortSMTP failed!");
				ret = false;
			}
		}
		
		if (2 == GlobalAccess.getPlatform()) {		
			int enableSSMTP = 0;
			if (enableSecureSMTP)
				enableSSMTP = 1;
			if (MtaDAO.setValue("SmtpServer", "EnableSSMTP", Integer.toString(enableSSMTP)) != 1) {
				debugLog.error("Set MTA setting EnableSSMTP failed!");
				ret = false;
			}
			// The secure port is written only while secure SMTP is enabled, so switching it off
			// keeps the last stored port.
			if (enableSecureSMTP 
				&& MtaDAO.setValue("SmtpServer", "ListenPortSSMTP", Integer.toString(ssmtpPort)) != 1) {
			
				debugLog.error("Set MTA setting ListenPortSSMTP failed!");
				ret = false;
			}
		}
		
		// set maxconn to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.setPostfixFieldValue("smtpd_maxproc", Integer.toString(maxConn)) != 1) {
				debugLog.error("Set postfix setting smtpd_maxproc failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.setValue("SmtpServer", "MaxIncomingConnection", Integer.toString(maxConn)) != 1) {
				debugLog.error("Set MTA setting MaxIncomingConnection failed!");
				ret = false;
			}
		}
			
		// set timeout to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			// Minutes become a seconds value with an "s" unit, so 5 gives "300s", which
			// getTimeoutMinutes reads back as 5.
			String seconds = Integer.toString(timeoutMinutes * 60) + "s";
			debugLog.debug("seconds=" + seconds);
			if (PostfixDAO.setPostfixFieldValue("smtpd_timeout", seconds) != 1) {
				debugLog.error("Set postfix setting smtpd_timeout failed!");
				ret = false;
			}
		} else {
			// Platform 2 stores bare seconds, so 5 minutes gives "300"; initConn divides by 60
			// again.
			String seconds = Integer.toString(timeoutMinutes * 60);
			debugLog.debug("seconds=" + seconds);
			if (MtaDAO.setValue("SmtpServer", "IdleWaitingSecond", seconds) != 1) {
				debugLog.error("Set MTA setting IdleWaitingSecond failed!");
				ret = false;
			}
		}
			
		// set ACL type to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_type", aclType) != 1) {
				debugLog.error("Set postfix setting smtpd_client_restrictions_type failed!");
				ret = false;
			}
		} else {
			// Maps "deny" to 1 and "allow" to 2; anything else, including "", is stored as 0.
			int value = 0;
			
			if (aclType.equals("deny"))
				value = 1;
			else if (aclType.equals("allow"))
				value = 2;
			if (MtaDAO.setValue("SmtpServer", "ConnectControlMethod", Integer.toString(value)) != 1) {
				debugLog.error("Set MTA setting ConnectControlMethod failed!");
				ret = false;
			}
		}
			
		// set allow access list
		String allowListValue = "";
		// to include 127.0.0.1 in default
		if(!allowAccessList.contains("127.0.0.1")){
			allowAccessList.add(0,"127.0.0.1");
		}
		if (1 == GlobalAccess.getPlatform()) {
			for (int i = 0; i < allowAccessList.size(); i++) {
				String ipAddr = (String)allowAccessList.get(i);
				String valueToWrite = "";
				int index;
				if ((index = ipAddr.indexOf(':')) != -1) {
					valueToWrite = ipAddr.substring(0, index);
					int mask = Utility.convertSubnetMask(ipAddr.substring(index + 1));
					if (mask != -1)
						valueToWrite += "/" + mask;
				} else
					valueToWrite = ipAddr;
				
				debugLog.debug("value to write=" + valueToWrite);
				allowListValue += valueToWrite + ",";
			}
			if (PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_allowlist", allowListValue) != 1) {
				debugLog.error("Set postfix setting smtpd_client_restrictions_allowlist failed!");
				ret = false;
			}
		} else {
			// The count is written before the numbered entries; numbered keys beyond a smaller new
			// count are left in place, but initConn reads only up to the count.
			String size = Integer.toString(allowAccessList.size());
			
			if (MtaDAO.setValue("SmtpServer", "ConnectControlApprovedListCount", size) != 1) {
				debugLog.error("Set MTA setting ConnectControlApprovedListCount failed!");
				ret = false;
			}
			
			for (int i = 0; i < allowAccessList.size(); i++) {
				String key = "ConnectControlApprovedList" + i;
				
				String host = (String)allowAccessList.get(i);
				String hostStr = "";
				int index;
				if ((index = host.indexOf(':')) != -1)
					hostStr = host.substring(0, index) + "/" + host.substring(index + 1);
				else
					hostStr = host;
				
				if (MtaDAO.setValue("SmtpServer", key, hostStr) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		// set denylist type to virus scanner scanner
		if (1 == GlobalAccess.getPlatform()) {
			String denyListValue = "";
			for (int i = 0; i < denyAccessList.size(); i++) { 
				String ipAddr = (String)denyAccessList.get(i);
				String valueToWrite = "";
				int index;
				if ((index = ipAddr.indexOf(':')) != -1) {
					valueToWrite = ipAddr.substring(0, index);
					int mask = Utility.convertSubnetMask(ipAddr.substring(index + 1));
					if (mask != -1)
						valueToWrite += "/" + mask;
				} else
					valueToWrite = ipAddr;
				
				debugLog.debug("value to write=" + valueToWrite);
				denyListValue += valueToWrite + ",";
			}
			if (PostfixDAO.setPostfixFieldValue("smtpd_client_restrictions_denylist", denyListValue) != 1) {
				debugLog.error("Set postfix setting smtpd_client_restrictions_denylist failed!");
				ret = false;
			}
		} else {
			String size = Integer.toString(denyAccessList.size());
			
			if (MtaDAO.setValue("SmtpServer", "ConnectControlBlockedListCount", size) != 1) {
				debugLog.error("Set MTA setting ConnectControlBlockedListCount failed!");
				ret = false;
			}
			
			for (int i = 0; i < denyAccessList.size(); i++) {
				String key = "ConnectControlBlockedList" + i;
				String host = (String)denyAccessList.get(i);
				String hostStr = "";
				int index;
				if ((index = host.indexOf(':')) != -1)
					hostStr = host.substring(0, index) + "/" + host.substring(index + 1);
				else
					hostStr = host;
				
				if (MtaDAO.setValue("SmtpServer", key, hostStr) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}		
		}
		
		if (1 == GlobalAccess.getPlatform()) {
			// set useTLS to virus scanner scanner
			String setting = (useTLS == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("smtpd_use_tls", setting) != 1) {
				debugLog.error("Set postfix setting smtpd_use_tls failed!");
				ret = false;
			}
			
			// set enforceTLS to virus scanner scanner
			setting = (enforceTLS == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("smtpd_enforce_tls", setting) != 1) {
				debugLog.error("Set postfix setting smtpd_enforce_tls failed!");
				ret = false;
			}
		} else {
			int clientTLS = 0;
			if (enableDownstreamTLS == true)
				clientTLS = 1;
			if (MtaDAO.setValue("SmtpClient", "TryTLSFirst", Integer.toString(clientTLS)) != 1) {
				debugLog.error("Set MTA setting TryTLSFirst failed!");
				ret = false;
			}
			
			int tlsMust = 0;
			if (enforceTLS == true)
				tlsMust = 1;
			if (MtaDAO.setValue("SmtpServer", "MustTls", Integer.toString(tlsMust)) != 1) {
				debugLog.error("Set MTA setting MustTls failed!");
				ret = false;
			}
			
			// Written as 1 only when enforcement by list is on and at least one IP is listed, so
			// an empty IP list is stored as off even with the switch on.
			int tlsEnforceByList = 0;
			if ((enforceTLSByList == true) && (enforceTLSList.size() > 0))
				tlsEnforceByList = 1;
			if (MtaDAO.setValue("SmtpServer", "EnforceTlsByHostIP", Integer.toString(tlsEnforceByList)) != 1) {
				debugLog.error("Set MTA setting EnforceTlsByHostIP failed!");
				ret = false;
			}
		
			String size = Integer.toString(enforceTLSList.size());
			if (MtaDAO.setValue("SmtpServer", "TlsHostIPCount", size) != 1) {
				debugLog.error("Set MTA setting TlsHostIPCount failed!");
				ret = false;
			}
			
			for (int i = 0; i < enforceTLSList.size(); i++) {
				String key = "TlsHostIP" + i;
				String host = (String)enforceTLSList.get(i);
				String hostStr = "";
				int index;
				if ((index = host.indexOf(':')) != -1)
					hostStr = host.substring(0, index) + "/" + host.substring(index + 1);
				else
					hostStr = host;
				
				if (MtaDAO.setValue("SmtpServer", key, hostStr) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
			
			// Same rule for domains; with initConn's OR of both flags, turning enforcement on with
			// only domains listed still reads back as on.
			int tlsEnforceByDomainList = 0;
			if ((enforceTLSByList == true) && (enforceTLSDomainList.size() > 0))
				tlsEnforceByDomainList = 1;
			if (MtaDAO.setValue("SmtpServer", "EnforceTlsByHostDomain", Integer.toString(tlsEnforceByDomainList)) != 1) {
				debugLog.error("Set MTA setting EnforceTlsByHostDomain failed!");
				ret = false;
			}
		
			String domainSize = Integer.toString(enforceTLSDomainList.size());
			if (MtaDAO.setValue("SmtpServer", "TlsHostDomainCount", domainSize) != 1) {
				debugLog.error("Set MTA setting TlsHostDomainCount failed!");
				ret = false;
			}
			
			for (int i = 0; i < enforceTLSDomainList.size(); i++) {		
				String key = "TlsHostDomain" + i;
				String host = (String)enforceTLSDomainList.get(i);
				if (MtaDAO.setValue("SmtpServer", key, host) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		// Outgoing TLS goes to smtp_use_tls only on platform 1; the platform 2 downstream switch
		// was already written above as TryTLSFirst.
		if (1 == GlobalAccess.getPlatform()) {
			// set useoutgoingTLS to virus scanner scanner
			String setting = (useOutgoingTLS == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("smtp_use_tls", setting) != 1) {
				debugLog.error("Set postfix setting" + "smtp_use_tls" + "failed!");
				ret = false;
			}
			// send a notification to all scanners
			if (!postSetNotifyAllScanners()) {
				debugLog.error("send notification to all scanner failed!");
				ret = false;
			}
		} else {
			// Restart the MTA service.
			ret = Utility.restartService(6);
		}
		return ret;	
	}
	
	public void setFormFile(FormFile file) {
		formFile = file;
	}
	
	/**
	 * Stores the upload held in formFile, so setFormFile must be called first. fileType 1, 2 and 3
	 * pick the CA, private key and certificate fields on platform 1, while on other platforms any
	 * of the three goes to the single SSLCertData value. Any other type returns false before the
	 * upload is read.
	 */
	public boolean saveFile(int fileType) {
		String fieldname = "";
		
		switch (fileType) {
			case 1:
				fieldname += "smtpd_tls_CAfile_content";
				break;
				
			case 2:
				fieldname += "smtpd_tls_key_file_content";
				break;
				
			case 3:
				fieldname += "smtpd_tls_cert_file_content";
				break;
				
			default:
				debugLog.error("Unknown file type in saveFile() in Postfix.java");
				return false;
		}
		
		// A null result from Utility.uploadFileToString returns true without writing anything or
		// changing a flag.
		String fileStr = Utility.uploadFileToString(formFile);
		if (fileStr != null) {
			if (1 == GlobalAccess.getPlatform()) {
				if (PostfixDAO.setPostfixFieldValue(fieldname, fileStr) != 1) {
					debugLog.error("Set postfix setting " + fieldname + " failed!");
					return false;
				}
				
				switch (fileType) {
					case 1:
						hasTLSCaCert = true;
						break;
						
					case 2:
						hasTLSPrivateKey = true;
						break;
						
					case 3:
						hasTLSCert = true;
						break;
				}
			} else {
				if (MtaDAO.setValue("Common", "SSLCertData", fileStr) != 1) {
					debugLog.error("Set MTA setting SSLCertData failed!");
					return false;
				} else
					hasTLSCert = true;
			}
		} else {
			return true;
		}
		
		return true;
	}
	
	/**
	 * Copies a stored TLS file into a temporary file and streams it back through
	 * Utility.downloadFile. fileType picks the field and a name prefixed with adminName, such as
	 * "admin_ca.pem" for type 1. The result is null for an unknown type, a failed read, a failed
	 * file write or any exception from the download.
	 */
	public ActionForward getDownloadFile(ActionMapping mapping, ActionForm form,
										 HttpServletRequest request, HttpServletResponse response,
									   	 int fileType, String adminName) {		
		debugLog.debug("Enter getDownloadFile() in Postfix.java, fileType="+fileType);
		
		String tmpPath = commonRB.getMessage("path.tmp");
		String filename = null, fieldname;
		
		switch (fileType) {
			case 1:
				fieldname = "smtpd_tls_CAfile_content";
				filename = adminName + "_ca.pem";
				break;
				
			case 2:
				fieldname = "smtpd_tls_key_file_content";
				filename = adminName + "_key.pem";
				break;
				
			case 3:
				fieldname = "smtpd_tls_cert_file_content";
				filename = adminName + "_cert.pem";
				break;
			
			default:
				debugLog.error("Unknown file type in getDownloadFile() in Postfix.java");
				return null;
		}
		
		// Platform 2 holds only the certificate, so every accepted type downloads SSLCertData
		// under the "_cert.pem" name.
		if (2 == GlobalAccess.getPlatform()) {
			fieldname = "SSLCertData";
			filename = adminName + "_cert.pem";
		}
	
		// The file sits under the application root plus the path.tmp message value, so two
		// requests for the same admin and type use one path.
		String pathName = GlobalAccess.getRootPath() + tmpPath + "/" + filename; 		
		
		ArrayList value = new ArrayList();
		
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue(fieldname, value) != 1)
				return null;
		} else {
			if (MtaDAO.getValue("Common", fieldname, value) != 1)
				return null;
		}
		
		if (!Utility.writeStringToFile((String)value.get(0), pathName))				
			return null;
		
		try {
			return Utility.downloadFile(mapping, form, request, response, pathName);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Loads the message size and recipient limits, lookup switches, reject rules, relay domains,
	 * trusted network style and list, and per-connection limits. Sizes are converted to MB for the
	 * form, rounding up. Integer.parseInt is used on several values, so a non-numeric stored value
	 * throws NumberFormatException instead of giving false.
	 */
	public boolean initRule() {
		ArrayList value = new ArrayList();
		boolean ret = true;
		
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			// have to transfer the message size limit from bytes to MB.
			if (PostfixDAO.getPostfixFieldValue("message_size_limit", value) == 1) {
				// Bytes become MB, rounding up when any whole KB is left over: 10485760 gives 10
				// and 10486784 gives 11, but 10485761 gives 10 because the leftover is under 1 KB.
				maxMsgSize = (int)(Long.parseLong((String)value.get(0))/1024/1024);
				if (Long.parseLong((String)value.get(0))/1024%1024 > 0)
					maxMsgSize += 1;
			} else {
				debugLog.error("Get postfix setting message_size_limit failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("SmtpServer", "LimitInboundMessageSizeTo", value) == 1) {
				// The stored value is in KB, so 1536 gives 1 plus 1 for the remainder, that is 2
				// MB; saveRule writes maxMsgSize * 1024 back.
				maxMsgSize = (Integer.parseInt((String)value.get(0))/1024);
				if (Integer.parseInt((String)value.get(0))%1024 > 0)
					maxMsgSize += 1;
			} else {
				debugLog.error("Get MTA setting LimitInboundMessageSizeTo failed!");
				ret = false;
			}
		}
		
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("smtpd_recipient_limit", value) == 1) {
				maxMsgRecipient = Integer.parseInt((String)value.get(0));
			} else {
				debugLog.error("Get postfix setting smtpd_recipient_limit failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("SmtpServer", "LimitRecipientNumberPerMessageTo", value) == 1) {
				maxMsgRecipient = Integer.parseInt((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting LimitRecipientNumberPerMessageTo failed!");
				ret = false;
			}
		}
		
		// The LDAP and DNS lookup switches exist only on platform 2; any nonzero stored number
		// turns them on.
		if (2 == GlobalAccess.getPlatform()) {
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "CheckRecipient", value) == 1) {
				if (Utility.getIntFromStr((String)value.get(0)) == 0)
					enableLDAPLookUp = false;
				else
					enableLDAPLookUp = true;
			} else {
				debugLog.error("Get MTA setting CheckRecipient failed!");
				ret = false;
			}
			
			value.clear();
			if (MtaDAO.getValue("SmtpServer", "ReverseDNSCheckLevel", value) == 1) {
				if (Utility.getIntFromStr((String)value.get(0)) == 0)
					enableDNSLookUp = false;
				else
					enableDNSLookUp = true;
			} else {
				debugLog.error("Get MTA setting ReverseDNSCheckLevel failed!");
				ret = false;
			}
		}
		
		// reject rules for unknown sender domain, recipients and reverse client hostname
		if(GlobalAccess.isAppliance()) {
			// The three reject rules are read from PostfixDAO only on an appliance, whatever the
			// platform number; elsewhere the fields keep their previous values.
			value.clear();
			if(PostfixDAO.getPostfixFieldValue("reject_unknown_sender_domain", value) == 1) {
				if(((String)value.get(0)).equalsIgnoreCase("yes"))
					rejectUnknownSenderDomain = true;
				else
					rejectUnknownSenderDomain = false;
			} else {
				debugLog.error("Get postfix setting reject_unknown_sender_domain failed!");
				ret = false;
			}
			
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("reject_unknown_recipients", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					rejectUnknownRecipients = true;
				else
					rejectUnknownRecipients = false;
			} else {
				debugLog.error("Get postfix setting reject_unknown_recipients failed!");
				ret = false;
			}
					
			value.clear();
			if (PostfixDAO.getPostfixFieldValue("reject_unknown_reverse_client_hostname", value) == 1) {
				if (((String)value.get(0)).equalsIgnoreCase("yes"))
					rejectUnknownReverseClient = true;
				else
					rejectUnknownReverseClient = false;
			} else {
				debugLog.error("Get postfix setting reject_unknown_reverse_client_hostnamefailed!");
			}
		}
		
		// get relay domains
		value.clear();
		relayDomains.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("relay_domains", value) == 1) {
				String result = (String)value.get(0);
				// Splits on commas and trims, so "a.test, b.test" gives two domains; saveRule
				// rejoins them with ", ".
				String array[] = result.split(",", 0);
				for (int i = 0;i < array.length; i++) {
					if (array[i].trim().length() > 0)
						relayDomains.add(array[i].trim());
				}
			} else {
				debugLog.error("Get postfix setting relay_domains failed!");
				ret = false;
			}
		} else {
			int count;
			String key;
			
			if (MtaDAO.getValue("SmtpServer", "AllowDomainCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting AllowDomainCount failed!");
				count = 0;
				ret = false;
			}
			
			for (int i = 0; i < count; i++) {
				value.clear();
				key = "AllowDomain" + i;
				if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
					String domain = ((String)value.get(0)).trim();
					if (domain.length() > 0)
						relayDomains.add(domain);
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		value.clear();
		String network = "";
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("mynetworks_style", value) == 1) {
				myNetworkStyle = (String)value.get(0);
			} else {
				debugLog.error("Get postfix setting mynetworks_style failed!");
				ret = false;
			}
		} else {
			if (MtaDAO.getValue("SmtpServer", "TrustedHostsScope", value) == 1) {
				// Stored 1 to 4 map to "host", "subnet", "class" and "delete"; any other number,
				// or a failed read, gives "subnet", and non-numeric text makes parseInt throw.
				int scope = Integer.parseInt((String)value.get(0));
				
				switch (scope) {
					case 1:
						myNetworkStyle = "host";
						break;
						
					case 2:
						myNetworkStyle = "subnet";
						break;
						
					case 3:
						myNetworkStyle = "class";
						break;
						
					case 4:
						myNetworkStyle = "delete";
						break;
						
					default:
						myNetworkStyle = "subnet";
						break;
				}
			} else {
				debugLog.error("Get MTA setting TrustedHostsScope failed!");
				myNetworkStyle = "subnet";
				ret = false;
			}
		}
		
		value.clear();
		myNetworks.clear();
		if (1 == GlobalAccess.getPlatform()) {	
			if (PostfixDAO.getPostfixFieldValue("mynetworks", value) == 1) {
				network = (String)value.get(0);
			} else {
				debugLog.error("Get postfix setting mynetworks failed!");
				ret = false;
			}
				
			String array[] = network.split(" ", 0);  
			for (int i = 0; i < array.length; i++) {
				if (array[i].trim().length() > 0) {
					String subArray[] = array[i].trim().split(",", 0);
					for (int j = 0; j < subArray.length; j++) {
						String addrStr = subArray[j].trim();
						if (addrStr.length() > 0) {
							// convert "addr/prefix" into "addr:mask"
							int index;
							if ((index = addrStr.indexOf('/')) != -1) {
								// The prefix after "/" must be numeric, otherwise Integer.parseInt
								// throws and the load stops.
								myNetworks.add(addrStr.substring(0, index) + ":" + Utility.convertSubnetMask(Integer.parseInt(addrStr.substring(index + 1))));
							} else
								myNetworks.add(subArray[j].trim());
						}
					}
				}
			}
		} else {
			int count;
			String key;
			
			if (MtaDAO.getValue("SmtpServer", "TrustedHostsCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting TrustedHostsCount failed!");
				count = 0;
				ret = false;
			}
			
			for (int i = 0; i < count; i++) {
				key = "TrustedHosts" + i;
				value.clear();
				
				if (MtaDAO.getValue("SmtpServer", key, value) == 1) {
					String host = ((String)value.get(0)).trim();
					if (host.length() > 0) {
						int index;
						if ((index = host.indexOf('/')) != -1) {
							myNetworks.add(host.substring(0, index) + ":" + host.substring(index + 1));
						} else
							myNetworks.add(host);
					}
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		addrType = "singleAddr";
		// get data size and messages per connection
		if(2 == GlobalAccess.getPlatform()) {
			value.clear();
			
			if(2 == GlobalAccess.getPlatform()) {
				if (MtaDAO.getValue("SmtpServer", "LimitDataSizePerConnectionTo", value) == 1) {
					if(value.size()>0) {
						// Converted from KB with the same round-up as the message size, so 2049
						// gives 3; saveRule multiplies by 1024 again.
						maxDataSize = (Integer.parseInt((String)value.get(0))/1024);
						if(Integer.parseInt((String)value.get(0))%1024 > 0)
							maxDataSize++;
					}
				} else {
					debugLog.error("Get MTA setting LimitDataSizePerConnectionTo failed!");
					ret = false;
				}
				
				value.clear();
				if (MtaDAO.getValue("SmtpServer", "LimitMessageNumberPerConnectionTo", value) == 1) {
					if(value.size()>0) {
						maxMessages = Utility.getIntFromStr((String)value.get(0));
					}
				} else {
					debugLog.error("Get MTA setting LimitMessageNumberPerConnectionTo failed!");
					ret = false;
				}
			}
		}
		return ret;
	}
	
	public int getMaxMsgSize() {
		return (int)maxMsgSize;
	}
	
	public int getMaxMsgRecipient() {
		return maxMsgRecipient;
	}
	
	public boolean getRejectUnknownSenderDomain() {
		return rejectUnknownSenderDomain;
	}
	
	public boolean getRejectUnknownRecipients() {
		return rejectUnknownRecipients;
	}
	
	public boolean getRejectUnknowReverseClient() {
		return rejectUnknownReverseClient; 
	}
	
	public ArrayList getRelayDomains() {
		return relayDomains;
	}
	
	public String getMyNetworkStyle() {
		return myNetworkStyle;
	}
	
	public String getAddrType() {
		return addrType;
	}
	
	public ArrayList getMyNetworks() {
		return myNetworks;
	}
	
	public void setMaxMsgSize(int size) {
		maxMsgSize = size;
	}
	
	public void setMaxMsgRecipient(int num) {
		maxMsgRecipient = num;
	}
	
	public void setRejectUnknownSenderDomain(boolean b) {
		rejectUnknownSenderDomain = b;
	}
	
	public void setRejectUnknownRecipients(boolean b) {
		rejectUnknownRecipients = b;
	}
	
	public void setRejectUnknownReverseClient(boolean val) {
		rejectUnknownReverseClient = val;
	}
	
	/**
	 * Stores the caller's list itself, so later changes the caller makes to it are what saveRule
	 * writes.
	 */
	public void setRelayDomains(ArrayList domains) {
		relayDomains = domains;
	}
	
	public void setMyNetworkStyle(String style) {
		myNetworkStyle = style;
	}
	
	public void setAddrType(String type) {
		addrType = type;
	}
			
	public void setMyNetworks(ArrayList networks) {
		myNetworks = networks;
	}
	
	/**
	 * Writes the rule settings back, converting the message size from MB to bytes on platform 1 or
	 * KB otherwise. The trusted network list is written only for the "delete" style, and the
	 * method ends with a scanner notification on platform 1 or a service restart otherwise.
	 */
	public boolean saveRule() {
		boolean ret = true;

		if (1 == GlobalAccess.getPlatform()) {		
			// MB is written back as bytes. maxMsgSize is a long, so large sizes don't overflow
			// int, for example 2048 MB gives 2147483648.
			String msgLimitStr = Long.toString(maxMsgSize * 1024 * 1024);
			if (PostfixDAO.setPostfixFieldValue("message_size_limit", msgLimitStr) != 1) {
				debugLog.error("Set postfix setting message_size_limit failed!");
				ret = false;
			}
		} else {
			// Platform 2 holds the limit in KB, so 10 MB is written as "10240".
			String msgLimitStr = Long.toString(maxMsgSize * 1024);
			if (MtaDAO.setValue("SmtpServer", "LimitInboundMessageSizeTo", msgLimitStr) != 1) {
				debugLog.error("Set MTA setting LimitInboundMessageSizeTo failed!");
				ret = false;
			}
		}
		
		if (1 == GlobalAccess.getPlatform()) {
			String msgRecpientStr = Integer.toString(maxMsgRecipient);
			if (PostfixDAO.setPostfixFieldValue("smtpd_recipient_limit", msgRecpientStr) != 1) {
				debugLog.error("Set postfix setting smtpd_recipient_limit failed!");
				ret = false;
			}
		} else {
			String msgRecpientStr = Integer.toString(maxMsgRecipient);
			if (MtaDAO.setValue("SmtpServer", "LimitRecipientNumberPerMessageTo", msgRecpientStr) != 1) {
				debugLog.error("Set MTA setting LimitRecipientNumberPerMessageTo failed!");
				ret = false;
			}
		}
		
		// As in initRule, the reject rules go to PostfixDAO only on an appliance, each as "yes" or
		// "no".
		if (GlobalAccess.isAppliance()) {
			String setting = (rejectUnknownSenderDomain == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("reject_unknown_sender_domain", setting) != 1) {
				debugLog.error("Set postfix setting reject_unknown_sender_domain failed!");
				ret = false;
			}
			setting = (rejectUnknownRecipients == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("reject_unknown_recipients", setting) != 1) {
				debugLog.error("Set postfix setting reject_unknown_recipients failed!");
				ret = false;
			}
			setting = (rejectUnknownReverseClient == true)?"yes":"no";
			if (PostfixDAO.setPostfixFieldValue("reject_unknown_reverse_client_hostname", setting) != 1) {
				debugLog.error("Set postfix setting reject_unknown_recipients failed!");
				ret = false;
			}
		}
		
		if (2 == GlobalAccess.getPlatform()) {
			int enableLookUp = 0;
			if (enableLDAPLookUp == true)
				enableLookUp = 1;
			if (MtaDAO.setValue("SmtpServer", "CheckRecipient", Integer.toString(enableLookUp)) != 1) {
				debugLog.error("Set MTA setting CheckRecipient failed!");
				ret = false;
			}
			
			int enableLookUp_DNS = 0;
			if (enableDNSLookUp == true)
				enableLookUp_DNS = 1;
			if (MtaDAO.setValue("SmtpServer", "ReverseDNSCheckLevel", Integer.toString(enableLookUp_DNS)) != 1) {
				debugLog.error("Set MTA setting ReverseDNSCheckLevel failed!");
				ret = false;
			}
		}
		
		debugLog.debug("relayDomains.size=" + relayDomains.size());
		if (1 == GlobalAccess.getPlatform()) { 
			if (relayDomains.size() > 0) {			
				// Domains are joined with ", " and no trailing separator, so ["a.test", "b.test"]
				// gives "a.test, b.test"; an empty list writes "".
				String relayDomainStr = (String)relayDomains.get(0);
				for (int i = 1; i < relayDomains.size(); i++)
					relayDomainStr += ", " + (String)relayDomains.get(i);
				if (PostfixDAO.setPostfixFieldValue("relay_domains", relayDomainStr) != 1) {
					debugLog.error("Set postfix setting relay_domains failed!");
					ret = false;
				}
			} else {
				if (PostfixDAO.setPostfixFieldValue("relay_domains", "") != 1) {
					debugLog.error("Set postfix setting relay_domains failed!");
					ret = false;
				}
			}
		} else {
			String size = Integer.toString(relayDomains.size());
			
			if (MtaDAO.setValue("SmtpServer", "AllowDomainCount", size) != 1) {
				debugLog.error("Set MTA setting AllowDomainCount failed!");
				ret = false;
			}
			
			for (int i = 0; i < relayDomains.size(); i++) {
				String key = "AllowDomain" + i;
				String domain = (String)relayDomains.get(i);
				
				if (MtaDAO.setValue("SmtpServer", key, domain) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		debugLog.debug("myNetworkStyle=" + myNetworkStyle);
		if (1 == GlobalAccess.getPlatform()) {
			 if (PostfixDAO.setPostfixFieldValue("mynetworks_style", myNetworkStyle) != 1) { 
				 debugLog.error("Set postfix setting mynetworks_style failed!"); 
				 ret = false;
			 }
		} else {
			// Starts at "4", so any style other than the four known names is stored as the
			// "delete" code and read back by initRule as "delete".
			String value = "4";
			
			if (myNetworkStyle.equals("host"))
				value = "1";
			else if (myNetworkStyle.equals("subnet"))
				value = "2";
			else if (myNetworkStyle.equals("class"))
				value = "3";
			else if (myNetworkStyle.equals("delete"))
				value = "4";
			if (MtaDAO.setValue("SmtpServer", "TrustedHostsScope", value) != 1) {
				debugLog.error("Set MTA setting TrustedHostsScope failed!");
				ret = false;
			}
		}
		
		// The list is written only for the "delete" style; for the other styles this method leaves
		// the stored list as it was.
		if (myNetworkStyle.equalsIgnoreCase("delete")) {
			if (1 == GlobalAccess.getPlatform()) {
				//	to include 127.0.0.1 in default
				if(!myNetworks.contains("127.0.0.1")){
					// Inserts the loopback address at index 0 unless it is already an exact entry,
					// changing the field as saveConn does for the allow list.
					myNetworks.add(0,"127.0.0.1");
				}
				String myNetworksStr = "";
				for (int i = 0; i < myNetworks.size(); i++) {
					String ipAddr = (String)myNetworks.get(i);
					if (i > 0)
						myNetworksStr += ", ";
					int index;
					if ((index = ipAddr.indexOf(':')) != -1) {
						myNetworksStr += ipAddr.substring(0, index);
						int mask = Utility.convertSubnetMask(ipAddr.substring(index + 1));
						if (mask != -1)
							myNetworksStr += "/" + mask;
					} else
						myNetworksStr += ipAddr;
				}
				
				debugLog.debug("myNetworksStr=" + myNetworksStr);
				if (PostfixDAO.setPostfixFieldValue("mynetworks", myNetworksStr) != 1) {
					debugLog.error("Set postfix setting mynetworks failed!");
					ret = false;
				}
			} else {
				String size = Integer.toString(myNetworks.size());
				
				if (MtaDAO.setValue("SmtpServer", "TrustedHostsCount", size) != 1) {
					debugLog.error("Set MTA setting TrustedHostsCount failed!");
					ret = false;
				}
				
				for (int i = 0; i < myNetworks.size(); i++) {
					String key = "TrustedHosts" + i;
					String host = (String)myNetworks.get(i);
					String hostStr = "";
					int index;
					if ((index = host.indexOf(':')) != -1)
						hostStr = host.substring(0, index) + "/" + host.substring(index + 1);
					else
						hostStr = host;
					
					if (MtaDAO.setValue("SmtpServer", key, hostStr) != 1) {
						debugLog.error("Set MTA setting " + key + " failed!");
						ret = false;
					}
				}
			}
		}
		
		// set max data size, message per connection
		if(2 == GlobalAccess.getPlatform()) {
			// Converts KB back to the stored unit, so 3 becomes "3072".
			String dataLimitStr = Integer.toString(maxDataSize*1024);
			if (MtaDAO.setValue("SmtpServer", "LimitDataSizePerConnectionTo", String.valueOf(dataLimitStr)) != 1) {
				debugLog.error("Set MTA setting LimitDataSizePerConnectionTo failed!");
				ret = false;
			}
			
			if (MtaDAO.setValue("SmtpServer", "LimitMessageNumberPerConnectionTo", String.valueOf(maxMessages)) != 1) {
				debugLog.error("Set MTA setting LimitMessageNumberPerConnectionTo failed!");
				ret = false;
			}
		}
		
		// send a notification to all scanners
		if (1 == GlobalAccess.getPlatform()) {
			if (!postSetNotifyAllScanners()) {
				debugLog.error("send notification to all scanner failed!");
				ret = false;
			}
		} else {
			// Restart the MTA service.
			ret = Utility.restartService(6);
		}
		return ret;
	}
	
	String transportFilename = null;
	
	/**
	 * Loads per-domain relay pairs into transportList and, on platform 2, the default relay hosts
	 * plus the retry, hop, masquerade and header settings. Both lists are cleared first. On
	 * platform 1 the whole transport map is one text field parsed by formTransportList, and a
	 * non-numeric platform 2 retry or hop value makes Integer.valueOf throw.
	 */
	public boolean initDelivery() {
		debugLog.debug("Enter initDelivery() in Postfix.java");
		transportList.clear();
		defaultDeliveryList.clear();
		boolean ret = true;
		ArrayList value = new ArrayList();
		
		value.clear();
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.getPostfixFieldValue("transport_maps_content", value) == 1) {
				if (!formTransportList((String)value.get(0), transportList))
					ret = false;
			} else {
				debugLog.error("Get postfix setting transport_maps_content failed!");
				ret = false;
			}
		} else {
			String ip, portStr;
			int port, count, index;
			
			if (MtaDAO.getValue("SmtpClient", "RelayHostCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting RelayHostCount failed!");
				count = 0;
				ret = false;
			}
			
			for (int i = 0; i < count; i++) {
				value.clear();
				String key = "RelayHost" + i;
				
				if (MtaDAO.getValue("SmtpClient", key, value) == 1) {
					String relay = ((String)value.get(0)).trim();
					
					// relay entry format: domain:host:port[:...]
					if ((index = relay.indexOf(':')) != -1) {
						String domain = relay.substring(0, index);
						relay = relay.substring(index + 1);
						if ((index = relay.indexOf(':')) != -1) {
							ip = relay.substring(0, index);
							relay = relay.substring(index + 1);
							
							if ((index = relay.indexOf(':')) == -1)
								port = Utility.getIntFromStr(relay);
							else
								port = Utility.getIntFromStr(relay.substring(0, index));
							
							transportList.add(domain);
							transportList.add(ip + ":" + port);
						}
					}
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		
			value.clear();
			if (MtaDAO.getValue("SmtpClient", "RelayHostDefaultCount", value) == 1) {
				count = Utility.getIntFromStr((String)value.get(0));
			} else {
				debugLog.error("Get MTA setting RelayHostDefaultCount failed!");
				count = 0;
				ret = false;
			}
			
			for (int i = 0; i < count; i++) {
				value.clear();
				String key = "RelayHostDefault" + i;
				
				if (MtaDAO.getValue("SmtpClient", key, value) == 1) {
					String relay = ((String)value.get(0)).trim();
					ip = "";
					
					// Stored as host:port; a value with no ":" leaves ip empty and is parsed whole
					// as the port, so the entry starts with ":".
					if ((index = relay.indexOf(':')) != -1) {
						ip = relay.substring(0, index);
						relay = relay.substring(index + 1);
					}
					
					if ((index = relay.indexOf(':')) == -1)
						port = Utility.getIntFromStr(relay);
					else
						port = Utility.getIntFromStr(relay.substring(0, index));
					
					defaultDeliveryList.add(ip + ":" + port);
				} else {
					debugLog.error("Get MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		
		// appliance delivery settings
		if(2 == GlobalAccess.getPlatform()) {
			// get delivery retry interval
			value.clear();
			if(MtaDAO.getValue("SmtpClient", "DeliveryRetryIntervalSecond", value) != 1) {
				debugLog.error("GET MTA SETTING DeliveryRetryIntervalSecond FAILED!");
				ret = false;
			}
			// The value is used whenever the list holds one, even if the read reported failure;
			// non-numeric text makes Integer.valueOf throw.
			if(value.size() > 0)
				setRetryInterval(Integer.valueOf((String)value.get(0)).intValue());
			
			// get delivery retry interval inc
			value.clear();
			if(MtaDAO.getValue("SmtpClient", "DeliveryRetryIntervalIncSecond", value) != 1) {
				debugLog.error("GET MTA SETTING DeliveryRetryIntervalIncSecond FAILED!");
				ret = false;
			}
			if(value.size() > 0)
				setRetryIntervalInc(Integer.valueOf((String)value.get(0)).intValue());
			
			// get delivery retry times
			value.clear();
			if(MtaDAO.getValue("SmtpClient", "DeliveryRetryTimes", value) != 1) {
				debugLog.error("GET MTA SETTING DeliveryRetryTimes FAILED!");
				ret = false;
			}
			if(value.size() > 0)
				setDeliveryRetryTimes(Integer.valueOf((String)value.get(0)));
				
			// get maximum hop count
			value.clear();
			if(MtaDAO.getValue("SmtpClient", "MaxHopCount", value) != 1) {
				debugLog.error("GET MTA SETTING MaxHopCount FAILED!");
				ret = false;
			}
			if(value.size() > 0)
				setMaximumHopCount(Integer.valueOf((String)value.get(0)));
			
			// get masquerade domain
			value.clear();
			if(MtaDAO.getValue("SmtpServer", "MasqueradeDomain", value) != 1) {
				debugLog.error("GET MTA SETTING MasqueradeDomain FAILED!");
				ret = false;
			}
			if(value.size() > 0)
				setMasqueradeDomain((String)value.get(0));
			
			// get disable received header
			value.clear();
			if(MtaDAO.getValue("SmtpServer", "DisableReceivedHeader", value) != 1) {
				debugLog.error("GET MTA SETTING DisableReceivedHeader FAILED!");
				ret = false;
			}
			// Only the exact text "1" turns receivedHeader on.
			if(value.size() > 0)
				setReceivedHeader("1".equals(value.get(0)));
		}
		return ret;
	}
	
	public ArrayList getTransportList() {
		return transportList;
	}
	
	public void setTransportList(ArrayList list) {
		transportList = list;
	}
	
	public ArrayList getDefaultDeliveryList() {
		return defaultDeliveryList;
	}
	
	public void setDefaultDeliveryList(ArrayList list) {
		defaultDeliveryList = list;
	}
	
	/**
	 * Appends a domain and host:port pair unless it duplicates an existing one, and returns true
	 * when it was added. On platform 1 a domain may appear once, compared ignoring case; on
	 * platform 2 one domain may go to several hosts and only a repeat of both domain and
	 * "server:port" counts. Other platform numbers skip the check.
	 */
	public boolean addDelivery(String domainName, String server, int port) {
		boolean existed = false;
		
		if (1 == GlobalAccess.getPlatform()) {		
			for (int i = 0; i < transportList.size(); i++) {
				if ((i % 2 == 0) && ((String)transportList.get(i)).equalsIgnoreCase(domainName))
					existed = true;
			}
		} else if (2 == GlobalAccess.getPlatform()) {
			for(int i = 0; i < transportList.size(); i++) {
				// Domains sit only at even indexes, so i + 1 is the matching host:port as long as
				// the list has an even size.
				if ((i % 2 == 0)
					&& ((String)transportList.get(i)).equalsIgnoreCase(domainName)
					&&(server + ":" + port).equalsIgnoreCase((String)transportList.get(i + 1)))
					existed = true;
			}
		}
		
		if (!existed) {
			transportList.add(domainName);
			transportList.add(server + ":" + port);
		}
		
		return !existed;
	}
	
	/**
	 * Replaces the pair that starts at index id, which must be the even index of a domain. On
	 * platform 1 the pair being edited is skipped when looking for a duplicate domain; on platform
	 * 2 domain and host:port are compared against every pair.
	 */
	public boolean editDelivery(int id, String domainName, String server, int port) {
		boolean existed = false;
		
		if (1 == GlobalAccess.getPlatform()) {
			for (int i = 0; i < transportList.size(); i++) {
				if (i != id && (i % 2 == 0) && ((String)transportList.get(i)).equalsIgnoreCase(domainName))
					existed = true;
			}
		} else if (2 == GlobalAccess.getPlatform()) {
			for(int i = 0; i < transportList.size(); i++) {
				if ((i % 2 == 0)
					&& ((String)transportList.get(i)).equalsIgnoreCase(domainName)
					&& (server + ":" + port).equalsIgnoreCase((String)transportList.get(i + 1)))
					existed = true;
			}
		}

		if (!existed) {
			// Removing at id twice drops the domain and then the host:port that shifted into its
			// place; the two inserts at id then leave the domain before its new host:port, keeping
			// the pair order.
			transportList.remove(id);
			transportList.remove(id);
			transportList.add(id, server + ":" + port);
			transportList.add(id, domainName);
		}
		
		return !existed;
	}
	
	/**
	 * Writes transportList and, on platform 2, the default relay list plus the retry, hop,
	 * masquerade and header settings, then notifies scanners on platform 1 or restarts the service
	 * otherwise. On platform 1 the whole list becomes one text field built by
	 * serializeTransportList.
	 */
	public boolean saveDelivery() {
		if (transportFilename == null) 
			transportFilename = configPath + "/transportList";
		String valueStr;

		if ((valueStr = serializeTransportList(transportList)) == null)
			return false;
		boolean ret = true;
		
		// save transport list
		if (1 == GlobalAccess.getPlatform()) {
			if (PostfixDAO.setPostfixFieldValue("transport_maps_content", valueStr) != 1) {
				debugLog.error("Set postfix setting transport_maps_content failed!");
				ret = false;
			}
		} else {
			// Pairs are counted, so four list entries give a RelayHostCount of 2.
			int size = transportList.size() / 2, i;
			if (size < 0)
				size = 0;
			String sizeStr = Integer.toString(size);
			if (MtaDAO.setValue("SmtpClient", "RelayHostCount", sizeStr) != 1) {
				debugLog.error("Set MTA setting RelayHostCount failed!");
				ret = false;
			}
			
			for (i = 0; i < transportList.size(); i += 2) {
				String key = "RelayHost" + i / 2;
				String relay = (String)transportList.get(i) + ":" + (String)transportList.get(i + 1);
				if (MtaDAO.setValue("SmtpClient", key, relay) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
			
			int listSize = defaultDeliveryList.size();
			sizeStr = Integer.toString(listSize);
			if (MtaDAO.setValue("SmtpClient", "RelayHostDefaultCount", sizeStr) != 1) {
				debugLog.error("Set MTA setting RelayHostDefaultCount failed!");
				ret = false;
			}
			
			for (int j = 0; j < defaultDeliveryList.size(); j++) {
				String key = "RelayHostDefault" + j;
				String relay = (String)defaultDeliveryList.get(j);
				
				// An entry ":0", with no host and port 0, is stored as an empty value.
				if (relay.equals(":0"))
					relay = "";
				
				if (MtaDAO.setValue("SmtpClient", key, relay) != 1) {
					debugLog.error("Set MTA setting " + key + " failed!");
					ret = false;
				}
			}
		}
		// save appliance delivery settings
		if(2 == GlobalAccess.getPlatform()) {
			// Retry values are stored in the seconds held by the fields; the hour and minute
			// getters only split them, and these writes change the result without logging.
			if (MtaDAO.setValue("SmtpClient", "DeliveryRetryIntervalSecond", String.valueOf(getRetryInterval())) != 1) {
				ret = false;
			}
			if (MtaDAO.setValue("SmtpClient", "DeliveryRetryIntervalIncSecond", String.valueOf(getRetryIntervalInc())) != 1) {
				ret = false;
			}
			if (MtaDAO.setValue("SmtpClient", "DeliveryRetryTimes", String.valueOf(getDeliveryRetryTimes())) != 1) {
				ret = false;
			}
			if (MtaDAO.setValue("SmtpClient", "MaxHopCount", String.valueOf(getMaximumHopCount())) != 1) {
				ret = false;
			}
			if (MtaDAO.setValue("SmtpServer", "MasqueradeDomain", getMasqueradeDomain()) != 1) {
				ret = false;
			}
			if (MtaDAO.setValue("SmtpServer", "DisableReceivedHeader", isReceivedHeader()==true?"1":"0") != 1) {
				ret = false;
			}
		}
		// Send notifications to all scanners.
		if (1 == GlobalAccess.getPlatform()) {
			if (!postSetNotifyAllScanners()) {
				debugLog.error("send notification to all scanner failed!");
				ret = false;
			}
		} else {
			// Restart the MTA service.
			ret = Utility.restartService(6);
		}
		return ret;
	}
	
	public int getDeliveryPageSize() {
		return deliveryPageSize;
	}
	
	public void setDeliveryPageSize(int size) {
		deliveryPageSize = size;
	}
	
	public int getDeliveryPage() {
		return deliveryPage;
	}
	
	public void setDeliveryPage(int page) {
		this.deliveryPage = page;
	}
	
	// helper functions
	private int getTimeoutMinutes(String str) {
		// Turns a time value into whole minutes. It counts the leading digits and, when the text
		// is only digits, appends the unit "s"; the character after the digits picks the
		// conversion: "300s" gives 5, "90s" rounds up to 2, "2h" gives 120 and "1d" gives 1440.
		// Text with no leading digits, including an empty string, or with any other unit gives -1.
		debugLog.debug("Enter getTimeoutMinutes() in SMTPUtil, str=" + str);
		int i;
		// Only the first run of digits counts and only the character right after it picks the
		// unit, so "5m30s" gives 5.
		for (i = 0; i < str.length() && (str.charAt(i) >= '0' && str.charAt(i) <= '9'); i++);
		if (i == str.length())
			str += "s";	// Postfix's default time unit is the second
		debugLog.debug("Index i=" + i + ", and char at i is '" + str.charAt(i) + "'");
		if (i > 0) { 
			int number = Integer.parseInt(str.substring(0, i));
			debugLog.debug("number=" + number);
			
			switch (str.charAt(i)) {
				case 's':
					if ((number % 60) > 0)
						return (number / 60) + 1;
					else
						return number / 60;

				case 'm':
					return number;
				
				case 'h':
					return number * 60;
					
				case 'd':
					return number * 60 * 24;
					
				default:
					return -1;
			}
		}
		return -1;
	}
		
	private String parseIP(String addr) {
		if (addr.lastIndexOf(':') == -1) return null;
		
		int begin = 0;
		if (addr.indexOf("smtp:") != -1)
			begin = addr.indexOf("smtp:") + 5;
		String str = addr.substring(begin, addr.lastIndexOf(':')).trim();
		int index1, index2;
		
		if ((index1 = str.indexOf('[')) != -1 && (index2 = str.indexOf(']')) != -1)
			return str.substring(index1 + 1, index2);
		else if (str.indexOf('[') == -1 && str.indexOf(']') == -1)
			return str;
		else
			return null;
	}
	
	private String parsePort(String str) {
		int index;
		
		if ((index = str.lastIndexOf(':')) != -1) {
			String subStr = str.substring(index + 1).trim();
			for (int i = 0; i < subStr.length(); i++) {
				if (!Character.isDigit(subStr.charAt(i)))
					return null;
			}
			
			return subStr;
		}
		else 
			return null;
	}
	
	private boolean formTransportList(String valueStr, ArrayList list) {
		debugLog.debug("Enter formTransportList()");
		boolean ret = true;
		
		while(valueStr.length() > 0) {
			String tempStr = "";
			
			int index1 = valueStr.indexOf('\r');
			int index2 = valueStr.indexOf('\n');
			
			// Cuts at whichever line break comes first, so "\r\n", "\n" and a bare "\r" all end a
			// line.
			if(index1 != -1 || index2 != -1) {
				int index;
				if (index1 == -1)
					index = index2;
				else if(index2 == -1)
					index = index1;
				else 
					index = index1 < index2 ? index1 : index2;
				
				// get field in current line
				tempStr = valueStr.substring(0,index);
		
				// get field for next line
				valueStr = valueStr.substring(index);
		
				//remove '\r', '\n' 
				while(valueStr.charAt(0) == '\r' || valueStr.charAt(0) == '\n'){
					valueStr = valueStr.substring(1);
					// Stops once the breaks run to the end of the text, since charAt(0) on an
					// empty string would throw.
					if(valueStr.length() == 0)
						break;
				} 
			}
			else {
				tempStr = valueStr;
				valueStr = "";
			}
						
			String Line = tempStr.trim();
			debugLog.debug("Line=" + Line);
			
			// check if the line is occupied by ' ' or '\t'
			index1 = Line.indexOf(' ');
			index2 = Line.indexOf('\t');
			int index;
			
			// A line with no space or tab, including one of whitespace only, cannot hold both a
			// key and a value.
			if (index1 == -1 && index2 == -1) {
				ret = false;
				continue;
			} else if (index1 == -1)
				index = index2;
			else if (index2 == -1)
				index = index1;
			else 
				index = index1 < index2 ? index1:index2;
			
			//get ip:port
			String deliveryStr = Line.substring(index).trim();
			debugLog.debug("deliveryStr=" + deliveryStr);
			
			// The value after the first space or tab is trimmed before both parsers see it, so
			// several spaces between key and value are allowed.
			String ipStr = parseIP(deliveryStr), portStr = parsePort(deliveryStr);
			debugLog.debug("ipStr=" + ipStr + ", portStr=" + portStr);
			if (ipStr != null && portStr != null) {
				list.add(Line.substring(0,index));
				list.add(ipStr + ":" + portStr);
			} else
				ret = false;
				
		}
		
		return ret;
	}
	private boolean formConnControlList(String filename, ArrayList list) {
		debugLog.debug("Enter formConnControlList(), filename=" + filename);
		boolean ret = true;
		try {
			FileReader fr = new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			String Line = null;
			int index;
			
			while ((Line = br.readLine()) != null) {
				Line = Line.trim();
				debugLog.debug("Line=" + Line);
				
				// check if the line is occupied by ' ' or '\t'
				int index1 = Line.indexOf(' ');
				int index2 = Line.indexOf('\t');
				
				if (index1 == -1 && index2 == -1)
					index = -1;
				else if (index1 == -1)
					index = index2;
				else if (index2 == -1)
					index = index1;
				else 
					index = index1 < index2 ? index1:index2;
				
				if (index != -1)
					Line = Line.substring(0, index);
					
				if ((Line = transformClientRestrictionIP(Line)) != null)
					list.add(Line);
			}
			
			br.close();
			fr.close();
		} catch (IOException e) {
			debugLog.error(e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Splits at the first "/" and returns "addr:" plus Utility.convertSubnetMask of the prefix; a
	 * non-numeric prefix makes Integer.parseInt throw, and text without "/" is returned unchanged.
	 */
	private String transformClientRestrictionIP(String ip) {
		int index;
		
		if ((index = ip.indexOf('/')) != -1)
			return ip.substring(0, index) + ":" + Utility.convertSubnetMask(Integer.parseInt(ip.substring(index + 1)));
		else
			return ip;
	}
	
	// deal with action-specific
	private String setUpRestrictionValue(String value, int type) {
		debugLog.debug("Enter setUpRestrictionValue().");
		
		String result = "";
		ArrayList list = new ArrayList();
		
		String temp, temp1, restrictions[];
		String sub[];
		
		restrictions = value.split(",", 0);
		
		// pick out string to uniform value in list.
		for (int i = 0; i < restrictions.length; i++) {
			temp = restrictions[i].trim();
			if (temp.length() > 0) {
				sub = temp.split(" ", 0);
				for (int j = 0; j < sub.length; j++) {
					temp1 = sub[j].trim();
					if (temp1.length() > 0)
						list.add(temp1);
				}
			}
		}

		// process the string vector
		for (int i = 0; i < list.size(); i++) {
			temp = (String)list.get(i);
			
			debugLog.debug("temp=" + temp);
			if (temp.indexOf("allowAccessList") != -1 || temp.indexOf("denyAccessList") != -1) {
				// delete "allowAccessList/denyAccessList".
				list.remove(i);
				if (i < list.size()) {
					String validation = (String)list.get(i);
					debugLog.debug("validation=" + validation);
					if (validation.equals("reject") || validation.equals("permit"))
						list.remove(i);
				}
			}
		}
		
		if(type == 1)
			result += "$default_database_type:" + configPath + "/allowAccessList, reject, ";
		else if (type == 2)
			result += "$default_database_type:" + configPath + "/denyAccessList, permit, ";
				
		for(int i = 0; i < list.size(); i++)
			result += (String) list.get(i) + ", ";
		debugLog.debug("new restriction string=" + result);
		return result;
	}
	private String createWhiteListConfString() {
		return "$default_database_type:" + configPath + '/' + "imss_allowlist";
	}
	
	/**
	 * Keeps the code with every "-" removed, so "AB-12-CD" becomes "AB12CD"; a null argument
	 * throws on replaceAll.
	 */
	public void setAcCode(String ac){
		accode = ac;
		// remove all '-' in accode
		accode = accode.replaceAll("\\-","");
	}
	
	private String createNRSConfString() {		
		if (accode.substring(0,2).equalsIgnoreCase("ST")) {
			return " reject_rbl_client " + accode + ".r.mail-abuse.com,reject_rbl_client " + accode + ".q.mail-abuse.com";
		} else 
			return " reject_rbl_client " + accode + ".r.mail-abuse.com";
	}
	
	// to load white list from file
	public boolean loadWhiteList(ArrayList items){
		// Reads the file named imss_allowlist under configPath into the caller's list.
		String listFile = configPath + '/' + "imss_allowlist";
		return readNRSWhiteList(listFile, items);
	}

	/**
	 * Appends the first field of every line to items without clearing items first. Lines are split
	 * on single whitespace characters, so a blank line, or a line that starts with a space, adds
	 * "". Any IOException, including a missing file, is logged and gives false, keeping the
	 * entries read so far; the method is synchronized on this object.
	 */
	public synchronized boolean readNRSWhiteList(String filename, ArrayList items) {
		boolean ret = true;
		
		try {
			FileReader fr = new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			String Line, item[];

			while ((Line = br.readLine()) != null) {
				// the first whitespace-separated field is the entry
				item = Line.split("\\s");
				items.add(item[0]);
			}
			br.close();
			fr.close();
		} catch (IOException e) {
			debugLog.error(e.getMessage());
			ret = false;
		}
		
		return ret;
	}
	private synchronized boolean whiteNRSWhiteList(String filename, String items[]){
		// the original list file is backed up as filename.bak
		String bak = filename+".bak";
		
		boolean ret = true;
		
		try{
			File file = new File(filename);
			if (!file.exists())
				file.createNewFile();
			Utility.copyFile(bak,filename);
			FileWriter fw = new FileWriter(filename, false);
			BufferedWriter bw = new BufferedWriter(fw);
			String Line = null;
			
			for(int i=0;i< items.length;i++){
				bw.write(items[i] + " permit");
				bw.newLine();
			}
			bw.close();
			fw.close();

		} catch (IOException e) {
			debugLog.error(e.getMessage());
			ret = false;
		}
		
		return ret;
	}		
	private String serializeTransportList(ArrayList list) {
		String valueStr = "";
		int index;
		
		for (int i = 0; i < list.size(); i += 2) {
			valueStr += (String)list.get(i) + "\t";
			String deliveryStr = (String)list.get(i + 1);
			index = deliveryStr.indexOf(':');
			if (Utility.isIPAddrValid(deliveryStr.substring(0, index)))
				valueStr += "smtp:[" + deliveryStr.substring(0, index) + "]" + deliveryStr.substring(index);
			else
				valueStr += "smtp:" + deliveryStr;
			valueStr += "\r\n";
		}
		
		return valueStr;
	}
	
	private boolean deleteKey(String filename, String key) {
		String bakFile = filename + ".bak";

		debugLog.debug("Enter deleteKey() in postfix.java");
		boolean ret = true;
		if (!Utility.copyFile(bakFile, filename))
			return false;
		try {
			FileReader fr = new FileReader(bakFile);
			BufferedReader br = new BufferedReader(fr);
			FileWriter fw = new FileWriter(filename);
			BufferedWriter bw = new BufferedWriter(fw);
			String Line = null;
			boolean gotIt = false;
			int line = 0;
			
			while ((Line = br.readLine()) != null) {
				debugLog.debug("Line num=" + ++line);
				if (Line.length() == 0 || 
					(Line.charAt(0) == '#') ||
					(Line.charAt(0) == ' ') ||
					(Line.charAt(0) == '\t')) {
					if (gotIt && (Line.charAt(0) != '#'))
						continue;
					
					gotIt = false;
					bw.write(Line);
					bw.newLine();
				} else {
					if (Line.startsWith(key) && 
					   (Line.charAt(key.length()) == ' ' || Line.charAt(key.length()) == '=' || Line.charAt(key.length()) == '\t')) {
						gotIt = true;
						ret = true;
					} else {
						gotIt = false;
						bw.write(Line);
						bw.newLine();
					}
				}
			}
			
			bw.close();
			fw.close();
			br.close();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	public static boolean postSetNotifyAllScanners() {
		// get server list
		ArrayList serverList = new ArrayList();
		
		if (SysMonitorDAO.getServerList(serverList) == 1) {
			int port;
			StringBuffer strAgentPort = new StringBuffer("");
			// One port is read for all servers, so every server is contacted on the same agent
			// port.
			GlobalSettingDAO.getGlobalSetting("listen_port", strAgentPort, "imss_manager", "imss.ini");
			port = Utility.getIntFromStr(strAgentPort.toString());
			ArrayList url = null; 
			ArrayList ipPortList = new ArrayList();
			ipPortList.clear();

			for (int i = 0; i < serverList.size(); i++) {
				ServerStatus status = (ServerStatus)serverList.get(i);
				url = new ArrayList();
				// A result of 0 marks the server connected and anything else disconnected,
				// overwriting the status the list arrived with.
				int ret = SystemMonitorJNI.testConnection(status.getIP(), port, url);
				if(ret != 0){
					status.setConnStatus(0);
				}
				else{
					status.setConnStatus(1);
				}
				
				debugLog.debug("connect=" + status.isConnected()
					+ ", scanner=" + status.getScannerStatus()
					+ ", policy=" + status.getPolicyServerStatus()
					+ ", euq=" + status.getEuqServerStatus());
				if (status.isConnected() && status.getScannerStatus() != 0)
					ipPortList.add("http://"+status.getIP()+ ":" + port);
			}
			if (ipPortList.size()>0){
				return SystemMonitorJNI.PostSetNotifyAllScanners(ipPortList)==0?true:false;
			}
			else{
				return true;
			}
		} else
			return false;
	}
	
	// getters and setters
	public int getMaxDataSize() {
		return maxDataSize;
	}

	public void setMaxDataSize(int maxDataSize) {
		this.maxDataSize = maxDataSize;
	}
	
	public int getMaxMessages() {
		return maxMessages;
	}
	
	public void setMaxMessages(int maxMessages) {
		this.maxMessages = maxMessages;
	}

	public int getDeliveryRetryTimes() {
		return deliveryRetryTimes;
	}

	public void setDeliveryRetryTimes(int deliveryRetryTimes) {
		this.deliveryRetryTimes = deliveryRetryTimes;
	}
	
	public String getMasqueradeDomain() {
		return masqueradeDomain;
	}

	public void setMasqueradeDomain(String masqueradeDomain) {
		this.masqueradeDomain = masqueradeDomain;
	}

	public int getMaximumHopCount() {
		return maximumHopCount;
	}

	public void setMaximumHopCount(int maximumHopCount) {
		this.maximumHopCount = maximumHopCount;
	}
	
	public boolean isReceivedHeader() {
		return receivedHeader;
	}

	public void setReceivedHeader(boolean receivedHeader) {
		this.receivedHeader = receivedHeader;
	}
	
	public int getRetryInterval() {
		return retryInterval;
	}

	/**
	 * The interval is held in seconds; hours and remaining minutes come from integer division, so
	 * 5400 gives 1 hour and 30 minutes.
	 */
	public int getRetryIntervalH() {
		return retryInterval/60/60;
	}

	public int getRetryIntervalM() {
		return retryInterval/60%60;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}
	
	/**
	 * The inverse of the two getters: 1 hour and 30 minutes store 5400 seconds, and any leftover
	 * seconds of the old value are dropped.
	 */
	public void setRetryInterval(int retryIntervalH, int retryIntervalM) {
		this.retryInterval = retryIntervalH * 3600 + retryIntervalM * 60;
	}
	
	public int getRetryIntervalInc() {
		return retryIntervalInc;
	}
	
	/**
	 * Same split as the retry interval, so 7260 seconds gives 2 hours and 1 minute.
	 */
	public int getRetryIntervalIncH() {
		return retryIntervalInc/60/60;
	}
	
	public int getRetryIntervalIncM() {
		return retryIntervalInc/60%60;
	}

	public void setRetryIntervalInc(int retryIntervalInc) {
		this.retryIntervalInc = retryIntervalInc;
	}
	
	/**
	 * Stores hours and minutes as seconds, so 0 hours and 45 minutes give 2700.
	 */
	public void setRetryIntervalInc(int retryIntervalIncH, int retryIntervalIncM) {
		this.retryIntervalInc = retryIntervalIncH * 3600 + retryIntervalIncM * 60;
	}
}
