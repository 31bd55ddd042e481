package com.pelsavio.imss.ui.modelobjects.quarantines;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.ipfilter.BaseList;

import java.text.DateFormat;
import java.util.Date;

/**
 * A message waiting in a scanner's deferred (delivery retry) queue for one recipient: why its
 * delivery was put off and since when. The detail view fills reasonList with one DeferredMail per
 * recipient of the message.
 */
public class DeferredMail extends BaseObject {
	private String msgId = "";
	private int scannerId;
	private String scannerName = "";
	private String sender = "";
	private String rcpt = "";
	private String reason = "";
	private Date arriveTime;
	/**
	 * Created empty, so getReasonList never returns null.
	 */
	private BaseList reasonList = new BaseList();

	/** The recipients of the message with their reasons (detail view). */
	public BaseList getReasonList() {
		return reasonList;
	}

	/** The arrival time in the locale's short date and medium time form, or "" when unknown. */
	public String getArriveTimeStr() {
		if (arriveTime == null) {
			return "";
		}
		// A new formatter per call, since DateFormat instances are not thread-safe; the pattern
		// follows localVal.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, localVal).format(arriveTime);
	}

	/** The value that names this message in a selection: "scanner id:message id". */
	public String getKey() {
		// Example: scanner 3 and message "A1:B" give "3:A1:B"; the scanner id is the part before
		// the first colon.
		return scannerId + ":" + msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getScannerId() {
		return scannerId;
	}

	public void setScannerId(int scannerId) {
		this.scannerId = scannerId;
	}

	public String getScannerName() {
		return scannerName;
	}

	public void setScannerName(String scannerName) {
		// Null becomes "", unlike the other setters, which store the value as given.
		this.scannerName = scannerName == null ? "" : scannerName;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRcpt() {
		return rcpt;
	}

	public void setRcpt(String rcpt) {
		this.rcpt = rcpt;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(Date arriveTime) {
		this.arriveTime = arriveTime;
	}
}
