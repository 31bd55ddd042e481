package com.pelsavio.imss.ui.modelobjects.prefilter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * One e-mail address of a given domain, taken from a line of an action file ("user@domain") or of
 * an LDIF file ("mail: user@domain", "proxyAddresses: smtp:user@domain", "mail:: <base64>").
 */
public class DomainEmail {
	private final String domain;
	private String email = null;

	public DomainEmail(String domain) {
		// Lower-cased once here, so every comparison and the stored address use the same form.
		this.domain = domain == null ? "" : domain.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Takes the address out of text; true when it is a well-formed address of this domain, which
	 * get_email then returns as local part @ domain (the domain in lower case). Otherwise false and
	 * get_email returns null.
	 */
	public boolean set_email(String text) {
		email = null;
		if (text == null) {
			return false;
		}
		String value = text.trim();
		int colon = value.indexOf(':');
		// A value after "attr::" is decoded from base64 and then parsed like a plain value; bad
		// base64 yields false.
		if (colon > 0 && value.length() > colon + 1 && value.charAt(colon + 1) == ':') {
			// LDIF "attr:: value": the value is base64 (non-ASCII or leading space)
			try {
				value = new String(Base64.getDecoder().decode(value.substring(colon + 2).trim()),
						StandardCharsets.UTF_8).trim();
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		int at = value.lastIndexOf('@');
		if (at < 0) {
			return false;
		}
		// drop the attribute name and an address-type prefix such as "smtp:" before the address
		int prefix = value.lastIndexOf(':', at);
		if (prefix >= 0) {
			value = value.substring(prefix + 1).trim();
			at = value.lastIndexOf('@');
		}
		String local = value.substring(0, at);
		String host = value.substring(at + 1);
		if (local.length() == 0 || local.length() > 64 || local.indexOf('@') >= 0
				|| !host.equalsIgnoreCase(domain) || domain.length() == 0) {
			return false;
		}
		for (int i = 0; i < local.length(); i++) {
			char c = local.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '<' || c == '>') {
				return false;
			}
		}
		email = local + "@" + domain;
		return true;
	}

	public String get_email() {
		return email;
	}
}
