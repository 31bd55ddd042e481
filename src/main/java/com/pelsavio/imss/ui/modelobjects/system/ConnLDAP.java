/*
 * Holds the LDAP and Kerberos settings edited on one settings page as three string maps, one per
 * imss.ini section: Kerberos, the first LDAP server and the second LDAP server. Callers read and
 * write every field through getValue, setValue and setBoolValue with a key name, and
 * getMapByKeyName and getRealFieldName route that name to a map and to its stored field name. Each
 * write that changes a value raises a shared changed flag until resetChangedStatus clears it. The
 * admin password is kept encrypted through UpdateJNI, and isValid checks the whole set in a fixed
 * order, stopping at the first failure and reporting it as the request attribute "saveErr".
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.jni.UpdateJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ConnLDAP extends BaseObject {
    public HashMap mapSetting;        // [Kerberos]
    public HashMap mapSetting1;       // [LDAP_SVR_1]
    public HashMap mapSetting2;       // [LDAP_SVR_2]
	public static final String strIniFile = "imss.ini";

    public static final String strSection = "Kerberos";
    public static final String strSection1 = "LDAP_SVR_1";
    public static final String strSection2 = "LDAP_SVR_2";

    /**
     * Key names callers pass to getValue and setValue; case is ignored when they are routed to a
     * map.
     */
    public final String keyKerberoAuthRealm = "default_realm";
    public final String keyDefaultDomain = "default_domain";
    public final String keyKDCServer = "KDC_admin_server";
	public final String keyKDCPort = "KDC_port";

    public final String keyAuthMethod= "authentication";
    public final String keyBaseName = "baseDN";
    public final String keyEnableLDAP1 = "enable";
    public final String keyLDAPServer1 = "host";
	public final String keyLDAPPort1 = "port";
	public final String keyAdminAccount = "userDN";
    public final String keyAdminPwd = "password";
	public final String keyLDAPType = "LDAP_type";
	public final String keyCacheExpiration = "ldap_cache_TTL_minutes";

    /**
     * Names for the second server that differ from the first server's, so one key space can tell
     * the two apart; getRealFieldName turns them into the field names below before they reach
     * mapSetting2.
     */
    public final String keyEnableLDAP2 = "enable_2";
    public final String keyLDAPServer2 = "host_2";
	public final String keyLDAPPort2 = "port_2";

    /**
     * Field names actually stored in mapSetting2, which are the same names the first server uses
     * in mapSetting1.
     */
    private final String keyRealEnableLDAP2 = "enable";
    private final String keyRealLDAPServer2 = "host";
	private final String keyRealLDAPPort2 = "port";
	
	/**
	 * Mask handed to the page in place of the password; setAdminPassword treats it coming back as
	 * "leave the password as it is".
	 */
	final String strPwdMark = "********";
    
    /**
     * Raised by setValue and setBoolValue whenever a stored value really changes, and cleared only
     * by resetChangedStatus.
     */
    private boolean isChanged = false;

	/**
	 * Seeds every field with its default so getValue returns these and not "" for fields that were
	 * never loaded, e.g. port 389, KDC port 88 and a cache TTL of 1440 minutes.
	 */
	public ConnLDAP() {
		super();

		mapSetting = new HashMap();
		mapSetting1 = new HashMap();
		mapSetting2 = new HashMap();

		mapSetting.put(keyKerberoAuthRealm, "");
		mapSetting.put(keyDefaultDomain, "");
		mapSetting.put(keyKDCServer, "");
		mapSetting.put(keyKDCPort, "88");

		mapSetting1.put(keyLDAPType, "0");
		mapSetting1.put(keyEnableLDAP1, "no");
		mapSetting1.put(keyLDAPServer1, "");
		mapSetting1.put(keyLDAPPort1, "389");
		mapSetting1.put(keyAdminAccount, "");
		mapSetting1.put(keyAdminPwd, "");
		mapSetting1.put(keyBaseName, "");

		mapSetting1.put(keyAuthMethod, "simple");
		mapSetting1.put(keyCacheExpiration, "1440");

		// Filled under the stored names ("enable", "host", "port"), not under the "_2" key names.
		mapSetting2.put(keyRealEnableLDAP2, "no");
		mapSetting2.put(keyRealLDAPServer2, "");
		mapSetting2.put(keyRealLDAPPort2, "389");
	}

	/**
	 * UpdateJNI puts its result into the list it is given; an empty list after the call yields
	 * null in place of the encrypted string.
	 */
	public static String encryptPassword(String password) {
		List resultVal = new ArrayList();
		UpdateJNI.getEncryptStr(password, resultVal);
		return resultVal.isEmpty() ?  null : (String) resultVal.get(0);
	}

	public static String decryptPassword(String password) {
		List resultVal = new ArrayList();
		UpdateJNI.getDecryptStr(password, resultVal);
		return resultVal.isEmpty() ?  null : (String) resultVal.get(0);
	}

	public String getAdminPassword(){
        return strPwdMark;
	}

    public String getTrueAdminPassword(){
		// The map holds only the encrypted form, so it is decrypted here whenever the plain
		// password is needed.
		return decryptPassword(getValue(this.keyAdminPwd));
	}


	/**
	 * When the page sends back the mask unchanged (compared ignoring case), nothing is written and
	 * the stored encrypted password is kept; any other input is encrypted before setValue, so the
	 * changed flag compares encrypted forms.
	 */
	public void setAdminPassword(String password){
        if(!password.equalsIgnoreCase(strPwdMark)){
		    setValue(this.keyAdminPwd, encryptPassword(password));
        }
	}

	public boolean isChanged() {
        return isChanged;
	}
    
	public void resetChangedStatus() {
        isChanged = false;
	}
    
	public String getValue(String keyName) {
        HashMap m = getMapByKeyName(keyName);     
        if(m != null){
            // Stored values are trimmed on read as well as on write, and a missing field or an
            // unknown key gives "" and never null.
            String tmpVal = (String)m.get(getRealFieldName(keyName));
            return tmpVal == null ? "" : tmpVal.trim();
        }		
        return "";
	}
    
	public void setValue(String keyName, String strVal) {       

        // The old value is read before the write so the changed flag can be set. The comparison
        // ignores case, so replacing "Simple" with "simple" stores the new text but leaves the
        // flag as it was.
        String tmp = getValue(keyName);
        if(strVal == null){
            // some fields have sth but new settings have null  
            if( tmp.length() > 0){
                isChanged = true;
            }
        }else{
            if(!tmp.equalsIgnoreCase(strVal.trim())){
                isChanged = true;
            }
        }
        HashMap m = getMapByKeyName(keyName);
        if(m != null){
            // A null value is stored as "", and every other value is stored trimmed.
            m.put(getRealFieldName(keyName), strVal == null ? "" : strVal.trim());
        }
	}


    public void setBoolValue(String keyName, String strVal) {       
        String strNewVal = "";
        HashMap m = getMapByKeyName(keyName);
        if(m != null){
            //no:0
            //yes:1
            if(strVal != null && !strVal.trim().equals("0") && strVal.trim().length() > 0  && !strVal.trim().equalsIgnoreCase("no")  && !strVal.trim().equalsIgnoreCase("off")){
                strNewVal = "yes";
            }else{
                strNewVal = "no";
            }
        }
        
        String tmp = getValue(keyName);
        if(!tmp.equalsIgnoreCase(strNewVal.trim())){
            isChanged = true;
        }
        m.put(getRealFieldName(keyName), strNewVal);
	}

    public boolean getBoolValue(String keyName) {
        String val = getValue(keyName);
        // Only a stored "yes" (any case) counts as true, so the default "no" and an empty value
        // both read as false.
        return ( val != null && val.equalsIgnoreCase("yes"))?true:false;
    }

	private HashMap getMapByKeyName(String keyName){
        // Keys are matched ignoring case. "description" is routed to the first server's map even
        // though there is no constant for it, and any key not listed gives null.
        if (keyName.equalsIgnoreCase(keyKerberoAuthRealm)
			|| keyName.equalsIgnoreCase(keyDefaultDomain)
			|| keyName.equalsIgnoreCase(keyKDCServer)
			|| keyName.equalsIgnoreCase(keyKDCPort) )
		{
            return mapSetting;
        }
        else if (keyName.equalsIgnoreCase(keyAuthMethod) 
            || keyName.equalsIgnoreCase(keyBaseName) 
            || keyName.equalsIgnoreCase(keyEnableLDAP1) 
            || keyName.equalsIgnoreCase(keyLDAPServer1) 
            || keyName.equalsIgnoreCase(keyLDAPPort1)
			|| keyName.equalsIgnoreCase(keyAdminAccount)
			|| keyName.equalsIgnoreCase(keyAdminPwd)
			|| keyName.equalsIgnoreCase(keyCacheExpiration)
			|| keyName.equalsIgnoreCase(keyLDAPType)
			|| keyName.equalsIgnoreCase("description"))
        {
            return mapSetting1;
        }
        else if (keyName.equalsIgnoreCase(keyEnableLDAP2) 
            || keyName.equalsIgnoreCase(keyLDAPServer2)
			|| keyName.equalsIgnoreCase(keyLDAPPort2))
        {
            return mapSetting2;
        }else {
            return null;
        }
    }
    
	private String getRealFieldName(String strKeyName){
        // Maps the second server's "_2" key names to the names stored in mapSetting2, e.g.
        // "host_2" becomes "host". Every other key is returned exactly as passed, case included.
        if (strKeyName.equalsIgnoreCase(keyEnableLDAP2) 
            ){
            return this.keyRealEnableLDAP2;
        }
        else if (strKeyName.equalsIgnoreCase(keyLDAPServer2)){
            return this.keyRealLDAPServer2;
        }
		else if ( strKeyName.equalsIgnoreCase(keyLDAPPort2)){
            return this.keyRealLDAPPort2;
        }else {
            return strKeyName;
        }
    }



	public boolean isValid(HttpServletRequest request){
		try {
			// Checks for an enabled server run in this order: host present after trimming, at most
			// 64 characters, accepted by Utility.checkServerName, then a port accepted by
			// Utility.checkPort. A disabled server is not checked at all.
			if (getBoolValue(keyEnableLDAP1)) {
				String tmpVal = getValue(keyLDAPServer1);
				if (tmpVal.trim().length() <= 0) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.hostname", localVal));
					return false;
				}
				if (tmpVal.trim().length()>64) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longHostname", localVal));
					return false;
				}
				if (!Utility.checkServerName(tmpVal)) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidHostname", localVal));
					return false;
				}
				if (!Utility.checkPort(getValue(keyLDAPPort1))) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidPort", localVal));
					return false;
				}
			}

			if (getBoolValue(keyEnableLDAP2)) {
				String tmpVal = getValue(keyLDAPServer2);
				if (tmpVal.trim().length() <= 0) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.hostname", localVal));
					return false;
				}
				if (tmpVal.trim().length()>64) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longHostname", localVal));
					return false;
				}
				if (!Utility.checkServerName(tmpVal)) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidHostname", localVal));
					return false;
				}
				if (!Utility.checkPort(getValue(keyLDAPPort2))) {
					request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidPort", localVal));
					return false;
				}
			}

			// Two ldap server are same ?
			if (getBoolValue(keyEnableLDAP1) && getBoolValue(keyEnableLDAP2)) {
				String tmpVal1 = getValue(keyLDAPServer1);
				String tmpVal2 = getValue(keyLDAPServer2);
				// With both servers enabled, the hosts are compared with case counted while the
				// ports are compared ignoring case, so "ldap" and "LDAP" on the same port pass
				// this check.
				if (tmpVal1.equals(tmpVal2)) {
					tmpVal1 = getValue(keyLDAPPort1);
					tmpVal2 = getValue(keyLDAPPort2);
					if (tmpVal1.equalsIgnoreCase(tmpVal2)) {
						// same LDAP server!
						request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.sameLDAP", localVal));
						return false;
					}
				}
			}
			
			String tmpVal = getValue(keyCacheExpiration);
			// A TTL that is not a number makes parseInt throw. The catch below turns that into the
			// general "errors.invalidinput" message instead of "invalidTTL".
			int nVal = Integer.parseInt(tmpVal);
			if(nVal<0 || nVal>9999) {	// 9999 Mins=6.94 Days
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidTTL", localVal));
				return false;
			}

			tmpVal = getValue(keyAdminAccount);
			if(tmpVal.length()>256) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longAccount", localVal));
				return false;
			}

			tmpVal = getAdminPassword();
			if(tmpVal.length()>64) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longPwd", localVal));
				return false;
			}


			tmpVal = getValue(keyBaseName);
			if(tmpVal.length()>256) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longBase", localVal));
				return false;
			}


			tmpVal = getValue(keyAuthMethod);
			// The Kerberos section is checked only when the authentication method is "kerberos".
			// For any other method, such as the default "simple", the settings are valid once the
			// checks above pass.
			if(!tmpVal.equalsIgnoreCase("kerberos")) {
				return true;
			}

			tmpVal = getValue(keyKerberoAuthRealm);
			if(tmpVal.length()>256) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longRealm", localVal));
				return false;
			}

			tmpVal = getValue(keyDefaultDomain);
			if(tmpVal.length()>64) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longDefaultDomain", localVal));
				return false;
			}
			if (!Utility.CheckDomainName(tmpVal, false)){
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidDefaultDomain", localVal));
				return false;
			}

            tmpVal = getValue(keyKDCServer);
			if(tmpVal.length()>64) {
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.longKDC", localVal));
				return false;
			}
			if( !Utility.checkServerName(tmpVal)) {   
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidKDC", localVal));
				return false;
			}


			if( !Utility.checkPort(getValue(keyKDCPort))) {   
				request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.sys.conn.ldap.invalidKDCPort", localVal));
				return false;
			}

		} catch ( Exception e ) {
			debugLog.error( e.getMessage() );
			request.setAttribute("saveErr", getLocaleMessage(this.errorsRB, "errors.invalidinput", localVal));
			return false;
		}
		
		return true;
	}

	// The imss.ini sections this entry's two servers are kept in (entry i of the LDAP list owns
	// LDAP_SVR_(2i+1) and LDAP_SVR_(2i+2)), whether it is shown as enabled, and when its directory
	// was last synchronized.
	private String section1 = strSection1;
	private String section2 = strSection2;
	private boolean status;
	private String lastUpdateTime = "";

	/**
	 * Runs the default constructor first so the maps are seeded, then points this entry at its own
	 * pair of sections, e.g. index 1 gives LDAP_SVR_3 and LDAP_SVR_4. The static section names are
	 * left as they are.
	 */
	public ConnLDAP(int index) {
		this();
		section1 = "LDAP_SVR_" + (2 * index + 1);
		section2 = "LDAP_SVR_" + (2 * index + 2);
	}

	public String getStrSection1() {
		return section1;
	}

	public void setStrSection1(String section) {
		section1 = section;
	}

	public String getStrSection2() {
		return section2;
	}

	public void setStrSection2(String section) {
		section2 = section;
	}

	/** True when either server of the entry is enabled. */
	public boolean isEnable() {
		return getBoolValue(keyEnableLDAP1) || getBoolValue(keyEnableLDAP2);
	}

	/**
	 * Stored flag set only through setStatus and separate from isEnable, which reads the enable
	 * fields in the maps.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean enabled) {
		status = enabled;
	}

	/** "host:port" of each server that has a host, joined by ", " ("" when neither has one). */
	public String getServerAddress() {
		// E.g. host "a" with port 389 and no second host gives "a:389". With only a second host
		// "b" it gives "b:389", without a leading separator.
		String addr = getValue(keyLDAPServer1).length() > 0 ? getValue(keyLDAPServer1) + ":" + getValue(keyLDAPPort1) : "";
		if (getValue(keyLDAPServer2).length() > 0) {
			addr += (addr.length() > 0 ? ", " : "") + getValue(keyLDAPServer2) + ":" + getValue(keyLDAPPort2);
		}
		return addr;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String time) {
		lastUpdateTime = time;
	}
}
