/*
 * Checks that the licence model refuses activation and writes no ActivationCode row, and that a
 * code placed directly in tb_global_setting is read back while the product still reports it is not
 * working. AC reads the stored Registration value for one name.
 */
package com.pelsavio.imss.ui.modelobjects.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

/** Licence checks stay in force: no code activates a product. */
public class TmLicenseTest extends ConsoleTestBase {
	private static final String AC =
			"SELECT value FROM tb_global_setting WHERE file_name = 'imss.ini' AND section = 'Registration' AND name = ?";

	@Test
	public void activationIsRefusedAndNothingIsStored() throws Exception {
		ImssPr pr = new ImssPr(null);
		assertEquals(401, pr.getVsapiPr().activate(1, "AB-1234-5678-90CD"));
		assertNull(sqlValue(AC, "ActivationCode1"));
		// After the refused activation and a reload, the code reads as an empty string rather than
		// null.
		pr.reload(null, 1);
		assertEquals("", pr.getVsapiPr().getActivationCode());
		assertFalse(pr.getVsapiPr().isworking());
	}

	@Test
	public void storedCodeDoesNotMakeTheProductWork() throws Exception {
		// The row is inserted directly, and the finally block deletes it so other tests start
		// without ActivationCode2.
		sqlUpdate("INSERT INTO tb_global_setting (file_name, section, name, value) VALUES ('imss.ini', 'Registration', 'ActivationCode2', 'SP-0000-0000-0000')");
		try {
			ImssPr pr = new ImssPr(null);
			assertEquals("SP-0000-0000-0000", pr.getSpsPr().getActivationCode());
			assertFalse(pr.getSpsPr().isworking());
		} finally {
			sqlUpdate("DELETE FROM tb_global_setting WHERE section = 'Registration' AND name = 'ActivationCode2'");
		}
	}
}
