package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * One address as the route and exception pickers show it. Type: 0 typed address (wildcards
 * allowed), 1 LDAP entry, 2 address group (groupId names the group, nameString its name).
 */
public class AddrShowObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Codes 0, 1 and 2 as listed on the class; groupId has meaning only for type 2.
	 */
	private int type;
	private int groupId;
	/**
	 * Starts non-null and stays so unless setNameString is given null.
	 */
	private String nameString = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}
}
