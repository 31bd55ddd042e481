package com.pelsavio.imss.ui.modelobjects.common;

/**
 * Checks of IPv6 addresses as the admin types them (no name look-ups).
 */
public class IPv6Utility {

	/**
	 * A textual IPv6 address: eight groups of 1-4 hex digits separated by ':', with at most one
	 * "::" standing for one or more zero groups, and optionally a dotted IPv4 address as the last
	 * two groups (e.g. ::ffff:192.0.2.1). No zone id, no prefix length.
	 */
	public static boolean isIPv6AddrValid(String addr) {
		if (addr == null) {
			return false;
		}
		String a = addr.trim();
		// 45 is the longest valid form: six 4-digit groups, six colons and a 15-character dotted
		// address (24 + 6 + 15).
		if (a.length() == 0 || a.length() > 45) {
			return false;
		}
		int groupsNeeded = 8;
		int lastColon = a.lastIndexOf(':');
		// Without a colon it can't be IPv6, so a bare IPv4 address fails here.
		if (lastColon < 0) {
			return false;
		}
		String tail = a.substring(lastColon + 1);
		if (tail.indexOf('.') >= 0) {
			if (!Utility.isIPAddrValid(tail)) {
				return false;
			}
			// The dotted address stands for the last two groups, which leaves six hex groups to
			// find.
			groupsNeeded = 6;
			a = a.substring(0, lastColon + 1);
			if (!a.endsWith("::")) {
				a = a.substring(0, a.length() - 1);
			}
		}
		int dbl = a.indexOf("::");
		// A second "::" is rejected. So is ":::", whose second "::" starts one character later.
		if (dbl >= 0 && a.indexOf("::", dbl + 1) >= 0) {
			return false;
		}
		if (dbl >= 0) {
			String left = a.substring(0, dbl);
			String right = a.substring(dbl + 2);
			int l = countGroups(left);
			int r = countGroups(right);
			// "::" must stand for at least one zero group. "1:2:3:4:5:6:7::" has 7 + 0 groups and
			// passes, while "1:2:3:4:5:6:7:8::" has 8 and fails. A lone ':' at either end leaves
			// an empty group, which countGroups rejects.
			return l >= 0 && r >= 0 && l + r < groupsNeeded;
		}
		return countGroups(a) == groupsNeeded;
	}

	/** An IPv6 address followed by "/" and a prefix length from 0 to 128 (e.g. 2001:db8::1/64). */
	public static boolean isIPv6WithMaskValid(String addrWithMask) {
		if (addrWithMask == null) {
			return false;
		}
		String s = addrWithMask.trim();
		int slash = s.indexOf('/');
		if (slash < 0 || slash != s.lastIndexOf('/')) {
			return false;
		}
		String prefix = s.substring(slash + 1);
		// The pattern check comes first so parseInt can't throw. "064" is read as 64.
		if (!prefix.matches("[0-9]{1,3}") || Integer.parseInt(prefix) > 128) {
			return false;
		}
		return isIPv6AddrValid(s.substring(0, slash));
	}

	/** Number of hex groups in "g:g:g" (0 for ""), or -1 when a group is malformed. */
	private static int countGroups(String s) {
		if (s.length() == 0) {
			return 0;
		}
		// The -1 limit keeps empty trailing parts, so "1:" counts an empty group and is rejected.
		String[] parts = s.split(":", -1);
		for (String p : parts) {
			if (!p.matches("[0-9A-Fa-f]{1,4}")) {
				return -1;
			}
		}
		return parts.length;
	}
}
