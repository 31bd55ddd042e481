/*
 * Checks how EmailSync brings one domain's list of valid recipients in line with a plain file, an
 * LDIF change file or the local LDAP cache. Each case reads the result both from
 * tb_prefilter_valid_rcpt and from the summary EmailSync prints. makeHome builds a temporary IMSS
 * home once per class, and registerDomain re-registers the domain with the recipient check on
 * before each test. run() starts the child through command(), and finish() collects its exit code,
 * stdout and stderr. recipients() queries the database through the test JVM's own DataSource,
 * which points at the same database as the child because the settings file is copied.
 */
package com.pelsavio.imss.ui.prefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;
import com.pelsavio.imss.ui.framework.GlobalAccess;

/**
 * EmailSync run as the README runs it: a child JVM with the build's class path, the native
 * stand-in on java.library.path and its own IMSS_HOME (the project's settings and log4j.properties
 * copied in), since usage() ends the JVM.
 */
public class EmailSyncTest extends ConsoleTestBase {
	private static final String DOMAIN = "sync.example.com";
	/**
	 * Set once in makeHome and deleted with everything under it in removeHome.
	 */
	private static File home;

	/** What one run printed and how it ended. */
	static class Run {
		int exit;
		String out;
		String err;
	}

	@BeforeClass
	public static void makeHome() throws Exception {
		home = Files.createTempDirectory("emailsync-home").toFile();
		copy("config/imss_ui.properties");
		copy("UI/adminUI/ROOT/WEB-INF/classes/log4j.properties");
		// the local LDAP cache as the directory stand-in serves it (manager password as seeded)
		write("config/ldap-directory.txt", "host=127.0.0.1",
				"cn=manager,dc=ldapcache,dc=local|user|||cache-pw",
				"cn=Alice,ou=people,dc=ldapcache,dc=local|user|alice@" + DOMAIN + ";al@" + DOMAIN + ";alice@other.example.com||",
				"cn=Bob,ou=people,dc=ldapcache,dc=local|user|bob@" + DOMAIN.toUpperCase() + "||",
				"cn=Dan,ou=people,dc=ldapcache,dc=local|user|dan@other.example.com||",
				"cn=Eve,ou=people,dc=example,dc=com|user|eve@" + DOMAIN + "||");
	}

	@AfterClass
	public static void removeHome() throws IOException {
		// Walking in reverse order deletes files before the directories that hold them, because
		// File.delete fails on a directory that is not empty.
		Files.walk(home.toPath()).sorted(Collections.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	private static void copy(String path) throws IOException {
		File to = new File(home, path);
		to.getParentFile().mkdirs();
		// Copies from the real IMSS home, found through IMSS_HOME or the default path, into the
		// temporary one.
		Files.copy(new File(GlobalAccess.getImssHome(), path).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Before
	public void registerDomain() throws Exception {
		// Deleting and then inserting resets rcpt_check to 1, even after a test that set it to 0.
		sqlUpdate("DELETE FROM tb_prefilter_domain WHERE domain = ?", DOMAIN);
		sqlUpdate("INSERT INTO tb_prefilter_domain (domain, rcpt_check) VALUES (?, 1)", DOMAIN);
		// Removes the running indicator written by the waiting test, so that later full syncs do
		// not wait.
		new File(home, "config/ldapcache_sync.process").delete();
	}

	private static ProcessBuilder command(String... args) {
		// The child uses the same java binary, library path and class path as the test JVM.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), EmailSync.class.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// GlobalAccess in the child reads IMSS_HOME, so the child uses the copied settings and the
		// test's directory file.
		pb.environment().put("IMSS_HOME", home.getPath());
		return pb;
	}

	private static Run finish(Process p, File out, File err) throws Exception {
		// A run that has not ended within 60 seconds fails the test.
		assertTrue("EmailSync did not end", p.waitFor(60, TimeUnit.SECONDS));
		Run r = new Run();
		r.exit = p.exitValue();
		r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		r.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return r;
	}

	static Run run(String... args) throws Exception {
		File out = File.createTempFile("emailsync", ".out", home);
		File err = File.createTempFile("emailsync", ".err", home);
		// Output goes to files rather than pipes, so a child that prints a lot never blocks on a
		// full pipe.
		Process p = command(args).redirectOutput(out).redirectError(err).start();
		return finish(p, out, err);
	}

	/** The valid recipients PrefilterDAO holds for the domain, sorted. */
	private static List<String> recipients() throws Exception {
		// ORDER BY sorts in the database's collation; in the file test "Bob" comes before "alice".
		List<String> list = new ArrayList<String>();
		try (Connection conn = GlobalAccess.getDataSource().getConnection();
				PreparedStatement st = conn.prepareStatement(
						"SELECT local_part FROM tb_prefilter_valid_rcpt WHERE domain = ? ORDER BY local_part")) {
			st.setString(1, DOMAIN);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			}
		}
		return list;
	}

	private static void seed(String... locals) throws Exception {
		for (String l : locals) {
			sqlUpdate("INSERT INTO tb_prefilter_valid_rcpt (domain, local_part) VALUES (?, ?)", DOMAIN, l);
		}
	}

	private static File write(String path, String... lines) throws IOException {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return f;
	}

	/** The printed table's value for the domain: "success" (recipients now held) or "failed". */
	private static int shown(Run r, String what) {
		// Requires the domain's line in the summary, then takes the first "what: n" line anywhere
		// in stdout.
		assertTrue(r.out + r.err, r.out.contains(DOMAIN + ":"));
		Matcher m = Pattern.compile("(?m)^" + what + ": (-?\\d+)$").matcher(r.out);
		assertTrue(r.out, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void localFileSyncAddsAndDeletesAndTableMatchesTheList() throws Exception {
		seed("old", "keep");
		// alice is added with no action given; Bob is added keeping its capital B; old is deleted;
		// eve is skipped for being in another domain; the rename line adds no carol; and the empty
		// line changes nothing.
		File in = write("import.txt", "alice@" + DOMAIN, "Bob@SYNC.example.com add", "old@" + DOMAIN + " delete",
				"eve@other.example.com add", "carol@" + DOMAIN + " rename", "");
		Run r = run("-d", DOMAIN, "-s", "local-file", "-i", in.getPath());
		assertEquals(r.err, 0, r.exit);
		assertEquals(Arrays.asList("Bob", "alice", "keep"), recipients());
		// The printed success count equals the list size, 3 here.
		assertEquals(recipients().size(), shown(r, "success"));
		assertEquals(0, shown(r, "failed"));
		assertTrue("the imported file is kept", in.exists());
	}

	@Test
	public void localLdapSyncAppliesTheCacheChangesOfTheLdifFile() throws Exception {
		seed("bob", "carol");
		write("config/ldapcache_sync.ldif",
				"add: cn=Alice,ou=people,dc=ldapcache,dc=local",
				"mail: alice@" + DOMAIN,
				"proxyAddresses: smtp:al@" + DOMAIN,
				"proxyAddresses: smtp:alice@elsewhere.example.com",
				"",
				"del: cn=Bob,ou=people,dc=ldapcache,dc=local",
				"mail: bob@" + DOMAIN,
				"",
				"del: cn=Al,ou=people,dc=ldapcache,dc=local",
				"mail: al@" + DOMAIN);
		Run r = run("-d", DOMAIN, "-s", "local-ldap");
		assertEquals(r.err, 0, r.exit);
		// al is deleted under one entry and added under another: it stays
		assertEquals(Arrays.asList("al", "alice", "carol"), recipients());
		assertEquals(3, shown(r, "success"));
		assertEquals(0, shown(r, "failed"));
		// No email_sync.action file is left behind after the run.
		assertFalse(new File(home, "config/email_sync.action").exists());
	}

	@Test
	public void domainWithoutRecipientCheckIsSyncedOnlyWithForce() throws Exception {
		sqlUpdate("UPDATE tb_prefilter_domain SET rcpt_check = 0 WHERE domain = ?", DOMAIN);
		Run r = run("-d", DOMAIN, "-s", "local-file", "-i", write("a.txt", "dave@" + DOMAIN).getPath());
		// With the recipient check off, the run still exits 0, but it prints no summary for the
		// domain and writes nothing to the table.
		assertEquals(0, r.exit);
		assertFalse(r.out, r.out.contains(DOMAIN));
		assertTrue(r.err, r.err.contains("does not enable 'valid recipient check'"));
		assertEquals(Collections.emptyList(), recipients());

		// -f makes EmailSync sync the domain despite the check being off.
		r = run("-d", DOMAIN, "-f", "-s", "local-file", "-i", write("a.txt", "dave@" + DOMAIN).getPath());
		assertEquals(Arrays.asList("dave"), recipients());
		assertEquals(1, shown(r, "success"));

		// an unregistered domain has no policy and is not synced either
		r = run("-d", "unknown.example.com", "-s", "local-file", "-i", write("b.txt", "x@unknown.example.com").getPath());
		assertTrue(r.err, r.err.contains("Failed to retrieve policy setting for unknown.example.com"));
		assertFalse(r.out.contains("unknown.example.com"));
	}

	@Test
	public void forcedSyncOfAnUnregisteredDomainReportsTheFailedAdd() throws Exception {
		Run r = run("-d", "unknown.example.com", "-f", "-s", "local-file", "-i",
				write("c.txt", "x@unknown.example.com", "y@unknown.example.com delete").getPath());
		assertEquals(r.err, 0, r.exit);
		// The forced run prints a summary for the unknown domain with one failed add.
		assertTrue(r.out, r.out.contains("unknown.example.com:") && r.out.contains("failed: 1"));
	}

	@Test
	public void badCommandLinesPrintUsageAndExit() throws Exception {
		String usage = "Usage: EmailSync -d domain [-s type [-i file_path]|-q email]";
		// These are: no arguments, no -d, local-file without -i, an unknown option, and -d alone.
		// Each prints usage and exits 0.
		for (String[] args : new String[][] { {}, { "-s", "full" }, { "-d", DOMAIN, "-s", "local-file" },
				{ "-d", DOMAIN, "-z" }, { "-d", DOMAIN } }) {
			Run r = run(args);
			assertEquals(Arrays.toString(args), 0, r.exit);
			assertTrue(Arrays.toString(args) + r.out, r.out.contains(usage));
		}
		Run r = run("-d", DOMAIN, "-s", "partial");
		assertTrue(r.out, r.out.startsWith("Unknown sync type: partial"));
		assertTrue(r.out.contains(usage));

		// -q only has its option checked (querying is TBD): no output, no change
		seed("zoe");
		r = run("-d", DOMAIN, "-q", "zoe@" + DOMAIN);
		assertEquals(0, r.exit);
		assertEquals("", r.out.trim());
		assertEquals(Arrays.asList("zoe"), recipients());
	}

	@Test
	public void fullSyncWaitsWhileTheCacheSyncNamedInTheIndicatorRuns() throws Exception {
		seed("stale");
		// "exec" replaces the shell with sleep, so the pid the shell prints is that of the
		// long-running process.
		Process cacheSync = new ProcessBuilder("sh", "-c", "echo $$; exec sleep 120").start();
		String pid = new BufferedReader(new InputStreamReader(cacheSync.getInputStream())).readLine();
		write("config/ldapcache_sync.process", pid);
		File out = new File(home, "full.out");
		File err = new File(home, "full.err");
		Process sync = command("-d", DOMAIN, "-s", "full").redirectOutput(out).redirectError(err).start();
		try {
			long end = System.currentTimeMillis() + 30000;
			// Waits up to 30 seconds for the wait message, then 1.5 seconds more, so the check
			// below sees the child still waiting and the table untouched.
			while (!new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8)
					.contains("LdapCacheSync is running, wait until it exits") && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			Thread.sleep(1500);
			assertTrue("EmailSync waits while the cache sync runs", sync.isAlive());
			assertEquals(Arrays.asList("stale"), recipients());
		} finally {
			// Ending the process named in the indicator lets the waiting sync go on and finish.
			cacheSync.destroy();
			cacheSync.waitFor();
		}
		Run r = finish(sync, out, err);
		assertEquals(r.err, 0, r.exit);
		// Once the cache process is gone, the full sync replaces stale with the cache's three
		// local parts.
		assertEquals(Arrays.asList("al", "alice", "bob"), recipients());
		assertEquals(3, shown(r, "success"));
	}

	@Test
	public void fullSyncMakesTheListThatOfTheLdapCache() throws Exception {
		seed("bob", "stale");
		Run r = run("-d", DOMAIN, "-s", "full");
		assertEquals(r.err, 0, r.exit);
		// mail and proxyAddresses of the cache's entries in the domain (bob's written in capitals);
		// eve is outside the cache
		assertEquals(Arrays.asList("al", "alice", "bob"), recipients());
		assertEquals(3, shown(r, "success"));
		assertEquals(0, shown(r, "failed"));

		// the cache refuses the bind: nothing changes, the table shows the list as it is
		File dir = new File(home, "config/ldap-directory.txt");
		List<String> lines = Files.readAllLines(dir.toPath());
		// Keeps only the manager line, with a changed password.
		write("config/ldap-directory.txt", "host=127.0.0.1", "cn=manager,dc=ldapcache,dc=local|user|||other-pw");
		try {
			seed("stale");
			r = run("-d", DOMAIN, "-s", "full");
			assertTrue(r.err, r.err.contains("Error getting emails from cache for " + DOMAIN + " with error: 49"));
			// stale is seeded again and still listed afterwards, so the failed read deletes
			// nothing, and the success count of 4 is the list's current size.
			assertEquals(Arrays.asList("al", "alice", "bob", "stale"), recipients());
			assertEquals(4, shown(r, "success"));
		} finally {
			// The original directory file is restored even if an assertion fails.
			Files.write(dir.toPath(), lines, StandardCharsets.UTF_8);
		}
	}
}
