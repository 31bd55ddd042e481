/*
 * Each public method gets its own connection from the GlobalAccess data source and closes it when
 * done. The SQL text comes from sqlRB by key. On an SQLException the method logs it and returns 2.
 * Every write goes through save: it updates the row first and inserts one only when no row
 * changed. The map save runs all its keys in one transaction; the single-key save does not.
 */
package com.pelsavio.imss.ui.modelobjects.common;

import com.pelsavio.imss.ui.framework.GlobalAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes the global settings, kept in the database by file, section and key (the layout
 * of the ini files they stand for). Results: 1 success, 2 failure.
 */
public class GlobalSettingDAO extends BaseObject {

	/** Fills map with every key of the section. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getGlobalSetting(HashMap map, String file, String section) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.common.getGlobalSection"))) {
			// The placeholders take file, then section, in that order.
			st.setString(1, file);
			st.setString(2, section);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					// The map is not cleared first: its old entries stay, and an entry with the
					// same name is overwritten.
					map.put(rs.getString("name"), rs.getString("value"));
				}
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getGlobalSetting [" + section + "] failed: " + e.getMessage());
			return 2;
		}
	}

	/** Puts one key's value into value; 2 when the key has no row. */
	public static int getGlobalSetting(String key, StringBuffer value, String section, String file) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.common.getGlobalSetting"))) {
			st.setString(1, file);
			st.setString(2, section);
			st.setString(3, key);
			try (ResultSet rs = st.executeQuery()) {
				// A missing key gives 2, the same code as a database error, and leaves value
				// untouched.
				if (!rs.next()) {
					return 2;
				}
				// Clears what the caller put in value, so it ends up holding only the stored text.
				value.setLength(0);
				value.append(rs.getString("value"));
				return 1;
			}
		} catch (SQLException e) {
			debugLog.error("getGlobalSetting " + key + " failed: " + e.getMessage());
			return 2;
		}
	}

	/** Writes every key of map into the section, in one transaction. */
	@SuppressWarnings("rawtypes")
	public static int saveGlobalSetting(HashMap map, String file, String section) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// Autocommit is off so that all the keys are committed together or none of them is.
			conn.setAutoCommit(false);
			try {
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					Object val = entry.getValue();
					// A null value is stored as an empty string, not as SQL NULL.
					save(conn, (String) entry.getKey(), val == null ? "" : val.toString(), section, file);
				}
				conn.commit();
				return 1;
			} catch (SQLException e) {
				// Undoes the rows already written, then rethrows so the outer catch logs the error
				// and returns 2.
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("saveGlobalSetting [" + section + "] failed: " + e.getMessage());
			return 2;
		}
	}

	public static int saveGlobalSetting(String key, String value, String section, String file) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// Runs in the connection's default commit mode, so the update and a possible insert
			// are separate statements.
			save(conn, key, value, section, file);
			return 1;
		} catch (SQLException e) {
			debugLog.error("saveGlobalSetting " + key + " failed: " + e.getMessage());
			return 2;
		}
	}

	private static void save(Connection conn, String key, String value, String section, String file)
			throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.common.updateGlobalSetting"))) {
			// The update binds value first; the insert below binds it last, after file, section
			// and key.
			st.setString(1, value);
			st.setString(2, file);
			st.setString(3, section);
			st.setString(4, key);
			// A row already exists, so no insert is needed.
			if (st.executeUpdate() > 0) {
				return;
			}
		}
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.common.insertGlobalSetting"))) {
			st.setString(1, file);
			st.setString(2, section);
			st.setString(3, key);
			st.setString(4, value);
			st.executeUpdate();
		}
	}
}
