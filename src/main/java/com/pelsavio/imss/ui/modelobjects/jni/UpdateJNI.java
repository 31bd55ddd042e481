package com.pelsavio.imss.ui.modelobjects.jni;

import java.util.List;

/**
 * Every method here is implemented in native code (the engine's password encryption). The result
 * string is added to the list; the list stays empty on failure. Return 0 on success.
 */
public class UpdateJNI {
	/**
	 * Check for 0 or a non-empty list before reading element 0, since failure adds nothing.
	 */
	public native static int getEncryptStr(String plain, List result);
	public native static int getDecryptStr(String encrypted, List result);
}
