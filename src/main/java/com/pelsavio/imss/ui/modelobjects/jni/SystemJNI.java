package com.pelsavio.imss.ui.modelobjects.jni;

/**
 * Native calls into the engine's system services.
 */
public class SystemJNI {
	/** Restarts one engine service (1 policy server, 2 manager, 4 scanner, 9 DDA ...); 0 on success. */
	public native static int restartService(int serviceId);
	/** Tells the engine that a group of system settings changed; 0 on success. */
	public native static int notifySettingChange(int settingType);
	/** Tells the scanners to reload the policies now; 0 on success. */
	public native static int notifyUpdatePolicy();
	/** Applies (action 1) or rolls back (2) a patch package on a host; 0 on success, else a reason in errMsg. */
	public native static int applyPatch(int scannerId, int action, String packageFile, java.util.ArrayList errMsg);
	/** 0 when a process with this id runs. */
	public native static int processRunning(int pid);
}
