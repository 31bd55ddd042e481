package com.pelsavio.imss.ui.modelobjects.system;

/**
 * One patch applied to a host; the newest one still applied may be rolled back.
 */
public class PatchHistory {
	private String title;
	private String applied;
	/**
	 * The raw rollbackable column value of the history row.
	 */
	private int rollbackable;

	/**
	 * Package-private. PatchInfoDAO builds one per history row.
	 */
	PatchHistory(String title, String applied, int rollbackable) {
		this.title = title;
		this.applied = applied;
		this.rollbackable = rollbackable;
	}

	public String getTitle() { return title; }
	/** "yyyy-mm-dd hh:mm:ss" as stored, until the action formats it for display. */
	public String getApplied() { return applied; }
	public void setApplied(String applied) { this.applied = applied; }
	public int getRollbackable() { return rollbackable; }
}
