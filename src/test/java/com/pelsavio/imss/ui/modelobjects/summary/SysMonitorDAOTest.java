package com.pelsavio.imss.ui.modelobjects.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class SysMonitorDAOTest extends ConsoleTestBase {

	@Test
	public void serverListHoldsEachServerAndItsServices() throws Exception {
		// Adds a second server beside the local 127.0.0.1. It is the EUQ master and has only its
		// EUQ service up.
		sqlUpdate("INSERT INTO tb_server_status (ip_address, scanner_status, policy_server_status, euq_server_status, euq_master) VALUES ('127.0.0.2', 0, 0, 1, 1)");
		try {
			ArrayList<ServerStatus> list = new ArrayList<ServerStatus>();
			assertEquals(1, SysMonitorDAO.getServerList(list));
			assertEquals(2, list.size());
			// The local server comes first in the list.
			ServerStatus local = list.get(0);
			assertEquals("127.0.0.1", local.getIP());
			assertEquals(1, local.getScannerStatus());
			assertFalse(local.isEuqMaster());
			ServerStatus euq = list.get(1);
			assertEquals(0, euq.getScannerStatus());
			assertEquals(1, euq.getEuqServerStatus());
			assertTrue(euq.isEuqMaster());
		} finally {
			// Runs even when an assertion fails, so other tests still see one server.
			sqlUpdate("DELETE FROM tb_server_status WHERE ip_address = '127.0.0.2'");
		}
	}
}
