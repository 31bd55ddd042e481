/*
 * Holds one BATV signing key as a fixed pair of number and secret, which
 * BATVSetting.getBATVKeyList fills from the key_number and key_value columns.
 */
package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/** One BATV signing key: its number and its secret. */
public class BATVKey implements Serializable {
	private static final long serialVersionUID = 1L;

	private int keyNumber;
	private String keyValue;

	public BATVKey(int keyNumber, String keyValue) {
		this.keyNumber = keyNumber;
		this.keyValue = keyValue;
	}

	public int getKeyNumber() {
		return keyNumber;
	}

	public String getKeyValue() {
		return keyValue;
	}
}
