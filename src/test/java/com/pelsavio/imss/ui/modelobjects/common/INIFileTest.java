/*
 * Checks INIFile's static getItem and setItem on real files in a temporary folder. setItem
 * rewrites the file and keeps the leading comment, the blank line and the other sections. It
 * replaces an existing key, appends a new key at the end of its section, and appends a new section
 * at the end of the file. getItem returns null for an absent key or file, and setItem creates a
 * missing file together with its folder.
 */
package com.pelsavio.imss.ui.modelobjects.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void setItemReplacesOrAddsAndKeepsTheRest() throws Exception {
		File f = tmp.newFile("euq_sso.info");
		Files.write(f.toPath(), "; versions\n[euq_sso]\nkrb_conf=1\n\n[other]\nkeytab=9\n".getBytes(StandardCharsets.UTF_8));
		String path = f.getPath();

		INIFile.setItem(path, "euq_sso", "krb_conf", "2");
		INIFile.setItem(path, "euq_sso", "keytab", "5");
		INIFile.setItem(path, "new", "a", "b");

		assertEquals("2", INIFile.getItem(path, "euq_sso", "krb_conf"));
		assertEquals("5", INIFile.getItem(path, "euq_sso", "keytab"));
		assertEquals("9", INIFile.getItem(path, "other", "keytab"));
		assertEquals("b", INIFile.getItem(path, "new", "a"));
		// krb_conf exists only in [euq_sso], which shows that a lookup is limited to its section.
		assertNull(INIFile.getItem(path, "other", "krb_conf"));
		assertEquals("; versions\n[euq_sso]\nkrb_conf=2\nkeytab=5\n\n[other]\nkeytab=9\n[new]\na=b\n",
				new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

		String missing = new File(tmp.getRoot(), "sub/none.ini").getPath();
		assertNull(INIFile.getItem(missing, "s", "k"));
		// The sub folder does not exist, so setItem must create it before writing.
		INIFile.setItem(missing, "s", "k", "v");
		assertEquals("v", INIFile.getItem(missing, "s", "k"));
	}
}
