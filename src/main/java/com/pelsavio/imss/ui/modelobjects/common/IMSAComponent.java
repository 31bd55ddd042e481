package com.pelsavio.imss.ui.modelobjects.common;

/**
 * One host of the gateway (a row of tb_component_list): its address and whether it is the
 * master that runs the console and the database.
 */
public class IMSAComponent {
	/**
	 * Both fields are final, so a component never changes after it is built.
	 */
	private final String ipAddress;
	private final boolean isMaster;

	public IMSAComponent(String ipAddress, boolean isMaster) {
		this.ipAddress = ipAddress;
		this.isMaster = isMaster;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public boolean getIsMaster() {
		return isMaster;
	}
}
