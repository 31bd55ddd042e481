package com.pelsavio.imss.ui.modelobjects.logs;

import com.pelsavio.imss.ui.modelobjects.common.BaseObject;

import org.apache.struts.util.MessageResources;

/**
 * Base of the log-query models (MsgLogs, PolicyLogs, MtaLogs): the log bundle, the encoding the
 * CSV export is written in, which kind of log was queried last and the current page's position in
 * the page list.
 */
public class LogsBase extends BaseObject {
	/**
	 * Static, so one bundle serves all models; the locale is supplied on each lookup rather than
	 * fixed here.
	 */
	protected static MessageResources logsRB = MessageResources.getMessageResources("imss6Logs");

	/** Log kinds a model sets when it queries (1 policy events, 2 message events, 3 MTA events). */
	protected int nLogsType;

	/** Encoding of the exported CSV text. */
	protected String characterEncoding = "UTF-8";

	/** Position of the current page in the list getPageList() returned. */
	protected int currentPagePos;
}
