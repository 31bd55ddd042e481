package com.pelsavio.imss.ui.policy;

import java.util.ArrayList;

/**
 * The anti-spoof screen's working list of trusted internal addresses (session "antiSpoof"): single
 * IPs ("10.1.1.1") and networks ("10.1.0.0:255.255.0.0"). It is a copy of the rule's list, so
 * adds and removes stay out of the rule until save.
 */
public class AntiSpoofSettings {
	private ArrayList<String> trustedIntIPList = new ArrayList<String>();

	/**
	 * Returns the live list, not a copy; changes a caller makes to it edit this working copy
	 * directly.
	 */
	public ArrayList<String> getTrustedIntIPList() {
		return trustedIntIPList;
	}

	/** Takes a copy of list (null gives an empty list). */
	public void setTrustedIntIPList(ArrayList<String> list) {
		trustedIntIPList = new ArrayList<String>();
		if (list != null) {
			trustedIntIPList.addAll(list);
		}
	}

	/** Adds the address once; an address already listed is not added again. */
	public void addIP(String ip) {
		if (ip != null && ip.length() > 0 && !trustedIntIPList.contains(ip)) {
			trustedIntIPList.add(ip);
		}
	}

	/**
	 * An address that is not listed leaves the list unchanged; only the first equal entry is
	 * removed.
	 */
	public void removeIP(String ip) {
		trustedIntIPList.remove(ip);
	}
}
