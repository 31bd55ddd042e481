package com.pelsavio.imss.ui.modelobjects.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes one key of an ini-format file ("[section]" lines, then "key=value" lines;
 * lines starting with ';' or '#' are comments). Section and key names match ignoring case.
 * Callers pass the full path (IMSS_HOME/config/imss.ini, IMSS_HOME/config/euq_sso.info ...).
 */
public class INIFile {
	private static Log debugLog = LogFactory.getLog("debug");

	/** The value of key in section, trimmed; null when the file, the section or the key is missing. */
	public static String getItem(String file, String section, String key) {
		List<String> lines = read(file);
		if (lines == null) {
			return null;
		}
		// Stays null until the first section header, so key lines before any header are never
		// matched.
		String current = null;
		for (String line : lines) {
			String t = line.trim();
			String name = sectionName(t);
			if (name != null) {
				current = name;
				continue;
			}
			if (current != null && current.equalsIgnoreCase(section) && !isComment(t)) {
				int eq = t.indexOf('=');
				// eq > 0 skips lines that start with '=', which have no key. The first matching
				// line wins, and later duplicates are never read.
				if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
					return t.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/**
	 * Sets key in section to value, keeping every other line. The key is added at the end of the
	 * section, and the section at the end of the file, when missing; the file is made when missing.
	 * Returns 0 on success, -1 when the file could not be written.
	 */
	public static int setItem(String file, String section, String key, String value) {
		List<String> lines = read(file);
		if (lines == null) {
			// read gives null both for a missing file and for one it could not read. Only a
			// missing file is started afresh, so an unreadable file is never overwritten with just
			// this key.
			if (new File(file).isFile()) {
				return -1;
			}
			lines = new ArrayList<String>();
		}
		String entry = key + "=" + (value == null ? "" : value);
		String current = null;
		int lastOfSection = -1;
		boolean done = false;
		// The loop stops at the first matching key, so later duplicates of it are kept unchanged.
		for (int i = 0; i < lines.size() && !done; i++) {
			String t = lines.get(i).trim();
			String name = sectionName(t);
			if (name != null) {
				current = name;
				// Pointing at the header itself lets a key added to an empty section go right
				// below the header.
				if (name.equalsIgnoreCase(section)) {
					lastOfSection = i;
				}
				continue;
			}
			if (current != null && current.equalsIgnoreCase(section)) {
				// Blank lines don't move the insert point, so a new key goes above the blank lines
				// that separate sections. Comment lines do move it.
				if (t.length() > 0) {
					lastOfSection = i;
				}
				int eq = t.indexOf('=');
				if (!isComment(t) && eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
					// The whole line is replaced by key=value, so its old spacing is lost and the
					// caller's case of key wins.
					lines.set(i, entry);
					done = true;
				}
			}
		}
		if (!done) {
			if (lastOfSection >= 0) {
				lines.add(lastOfSection + 1, entry);
			} else {
				// A new section is appended directly, with no blank line before it.
				lines.add("[" + section + "]");
				lines.add(entry);
			}
		}
		File f = new File(file);
		File tmp = new File(file + ".tmp");
		try {
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			// Written to file.tmp and then renamed over the file, so a failed write leaves the old
			// file as it was.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
				for (String line : lines) {
					w.write(line);
					// Every line ends with '\n' whatever endings the file had, since readLine
					// dropped them.
					w.write('\n');
				}
			}
			if (!tmp.renameTo(f)) {
				throw new IOException("cannot replace " + file);
			}
			return 0;
		} catch (IOException e) {
			debugLog.error("setItem [" + section + "] " + key + " in " + file + " failed: " + e.getMessage());
			tmp.delete();
			return -1;
		}
	}

	private static List<String> read(String file) {
		File f = new File(file);
		if (!f.isFile()) {
			return null;
		}
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				lines.add(line);
			}
			return lines;
		} catch (IOException e) {
			debugLog.error("cannot read " + file + ": " + e.getMessage());
			return null;
		}
	}

	private static String sectionName(String trimmed) {
		// indexOf(']') > 0 needs a ']' after the '['. "[]" gives the empty name, and text after
		// ']' is ignored.
		if (trimmed.startsWith("[") && trimmed.indexOf(']') > 0) {
			return trimmed.substring(1, trimmed.indexOf(']')).trim();
		}
		return null;
	}

	private static boolean isComment(String trimmed) {
		return trimmed.startsWith(";") || trimmed.startsWith("#");
	}
}
