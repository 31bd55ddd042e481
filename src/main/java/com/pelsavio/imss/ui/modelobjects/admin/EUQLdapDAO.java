/*
 * Reads and writes end-user quarantine settings stored as rows of a global settings table. Each
 * row is keyed by an ini file name, a section and a key. The class also maintains a table of
 * approved LDAP group names and a table of SSO configuration files. Each public method gets its
 * own connection from the shared data source, runs SQL text looked up by key from sqlRB, and
 * closes the connection in a finally block. The int-returning methods give 1 on success, or 2 when
 * any statement throws or affects no rows. The Kerberos config and keytab updaters raise a
 * per-file version counter kept in a local info file, then store the file and its version in the
 * database.
 */
package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.INIFile;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.DataSource;

/**
 * 
 * data access object for EUQ LDAP tab.
 * Controls EUQ settings, SSO settings and approved LDAP groups. 
 * 
 *
 */

public class EUQLdapDAO extends BaseObject {	
	/**
	 * Reads the EUQ settings and the approved LDAP groups.
	 * 
	 * @return 1 if successfully, 2 if failed.
	 */
	public static int getEUQSettings(boolean[] enabled, boolean[] enableSSO, int[] keepDays, 
			StringBuffer loginMsg, int[] maxApprovedList, boolean[] enableAll, ArrayList approvedLdapGrps, int[] adminNotSpam) {
		// Results come back through the array arguments. enabled needs at least two slots (EUQ on,
		// release-to-deliver) and enableSSO needs three (SSO, NTLM, Kerberos). keepDays,
		// maxApprovedList, enableAll and adminNotSpam need one each. loginMsg is appended to, so
		// the caller should pass an empty buffer.
		debugLog.debug("Enter getEUQSettings() in EUQLdapDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
		
		if (approvedLdapGrps == null)
			approvedLdapGrps = new ArrayList();
		
		// Clearing first means the list holds only the rows of this query, even when the caller
		// passes in a reused list.
		approvedLdapGrps.clear();
 
		try {
			conn = dataSource.getConnection();
			
			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.admin.getSelectedLdapGrps"));
			ResultSet rset = st.executeQuery();
			
			while (rset.next()) {
				String grpsName = rset.getString("entity_name").trim();
				approvedLdapGrps.add(grpsName);
			}
			
			rset.close();
			st.close();
			
			/*getting global Setup */
			
			st = conn.prepareStatement(sqlRB
					.getMessage("sql.common.getGlobalSetting"));
			
			// The same prepared statement is reused for every key below by rebinding its three
			// parameters in the order ini file, section, key. Each result set is closed before the
			// next query runs.
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "enable");
			rset = st.executeQuery();
			
			if (rset.next()) {
				// Only a case-insensitive "yes" turns EUQ on. Any other value, or a missing row,
				// leaves it off.
				if (rset.getString("Value").trim().equalsIgnoreCase("yes")) {
					enabled[0] = true;
				} else {
					enabled[0] = false;
				}
			} else {
				enabled[0] = false;
			}
			rset.close();
			
		
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "enable_sso");
			rset = st.executeQuery();
			
			if (rset.next()) {
				// SSO uses the opposite rule: only "no" (any case) or "0" disables it. A missing
				// row, or a value such as "true", counts as enabled.
				if (rset.getString("Value").trim().equalsIgnoreCase("no") || rset.getString("Value").trim().equals("0")) {
					enableSSO[0] = false;
				} else {
					enableSSO[0] = true;
				}
			} else {
				enableSSO[0] = true;
			}
			rset.close();
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			// NTLM follows the same rule as SSO and is also on when the row is missing.
			st.setString(3, "enable_sso_ntlm");
			rset = st.executeQuery();
			
			if (rset.next()) {
				if (rset.getString("Value").trim().equalsIgnoreCase("no") || rset.getString("Value").trim().equals("0")) {
					enableSSO[1] = false;
				} else {
					enableSSO[1] = true;
				}
			} else {
				enableSSO[1] = true;
			}
			rset.close();
            
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "enable_sso_kerberos");
			rset = st.executeQuery();
			
			if (rset.next()) {
				if (rset.getString("Value").trim().equalsIgnoreCase("no") || rset.getString("Value").trim().equals("0")) {
					enableSSO[2] = false;
				} else {
					enableSSO[2] = true;
				}
			} else {
				// Unlike SSO and NTLM, Kerberos is off when its row is missing. An existing value
				// other than "no" or "0" still means on.
				enableSSO[2] = false;
			}
			rset.close();
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "max_approvedsenders");
			rset = st.executeQuery();
			
			if (rset.next()) {
					// A non-numeric value makes parseInt throw NumberFormatException. The
					// SQLException handler below does not catch it, so it reaches the caller after
					// the finally block has closed the connection.
					maxApprovedList[0] = Integer.parseInt(rset.getString("Value").trim());
			} else {
				// Defaults when the key is absent are 25 approved senders here and 7 keep days
				// below.
				maxApprovedList[0] = 25;
			}
			
			rset.close();
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "enable_all");
			rset = st.executeQuery();
			
			if (rset.next()) {
				if (rset.getString("Value").trim().equalsIgnoreCase("yes")) {
					enableAll[0] = true;
				} else {
					enableAll[0] = false;
				}
			} else {
				enableAll[0] = false;
			}
			rset.close();		
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "keep_days");
			rset = st.executeQuery();
			
			if (rset.next()) {
					keepDays[0] = Integer.parseInt(rset.getString("Value").trim());
			} else {
				keepDays[0] = 7;
			}
			rset.close();		
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "Admin_Not_Spam");
			rset = st.executeQuery();
			
			// With no row, adminNotSpam[0] and loginMsg keep whatever the caller put in them.
			if (rset.next()) {
				adminNotSpam[0] = Integer.parseInt(rset.getString("Value").trim());
			}
			rset.close();
			
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "customized_login_msg");
			rset = st.executeQuery();
			
			if (rset.next()) {
				loginMsg.append(rset.getString("Value").trim());
			}
			rset.close();	
			
			
			// enableDeliver
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "ReleaseAlt_EndUser");
			rset = st.executeQuery();
			
			if (rset.next()) {
				// enabled[1] is true only for "deliver" in any case. "reprocess", any other value,
				// or no row gives false. setEUQSettings writes this key as either "deliver" or
				// "reprocess".
				if (rset.getString("Value").trim().equalsIgnoreCase("deliver")) {
					enabled[1] = true;
				} else {
					enabled[1] = false;
				}
			} else {
				enabled[1] = false;
			}
			rset.close();
			st.close();

		} catch (SQLException e) {
			// An SQL failure skips the remaining reads, so slots not yet reached keep their caller
			// values and the method returns 2.
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				// A failure to close the connection also yields 2, even when every read succeeded.
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}
	
	
	/**
	 * enableProxyAddr[0] becomes true only when the LDAP mail_attr setting equals
	 * "proxyAddresses", ignoring case. "mail", any other value, or a missing row gives false.
	 */
	public static int getMailAttr(boolean[] enableProxyAddr) {
		debugLog.debug("Enter getMailAttr() in EUQLdapDAO");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
 
		try {
			conn = dataSource.getConnection();
			
			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.common.getGlobalSetting"));			
			st.setString(1, "imss.ini");
			st.setString(2, "LDAP");
			st.setString(3, "mail_attr");
			ResultSet rset = st.executeQuery();
			
			if (rset.next()) {
				debugLog.debug("get mail_attr from db:" + rset.getString("Value"));
				if (rset.getString("Value").trim().equalsIgnoreCase("proxyAddresses")) {
					enableProxyAddr[0] = true;
				} else if (rset.getString("Value").trim().equalsIgnoreCase("mail")){
					enableProxyAddr[0] = false;
				} else {
					enableProxyAddr[0] = false;
				}
			} else {
				enableProxyAddr[0] = false;
			}
		
			rset.close();		
			
			st.close();

		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}
	
	/**
	 * Writes "proxyAddresses" or "mail", the two values getMailAttr tells apart. The update
	 * statement binds the new value first, then ini file, section and key. It only updates, so a
	 * missing row affects zero rows and returns 2.
	 */
	public static int setMailAttr(boolean enableProxyAddr) {
		debugLog.debug("Enter setMailAttr() in EUQLdapDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
 
 
		try {
			conn = dataSource.getConnection();
			
			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.common.updateGlobalSetting"));
			
			st.setString(1, enableProxyAddr? "proxyAddresses":"mail");
			st.setString(2, "imss.ini");
			st.setString(3, "LDAP");
			st.setString(4, "mail_attr");
						
			int affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change ldap setting 'mail_attr'!");
				ret = 2;
			}
			
			st.close();		
			
		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}
	
	
	/**
	 * Turning SSO off also forces the NTLM and Kerberos switches to "no". Turning it on leaves
	 * both as stored, so getEUQSettings then reports each from its own row. Each update is checked
	 * on its own, so one failing still leaves the others applied, with a result of 2.
	 */
	public static int enableEuqSSO(boolean enable) {
		debugLog.debug("Enter enableEuqSSO() in EUQLdapDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
 
 
		try {
			conn = dataSource.getConnection();
			
			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.common.updateGlobalSetting"));
			
			st.setString(1, enable ? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_sso");
						
			int affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable_sso'!");
				ret = 2;
			}
			
			if (!enable) {
				st.setString(1, "no");
				st.setString(2, "imss.ini");
				st.setString(3, "euq");
				st.setString(4, "enable_sso_ntlm");
					
				affectedRows = st.executeUpdate();
				if (affectedRows <= 0) {
					debugLog
							.error("update failed when change euq setting 'enable_sso_ntlm'!");
					ret = 2;
				}
				
				st.setString(1, "no");
				st.setString(2, "imss.ini");
				st.setString(3, "euq");
				st.setString(4, "enable_sso_kerberos");
					
				affectedRows = st.executeUpdate();
				if (affectedRows <= 0) {
					debugLog
							.error("update failed when change euq setting 'enable_sso_kerberos'!");
					ret = 2;
				}
			}
			
		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}

	/**
	 * Writes only the Kerberos switch. Enabling it here does not turn enable_sso on.
	 */
	public static int enableEuqKerbSSO(boolean enable) {
		debugLog.debug("Enter enableEuqKerbSSO() in EUQLdapDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;

		try {
			conn = dataSource.getConnection();

			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.common.updateGlobalSetting"));

			st.setString(1, enable ? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_sso_kerberos");

			int affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable_sso_kerberos'!");
				ret = 2;
			}

		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}

	/**
	 * Saves the EUQ settings and adds or removes approved LDAP groups.
	 * 
	 * @return 1 if successfully, 2 if failed.
	 */
	public static int setEUQSettings(boolean enabled, boolean enableSSO, boolean ntlmEnabled, boolean kerbEnabled, boolean enableDeliver, int keepDays, String loginMsg, int maxApprovedList, boolean enableAll, ArrayList addList, ArrayList deleteList, int adminNotSpam) {
		// Each setting is updated in turn with the same statement. A zero row count logs an error
		// and sets the result to 2 but does not stop later updates, so a partial save is possible.
		// Numbers are stored as decimal strings, for example keepDays 14 becomes "14".
		debugLog.debug("Enter setEUQSettings() in EUQLdapDAO.");
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		int ret = 1;
 
 
		try {
			conn = dataSource.getConnection();
			
			PreparedStatement st = conn
					.prepareStatement(sqlRB.getMessage("sql.common.updateGlobalSetting"));
			
			st.setString(1, enabled? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable");
						
			int affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable'!");
				ret = 2;
			}
			
			st.setString(1, enableSSO? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_sso");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable_sso'!");
				ret = 2;
			}
			
			st.setString(1, ntlmEnabled? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_sso_ntlm");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable_sso_ntlm'!");
				ret = 2;
			}

			st.setString(1, kerbEnabled? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_sso_kerberos");

			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'enable_sso_kerberos'!");
				ret = 2;
			}

			st.setString(1, Integer.valueOf(keepDays).toString());
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "keep_days");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'keep_days'!");
				ret = 2;
			}		
			
			st.setString(1, Integer.valueOf(adminNotSpam).toString());
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "Admin_Not_Spam");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'Admin_Not_Spam'!");
				ret = 2;
			}
			
			// loginMsg is stored untrimmed, and getEUQSettings trims it when reading it back.
			st.setString(1, loginMsg);
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "customized_login_msg");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'customized_login_msg'!");
				ret = 2;
			}
			
			st.setString(1, enableAll? "yes":"no");
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "enable_all");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'customized_login_msg'!");
				ret = 2;
			}
			
			st.setString(1, Integer.valueOf(maxApprovedList).toString());
			st.setString(2, "imss.ini");
			st.setString(3, "euq");
			st.setString(4, "max_approvedsenders");
						
			affectedRows = st.executeUpdate();
			if (affectedRows <= 0) {
				debugLog
						.error("update failed when change euq setting 'max_approvedsenders'!");
				ret = 2;
			}

			
			st.close();
			
			//enableDeliver
			st = conn
					.prepareStatement(sqlRB
							.getMessage("sql.common.getGlobalSetting"));
			
			// Unlike the keys above, ReleaseAlt_EndUser is looked up first. It is inserted when no
			// row exists and updated otherwise. The insert binds ini file, section, key and then
			// value, while the update binds the value first.
			st.setString(1, "imss.ini");
			st.setString(2, "euq");
			st.setString(3, "ReleaseAlt_EndUser");
			ResultSet rset = st.executeQuery();
			
			if (!rset.next()) {
				PreparedStatement st1 = conn
						.prepareStatement(sqlRB
								.getMessage("sql.common.insertGlobalSetting"));
				st1.setString(1, "imss.ini");
				st1.setString(2, "euq");
				st1.setString(3, "ReleaseAlt_EndUser");
				st1.setString(4, enableDeliver? "deliver" : "reprocess");
				affectedRows = st1.executeUpdate();
				if (affectedRows <= 0) {
					debugLog
							.error("insert failed when change euq setting 'ReleaseAlt_EndUser'!");
					ret = 2;
				}
				st1.close();
			} else {
				PreparedStatement st1 = conn
						.prepareStatement(sqlRB
								.getMessage("sql.common.updateGlobalSetting"));
				st1.setString(1, enableDeliver? "deliver" : "reprocess");
				st1.setString(2, "imss.ini");
				st1.setString(3, "euq");
				st1.setString(4, "ReleaseAlt_EndUser");
				affectedRows = st1.executeUpdate();
				if (affectedRows <= 0) {
					debugLog
							.error("update failed when change euq setting 'ReleaseAlt_EndUser'!");
					ret = 2;
				}
				st1.close();											
			}
			rset.close();				
			st.close();

			// add and remove approved LDAP groups
            if (addList.size() > 0) {			
				st = conn
						.prepareStatement(sqlRB.getMessage("sql.admin.insertSelectedLdapGrps"));
				
				for (int i=0; i<addList.size(); i++) {
					st.setString(1, (String)addList.get(i));
					affectedRows = st.executeUpdate();
					if (affectedRows <= 0) {
						debugLog
								.error("update failed when change euq setting 'max_approvedsenders'!");
						ret = 2;
					}
				}
				st.close();
			}
			
			// Deletes run after inserts, so a name present in both lists is inserted and then
			// deleted.
			if (deleteList.size() > 0) {			
				st = conn
						.prepareStatement(sqlRB.getMessage("sql.admin.deleteSelectedLdapGrps"));
				for (int i=0; i<deleteList.size(); i++) {
					st.setString(1, (String)deleteList.get(i));
					affectedRows = st.executeUpdate();
					if (affectedRows <= 0) {
						debugLog
								.error("update failed when change euq setting 'max_approvedsenders'!");
						ret = 2;
					}
				}
				st.close();
			}
			
		} catch (SQLException e) {
			debugLog.error(e.getMessage());
			ret = 2;
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
				ret = 2;
			}
		}

		return ret;
	}

	/**
	 * Reads the named file's version from the euq_sso section of an info file under IMSS_HOME, or
	 * under a fixed default directory when that variable is unset. A missing entry appends "0", so
	 * the first increase gives version 1.
	 */
	private static void getSSOConfVersion(String name, StringBuffer value) {
		String imss_home = System.getenv("IMSS_HOME");
		if (imss_home == null) {
			imss_home = "/opt/trend/imss";
		}

		String strValue = INIFile.getItem(imss_home+"/config/euq_sso.info", "euq_sso", name);
		if (strValue != null) {
			value.append(strValue);
		} else {
			value.append("0");
		}
	}

	// name here is krb_conf or keytab
	private static void updateSSOConfFile(String name, int version) {
		String imss_home = System.getenv("IMSS_HOME");
		if (imss_home == null) {
			imss_home = "/opt/trend/imss";
		}

		// Overwrites the entry with the new version as a decimal string. Callers pass the value
		// read by getSSOConfVersion plus one.
		INIFile.setItem(imss_home + "/config/euq_sso.info", "euq_sso", name, String.valueOf(version));
	}

	/**
	 * Stores the file under filePath in the SSO info table. If a row exists, it deletes the stored
	 * object, writes it again and then sets the version. Otherwise it runs the add statement,
	 * which binds only the path. Errors are logged and not rethrown, so callers get no sign of
	 * failure.
	 */
	private static void updateSSOTable(String filePath, int version) {
		DataSource dataSource = GlobalAccess.getDataSource();
		Connection conn = null;
		PreparedStatement st = null;
		int ret = 2;

		try {
			boolean has_value = false;
			conn = dataSource.getConnection();

			st= conn.prepareStatement(sqlRB.getMessage("sql.euq.getFromSSOTable"));
			st.setString(1,filePath);
			ResultSet rset = st.executeQuery();
			if (rset.next()){
				has_value = true;
				debugLog.debug("Some value for " + filePath + " already exists in tb_euq_sso_info");
			}
			else {
				debugLog.debug("No value for " + filePath + " already exists in tb_euq_sso_info");
			}
			rset.close();
			st.close();

			if (has_value) {
				debugLog.debug("Update BLOB");
				// A failed delete is logged at info level, and the method still goes on to the
				// object and version updates.
				try{
					st= conn.prepareStatement(sqlRB.getMessage("sql.euq.delObjFromSSOTable"));
					st.setString(1,filePath);
					int affectedRows = st.executeUpdate();
					if (affectedRows <= 0)
						debugLog.error("Abnormal to reach here, delete "+filePath+"from tb_euq_sso_info failed");
					st.close();					
				}
				catch (SQLException e){
					debugLog.info("Error when delete file object");
				}
				st= conn.prepareStatement(sqlRB.getMessage("sql.euq.updateSSOTableObj"));
				st.setString(1,filePath);
				st.setString(2,filePath);
				int affectedRows = st.executeUpdate();
				if (affectedRows <= 0)
					debugLog.error("Abnormal to reach here, insert "+filePath+"from tb_euq_sso_info failed");
				st.close();

				st= conn.prepareStatement(sqlRB.getMessage("sql.euq.updateSSOTableVer"));
				st.setInt(1,version);
				st.setString(2,filePath);
				affectedRows = st.executeUpdate();
				if (affectedRows <= 0)
					debugLog.error("Abnormal to reach here, insert "+filePath+"from tb_euq_sso_info failed");
				st.close();				
			}
			else {
				debugLog.debug("Insert BLOB");
				st= conn.prepareStatement(sqlRB.getMessage("sql.euq.addToSSOTable"));
				st.setString(1,filePath);
				st.setString(2,filePath);
				int affectedRows = st.executeUpdate();
				if (affectedRows <= 0)
					debugLog.error("Abnormal to reach here, insert "+filePath+"from tb_euq_sso_info failed");
				st.close();
			}
		} catch (SQLException e) {
			debugLog.error("Exception happened when updateSSOTable(" +filePath+", "+ version + "): " + e.toString());
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				debugLog.error(e.getMessage());
			}
		}
	}

	/**
	 * Does nothing when the file is missing. Otherwise it raises the version in the info file
	 * before writing the table, so stored "3" becomes 4 in both. A failed table write still leaves
	 * the info file at the new version. A non-numeric stored value makes parseInt throw before
	 * anything is written.
	 */
	public static void updateKerbConfFile(String krbConfFile) {
		if (!fileExist(krbConfFile))
			return;
		StringBuffer curVersion=new StringBuffer();
		getSSOConfVersion("krb_conf", curVersion);
		int nextVersion=Integer.parseInt(curVersion.toString())+1;
		updateSSOConfFile("krb_conf", nextVersion);
		updateSSOTable(krbConfFile, nextVersion);
	}

	/**
	 * Runs the same sequence as updateKerbConfFile but under the keytab entry, so the two files
	 * keep separate version counters.
	 */
	public static void updateKeyTab(String keytabFile) {
		if (!fileExist(keytabFile))
			return;
		StringBuffer curVersion=new StringBuffer();
		getSSOConfVersion("keytab", curVersion);
		int nextVersion=Integer.parseInt(curVersion.toString())+1;
		updateSSOConfFile("keytab", nextVersion);
		updateSSOTable(keytabFile, nextVersion);
	}

	/**
	 * Returns false when the path does not exist or when the check throws. For example, a null
	 * path makes the File constructor throw NullPointerException, which is caught here.
	 */
	private static boolean fileExist(String filePath) {
		try {
			File f = new File(filePath);
			return f.exists();
		} catch (Exception e) {
			debugLog.info("Error when check whether " + filePath + " exists: " + e.toString());
		}
		return false;
	}
}
