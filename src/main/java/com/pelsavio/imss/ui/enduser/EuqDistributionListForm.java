package com.pelsavio.imss.ui.enduser;

import org.apache.struts.action.ActionForm;

/**
 * The distribution list (its mail address) an end user applies to maintain.
 */
public class EuqDistributionListForm extends ActionForm {
	private static final long serialVersionUID = 1L;
	private String distributionList = "";

	public String getDistributionList() {
		return distributionList;
	}

	/**
	 * Null becomes "" and spaces are trimmed. apply() lowercases the value afterwards.
	 */
	public void setDistributionList(String distributionList) {
		this.distributionList = distributionList == null ? "" : distributionList.trim();
	}
}
