/*
 * Exposes Base64.decode as a static helper returning a String.
 */
package com.pelsavio.imss.ui.modelobjects.enduser;

public class Utility {
	public static String base64decode(String s){
		return Base64.decode(s);
	}
}
