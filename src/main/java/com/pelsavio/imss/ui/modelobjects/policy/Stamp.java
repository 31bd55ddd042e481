package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/** A stamp (text inserted into messages by the "insert stamp" action), by id and name. */
public class Stamp implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";

	/**
	 * Keeps id 0 and name ""; the two-argument form may store a null name.
	 */
	public Stamp() {
	}

	public Stamp(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
