package com.pelsavio.imss.ui.modelobjects.jni;

/**
 * Native calls into the engine's policy services.
 */
public class PolicyJNI {
	/** Checks a keyword expression with the engine's regular-expression compiler; 0 when valid. */
	public native static int validateKeyword(String expression);
}
