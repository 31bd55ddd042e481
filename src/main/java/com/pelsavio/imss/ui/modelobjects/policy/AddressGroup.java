package com.pelsavio.imss.ui.modelobjects.policy;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A named group of addresses that rules and exceptions can name instead of single addresses.
 * Stored in tb_address_group (name) and tb_address_group_item (one row per address). Groups
 * share the named-object id sequence with the other objects rules refer to by id.
 */
public class AddressGroup extends BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	/**
	 * Raw list of String addresses; writeItems casts each element to String, so any other element
	 * type throws ClassCastException.
	 */
	private ArrayList addrList = new ArrayList();
	private int numberUse;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The group's addresses; the editor changes this list in place. */
	public ArrayList getAddrList() {
		return addrList;
	}

	/** How many rules name this group (set by AddressGroupDAO.setNumberUse). */
	public int getNumberUse() {
		return numberUse;
	}

	public void setNumberUse(int numberUse) {
		this.numberUse = numberUse;
	}

	/** Loads the group's name and addresses; false when there is no such group. */
	public boolean initById(int groupId) {
		// Both reads share one connection but no transaction, so the name and the addresses come
		// from two separate queries.
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getAddrGroup"))) {
				st.setInt(1, groupId);
				try (ResultSet rs = st.executeQuery()) {
					if (!rs.next()) {
						return false;
					}
					// Fields are set only once the group is found; a false return leaves id and
					// name as they were.
					id = groupId;
					name = rs.getString("name");
				}
			}
			// Cleared so a second initById on the same object does not append to addresses from an
			// earlier load.
			addrList.clear();
			try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.getAddrGroupItems"))) {
				st.setInt(1, groupId);
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						addrList.add(rs.getString("address"));
					}
				}
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("initById " + groupId + " failed: " + e.getMessage());
			return false;
		}
	}

	/** Stores a new group with this name and addresses. 0 done (id set), 1 name taken or failure. */
	public int create() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			// Name check, insert and items run in one transaction, so a failure partway stores no
			// group without its addresses.
			conn.setAutoCommit(false);
			try {
				if (nameTaken(conn, name, 0)) {
					conn.rollback();
					return 1;
				}
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertAddrGroup"))) {
					st.setString(1, name);
					// The insert yields the new id as a result row. It is read before writeItems
					// because every item row carries it.
					try (ResultSet rs = st.executeQuery()) {
						rs.next();
						id = rs.getInt(1);
					}
				}
				writeItems(conn);
				conn.commit();
				return 0;
			} catch (SQLException e) {
				// Roll back, then rethrow so the outer catch logs and returns 1.
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("create address group " + name + " failed: " + e.getMessage());
			return 1;
		}
	}

	/** Renames the group and stores its addresses. 0 done, 1 name taken by another group or failure. */
	public int update(String newName) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			conn.setAutoCommit(false);
			try {
				// The group's own id is excluded, so saving under its current name is not a clash.
				if (nameTaken(conn, newName, id)) {
					conn.rollback();
					return 1;
				}
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.updateAddrGroup"))) {
					st.setString(1, newName);
					st.setInt(2, id);
					// No row updated means the group is gone; 1 is returned with nothing changed.
					if (st.executeUpdate() != 1) {
						conn.rollback();
						return 1;
					}
				}
				// Old items are deleted and the whole current list inserted, so addresses are
				// replaced, not merged.
				try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteAddrGroupItems"))) {
					st.setInt(1, id);
					st.executeUpdate();
				}
				writeItems(conn);
				conn.commit();
				// The name changes only after commit, so a failed update leaves the object with
				// its old name.
				name = newName;
				return 0;
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		} catch (SQLException e) {
			debugLog.error("update address group " + id + " failed: " + e.getMessage());
			return 1;
		}
	}

	/** Deletes the group (id) and its addresses; false when nothing was deleted. */
	public boolean destroy() {
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.deleteAddrGroup"))) {
			st.setInt(1, id);
			return st.executeUpdate() == 1;
		} catch (SQLException e) {
			debugLog.error("destroy address group " + id + " failed: " + e.getMessage());
			return false;
		}
	}

	/** True when a stored rule names this group (id) in its route or exceptions. */
	public boolean used() {
		// 0 (unused) and 2 (lookup failed) both give false.
		return AddressGroupDAO.isNamedObjUsed(id) == 1;
	}

	private static boolean nameTaken(Connection conn, String groupName, int exceptId) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.countAddrGroupName"))) {
			st.setString(1, groupName);
			st.setInt(2, exceptId);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	/**
	 * Uses the current id, so create must set it first. An empty list runs an empty batch.
	 */
	private void writeItems(Connection conn) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.policy.insertAddrGroupItem"))) {
			for (int i = 0; i < addrList.size(); i++) {
				st.setInt(1, id);
				st.setString(2, (String) addrList.get(i));
				st.addBatch();
			}
			st.executeBatch();
		}
	}
}
