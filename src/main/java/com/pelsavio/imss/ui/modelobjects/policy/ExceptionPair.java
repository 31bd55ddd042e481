package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * A route exception of a rule: mail from "from" to "to" is not matched by the rule. Each side has
 * a type (0 address, 1 LDAP, 2 group) and the address object shown for it.
 */
public class ExceptionPair implements Serializable {
	private static final long serialVersionUID = 1L;

	private int fromType;
	private int toType;
	/**
	 * Both sides start as empty objects, so getFrom and getTo are non-null unless a setter is
	 * given null.
	 */
	private AddrShowObj from = new AddrShowObj();
	private AddrShowObj to = new AddrShowObj();

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public AddrShowObj getFrom() {
		return from;
	}

	public void setFrom(AddrShowObj from) {
		this.from = from;
	}

	public AddrShowObj getTo() {
		return to;
	}

	public void setTo(AddrShowObj to) {
		this.to = to;
	}

	/**
	 * True when this pair has the given types and values. For groups (type 2) the value is the
	 * group id as a string; for the other types it is the address, compared ignoring case.
	 */
	public boolean equalsTo(int fType, String fromStr, int tType, String toStr) {
		return fromType == fType && toType == tType && sideEquals(from, fType, fromStr)
				&& sideEquals(to, tType, toStr);
	}

	/**
	 * False when the side object or the value is null. Only the group case trims the value, so "
	 * 12 " matches group 12, while an address with surrounding spaces never matches.
	 */
	private static boolean sideEquals(AddrShowObj obj, int type, String value) {
		if (obj == null || value == null) {
			return false;
		}
		if (type == 2) {
			return Integer.toString(obj.getGroupId()).equals(value.trim());
		}
		return value.equalsIgnoreCase(obj.getNameString());
	}
}
