package com.pelsavio.imss.ui.modelobjects.jni;

import java.util.ArrayList;

/**
 * Native calls to the scanner servers' manager agents: connection test, the "settings changed"
 * notice, and global settings pushed to the engine.
 */
public class SystemMonitorJNI {
	/** 0 when the manager agent at ip:port answers; its URL is added to url. */
	public native static int testConnection(String ip, int port, ArrayList url);
	/** Tells each manager agent URL ("http://ip:port") in urls that the settings changed; 0 on success. */
	public native static int PostSetNotifyAllScanners(ArrayList urls);
	/** Sets one key of a section of the engine's global settings; 0 on success, below 0 on failure. */
	public native static int updateGlobalSetting(String section, String name, String value);
}
