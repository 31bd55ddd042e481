package com.pelsavio.imss.ui.modelobjects.jni;

/**
 * Native calls into the engine's MTA (Postfix) services.
 */
public class PostfixJNI {
	/**
	 * Checks that the file holds PEM data of the expected kind: a private key when isKey, else a
	 * certificate. 0 when it does, 105 when the PEM format is not valid.
	 */
	public native static int checkPEMFormat(String pathname, boolean isKey);
}
