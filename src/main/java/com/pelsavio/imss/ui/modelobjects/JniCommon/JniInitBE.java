package com.pelsavio.imss.ui.modelobjects.JniCommon;

/**
 * Start-up of the engine's EUQ wrapper, called once right after the native library is loaded.
 * Implemented in native code.
 */
public class JniInitBE {
	/**
	 * Calling this before the native library is loaded throws UnsatisfiedLinkError.
	 */
	public native static int initEuqWrap();
}
