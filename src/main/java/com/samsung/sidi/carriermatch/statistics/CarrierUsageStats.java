/*
 * Reduces the OutgoingCalls log to one percentage with calculateCmPercent; isHighUsage then
 * compares that percentage with HIGH_USAGE_PERCENT.
 */
package com.samsung.sidi.carriermatch.statistics;

import android.database.Cursor;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

/**
 * How often Carrier Match changed the outgoing call, from the calls logged in OutgoingCalls.
 */
public class CarrierUsageStats {

	/**
	 * Usage at or above this per cent counts as high, enough to suggest sharing.
	 */
	public static final int HIGH_USAGE_PERCENT = 30;

	/**
	 * Per cent, 0 to 100 rounded down, of logged calls with call_used_cm 1; 0 when no call is
	 * logged. The query groups by call_used_cm, so each row holds one value and its count.
	 */
	public static int calculateCmPercent() {
		int usedCount = 0;
		int totalCount = 0;

		Cursor cursor = CarrierMatch.getAppContext().getContentResolver().query(
				ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_CARRIER_MATCHING_URI,
				ContentProviderCarrierInfo.callUsedProjection, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Column 0 holds the call_used_cm value and column 1 the number of calls with
					// that value.
					int count = cursor.getInt(1);
					if (cursor.getInt(0) == 1) {
						usedCount += count;
					}
					totalCount += count;
				}
			} finally {
				cursor.close();
			}
		}

		// Integer division rounds down, so 2 used out of 3 calls gives 200 / 3 = 66. A null cursor
		// counts as no logged calls and gives 0.
		return (totalCount == 0) ? 0 : usedCount * 100 / totalCount;
	}

	public static boolean isHighUsage(int percent) {
		// For example, 30 is high usage and 29 is not.
		return percent >= HIGH_USAGE_PERCENT;
	}
}
