package com.pelsavio.imss.ui.modelobjects.system;

import java.io.Serializable;

/**
 * One host's installed versions, and whether the uploaded patch may be applied to it.
 */
public class PatchCurrentStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	private int scannerID;
	private String hostname;
	/**
	 * The raw is_master column value as read by PatchInfoDAO.
	 */
	private int isMaster;
	private String appVersion;
	private String osVersion;
	/**
	 * Not set by the constructor, so it is false until setEnable is called.
	 */
	private boolean enable;

	/**
	 * Package-private. PatchInfoDAO builds one per host row.
	 */
	PatchCurrentStatus(int scannerID, String hostname, int isMaster, String appVersion, String osVersion) {
		this.scannerID = scannerID;
		this.hostname = hostname;
		this.isMaster = isMaster;
		this.appVersion = appVersion;
		this.osVersion = osVersion;
	}

	public int getScannerID() { return scannerID; }
	public String getHostname() { return hostname; }
	public int getIsMaster() { return isMaster; }
	public String getAppVersion() { return appVersion; }
	public String getOsVersion() { return osVersion; }

	/** The installed version of a patch type: 1 application, 2 operating system. */
	public String getVerByType(int type) {
		// Every type other than 2 returns the application version, including 0 when no package is
		// loaded.
		return type == 2 ? osVersion : appVersion;
	}

	public boolean isEnable() { return enable; }
	public void setEnable(boolean enable) { this.enable = enable; }
}
