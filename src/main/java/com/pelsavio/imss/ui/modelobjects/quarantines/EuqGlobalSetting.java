package com.pelsavio.imss.ui.modelobjects.quarantines;

/**
 * The EUQ settings the end-user console needs (filled by the native EuqBE.getEuqSettings): NTLM
 * single sign-on, its domain controller and the account used to reach it.
 */
public class EuqGlobalSetting {
	private boolean enableNTLMSSO;
	/**
	 * These strings stay empty, not null, until the engine writes a value.
	 */
	private String domainController = "";
	private String ldapUsrDN = "";
	private String ldapUsrPwd = "";

	public boolean isEnableNTLMSSO() {
		return enableNTLMSSO;
	}

	public String getDomainController() {
		return domainController;
	}

	public String getLdapUsrDN() {
		return ldapUsrDN;
	}

	public String getLdapUsrPwd() {
		return ldapUsrPwd;
	}
}
