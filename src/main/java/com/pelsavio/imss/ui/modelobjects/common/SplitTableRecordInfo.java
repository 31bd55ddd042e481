package com.pelsavio.imss.ui.modelobjects.common;

/**
 * One split table (tb_policy_event_N, tb_quarantine_N, tb_archive_N) that has matching rows in a
 * query: its id N, its name and how many rows matched.
 */
public class SplitTableRecordInfo {
	/**
	 * All fields are final: the object records one query's result and is not updated when the
	 * table changes.
	 */
	private final int tableId;
	private final String tableName;
	private final int recordNum;

	public SplitTableRecordInfo(int tableId, String tableName, int recordNum) {
		this.tableId = tableId;
		this.tableName = tableName;
		this.recordNum = recordNum;
	}

	public int getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public int getRecordNum() {
		return recordNum;
	}
}
