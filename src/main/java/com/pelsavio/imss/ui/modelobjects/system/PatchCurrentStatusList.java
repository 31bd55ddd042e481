package com.pelsavio.imss.ui.modelobjects.system;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every host's installed versions, with the type and build of the uploaded patch to compare them to.
 */
public class PatchCurrentStatusList implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<PatchCurrentStatus> infoList = new ArrayList<PatchCurrentStatus>();
	/**
	 * Stays 0 and "" when no package is uploaded, because PatchInfoDAO sets them only after a
	 * successful package read.
	 */
	private int latestPatchType;
	private String latestPatchVer = "";

	public ArrayList<PatchCurrentStatus> getInfoList() { return infoList; }
	public int getLatestPatchType() { return latestPatchType; }
	/**
	 * Package-private setters. Only PatchInfoDAO fills these.
	 */
	void setLatestPatchType(int latestPatchType) { this.latestPatchType = latestPatchType; }
	public String getLatestPatchVer() { return latestPatchVer; }
	void setLatestPatchVer(String latestPatchVer) { this.latestPatchVer = latestPatchVer; }
}
