package com.pelsavio.imss.ui.framework;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads items of an ini file ("[section]" lines followed by "key=value" lines; lines starting with
 * ';' or '#' are comments). Section names are matched without regard to case.
 */
public class IniFile {
	private static Log debugLog = LogFactory.getLog("debug");

	/** The value of key in section of the file, or null when the file, section or key is missing. */
	public static String getItem(String file, String section, String key) {
		String value = null;
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			boolean inSection = false;
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					inSection = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section);
					continue;
				}
				int eq = line.indexOf('=');
				if (inSection && eq > 0 && line.substring(0, eq).trim().equals(key)) {
					value = line.substring(eq + 1).trim();
				}
			}
		} catch (IOException e) {
			debugLog.debug("ini file " + file + " could not be read: " + e.getMessage());
		}
		return value;
	}
}
