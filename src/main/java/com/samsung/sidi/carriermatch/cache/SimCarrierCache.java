/*
 * Singleton cache of the carrier code for each SIM slot. It is filled on the first getCarrierCode
 * call and is not refreshed afterwards. Every slot starts at -1. Each slot that reports an
 * operator numeric gets the carrier code for that prefix. If one reported value lists several
 * operators separated by commas, those codes fill the slots in order and the scan stops.
 */
package com.samsung.sidi.carriermatch.cache;

import android.text.TextUtils;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.sim.SimInfo;
import com.samsung.sidi.carriermatch.sim.SimInfoFactory;

import java.util.Arrays;

public class SimCarrierCache {
	private static SimCarrierCache instance = null;
	private Integer[] carrierCodes = new Integer[2];
	private static boolean initialized = false;

	private SimCarrierCache() {}; //singleton

	public static SimCarrierCache getInstance() {
		if (instance == null) {
			instance = new SimCarrierCache();
		}

		return instance;
	}

	private void initialize() {
		// -1 marks a slot with no known carrier. The fill also happens when SIM info is null, so
		// every slot then returns -1.
		Arrays.fill(carrierCodes, -1);

		SimInfo simInfo = SimInfoFactory.getSimInfo();
		if (simInfo == null) {
			CarrierUtils.logDebug("Multi SIM interface is null. Cannot initialize SimCarrierCache.");
		} else {
			int count = simInfo.getSimSlotCount();

			for (int i = 0; i < count; i ++) {
				carrierCodes[i] = -1;
				String numericOperator = simInfo.getSimOperatorNumeric(CarrierMatch.getAppContext(), i);
				if (numericOperator != null && !numericOperator.isEmpty()) {
					if (parseCarrierCodes(numericOperator)) {
						// All SIM operators were reported in one comma-separated value.
						break;
					} else {
						carrierCodes[i] = CarrierInfo.getCarrierCodeForPrefix(numericOperator);					
					}
				}
			}
		}

		// Set even when SIM info is missing, so a failed lookup is not retried.
		initialized = true;
	}

	private boolean parseCarrierCodes(final String numericOperators) {
		// A value without a comma returns false, and the caller then treats it as a single
		// operator.
		final boolean ret = !TextUtils.isEmpty(numericOperators) && numericOperators.contains(",");
		if (ret) {
			final String [] codes = numericOperators.split(",");
			for (int i = 0; i < codes.length; i ++) {
				carrierCodes[i] = CarrierInfo.getCarrierCodeForPrefix(codes[i]);
			}
		}

		return ret;
	}
	
	public int getCarrierCode(int slot) {
		if (!initialized) {
			initialize();
		}

		// A slot number past the array returns -1 instead of throwing.
		return (slot < carrierCodes.length) ? carrierCodes[slot] : -1;
	}

}
