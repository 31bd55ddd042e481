/*
 * Tests prefilter settings by calling PrefilterDAO and CommonParams directly, not through the
 * console pages, while the inherited helpers seed and read the database. Each test sets up only
 * the rows it needs. The first test covers listing the domains that have scheduled recipient sync
 * and then switching that sync off. The second covers reading the gateway user and storing proxy
 * settings in the prefilter.ini rows of tb_global_setting.
 */
package com.pelsavio.imss.ui.prefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.modelobjects.prefilter.PrefilterDAO;
import com.pelsavio.imss.ui.modelobjects.prefilter.client.CommonParams;

/** The prefilter calls the LDAP and wizard screens make (PrefilterDAO, CommonParams). */
public class PrefilterSettingsTest extends ConsoleTestBase {
	/**
	 * Reads one prefilter.ini setting; the two placeholders are bound to the section and then the
	 * setting name.
	 */
	private static final String PREFILTER_INI =
			"SELECT value FROM tb_global_setting WHERE file_name = 'prefilter.ini' AND section = ? AND name = ?";

	@Test
	public void scheduledSyncIsListedThenTurnedOffForAllDomains() throws Exception {
		// Only rows with the test's own domain suffix are removed, so other domains in the table
		// stay as they are.
		sqlUpdate("DELETE FROM tb_prefilter_domain WHERE domain LIKE '%.sched.test'");
		// Domains a and c have scheduled sync on and b has it off; a and b have recipient check on
		// and c has it off.
		sqlUpdate("INSERT INTO tb_prefilter_domain (domain, rcpt_check, rcpt_sched_sync) VALUES"
				+ " ('a.sched.test', 1, 1), ('b.sched.test', 1, 0), ('c.sched.test', 0, 1)");
		// The list is checked with containsAll rather than for an exact size, since domains
		// outside the test suffix may also be listed.
		assertTrue(PrefilterDAO.getDomainsRcptSchedEnabled().containsAll(Arrays.asList("a.sched.test", "c.sched.test")));
		assertFalse(PrefilterDAO.getDomainsRcptSchedEnabled().contains("b.sched.test"));

		// After this call no domain at all is listed, not only the three test domains.
		assertTrue(PrefilterDAO.disableAllRcptSchedSync());
		assertEquals(0, PrefilterDAO.getDomainsRcptSchedEnabled().size());
		// Switching the sync off leaves each domain's recipient check flag unchanged, so a still
		// reads 1.
		assertEquals("1", sqlValue("SELECT rcpt_check FROM tb_prefilter_domain WHERE domain = 'a.sched.test'"));
	}

	@Test
	public void proxySettingsAreStoredAndGatewayUserRead() throws Exception {
		// With every prefilter.ini row removed, the gateway user is absent and reads as null.
		sqlUpdate("DELETE FROM tb_global_setting WHERE file_name = 'prefilter.ini'");
		assertNull(CommonParams.getGw_user());
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('prefilter.ini', 'General', 'gw_user', 'gw-42')");
		assertEquals("gw-42", CommonParams.getGw_user());

		// The address, port and password each end up as their own row in the Proxy section.
		assertTrue(CommonParams.setAndStoreProxySettings("HTTP", "proxy.example.com", "3128", "bob", "s3cret"));
		assertEquals("proxy.example.com", sqlValue(PREFILTER_INI, "Proxy", "proxy_addr"));
		assertEquals("3128", sqlValue(PREFILTER_INI, "Proxy", "proxy_port"));
		assertEquals("s3cret", sqlValue(PREFILTER_INI, "Proxy", "proxy_pwd"));

		// a port that is no port number is refused and the stored settings stay
		assertFalse(CommonParams.setAndStoreProxySettings("HTTP", "other.example.com", "70000", "bob", "x"));
		assertEquals("proxy.example.com", sqlValue(PREFILTER_INI, "Proxy", "proxy_addr"));
	}
}
