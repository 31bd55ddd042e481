package com.pelsavio.imss.ui.modelobjects.quarantines;

/**
 * One distribution-list entry key (filled by the native EuqBE calls): the list, who applied for the
 * code, the code, whether it was used to log in, and its expiry and last heartbeat in milliseconds
 * since 1970. An empty distribution list means no entry was found.
 */
public class EuqDlEntryKeys {
	/**
	 * Starts empty so that an entry the engine does not fill reads as "not found", as the class
	 * comment says.
	 */
	private String distributionList = "";
	private String submitter = "";
	private String authenticationCode = "";
	private boolean logined;
	private long expiredTime;
	private long heartbeatTime;

	public String getDistributionList() {
		return distributionList;
	}

	public String getSubmitter() {
		return submitter;
	}

	public String getAuthenticationCode() {
		return authenticationCode;
	}

	public boolean isLogined() {
		return logined;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public long getHeartbeatTime() {
		return heartbeatTime;
	}
}
