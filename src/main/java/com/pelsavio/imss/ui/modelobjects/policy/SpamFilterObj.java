package com.pelsavio.imss.ui.modelobjects.policy;

/**
 * The spam screen's form values kept aside while the admin visits the exemption editor or an
 * import page (session "ruleSpamTmpObj"), so that the screen comes back as it was left. A fresh one
 * holds the defaults of a new rule's spam criteria (RuleAttribute): scoring on, level 2 (medium),
 * manual score 5.0, no list chosen.
 */
public class SpamFilterObj {
	private boolean enableSpamScore = true;
	private Integer spamLevel = Integer.valueOf(2);
	/**
	 * Kept as the text typed, so an entry that is not a number survives the round trip back to the
	 * screen.
	 */
	private String manualSpamScore = "5.0";
	/**
	 * Never null: setSelectedList turns null into an empty array, so callers can loop without a
	 * check.
	 */
	private String[] selectedList = new String[0];

	public boolean isEnableSpamScore() {
		return enableSpamScore;
	}

	public void setEnableSpamScore(boolean enableSpamScore) {
		this.enableSpamScore = enableSpamScore;
	}

	public Integer getSpamLevel() {
		return spamLevel;
	}

	/**
	 * Accepts null, so getSpamLevel can return null after this overload is used.
	 */
	public void setSpamLevel(Integer spamLevel) {
		this.spamLevel = spamLevel;
	}

	public void setSpamLevel(int spamLevel) {
		this.spamLevel = Integer.valueOf(spamLevel);
	}

	public String getManualSpamScore() {
		return manualSpamScore;
	}

	public void setManualSpamScore(String manualSpamScore) {
		this.manualSpamScore = manualSpamScore;
	}

	/** The lists chosen on the screen ("approvedList", "blockedList", ...). */
	public String[] getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(String[] selectedList) {
		this.selectedList = selectedList == null ? new String[0] : selectedList;
	}
}
