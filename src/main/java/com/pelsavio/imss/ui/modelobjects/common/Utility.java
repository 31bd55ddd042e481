package com.pelsavio.imss.ui.modelobjects.common;

import com.pelsavio.imss.ui.framework.GlobalAccess;
import com.pelsavio.imss.ui.framework.IMSSUIDate;
import com.pelsavio.imss.ui.modelobjects.jni.SystemJNI;
import com.pelsavio.imss.ui.modelobjects.system.ConnLDAP;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;

/**
 * Static helpers shared by the console: string and number parsing, address checks, and the calls
 * that tell the engine's services about changes.
 */
public class Utility {
	private static Log debugLog = LogFactory.getLog("debug");

	/**
	 * The domain needs at least one dot, so user@localhost fails this pattern. The local part is
	 * dot-separated atoms with no leading, trailing or doubled dot.
	 */
	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
			+ "([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
	private static final Pattern WILDCARD_EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]*@(\\*\\.)?([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*"
			+ "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?|\\*@\\*");
	/**
	 * Unlike the domain label pattern, this allows '_' and sets no per-label length.
	 */
	private static final Pattern SERVER_NAME = Pattern.compile(
			"([A-Za-z0-9]([A-Za-z0-9_-]*[A-Za-z0-9])?\\.)*[A-Za-z0-9]([A-Za-z0-9_-]*[A-Za-z0-9])?");

	/** The number in s, or -1 when s is not a whole number. */
	public static int getIntFromStr(String s) {
		try {
			// Null throws inside the try and also gives -1. "-1" itself gives -1 too, so -1 only
			// means "not usable" where negatives are invalid, as in checkPort.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** An e-mail address; with allowWildcard, "*@domain", "@domain" and "*@*" forms pass too. */
	public static boolean CheckEmailAddr(String addr, boolean allowWildcard) {
		if (addr == null || addr.trim().length() == 0) {
			return false;
		}
		String a = addr.trim();
		// The wildcard pattern is tried only when the plain address check fails.
		return EMAIL.matcher(a).matches() || (allowWildcard && WILDCARD_EMAIL.matcher(a).matches());
	}

	/** A dotted IPv4 address with four parts from 0 to 255. */
	public static boolean isIPAddrValid(String ip) {
		if (ip == null) {
			return false;
		}
		// The -1 limit keeps empty parts, so "1.2.3." splits into four with a blank last part and
		// fails.
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String p : parts) {
			// The length check before parseInt keeps it from overflowing. Leading zeros pass, so
			// "010" is read as 10.
			if (p.length() == 0 || p.length() > 3 || !p.matches("[0-9]+") || Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}

	/** A host name: labels of letters, digits, '-' and '_', at most 255 characters. */
	public static boolean checkServerName(String name) {
		// Unlike the other checks, the name is not trimmed first.
		return name != null && name.length() > 0 && name.length() <= 255
				&& SERVER_NAME.matcher(name).matches();
	}

	/** A port number from 1 to 65535. */
	public static boolean checkPort(String port) {
		int p = getIntFromStr(port);
		return p >= 1 && p <= 65535;
	}

	/** Restarts one engine service; true when the engine took the request. */
	public static boolean restartService(int serviceId) {
		// The engine reports 0 for success; any other code is logged.
		int ret = SystemJNI.restartService(serviceId);
		if (ret != 0) {
			debugLog.error("restartService(" + serviceId + ") failed: " + ret);
		}
		return ret == 0;
	}

	public static void NotifySystemSettingChange(int settingType) {
		// A failure is only logged; the caller is not told.
		if (SystemJNI.notifySettingChange(settingType) != 0) {
			debugLog.error("NotifySystemSettingChange(" + settingType + ") failed");
		}
	}

	public static void NotifyUpdatePolicyNow() {
		if (SystemJNI.notifyUpdatePolicy() != 0) {
			debugLog.error("NotifyUpdatePolicyNow failed");
		}
	}

	// ---------------------------------------------------------------- strings and numbers

	private static MessageResources commonRB = MessageResources.getMessageResources("imss6Common");

	/** The default text form of times in the database and in SQL built by the DAOs. */
	private static final String DB_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Largest file uploadFile accepts (errCode 2 above it). */
	public static final long MAX_UPLOAD_SIZE = 5L * 1024 * 1024;

	/** How often c occurs in s (0 for null). */
	public static int xCount(String s, char c) {
		if (s == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				n++;
			}
		}
		return n;
	}

	/** The non-empty, trimmed pieces of s between separators; an empty list for null or "". */
	public static List StrSpliteToList(String s, String separator) {
		List<String> list = new ArrayList<String>();
		if (s == null || s.length() == 0) {
			return list;
		}
		int from = 0;
		// <= makes sure the text after the last separator is taken too. An empty separator makes
		// the whole of s one piece, and stepping at least one character keeps the loop from
		// repeating.
		while (from <= s.length()) {
			int at = s.indexOf(separator, from);
			if (at < 0 || separator.length() == 0) {
				at = s.length();
			}
			String piece = s.substring(from, at).trim();
			if (piece.length() > 0) {
				list.add(piece);
			}
			from = at + Math.max(separator.length(), 1);
		}
		return list;
	}

	/**
	 * Makes user text safe inside a quoted SQL literal ('...') built by the DAOs: ' becomes '' and
	 * \ becomes \\ (the DAOs write LIKE escapes as \\_ inside literals, i.e. they expect
	 * backslash escapes in string literals). Null gives "".
	 */
	public static String escapeData(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Doubling the quote keeps it inside the literal. Doubling the backslash keeps a
			// trailing one from escaping the closing quote.
			if (c == '\'') {
				b.append("''");
			} else if (c == '\\') {
				b.append("\\\\");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Escapes % in text already passed through escapeData, the same way the DAOs escape _ :
	 * % becomes \\% inside the SQL literal, so LIKE matches it literally. The DAOs then turn * into
	 * the % wildcard.
	 */
	public static String replacePercentageSign(String s) {
		// In Java source "\\\\%" is two backslashes and %, which the backslash-escaping literal
		// reads as \%. "50%" becomes 50\\% in the SQL text.
		return s == null ? "" : s.replace("%", "\\\\%");
	}

	/**
	 * Escapes the LIKE metacharacters of s for a pattern passed as a bound parameter, before the
	 * caller turns * into %. Platform 1 (PostgreSQL, escape character \): \ % _ get a leading \.
	 * Platform 2 (SQL Server): [ % _ are put in brackets.
	 */
	public static String escapeLikeClause(String s, int platform) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (platform == 2) {
				// SQL Server takes a bracketed character literally: "a_b" becomes "a[_]b".
				if (c == '[' || c == '%' || c == '_') {
					b.append('[').append(c).append(']');
				} else {
					b.append(c);
				}
			} else {
				// The backslash itself is escaped too, or it would escape the character after it.
				// "a_b" becomes "a\_b".
				if (c == '\\' || c == '%' || c == '_') {
					b.append('\\');
				}
				b.append(c);
			}
		}
		return b.toString();
	}

	/** s made safe inside a JavaScript string literal ('...' or "..."). */
	public static String escapeJavaScriptString(String s) {
		return s == null ? "" : StringEscapeUtils.escapeJavaScript(s);
	}

	/** Number of bytes of s in UTF-8 (0 for null). */
	public static int getUTF8Length(String s) {
		return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
	}

	/** How many chars of s fit whole into its first byteLen UTF-8 bytes. */
	private static int utf8CharCount(String s, int byteLen) {
		int bytes = 0;
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			// Bytes per code point in UTF-8: one below 0x80, two below 0x800, three below 0x10000,
			// and four otherwise (a surrogate pair).
			int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			// Stops before a character that would not fit whole. "aé€" with byteLen 4 keeps "aé"
			// (1 + 2 bytes), because '€' needs 3 more. A byteLen of 0 or less gives 0.
			if (bytes + len > byteLen) {
				break;
			}
			bytes += len;
			// Advances two chars for a surrogate pair, so a pair is never split.
			i += Character.charCount(cp);
		}
		return i;
	}

	/**
	 * The head of s that is byteLen bytes long in UTF-8 (the serialized rules give lengths in
	 * bytes). A character that does not fit whole is left out; getUTF8HeadSubString(s, n) +
	 * getUTF8TailSubString(s, n) is always s.
	 */
	public static String getUTF8HeadSubString(String s, int byteLen) {
		if (s == null) {
			return "";
		}
		return s.substring(0, utf8CharCount(s, byteLen));
	}

	/** The rest of s after its first byteLen UTF-8 bytes (see getUTF8HeadSubString). */
	public static String getUTF8TailSubString(String s, int byteLen) {
		if (s == null) {
			return "";
		}
		return s.substring(utf8CharCount(s, byteLen));
	}

	/** ms since 1970 as text in format ("" or null: yyyy-MM-dd HH:mm:ss), local time. */
	public static String timeToStr(long time, String format) {
		String f = (format == null || format.length() == 0) ? DB_TIME_FORMAT : format;
		// A new SimpleDateFormat is made each call because the class is not thread-safe. The JVM's
		// time zone is used.
		return new SimpleDateFormat(f).format(new Date(time));
	}

	/**
	 * Reads a time written in format (null or "": yyyy-MM-dd HH:mm:ss, as the database gives
	 * timestamps; fractions of a second are ignored). 0 when it can't be read.
	 */
	public static long getTimeStampFromStr(String time, String format) {
		Date d = parseTime(time, format);
		// 0 is also a real time stamp, so callers can't tell it from a parse failure.
		return d == null ? 0 : d.getTime();
	}

	private static Date parseTime(String time, String format) {
		if (time == null) {
			return null;
		}
		String t = time.trim();
		String f = format;
		if (f == null || f.length() == 0) {
			f = DB_TIME_FORMAT;
			// yyyy-MM-dd HH:mm:ss is 19 characters, so anything after it, such as fractions of a
			// second, is cut off. This is only done for the default format.
			if (t.length() > 19) {
				t = t.substring(0, 19);
			}
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			// Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
			sdf.setLenient(false);
			return sdf.parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A time read as getTimeStampFromStr reads it, shown as date and time in the locale
	 * (IMSSUIDate style 1). Text that can't be read is returned as it is ("" for null).
	 */
	public static String getLocalTimeStr(Locale locale, String time, String format) {
		Date d = parseTime(time, format);
		if (d == null) {
			return time == null ? "" : time;
		}
		return new IMSSUIDate(locale, d, IMSSUIDate.DATE_TIME).getSDate();
	}

	/** A size in bytes as "n B", "n KB" or "n MB" (1 KB = 1024 B), with decimals places. */
	public static String getSizeStr(float size, int decimals) {
		StringBuilder pattern = new StringBuilder("0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat df = new DecimalFormat(pattern.toString());
		// Units switch at 1024 and 1024*1024: 1023 gives "1023 B", and 1536 with one decimal gives
		// "1.5 KB". There is no unit above MB.
		if (size < 1024) {
			return df.format(size) + " B";
		}
		if (size < 1024 * 1024) {
			return df.format(size / 1024) + " KB";
		}
		return df.format(size / (1024 * 1024)) + " MB";
	}

	/** Name of flag i of a policy event's rule-type string, in the locale ("" when unknown). */
	public static String getRuleTypeName(int i, Locale locale) {
		return message(locale, "ruleType." + i);
	}

	/** Name of a Virtual Analyzer (DTAS) result code, in the locale. */
	public static String getDTASResultName(int result, Locale locale) {
		String name = message(locale, "dtas.result." + result);
		// An empty or missing name for the code falls back to the "unknown" text filled in with
		// the number.
		return name.length() > 0 ? name : message(locale, "dtas.result.unknown", result);
	}

	/** Name of a Virtual Analyzer (DTAS) risk rating, in the locale. */
	public static String getDTASRatingName(int rating, Locale locale) {
		String name = message(locale, "dtas.rating." + rating);
		return name.length() > 0 ? name : message(locale, "dtas.rating.unknown", rating);
	}

	private static String message(Locale locale, String key) {
		String m = commonRB.getMessage(locale == null ? Locale.getDefault() : locale, key);
		return m == null ? "" : m;
	}

	private static String message(Locale locale, String key, int arg) {
		String m = commonRB.getMessage(locale == null ? Locale.getDefault() : locale, key, Integer.valueOf(arg));
		return m == null ? "" : m;
	}

	/**
	 * True when version a is greater than b. Versions are compared number by number
	 * ("3.10.2" > "3.9", "1.0.1234" > "1.0.999"); missing numbers count as 0; null or "" is lowest.
	 */
	public static boolean versionGreaterThan(String a, String b) {
		return compareVersions(a, b) > 0;
	}

	/** True when version a is equal to or greater than b (see versionGreaterThan). */
	public static boolean versionEqualToOrGreaterThan(String a, String b) {
		return compareVersions(a, b) >= 0;
	}

	private static int compareVersions(String a, String b) {
		// Splitting on non-digit runs ignores letters and separators alike, so "1.0b2" gives 1, 0,
		// 2. A leading non-digit leaves an empty first part counted as 0, so "v2" compares as 0.2.
		String[] pa = (a == null ? "" : a.trim()).split("[^0-9]+");
		String[] pb = (b == null ? "" : b.trim()).split("[^0-9]+");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long x = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
			long y = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- sorting

	/** Case-insensitive order, ties broken by the exact text. */
	private static final Comparator<Object> TEXT_ORDER = new Comparator<Object>() {
		public int compare(Object a, Object b) {
			String x = String.valueOf(a);
			String y = String.valueOf(b);
			int c = x.compareToIgnoreCase(y);
			// The exact-text tie-break makes the order total, so "ABC" and "abc" always land in
			// the same order ("ABC" first).
			return c != 0 ? c : x.compareTo(y);
		}
	};

	/**
	 * Inserts s into list, which is in ascending order (the order sortEmailList gives), at the
	 * place that keeps it so.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addToAscendList(ArrayList list, String s) {
		int i = 0;
		// <= puts s after any entries equal to it. The scan is linear.
		while (i < list.size() && TEXT_ORDER.compare(list.get(i), s) <= 0) {
			i++;
		}
		list.add(i, s);
	}

	/** Sorts a list of e-mail addresses: order 1 ascending, otherwise descending (case ignored). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sortEmailList(ArrayList list, int order) {
		// reverseOrder reverses the tie-break too, so descending is the exact mirror of ascending.
		Comparator<Object> c = order == 1 ? TEXT_ORDER : Collections.reverseOrder(TEXT_ORDER);
		Collections.sort(list, c);
	}

	/**
	 * Sorts a list of objects of class cls: order 1 ascending, otherwise descending. Strings sort
	 * ignoring case, other Comparable objects by compareTo, anything else by toString().
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sortObjectList(List list, int order, Class cls) {
		Comparator<Object> c;
		// The class decides, not the elements. Strings keep the case-insensitive order, and for
		// other Comparable classes every element must compare with every other.
		if (cls != String.class && Comparable.class.isAssignableFrom(cls)) {
			c = new Comparator<Object>() {
				public int compare(Object a, Object b) {
					return ((Comparable) a).compareTo(b);
				}
			};
		} else {
			c = TEXT_ORDER;
		}
		Collections.sort(list, order == 1 ? c : Collections.reverseOrder(c));
	}

	// ---------------------------------------------------------------- addresses

	private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
	private static final Pattern LOCAL_PART = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*");

	/**
	 * A domain name: dot-separated labels of letters, digits and '-' (not at either end of a
	 * label), labels up to 63 and the name up to 255 characters. With allowWildcard the name may
	 * start with "*." (e.g. *.example.com).
	 */
	public static boolean CheckDomainName(String name, boolean allowWildcard) {
		if (name == null) {
			return false;
		}
		String n = name.trim();
		// Only a leading "*." is accepted; a '*' anywhere else fails the label pattern.
		if (allowWildcard && n.startsWith("*.")) {
			n = n.substring(2);
		}
		if (n.length() == 0 || n.length() > 255) {
			return false;
		}
		// The -1 limit keeps empty labels, so "a..b" and a trailing dot as in "a.com." fail.
		String[] labels = n.split("\\.", -1);
		for (String l : labels) {
			if (l.length() > 63 || !LABEL.matcher(l).matches()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A postfix transport domain: either a plain domain or a wildcard only in the form
	 * "*.domain" (postfix can't match a '*' anywhere else).
	 */
	public static boolean checkPostfixWildcardDomain(String domain) {
		if (domain == null) {
			return false;
		}
		String d = domain.trim();
		if (d.indexOf('*') < 0) {
			return d.length() > 0;
		}
		// "*." alone fails the length check. The part after "*." is not checked here.
		return d.startsWith("*.") && d.indexOf('*', 1) < 0 && d.length() > 2;
	}

	/**
	 * One e-mail address. With allowDisplayName the form "Name <user@domain>" is accepted too;
	 * with allowLocalDomain the domain may be a single label (user@localhost).
	 */
	public static boolean checkSingleEmail(String addr, boolean allowDisplayName, boolean allowLocalDomain) {
		if (addr == null) {
			return false;
		}
		String a = addr.trim();
		if (allowDisplayName && a.endsWith(">") && a.indexOf('<') >= 0) {
			a = a.substring(a.lastIndexOf('<') + 1, a.length() - 1).trim();
		}
		int at = a.lastIndexOf('@');
		// 320 is 64 for the local part, 1 for '@' and 255 for the domain.
		if (at <= 0 || at == a.length() - 1 || a.length() > 320) {
			return false;
		}
		String local = a.substring(0, at);
		String domain = a.substring(at + 1);
		if (local.length() > 64 || !LOCAL_PART.matcher(local).matches() || !CheckDomainName(domain, false)) {
			return false;
		}
		// A domain without a dot is only allowed with allowLocalDomain.
		return allowLocalDomain || domain.indexOf('.') > 0;
	}

	/**
	 * A list of e-mail addresses separated by ';' or ',' (empty entries ignored, at least one
	 * address), each as checkSingleEmail takes it.
	 */
	public static boolean checkEmailAddrEx(String addrs, boolean allowDisplayName, boolean allowLocalDomain) {
		if (addrs == null) {
			return false;
		}
		int count = 0;
		for (String a : addrs.split("[;,]")) {
			if (a.trim().length() == 0) {
				continue;
			}
			if (!checkSingleEmail(a, allowDisplayName, allowLocalDomain)) {
				return false;
			}
			count++;
		}
		return count > 0;
	}

	/**
	 * True when the address pattern container covers addr: each '*' in container stands for any
	 * text (so "*@example.com" covers "joe@example.com" and "*@*" covers everything; a '*' in
	 * addr is only covered by a '*'). Letter case is ignored.
	 */
	public static boolean isEmailAddrContainsAnother(String addr, String container) {
		if (addr == null || container == null) {
			return false;
		}
		// Locale.ENGLISH keeps case folding free of locale rules such as the Turkish dotless i.
		return globMatch(container.trim().toLowerCase(Locale.ENGLISH), addr.trim().toLowerCase(Locale.ENGLISH));
	}

	private static boolean globMatch(String pattern, String text) {
		// star is the last '*' seen in the pattern, and mark is the text position it has covered
		// up to. -1 means no '*' yet.
		int p = 0, t = 0, star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = t;
			} else if (p < pattern.length() && pattern.charAt(p) == text.charAt(t)) {
				p++;
				t++;
			} else if (star >= 0) {
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		// Trailing '*'s match the empty rest of the text.
		while (p < pattern.length() && pattern.charAt(p) == '*') {
			p++;
		}
		return p == pattern.length();
	}

	// ---------------------------------------------------------------- IPv4

	/**
	 * The dotted IPv4 address as a 32-bit number (a.b.c.d = a<<24|b<<16|c<<8|d, so
	 * 255.255.255.255 is -1); 0 when the text is not an address.
	 */
	public static int convertIPStrToInt(String ip) {
		if (!isIPAddrValid(ip)) {
			return 0;
		}
		int v = 0;
		for (String p : ip.trim().split("\\.")) {
			v = (v << 8) | Integer.parseInt(p);
		}
		return v;
	}

	private static String intToIPStr(int v) {
		// >>> keeps the top bit from being sign-extended into the first part.
		return ((v >>> 24) & 255) + "." + ((v >>> 16) & 255) + "." + ((v >>> 8) & 255) + "." + (v & 255);
	}

	/**
	 * An address a host can have: a valid dotted address whose first number is 1 to 223 (not
	 * 0.x.x.x, not multicast or reserved).
	 */
	public static boolean chkIPV4Addr(String ip) {
		if (!isIPAddrValid(ip)) {
			return false;
		}
		int first = Integer.parseInt(ip.trim().split("\\.")[0]);
		return first >= 1 && first <= 223;
	}

	/** A dotted subnet mask: ones then zeros (0.0.0.0 and 255.255.255.255 included). */
	public static boolean isSubnetMaskValid(String mask) {
		if (!isIPAddrValid(mask)) {
			return false;
		}
		int m = convertIPStrToInt(mask);
		int inverted = ~m;
		return (inverted & (inverted + 1)) == 0;
	}

	/** The prefix length of a dotted mask (255.255.255.0 gives 24); -1 when it is not a mask. */
	public static int convertSubnetMask(String mask) {
		if (!isSubnetMaskValid(mask)) {
			return -1;
		}
		// With the ones contiguous, their count is the prefix length.
		return Integer.bitCount(convertIPStrToInt(mask));
	}

	/** The dotted mask of a prefix length (24 gives 255.255.255.0); null outside 0..32. */
	public static String convertSubnetMask(int prefix) {
		if (prefix < 0 || prefix > 32) {
			return null;
		}
		int m = prefix == 0 ? 0 : -1 << (32 - prefix);
		return intToIPStr(m);
	}

	/** The network address of ip under mask (192.168.1.77 / 255.255.255.0 gives 192.168.1.0). */
	public static String maskIPbyNetMask(String ip, String mask) {
		return intToIPStr(convertIPStrToInt(ip) & convertIPStrToInt(mask));
	}

	/**
	 * A default gateway for a host with address addr and mask (both as convertIPStrToInt gives
	 * them): a host address in the same subnet, not the host itself, not the subnet's network or
	 * broadcast address.
	 */
	public static boolean isGatewayValid(String gateway, int addr, int mask) {
		if (!chkIPV4Addr(gateway)) {
			return false;
		}
		int gw = convertIPStrToInt(gateway);
		// The gateway must share the host's network part and must not be the host's own address.
		if ((gw & mask) != (addr & mask) || gw == addr) {
			return false;
		}
		// Masks /32 (-1) and /31 (-2) have no network or broadcast address to exclude.
		if (mask == -1 || mask == -2) {
			return true;
		}
		int host = gw & ~mask;
		// Host part 0 is the network address and all ones (~mask) is the broadcast, so under /24
		// only .1 to .254 pass.
		return host != 0 && host != ~mask;
	}

	/** The host name of an address by a reverse look-up; null when there is none. */
	public static String GetDomainByIP(String ip) {
		try {
			String name = InetAddress.getByName(ip.trim()).getCanonicalHostName();
			// getCanonicalHostName gives back the address text when no name is found, which is
			// taken as no name. A null ip throws and gives null.
			return name.equals(ip.trim()) ? null : name;
		} catch (Exception e) {
			debugLog.debug("no host name for " + ip + ": " + e.getMessage());
			return null;
		}
	}

	/** The address of a host name by a look-up; null when there is none. */
	public static String GetIPByDomain(String domain) {
		try {
			// A literal address is returned as it is, with no look-up.
			return InetAddress.getByName(domain.trim()).getHostAddress();
		} catch (Exception e) {
			debugLog.debug("no address for " + domain + ": " + e.getMessage());
			return null;
		}
	}

	// ---------------------------------------------------------------- files

	/** The folder part of a file path ("/a/b/c.txt" gives "/a/b"; "" when there is none). */
	public static String path(String file) {
		if (file == null) {
			return "";
		}
		// Both '/' and '\' count as separators.
		int i = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
		return i < 0 ? "" : file.substring(0, i);
	}

	/** The separator a path uses: "\\" when it has backslashes, else "/". */
	public static String getPathSeperatorChar(String path) {
		return path != null && path.indexOf('\\') >= 0 ? "\\" : "/";
	}

	/**
	 * The folder level steps up from path: level 0 is path itself, 1 its parent and so on; the
	 * result never ends with a separator.
	 */
	public static String getParentPathByLevel(String path, int level) {
		if (path == null) {
			return "";
		}
		String p = path;
		// Trailing separators are dropped first, except a lone "/", so "/a/b/" at level 1 gives
		// "/a". Stepping past the top gives "".
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) {
			p = p.substring(0, p.length() - 1);
		}
		for (int i = 0; i < level; i++) {
			p = path(p);
		}
		return p;
	}

	/** Copies the file from to the file to (made or replaced); false on failure. */
	public static boolean copyFile(String to, String from) {
		// The source is opened first, so a missing source leaves the target untouched. A failed
		// copy can leave the target partly written.
		try (InputStream in = new FileInputStream(from)) {
			File target = new File(to);
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(target)) {
				copy(in, out);
			}
			return true;
		} catch (IOException e) {
			debugLog.error("copyFile " + from + " to " + to + " failed: " + e.getMessage());
			return false;
		}
	}

	/** Writes text (UTF-8) to the file, making its folder when missing; false on failure. */
	public static boolean writeStringToFile(String text, String file) {
		File f = new File(file);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(text == null ? "" : text);
			return true;
		} catch (IOException e) {
			debugLog.error("writeStringToFile " + file + " failed: " + e.getMessage());
			return false;
		}
	}

	/** The console's folder for uploaded and generated files: root path + path.tmp. */
	private static File tmpFolder() {
		String tmp = commonRB.getMessage("path.tmp");
		// path.tmp is appended to the root path as it is, so it must start with a separator.
		File dir = new File(GlobalAccess.getRootPath() + (tmp == null ? "/tmp" : tmp));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Saves an uploaded file under the console's temporary folder as fileName (only its last
	 * path part is used) and returns the full path. On failure returns null with errCode[0]
	 * 1 (no file or it could not be saved) or 2 (larger than MAX_UPLOAD_SIZE); 0 on success.
	 */
	public static String uploadFile(FormFile file, String fileName, int[] errCode) {
		// Preset to 1 so every early return except the size check reports 1. errCode needs at
		// least one element.
		errCode[0] = 1;
		if (file == null || file.getFileSize() <= 0 || fileName == null) {
			return null;
		}
		if (file.getFileSize() > MAX_UPLOAD_SIZE) {
			errCode[0] = 2;
			return null;
		}
		// Folder parts of fileName are dropped, and a file of the same name in the folder is
		// replaced.
		File target = new File(tmpFolder(), new File(fileName).getName());
		try (InputStream in = file.getInputStream(); OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
		} catch (IOException e) {
			debugLog.error("uploadFile " + fileName + " failed: " + e.getMessage());
			return null;
		}
		errCode[0] = 0;
		return target.getPath();
	}

	/** The content of an uploaded file as text (UTF-8); null when there is no file or no content. */
	public static String uploadFileToString(FormFile file) {
		// A file over MAX_UPLOAD_SIZE gives null, the same as no file.
		if (file == null || file.getFileSize() <= 0 || file.getFileSize() > MAX_UPLOAD_SIZE) {
			return null;
		}
		try (InputStream in = file.getInputStream()) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(in, buf);
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			debugLog.error("uploadFileToString failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Adds the entries of an uploaded text file to text, separated by ';' (the form the manual
	 * name list uses): one entry per line, blank lines skipped. The file is read as UTF-8 when it
	 * is valid UTF-8, else in the legacy charset of the browser's first language (Accept-Language:
	 * ja Shift_JIS, zh-CN/zh GBK, zh-TW Big5, ko EUC-KR, others ISO-8859-1). Null when the file
	 * can't be read.
	 */
	public static String addStringFromFile(String file, String text, String acceptLanguage) {
		byte[] data;
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(in, buf);
			data = buf.toByteArray();
		} catch (IOException e) {
			debugLog.error("addStringFromFile " + file + " failed: " + e.getMessage());
			return null;
		}
		String content = decode(data, acceptLanguage);
		StringBuilder b = new StringBuilder(text == null ? "" : text.trim());
		// \r\n is tried first so a CRLF ending is one break, not two.
		for (String line : content.split("\r\n|\r|\n")) {
			String l = line.trim();
			if (l.length() == 0) {
				continue;
			}
			// ';' goes only between entries, so an empty text gets no leading separator.
			if (b.length() > 0) {
				b.append(';');
			}
			b.append(l);
		}
		return b.toString();
	}

	private static String decode(byte[] data, String acceptLanguage) {
		// Skips a leading UTF-8 byte order mark (EF BB BF) so it does not become the first entry's
		// first character.
		int start = data.length >= 3 && (data[0] & 255) == 0xEF && (data[1] & 255) == 0xBB && (data[2] & 255) == 0xBF ? 3 : 0;
		try {
			// REPORT makes invalid bytes throw instead of turning into replacement characters.
			// That throw is what sends the data to the legacy charset.
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data, start, data.length - start)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, legacyCharset(acceptLanguage));
		}
	}

	private static Charset legacyCharset(String acceptLanguage) {
		String lang = acceptLanguage == null ? "" : acceptLanguage.trim().toLowerCase(Locale.ENGLISH);
		String name = "ISO-8859-1";
		// Only the start of the header counts, so "en,ja" gives ISO-8859-1. zh-tw and zh-hk are
		// checked before plain zh, which would otherwise catch them.
		if (lang.startsWith("ja")) {
			name = "Shift_JIS";
		} else if (lang.startsWith("zh-tw") || lang.startsWith("zh-hk")) {
			name = "Big5";
		} else if (lang.startsWith("zh")) {
			name = "GBK";
		} else if (lang.startsWith("ko")) {
			name = "EUC-KR";
		}
		try {
			return Charset.forName(name);
		} catch (Exception e) {
			// Charset.forName throws for a charset the JVM lacks. ISO-8859-1 maps every byte, so
			// this decoding never fails.
			return StandardCharsets.ISO_8859_1;
		}
	}

	/**
	 * Reads an address or domain list (one entry per line, blank lines and lines starting with
	 * '#' skipped) into list: formType 1 merges with the entries already there, 2 replaces them.
	 * Entries must be e-mail addresses (wildcards allowed) or domain names. Returns 1 when all
	 * were taken, 2 when the file has a wrong entry or can't be read (list unchanged), 3 when
	 * the list reached max entries (the entries up to max are kept). Duplicates, ignoring case,
	 * are added once.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int formAddrList(InputStream in, ArrayList list, int formType, int max) {
		List<String> entries = new ArrayList<String>();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			boolean first = true;
			while ((line = r.readLine()) != null) {
				// A byte order mark is removed only on the first line. This reader is UTF-8 only,
				// with no legacy fallback.
				if (first && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				first = false;
				String e = line.trim();
				if (e.length() == 0 || e.startsWith("#")) {
					continue;
				}
				// One wrong entry ends the read before list is touched.
				if (!CheckEmailAddr(e, true) && !CheckDomainName(e, true)) {
					debugLog.error("formAddrList: wrong entry " + e);
					return 2;
				}
				entries.add(e);
			}
		} catch (IOException e) {
			debugLog.error("formAddrList failed: " + e.getMessage());
			return 2;
		}
		// The list is cleared only after the whole file has been read and checked.
		if (formType == 2) {
			list.clear();
		}
		for (String e : entries) {
			boolean found = false;
			for (Object o : list) {
				// Entries added earlier from the same file are in list too, so duplicates within
				// the file are caught.
				if (e.equalsIgnoreCase(String.valueOf(o))) {
					found = true;
					break;
				}
			}
			if (found) {
				continue;
			}
			// Only new entries count against max. With formType 2, list has already been cleared
			// when 3 is returned.
			if (list.size() >= max) {
				return 3;
			}
			list.add(e);
		}
		return 1;
	}

	/** formAddrList over the file at path. */
	@SuppressWarnings("rawtypes")
	public static int formAddrList(String path, ArrayList list, int formType, int max) {
		try (InputStream in = new FileInputStream(path)) {
			return formAddrList(in, list, formType, max);
		} catch (IOException e) {
			debugLog.error("formAddrList " + path + " failed: " + e.getMessage());
			return 2;
		}
	}

	/**
	 * Sends the file as a download (Content-Disposition attachment with its name) and returns
	 * null, as the response is then complete.
	 */
	public static ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response, String file) throws Exception {
		File f = new File(file);
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", attachment(f.getName()));
		response.setContentLength((int) f.length());
		try (InputStream in = new FileInputStream(f)) {
			OutputStream out = response.getOutputStream();
			copy(in, out);
			out.flush();
		}
		// Null tells Struts not to forward, because the body has already been written.
		return null;
	}

	/** Sends the list as a text download named fileName, one entry per line (CRLF). */
	public static void exportListToFile(HttpServletResponse response, ArrayList<String> list, String fileName) {
		StringBuilder b = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				b.append(s).append("\r\n");
			}
		}
		byte[] data = b.toString().getBytes(StandardCharsets.UTF_8);
		response.setContentType("text/plain; charset=UTF-8");
		response.setHeader("Content-Disposition", attachment(fileName));
		response.setContentLength(data.length);
		try {
			OutputStream out = response.getOutputStream();
			out.write(data);
			out.flush();
		} catch (IOException e) {
			debugLog.error("exportListToFile " + fileName + " failed: " + e.getMessage());
		}
	}

	private static String attachment(String name) {
		// The plain filename keeps only letters, digits and ._- for clients that ignore filename*,
		// while filename* carries the full name in UTF-8. "a b.txt" gives filename="a_b.txt" and
		// filename*=UTF-8''a%20b.txt.
		String ascii = name.replaceAll("[^A-Za-z0-9._-]", "_");
		try {
			// URLEncoder writes a space as '+', which would be a literal '+' in filename*; hence
			// the %20.
			return "attachment; filename=\"" + ascii + "\"; filename*=UTF-8''"
					+ URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			return "attachment; filename=\"" + ascii + "\"";
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
	}

	// ---------------------------------------------------------------- LDAP / Kerberos

	/**
	 * Writes the Kerberos configuration (krb5.conf) for the LDAP servers' Kerberos settings
	 * (realm, default domain, KDC and its port) to WEB-INF/krb5.conf under rootPath and returns
	 * its path; null when it can't be written.
	 */
	public static String generateKerberoConf(ConnLDAP ldap, String rootPath) {
		// The realm is written in upper case and the domain in lower case, whatever case was
		// entered.
		String realm = ldap.getValue("default_realm").toUpperCase(Locale.ENGLISH);
		String domain = ldap.getValue("default_domain").toLowerCase(Locale.ENGLISH);
		String kdc = ldap.getValue("KDC_admin_server");
		String port = ldap.getValue("KDC_port");
		// The port is added only when set, as in "kdc:88"; otherwise just the KDC name is used.
		// admin_server never gets the port.
		String kdcAddr = kdc + (port.length() > 0 ? ":" + port : "");
		StringBuilder b = new StringBuilder();
		b.append("[libdefaults]\n");
		b.append("\tdefault_realm = ").append(realm).append('\n');
		b.append("\n[realms]\n");
		b.append('\t').append(realm).append(" = {\n");
		b.append("\t\tkdc = ").append(kdcAddr).append('\n');
		b.append("\t\tadmin_server = ").append(kdc).append('\n');
		b.append("\t\tdefault_domain = ").append(domain).append('\n');
		b.append("\t}\n");
		b.append("\n[domain_realm]\n");
		if (domain.length() > 0) {
			// ".domain" maps every host under the domain, and the bare name maps the domain
			// itself. Both are left out when no domain is set.
			b.append("\t.").append(domain).append(" = ").append(realm).append('\n');
			b.append('\t').append(domain).append(" = ").append(realm).append('\n');
		}
		String base = rootPath == null ? GlobalAccess.getRootPath() : rootPath;
		String sep = getPathSeperatorChar(base);
		// Level 0 only strips trailing separators, so a root path with or without one gives the
		// same file.
		String file = getParentPathByLevel(base, 0) + sep + "WEB-INF" + sep + "krb5.conf";
		return writeStringToFile(b.toString(), file) ? file : null;
	}

	/**
	 * Saves the host names of the enabled LDAP servers of the entry (the Active Directory servers
	 * Kerberos authenticates against) as ad_server_name in the [Kerberos] section of imss.ini,
	 * separated by ','.
	 */
	public static void saveADServerName(ConnLDAP ldap) {
		StringBuilder names = new StringBuilder();
		// A server counts only when it is enabled and has a host. When neither does, an empty
		// value is saved.
		if (ldap.getBoolValue("enable") && ldap.getValue("host").length() > 0) {
			names.append(ldap.getValue("host"));
		}
		if (ldap.getBoolValue("enable_2") && ldap.getValue("host_2").length() > 0) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(ldap.getValue("host_2"));
		}
		// 1 means saved; a failure is only logged.
		if (GlobalSettingDAO.saveGlobalSetting("ad_server_name", names.toString(), "Kerberos", "imss.ini") != 1) {
			debugLog.error("saveADServerName failed");
		}
	}
}
