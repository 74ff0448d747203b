/*
 * Carries a request error as a CarrierLookupResult, so callers can handle errors and carriers
 * through the same two getters.
 */
package com.samsung.sidi.carriermatch.server;

import com.samsung.sidi.carriermatch.model.CarrierType;

/**
 * The error of a failed request, from the err tag's msg and code; the phone type is always
 * UNDEFINED.
 */
public class SimpleCarrierInfo implements CarrierLookupResult {
	private String message;
	private int code;

	/**
	 * code must hold an integer, e.g. "500".
	 */
	public SimpleCarrierInfo(String message, String code) {
		this.message = message;
		// A code that is not an integer throws NumberFormatException from the constructor.
		this.code = Integer.parseInt(code.trim());
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public int getPhoneType() {
		return CarrierType.UNDEFINED.getCode();
	}
}
