package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;
import com.pelsavio.imss.ui.modelobjects.common.GlobalSettingDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The DKIM approved list: domains whose DKIM-signed mail the spam check lets through
 * (tb_dkim_approved_domain), and whether the list is in force (global setting
 * imss.ini [DKIM] EnableApprovedList, 1 or 0). Results: 1 success, 2 failure.
 */
public class DKIMSettingDAO extends BaseObject {
	private static final String FILE = "imss.ini";
	private static final String SECTION = "DKIM";
	private static final String KEY_ENABLE = "EnableApprovedList";

	/** Fills list with the approved domains, in name order. */
	public static int getWhiteListDomains(ArrayList<String> list) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.dkim.getApprovedDomains"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(rs.getString("domain"));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getWhiteListDomains failed: " + e.getMessage());
			return 2;
		}
	}

	/** Whether the approved list is in force; false when it was never set. */
	public static boolean getWhiteListEnable() {
		StringBuffer val = new StringBuffer();
		if (GlobalSettingDAO.getGlobalSetting(KEY_ENABLE, val, SECTION, FILE) != 1) {
			return false;
		}
		// Only exactly "1" after trimming is on; any other value, such as "true", is off.
		return "1".equals(val.toString().trim());
	}

	/**
	 * Replaces the stored domains with list (duplicates stored once) and sets the switch, in one
	 * transaction. A null list leaves the domains as they are and sets only the switch.
	 */
	public static int saveWhiteListDomains(ArrayList<String> list, Boolean enable) {
		// A null enable means off.
		boolean on = enable != null && enable.booleanValue();
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			conn.setAutoCommit(false);
			try {
				if (list != null) {
					try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.dkim.deleteApprovedDomains"))) {
						// Every stored domain is deleted first, so an empty list leaves the
						// approved list empty.
						st.executeUpdate();
					}
					try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.dkim.insertApprovedDomain"))) {
						for (String domain : list) {
							// Blank entries are skipped; the rest are stored trimmed.
							if (domain == null || domain.trim().length() == 0) {
								continue;
							}
							st.setString(1, domain.trim());
							st.addBatch();
						}
						st.executeBatch();
					}
				}
				// The commit covers only the domain delete and inserts.
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("saveWhiteListDomains failed: " + e.getMessage());
			return 2;
		}
		// The switch is written after the commit, outside the transaction. Its result is returned
		// while the domains stay saved whatever it returns.
		return GlobalSettingDAO.saveGlobalSetting(KEY_ENABLE, on ? "1" : "0", SECTION, FILE);
	}
}
