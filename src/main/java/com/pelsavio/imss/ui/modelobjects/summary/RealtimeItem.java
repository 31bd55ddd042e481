/*
 * Plain holder of int traffic totals: a filler calls the setters, and readers get back only the
 * incoming, outgoing and overall mail counts through the three getters.
 */
package com.pelsavio.imss.ui.modelobjects.summary;

/**
 * Totals of the real-time traffic over the chosen interval (all 12 time sections), filled by
 * SummaryDAO.GetMailTrafficInfo.
 */
public class RealtimeItem {
	/**
	 * Every counter starts at 0, so any total the filler leaves unset reads as zero.
	 */
	private int totalAttachment;
	private int totalBounced;
	private int totalContent;
	private int totalDHA;
	private int totalExcepiton;
	private int totalIncoming;
	private int totalMail;
	private int totalManual;
	private int totalNRS;
	private int totalOther;
	private int totalOutGoing;
	private int totalPhish;
	/**
	 * totalSize is an int like the counts and is stored exactly as the caller passes it, with no
	 * unit conversion here.
	 */
	private int totalSize;
	private int totalSpam;
	private int totalSpamFox;
	private int totalSpyware;
	private int totalVirus;
	private int totalVirusFox;

	/**
	 * Setters store the value without checks, so negative numbers are kept as given.
	 */
	public void setTotalAttachment(int val) {
		totalAttachment = val;
	}

	public void setTotalBounced(int val) {
		totalBounced = val;
	}

	public void setTotalContent(int val) {
		totalContent = val;
	}

	public void setTotalDHA(int val) {
		totalDHA = val;
	}

	public void setTotalExcepiton(int val) {
		totalExcepiton = val;
	}

	/**
	 * Getters return the stored values unchanged; no total is derived from the others, so
	 * totalMail need not equal incoming plus outgoing.
	 */
	public int getTotalIncoming() {
		return totalIncoming;
	}

	public void setTotalIncoming(int val) {
		totalIncoming = val;
	}

	public int getTotalMail() {
		return totalMail;
	}

	public void setTotalMail(int val) {
		totalMail = val;
	}

	public void setTotalManual(int val) {
		totalManual = val;
	}

	public void setTotalNRS(int val) {
		totalNRS = val;
	}

	public void setTotalOther(int val) {
		totalOther = val;
	}

	public int getTotalOutGoing() {
		return totalOutGoing;
	}

	public void setTotalOutGoing(int val) {
		totalOutGoing = val;
	}

	public void setTotalPhish(int val) {
		totalPhish = val;
	}

	public void setTotalSize(int val) {
		totalSize = val;
	}

	public void setTotalSpam(int val) {
		totalSpam = val;
	}

	public void setTotalSpamFox(int val) {
		totalSpamFox = val;
	}

	public void setTotalSpyware(int val) {
		totalSpyware = val;
	}

	public void setTotalVirus(int val) {
		totalVirus = val;
	}

	public void setTotalVirusFox(int val) {
		totalVirusFox = val;
	}
}
