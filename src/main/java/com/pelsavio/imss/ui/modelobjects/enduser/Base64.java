package com.pelsavio.imss.ui.modelobjects.enduser;

import java.nio.charset.StandardCharsets;

/**
 * Base64 decoding of UTF-8 text.
 */
public class Base64 {
	/** The text whose UTF-8 bytes s encodes, or null when s is null or not Base64. */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		try {
			// The MIME decoder skips line breaks and characters outside the Base64 alphabet, so
			// wrapped text decodes.
			return new String(java.util.Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
