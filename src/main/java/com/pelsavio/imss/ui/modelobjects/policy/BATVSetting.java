package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * BATV (bounce address tag validation) settings: the domains BATV protects and the domains it
 * leaves out (tb_batv_domain), the signing keys (tb_batv_key) and the number of the key used for
 * tagging (global setting imss.ini [BATV] TaggingKeyNumber, -1 when none).
 */
public class BATVSetting extends BaseObject {

	/** Fills list with BATVDomain objects: the protected domains (true) or the excluded ones (false). */
	public static boolean getBATVAttrList(ArrayList list, boolean protectedDomains) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getBATVDomains"))) {
			// Flag column: 0 selects protected domains, 1 excluded ones.
			st.setInt(1, protectedDomains ? 0 : 1);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					list.add(new BATVDomain(rs.getString("domain")));
				}
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("getBATVAttrList failed: " + e.getMessage());
			return false;
		}
	}

	/** Fills list with the signing keys (BATVKey), by number. */
	public static boolean getBATVKeyList(ArrayList list, Locale locale) {
		// locale is not used here.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getBATVKeys"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(new BATVKey(rs.getInt("key_number"), rs.getString("key_value")));
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("getBATVKeyList failed: " + e.getMessage());
			return false;
		}
	}

	/** The number of the key used to tag outgoing mail; -1 when none is set. */
	public static int getTaggingKeyNumber() {
		StringBuffer value = new StringBuffer();
		// Any result other than 1 counts as unset.
		if (GlobalSettingDAO.getGlobalSetting("TaggingKeyNumber", value, "BATV", "imss.ini") != 1) {
			return -1;
		}
		try {
			// Trimmed so surrounding spaces still parse; non-numeric text gives -1, the same as
			// unset.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
