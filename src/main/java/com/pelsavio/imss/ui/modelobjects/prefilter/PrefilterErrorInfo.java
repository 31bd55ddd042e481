package com.pelsavio.imss.ui.modelobjects.prefilter;

/**
 * The outcome of a prefilter call: 0 no error; otherwise the code PrefilterDAO or EmailSync set
 * (1 bad argument, 2 domain not registered, 3 network error, 4 server error, 6 local LDAP cache
 * error). Codes 3 and 4 are worth one more try.
 */
public class PrefilterErrorInfo {
	/**
	 * Starts at 0; each PrefilterDAO call resets it to 0 before setting any failure code.
	 */
	private int errorCode = 0;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
