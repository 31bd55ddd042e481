package com.pelsavio.imss.ui.modelobjects.summary;

/**
 * One registered server of the deployment and the state of its services (0 = not running), from
 * SysMonitorDAO.getServerList; the connection state is set by whoever tests the server.
 */
public class ServerStatus {
	private final String ip;
	private final int scannerStatus;
	private final int policyServerStatus;
	private final int euqServerStatus;
	private final boolean euqMaster;
	/**
	 * Starts at 0, so isConnected stays false until setConnStatus(1) is called. Any value other
	 * than 1 counts as not connected.
	 */
	private int connStatus;

	/**
	 * Package-private, so entries are created only within this package. Every status except the
	 * connection state is fixed once built.
	 */
	ServerStatus(String ip, int scannerStatus, int policyServerStatus, int euqServerStatus, boolean euqMaster) {
		this.ip = ip;
		this.scannerStatus = scannerStatus;
		this.policyServerStatus = policyServerStatus;
		this.euqServerStatus = euqServerStatus;
		this.euqMaster = euqMaster;
	}

	public String getIP() {
		return ip;
	}

	public int getScannerStatus() {
		return scannerStatus;
	}

	public int getPolicyServerStatus() {
		return policyServerStatus;
	}

	public int getEuqServerStatus() {
		return euqServerStatus;
	}

	/** The server whose EUQ service is the master. */
	public boolean isEuqMaster() {
		return euqMaster;
	}

	/** 1 when a connection to the server's manager succeeded, 0 otherwise. */
	public void setConnStatus(int connStatus) {
		this.connStatus = connStatus;
	}

	public boolean isConnected() {
		return connStatus == 1;
	}
}
