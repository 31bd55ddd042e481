package com.pelsavio.imss.ui.modelobjects.summary;

/**
 * One scanner's system state as SummaryDAO.GetScannerSysInfo reads it: CPU and memory use in
 * percent, mail delivered and deferred, queue and data partition use, and the warning thresholds.
 * -1 marks a value whose sample is stale.
 */
public class ScannerSysInfo {
	private int scannerID;
	private String scannerName;
	private boolean isMaster;
	/**
	 * Usage is a fractional percent such as 37.5, while the warning thresholds are whole percents.
	 * A stale -1 compares below any threshold of 0 or more.
	 */
	private float usageCPU;
	private float usageMemory;
	private int warnCPU;
	private int warnMemory;
	private int deliveryMail;
	private int deferredMail;
	/**
	 * The percent, size and available figures are stored as given. None is derived from the others
	 * here, so they need not agree.
	 */
	private int queuePercent;
	private int queueSize;
	private int queueAvail;
	private int queuePartWarn;
	private int dataPercent;
	private int dataSize;
	private int dataAvail;
	private int dataPartWarn;

	public int getScannerID() {
		return scannerID;
	}

	public void setScannerID(int val) {
		scannerID = val;
	}

	public void setScannerName(String val) {
		scannerName = val;
	}

	public void setIsMaster(boolean val) {
		isMaster = val;
	}

	public void setUsageCPU(float val) {
		usageCPU = val;
	}

	public void setUsageMemory(float val) {
		usageMemory = val;
	}

	public void setWarnCPU(int val) {
		warnCPU = val;
	}

	public void setWarnMemory(int val) {
		warnMemory = val;
	}

	public void setDeliveryMail(int val) {
		deliveryMail = val;
	}

	public void setDeferredMail(int val) {
		deferredMail = val;
	}

	public void setQueuePercent(int val) {
		queuePercent = val;
	}

	public void setQueueSize(int val) {
		queueSize = val;
	}

	public void setQueueAvail(int val) {
		queueAvail = val;
	}

	public void setQueuePartWarn(int val) {
		queuePartWarn = val;
	}

	public void setDataPercent(int val) {
		dataPercent = val;
	}

	public void setDataSize(int val) {
		dataSize = val;
	}

	public void setDataAvail(int val) {
		dataAvail = val;
	}

	public void setDataPartWarn(int val) {
		dataPartWarn = val;
	}
}
