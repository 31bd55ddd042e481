package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.util.ArrayList;

/**
 * The built-in MTA's settings (the store of platforms other than PostgreSQL/Postfix), by section
 * and key, kept with the other settings as file "imssmta.ini". Results: 1 success, 2 failure (for
 * a read: the key has no value stored).
 */
public class MtaDAO extends BaseObject {
	private static final String FILE = "imssmta.ini";

	/** Adds the key's value to value. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getValue(String section, String key, ArrayList value) {
		StringBuffer buf = new StringBuffer();
		// Any result other than 1 is returned as 2, and value gets nothing added.
		if (GlobalSettingDAO.getGlobalSetting(key, buf, section, FILE) != 1) {
			return 2;
		}
		value.add(buf.toString());
		return 1;
	}

	public static int setValue(String section, String key, String value) {
		// Null is stored as "".
		return GlobalSettingDAO.saveGlobalSetting(key, value == null ? "" : value, section, FILE);
	}
}
