package com.pelsavio.imss.ui.framework;

import com.pelsavio.imss.ui.modelobjects.enduser.EndUser;
import com.pelsavio.imss.ui.modelobjects.enduser.EndUserBE;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.UniAddress;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;
import jcifs.util.Base64;

/**
 * NTLM single sign-on of the end-user console (used by EuqSessionFilter), over jcifs: the challenge
 * comes from the domain controller, the browser answers through the Authorization header
 * (type 1, then type 3 message) and the domain controller checks the answer. A signed-on user is
 * looked up with EndUserBE.getUserByNTLM and put into the session as "userObject".
 * The 401 answers are not committed here, so the page the filter forwards to afterwards (the log-on
 * page without SSO) is their body for browsers that do not speak NTLM.
 */
public class EUQNtlmHttpFilter {
	private static final String RETRIES = "RETRIES";
	private static final String AUTH_FLAG = "NtlmAuthFlag";
	private static final String CHALLENGE = "NtlmHttpChal";

	/**
	 * Null until newInstance runs. newInstance replaces it, and the new one starts with no domain
	 * controller set.
	 */
	private static EUQNtlmHttpFilter instance;

	private String domainController;
	private String defaultDomain;

	public static synchronized EUQNtlmHttpFilter getInstance() {
		return instance;
	}

	public static synchronized EUQNtlmHttpFilter newInstance() {
		instance = new EUQNtlmHttpFilter();
		return instance;
	}

	/** The domain controller (host name or address) and the domain for users who give none (may be null). */
	public void setDomainController(String domainController, String defaultDomain) {
		this.domainController = domainController;
		this.defaultDomain = defaultDomain;
	}

	/** The session's SSO state (one of EuqSessionFilter.SSO_FLAG_*). */
	public static int getNtlmAuthFlag(HttpSession session) {
		Integer flag = (Integer) session.getAttribute(AUTH_FLAG);
		// A session with no flag reports SSO_FLAG_NULL.
		return flag == null ? EuqSessionFilter.SSO_FLAG_NULL : flag;
	}

	public static void setNtlmAuthFlag(HttpSession session, int flag) {
		session.setAttribute(AUTH_FLAG, flag);
	}

	/** Forgets the session's NTLM attempts (and the pending challenge). */
	public static void retriesRemove(HttpSession session) {
		try {
			session.removeAttribute(RETRIES);
			session.removeAttribute(CHALLENGE);
		} catch (IllegalStateException e) {
			// the session was invalidated already
		}
	}

	/** Counts one more NTLM attempt; false once the session has used up EuqSessionFilter.getRetries(). */
	public static boolean retriesTest(HttpSession session) {
		// Counted per session. With 3 retries, calls 1 to 3 return true and the fourth returns
		// false, leaving the count at 3. A limit of 0 refuses every call.
		Integer retries = (Integer) session.getAttribute(RETRIES);
		int n = retries == null ? 0 : retries;
		if (n >= EuqSessionFilter.getRetries()) {
			return false;
		}
		session.setAttribute(RETRIES, n + 1);
		return true;
	}

	/**
	 * One step of the NTLM exchange. Returns true when the user is signed on (the EndUser is in the
	 * session); false while the exchange goes on (a 401 answer is set) or when it failed. Throws
	 * when the domain controller can't be reached.
	 */
	public boolean ntlmLogin(ServletRequest request, ServletResponse response) throws IOException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		HttpSession session = req.getSession();
		// Checked before the header is read, so every step throws while no domain controller is
		// set.
		if (domainController == null || domainController.trim().isEmpty()) {
			throw new IOException("no domain controller is set for NTLM single sign-on");
		}
		UniAddress dc = UniAddress.getByName(domainController.trim(), true);
		String msg = req.getHeader("Authorization");
		if (msg == null || !msg.startsWith("NTLM ")) {
			// ask the domain controller for a challenge first: if it can't be reached, NTLM is not offered
			session.setAttribute(CHALLENGE, SmbSession.getChallenge(dc));
			challengeBrowser(resp, "NTLM");
			return false;
		}
		// The first five characters are "NTLM ".
		byte[] src = Base64.decode(msg.substring(5).trim());
		byte[] challenge = (byte[]) session.getAttribute(CHALLENGE);
		// A type 1 message that arrives without the bare 401 step first gets its challenge here.
		// The type 3 answer is computed over the challenge sent in type 2, so the same one must be
		// kept.
		if (challenge == null) {
			challenge = SmbSession.getChallenge(dc);
			session.setAttribute(CHALLENGE, challenge);
		}
		// Byte 8, just after the 8-byte NTLMSSP signature, holds the message type: 1 is negotiate,
		// 3 is authenticate.
		if (src.length > 8 && src[8] == 1) {
			// T1RX is set before parsing, so a message that fails to parse leaves the flag at
			// T1RX.
			setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_T1RX);
			Type2Message type2 = new Type2Message(new Type1Message(src), challenge, null);
			challengeBrowser(resp, "NTLM " + Base64.encode(type2.toByteArray()));
			setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_T2TX);
			return false;
		}
		if (src.length > 8 && src[8] == 3) {
			setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_T3RX);
			Type3Message type3 = new Type3Message(src);
			String domain = type3.getDomain();
			// A domain named in the message wins. Only an empty one is replaced, and only when a
			// default is set.
			if ((domain == null || domain.isEmpty()) && defaultDomain != null) {
				domain = defaultDomain;
			}
			NtlmPasswordAuthentication ntlm = new NtlmPasswordAuthentication(domain, type3.getUser(), challenge,
					type3.getLMResponse(), type3.getNTResponse());
			// Dropped before the logon, so each challenge is used once and any further attempt
			// restarts with a new one.
			session.removeAttribute(CHALLENGE);
			try {
				SmbSession.logon(dc, ntlm);
			} catch (SmbAuthException e) {
				setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_FAIL);
				return false;
			}
			EndUser user = new EndUser();
			// Accepted by the domain controller but unknown to EndUserBE still fails.
			if (EndUserBE.getUserByNTLM(type3.getUser(), user) != EndUserBE.OPER_SUCCESS) {
				setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_FAIL);
				return false;
			}
			session.setAttribute("userObject", user);
			setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_SUCC);
			return true;
		}
		// Any other message type, or one too short to carry a type, fails.
		setNtlmAuthFlag(session, EuqSessionFilter.SSO_FLAG_NTLM_FAIL);
		return false;
	}

	/**
	 * setStatus, unlike sendError, does not commit the response, so the forwarded page becomes the
	 * 401 body.
	 */
	private static void challengeBrowser(HttpServletResponse resp, String header) {
		resp.setHeader("WWW-Authenticate", header);
		resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
