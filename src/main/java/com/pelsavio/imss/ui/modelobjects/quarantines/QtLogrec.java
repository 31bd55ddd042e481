package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

/**
 * One quarantined, archived or postponed message as the searches list it. The reason flags
 * (ruleType) are '0'/'1' by position: 0 virus, 1 spam or phishing, 2 size, 3 attachment,
 * 4 content, 5 other, 6 malformed, 7 unscanned.
 */
public class QtLogrec extends BaseObject {
	/**
	 * Loaded once for the class and shared by all records.
	 */
	private static MessageResources qtRB = MessageResources.getMessageResources("imss6Qt");
	/**
	 * The order must match the flag positions in ruleType. Flags after the eighth have no text and
	 * are not shown by getRuleTypeStr.
	 */
	private static final String[] REASON_KEYS = { "qt.reason.virus", "qt.reason.spam", "qt.reason.size",
			"qt.reason.attachment", "qt.reason.content", "qt.reason.other", "qt.reason.malformed",
			"qt.reason.unscanned" };
	/** Sort fields, as QtQueryDAO numbers them: 0 time, 6 subject, 9 sender, 10 recipient. */
	private static final int SORT_TIME = 0;
	/**
	 * These numbers must match QtQueryDAO's sort fields. Any other field sorts by time.
	 */
	private static final int SORT_SUBJECT = 6;
	private static final int SORT_SENDER = 9;
	private static final int SORT_RECIPIENT = 10;

	private int tableId;
	private int policyEventId;
	private String timeStr;
	private long timestamp;
	private String sender;
	private String recipient;
	private String subject;
	private float size;
	private String attachName;
	private String id;
	private String originalMsgId;
	private int scannerID;
	private String scanner;
	private String scannerIP;
	private String ruleName;
	private int areaID;
	private String ruleType = "";
	private int dtasStatus;
	private boolean isSpam;
	private boolean isQT;

	/** Identifies the record among all split tables: "table id-event id". */
	public String getUniqueId() {
		// For example, table 3 and event 1207 give "3-1207".
		return tableId + "-" + policyEventId;
	}

	/**
	 * True when this record comes before other in ascending order of the sort field (a null text
	 * comes first; texts compare ignoring case).
	 */
	public boolean littleThan(QtLogrec other, int sortField) {
		switch (sortField) {
		case SORT_SUBJECT:
			return compareText(subject, other.subject) < 0;
		case SORT_SENDER:
			return compareText(sender, other.sender) < 0;
		case SORT_RECIPIENT:
			return compareText(recipient, other.recipient) < 0;
		case SORT_TIME:
		default:
			// Strict comparison, so two equal times give false both ways. QtLogs' descending sort
			// takes the last of equal records because of this.
			return timestamp < other.timestamp;
		}
	}

	private static int compareText(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareToIgnoreCase(b);
	}

	/** The reasons whose flag is set, in the locale, separated by ", ". */
	public String getRuleTypeStr(Locale locale) {
		StringBuffer buf = new StringBuffer();
		// Stops at the shorter of ruleType and REASON_KEYS. Any character other than '1' counts as
		// not set.
		for (int i = 0; i < REASON_KEYS.length && i < ruleType.length(); i++) {
			if (ruleType.charAt(i) == '1') {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				// A null locale falls back to the localVal this record inherits from BaseObject.
				buf.append(qtRB.getMessage(locale == null ? localVal : locale, REASON_KEYS[i]));
			}
		}
		return buf.toString();
	}

	/**
	 * The reason flags; callers read positions up to 15, so the array is padded with '0' to at
	 * least 16 entries.
	 */
	public char[] getRuleType() {
		// "101" becomes "1010000000000000". A flag string longer than 16 characters is returned
		// whole.
		StringBuffer buf = new StringBuffer(ruleType);
		while (buf.length() < 16) {
			buf.append('0');
		}
		return buf.toString().toCharArray();
	}

	public void setRuleType(String ruleType) {
		// Null is stored as "" so the reason methods need no null check.
		this.ruleType = ruleType == null ? "" : ruleType;
	}

	/** The size in bytes, KB or MB with one decimal. */
	public String getSizeStr() {
		DecimalFormat f = new DecimalFormat("0.0");
		// 1023 gives "1023 B", 1536 gives "1.5 KB", and 1048576 gives "1.0 MB". The decimal
		// separator follows the default locale, not the record's.
		if (size < 1024) {
			return ((int) size) + " B";
		}
		if (size < 1024 * 1024) {
			return f.format(size / 1024) + " KB";
		}
		return f.format(size / (1024 * 1024)) + " MB";
	}

	public int getSize() {
		// Any fraction of the size is dropped.
		return (int) size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public int getPolicyEventId() {
		return policyEventId;
	}

	public void setPolicyEventId(int policyEventId) {
		this.policyEventId = policyEventId;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOriginalMsgId() {
		return originalMsgId;
	}

	public void setOriginalMsgId(String originalMsgId) {
		this.originalMsgId = originalMsgId;
	}

	public int getScannerID() {
		return scannerID;
	}

	public void setScannerID(int scannerID) {
		this.scannerID = scannerID;
	}

	public String getScanner() {
		return scanner;
	}

	public void setScanner(String scanner) {
		this.scanner = scanner;
	}

	public String getScannerIP() {
		return scannerIP;
	}

	public void setScannerIP(String scannerIP) {
		this.scannerIP = scannerIP;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public int getAreaID() {
		return areaID;
	}

	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}

	public int getDtasStatus() {
		return dtasStatus;
	}

	public boolean isIsSpam() {
		return isSpam;
	}

	public void setIsSpam(boolean isSpam) {
		this.isSpam = isSpam;
	}

	public boolean isIsQT() {
		return isQT;
	}

	public void setIsQT(boolean isQT) {
		this.isQT = isQT;
	}
}
