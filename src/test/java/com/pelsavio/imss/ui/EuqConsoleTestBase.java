package com.pelsavio.imss.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pelsavio.imss.ui.framework.GlobalAccess;

/**
 * Runs the end-user console (src/main/euq-webapp) in an embedded Jetty (once per test JVM, beside the
 * admin console of ConsoleTestBase) and talks to it over HTTP as a browser would, keeping the
 * session cookie. The end users are those of IMSS_HOME/config/euq_users.txt.
 */
public abstract class EuqConsoleTestBase extends ConsoleTestBase {
	private static int euqPort;

	protected static void startEuqConsole() throws Exception {
		euqPort = startWebApp("src/main/euq-webapp");
	}

	@Override
	protected int port() {
		return euqPort;
	}

	/** A file of the stand-in engine's state (IMSS_HOME/var/name). */
	protected static File varFile(String name) {
		return new File(GlobalAccess.getImssHome(), "var/" + name);
	}

	/** The authentication code of the last distribution-list notice the stand-in recorded. */
	protected static String lastMailedCode() throws Exception {
		String mail = new String(Files.readAllBytes(varFile("euq-mail.log").toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("Authentication code: (\\d+)").matcher(mail);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Another browser (its own session) on the same console. */
	protected static EuqConsoleTestBase newBrowser() {
		return new EuqConsoleTestBase() {
		};
	}

	/** Logs this browser in as an end user. */
	public String login(String userid, String password) throws Exception {
		return post("/login.imss", "userid", userid, "password", password);
	}
}
