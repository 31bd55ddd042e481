package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.util.ArrayList;

/**
 * The MTA (Postfix) settings the console edits, one value per field name, kept with the other
 * settings in the database as file "postfix", section "main" (the main.cf the MTA reads).
 * Results: 1 success, 2 failure (for a read: the field has no value stored).
 */
public class PostfixDAO extends BaseObject {
	/**
	 * The MTA settings are stored in the file "postfix", section "main", not in imss.ini like the
	 * other system settings.
	 */
	private static final String FILE = "postfix";
	private static final String SECTION = "main";

	/** Adds the field's value to value. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getPostfixFieldValue(String fieldName, ArrayList value) {
		StringBuffer buf = new StringBuffer();
		// On failure nothing is added, so value is left as the caller passed it.
		if (GlobalSettingDAO.getGlobalSetting(fieldName, buf, SECTION, FILE) != 1) {
			return 2;
		}
		value.add(buf.toString());
		return 1;
	}

	public static int setPostfixFieldValue(String fieldName, String value) {
		// A null value is stored as an empty string. The result is whatever saveGlobalSetting
		// returns.
		return GlobalSettingDAO.saveGlobalSetting(fieldName, value == null ? "" : value, SECTION, FILE);
	}
}
