package com.pelsavio.imss.ui.modelobjects.jni;

import java.util.ArrayList;

/**
 * Native calls the setup wizard makes into the appliance's operating system: host name, network
 * interfaces and addresses, gateway, DNS, IPv6, date and time, service restarts, and the
 * registration of this appliance as a child of a master (parent) server. Getters add their answer
 * to the list; the others return 0 on success.
 */
public class WzrdJNI {
	/**
	 * Getters add to val rather than replace its contents, so pass an empty list and read element
	 * 0.
	 */
	public native static int getHostname(ArrayList val);
	public native static int setHostname(String name);

	public native static int getIFDevList(ArrayList val);
	public native static int getICPort(ArrayList val);
	public native static int setICPort(String dev);

	public native static int getIPAddr(ArrayList val);
	public native static int setIPAddr(String ip);
	public native static int getIPMask(ArrayList val);
	public native static int setIPMask(String mask);
	public native static int getIFAddr(String dev, ArrayList val);
	public native static int getIFNetMask(String dev, ArrayList val);
	public native static int setIFAddr(String dev, String ip, String mask);
	public native static int getIFV4Addr(String dev, ArrayList val);
	public native static int getIFV4NetMask(String dev, ArrayList val);
	public native static int setIFV4Addr(String dev, String ip, String mask);
	public native static int getIFV6AddrMask(String dev, ArrayList val);
	/**
	 * The IPv6 setter takes a prefix where the IPv4 setters take a mask.
	 */
	public native static int setIFV6Addr(String dev, String ip, String prefix);

	/**
	 * These two name no address family; the Ipv4 and Ipv6 forms below take one family each.
	 */
	public native static int getGateway(ArrayList val);
	public native static int setGateway(String gw);
	public native static int getIpv4Gateway(ArrayList val);
	public native static int setIpv4Gateway(String gw);
	public native static int getIpv6Gateway(ArrayList val);
	public native static int setIpv6Gateway(String gw);

	public native static int getDNS1(ArrayList val);
	public native static int setDNS1(String dns);
	public native static int getDNS2(ArrayList val);
	public native static int setDNS2(String dns);
	public native static int getIpv4DNS1(ArrayList val);
	public native static int setIpv4DNS1(String dns);
	public native static int getIpv4DNS2(ArrayList val);
	public native static int setIpv4DNS2(String dns);
	public native static int getIpv6DNS1(ArrayList val);
	public native static int setIpv6DNS1(String dns);
	public native static int getIpv6DNS2(ArrayList val);
	public native static int setIpv6DNS2(String dns);

	/**
	 * This returns the state itself, not a 0-on-success code like the calls around it.
	 */
	public native static boolean isIPv6Enable();
	public native static int enableIPv6();
	public native static int disableIPv6();

	/** Date "MM/dd/yyyy" and time "HH:mm:ss" of the appliance. */
	public native static int getSysDate(ArrayList val);
	/**
	 * Date and time are read in separate calls, so reading across midnight can pair a date with
	 * the next day's time.
	 */
	public native static int getSysTime(ArrayList val);
	/** Sets the clock from "MM/dd/yyyy HH:mm:ss". */
	public native static int setDateTime(String dateTime);

	/** Applies the changed network settings (level as restartServices). */
	public native static int applyNetworkSettings(int level);
	/**
	 * The level uses the same scale as the one applyNetworkSettings takes.
	 */
	public native static int restartServices(int level);

	/** 0 when the master's administration database at masterIP can be reached. */
	public native static int chkMasterDB(String masterIP);
	/** Registers this appliance as a child of the master at masterIP: 0 done, 11 address already registered. */
	public native static int regToMaster(String masterIP);
	public native static int afterRegister();
	/** The address of the administration database server this appliance uses. */
	public native static int getDBSvrIP(ArrayList val);
	/** Version "major minor build" of this appliance and of the master at masterIP. */
	public native static int getChildVersion(ArrayList val);
	/**
	 * The answer has the same "major minor build" form as getChildVersion, read from the master at
	 * masterIP.
	 */
	public native static int getParentVersion(String masterIP, ArrayList val);
}
