/*
 * Form-backed holder for the update proxy settings, filled and saved by ProxyInfoDAO.
 */
package com.pelsavio.imss.ui.modelobjects.system;

/**
 * The proxy that updates (and the prefilter) go through. proxyPwd is the plain password the form
 * shows; encrpPwd is its stored, encrypted form (filled by ProxyInfoDAO).
 */
public class ProxyInfo {
	private boolean useProxy = false;
	/**
	 * "http" is also the type that ProxyInfoDAO sets when none is stored.
	 */
	private String proxyType = "http";
	private String proxyAddr = "";
	private String proxyPort = "";
	private String proxyUserName = "";
	private String proxyPwd = "";
	private String encrpPwd = "";

	public boolean getUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public String getProxyType() {
		return proxyType;
	}

	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	public String getProxyAddr() {
		return proxyAddr;
	}

	public void setProxyAddr(String proxyAddr) {
		this.proxyAddr = proxyAddr;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPwd() {
		return proxyPwd;
	}

	public void setProxyPwd(String proxyPwd) {
		this.proxyPwd = proxyPwd;
	}

	public String getEncrpPwd() {
		return encrpPwd;
	}

	/**
	 * Package-private, so only code in this package, such as ProxyInfoDAO's read and save, sets
	 * the encrypted form.
	 */
	void setEncrpPwd(String encrpPwd) {
		this.encrpPwd = encrpPwd;
	}
}
