/*
 * Exercises the Utility and IPv6Utility checks and converters for addresses, masks, domains and
 * mail addresses, then UTF-8 slicing by byte count, then LIKE escaping. The escaped patterns are
 * run through sqlValue against the database, so the real SQL engine decides whether user text
 * matches literally.
 */
package com.pelsavio.imss.ui.modelobjects.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pelsavio.imss.ui.ConsoleTestBase;

public class UtilityTest extends ConsoleTestBase {

	@Test
	public void addressAndMaskChecks() {
		assertTrue(Utility.isIPAddrValid("127.0.0.1"));
		assertFalse(Utility.isIPAddrValid("127.0.0.256"));
		assertFalse(Utility.isIPAddrValid("127.0.0"));
		assertTrue(Utility.chkIPV4Addr("127.0.0.1"));
		// chkIPV4Addr is stricter than isIPAddrValid: it refuses a first octet of 0 and the 224
		// address.
		assertFalse(Utility.chkIPV4Addr("0.1.2.3"));
		assertFalse(Utility.chkIPV4Addr("224.0.0.1"));

		assertTrue(Utility.isSubnetMaskValid("255.255.255.0"));
		assertTrue(Utility.isSubnetMaskValid("255.255.255.255"));
		assertFalse(Utility.isSubnetMaskValid("255.0.255.0"));
		assertEquals(24, Utility.convertSubnetMask("255.255.255.0"));
		assertEquals(-1, Utility.convertSubnetMask("255.0.255.0"));
		assertEquals("255.255.240.0", Utility.convertSubnetMask(20));
		assertEquals("127.0.0.0", Utility.maskIPbyNetMask("127.0.0.77", "255.255.255.0"));

		int addr = Utility.convertIPStrToInt("127.0.0.10");
		int mask = Utility.convertIPStrToInt("255.255.255.0");
		// The first octet takes the top byte (127 = 0x7f) and the last the low byte (10 = 0x0a).
		// An unparsable string gives 0.
		assertEquals(0x7f00000a, addr);
		assertEquals(0, Utility.convertIPStrToInt("not.an.ip.addr"));
		// A gateway must lie in the host's subnet, must not be that subnet's broadcast address,
		// and must not be the host itself.
		assertTrue(Utility.isGatewayValid("127.0.0.1", addr, mask));
		assertFalse(Utility.isGatewayValid("127.0.1.1", addr, mask));  // other subnet
		assertFalse(Utility.isGatewayValid("127.0.0.255", addr, mask)); // broadcast
		assertFalse(Utility.isGatewayValid("127.0.0.10", addr, mask));  // the host itself

		assertTrue(IPv6Utility.isIPv6AddrValid("::1"));
		assertTrue(IPv6Utility.isIPv6AddrValid("::ffff:127.0.0.1"));
		assertFalse(IPv6Utility.isIPv6AddrValid("1::2::3"));
		assertTrue(IPv6Utility.isIPv6WithMaskValid("fe80::1/64"));
		assertFalse(IPv6Utility.isIPv6WithMaskValid("fe80::1/129"));

		assertTrue(Utility.CheckDomainName("mail.example.com", false));
		assertFalse(Utility.CheckDomainName("*.example.com", false));
		assertTrue(Utility.CheckDomainName("*.example.com", true));
		assertFalse(Utility.CheckDomainName("-bad.example.com", true));
		assertTrue(Utility.checkEmailAddrEx("a@example.com; b@example.com", false, true));
		assertFalse(Utility.checkEmailAddrEx("a@example.com; not an address", false, true));
		// Case does not matter, and * is a wildcard in both the local part and the domain.
		assertTrue(Utility.isEmailAddrContainsAnother("Joe@Mail.Example.com", "*@*.example.com"));
		assertFalse(Utility.isEmailAddrContainsAnother("joe@example.org", "*@example.com"));
	}

	@Test
	public void utf8HeadAndTailSplitOnWholeCharacters() {
		// Byte sizes: a is 1, é is 2, the CJK character is 3 and z is 1, for 7 in total.
		String s = "a\u00e9\u4e2dz";   // 1 + 2 + 3 + 1 bytes
		assertEquals(7, Utility.getUTF8Length(s));
		// The tail call returns what follows the head of the same byte count, so head plus tail
		// always rebuilds s. At 5 bytes the 3-byte character would overrun, so it moves to the
		// tail.
		assertEquals("a\u00e9", Utility.getUTF8HeadSubString(s, 3));
		assertEquals("\u4e2dz", Utility.getUTF8TailSubString(s, 3));
		assertEquals("a\u00e9", Utility.getUTF8HeadSubString(s, 5)); // the 3-byte char doesn't fit
		assertEquals("\u4e2dz", Utility.getUTF8TailSubString(s, 5));
		assertEquals(s, Utility.getUTF8HeadSubString(s, 99));
		assertEquals("", Utility.getUTF8TailSubString(s, 99));
	}

	@Test
	public void likePatternsMatchUserTextLiterally() throws Exception {
		// The user text holds every character that could act as a wildcard or break a quote. After
		// escaping, the test turns only its own * into %.
		String user = "a_b%c'd\\e*";
		// bound parameter, platform 1
		String p = Utility.escapeLikeClause(user, 1).replace('*', '%');
		// Extra text after e matches through the trailing %. Putting X where _ or % stood fails,
		// which shows both are matched literally.
		assertEquals("t", sqlValue("SELECT ? LIKE ?", "a_b%c'd\\eXYZ", p));
		assertEquals("f", sqlValue("SELECT ? LIKE ?", "aXb%c'd\\eXYZ", p));
		assertEquals("f", sqlValue("SELECT ? LIKE ?", "a_bXc'd\\eXYZ", p));
		// Platform 2 escapes wildcards by putting them in brackets instead.
		assertEquals("a[_]b[%]c", Utility.escapeLikeClause("a_b%c", 2));

		// literal built the way the log and quarantine DAOs build it (they escape _ and % only,
		// so a backslash is left out here)
		user = "a_b%c'd*";
		// escapeData makes the text fit inside a quoted SQL literal. The Java "\\\\_" puts two
		// backslash characters before each underscore in that literal.
		String lit = Utility.escapeData(user).trim();
		lit = lit.replace("_", "\\\\_");
		lit = Utility.replacePercentageSign(lit);
		lit = lit.replace('*', '%');
		assertEquals("t", sqlValue("SELECT ? LIKE '" + lit + "'", "a_b%c'dXYZ"));
		assertEquals("f", sqlValue("SELECT ? LIKE '" + lit + "'", "aXb%c'dXYZ"));
		assertEquals("f", sqlValue("SELECT ? LIKE '" + lit + "'", "a_bXc'dXYZ"));
		// The escapeData output, placed between quotes, compares equal to the raw value, so both
		// the quote and the backslash survive.
		assertEquals("t", sqlValue("SELECT ? = '" + Utility.escapeData("c'd\\e") + "'", "c'd\\e"));
	}
}
