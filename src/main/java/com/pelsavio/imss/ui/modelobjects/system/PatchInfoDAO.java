/*
 * Keeps the patch state in the database. Each method opens its own connection and runs a statement
 * that sqlRB looks up by key. writePatchInfo replaces the stored package, and prepareSelectedHost
 * queues the chosen hosts as waiting. PatchingThread reads that queue through
 * getPatchingClientStatus and reports through setClientStatus and recordResult. removeSelectedHost
 * empties the queue. The public methods log SQL errors and return false, 0 or -1, while
 * writePatchInfo and the package-private writers throw, so a caller can stop.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The uploaded patch package, the hosts selected for patching with their progress, and each host's
 * patch history.
 */
public class PatchInfoDAO extends BaseObject {
	/** Where the console offers the patch log and the EULA for download. */
	static final String DOWNLOAD_DIR = "/opt/trend/imss/UI/adminUI/ROOT/download/";

	private static Connection connect() throws SQLException {
		return GlobalAccess.getDataSource().getConnection();
	}

	/**
	 * Runs a query that returns a single count. A failure gives -1, so isStatusEmpty and
	 * allStatusAreTODO both answer false when the database cannot be read.
	 */
	private static int count(String key) {
		try (Connection conn = connect(); PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key));
				ResultSet rs = st.executeQuery()) {
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			debugLog.error(key + " failed: " + e.getMessage());
			return -1;
		}
	}

	/** True when no host is selected for patching. */
	public static boolean isStatusEmpty() {
		return count("sql.patch.countClients") == 0;
	}

	/** True when every selected host is still waiting. */
	public static boolean allStatusAreTODO() {
		return count("sql.patch.countStartedClients") == 0;
	}

	/** The action (1 update, 2 rollback) the selected hosts were chosen for; 0 when none. */
	public static int getCurrentAction() {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.getCurrentAction"));
				ResultSet rs = st.executeQuery()) {
			// With no selected host there is no row, and 0 means no action.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			debugLog.error("getCurrentAction failed: " + e.getMessage());
			return 0;
		}
	}

	public static void writePatchInfo(PatchInfo info) throws SQLException {
		try (Connection conn = connect()) {
			// The delete of the old package and the insert of the new one form one transaction, so
			// a failed insert rolls back and keeps the previous package.
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement(sqlRB.getMessage("sql.patch.deletePackage"));
					PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.insertPackage"))) {
				del.executeUpdate();
				st.setString(1, info.getFilename());
				st.setInt(2, info.getType());
				st.setInt(3, info.getOrder());
				st.setString(4, info.getBuild());
				st.setString(5, info.getTitle());
				st.setTimestamp(6, info.getUploadTime());
				// A null timeout is stored as 0.
				st.setInt(7, info.getTimeout() == null ? 0 : info.getTimeout().intValue());
				st.setString(8, info.getDescription());
				st.setString(9, info.getInterruption());
				st.setString(10, info.getEula());
				st.executeUpdate();
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		}
	}

	/** Fills info from the uploaded package; false when none was uploaded. */
	public static boolean getPatchDisplayInfo(PatchInfo info) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.getPackage"));
				ResultSet rs = st.executeQuery()) {
			if (!rs.next()) {
				return false;
			}
			info.setFilename(rs.getString("filename"));
			info.setType(rs.getInt("patch_type"));
			info.setOrder(rs.getInt("patch_order"));
			info.setBuild(rs.getString("build"));
			info.setTitle(rs.getString("title"));
			info.setUploadTime(rs.getTimestamp("upload_time"));
			info.setTimeout(Integer.valueOf(rs.getInt("timeout")));
			info.setDescription(rs.getString("description"));
			info.setInterruption(rs.getString("interruption"));
			info.setEula(rs.getString("eula"));
			return true;
		} catch (SQLException e) {
			debugLog.error("getPatchDisplayInfo failed: " + e.getMessage());
			return false;
		}
	}

	/** Every host with its installed versions, and the uploaded package's type and build. */
	public static boolean getPatchCurrentStatusList(PatchCurrentStatusList list) {
		PatchInfo info = new PatchInfo();
		// With no package stored, the type stays 0 and the build stays "", but the hosts are still
		// listed.
		if (getPatchDisplayInfo(info)) {
			list.setLatestPatchType(info.getType());
			list.setLatestPatchVer(info.getBuild());
		}
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.getHosts"));
				ResultSet rs = st.executeQuery()) {
			while (rs.next()) {
				list.getInfoList().add(new PatchCurrentStatus(rs.getInt("scanner_id"), rs.getString("hostname"),
						rs.getInt("is_master"), rs.getString("app_version"), rs.getString("os_version")));
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("getPatchCurrentStatusList failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Selects hosts (by scanner id) for an action, all waiting. The package's order decides who goes
	 * first: 2 the master, 1 the children.
	 */
	public static boolean prepareSelectedHost(String[] scannerIds, int action) {
		PatchInfo info = new PatchInfo();
		getPatchDisplayInfo(info);
		// Only order 1 picks the children-first statement; order 2, order 0 and "no package",
		// which leaves order 0, all use master-first.
		String key = info.getOrder() == 1 ? "sql.patch.insertClientsChildFirst" : "sql.patch.insertClientsMasterFirst";
		try (Connection conn = connect(); PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			Integer[] ids = new Integer[scannerIds.length];
			for (int i = 0; i < ids.length; i++) {
				// A non-numeric id throws NumberFormatException, which is caught below, so nothing
				// is inserted; " 5" trims to 5.
				ids[i] = Integer.valueOf(scannerIds[i].trim());
			}
			st.setInt(1, action);
			st.setArray(2, conn.createArrayOf("integer", ids));
			// The result is true only when each id inserted exactly one row: 3 ids with one
			// unknown host insert 2 rows and return false. This method does not remove the rows
			// that were inserted.
			return st.executeUpdate() == ids.length;
		} catch (SQLException | NumberFormatException e) {
			debugLog.error("prepareSelectedHost failed: " + e.getMessage());
			return false;
		}
	}

	private static boolean update(String key) {
		try (Connection conn = connect(); PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			st.executeUpdate();
			return true;
		} catch (SQLException e) {
			debugLog.error(key + " failed: " + e.getMessage());
			return false;
		}
	}

	public static boolean removeSelectedHost() {
		return update("sql.patch.deleteClients");
	}

	/** Drops the hosts still waiting behind the one with this scanner id (-1: none is left to run). */
	public static boolean removeClientStatusAfter(int scannerId) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.deleteClientsAfter"))) {
			st.setInt(1, scannerId);
			st.executeUpdate();
			return true;
		} catch (SQLException e) {
			debugLog.error("removeClientStatusAfter failed: " + e.getMessage());
			return false;
		}
	}

	/** The selected hosts in the order they are patched. */
	public static boolean getPatchingClientStatus(ArrayList clients) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.getClients"));
				ResultSet rs = st.executeQuery()) {
			// The rows keep the statement's order, and PatchingThread patches hosts in that order.
			while (rs.next()) {
				PatchingClient cli = new PatchingClient();
				cli.scannerID = rs.getInt("scanner_id");
				cli.hostname = rs.getString("hostname");
				cli.status = rs.getInt("status");
				cli.result = rs.getInt("result");
				cli.errorMsg = rs.getString("error_msg");
				clients.add(cli);
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("getPatchingClientStatus failed: " + e.getMessage());
			return false;
		}
	}

	/** The host's patches, newest first. */
	public static boolean getPatchHistoryList(int scannerId, ArrayList list) {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.getHistory"))) {
			st.setInt(1, scannerId);
			// The result set opens in a nested try because the scanner id must be bound before the
			// query runs.
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					list.add(new PatchHistory(rs.getString("title"), rs.getString("applied"), rs.getInt("rollbackable")));
				}
			}
			return true;
		} catch (SQLException e) {
			debugLog.error("getPatchHistoryList failed: " + e.getMessage());
			return false;
		}
	}

	/** Writes the host's patch log to the download folder; false when it has none. */
	public static boolean exportLog(int scannerId) {
		ArrayList<PatchHistory> list = new ArrayList<PatchHistory>();
		// A failed query and an empty history both return false, and no file is written in either
		// case.
		if (!getPatchHistoryList(scannerId, list) || list.isEmpty()) {
			return false;
		}
		new File(DOWNLOAD_DIR).mkdirs();
		// Overwrites patchlog.txt on each call with one "applied<TAB>title" line per patch, newest
		// first, with applied in its stored form.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(DOWNLOAD_DIR + "patchlog.txt"), "UTF-8")) {
			for (PatchHistory h : list) {
				out.write(h.getApplied() + "\t" + h.getTitle() + "\n");
			}
			return true;
		} catch (IOException e) {
			debugLog.error("exportLog failed: " + e.getMessage());
			return false;
		}
	}

	/** Copies the uploaded package's EULA to the download folder. */
	public static boolean exportEULA() {
		PatchInfo info = new PatchInfo();
		if (!getPatchDisplayInfo(info)) {
			return false;
		}
		try {
			new File(DOWNLOAD_DIR).mkdirs();
			// The eula field holds the path of the package's EULA file; REPLACE_EXISTING
			// overwrites an earlier EULA.txt.
			Files.copy(new File(info.getEula()).toPath(), new File(DOWNLOAD_DIR + "EULA.txt").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			debugLog.error("exportEULA failed: " + e.getMessage());
			return false;
		}
	}

	/** Sets a selected host's progress. */
	static void setClientStatus(int scannerId, int status, int result, String errorMsg) throws SQLException {
		try (Connection conn = connect();
				PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.updateClient"))) {
			st.setInt(1, status);
			st.setInt(2, result);
			st.setString(3, errorMsg);
			st.setInt(4, scannerId);
			st.executeUpdate();
		}
	}

	/**
	 * Records a finished update (the host gets the package's build; the history keeps the version it
	 * replaced) or rollback (the host gets back the version its newest patch replaced).
	 */
	static void recordResult(int scannerId, int action, PatchInfo info) throws SQLException {
		try (Connection conn = connect()) {
			conn.setAutoCommit(false);
			try {
				// Action 1 records an update; any other value is handled as a rollback.
				if (action == 1) {
					// Runs on the same connection before the history insert, so both belong to the
					// one transaction.
					exec(conn, "sql.patch.clearRollbackable", scannerId);
					try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.insertHistory"))) {
						st.setString(1, info.getTitle());
						st.setInt(2, info.getType());
						// The type is bound twice because the statement uses it at two positions,
						// so the bind order must match the SQL text.
						st.setInt(3, info.getType());
						st.setInt(4, scannerId);
						st.executeUpdate();
					}
					try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage("sql.patch.setHostVersion"))) {
						// The type and build are bound as two pairs, at positions 1–2 and 3–4, to
						// match the statement's parameters.
						st.setInt(1, info.getType());
						st.setString(2, info.getBuild());
						st.setInt(3, info.getType());
						st.setString(4, info.getBuild());
						st.setInt(5, scannerId);
						st.executeUpdate();
					}
				} else {
					// The restore and the mark run in this order in one transaction; a failure in
					// either rolls back both and rethrows to PatchingThread.
					exec(conn, "sql.patch.restoreHostVersion", scannerId);
					exec(conn, "sql.patch.markRolledBack", scannerId);
				}
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			}
		}
	}

	/**
	 * Works on the caller's connection rather than opening its own, which lets recordResult group
	 * several statements into one transaction.
	 */
	private static void exec(Connection conn, String key, int scannerId) throws SQLException {
		try (PreparedStatement st = conn.prepareStatement(sqlRB.getMessage(key))) {
			st.setInt(1, scannerId);
			st.executeUpdate();
		}
	}
}
