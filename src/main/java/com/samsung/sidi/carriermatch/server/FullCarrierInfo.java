/*
 * Parses the code and phone type to ints once, in the constructor, so both getters return stored
 * values.
 */
package com.samsung.sidi.carriermatch.server;

/**
 * A number's carrier as the server sent it in one "number|code|type" triple.
 */
public class FullCarrierInfo implements CarrierLookupResult {
	private String number;
	private int code;
	private int phoneType;

	/**
	 * code and phoneType must hold integers, e.g. "15" and "2".
	 */
	public FullCarrierInfo(String number, String code, String phoneType) {
		this.number = number;
		// Spaces around the digits are allowed; any other non-digit throws NumberFormatException
		// out of the constructor.
		this.code = Integer.parseInt(code.trim());
		this.phoneType = Integer.parseInt(phoneType.trim());
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public int getPhoneType() {
		return phoneType;
	}
}
