package com.pelsavio.imss.ui.modelobjects.admin;

/**
 * One row of the administrator account list (AdminDAO.getAdminSummaryList): the account's id,
 * from which AdminDAO.queryAdmin reads the whole account.
 */
public class AdminSummary {
	/**
	 * Holds only the id; the rest of the account is read through queryAdmin with QUERY_BY_ID.
	 */
	private final int id;

	public AdminSummary(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
