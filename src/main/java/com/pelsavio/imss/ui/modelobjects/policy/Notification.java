package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A notification template that rule actions and scanning exceptions send (tb_policy_notification).
 * The name and the recipient addresses ("to", column recipients) are columns of their own; the
 * rest (sender, who else is told, SNMP trap, channels, subject and text) is kept encoded in the
 * content column: one "key=value" line per field, with "\" escaping line breaks and itself.
 * parseContent() fills the fields from content, serialize() does the reverse.
 * A template marked to_admin goes to the administrator: its recipients follow the administrator
 * addresses of the notification settings (NotiSetting) until the admin types other ones here.
 * id -1 is a template not stored yet.
 */
public class Notification extends BaseObject {
	private int id = -1;
	private String name = "";
	private String content = "";
	private String from = "";
	private String to = "";
	private boolean notifySender;
	private boolean notifyRecipient;
	private boolean notifySNMP;
	private int snmpType;
	private String selectedChannel = "";
	private String manualChannel = "";
	private boolean attachMsg;
	private String subject = "";
	private String text = "";
	private String snmpText = "";
	private int useNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/** The encoded fields, as stored (see serialize()). */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from == null ? "" : from;
	}

	/** The recipient addresses, ";"-separated. */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to == null ? "" : to;
	}

	public boolean isNotifySender() {
		return notifySender;
	}

	public void setNotifySender(boolean notifySender) {
		this.notifySender = notifySender;
	}

	public boolean isNotifyRecipient() {
		return notifyRecipient;
	}

	public void setNotifyRecipient(boolean notifyRecipient) {
		this.notifyRecipient = notifyRecipient;
	}

	public boolean isNotifySNMP() {
		return notifySNMP;
	}

	public void setNotifySNMP(boolean notifySNMP) {
		this.notifySNMP = notifySNMP;
	}

	/** The SNMP trap type sent (0 when no trap is sent). */
	public int getSNMPType() {
		return snmpType;
	}

	public void setSNMPType(int snmpType) {
		this.snmpType = snmpType;
	}

	public String getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(String selectedChannel) {
		this.selectedChannel = selectedChannel == null ? "" : selectedChannel;
	}

	public String getManualChannel() {
		return manualChannel;
	}

	public void setManualChannel(String manualChannel) {
		this.manualChannel = manualChannel == null ? "" : manualChannel;
	}

	/** Whether the message that set off the notification goes with it as an attachment. */
	public boolean isAttachMsg() {
		return attachMsg;
	}

	public void setAttachMsg(boolean attachMsg) {
		this.attachMsg = attachMsg;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject == null ? "" : subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getSnmpText() {
		return snmpText;
	}

	public void setSnmpText(String snmpText) {
		this.snmpText = snmpText == null ? "" : snmpText;
	}

	/** How many stored rules send this template (set by NotificationDAO.getUseNum). */
	public int getUseNum() {
		return useNum;
	}

	public void setUseNum(int useNum) {
		this.useNum = useNum;
	}

	/** Encodes the fields into content. */
	public void serialize() {
		// Keys are written in this fixed order, but parseContent reads by key, so order does not
		// matter when reading. Subject "Hi" gives the line "subject=Hi".
		StringBuilder sb = new StringBuilder();
		line(sb, "from", from);
		line(sb, "notifySender", notifySender ? "1" : "0");
		line(sb, "notifyRecipient", notifyRecipient ? "1" : "0");
		line(sb, "notifySNMP", notifySNMP ? "1" : "0");
		line(sb, "snmpType", Integer.toString(snmpType));
		line(sb, "selectedChannel", selectedChannel);
		line(sb, "manualChannel", manualChannel);
		line(sb, "attachMsg", attachMsg ? "1" : "0");
		line(sb, "subject", subject);
		line(sb, "text", text);
		line(sb, "snmpText", snmpText);
		content = sb.toString();
	}

	/**
	 * A line break in a value becomes backslash-n, and a backslash becomes two backslashes. This
	 * keeps every field on one line for the split in parseContent. A real backslash followed by n
	 * is written as three characters and reads back unchanged.
	 */
	private static void line(StringBuilder sb, String key, String value) {
		sb.append(key).append('=');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else {
				sb.append(c);
			}
		}
		sb.append('\n');
	}

	/**
	 * Fills the fields from content; false when a line is not "key=value", a flag is not 0 or 1
	 * or the SNMP type is not a number (the fields are then left as they were). Keys not written
	 * by serialize() are ignored.
	 */
	public boolean parseContent() {
		// Splitting on line breaks happens before unescaping, which is why line() must escape
		// them. A repeated key keeps its last value.
		String[] lines = content.split("\n");
		java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() == 0) {
				continue;
			}
			// An eq of -1 means there is no '=' and 0 means an empty key; both fail. Only the
			// first '=' splits, so values may contain '='.
			int eq = lines[i].indexOf('=');
			if (eq <= 0) {
				debugLog.error("notification " + id + ": bad content line '" + lines[i] + "'");
				return false;
			}
			map.put(lines[i].substring(0, eq), unescape(lines[i].substring(eq + 1)));
		}
		// Everything is checked before any field is assigned, so a failure leaves all fields as
		// they were. Missing keys default to flags 0, type 0 and empty strings.
		int type;
		try {
			type = Integer.parseInt(value(map, "snmpType", "0").trim());
		} catch (NumberFormatException e) {
			debugLog.error("notification " + id + ": bad SNMP type");
			return false;
		}
		String[] flags = { value(map, "notifySender", "0"), value(map, "notifyRecipient", "0"),
				value(map, "notifySNMP", "0"), value(map, "attachMsg", "0") };
		for (int i = 0; i < flags.length; i++) {
			if (!flags[i].equals("0") && !flags[i].equals("1")) {
				debugLog.error("notification " + id + ": bad flag '" + flags[i] + "'");
				return false;
			}
		}
		from = value(map, "from", "");
		notifySender = flags[0].equals("1");
		notifyRecipient = flags[1].equals("1");
		notifySNMP = flags[2].equals("1");
		attachMsg = flags[3].equals("1");
		snmpType = type;
		selectedChannel = value(map, "selectedChannel", "");
		manualChannel = value(map, "manualChannel", "");
		subject = value(map, "subject", "");
		text = value(map, "text", "");
		snmpText = value(map, "snmpText", "");
		return true;
	}

	private static String value(java.util.Map<String, String> map, String key, String def) {
		String v = map.get(key);
		return v == null ? def : v;
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash before any character other than n or r gives that character, so two
			// backslashes give one. A lone backslash at the end is kept.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Stores this template as a new one and takes its id; false on failure. */
	public boolean insert() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertNotification"))) {
			st.setString(1, name);
			st.setString(2, to);
			st.setString(3, content);
			// The statement returns the new id in column 1 of a result row.
			try (ResultSet rs = st.executeQuery()) {
				rs.next();
				id = rs.getInt(1);
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("insert notification " + name + " failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes name, recipients and content back. A template sent to the administrator stays so
	 * only while its recipients are left as they were.
	 */
	public boolean update() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.updateNotification"))) {
			st.setString(1, name);
			st.setString(2, to);
			// to is bound twice. The second copy serves the rule in the class comment that a
			// template stays sent to the administrator only while its recipients are unchanged.
			st.setString(3, to);
			st.setString(4, content);
			st.setInt(5, id);
			return st.executeUpdate() == 1;
		} catch (SQLException e) {
			debugLog.error("update notification " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	public boolean delete() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteNotification"))) {
			st.setInt(1, id);
			return st.executeUpdate() == 1;
		} catch (SQLException e) {
			debugLog.error("delete notification " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	/** Stores a copy named "Copy of <name>" (GlobalAccess.getStrCopyOf()); this object is unchanged. */
	public boolean copy() {
		// Only name, recipients and content are copied, so serialize() must run first for field
		// edits to reach the copy. The copy's id comes from insert().
		Notification n = new Notification();
		n.name = GlobalAccess.getStrCopyOf() + " " + name;
		n.to = to;
		n.content = content;
		return n.insert();
	}
}
