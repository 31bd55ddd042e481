package com.pelsavio.imss.ui.modelobjects.report;

/**
 * One scheduled report result row (tb_report_result): id, name, type, status, ticket and the
 * paths of its HTML and CSV files.
 */
public class RptResultEntry {
	/**
	 * Every field is a String, including the id and status, and stays null until its setter runs.
	 * No getter substitutes a default.
	 */
	private String rptID;
	private String rptName;
	private String rptType;
	private String status;
	private String ticketID;
	private String rptHtmlPath;
	private String rptCSVPath;

	public String getRptID() {
		return rptID;
	}

	public void setRptID(String val) {
		rptID = val;
	}

	public String getRptName() {
		return rptName;
	}

	public void setRptName(String val) {
		rptName = val;
	}

	public void setRptType(String val) {
		rptType = val;
	}

	public void setStatus(String val) {
		status = val;
	}

	public void setTicketID(String val) {
		ticketID = val;
	}

	public void setRptHtmlPath(String val) {
		rptHtmlPath = val;
	}

	public String getRptCSVPath() {
		return rptCSVPath;
	}

	public void setRptCSVPath(String val) {
		rptCSVPath = val;
	}
}
