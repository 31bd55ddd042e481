package com.pelsavio.imss.ui.modelobjects.system;

/**
 * One network interface of the appliance as the setup wizard shows it: its name and its IPv4 and
 * IPv6 address and mask (the older single-address form keeps ip/netmask).
 */
public class DeviceInfo {
	/**
	 * Every field starts as "", so an unset field reads as "". The setters store what they are
	 * given, null included.
	 */
	private String name = "";
	private String ip = "";
	private String netmask = "";
	private String ipv4Addr = "";
	private String ipv4Netmask = "";
	private String ipv6Addr = "";
	private String ipv6Netmask = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getIpv4Addr() {
		return ipv4Addr;
	}

	public void setIpv4Addr(String ipv4Addr) {
		this.ipv4Addr = ipv4Addr;
	}

	public String getIpv4Netmask() {
		return ipv4Netmask;
	}

	public void setIpv4Netmask(String ipv4Netmask) {
		this.ipv4Netmask = ipv4Netmask;
	}

	public String getIpv6Addr() {
		return ipv6Addr;
	}

	public void setIpv6Addr(String ipv6Addr) {
		this.ipv6Addr = ipv6Addr;
	}

	public String getIpv6Netmask() {
		return ipv6Netmask;
	}

	public void setIpv6Netmask(String ipv6Netmask) {
		this.ipv6Netmask = ipv6Netmask;
	}
}
