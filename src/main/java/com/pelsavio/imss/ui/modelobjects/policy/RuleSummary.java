package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * One row of the rule list: what the list shows of a rule, taken from its row and parsed value.
 * lastModifiedTime holds the stored time ("yyyy-MM-dd HH:mm:ss") until RuleList.formatTime
 * turns it into the admin's locale.
 */
public class RuleSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ruleId;
	private String ruleName;
	/**
	 * Above 0 for ordinary rules. 0 or below marks built-in rules, which RuleList puts after the
	 * others when sorting by order.
	 */
	private int ruleOrder;
	private boolean enabled;
	private boolean virusRule;
	/**
	 * Stays 0, none of the listed routes, when the rule value does not parse.
	 */
	private int route;
	/**
	 * Sorting by action compares this number, not the text shown for it.
	 */
	private int shownAction;
	private boolean hasMultiActions;
	/**
	 * The text fields start empty so that a row whose value does not parse shows blanks, not null.
	 */
	private String fromSummary = "";
	private String toSummary = "";
	private String modifyBy = "";
	private String lastModifiedTime = "";
	/**
	 * Null when the row had no time; sorting by time then counts it as 0, the oldest.
	 */
	private java.util.Date lastModifiedDate;

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public int getRuleOrder() {
		return ruleOrder;
	}

	public void setRuleOrder(int ruleOrder) {
		this.ruleOrder = ruleOrder;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVirusRule() {
		return virusRule;
	}

	public void setVirusRule(boolean virusRule) {
		this.virusRule = virusRule;
	}

	/** 1 inbound, 2 outbound, 3 inner, 4 POP3, 5 any to any. */
	public int getRoute() {
		return route;
	}

	public void setRoute(int route) {
		this.route = route;
	}

	public int getShownAction() {
		return shownAction;
	}

	public void setShownAction(int shownAction) {
		this.shownAction = shownAction;
	}

	public boolean isHasMultiActions() {
		return hasMultiActions;
	}

	public void setHasMultiActions(boolean hasMultiActions) {
		this.hasMultiActions = hasMultiActions;
	}

	public String getFromSummary() {
		return fromSummary;
	}

	public void setFromSummary(String fromSummary) {
		this.fromSummary = fromSummary;
	}

	public String getToSummary() {
		return toSummary;
	}

	public void setToSummary(String toSummary) {
		this.toSummary = toSummary;
	}

	public String getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(String modifyBy) {
		this.modifyBy = modifyBy;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/** The modification time as stored, for sorting (null when unknown). */
	public java.util.Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(java.util.Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
