package com.pelsavio.imss.ui.modelobjects.logs;

/**
 * One scanner (component) of the gateway, as listed in the scanner drop-downs: its id and name.
 */
public class Component {
	/**
	 * Both fields keep Java defaults, id 0 and name null, until set.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
