package com.pelsavio.imss.ui.ws;

/**
 * Error ids of the console's XML web services.
 */
public class WSConstant {
	/**
	 * The value equals the HTTP 401 Unauthorized status code.
	 */
	public static final int SESSION_TIMEOUT = 401;
}
