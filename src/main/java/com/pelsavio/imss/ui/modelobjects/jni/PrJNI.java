package com.pelsavio.imss.ui.modelobjects.jni;

/**
 * Every method here is implemented in native code (the engine's product registration).
 */
public class PrJNI {
	/**
	 * Checks an activation code for a product (1 virus scan, 2 spam, 3 NRS, 4 prefilter, 5 IBE,
	 * 6 compliance): 0 valid, 401 invalid, 403 duplicate, 404 trial expired, 405 not activated,
	 * 406 registration key needed, 411 second trial.
	 */
	public native static int checkACcode(int type, String ac);
}
