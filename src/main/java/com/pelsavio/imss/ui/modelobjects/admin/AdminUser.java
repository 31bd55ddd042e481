package com.pelsavio.imss.ui.modelobjects.admin;

import java.io.Serializable;

/**
 * An administrator account of the console, as the log-in puts it into the session ("adminUser").
 */
public class AdminUser implements Serializable {
	/**
	 * Serializable because the object is kept in the session.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * A new object not yet filled from a row counts as an enabled account using the console's own
	 * password.
	 */
	private boolean enabled = true;
	private boolean usingIMSSAuth = true;
	/**
	 * Both rights default to false, meaning the screens are writable.
	 */
	private boolean systemReadOnly;
	private boolean policyReadOnly;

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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** True for accounts checked against the console's own password, false for LDAP accounts. */
	public boolean isUsingIMSSAuth() {
		return usingIMSSAuth;
	}

	public void setUsingIMSSAuth(boolean usingIMSSAuth) {
		this.usingIMSSAuth = usingIMSSAuth;
	}

	public boolean isSystemReadOnly() {
		return systemReadOnly;
	}

	public void setSystemReadOnly(boolean systemReadOnly) {
		this.systemReadOnly = systemReadOnly;
	}

	public boolean isPolicyReadOnly() {
		return policyReadOnly;
	}

	public void setPolicyReadOnly(boolean policyReadOnly) {
		this.policyReadOnly = policyReadOnly;
	}
}
