package com.pelsavio.imss.ui.modelobjects.system;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The LDAP connections screen's list (ConnLDAP entries, as edited in the session before they are
 * saved) and its sort. Sort types: "address" (server address: IPv4 addresses by number, host
 * names by name ignoring case, then the port by number), "type" (LDAP server type) and "status"
 * (disabled before enabled); any other type leaves the order as it is.
 * Direction 1 is ascending, -1 descending. Sorting again by the type the list was last sorted by
 * turns the direction round; setSortType and setSortDirection set what the next sortBy applies.
 */
public class LdapServerList implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Elements are cast to ConnLDAP when sorting.
	 */
	private ArrayList ldapList = new ArrayList();
	private String sortType = "address";
	private int sortDirection = 1;
	/** The type the list is in the order of now (null when not known). */
	private String sortedBy;

	public ArrayList getLdapList() {
		return ldapList;
	}

	/** Replaces the list; its order is taken as not sorted. */
	public void setLdapList(ArrayList list) {
		// The given list is held as it is, not copied; null becomes an empty list.
		ldapList = list == null ? new ArrayList() : list;
		sortedBy = null;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String type) {
		sortType = type;
		sortedBy = null;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	/** 1 ascending; any negative value descending. */
	public void setSortDirection(int direction) {
		sortDirection = direction < 0 ? -1 : 1;
		sortedBy = null;
	}

	@SuppressWarnings("unchecked")
	public void sortBy(String type) {
		final Comparator<ConnLDAP> cmp = comparator(type);
		// An unknown type returns before sortType or the direction is touched.
		if (cmp == null) {
			return;
		}
		// If the type is already the sort type but the list is not sorted by it (for example after
		// setSortDirection), the set direction is kept.
		if (type.equalsIgnoreCase(sortedBy)) {
			sortDirection = -sortDirection;
		} else if (!type.equalsIgnoreCase(sortType)) {
			sortType = type;
			sortDirection = 1;
		}
		final int dir = sortDirection;
		Collections.sort(ldapList, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				// Collections.sort is stable, so entries that compare equal keep their relative
				// order in either direction.
				return dir * cmp.compare((ConnLDAP) a, (ConnLDAP) b);
			}
		});
		sortedBy = type;
	}

	private static Comparator<ConnLDAP> comparator(String type) {
		if ("address".equalsIgnoreCase(type)) {
			return new Comparator<ConnLDAP>() {
				public int compare(ConnLDAP a, ConnLDAP b) {
					int c = compareHost(a.getValue("host"), b.getValue("host"));
					if (c == 0) {
						// Ties on host fall back to the port, then to the second server's host.
						c = Long.compare(number(a.getValue("port")), number(b.getValue("port")));
					}
					if (c == 0) {
						c = compareHost(a.getValue("host_2"), b.getValue("host_2"));
					}
					return c;
				}
			};
		}
		if ("type".equalsIgnoreCase(type)) {
			return new Comparator<ConnLDAP>() {
				public int compare(ConnLDAP a, ConnLDAP b) {
					return Long.compare(number(a.getValue("LDAP_type")), number(b.getValue("LDAP_type")));
				}
			};
		}
		if ("status".equalsIgnoreCase(type)) {
			return new Comparator<ConnLDAP>() {
				public int compare(ConnLDAP a, ConnLDAP b) {
					return Boolean.compare(a.isEnable(), b.isEnable());
				}
			};
		}
		return null;
	}

	/** IPv4 addresses before host names, by their number; host names ignoring case. */
	private static int compareHost(String a, String b) {
		long na = ipv4(a);
		long nb = ipv4(b);
		if (na >= 0 && nb >= 0) {
			return Long.compare(na, nb);
		}
		if (na >= 0 || nb >= 0) {
			// An IPv4 address sorts before a host name.
			return na >= 0 ? -1 : 1;
		}
		return a.compareToIgnoreCase(b);
	}

	/** The address as a number, or -1 when it is not a dotted IPv4 address. */
	private static long ipv4(String s) {
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long n = 0;
		for (String p : parts) {
			// At most three digits keeps parseInt in range; values like "256" are rejected below.
			if (p.length() == 0 || p.length() > 3 || !p.matches("[0-9]+")) {
				return -1;
			}
			int v = Integer.parseInt(p);
			if (v > 255) {
				return -1;
			}
			n = n * 256 + v;
		}
		return n;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			// A missing or non-numeric value sorts last when ascending.
			return Long.MAX_VALUE;
		}
	}
}
