/*
 * Synchronizes each queued domain's list of valid recipients with the remote store behind
 * PrefilterDAO. main parses the options, queues one domain on an EmailSync and calls sync. For
 * each domain, sync builds an action file, applies it with _do_sync, records per-domain counts and
 * then removes the generated file. An action file has one address per line, optionally followed by
 * "add" or "delete". It is built from the LDAP cache's ldif diff, from a full comparison of the
 * local LDAP cache with the remote list, or taken directly from a user file. One
 * PrefilterErrorInfo is passed through every step and carries the first failing error code.
 */
package com.pelsavio.imss.ui.prefilter;

import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;
import com.pelsavio.imss.ui.modelobjects.jni.LdapJNI;
import com.pelsavio.imss.ui.modelobjects.jni.SystemJNI;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;
import com.pelsavio.imss.ui.modelobjects.prefilter.DomainEmail;
import com.pelsavio.imss.ui.modelobjects.prefilter.PrefilterDAO;
import com.pelsavio.imss.ui.modelobjects.prefilter.PrefilterErrorInfo;
import com.pelsavio.imss.ui.modelobjects.prefilter.client.OutBoundIPHandler;
import com.pelsavio.imss.ui.modelobjects.prefilter.model.PolicySetting;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class EmailSync{
	/**
	 * The sync type chosen here decides in _gen_action_file which source produces the action file.
	 */
	public final static int INVALID_SYNC_TYPE = 0;
	public final static int LOCAL_LDAP_SYNC = 1;
	public final static int LOCAL_FILE_IMPORT = 2;
	public final static int FULL_LDAP_SYNC = 3;
	private final static String ACTION_ADD = "add";
	private final static String ACTION_DEL = "delete";

	/**
	 * Domains queued by add_domain and processed in order by sync. A Vector allows duplicates, so
	 * a domain added twice is synced twice.
	 */
	private Vector<String> domains_to_sync = new Vector<String>();

	/**
	 * Base directory for the log4j configuration, the action file, the ldif diff and the ldap
	 * cache sync marker file.
	 */
	private static String imss_home = null;
	static {
            try {
                imss_home = System.getenv("IMSS_HOME");
            }
            catch (Exception e) {
                imss_home = "/opt/trend/imss";
            }
	}

	/**
	 * Fixed at construction and read only in _gen_action_file's switch.
	 */
	private int sync_type = INVALID_SYNC_TYPE;
	private String ldif_file_path = null;
	private String import_file_path = null;

	private final Log debugLog = LogFactory.getLog("debug");

	/**
	 * Every error path in main calls this, and it ends the JVM with status 0.
	 */
	private static void usage(){
		System.out.println();
		System.out.println("Usage: EmailSync -d domain [-s type [-i file_path]|-q email]");
		System.out.println(" -d --domain:  specify the domain name to do the operation");
		System.out.println(" -s --sync:    do email synchronization");
		System.out.println("               full -- full sync");
		System.out.println("               local-ldap -- sync base on local/ent ldap diff");
		System.out.println("               local-file -- sync from file specified by -i(--ifile) parameter");
		System.out.println(" -q --query:   query whether an email is valid recipient of the specified domain");
		System.exit(0);
	}

    /**
     * Prints each domain followed by its action/count pairs. If a domain's inner map is null, the
     * method returns and stops printing the remaining domains.
     */
    public static void show_result(HashMap<String, HashMap<String, Integer>> result){
		if(result == null){
			return;
		}
		for(String _domain: result.keySet()){
			System.out.println(_domain+":");
			HashMap<String, Integer> domain_result = result.get(_domain);
			if(domain_result == null) {
				return;
			}
			for(String action: domain_result.keySet()){
				System.out.println(action+": "+domain_result.get(action));
			}
		}
	}

	public static void main (String[] args){
        // Native environment setup runs before logging is configured and before any DAO or JNI
        // call made later in this method.
        OutBoundIPHandler.initEnvJNI();

        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Log4JLogger");
        PropertyConfigurator.configure(imss_home + "/UI/adminUI/ROOT/WEB-INF/classes/log4j.properties");

        CmdLineParser parser = new CmdLineParser();
        parser.addBooleanOption('h', "help");
        CmdLineParser.Option opt_domain = parser.addStringOption('d', "domain");
        CmdLineParser.Option opt_type = parser.addStringOption('s', "sync");
        CmdLineParser.Option opt_input_file = parser.addStringOption('i', "ifile");
		CmdLineParser.Option opt_email = parser.addStringOption('q', "query");
		CmdLineParser.Option opt_force = parser.addBooleanOption('f', "force");

        try {
            // A malformed option goes to usage, which exits, so the code below only runs after a
            // successful parse.
            parser.parse(args);
        }
        catch (CmdLineParser.OptionException e){
            usage();
        }

		String domain = (String)parser.getOptionValue(opt_domain);
		String sync_type = (String)parser.getOptionValue(opt_type);
		String input_file = (String)parser.getOptionValue(opt_input_file);
		String query_email = (String)parser.getOptionValue(opt_email);

		// A domain is required in both sync mode and query mode.
		if(domain == null){
			usage();
		}
		if(sync_type != null){
			EmailSync email_sync = null;
			if(sync_type.equalsIgnoreCase("full")){
				email_sync = new EmailSync(EmailSync.FULL_LDAP_SYNC);
			}
			else if(sync_type.equalsIgnoreCase("local-ldap")){
				email_sync = new EmailSync(EmailSync.LOCAL_LDAP_SYNC);
			}
			else if(sync_type.equalsIgnoreCase("local-file")){
                // The local-file type needs -i, and the path becomes the action file itself.
                if(input_file != null){
                    email_sync = new EmailSync(EmailSync.LOCAL_FILE_IMPORT);
                    email_sync.set_import_file(input_file);
                }
                else{
					usage();
                }
			}
			else{
				System.out.println("Unknown sync type: " + sync_type);
				usage();
			}

			if(email_sync != null) {
                // With -f, add_domain skips the policy check, so the domain is queued even if
                // recipient checking is off.
                Boolean force = (Boolean)parser.getOptionValue(opt_force, Boolean.FALSE);
                
				// If the policy check rejects the domain, nothing is queued; sync then loops over
				// an empty list and show_result prints nothing.
				email_sync.add_domain(domain, !force);
                HashMap<String, HashMap<String, Integer>> result = new HashMap<String, HashMap<String, Integer>>();
                PrefilterErrorInfo errorInfo = new PrefilterErrorInfo();
                email_sync.sync(result, errorInfo);
                show_result(result);
			}
		}
		else{
			if(query_email == null) {
				usage();
			}

			// TBD, query email
		}
	}

    /**
     * The no-argument form defaults to the local-ldap (ldif diff) mode.
     */
    public EmailSync() {
        this(LOCAL_LDAP_SYNC);
    }

	public EmailSync(int sync_type){
		this.sync_type = sync_type;
	}

	/**
	 * Returns false without queuing when need_check is on and the domain's policy can't be read or
	 * has valid recipient check disabled. Otherwise it returns the result of Vector.add.
	 */
	public boolean add_domain(String domain, boolean need_check){
		if(need_check){
			ArrayList<String> resultVal = new ArrayList<String>();
                        PrefilterErrorInfo errorInfo = new PrefilterErrorInfo();
                        PolicySetting policySetting = PrefilterDAO.getDomainPolicy(domain, errorInfo);
                        if (null == policySetting) {
                                debugLog.error("[EmailSync] Failed to retrieve policy setting for " + domain);
				return false;
                        }
                        if (!policySetting.isRcptCheck()) {
                                debugLog.error("[EmailSync] Failed to add " + domain + " for it does not enable 'valid recipient check'");
                                return false;
                        }
		}

		return domains_to_sync.add(domain);
	}

	// get local part of each email address
	private ArrayList<String> _get_domain_emails_local(ArrayList<String> emails, String domain){
		ArrayList<String> domain_emails = new ArrayList<String>();
		if(emails != null){
			for(String email : emails){
				String local_part = email;
				int i = local_part.indexOf('@');
				if(i > 0){
					local_part = local_part.substring(0, i);
					debugLog.debug("local part of " + email + " is " + local_part);
					domain_emails.add(local_part.trim());
				}
			}
		}
		return domain_emails;
	}

	/**
	 * Sends local parts to PrefilterDAO for this domain; the DAO fills result with its counts.
	 * Error codes 3 and 4 get exactly one retry with the same list. Any other failure code fails
	 * at once.
	 */
	private boolean _add_emails(String domain, ArrayList<String> added_emails, HashMap<String, Integer> result, PrefilterErrorInfo errorInfo){
		boolean success = true;
		ArrayList<String> domain_emails = _get_domain_emails_local(added_emails, domain);
		if(domain_emails.size() > 0){
			if(PrefilterDAO.addValidRcpt4Domain(domain, domain_emails, result, errorInfo) == false){
				debugLog.error("[EmailSync] Failed to add valid recipients for " + domain);
				if(errorInfo.getErrorCode() == 3 || errorInfo.getErrorCode() == 4){
					debugLog.error("[EmailSync] Network or server error, try again");
					if(PrefilterDAO.addValidRcpt4Domain(domain, domain_emails, result, errorInfo) == false){
						debugLog.error("[EmailSync] Failed to add valid recipients for " + domain + " again, will not try");
						success = false;
					} else{
						debugLog.info("[EmailSync] Second try success");
					}
				}
				else{
					success = false;
				}
			}
		}
		else{
			// With nothing to add, the DAO is not called, so zero counts are filled in here. This
			// keeps result.get("failed") non-null for the sum in _do_sync.
			result.put("success", new Integer(0));
			result.put("failed", new Integer(0));
		}
		debugLog.debug("add success: " + result.get("success"));
		debugLog.debug("add failed: " + result.get("failed"));
		return success;
	}

	/**
	 * Mirrors _add_emails for removals, including the single retry on error codes 3 or 4 and the
	 * zero counts for an empty list.
	 */
	private boolean _del_emails(String domain, ArrayList<String> removed_emails, HashMap<String, Integer> result, PrefilterErrorInfo errorInfo){
		boolean success = true;
		ArrayList<String> domain_emails = _get_domain_emails_local(removed_emails, domain);
		if(domain_emails.size() > 0) {
			if(PrefilterDAO.delValidRcpt4Domain(domain, domain_emails, result, errorInfo) == false) {
				debugLog.error("[EmailSync] Failed to delete valid recipients for " + domain);
				if(errorInfo.getErrorCode() == 3 || errorInfo.getErrorCode() == 4){
					debugLog.error("[EmailSync] Network or server error, try again");
					if(PrefilterDAO.delValidRcpt4Domain(domain, domain_emails, result, errorInfo) == false){
						debugLog.error("[EmailSync] Failed to add valid recipients for " + domain + " again, will not try");
						success = false;
					}
					else {
						debugLog.info("[EmailSync] Second try success");
					}
				}
				else {
					success = false;
				}
			}
		}
		else{
			result.put("success", new Integer(0));
			result.put("failed", new Integer(0));
		}
		debugLog.debug("del success: " + result.get("success"));
		debugLog.debug("del failed: " + result.get("failed"));
		return success;
	}

	/**
	 * Returns the first string the native decrypt call puts into resultVal, or "" if it adds
	 * nothing.
	 */
	private String _get_decrypted_passwd(String encrypted_passwd){
		ArrayList resultVal = new ArrayList();
		UpdateJNI.getDecryptStr(encrypted_passwd, resultVal);
		return resultVal.isEmpty() ? "" : (String) resultVal.get(0);
	}

	/**
	 * Reads the action file into add and delete lists, applies additions first and then deletions,
	 * and writes the summed failures and the domain's total recipient count into result. Here
	 * "success" is the DAO's total count for the domain, not the number of addresses processed in
	 * this run.
	 */
	public boolean _do_sync(String domain, String file_path, HashMap<String, Integer> result, PrefilterErrorInfo errorInfo){
		boolean success = true;
		ArrayList<String> added_emails = new ArrayList<String>();
		ArrayList<String> removed_emails = new ArrayList<String>();
		HashMap<String, Integer> added_result = new HashMap<String, Integer>();
		HashMap<String, Integer> removed_result = new HashMap<String, Integer>();

		DomainEmail domain_email = new DomainEmail(domain);

		// read file
		try {
			String line = null;
			BufferedReader file_reader = new BufferedReader(new FileReader(new File(file_path)));
			while((line = file_reader.readLine()) != null) {
				String[] maybe_two_parts = line.split("\\s");
				String email_address = maybe_two_parts[0];
				// Lines that DomainEmail rejects for this domain are skipped. Accepted ones are
				// replaced by its get_email form before they are queued.
				if(!domain_email.set_email(email_address)){
					debugLog.info("[EmailSync] un-proper email address: " + email_address + " for " + domain);
					continue;
				}
				email_address = domain_email.get_email();
				if(maybe_two_parts.length == 1){
					added_emails.add(email_address);
				}
				else if(maybe_two_parts.length == 2){
					String action = maybe_two_parts[1];
					if(action.equalsIgnoreCase(ACTION_ADD)){
						added_emails.add(email_address);
					}
					else if(action.equalsIgnoreCase(ACTION_DEL)){
						removed_emails.add(email_address);
					}
					else{
						debugLog.error("[EmailSync] format error at line: " + line);
					}
				}
				else{
					debugLog.error("[EmailSync] format error at line: " + line);
				}
			}
			file_reader.close();
		}
		catch (Exception e){
			// A read failure marks the run failed, but addresses collected before the failure are
			// still sent below.
			debugLog.error("[EmailSync] Failed to synchronize content of " + file_path + " to the cloud:\n " + e.toString());
			success = false;
		}
		
		if(_add_emails(domain, added_emails, added_result, errorInfo) == false){
			success = false;
		}

		// Any error code left by the add step, even after a successful retry, skips deletion. The
		// zero put here makes del_failed non-null for the sum below.
		if(errorInfo.getErrorCode() != 0){
			removed_result.put("failed", new Integer(0));
			success = false;
		}
		else if(_del_emails(domain, removed_emails, removed_result, errorInfo) == false){
			success = false;
		}

		Integer add_failed = added_result.get("failed");
		Integer del_failed = removed_result.get("failed");
		result.put("failed", new Integer(add_failed.intValue() + del_failed.intValue()));
		
		if(success == false){
			// Reassigning the local variable leaves the caller's errorInfo holding the failure
			// code. The count query then records its own status in a fresh object.
			errorInfo = new PrefilterErrorInfo();
		}
                int total = PrefilterDAO.getRcptNum4Domain(domain, errorInfo);
		result.put("success", new Integer(total));
		
		return success;
	}
    
    
    /**
     * Same lookup as get_emails_from_cache, reduced to the local parts of the addresses.
     */
    public ArrayList<String> get_email_local_from_cache(String domain, boolean wait_ldap_sync, PrefilterErrorInfo errorInfo){
		return _get_domain_emails_local(get_emails_from_cache(domain, wait_ldap_sync, errorInfo), domain);
    }
    
    /**
     * The marker file's first line is a pid. The ldap cache sync counts as running only if that
     * pid is positive and SystemJNI.processRunning returns 0 for it. A missing file, an unreadable
     * file or a non-numeric line all count as not running.
     */
    private boolean isLdapCacheSyncRunning() {
            String indicate_file = imss_home + "/config/ldapcache_sync.process";
            File file = new File(indicate_file);
            if (!file.exists()) {
                    return false;
            }

            try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    String str_pid = reader.readLine();
                    reader.close();

                    int pid = Integer.parseInt(str_pid.trim());
                    if (pid <= 0) {
                            return false;
                    }

                    return SystemJNI.processRunning(pid) == 0; 
            }
            catch (Exception e) {
                    debugLog.error("Read " + indicate_file + " error: " + e.toString());
            }

            return false;
    }

	public ArrayList<String> get_emails_from_cache(String domain, boolean wait_ldap_sync, PrefilterErrorInfo errorInfo){
		HashSet<String> searchResult = new HashSet<String>();

		if (wait_ldap_sync) {
			int counter = 0;
			// Polls once a second, at most 1000 times, so the wait is capped at about 1000
			// seconds. After that the cache is read even if the sync process is still running.
			while (counter ++ < 1000 && isLdapCacheSyncRunning()) {
				debugLog.info("[EmailSync] LdapCacheSync is running, wait until it exits");
				try {
					Thread.sleep(1000);
				}
				catch (Exception e) {
					debugLog.error("[EmailSync] Error when waiting ldap cache sync: " + e.toString());
				}
			}
		}

		try{
			StringBuffer passwd_buf = new StringBuffer();
			GlobalSettingDAO.getGlobalSetting("admin_passwd", passwd_buf, "ldap-cache", "imss.ini");
			String passwd = _get_decrypted_passwd(passwd_buf.toString());
			byte[] searchString = ("(mail=*@" + domain + ")").getBytes("UTF-8");
			byte[] attrString = "mail".getBytes("UTF-8");
			ArrayList result = new ArrayList();
			int error;
			// If the mail search fails, an empty list is returned at once and the proxyAddresses
			// search is never made.
			if((error = LdapJNI.directSearchLDAPUTF8(0, 0, "127.0.0.1", 389, "cn=manager,dc=ldapcache,dc=local", passwd, "dc=ldapcache,dc=local",
						searchString, attrString, result)) != 0) {	
				errorInfo.setErrorCode(6);
				debugLog.error("[EmailSync] Error getting emails from cache for " + domain + " with error: " + error);
				return new ArrayList<String>();
			}
			debugLog.debug("[EmailSync] For " + domain + ", we get " + result.size() + " mail addresses from cache");
			searchResult.addAll(result);

			byte[] searchString1 = ("(proxyAddresses=*@" + domain + ")").getBytes("UTF-8");
			byte[] attrString1 = "proxyAddresses".getBytes("UTF-8");
			ArrayList result1 = new ArrayList();
			// If only this second search fails, the mail results already gathered are still
			// returned, with error code 6 set.
			if((error = LdapJNI.directSearchLDAPUTF8(0, 0, "127.0.0.1", 389, "cn=manager,dc=ldapcache,dc=local", passwd, "dc=ldapcache,dc=local",
						searchString1, attrString1, result1)) != 0) {	
				errorInfo.setErrorCode(6);
				debugLog.error("[EmailSync] Error getting emails from cache for " + domain + " with error: " + error);
			} else {
				debugLog.debug("[EmailSync] For " + domain + ", we get " + result1.size() + " mail addresses from cache");
				String lower_domain = "@" + domain.toLowerCase();
				for (Object o : result1) {
					String pm = (String) o;
					if (pm.toLowerCase().endsWith(lower_domain)) {
						int i = pm.indexOf(':');
						if (i >= 0) pm = pm.substring(i + 1).trim();
						searchResult.add(pm);
					}
				}
			}
		}
		catch (Exception e){
			errorInfo.setErrorCode(6);
			debugLog.error("[EmailSync] Error getting emails from cache for " + domain + " with exception:\n " + e.toString());
		}
		return new ArrayList<String>(searchResult);
	}

	// Collects mail: and proxyAddresses: values listed under add: and del: entries of the ldif file
	// and writes them to the action file; an email found under both is only written as add.
	private boolean _gen_action_file_from_ldif(String action_file_path, String ldif_file_path, String domain){
		// Returns false when the ldif file is absent, and sync then reports the domain as failed.
		// Only blocks that start with an "add:" or "del:" line are read, and each block runs until
		// a blank line or the end of the file.
		debugLog.debug("[EmailSync] Generating action file from ldif");
		boolean success = true;
		HashSet<String> add_emails_found = new HashSet<String>();
		HashSet<String> del_emails_found = new HashSet<String>();
		try{
			// read file
			File ldif_file = new File(ldif_file_path);
			if(!ldif_file.exists()){
				debugLog.debug("[EmailSync] No ldif file exist");
				return false;
			}
			BufferedReader file_reader = new BufferedReader(new FileReader(new File(ldif_file_path)));
			PrintWriter output = new PrintWriter(new File(action_file_path));

			DomainEmail domain_email = new DomainEmail(domain);

			String line = new String();
			while( (line=file_reader.readLine()) != null){
				debugLog.debug("[EmailSync] read ldif file one line : " + line );
				
				String action = null;
				if( line.startsWith("add:") ) {
					action = "add";
				}else if( line.startsWith("del:") )  {
					action = "delete" ;
				}
				if( action == null)	continue;

				while(true) {
					line = file_reader.readLine();
					if( line==null || line.trim().length()==0 ) break;
					debugLog.debug("[EmailSync] read ldif file one line : " + line );

					String email = null;
					if( line.toLowerCase().startsWith("mail:") )  {
						// The whole line, with its attribute prefix, goes to DomainEmail, and only
						// addresses it accepts for this domain are kept.
						if( domain_email.set_email(line)) {
							email = domain_email.get_email();
						}
					} else if( line.toLowerCase().startsWith("proxyaddresses:") )  {
						if( domain_email.set_email(line)) {
							email = domain_email.get_email();
						}

					}	
					if( email != null) {
						// Reference equality holds here because action is only ever assigned these
						// same string literals, which are interned.
						if(  "add" == action  ) {
							add_emails_found.add(email);
						}else if( "delete" == action ) {
							del_emails_found.add(email);
						}else{
							debugLog.error("[EmailSync] wrong atcion : " + action);
						}
					}
				}
			
			}
			
			// output delete email to action file, skipping emails that are also in the add list
			Iterator itr_del =del_emails_found.iterator(); 		
			// Deletions are written before additions, but _do_sync sorts by action, so this order
			// does not change what is applied.
			while(itr_del.hasNext()) {
				String del_mail=null;
				del_mail=(String)itr_del.next();
					if( !add_emails_found.contains(del_mail) ){
						output.println(del_mail + " " + "delete");
						debugLog.debug("[EmailSync] output to action file :" + del_mail + " " + "delete");
					}else{
						debugLog.info("[EmailSync] del mail : " + del_mail + " is also in the  add list, so it can not be deleted");
					}
			}

			// output add email to action file
			Iterator itr_add =add_emails_found.iterator(); 		
			String add_mail=null;
			while(itr_add.hasNext()) {
				add_mail=(String)itr_add.next();
				output.println(add_mail + " " + "add" );
				debugLog.debug("[EmailSync] output to action file :" + add_mail + " " + "add" );
			}
	
			file_reader.close();
			output.close();
		}
		catch (Exception e){
			success = false;
			debugLog.error("[EmailSync] Error when generating action file [" + action_file_path + "]  from ldif file [" + ldif_file_path + "]:\n " + e.toString());
		}
		return success;
	}

	/**
	 * Compares the LDAP cache, after waiting for any running cache sync, with the remote list. The
	 * caller must clear errorInfo first, because any non-zero code after either fetch aborts the
	 * comparison and no file is written.
	 */
	private boolean _gen_action_file_for_cloud(String action_file_path, String domain, PrefilterErrorInfo errorInfo){
		boolean success = true;
		ArrayList<String> emails_in_cloud = new ArrayList<String>();
		ArrayList<String> emails_in_local = new ArrayList<String>();
		emails_in_local = this.get_emails_from_cache(domain, true, errorInfo);
		if(errorInfo.getErrorCode() != 0) {
			debugLog.error("[EmailSync] Error when retrieving data from local cache");
			return false;
		}
		emails_in_cloud = PrefilterDAO.getValidRcptList4Domain(domain, errorInfo);
		if(errorInfo.getErrorCode() != 0) {
			debugLog.error("[EmailSync] Error when retrieving data from the cloud for domain: " + domain);
			return false;
		}
		// the cloud holds the domain in lower case: put the cache's addresses in the same form
		DomainEmail domain_email = new DomainEmail(domain);
		// Addresses DomainEmail rejects are left as they are, so they will not match a remote
		// entry and are written as adds.
		for(int i = 0; i < emails_in_local.size(); i++){
			if(domain_email.set_email(emails_in_local.get(i))){
				emails_in_local.set(i, domain_email.get_email());
			}
		}
        	try {
			PrintWriter output = new PrintWriter(new File(action_file_path));
			// Addresses only in the cache are added, and addresses only in the cloud are deleted;
			// local parts are matched exactly.
			for(String local_email : emails_in_local){
				debugLog.debug("[EmailSync] Local Email: " + local_email);
				if(!emails_in_cloud.contains(local_email)){
					output.println(local_email + " " + ACTION_ADD);
				}
			}
			for(String cloud_email : emails_in_cloud){
				debugLog.debug("[EmailSync] Cloud Email: " + cloud_email);
				if(!emails_in_local.contains(cloud_email)){
					output.println(cloud_email + " " + ACTION_DEL);
				}
			}
			output.close();
		}
		catch (Exception e){
                    	success = false;
                    	debugLog.error("[EmailSync] Error when writing action file for domain [" + domain + "]:\n " + e.toString());
		}
		return success;
	}
    
	private void set_import_file(String file_path){
		import_file_path = new String(file_path);
	}

	/**
	 * Resets the error code so the checks in _gen_action_file_for_cloud and _do_sync only see this
	 * domain's errors. It returns null when no action file could be produced.
	 */
	private String _gen_action_file(String domain, PrefilterErrorInfo errorInfo){
		String action_file_path = imss_home + "/config/email_sync.action";
		String ldif_path = imss_home + "/config/ldapcache_sync.ldif";
		
		errorInfo.setErrorCode(0);
		switch(sync_type){
			case LOCAL_LDAP_SYNC:
				if(_gen_action_file_from_ldif(action_file_path, ldif_path, domain) == false){
					debugLog.error("[EmailSync] Error when generating action file from ldif file [" + ldif_path + "]");
					action_file_path = null;
				}
				break;
			// Without an import path, this case breaks with a null path rather than falling
			// through to the full sync.
			case LOCAL_FILE_IMPORT:
				if(import_file_path != null){
					// The user's import file is used as the action file itself; clear_action_file
					// leaves it in place.
					return import_file_path;
				}
				else{
					debugLog.error("[EmailSync] File import method, but no file supplied");
					action_file_path = null;
					break;
				}
			case FULL_LDAP_SYNC:
				if(_gen_action_file_for_cloud(action_file_path, domain, errorInfo) == false){
					action_file_path = null;
				}
				break;
			default:
				break;
		}
		return action_file_path;
	}

	/**
	 * Used when no action file exists. It reports the domain's current recipient count with zero
	 * failures, queried through a fresh errorInfo so the caller's code is kept.
	 */
	private void empty_domain_result(String domain, HashMap<String, HashMap<String, Integer>> result){
		HashMap<String, Integer> domain_result = new HashMap<String, Integer>();
                PrefilterErrorInfo errorInfo = new PrefilterErrorInfo();
                int total = PrefilterDAO.getRcptNum4Domain(domain, errorInfo);
		domain_result.put("success", new Integer(total));
		domain_result.put("failed", new Integer(0));
		result.put(domain, domain_result);
	}

	/**
	 * Only deletes generated files. A null path or the user's import file is returned early.
	 */
	private void clear_action_file(String file_path){
		debugLog.debug("[EmailSync] Clearing action file: " + file_path);
		if(null == file_path || file_path.equals(import_file_path)) {
			return;
		}
		
		File file = new File(file_path);
		
		if (!file.exists()) {
			debugLog.info("[EmailSync] Try to delete file: " + file_path + " failed, for the file does not exist");
			return;
		}
		
		if (file.delete()) {
			debugLog.debug("[EmailSync] Delete file: " + file_path + " successfully");
		}
		else {
			debugLog.info("[EmailSync] Delete file: " + file_path + " failed");
		}
	}

	/**
	 * Processes each queued domain in turn with the shared errorInfo, which each domain's
	 * _gen_action_file resets. Every domain gets an entry in result whether it succeeds or fails,
	 * and the method returns false if any domain failed.
	 */
	public boolean sync(HashMap<String, HashMap<String, Integer>> result, PrefilterErrorInfo errorInfo){
		boolean success = true;
		for (String domain: domains_to_sync){
			HashMap<String, Integer> single_result = new HashMap<String, Integer>();
			String file_path = _gen_action_file(domain, errorInfo);
			if(null != file_path){
				if(_do_sync(domain, file_path, single_result, errorInfo) == false){
					success = false;
				}
				result.put(domain, single_result);
				// Runs even when _do_sync failed; an imported file passed with -i (local-file) is
				// kept.
				clear_action_file(file_path);
			}
			else{
				// A domain whose action file could not be built still gets counts in result, and
				// the overall run is marked failed.
				empty_domain_result(domain, result);
				success = false;
				debugLog.error("[EmailSync] Error when generating action file for " + domain);
			}
		}
		return success;
	}	
}
