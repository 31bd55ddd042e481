package com.pelsavio.imss.ui.modelobjects.prefilter.client;

/**
 * The prefilter client's link to the native engine. Programs that run outside the console (such
 * as EmailSync) call initEnvJNI first: it loads the engine's library and opens the engine's
 * environment under IMSS_HOME, so the JNI classes (LdapJNI, SystemJNI, UpdateJNI) can be called.
 */
public class OutBoundIPHandler {

	/** 0 when the engine is ready; -1 when its library can't be loaded or IMSS_HOME is unusable. */
	public static int initEnvJNI() {
		try {
			// Must come first: until the library is loaded, calling the native initEnv throws
			// UnsatisfiedLinkError.
			System.loadLibrary("EUQjni");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native library EUQjni could not be loaded: " + e.getMessage());
			return -1;
		}
		String home = System.getenv("IMSS_HOME");
		// Without IMSS_HOME a fixed install folder is used.
		return initEnv(home == null ? "/opt/trend/imss" : home);
	}

	/** Opens the engine's environment in the given home folder; 0 on success. */
	private native static int initEnv(String imssHome);
}
