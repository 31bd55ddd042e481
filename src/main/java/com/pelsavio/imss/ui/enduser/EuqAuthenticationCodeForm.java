package com.pelsavio.imss.ui.enduser;

import org.apache.struts.action.ActionForm;

/**
 * The authentication code an end user enters to maintain a distribution list.
 */
public class EuqAuthenticationCodeForm extends ActionForm {
	private static final long serialVersionUID = 1L;
	private String authenticationCode = "";

	public String getAuthenticationCode() {
		return authenticationCode;
	}

	/**
	 * Null becomes "" and surrounding spaces are dropped, so the getter never returns null and a
	 * code pasted with spaces still compares equal.
	 */
	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode == null ? "" : authenticationCode.trim();
	}
}
