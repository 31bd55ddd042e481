package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * One domain of the BATV lists (protected domains, or domains excluded from BATV). RuleAttribute
 * sorts these lists by class name (Class.forName) through Utility.sortObjectList.
 */
public class BATVDomain implements Serializable, Comparable<BATVDomain> {
	private static final long serialVersionUID = 1L;

	private String domain;

	public BATVDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public int compareTo(BATVDomain o) {
		// Case-insensitive, so "Example.com" and "example.com" compare equal. A null domain on
		// either side throws NullPointerException.
		return domain.compareToIgnoreCase(o.domain);
	}

	@Override
	public String toString() {
		return domain;
	}
}
