package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.modelobjects.common.Utility;
import com.pelsavio.imss.ui.modelobjects.system.PatchCurrentStatus;
import com.pelsavio.imss.ui.modelobjects.system.PatchCurrentStatusList;
import com.pelsavio.imss.ui.modelobjects.system.PatchHistory;
import com.pelsavio.imss.ui.modelobjects.system.PatchInfo;
import com.pelsavio.imss.ui.modelobjects.system.PatchInfoDAO;
import com.pelsavio.imss.ui.modelobjects.system.PatchingClient;
import com.pelsavio.imss.ui.modelobjects.system.PatchingThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Struts action for uploading, applying and rolling back patches, with the mapping parameter
 * selecting the step. Its static fields are shared by every request in the process, so only one
 * patch or rollback run is tracked at a time.
 */
public class PatchAction extends SystemBaseAction
{
	//status in DB
	final static public int PATCH_STATUS_TODO = 1;
	final static public int PATCH_STATUS_BUSY = 2;
	final static public int PATCH_STATUS_DONE = 3;
	final static public int PATCH_STATUS_UI_RESTARTING = 4;
	//action id for patching or rollback
	final static public int PATCH_ACTION_UPDATE = 1;
	final static public int PATCH_ACTION_ROLLBACK = 2;
	//patch package type
	final static public int PATCH_TYPE_APPLICATION = 1;
	final static public int PATCH_TYPE_OS = 2;

	private static PatchingThread patchingThread = null;
	/**
	 * 0 when idle, otherwise PATCH_ACTION_UPDATE or PATCH_ACTION_ROLLBACK. It is set when a run
	 * starts or is recovered in init, and cleared only by finish.
	 */
	private static int inProgress = 0;
	/**
	 * Set by cancel and cleared by finish. While it is set, refresh keeps the cancel button
	 * disabled.
	 */
	private static boolean cancelClicked = false;
	/**
	 * Taken from the history list by history and shown by refresh during a rollback, because
	 * refresh reads no package info for a rollback.
	 */
	private static String rollbackTitle = "";



	 public ActionForward executeAction(
			ActionMapping mapping,
		   	ActionForm form,
		    HttpServletRequest request,
		    HttpServletResponse response
			) throws Exception
	{
		debugLog.debug("Enter executeAction() in PatchAction.");

		String parameter;
		parameter = mapping.getParameter();
/*  Following actions are permitted for readonly
*/
		if(parameter.equalsIgnoreCase("init"))
			return init(mapping, form, request, response);
		// init and history only read state, so they run before the read-only check. Every other
		// step is skipped for a read-only admin and just forwards to success.
		if(parameter.equalsIgnoreCase("history"))
			return history(mapping, form, request, response);
/* end of permitted actions for readonly*/
		if(getCurrentAdmin(request).isSystemReadOnly())
			return mapping.findForward("success");
/* Begin of the actions below could not be proceed for readonly
*/
		if(parameter.equalsIgnoreCase("upload"))
			return upload(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("downloadlog"))
			return downloadlog(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("view"))
			return view(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("disagree"))
			return disagree(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("patch"))
			return patch(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("refresh"))
			return refresh(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("finish"))
			return finish(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("cancel"))
			return cancel(mapping, form, request, response);
		if(parameter.equalsIgnoreCase("rollback"))
			return rollback(mapping, form, request, response);

		return mapping.findForward("success");
	}

    /*	init action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
    public ActionForward init(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
				if(inProgress != 0)
					return mapping.findForward("inprogress");
			
				//hosts already selected: either still in view or patching was interrupted
				if(!PatchInfoDAO.isStatusEmpty()) {
					if(PatchInfoDAO.allStatusAreTODO())
						return mapping.findForward("inview");
					else {
						// A UI restart mid-run resets the static state to 0. The action stored in
						// the DB restores it, so the progress page and the in-progress guards keep
						// working.
						inProgress = PatchInfoDAO.getCurrentAction();
						return mapping.findForward("inprogress");
					}
				}
				PatchInfo pinfo = new PatchInfo();
				if(request != null && PatchInfoDAO.getPatchDisplayInfo(pinfo))
					setSessionObject(request, "patchInfo", pinfo);

				PatchCurrentStatusList psl = new PatchCurrentStatusList();
				
				if(request != null && PatchInfoDAO.getPatchCurrentStatusList(psl)) {
					// The last master host in the list becomes the parent. A host is enabled only
					// when the latest package version is greater than its installed version for
					// the package type. The ini's "Parent" is stored as order 2 and "Child" as
					// order 1. With order 2, children stay disabled until the master is at or
					// above the latest version. With order 1, the master is disabled while any
					// child is still below it.
					PatchCurrentStatus parent = null;
					ArrayList alist = psl.getInfoList();
					for(int i = 0; i < alist.size(); i++) {
						PatchCurrentStatus pcs = (PatchCurrentStatus)alist.get(i);
						if(pcs.getIsMaster() == 1)
							parent = pcs;		
						//enable check ....
						pcs.setEnable(Utility.versionGreaterThan(psl.getLatestPatchVer(), pcs.getVerByType(psl.getLatestPatchType())));
					}
					//invalid case
					if(parent == null)
						throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.invalidcomplist"));
					//if parent need patch, all child will be disabled 
					if((pinfo.getOrder() == PatchAction.PATCH_TYPE_OS) &&
					   (!Utility.versionEqualToOrGreaterThan(parent.getVerByType(psl.getLatestPatchType()), psl.getLatestPatchVer())))
					{
						for(int i = 0; i < alist.size(); i++) {
							PatchCurrentStatus pcs = (PatchCurrentStatus)alist.get(i);
							if(pcs.getIsMaster() == 0)
								pcs.setEnable(false);
						}
					}
					if(pinfo.getOrder() == PatchAction.PATCH_TYPE_APPLICATION) {
						int i;
						//child check ...
						for(i = 0; i < alist.size(); i++) {
							PatchCurrentStatus pcs = (PatchCurrentStatus)alist.get(i);
							if((pcs.getIsMaster() != 1) &&
							   (!Utility.versionEqualToOrGreaterThan(pcs.getVerByType(psl.getLatestPatchType()), psl.getLatestPatchVer())))
								break;
						}
						// i stops short of the size only when the loop broke on a child below the
						// latest version.
						if(i < alist.size())
							parent.setEnable(false);
					}

					setSessionObject(request, "patchStatus", psl);
				}
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	upload action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form include the upload file info
	 * 	return a flag to indicate the state machine
     */
    public ActionForward upload(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		DynaActionForm dynaForm = (DynaActionForm) form;
		FormFile fileItem = (FormFile) dynaForm.get("patchFile");

		if(fileItem == null || fileItem.getFileSize() == 0 || fileItem.getFileName().trim().length() == 0) {
			debugLog.error("Invalid file.");
			request.setAttribute("saveErr", patchRB.getMessage(getLocale(request), "sys.patch.err.invalidfile"));
			return mapping.findForward("failure");
		}
		
		try {
			// A UTF-8 length above the char count means the name holds a non-ASCII character, and
			// such names are rejected.
			if(Utility.getUTF8Length(fileItem.getFileName()) > fileItem.getFileName().length())
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.dbcs"));

			// Only the last path component of the client-side name is kept, so the archive is
			// written directly inside the upload folder.
			String filename = "/tmp/patchupload/" + new File(fileItem.getFileName()).getName();
			// The folder is wiped first so that files from an earlier package, such as
			// patchinfo.ini or EULA.txt, are never taken for this one's. Only mkdir's exit code is
			// checked.
			Process p = Runtime.getRuntime().exec("rm -rf /tmp/patchupload");
			p.waitFor();
			p = Runtime.getRuntime().exec("mkdir -p /tmp/patchupload");
			p.waitFor();
			if(p.exitValue() != 0)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.createtempfolder"));
		
			byte[] buf = new byte[256 * 1024]; 
			InputStream is = fileItem.getInputStream();
			OutputStream ofs = new FileOutputStream(filename);
			int n = 0;
			while((n = is.read(buf)) != -1)
				ofs.write(buf, 0, n);  
			ofs.close();
			is.close();

			// Expects a gzip-compressed tar, which is unpacked into the same folder that holds the
			// archive.
			p = Runtime.getRuntime().exec(new String[] {"tar", "zx", "-C", "/tmp/patchupload", "-f", filename});
			p.waitFor();
			if(p.exitValue() != 0)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.untar"));

			String iniFile = "/tmp/patchupload/patchinfo.ini";
			// Opening and closing the file only proves that patchinfo.ini was in the archive. Its
			// absence is reported as an untar error.
			try {
				FileInputStream ifs = new FileInputStream(iniFile);
				ifs.close();
			} catch (Exception e) {
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.untar"));
			}

			// Receives the full client-supplied name, not the stripped one used on disk.
			writeMetaInfoIntoDB(request, iniFile, fileItem.getFileName());
		}catch(Exception e)
		{
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	download log action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward downloadlog(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		String file_name = "patchlog.txt";

		// history writes this file for the chosen host, or leaves it empty when the export fails,
		// so both a missing file and an empty file mean no log.
		String download = "/opt/trend/imss/UI/adminUI/ROOT/download/" + file_name;
		debugLog.debug("download file:" + download);

		File f = new File(download);

		if(f.exists() == false)
		{
			request.setAttribute("saveErr", patchRB.getMessage(getLocale(request), "sys.patch.err.nopatchlog"));
			return mapping.findForward("failure");
		}
		//Patch Log is a file which contains no information 
		if(f.length() == 0)
		{
			request.setAttribute("saveErr", patchRB.getMessage(getLocale(request), "sys.patch.err.nopatchlog"));
			return mapping.findForward("failure");
		}

		response.setContentType("application/octet-stream");
		response.addHeader("Content-Disposition", "attachment;filename=\"" + file_name + "\"");

		try
		{
			File in = new File(download);
			FileInputStream is = new FileInputStream(in);

			OutputStream os = response.getOutputStream();

			byte[] buffer = new byte[512];

			int i = 0;
			while ((i = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, i);
			}
			is.close();
			os.close();

		} catch (IOException e)
		{
			debugLog.debug(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	view action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form include the selected hosts
	 * 	return a flag to indicate the state machine
     */
	public ActionForward view(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			PatchInfo pinfo = new PatchInfo();
			if(request != null && PatchInfoDAO.getPatchDisplayInfo(pinfo))
				setSessionObject(request, "patchInfo", pinfo);

			if (PatchInfoDAO.exportEULA() == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.exporteula"));

			// Hosts that are already prepared are kept and the submitted selection is ignored. The
			// EULA is still exported on every call.
			if(!PatchInfoDAO.isStatusEmpty())
				return mapping.findForward("success");

			DynaActionForm dynaForm = (DynaActionForm) form;
			String [] selectedHost = (String [])dynaForm.get("selectedHost");
	
			if(selectedHost.length == 0)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.selecthost"));
	
			debugLog.info("selected " + selectedHost.length + " host");
	
			if(PatchInfoDAO.prepareSelectedHost(selectedHost, PatchAction.PATCH_ACTION_UPDATE)  == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.preparehostlist"));
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	disagree action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward disagree(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			if(inProgress != 0) {
				debugLog.error("Can not disagree when another patching is in progress.");
				return mapping.findForward("inprogress");
			}
	
			if(PatchInfoDAO.removeSelectedHost() == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.removehostlist"));
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	patch action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward patch(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			// Requires view to have stored the host list first.
			if(PatchInfoDAO.isStatusEmpty()) {
				debugLog.error("No host specified when try to patching");
				request.setAttribute("saveErr", patchRB.getMessage(getLocale(request), "sys.patch.err.findhosttopatch"));
				return mapping.findForward("failure");
			}
	
			if(inProgress != 0) {
				debugLog.error("Another patching request recved when patching is in progress.");
				return mapping.findForward("inprogress");
			}
			// inProgress is set only after the thread starts. refresh uses it to choose the update
			// or rollback labels.
			patchingThread = new PatchingThread(PatchAction.PATCH_ACTION_UPDATE, request);
			patchingThread.start();
			inProgress = PatchAction.PATCH_ACTION_UPDATE;
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");

	}

    /*	rollback action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward rollback(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try{
			if(inProgress != 0) {
				debugLog.error("Another patching request recved when patching is in progress.");
				return mapping.findForward("inprogress");
			}
	
			// Rollback always targets a single host, the one named by the scannerID request
			// parameter.
			String idstr = request.getParameter("scannerID");
	
			String[] selectedHost = {idstr};
			if(PatchInfoDAO.prepareSelectedHost(selectedHost, PatchAction.PATCH_ACTION_ROLLBACK) == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.preparehostlist"));
	
			patchingThread = new PatchingThread(PatchAction.PATCH_ACTION_ROLLBACK, request);
			patchingThread.start();
			inProgress = PatchAction.PATCH_ACTION_ROLLBACK;
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	refresh progress action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward refresh(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			PatchInfo pinfo = new PatchInfo();
			if(inProgress == PatchAction.PATCH_ACTION_UPDATE) {
				if(PatchInfoDAO.getPatchDisplayInfo(pinfo) == false) 
					throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.getpackageinfo"));
			}else if(inProgress == PatchAction.PATCH_ACTION_ROLLBACK)
				pinfo.setTitle(rollbackTitle);
			else 
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.internal"));
			
			ArrayList clients = new ArrayList();
	
			if(PatchInfoDAO.getPatchingClientStatus(clients) == false) {
				debugLog.error("Failed to get client patching status.");
				return mapping.findForward("failure");
			}
	
			// Builds HTML progress text. Each finished host gets a success line and the loop goes
			// on. It stops at the first failed, busy, restarting or waiting host, and rows with
			// any other status add nothing. So i equals the size only when no stop occurred.
			String progress_str = "<br><br>";
			PatchingClient cli = null;
			int i;
			for(i = 0; i < clients.size(); i++) {
				cli = (PatchingClient)clients.get(i);
				debugLog.debug("refresh host: " + cli.hostname + " status: " +cli.status);
				String tmpUpdate = patchRB.getMessage(getLocale(request), "sys.patch.progress.updating");
				String tmpRollBack = patchRB.getMessage(getLocale(request), "sys.patch.progress.rollbacking");
				if(	cli.status == PatchAction.PATCH_STATUS_DONE) {
					progress_str = progress_str + ((inProgress==PATCH_ACTION_UPDATE)?tmpUpdate:tmpRollBack); //update / rollback
					progress_str = progress_str + " ";
					progress_str = progress_str + cli.hostname; //host name
					progress_str = progress_str + " ... ";
	
					if(cli.result != 0) { //failed
						progress_str = progress_str + patchRB.getMessage(getLocale(request), "sys.patch.err.failed");
						progress_str = progress_str + " ";
						progress_str = progress_str + cli.errorMsg;  //failure message
						break;
					}else { //succeed
						progress_str = progress_str + patchRB.getMessage(getLocale(request), "sys.patch.progress.success");
						progress_str = progress_str + "<br><br>";
					}
				}else if((cli.status == PatchAction.PATCH_STATUS_BUSY) || (cli.status == PatchAction.PATCH_STATUS_UI_RESTARTING)) {
					progress_str = progress_str + ((inProgress==PATCH_ACTION_UPDATE)?tmpUpdate:tmpRollBack);
					progress_str = progress_str + " ";
					progress_str = progress_str + cli.hostname;
					progress_str = progress_str + " ... ";
					//UI will restart ...
					if(cli.status == PatchAction.PATCH_STATUS_UI_RESTARTING) {
						progress_str = progress_str + "<strong>";
						progress_str = progress_str + patchRB.getMessage(getLocale(request), "sys.patch.progress.onGoing");
						progress_str = progress_str + "</strong>";
						// Tells the page that the UI is about to restart.
						pinfo.setUiRestarting(true);
					}
					progress_str = progress_str + "<br><br>";
					break;
				}else if(cli.status == PatchAction.PATCH_STATUS_TODO) {
					progress_str = progress_str + patchRB.getMessage(getLocale(request), "sys.patch.progress.connecting");
					progress_str = progress_str + " ";
					progress_str = progress_str + cli.hostname;
					progress_str = progress_str + " ... <br><br>";
					break;
				}
			}
			pinfo.setProgressStr(progress_str);
	
			// Cancel is hidden once the run is over: either every host was passed with the last
			// one done, or the loop stopped on a host that failed.
			if((i == clients.size() && cli != null && cli.status == PatchAction.PATCH_STATUS_DONE) ||
			   (cli != null && cli.status == PatchAction.PATCH_STATUS_DONE && cli.result != 0)) {
				debugLog.debug("setShowCancel (false)");
				pinfo.setShowCancel(false);
			}else {
				debugLog.debug("setShowCancel (true)");
				pinfo.setShowCancel(true);
			}
	
			// Disabled after a click, or when the host being handled is the last one and not yet
			// done. With an empty list i is 0 and size - 1 is -1, so cli is not read.
			if(cancelClicked || (i == clients.size() - 1 && cli.status != PatchAction.PATCH_STATUS_DONE))
				pinfo.setDisableCancel(true);
			else
				pinfo.setDisableCancel(false);
	
			setSessionObject(request, "patchInfo", pinfo);
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	finish action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward finish(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try{
			// Static state is cleared before the DB rows, so a failed removal still leaves the UI
			// idle.
			cancelClicked = false;
			inProgress = 0;
	
			if(PatchInfoDAO.removeSelectedHost() == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.removehostlist"));
		}catch(Exception e)
		{
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

    /*	cancel action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward cancel(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			ArrayList clients = new ArrayList();
			if(PatchInfoDAO.getPatchingClientStatus(clients) == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.internal"));
	
			// Stays -1 when no host is busy or waiting. Otherwise the first such host's ID is
			// passed on.
			int id = -1;
			for(int i = 0;i < clients.size(); i++)
			{
				PatchingClient cli = (PatchingClient)clients.get(i);
				if(cli.status == PatchAction.PATCH_STATUS_BUSY || cli.status == PatchAction.PATCH_STATUS_TODO)
				{
					id = cli.scannerID;
					break;
				}
			}
	
			if(PatchInfoDAO.removeClientStatusAfter(id) == false)
				throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.internal"));
	
			cancelClicked = true;
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

   /*	patch history log action
     * 	param request indicate the current http request
     * 	param mapping indicate the action mapping
     * 	param response indicate the current http response
     *  param form IGNORE
	 * 	return a flag to indicate the state machine
     */
	public ActionForward history(
			ActionMapping mapping,
			ActionForm form,
			javax.servlet.http.HttpServletRequest request,
			javax.servlet.http.HttpServletResponse response
			) throws Exception
	{
		try {
			//get patch history
			String strScannerID = request.getParameter("scannerID");
			// A missing or non-numeric scannerID throws here and ends in the failure forward.
			int scannerID = Integer.parseInt(strScannerID.trim());

			request.setAttribute("hostname", request.getParameter("hostname"));
			request.setAttribute("scannerID", strScannerID);

			// If the export fails, the log is replaced by an empty file. downloadlog then reports
			// no log instead of serving the one from a previously viewed host.
			if(PatchInfoDAO.exportLog(scannerID) == false)
			{
				String filename = "/opt/trend/imss/UI/adminUI/ROOT/download/patchlog.txt";
				Process p = Runtime.getRuntime().exec("rm -f " + filename);
				p.waitFor();
				p = Runtime.getRuntime().exec("touch " + filename);
				p.waitFor();
			}

			ArrayList patchHistoryList = new ArrayList();
			if(PatchInfoDAO.getPatchHistoryList(scannerID, patchHistoryList) == false)
				return mapping.findForward("failure");
		
			PatchHistory h;
			DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.DEFAULT, getLocale(request));
		
			for(int i = 0; i < patchHistoryList.size(); i++)
			{
				h = (PatchHistory)patchHistoryList.get(i);
				// applied is expected as "yyyy-mm-dd hh:mm:ss" with no fractional seconds, and
				// ".0" is appended before parsing. The value is then replaced in place by the
				// locale's long date and default time text.
				Timestamp tsApplied = Timestamp.valueOf(h.getApplied()+".0");
				h.setApplied(dFormat.format(tsApplied));		
			}
	
			// The first rollbackable entry supplies the rollback title. If none is found, the
			// earlier title is kept.
			for(int i = 0; i < patchHistoryList.size(); i++) {
				h = (PatchHistory)patchHistoryList.get(i);
				if(h.getRollbackable() == 1) {
					rollbackTitle = h.getTitle();
					break;
				}
			}
		
			request.setAttribute("patchHistory", patchHistoryList);
		}catch(Exception e) {
			debugLog.error(e.getMessage());
			request.setAttribute("saveErr", e.getMessage());
			return mapping.findForward("failure");
		}

		return mapping.findForward("success");
	}

	/*	write package meta info into db action
     * 	param request indicate the current http request
     * 	param iniFile patch ini file path
     * 	param uploadFilename patch filename 
	 * 	return true on success
     */
	public boolean writeMetaInfoIntoDB(HttpServletRequest request, String iniFile, String uploadFilename)
		throws Exception
	{
		String generalSection = "General";
		String value;

		PatchInfo ipf = new PatchInfo();
		ipf.setFilename(uploadFilename);
		value = getIniValue(iniFile, generalSection, "Type");
		// "app" maps to 1 (PATCH_TYPE_APPLICATION) and "os" to 2 (PATCH_TYPE_OS), ignoring case. A
		// missing key reads as "" and fails here.
		if(value.equalsIgnoreCase("app")){
			ipf.setType(1);
		}
		else if(value.equalsIgnoreCase("os")){
			ipf.setType(2);
		}
		else {
			throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.invalidpackagetype"));
		}

		// "Parent" gives 2 and "Child" gives 1. Anything else, including a missing key, gives 0.
		value = getIniValue (iniFile, generalSection, "Order");
		if(value.equalsIgnoreCase("Parent"))
			ipf.setOrder(2);
		else if(value.equalsIgnoreCase("Child"))
			ipf.setOrder(1);
		else
			ipf.setOrder(0);

		value = getIniValue (iniFile, generalSection, "BuildNum");
		if(value.length() == 0)
			throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.invalidbuild"));
		ipf.setBuild(value);

		ipf.setTitle(getIniValue (iniFile, generalSection, "Title"));

		ipf.setUploadTime();

		// Must parse as an int above 0, so "0", "-5" and "abc" are all rejected.
		value = getIniValue (iniFile, generalSection, "Timeout");
		Integer timeout = null;
		try {
			timeout = new Integer (Integer.parseInt(value));
		}catch(Exception e)
		{
			throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.invalidtimeout"));
		}
		if(timeout.intValue() <= 0)
			throw new RuntimeException(patchRB.getMessage(getLocale(request), "sys.patch.err.invalidtimeout"));
		
		ipf.setTimeout(timeout);

		ipf.setDescription(getIniValue (iniFile, generalSection, "Description"));		

		ipf.setInterruption(getIniValue (iniFile, generalSection, "SystemInterruptionText"));

		// Points into the extraction folder, which the next upload wipes.
		ipf.setEula("/tmp/patchupload/EULA.txt");
	
		PatchInfoDAO.writePatchInfo(ipf);
		
		// Failures surface as exceptions; otherwise true is always returned.
		return true;
	}

	/*	ini file parser 
     * 	param filename 
     * 	param sectionName 
     * 	param keyName 
	 * 	return value string
     */
	public String getIniValue(String filename, String sectionName, String keyName) throws Exception {
		int equalsIndex;
		int lastIndex;
		int commentIndex;
		String str;
		boolean bContinue = true;
		String currentSection = null;
		String currentKey = null;
		String value = "";
		BufferedReader in = null;
	
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
			// The file is reread from the start on every call. Lines before the first header are
			// ignored, section and key names are compared case-sensitively, and the first matching
			// key wins.
			while (bContinue && (str = in.readLine()) != null) {
				str = str.trim();
				// skip the section that length less than 2
				if (str.length() > 2 && str.charAt(0) == '[') {
					// Only a line whose first ']' is its last character becomes a section. "[]"
					// and other short lines fall through and are treated as content lines.
					lastIndex = str.indexOf(']');
					if (lastIndex == str.length() - 1)
						currentSection = str.substring(1, lastIndex);
				} else {
					// already found in the section
					if (currentSection != null && currentSection.equals(sectionName)) {
						commentIndex = str.indexOf('#');
						equalsIndex = str.indexOf('=');
						// A key line needs '=' after at least one character and must not start
						// with '#'. Text after a later '#' stays part of the value, so "Timeout=30
						// # s" reads as "30 # s".
						if (equalsIndex > 0 && commentIndex != 0) {
							currentKey = (str.substring(0, equalsIndex)).trim();
							// if key found, get it's value
							if (currentKey.equals(keyName)) {
								if (equalsIndex < str.length() - 1) {
									value = str.substring(equalsIndex + 1).trim();
									bContinue = false;
								} else {
									value = "";
									bContinue = false;
								}
							}
						} else
							currentKey = null;
					}
				}
			}
			in.close();
			in = null;
		} catch (IOException ioe) {
			// Any read error closes the reader and is rethrown as a RuntimeException that carries
			// only the message.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					in = null;
				}
				in = null;
			}
			throw new RuntimeException(ioe.getMessage());
		}
		// Returns "" when the file has no such section or key, or when the key has nothing after
		// '='.
		return value;
	}
}
