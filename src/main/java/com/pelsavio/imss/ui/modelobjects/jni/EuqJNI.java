package com.pelsavio.imss.ui.modelobjects.jni;

/**
 * End-user quarantine (EUQ) switches of the engine. Every method here is implemented in native code.
 * The native library must be loaded before the first call, or Java throws UnsatisfiedLinkError.
 * The int results are 0 on success, another value on failure.
 */
public class EuqJNI {
	/**
	 * The enable and disable calls return a status code, while the isXxx calls return the state
	 * itself.
	 */
	public native static int enableEuq();
	public native static int disableEuq();
	public native static boolean isEuqEnable();
	public native static int enableDlMaintain();
	public native static int disableDlMaintain();
	public native static boolean isDlMaintainEnable();
}
