package com.pelsavio.imss.ui.modelobjects.system;

/**
 * One host selected for patching or rollback, with its progress (status 1 to do, 2 busy, 3 done,
 * 4 console restarting) and result (0 success).
 */
public class PatchingClient {
	/**
	 * Public fields, filled directly by PatchInfoDAO.getPatchingClientStatus.
	 */
	public int scannerID;
	public String hostname;
	public int status;
	public int result;
	public String errorMsg;
}
