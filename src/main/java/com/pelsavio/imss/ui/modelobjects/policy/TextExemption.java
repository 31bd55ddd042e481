package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A text exemption of the spam criterion: a named set of text lines that exempts a message when
 * found in the scan area (0 header, 1 subject, 2 body ...), optionally case-sensitive.
 */
public class TextExemption implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	private int scanArea;
	private boolean caseSensitive;
	private ArrayList<String> lines = new ArrayList<String>();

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

	public int getScanArea() {
		return scanArea;
	}

	public void setScanArea(int scanArea) {
		this.scanArea = scanArea;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/** The line at index, or "" past the end. */
	public String getLine(int index) {
		// A negative index also yields "", so reading never throws.
		return index >= 0 && index < lines.size() ? lines.get(index) : "";
	}

	/** Sets the line at index, growing the list with empty lines as needed. */
	public void setLine(int index, String line) {
		// Example: with two lines, setLine(4, "x") adds three "" entries and then sets index 4.
		while (lines.size() <= index) {
			lines.add("");
		}
		lines.set(index, line == null ? "" : line);
	}

	/** The lines up to the last non-empty one. */
	public String[] getLines() {
		int n = lines.size();
		// Only trailing empty lines are dropped: ["a", "", "b", "", ""] gives ["a", "", "b"]; an
		// all-empty list gives an empty array.
		while (n > 0 && lines.get(n - 1).length() == 0) {
			n--;
		}
		return lines.subList(0, n).toArray(new String[n]);
	}
}
