package com.pelsavio.imss.ui.modelobjects.jni;

import java.util.List;

/**
 * Native calls into the engine's mail store: quarantined, archived (isQT false) and postponed (_P)
 * messages, found by message id on the scanner at svrUrl. 1 is success.
 */
public class QuarantineJNI {
	/** Writes the whole message to the file emailPath. */
	public native static int getEmail(String svrUrl, String msgId, String emailPath, boolean isQT);
	/** Writes the whole postponed message to the file emailPath. */
	public native static int getEmail_P(String svrUrl, String msgId, String emailPath);
	/** Adds to result: the header, the header and body, the attachment names. */
	public native static int getMsgHeaderOrBody(String svrUrl, String msgId, boolean isQT, List result);
	/** Same as getMsgHeaderOrBody, for a postponed message. */
	public native static int getMsgHeaderOrBody_P(String svrUrl, String msgId, List result);
}
