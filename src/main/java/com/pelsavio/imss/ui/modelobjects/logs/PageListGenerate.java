package com.pelsavio.imss.ui.modelobjects.logs;

import java.util.ArrayList;
import java.util.List;

/**
 * The page numbers a result list offers as links: at most WINDOW pages around the current one.
 * After getPageList, currentPos is the index of the current page in the returned list (-1 when
 * the list is empty).
 */
public class PageListGenerate {
	/** How many page links are shown at most. */
	public static final int WINDOW = 10;

	public int currentPos = -1;

	/**
	 * Page numbers (Integer, from 1) around currentPage out of pageCount pages: the current page
	 * stays in the middle of the window where the page count allows. A currentPage outside
	 * 1..pageCount is taken as the nearest end.
	 */
	public List getPageList(int currentPage, int pageCount) {
		List<Integer> pages = new ArrayList<Integer>();
		if (pageCount <= 0) {
			currentPos = -1;
			return pages;
		}
		int current = Math.max(1, Math.min(currentPage, pageCount));
		// The current page lands fifth in a full window: current 7 of 20 gives first 3, last 12
		// and currentPos 4.
		int first = Math.max(1, current - WINDOW / 2 + 1);
		int last = Math.min(pageCount, first + WINDOW - 1);
		// Pull first back when last was clipped, so the end still shows WINDOW pages: current 22
		// of 23 gives 18..23 at first, then 14..23.
		first = Math.max(1, last - WINDOW + 1);
		for (int p = first; p <= last; p++) {
			pages.add(Integer.valueOf(p));
		}
		currentPos = current - first;
		return pages;
	}
}
