/*
 * Checks that the DKIM whitelist domains and the enable switch can be saved and read back through
 * DKIMSettingDAO's static methods, each of which returns 1 on success.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class DKIMSettingDAOTest extends ConsoleTestBase {

	@Test
	public void savedListAndSwitchAreReadBack() throws Exception {
		// The input is unsorted and holds a duplicate, yet it reads back sorted with the duplicate
		// removed.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("b.example.com", "a.example.com", "a.example.com"));
		assertEquals(1, DKIMSettingDAO.saveWhiteListDomains(list, Boolean.TRUE));
		ArrayList<String> read = new ArrayList<String>();
		assertEquals(1, DKIMSettingDAO.getWhiteListDomains(read));
		assertEquals(Arrays.asList("a.example.com", "b.example.com"), read);
		assertTrue(DKIMSettingDAO.getWhiteListEnable());

		// no list in hand: only the switch changes
		assertEquals(1, DKIMSettingDAO.saveWhiteListDomains(null, null));
		assertFalse(DKIMSettingDAO.getWhiteListEnable());
		read.clear();
		DKIMSettingDAO.getWhiteListDomains(read);
		assertEquals(2, read.size());
	}
}
