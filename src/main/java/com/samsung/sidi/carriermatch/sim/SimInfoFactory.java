/*
 * Creates the PlatformSimInfo on the first call and returns that same instance on every later
 * call.
 */
package com.samsung.sidi.carriermatch.sim;

/**
 * Gives the one SimInfo of the process, which reads the platform's telephony services.
 */
public class SimInfoFactory {
	private static SimInfo simInfo = null;

	public static SimInfo getSimInfo() {
		if (simInfo == null) {
			simInfo = new PlatformSimInfo();
		}
		return simInfo;
	}
}
