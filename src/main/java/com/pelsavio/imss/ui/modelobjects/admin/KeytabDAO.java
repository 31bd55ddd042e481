package com.pelsavio.imss.ui.modelobjects.admin;

import com.pelsavio.imss.ui.framework.GlobalAccess;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Kerberos keytab of the end-user console's single sign-on: checks an uploaded keytab (MIT
 * keytab format, versions 0x501 and 0x502), installs it as the console's euq.keytab
 * (IMSS_HOME/UI/euqUI/ROOT/WEB-INF/classes/euq.keytab) and names its service principal.
 */
public class KeytabDAO {
	/**
	 * Logs to the same "debug" log as BaseObject, which this class does not extend.
	 */
	private static Log debugLog = LogFactory.getLog("debug");

	/** save(): accepted and installed. */
	public static final int SAVE_OK = 0;
	/** save(): not a keytab, or it holds no principal. */
	public static final int SAVE_BAD_FORMAT = 1;
	/** save(): the keytab could not be read or installed. */
	public static final int SAVE_ERROR = 2;

	/**
	 * Set by save(), or read once from the installed keytab on demand.
	 */
	private String principal;

	/** Where save() installs the keytab, the path that EUQLdapDAO.updateKeyTab registers. */
	public static File installedKeytab() {
		return new File(GlobalAccess.getImssHome(), "UI/euqUI/ROOT/WEB-INF/classes/euq.keytab");
	}

	/** The principal of the last saved keytab, else of the installed one; null when there is none. */
	public String get_principal() {
		// After a failed read principal stays null, so the next call reads the file again.
		if (principal == null) {
			File keytab = installedKeytab();
			if (keytab.isFile()) {
				try {
					principal = readPrincipal(Files.readAllBytes(keytab.toPath()));
				} catch (IOException e) {
					debugLog.error("keytab " + keytab + " could not be read: " + e.getMessage());
				}
			}
		}
		return principal;
	}

	/** Checks the keytab file at path and installs it; SAVE_OK, SAVE_BAD_FORMAT or SAVE_ERROR. */
	public int save(String path) {
		String found;
		try {
			// The whole file is read and checked before anything is copied, so a rejected file
			// never replaces the installed keytab.
			found = readPrincipal(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			debugLog.error("keytab " + path + " could not be read: " + e.getMessage());
			return SAVE_ERROR;
		}
		if (found == null) {
			return SAVE_BAD_FORMAT;
		}
		File target = installedKeytab();
		try {
			// The result of mkdirs is not checked; a directory that cannot be made shows up as the
			// copy's IOException.
			target.getParentFile().mkdirs();
			Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			debugLog.error("keytab could not be installed as " + target + ": " + e.getMessage());
			return SAVE_ERROR;
		}
		// Updated only after the copy succeeded.
		principal = found;
		return SAVE_OK;
	}

	/** The first principal of a keytab ("comp1/comp2@REALM"), or null when data is no keytab. */
	static String readPrincipal(byte[] data) {
		// The first two bytes are the format version: 5 then 1 or 2, i.e. 0x501 or 0x502.
		if (data.length < 2 || data[0] != 5 || (data[1] != 1 && data[1] != 2)) {
			return null;
		}
		boolean v1 = data[1] == 1;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 2, data.length - 2));
		try {
			while (true) {
				// Each entry starts with a 32-bit size. A negative size is the length of a hole to
				// skip, and zero ends the search.
				int size = in.readInt();
				if (size < 0) {
					in.skipBytes(-size); // a hole left by a deleted entry
					continue;
				}
				if (size == 0) {
					return null;
				}
				// For HTTP/web@REALM, 0x502 stores a count of 2 and 0x501 stores 3; both give 2
				// after the adjustment.
				int components = in.readUnsignedShort();
				if (v1) {
					components--; // version 0x501 counts the realm too
				}
				// The realm is stored before the name components.
				String realm = counted(in);
				StringBuilder name = new StringBuilder();
				for (int i = 0; i < components; i++) {
					if (i > 0) {
						name.append('/');
					}
					name.append(counted(in));
				}
				// Only the first live entry is read. Its components become "HTTP/web@REALM"; no
				// component or an empty realm gives null.
				return components <= 0 || realm.isEmpty() ? null : name.append('@').append(realm).toString();
			}
		} catch (EOFException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	private static String counted(DataInputStream in) throws IOException {
		// Each string has an unsigned 16-bit length prefix (0 to 65535 bytes) and is decoded as
		// UTF-8.
		byte[] b = new byte[in.readUnsignedShort()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
