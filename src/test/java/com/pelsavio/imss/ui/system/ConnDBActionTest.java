/*
 * Tests adding, editing and deleting end-user quarantine database connections through the console.
 * Before each test, tb_euq_db_info is emptied and the session logged in. The save helper posts the
 * connection form for the local PostgreSQL server with a chosen password, update flag and id. An
 * entry counts as live while its del_sign is 0.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class ConnDBActionTest extends ConsoleTestBase {
	/**
	 * Counts only live entries, so a deleted entry no longer adds to the number.
	 */
	private static final String LIVE = "SELECT COUNT(*) FROM tb_euq_db_info WHERE del_sign = 0";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void reset() throws Exception {
		sqlUpdate("DELETE FROM tb_euq_db_info");
		login();
	}

	/**
	 * With update "no" and dbid -1 the form adds a new entry; with "yes" and an id it edits that
	 * entry.
	 */
	private String save(String update, String dbid, String pwd) throws Exception {
		return post("/saveEuqDB.imss", "server", "127.0.0.1", "port", "5432", "dbname", "imsseuq",
				"username", "imss", "pwd", pwd, "update", update, "dbid", dbid);
	}

	@Test
	public void addEditAndDeleteAnEuqDatabase() throws Exception {
		String page = get("/initConnDB.imss");
		assertTrue(page, page.contains("Admin database: PostgreSQL on 127.0.0.1:5432"));
		get("/initAddEuqDB.imss");
		page = save("no", "-1", "imss");
		assertTrue(page, page.contains("The settings were saved."));
		assertEquals("1", sqlValue(LIVE));
		// A successful add leaves 128 rows in tb_euq_table_info.
		assertEquals("128", sqlValue("SELECT COUNT(*) FROM tb_euq_table_info"));
		assertTrue(page, page.contains("value=\"1\""));

		page = get("/initUpdEuqDB.imss?id=1");
		// The edit form shows the stored password masked, and saving with the mask unchanged still
		// succeeds.
		assertTrue(page, page.contains("value=\"********\""));
		page = save("yes", "1", "********");
		assertTrue(page, page.contains("The settings were saved."));

		page = post("/delEuqDB.imss", "selectedEuqDB", "1");
		// After the delete no live entry remains.
		assertEquals("0", sqlValue(LIVE));
	}

	@Test
	public void pageAfterSaveShowsTheAdminDatabase() throws Exception {
		get("/initConnDB.imss");
		String page = save("no", "-1", "imss");
		assertTrue(page, page.contains("Admin database: PostgreSQL on 127.0.0.1:5432"));
	}

	@Test
	public void unreachableDatabaseIsNotSaved() throws Exception {
		get("/initConnDB.imss");
		// With a wrong password no connection can be made, so no entry is saved.
		String page = save("no", "-1", "wrong-password");
		assertTrue(page, page.contains("The console could not connect to that database."));
		assertEquals("0", sqlValue(LIVE));
	}
}
