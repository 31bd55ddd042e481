package com.pelsavio.imss.ui.modelobjects.summary;

import java.util.ArrayList;

/**
 * The scanners' system states (ScannerSysInfo entries) with the CPU and memory warning
 * thresholds and the refresh time read from the real-time settings.
 */
public class ScannerSysInfoList {
	/**
	 * getInfoList returns this list itself, so callers fill it in place. The list is untyped and
	 * holds ScannerSysInfo entries.
	 */
	private final ArrayList infoList = new ArrayList();
	private int cpuThreshold;
	private int memThreshold;
	private int refreshTime;

	public ArrayList getInfoList() {
		return infoList;
	}

	public int getCPUThreshold() {
		return cpuThreshold;
	}

	public void setCPUThreshold(int val) {
		cpuThreshold = val;
	}

	public int getMemThreshold() {
		return memThreshold;
	}

	public void setMemThreshold(int val) {
		memThreshold = val;
	}

	public void setRefreshTime(int val) {
		refreshTime = val;
	}
}
