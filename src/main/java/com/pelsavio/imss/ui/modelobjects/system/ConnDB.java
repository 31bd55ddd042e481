package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import java.net.URI;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The console's own (admin) database as the connection reports it, and the list of EUQ databases.
 */
public class ConnDB extends BaseObject {
	public ArrayList euqDBList = new ArrayList();

	private String adminDBType = "";
	private String server = "";
	private String username = "";

	/** Reads the admin database's product, server and user from a live connection. */
	public void getIMSSDBInfo(String rootPath) {
		try (Connection conn = GlobalAccess.getDataSource().getConnection()) {
			DatabaseMetaData meta = conn.getMetaData();
			adminDBType = meta.getDatabaseProductName();
			URI uri = URI.create(meta.getURL().substring("jdbc:".length()));
			server = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
			username = meta.getUserName();
		} catch (SQLException | IllegalArgumentException e) {
			debugLog.error("getIMSSDBInfo failed: " + e.getMessage());
		}
	}

	/** Adds a database to the list; its id is its place in the list, counted from one. */
	@SuppressWarnings("unchecked")
	public void addEuqDB(ConnEuqDB db) {
		// Ids follow the list size, so the first database gets 1 and the third gets 3.
		db.setId(euqDBList.size() + 1);
		euqDBList.add(db);
	}

	public String getAdminDBType() {
		return adminDBType;
	}

	public String getServer() {
		return server;
	}

	public String getUsername() {
		return username;
	}
}
