package com.pelsavio.imss.ui.modelobjects.quarantines;

/**
 * A quarantine or archive area: its id and name.
 */
public class QtSettingAreaRec {
	private int id;
	private String name;

	public QtSettingAreaRec(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The id as text, as the drop-down values carry it. */
	public String getId() {
		return String.valueOf(id);
	}

	/**
	 * The same id as an int, for callers that compare or bind it numerically.
	 */
	public int getIdForInt() {
		return id;
	}

	public String getName() {
		return name;
	}
}
