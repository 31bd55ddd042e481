package com.pelsavio.imss.ui.modelobjects.logs;

import java.util.Locale;

/**
 * One MTA (Postfix) log event: when, on which host, for which queue id, and what the MTA said.
 * Exported as CSV with the columns time, host, queue id and description.
 */
public class MtaLogRec extends LogRecBase {
	/**
	 * Epoch milliseconds. MtaLogs builds a Date from this value.
	 */
	private long timestamp;
	private String timeStr;
	private String host;
	private String queueId;
	private String desc;

	public MtaLogRec(long timestamp, String timeStr, String host, String queueId, String desc) {
		this.timestamp = timestamp;
		this.timeStr = timeStr;
		this.host = host;
		this.queueId = queueId;
		this.desc = desc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimeStr(String val) {
		timeStr = val;
	}

	/**
	 * timeStr is quoted as is, while the other fields go through transfer2CsvField. Each line ends
	 * in CRLF, as does getHead.
	 */
	public String getLine() {
		return "\"" + timeStr + "\"," + transfer2CsvField(host) + "," + transfer2CsvField(queueId) + ","
				+ transfer2CsvField(desc) + "\r\n";
	}

	public static String getHead(Locale loc) {
		return getLocaleMessage(logsRB, "query.mtaEvts.results.tmstmp", loc) + ","
				+ getLocaleMessage(logsRB, "query.mtaEvts.results.host", loc) + ","
				+ getLocaleMessage(logsRB, "query.mtaEvts.results.queueid", loc) + ","
				+ getLocaleMessage(logsRB, "query.mtaEvts.results.desc", loc) + "\r\n";
	}

	/**
	 * Whether this record sorts before target by sortField: 0 time, 1 queue id, 2 description
	 * (a missing value sorts first); any other field gives false.
	 */
	public boolean littleThan(MtaLogRec target, int sortField) {
		switch (sortField) {
		case 0:
			return timestamp < target.timestamp;
		case 1:
			return less(queueId, target.queueId);
		case 2:
			return less(desc, target.desc);
		default:
			return false;
		}
	}

	private static boolean less(String a, String b) {
		if (a == null) {
			return b != null;
		}
		// A non-null value never sorts before null, and two nulls count as equal.
		return b != null && a.compareTo(b) < 0;
	}
}
