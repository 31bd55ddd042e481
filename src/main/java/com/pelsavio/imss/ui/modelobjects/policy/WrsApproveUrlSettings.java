package com.pelsavio.imss.ui.modelobjects.policy;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The web reputation approved-URL list as edited on its screen (session "wrsApproveUrlSetting"):
 * hosts or IP addresses whose URLs are never rated, at most 5000, each once (compared without
 * regard to case). WrsApproveUrlDAO loads and stores it; hasChanged tells whether it differs from
 * what was loaded.
 */
public class WrsApproveUrlSettings {
	public static final int MAX_URLS = 5000;

	private ArrayList<String> wrsApproveUrlList = new ArrayList<String>();
	private boolean hasChanged;

	public ArrayList<String> getWrsApproveUrlList() {
		return wrsApproveUrlList;
	}

	public boolean isHasChanged() {
		return hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	/**
	 * Adds one URL: 0 added, -1 the list is full, -2 it is listed already. One typed on the screen
	 * (fromImport false) goes to the top of the list, where the admin sees it; imported ones are
	 * appended in file order.
	 */
	public int addApprovedUrl(String url, boolean fromImport) {
		// Blank input is reported as -2, the same as a duplicate.
		if (url == null || url.trim().length() == 0) {
			return -2;
		}
		url = url.trim();
		// Duplicates are tested before the size, so a listed URL gives -2 even when the list is
		// full.
		for (String u : wrsApproveUrlList) {
			if (u.equalsIgnoreCase(url)) {
				return -2;
			}
		}
		if (wrsApproveUrlList.size() >= MAX_URLS) {
			return -1;
		}
		if (fromImport) {
			wrsApproveUrlList.add(url);
		} else {
			wrsApproveUrlList.add(0, url);
		}
		// hasChanged is not set here or in delApprovedUrl; the caller marks the change.
		return 0;
	}

	/** Removes the selected URLs: 0 when at least one was removed, -1 when none was listed. */
	public int delApprovedUrl(String[] urls) {
		boolean removed = false;
		for (int i = 0; urls != null && i < urls.length; i++) {
			// List.remove matches by equals, so a URL must be given exactly as listed; only its
			// first occurrence goes.
			if (wrsApproveUrlList.remove(urls[i])) {
				removed = true;
			}
		}
		return removed ? 0 : -1;
	}

	public void clearApproveList() {
		wrsApproveUrlList.clear();
	}

	/** Sorts the list by name, without regard to case. */
	public void sortWrsApproveUrlList() {
		// Collections.sort is stable, so entries equal but for case keep their order.
		Collections.sort(wrsApproveUrlList, String.CASE_INSENSITIVE_ORDER);
	}

	/** One line for the debug log: the changed flag and the URLs. */
	public String print() {
		return "WrsApproveUrlSettings[changed=" + hasChanged + ", " + wrsApproveUrlList.size() + " urls: "
				+ wrsApproveUrlList + "]";
	}
}
