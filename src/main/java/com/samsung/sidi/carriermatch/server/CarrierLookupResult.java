package com.samsung.sidi.carriermatch.server;

/**
 * One entry of ServerResponse's result map: a number's carrier, or the request's error.
 */
public interface CarrierLookupResult {

	/**
	 * The carrier code, or the error code for a request error.
	 */
	int getCode();

	/**
	 * CarrierType's code: 0 undefined, 1 land line, 2 mobile.
	 */
	int getPhoneType();
}
