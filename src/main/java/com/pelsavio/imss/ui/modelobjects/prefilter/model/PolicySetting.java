package com.pelsavio.imss.ui.modelobjects.prefilter.model;

/**
 * The prefilter policy of one domain, as PrefilterDAO.getDomainPolicy reads it.
 */
public class PolicySetting {
	/**
	 * Final: set once from the domain's rcpt_check value and never changed.
	 */
	private final boolean rcptCheck;

	public PolicySetting(boolean rcptCheck) {
		this.rcptCheck = rcptCheck;
	}

	/** Whether the domain's mail is checked against its list of valid recipients. */
	public boolean isRcptCheck() {
		return rcptCheck;
	}
}
