package com.pelsavio.imss.ui.modelobjects.policy;

/**
 * One expression of a keyword list (Keyword.getItems()): its id within the list, the regular
 * expression, whether it matches case-sensitively, and its weight when the list matches by score.
 */
public class KeywordItem {
	private int id;
	private String expression = "";
	private boolean caseSensitive;
	/**
	 * A new item has weight 1, is case-insensitive and has an empty expression until set.
	 * parseContent sets all of these from the stored line.
	 */
	private int weight = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression == null ? "" : expression;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
