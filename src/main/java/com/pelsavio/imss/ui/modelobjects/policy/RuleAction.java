package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The actions of a rule (or of one virus category): one intercept action and any number of
 * further actions, each a code:
 * intercept 1 delete, 2 quarantine, 3 change recipient, 11 hand off, 15 deliver (no intercept);
 * further 0 archive, 4 delete attachment, 7 tag subject, 8 insert stamp, 9 BCC, 10 notify,
 * 12 postpone, 17 insert safe stamp, 18 X-header, 21 encrypt.
 *
 * In the value the actions are records "enabled;priority;type;length;blob;" (length in UTF-8
 * bytes); serializeActionField writes them (with the record count in front when asked),
 * parseActionField reads "count;" and the records. selectedActions has one slot per code (the
 * code's slot holds the code as a string, or ""), except that code 4 lives in slot 0 and code 0
 * in slot 4: RuleVirus marks a virus action by writing "4" into slot 0.
 */
public class RuleAction extends BaseObject {
	public static final String INTERCEPT_DELIVER = "15";
	private static final int SLOTS = 22;
	private static final int[] INTERCEPTS = { 1, 2, 3, 11, 15 };
	/** Actions a POP3 rule can't take (the mail is already delivered): anything but deliver, 4, 7, 8, 10, 18. */
	private static final int[] NON_POP3 = { 0, 9, 12, 17, 21 };

	/** One slot per action code, see the class comment. */
	public String[] selectedActions = new String[SLOTS];

	private String intercept;
	private String selectedQuarantine;
	private String selectedArchive;
	private String selectedStamp;
	private String changedRecp;
	private String handoffHost;
	private String handoffPort;
	private String bccAddr;
	private String tagString;
	private boolean noTagSignedMsg;
	private String deleteAttchType;
	private String postponeHour;
	private String postponeMinute;
	private String batvRejectAction;
	private ArrayList notifyList = new ArrayList();
	private String integrityErrorString = "";

	public RuleAction() {
		clear();
	}

	public void clear() {
		for (int i = 0; i < SLOTS; i++) {
			selectedActions[i] = "";
		}
		intercept = INTERCEPT_DELIVER;
		selectedQuarantine = "";
		selectedArchive = "";
		selectedStamp = "";
		changedRecp = "";
		handoffHost = "";
		handoffPort = "25";
		bccAddr = "";
		tagString = "";
		noTagSignedMsg = true;
		deleteAttchType = "deleteAll";
		postponeHour = "0";
		postponeMinute = "0";
		batvRejectAction = "off";
		notifyList.clear();
		integrityErrorString = "";
	}

	/**
	 * Swaps slots 0 and 4 and leaves every other code in its own slot; applying it twice gives the
	 * code back.
	 */
	private static int slotOf(int code) {
		if (code == 4) {
			return 0;
		}
		if (code == 0) {
			return 4;
		}
		return code;
	}

	private static boolean isIntercept(int code) {
		for (int i = 0; i < INTERCEPTS.length; i++) {
			if (INTERCEPTS[i] == code) {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 stands for "no action" everywhere: blank, null or non-numeric text.
	 */
	private static int code(String s) {
		if (s == null || s.trim().length() == 0) {
			return -1;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public boolean isSelected(int code) {
		for (int i = 0; i < selectedActions.length; i++) {
			if (code(selectedActions[i]) == code) {
				return true;
			}
		}
		return false;
	}

	public String[] getSelectedActions() {
		return selectedActions;
	}

	/**
	 * Takes the chosen codes in any order and puts each into its slot; an intercept code among
	 * them becomes the intercept action. Null or empty entries are skipped.
	 */
	public void setSelectedActions(String[] actions) {
		String[] slots = new String[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			slots[i] = "";
		}
		if (actions != null) {
			for (int i = 0; i < actions.length; i++) {
				int c = code(actions[i]);
				// Codes outside 0..21 are dropped. If several intercept codes are given the last
				// wins. If none is given, the current intercept is kept.
				if (c < 0 || c >= SLOTS) {
					continue;
				}
				if (isIntercept(c)) {
					intercept = Integer.toString(c);
				} else {
					slots[slotOf(c)] = Integer.toString(c);
				}
			}
		}
		// A new array is assigned, so an array handed out earlier by getSelectedActions is not
		// changed.
		selectedActions = slots;
	}

	public String getIntercept() {
		return intercept;
	}

	public void setIntercept(String intercept) {
		// Null or non-numeric input falls back to deliver. Other numbers are stored as given and
		// rejected later by checkIntegrity.
		this.intercept = intercept == null || code(intercept) < 0 ? INTERCEPT_DELIVER : intercept.trim();
	}

	public String getSelectedQuarantine() {
		return selectedQuarantine;
	}

	public void setSelectedQuarantine(String selectedQuarantine) {
		this.selectedQuarantine = nz(selectedQuarantine);
	}

	public String getSelectedArchive() {
		return selectedArchive;
	}

	public void setSelectedArchive(String selectedArchive) {
		this.selectedArchive = nz(selectedArchive);
	}

	public String getSelectedStamp() {
		return selectedStamp;
	}

	public void setSelectedStamp(String selectedStamp) {
		this.selectedStamp = nz(selectedStamp);
	}

	public String getChangedRecp() {
		return changedRecp;
	}

	public void setChangedRecp(String changedRecp) {
		this.changedRecp = nz(changedRecp);
	}

	public String getHandoffHost() {
		return handoffHost;
	}

	public void setHandoffHost(String handoffHost) {
		this.handoffHost = nz(handoffHost);
	}

	public String getHandoffPort() {
		return handoffPort;
	}

	public void setHandoffPort(String handoffPort) {
		this.handoffPort = nz(handoffPort);
	}

	public String getBccAddr() {
		return bccAddr;
	}

	public void setBccAddr(String bccAddr) {
		this.bccAddr = nz(bccAddr);
	}

	public String getTagString() {
		return tagString;
	}

	public void setTagString(String tagString) {
		this.tagString = nz(tagString);
	}

	public boolean getNoTagSignedMsg() {
		return noTagSignedMsg;
	}

	public void setNoTagSignedMsg(boolean noTagSignedMsg) {
		this.noTagSignedMsg = noTagSignedMsg;
	}

	/** "deleteAll" or "deleteMatch". */
	public String getDeleteAttchType() {
		return deleteAttchType;
	}

	public void setDeleteAttchType(String deleteAttchType) {
		this.deleteAttchType = nz(deleteAttchType);
	}

	public String getPostponeHour() {
		return postponeHour;
	}

	public void setPostponeHour(String postponeHour) {
		this.postponeHour = nz(postponeHour);
	}

	public String getPostponeMinute() {
		return postponeMinute;
	}

	public void setPostponeMinute(String postponeMinute) {
		this.postponeMinute = nz(postponeMinute);
	}

	/** "on" or "off"; kept as an MTA setting, not in the rule's value. */
	public String getBatvRejectAction() {
		return batvRejectAction;
	}

	public void setBatvRejectAction(String batvRejectAction) {
		this.batvRejectAction = batvRejectAction;
	}

	/** The notifications the notify action sends (Notification objects, or their ids as read back). */
	public ArrayList getNotifyList() {
		return notifyList;
	}

	public void setNotifyList(ArrayList list) {
		// The given list is copied, while getNotifyList returns the live list.
		notifyList = new ArrayList();
		if (list != null) {
			notifyList.addAll(list);
		}
	}

	public String getIntegrityErrorString() {
		return integrityErrorString;
	}

	/**
	 * The action the rule list shows: the intercept action unless it is "deliver"; then the first
	 * further action (slot order, so a virus action 4 comes first); 15 when there is none.
	 */
	public int getShownAction() {
		int ic = code(intercept);
		if (ic >= 0 && ic != 15) {
			return ic;
		}
		for (int i = 0; i < selectedActions.length; i++) {
			int c = code(selectedActions[i]);
			if (c >= 0) {
				return c;
			}
		}
		return 15;
	}

	/** True when more than one action is taken (a non-deliver intercept counts as one). */
	public boolean isHasMultiActions() {
		// Any intercept but 15, including one that doesn't parse, counts as one action.
		int n = code(intercept) == 15 ? 0 : 1;
		for (int i = 0; i < selectedActions.length; i++) {
			if (code(selectedActions[i]) >= 0) {
				n++;
			}
		}
		return n > 1;
	}

	public boolean isNonePOP3SettingChecked() {
		// Any intercept other than deliver makes the rule unfit for POP3.
		if (code(intercept) != 15) {
			return true;
		}
		for (int i = 0; i < NON_POP3.length; i++) {
			if (isSelected(NON_POP3[i])) {
				return true;
			}
		}
		return false;
	}

	/** Drops what a POP3 rule can't do: the intercept becomes "deliver", the other actions go. */
	public void adjustForPOP3Rule() {
		intercept = INTERCEPT_DELIVER;
		for (int i = 0; i < NON_POP3.length; i++) {
			// slotOf is needed here because code 0 lives in slot 4. Codes 4, 7, 8, 10 and 18 are
			// kept.
			selectedActions[slotOf(NON_POP3[i])] = "";
		}
	}

	/** Checks that every chosen action has what it needs; the message goes to getIntegrityErrorString. */
	public boolean checkIntegrity(Locale locale) {
		// Checks stop at the first failure, so their order decides which message is shown.
		integrityErrorString = "";
		int ic = code(intercept);
		if (!isIntercept(ic)) {
			return fail(locale, "errors.ruleAction.invalidIntercept");
		}
		if (ic == 2 && selectedQuarantine.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.noQuarantine");
		}
		if (ic == 3 && changedRecp.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.emptyRecipient");
		}
		if (ic == 11) {
			int port = code(handoffPort);
			// The port must parse as 1..65535.
			if (handoffHost.trim().length() == 0 || port < 1 || port > 65535) {
				return fail(locale, "errors.ruleAction.invalidHandoff");
			}
		}
		if (isSelected(0) && selectedArchive.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.noArchive");
		}
		if (isSelected(7) && tagString.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.emptyTag");
		}
		if (isSelected(8) && selectedStamp.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.noStamp");
		}
		if (isSelected(9) && bccAddr.trim().length() == 0) {
			return fail(locale, "errors.ruleAction.emptyBcc");
		}
		if (isSelected(10) && notifyList.size() == 0) {
			return fail(locale, "errors.ruleAction.noNotification");
		}
		if (isSelected(12)) {
			int h = code(postponeHour);
			int m = code(postponeMinute);
			// The hour must be 0..23 and the minute 0..59.
			if (h < 0 || h > 23 || m < 0 || m > 59) {
				return fail(locale, "errors.ruleAction.invalidPostpone");
			}
		}
		return true;
	}

	private boolean fail(Locale locale, String key) {
		integrityErrorString = errorsRB.getMessage(locale, key);
		return false;
	}

	/**
	 * Appends this object's action records, with the given priority, to value. With withCount the
	 * record count comes first ("count;records"); num, when given, receives the count.
	 */
	public String serializeActionField(String value, int priority, boolean withCount, int[] num) {
		StringBuffer records = new StringBuffer();
		int count = 0;
		int ic = code(intercept);
		if (ic < 0) {
			// An intercept that doesn't parse is written as deliver.
			ic = 15;
		}
		String blob;
		switch (ic) {
		case 2:
			blob = selectedQuarantine;
			break;
		case 3:
			blob = changedRecp;
			break;
		case 11:
			blob = handoffHost + ":" + handoffPort;
			break;
		default:
			blob = "";
		}
		// The intercept record is always written first, so count is at least 1. Further records
		// follow in slot order, so code 4 comes before code 0.
		appendRecord(records, priority, ic, blob);
		count++;
		for (int i = 0; i < selectedActions.length; i++) {
			int c = code(selectedActions[i]);
			if (c < 0) {
				continue;
			}
			switch (c) {
			case 0:
				blob = selectedArchive;
				break;
			case 4:
				blob = deleteAttchType;
				break;
			case 7:
				blob = (noTagSignedMsg ? "1" : "0") + tagString;
				break;
			case 8:
			case 17:
				blob = selectedStamp;
				break;
			case 9:
				blob = bccAddr;
				break;
			case 10:
				blob = notifyIds();
				break;
			case 12:
				blob = postponeHour + ":" + postponeMinute;
				break;
			default:
				blob = "";
			}
			appendRecord(records, priority, c, blob);
			count++;
		}
		if (num != null && num.length > 0) {
			num[0] = count;
		}
		// With withCount, a deliver intercept, priority 5 and tag "X" with noTagSignedMsg set give
		// value + "2;1;5;15;0;;1;5;7;2;1X;".
		return value + (withCount ? count + ";" : "") + records.toString();
	}

	private static void appendRecord(StringBuffer sb, int priority, int type, String blob) {
		String b = blob == null ? "" : blob;
		// The length field is UTF-8 bytes to match utf8Head on reading. For example, blob "é" is
		// written as "1;5;0;2;é;".
		sb.append("1;").append(priority).append(';').append(type).append(';').append(utf8Length(b)).append(';')
				.append(b).append(';');
	}

	/** The ids of the notify list, comma-joined; list items are Notification objects (getId()) or ids. */
	private String notifyIds() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < notifyList.size(); i++) {
			Object o = notifyList.get(i);
			String id;
			// Items with no callable getId are logged and left out, so the written id list can be
			// shorter than notifyList.
			if (o instanceof Number || o instanceof String) {
				id = o.toString();
			} else {
				try {
					Method m = o.getClass().getMethod("getId");
					id = String.valueOf(m.invoke(o));
				} catch (Exception e) {
					debugLog.error("notification without id: " + o);
					continue;
				}
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/**
	 * Reads "count;" and that many records and returns the rest of the string, or null when the
	 * field is malformed. Earlier actions are cleared first.
	 */
	public String parseActionField(String str) {
		String left = str;
		clear();
		intercept = INTERCEPT_DELIVER;
		try {
			int index = left.indexOf(';');
			int count = Integer.parseInt(left.substring(0, index));
			left = left.substring(index + 1);
			for (int i = 0; i < count; i++) {
				index = left.indexOf(';');
				left = left.substring(index + 1); // enabled
				index = left.indexOf(';');
				left = left.substring(index + 1); // priority
				index = left.indexOf(';');
				int type = Integer.parseInt(left.substring(0, index));
				left = left.substring(index + 1);
				index = left.indexOf(';');
				int length = Integer.parseInt(left.substring(0, index));
				left = left.substring(index + 1);
				// The blob is cut by its UTF-8 byte length, not at the next ';', so a blob may
				// itself contain ';'. For example, length 3 over "aé;b;" takes "aé" (1 + 2 bytes).
				String blob = utf8Head(left, length);
				left = left.substring(blob.length());
				// After the blob exactly one ';' must follow; otherwise the length disagreed with
				// the text and the whole field is rejected.
				if (left.length() == 0 || left.charAt(0) != ';') {
					debugLog.error("action record of type " + type + " not closed by ';'");
					return null;
				}
				left = left.substring(1);
				applyRecord(type, blob);
			}
			return left;
		} catch (RuntimeException e) {
			debugLog.error("parse action field failed: " + e);
			return null;
		}
	}

	private void applyRecord(int type, String blob) {
		if (isIntercept(type)) {
			intercept = Integer.toString(type);
			if (type == 2) {
				selectedQuarantine = blob;
			} else if (type == 3) {
				changedRecp = blob;
			} else if (type == 11) {
				// The port is taken after the last ':', so "::1:25" gives host "::1" and port
				// "25". Without a ':' the port is left empty.
				int colon = blob.lastIndexOf(':');
				handoffHost = colon < 0 ? blob : blob.substring(0, colon);
				handoffPort = colon < 0 ? "" : blob.substring(colon + 1);
			}
			return;
		}
		if (type < 0 || type >= SLOTS) {
			return;
		}
		// Codes 0..21 only; intercept codes returned earlier.
		selectedActions[slotOf(type)] = Integer.toString(type);
		switch (type) {
		case 0:
			selectedArchive = blob;
			break;
		case 4:
			deleteAttchType = blob;
			break;
		case 7:
			// The first blob character is the no-tag-signed flag written by serializeActionField.
			// For example, "1Spam" gives true and tag "Spam".
			noTagSignedMsg = blob.startsWith("1");
			tagString = blob.length() > 0 ? blob.substring(1) : "";
			break;
		case 8:
		case 17:
			selectedStamp = blob;
			break;
		case 9:
			bccAddr = blob;
			break;
		case 10:
			notifyList.clear();
			String[] ids = blob.split(",");
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].trim().length() > 0) {
					// A non-numeric id throws here, and parseActionField then returns null for the
					// whole field.
					notifyList.add(notificationOrId(Integer.parseInt(ids[i].trim())));
				}
			}
			break;
		case 12:
			int colon = blob.indexOf(':');
			postponeHour = colon < 0 ? blob : blob.substring(0, colon);
			// For "7:30" this gives hour "7" and minute "30". A blob without ':' is all hour, and
			// minute "0".
			postponeMinute = colon < 0 ? "0" : blob.substring(colon + 1);
			break;
		default:
			break;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	static int utf8Length(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so the char count is only a fallback.
			return s.length();
		}
	}

	/** The longest head of s whose UTF-8 form has at most bytes bytes. */
	static String utf8Head(String s, int bytes) {
		// Counts bytes per code point, so a character outside the BMP (two chars, four bytes) is
		// either taken whole or not at all. For example, 2 bytes of "aéb" give "a", since "é"
		// would make 3.
		int n = 0;
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			if (n + len > bytes) {
				break;
			}
			n += len;
			i += Character.charCount(cp);
		}
		return s.substring(0, i);
	}

	// == the notify list is read back as the stored Notification templates ==

	/** The stored notification template with this id, or the id itself when there is none. */
	private static Object notificationOrId(int id) {
		Notification n = NotificationDAO.getNotification(id);
		// An id with no stored template stays an Integer, which notifyIds writes back unchanged.
		return n == null ? (Object) Integer.valueOf(id) : n;
	}
}
