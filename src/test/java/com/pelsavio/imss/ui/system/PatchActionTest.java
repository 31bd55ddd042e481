/*
 * Tests the patch flow on scanner 1: uploading a tar.gz package, viewing and accepting it for a
 * host, applying it, reading its history, downloading the log and rolling it back. Before each
 * test the patch tables are emptied and the host's app_version is set to 1.0.0.1000, so the build
 * numbers asserted later start from a known value. Apply and rollback finish asynchronously, so
 * the tests poll the refresh page until it reports they are done.
 */
package com.pelsavio.imss.ui.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class PatchActionTest extends ConsoleTestBase {
	/**
	 * This query reads the application version recorded for scanner 1. It changes to the patch
	 * build after an apply and back to 1.0.0.1000 after a rollback.
	 */
	private static final String HOST = "SELECT app_version FROM tb_patch_host WHERE scanner_id = 1";

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Before
	public void reset() throws Exception {
		// All three patch tables are emptied before each test. Otherwise a package from an earlier
		// test could still be offered, or be counted by the last assertion of
		// invalidPackagesAreRefused.
		sqlUpdate("DELETE FROM tb_patch_client");
		sqlUpdate("DELETE FROM tb_patch_history");
		sqlUpdate("DELETE FROM tb_patch_package");
		sqlUpdate("UPDATE tb_patch_host SET app_version = '1.0.0.1000' WHERE scanner_id = 1");
		// The test session logs in and then requests finishPatch, the same request the upload test
		// makes after an apply, before each test begins.
		login();
		get("/finishPatch.imss");
	}

	/** A patch package: a tar.gz holding patchinfo.ini and EULA.txt. */
	private static byte[] patchPackage(String type, String build, String timeout) throws Exception {
		// The package is built with the system tar command, so tar must be on the PATH. The -C
		// option stores the two files under their bare names rather than under the temporary
		// directory path.
		File dir = Files.createTempDirectory("patch").toFile();
		Files.write(new File(dir, "patchinfo.ini").toPath(), ("[General]\nType=" + type + "\nOrder=Parent\nBuildNum="
				+ build + "\nTitle=Hot fix " + build + "\nTimeout=" + timeout + "\nDescription=Fixes\n")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "EULA.txt").toPath(), "Terms".getBytes(StandardCharsets.UTF_8));
		File tgz = new File(dir, "hotfix.tgz");
		Process p = new ProcessBuilder("tar", "czf", tgz.getPath(), "-C", dir.getPath(), "patchinfo.ini", "EULA.txt")
				.start();
		// A non-zero exit from tar fails the test here, before any bytes from a broken archive are
		// uploaded.
		assertEquals(0, p.waitFor());
		return Files.readAllBytes(tgz.toPath());
	}

	private String waitUntilDone() throws Exception {
		// Starting from an empty string makes the loop send at least one refresh request. It polls
		// at most 50 times, 100 ms apart, which is about 5 seconds. If the page still lacks
		// Finish, the last page is returned and the caller's assertion prints it.
		String page = "";
		for (int i = 0; i < 50 && !page.contains("Finish"); i++) {
			Thread.sleep(100);
			page = get("/refreshPatch.imss");
		}
		return page;
	}

	@Test
	public void uploadApplyHistoryAndRollBack() throws Exception {
		String page = postFile("/uploadPatch.imss", "patchFile", "hotfix.tgz", patchPackage("app", "1.0.0.1100", "30"));
		assertTrue(page, page.contains("Hot fix 1.0.0.1100"));
		// The host offered as a checkbox is scanner 1, because reset set its version to
		// 1.0.0.1000, which is below the package build 1.0.0.1100.
		assertTrue(page, page.contains("name=\"selectedHost\" value=\"1\""));

		page = post("/viewPatch.imss", "selectedHost", "1");
		assertTrue(page, page.contains("I accept"));
		// the licence link opens the EULA of the package
		assertTrue(page, page.contains("<a href=\"download/EULA.txt\">"));
		assertEquals("Terms", get("/download/EULA.txt"));
		page = get("/applyPatch.imss");
		page = waitUntilDone();
		assertTrue(page, page.contains("Updating localhost ... done."));
		assertEquals("1.0.0.1100", sqlValue(HOST));

		get("/finishPatch.imss");
		page = get("/initPatch.imss");
		// After the apply, the host already runs build 1.0.0.1100, so the init page offers no host
		// checkbox.
		assertTrue("host already at the build is not offered", !page.contains("name=\"selectedHost\""));

		page = get("/patchHistory.imss?scannerID=1&hostname=localhost");
		assertTrue(page, page.contains("Hot fix 1.0.0.1100") && page.contains("Roll back"));
		get("/downloadPatchLog.imss");
		assertEquals(200, lastStatus);

		get("/rollbackPatch.imss?scannerID=1");
		page = waitUntilDone();
		assertTrue(page, page.contains("Rolling back localhost ... done."));
		assertEquals("1.0.0.1000", sqlValue(HOST));
	}

	@Test
	public void invalidPackagesAreRefused() throws Exception {
		String page = postFile("/uploadPatch.imss", "patchFile", "bad.tgz", patchPackage("driver", "1", "30"));
		assertTrue(page, page.contains("The patch package type is not valid."));
		// Type os passes the type check, so this upload fails only on its timeout of 0.
		page = postFile("/uploadPatch.imss", "patchFile", "bad.tgz", patchPackage("os", "1", "0"));
		assertTrue(page, page.contains("The patch package timeout is not valid."));
		page = postFile("/uploadPatch.imss", "patchFile", "bad.tgz", "not a tar".getBytes(StandardCharsets.UTF_8));
		assertTrue(page, page.contains("The patch package could not be extracted."));
		// None of the three refused uploads may leave a package row behind.
		assertEquals(null, sqlValue("SELECT build FROM tb_patch_package"));
	}

	@Test
	public void viewWithoutHostAsksToSelectOne() throws Exception {
		postFile("/uploadPatch.imss", "patchFile", "hotfix.tgz", patchPackage("app", "1.0.0.1200", "30"));
		// The post carries no selectedHost field, which is the case that asks for a host.
		String page = post("/viewPatch.imss");
		assertTrue(page, page.contains("Select at least one host."));
	}
}
