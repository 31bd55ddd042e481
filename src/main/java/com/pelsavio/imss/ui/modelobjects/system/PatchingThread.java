/*
 * Works through the queued hosts one at a time. Each pass re-reads the queue, takes the first host
 * with status 1 and marks it 2. It then calls the engine and marks the host 3 with the engine's
 * result and first error message. A nonzero result or any exception ends the run and leaves the
 * hosts after it at status 1; a success records the result and moves on.
 */
package com.pelsavio.imss.ui.modelobjects.system;

import com.pelsavio.imss.ui.modelobjects.jni.SystemJNI;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the uploaded patch (action 1) or rolls back the newest one (action 2) on each selected
 * host in turn, through the engine, recording each host's progress and result.
 */
public class PatchingThread extends Thread {
	private static Log debugLog = LogFactory.getLog("debug");
	private final int action;

	public PatchingThread(int action, HttpServletRequest request) {
		this.action = action;
		// As a daemon thread it does not keep the JVM running at shutdown.
		setDaemon(true);
	}

	@Override
	public void run() {
		PatchInfo info = new PatchInfo();
		PatchInfoDAO.getPatchDisplayInfo(info);
		try {
			while (true) {
				ArrayList<PatchingClient> clients = new ArrayList<PatchingClient>();
				// Re-reading each pass means hosts removed meanwhile, for example by
				// removeClientStatusAfter, are skipped.
				PatchInfoDAO.getPatchingClientStatus(clients);
				PatchingClient next = null;
				for (PatchingClient cli : clients) {
					if (cli.status == 1) {
						next = cli;
						break;
					}
				}
				if (next == null) {
					return;
				}
				PatchInfoDAO.setClientStatus(next.scannerID, 2, 0, null);
				ArrayList<String> err = new ArrayList<String>();
				int ret = SystemJNI.applyPatch(next.scannerID, action, info.getFilename(), err);
				PatchInfoDAO.setClientStatus(next.scannerID, 3, ret, err.isEmpty() ? null : err.get(0));
				if (ret != 0) {
					return;
				}
				PatchInfoDAO.recordResult(next.scannerID, action, info);
			}
		} catch (Exception e) {
			debugLog.error("patching failed: " + e.getMessage());
		}
	}
}
