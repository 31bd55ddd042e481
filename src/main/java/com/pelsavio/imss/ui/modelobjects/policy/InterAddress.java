package com.pelsavio.imss.ui.modelobjects.policy;

/**
 * One internal address entry: a domain/address group (type 0) or an LDAP group (type 1), with its
 * edit mark in the list being edited: added (not yet stored), deleted (to be removed on save) or
 * none.
 */
public class InterAddress {
	private static final int NONE = 0;
	private static final int ADD = 1;
	private static final int DELETE = 2;

	private int type;
	private String name;
	private int id;
	/**
	 * An entry has one mark at a time. Each setter replaces the previous mark, so an entry is
	 * never both added and deleted.
	 */
	private int mark = NONE;

	public InterAddress(int type, String name, int id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean getIsAdd() {
		return mark == ADD;
	}

	public boolean getIsDelete() {
		return mark == DELETE;
	}

	public void setIsAdd() {
		mark = ADD;
	}

	public void setIsDelete() {
		mark = DELETE;
	}

	public void setIsNone() {
		mark = NONE;
	}
}
