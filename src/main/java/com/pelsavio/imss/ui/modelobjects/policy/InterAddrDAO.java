package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * The internal addresses (tb_internal_address): the domains and LDAP groups that count as
 * "inside" for the policies. Results: 1 success, 2 failure.
 */
public class InterAddrDAO extends BaseObject {

	/** Adds every stored entry to list as an InterAddress (no edit mark), in id order. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getDomainList(List list) {
		// Rows are appended and list is not cleared first. On failure, list may keep the rows read
		// before the error.
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.interAddr.getList"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.add(new InterAddress(rs.getInt("addr_type"), rs.getString("name"), rs.getInt("id")));
			}
			return 1;
		} catch (SQLException e) {
			debugLog.error("getDomainList failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Applies the edit marks in one transaction: entries marked deleted are removed (by name and
	 * type), entries marked added are inserted unless the same name and type is stored already.
	 */
	@SuppressWarnings("rawtypes")
	public static int saveDomainList(List list) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// With auto-commit off, all deletes and inserts commit together. Any SQLException
			// rolls them all back, and the method returns 2.
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement(sqlRB.getMessage("sql.interAddr.delete"));
					PreparedStatement ins = conn.prepareStatement(sqlRB.getMessage("sql.interAddr.insert"))) {
				// All deletes run before any insert, so removing and re-adding the same name and
				// type in one edit leaves it stored.
				for (Iterator it = list.iterator(); it.hasNext();) {
					InterAddress addr = (InterAddress) it.next();
					if (addr.getIsDelete()) {
						del.setString(1, addr.getName());
						del.setInt(2, addr.getType());
						del.executeUpdate();
					}
				}
				for (Iterator it = list.iterator(); it.hasNext();) {
					InterAddress addr = (InterAddress) it.next();
					if (addr.getIsAdd()) {
						// Name and type are bound twice. The statement uses the second pair to
						// skip a row that is already stored.
						ins.setString(1, addr.getName());
						ins.setInt(2, addr.getType());
						ins.setString(3, addr.getName());
						ins.setInt(4, addr.getType());
						ins.executeUpdate();
					}
				}
				conn.commit();
				return 1;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("saveDomainList failed: " + e.getMessage());
			return 2;
		}
	}
}
