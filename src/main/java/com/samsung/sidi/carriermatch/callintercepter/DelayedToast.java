package com.samsung.sidi.carriermatch.callintercepter;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

class DelayedToast implements Runnable {
	final OutgoingCallIntercepter owner;

	DelayedToast(final OutgoingCallIntercepter interceptor) {
		this.owner = interceptor;
	}

	/**
	 * Places the rewritten number after onReceive cancelled the original call. onReceive posts
	 * this 500 ms later.
	 */
	@Override
	public void run() {
		CarrierUtils.dialNumber(owner.lastResultNumber, CarrierMatch.getAppContext());
	}
}
