package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.common.INIFile;

/**
 * The end-user console's reader of ini-format files (IMSS_HOME/config/imss.ini): same format and
 * rules as modelobjects.common.INIFile.
 */
public class IniFile {
	/** The value of key in section of file, trimmed; null when missing. */
	public static String getItem(String file, String section, String key) {
		// Adds nothing to INIFile.getItem; its results and edge cases apply unchanged.
		return INIFile.getItem(file, section, key);
	}
}
