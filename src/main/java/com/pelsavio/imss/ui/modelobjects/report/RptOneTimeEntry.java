package com.pelsavio.imss.ui.modelobjects.report;

/**
 * One one-time report result: its id and the path of its CSV file.
 */
public class RptOneTimeEntry {
	private String id;
	private String rptCSVPath;

	/**
	 * Both values are stored as given; null is not checked.
	 */
	public RptOneTimeEntry(String id, String rptCSVPath) {
		this.id = id;
		this.rptCSVPath = rptCSVPath;
	}

	public String getId() {
		return id;
	}

	public String getRptCSVPath() {
		return rptCSVPath;
	}
}
