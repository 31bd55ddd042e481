/*
 * Holds the notification settings as a map of ini key names to trimmed strings, plus two separate
 * fields for the SMTP server's address and port. Each setter compares the trimmed new value with
 * the current one and raises isChanged only on a real difference. The SMTP server lives in the map
 * as one string, while the form edits serverIP and smptport. So SpliteSmtpAddr must run after the
 * map is filled, and combineSmtpAddr must run before the map is read for saving. isValid checks
 * the edited values and reports the first fault only.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The [General-Notification] section of imss.ini: who receives the system notices and through
 * which SMTP server, and the SNMP trap target. The SMTP server is stored as "address:port";
 * SpliteSmtpAddr and combineSmtpAddr move it to and from the form's two fields.
 */
public class NotiSetting extends BaseObject {
	/**
	 * Keyed by the key constants below; reads go through getValue, which turns a missing key into
	 * "" and trims the value.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap mapSetting = new HashMap();

	private static final String keyToAddrs = "ToAddress";
	private static final String keySender = "FromAddress";
	private static final String keySmtpServer = "SMTPServer";
	private static final String keyCharset = "Charset";
	private static final String keyHeader = "MsgHeader";
	private static final String keyFooter = "MsgFooter";
	private static final String keySnmpServer = "SNMPServer";
	private static final String keySnmpCommunity = "SNMPCommunity";

	/**
	 * These two fields are outside mapSetting, so setting them changes nothing stored until
	 * combineSmtpAddr copies them into the SMTPServer key.
	 */
	private String serverIP = "";
	private String smptport = "";
	/**
	 * Raised by any setter that changes a value, including serverIP and smptport; it is cleared
	 * only by resetChangedStatus.
	 */
	private boolean isChanged = false;

	public boolean isChanged() {
		return isChanged;
	}

	public void resetChangedStatus() {
		isChanged = false;
	}

	private String getValue(String key) {
		Object val = mapSetting.get(key);
		return val == null ? "" : val.toString().trim();
	}

	@SuppressWarnings("unchecked")
	private void setValue(String key, String val) {
		String newVal = val == null ? "" : val.trim();
		if (!getValue(key).equals(newVal)) {
			isChanged = true;
		}
		mapSetting.put(key, newVal);
	}

	/** Splits the stored "address:port" into the server and port fields. */
	public void SpliteSmtpAddr() {
		String addr = getValue(keySmtpServer);
		int pos = addr.lastIndexOf(':');
		if (pos < 0) {
			serverIP = addr;
			smptport = "";
		} else {
			serverIP = addr.substring(0, pos);
			smptport = addr.substring(pos + 1);
		}
	}

	/** Joins the server and port fields into the stored "address:port". */
	public void combineSmtpAddr() {
		// An empty port writes the address alone, so splitting "mail.local" and joining it again
		// stores "mail.local" unchanged and raises no change flag.
		setValue(keySmtpServer, smptport.length() == 0 ? serverIP : serverIP + ":" + smptport);
	}

	/**
	 * Checks the recipients (addresses separated by ';' or ','), the sender, the SMTP server and
	 * port and the SNMP server; the first fault puts its message into the request as "saveErr".
	 */
	public boolean isValid(HttpServletRequest request) {
		// Holds the message key of the first failing check; every later check is guarded by err ==
		// null, so only one message reaches the request.
		String err = null;
		String to = getToAddrs();
		if (to.length() > 0) {
			for (String addr : to.split("[;,]")) {
				if (!Utility.CheckEmailAddr(addr, false)) {
					err = "errors.sys.noti.invalidToAddr";
					break;
				}
			}
		}
		// Each check runs only on a non-empty value, so a blank field counts as valid. A server
		// name passes if it is either a valid IP address or a valid host name.
		if (err == null && getSenderEmail().length() > 0 && !Utility.CheckEmailAddr(getSenderEmail(), false)) {
			err = "errors.sys.noti.invalidSender";
		} else if (err == null && serverIP.length() > 0
				&& !Utility.isIPAddrValid(serverIP) && !Utility.checkServerName(serverIP)) {
			err = "errors.sys.noti.invalidServer";
		} else if (err == null && smptport.length() > 0 && !Utility.checkPort(smptport)) {
			err = "errors.sys.noti.invalidPort";
		} else if (err == null && getSnmpServer().length() > 0
				&& !Utility.isIPAddrValid(getSnmpServer()) && !Utility.checkServerName(getSnmpServer())) {
			err = "errors.sys.noti.invalidSnmpServer";
		}
		if (err != null) {
			// The message is looked up in errorsRB in the locale held in localVal, so the page
			// shows translated text rather than the key.
			request.setAttribute("saveErr", getLocaleMessage(errorsRB, err, localVal));
			return false;
		}
		return true;
	}

	/** Makes the policy notifications sent to the administrator go to the recipients set here. */
	public void syncRecipientToPolicyNotification() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.noti.syncAdminRecipient"))) {
			// The whole recipient string is passed as one parameter, with its separators intact.
			st.setString(1, getToAddrs());
			st.executeUpdate();
		} catch (SQLException e) {
			debugLog.error("syncRecipientToPolicyNotification failed: " + e.getMessage());
		}
	}

	public String getToAddrs() {
		return getValue(keyToAddrs);
	}

	public void setToAddrs(String toAddrs) {
		setValue(keyToAddrs, toAddrs);
	}

	public String getSenderEmail() {
		return getValue(keySender);
	}

	public void setSenderEmail(String senderEmail) {
		setValue(keySender, senderEmail);
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		// Applies the same trim and change check as setValue to a field that lives outside the
		// map.
		String val = serverIP == null ? "" : serverIP.trim();
		if (!this.serverIP.equals(val)) {
			isChanged = true;
		}
		this.serverIP = val;
	}

	public String getSmptport() {
		return smptport;
	}

	public void setSmptport(String smptport) {
		String val = smptport == null ? "" : smptport.trim();
		if (!this.smptport.equals(val)) {
			isChanged = true;
		}
		this.smptport = val;
	}

	public String getPrefCharSet() {
		return getValue(keyCharset);
	}

	public void setPrefCharSet(String prefCharSet) {
		setValue(keyCharset, prefCharSet);
	}

	public String getMsgHeader() {
		return getValue(keyHeader);
	}

	public void setMsgHeader(String msgHeader) {
		setValue(keyHeader, msgHeader);
	}

	public String getMsgFooter() {
		return getValue(keyFooter);
	}

	public void setMsgFooter(String msgFooter) {
		setValue(keyFooter, msgFooter);
	}

	public String getSnmpServer() {
		return getValue(keySnmpServer);
	}

	public void setSnmpServer(String snmpServer) {
		setValue(keySnmpServer, snmpServer);
	}

	public String getSnmpCommunity() {
		return getValue(keySnmpCommunity);
	}

	public void setSnmpCommunity(String snmpCommunity) {
		setValue(keySnmpCommunity, snmpCommunity);
	}
}
