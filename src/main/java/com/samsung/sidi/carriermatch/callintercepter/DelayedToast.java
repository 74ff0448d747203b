package com.samsung.sidi.carriermatch.callintercepter;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

class DelayedToast implements Runnable {
	final OutgoingCallIntercepter owner;

	DelayedToast(final OutgoingCallIntercepter interceptor) {
		this.owner = interceptor;
	}

	/**
	 * Places the rewritten number, on the SIM the original call used, after onReceive cancelled
	 * that call. onReceive posts this 500 ms later. Carrier code 0 leaves the number, already
	 * rewritten, as it is.
	 */
	@Override
	public void run() {
		CarrierUtils.dialWithCarrierCode(owner.lastResultNumber, owner.lastResultSimId, 0, CarrierMatch.getAppContext());
	}
}
