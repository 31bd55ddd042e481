package com.pelsavio.imss.ui.modelobjects.quarantines;

/**
 * Native entry points of the end-user quarantine engine: its settings, the distribution-list entry
 * keys (authentication codes that let a member maintain a distribution list's quarantine) and the
 * notice mail. Every method returns 0 on success. Times passed in are seconds since 1970.
 */
public class EuqBE {
	/**
	 * EuqGlobalSetting has no setters, so this call writes its private fields directly. Renaming
	 * or retyping those fields breaks it, and the same holds for EuqDlEntryKeys in the key calls.
	 */
	public native static int getEuqSettings(EuqGlobalSetting setting);

	/** Stores a new authentication code for distributionList, applied for by submitter. */
	public native static int insertDlEntryKeys(int tableID, String distributionList, String submitter,
			String authenticationCode, long submitTime, long expiredTime);

	/** Fills keys with the entry of that code; leaves its distribution list empty when there is none. */
	public native static int getDlEntryKeysForLogin1(int tableID, String distributionList, String submitter,
			String authenticationCode, EuqDlEntryKeys keys);

	/** Fills keys with the entry whose maintaining state is maintaining (empty when there is none). */
	public native static int getDlEntryKeysForLogin2(int tableID, String distributionList, boolean maintaining,
			EuqDlEntryKeys keys);

	/** Marks the code as used and its submitter as the one now maintaining the list. */
	public native static int updateDlEntryKeysForLogin(int tableID, String distributionList, String submitter,
			String authenticationCode);

	/** Deletes the entries whose maintaining state is maintaining. */
	public native static int deleteDlEntryKeysForLogin(int tableID, String distributionList, boolean maintaining);

	/** Records a heartbeat of the maintaining session that logged in with that code. */
	public native static int updateDlEntryKeysForMaintain(int tableID, String distributionList, String submitter,
			String authenticationCode, long heartbeatTime);

	public native static int sendDlNotificationEmail(int userID, String sender, String recipient, String subject,
			String content);
}
