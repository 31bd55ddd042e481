package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * What the setup wizard reads about the machine the console runs on.
 */
public class WizardDAO extends BaseObject {

	/** Puts the console machine's host name into name; 1 success, 2 when it can't be had. */
	public static int getUIHostName(StringBuffer name) {
		try {
			String host = InetAddress.getLocalHost().getHostName();
			// The buffer is cleared only after the lookup succeeds, so on failure name keeps what
			// it held.
			name.setLength(0);
			name.append(host);
			return 1;
		} catch (UnknownHostException e) {
			debugLog.error("getUIHostName failed: " + e.getMessage());
			return 2;
		}
	}
}
