/*
 * Tests the admin console's session filter in two ways. The first goes through the running console
 * with HTTP requests: pages seen without a log-in, the 401 XML answer, and query strings that are
 * refused. The second calls doFilter directly on a SessionFilter whose config, request, session,
 * response and chain are dynamic proxies. The proxies record what the filter does in shared
 * holders: the chain sets passed[0], the request stores any forward target in forwardedTo[0], and
 * the session reads and writes the attrs map. Each assertion reads these holders after a doFilter
 * call.
 */
package com.pelsavio.imss.ui.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

/** The admin console's session filter (on /* in web.xml). */
public class SessionFilterTest extends ConsoleTestBase {

	@BeforeClass
	public static void start() throws Exception {
		startConsole();
	}

	@Test
	public void withoutLogInOnlyTheLogInPagesOpen() throws Exception {
		// Without a log-in, an ordinary page shows the time-out text while the log-in page still
		// opens.
		String page = get("/initNotiSetting.imss");
		assertTrue(page, page.contains("Your session has ended."));
		assertTrue(get("/loginPage.imss").contains("<h1>Log on</h1>"));

		// This path answers with status 401 and an XML body naming the request and the reason, not
		// with the HTML time-out page.
		page = get("/ws_policies.imss");
		assertEquals(401, lastStatus);
		assertTrue(page, page.contains("<request>/ws_policies.imss</request>"));
		assertTrue(page.contains("<reason>Session timeout, please login!</reason>"));

		login();
		page = get("/initNotiSetting.imss");
		assertTrue(page, page.contains("<h1>Notification settings</h1>"));
	}

	@Test
	public void queryStringMatchingAFilterPatternIsRefused() throws Exception {
		login();
		// The encoded script tag in the query string matches a filter pattern and gets a 401 with
		// an error id. The plain value that follows gets 200, so the refusal depends on what the
		// query holds, not on whether there is one.
		String page = get("/initNotiSetting.imss?x=%3Cscript%3Ealert(1)%3C/script%3E");
		assertEquals(401, lastStatus);
		assertTrue(page, page.contains("<error-id>"));
		get("/initNotiSetting.imss?x=plain");
		assertEquals(200, lastStatus);
	}

	/** A request as the filter sees it: servlet path, query string, and a session holding attrs. */
	private static HttpServletRequest request(final String path, final Map<String, Object> attrs,
			final String[] forwardedTo) {
		// The session proxy sends getAttribute and setAttribute to attrs and gives "test" as its
		// id, and every other method returns null. Because attrs is passed by reference, anything
		// the filter stores stays in the caller's map between doFilter calls. A proxy cannot
		// return null from a method with a primitive return type, so the filter may call only
		// methods that return an object or void.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getLoader(), new Class<?>[] { HttpSession.class },
				new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						if (m.getName().equals("getAttribute")) {
							return attrs.get(a[0]);
						} else if (m.getName().equals("setAttribute")) {
							attrs.put((String) a[0], a[1]);
						} else if (m.getName().equals("getId")) {
							return "test";
						}
						return null;
					}
				});
		// forward and include do nothing, so no page is rendered and only forwardedTo shows where
		// the filter sent the request.
		final RequestDispatcher dispatcher = (RequestDispatcher) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { RequestDispatcher.class }, new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						return null;
					}
				});
		// getSession returns the same session for every overload, and getServletPath returns the
		// given path. Other getters such as getQueryString return null, so here the filter sees no
		// query string.
		return (HttpServletRequest) Proxy.newProxyInstance(getLoader(), new Class<?>[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getSession")) {
							return session;
						} else if (n.equals("getServletPath")) {
							return path;
						} else if (n.equals("getRequestDispatcher")) {
							// The slot is only ever overwritten and never cleared, so a doFilter
							// call that does not forward leaves the previous target in place.
							forwardedTo[0] = (String) a[0];
							return dispatcher;
						}
						return null;
					}
				});
	}

	private static ClassLoader getLoader() {
		return SessionFilterTest.class.getClassLoader();
	}

	@Test
	public void idleSessionsTimeOutAfterTheConfiguredMinutes() throws Exception {
		SessionFilter filter = new SessionFilter();
		filter.init((FilterConfig) Proxy.newProxyInstance(getLoader(), new Class<?>[] { FilterConfig.class },
				new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						// The idle limit is 2 minutes, and every other init parameter reads as
						// null.
						return m.getName().equals("getInitParameter") && "uiTimeOut".equals(a[0]) ? "2" : null;
					}
				}));
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						return null;
					}
				});
		// A one-element array lets the anonymous handler change the flag, because a captured local
		// variable must be effectively final.
		final boolean[] passed = new boolean[1];
		FilterChain chain = (FilterChain) Proxy.newProxyInstance(getLoader(), new Class<?>[] { FilterChain.class },
				new InvocationHandler() {
					public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
						passed[0] = true;
						return null;
					}
				});

		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("adminUser", "admin");
		// 1 minute idle is under the 2-minute limit, so the chain runs and nothing is forwarded.
		attrs.put("lastAccessTimestamp", new Date(System.currentTimeMillis() - 60 * 1000));
		String[] forwardedTo = new String[1];
		filter.doFilter(request("/main.imss", attrs, forwardedTo), response, chain);
		assertTrue(passed[0]);
		assertNull(forwardedTo[0]);

		// 3 minutes idle is over the limit, so the request goes to /timeoutPage.imss. passed is
		// reset first, so the assertion shows that this call in particular did not reach the
		// chain.
		attrs.put("lastAccessTimestamp", new Date(System.currentTimeMillis() - 3 * 60 * 1000));
		passed[0] = false;
		filter.doFilter(request("/main.imss", attrs, forwardedTo), response, chain);
		assertEquals("/timeoutPage.imss", forwardedTo[0]);
		assertTrue(!passed[0]);

		// An empty session on this path is sent to /iframe_timeoutPage.imss rather than
		// /timeoutPage.imss. The assertion relies on forwardedTo being overwritten.
		filter.doFilter(request("/initSummRealtimeSys.imss", new HashMap<String, Object>(), forwardedTo), response, chain);
		assertEquals("/iframe_timeoutPage.imss", forwardedTo[0]);
	}
}
