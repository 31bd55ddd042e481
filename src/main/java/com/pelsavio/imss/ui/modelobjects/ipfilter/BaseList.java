package com.pelsavio.imss.ui.modelobjects.ipfilter;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a longer result: the rows of the asked page (pageNum counts from 1, entryPerPage rows
 * each) and the number of rows of the whole result, which the DAO that fills it sets.
 */
public class BaseList extends BaseObject {
	private int pageNum = 1;
	private int entryPerPage = 15;
	private int totalCount;
	private List items = new ArrayList();

	public int getPageNum() {
		return pageNum;
	}

	/** A page below 1 is taken as page 1. */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum < 1 ? 1 : pageNum;
	}

	public int getEntryPerPage() {
		return entryPerPage;
	}

	/** A size below 1 keeps the current one. */
	public void setEntryPerPage(int entryPerPage) {
		if (entryPerPage > 0) {
			this.entryPerPage = entryPerPage;
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/** The rows of the current page. */
	public List getItems() {
		return items;
	}

	/** Number of pages of the whole result (0 when it is empty). */
	public int getPageCount() {
		// This is ceiling division: 31 rows at 15 per page give (31 + 14) / 15 = 3 pages, and 0
		// rows give 0.
		return (totalCount + entryPerPage - 1) / entryPerPage;
	}

	/** Rows to skip before the current page; a page past the end is brought back to the last one. */
	public int getOffset() {
		int pages = getPageCount();
		// Clamping writes back to pageNum, so getPageNum afterwards returns the corrected page. An
		// empty result leaves the page as set.
		if (pages > 0 && pageNum > pages) {
			pageNum = pages;
		}
		// For example, page 3 at 15 rows per page skips 30 rows.
		return (pageNum - 1) * entryPerPage;
	}
}
