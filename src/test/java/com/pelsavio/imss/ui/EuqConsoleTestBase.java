package com.pelsavio.imss.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import com.pelsavio.imss.ui.framework.GlobalAccess;

/**
 * Runs the end-user console (src/main/euq-webapp) in an embedded Jetty (once per test JVM, beside the
 * admin console of ConsoleTestBase) and talks to it over HTTP as a browser would, keeping the
 * session cookie. The end users are those of IMSS_HOME/config/euq_users.txt.
 */
public abstract class EuqConsoleTestBase {
	private static Server server;
	protected static int port;

	protected String cookie;
	protected int lastStatus;

	protected static synchronized void startEuqConsole() throws Exception {
		if (server != null) {
			return;
		}
		server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost("127.0.0.1");
		c.setPort(0);
		server.addConnector(c);
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase("src/main/euq-webapp");
		ctx.setParentLoaderPriority(true);
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/struts-taglib-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$|.*/target/classes/.*");
		server.setHandler(ctx);
		server.start();
		port = c.getLocalPort();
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

	public String get(String path) throws Exception {
		return send(path, null);
	}

	public String post(String path, String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return send(path, body.toString());
	}

	private String send(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		lastStatus = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";", 2)[0];
		}
		InputStream in = lastStatus >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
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
