/*
 * Checks that outgoing calls are logged through CarrierUtils.logCallStatistics and the app's
 * provider, that rows more than 30 days old are dropped, and how CarrierUsageStats turns the
 * call_used_cm flags into a whole percentage and a high-usage verdict.
 */
package com.samsung.sidi.carriermatch.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.callintercepter.DualSimPhone;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 19: every call logged in OutgoingCalls, calls over 30 days old dropped, and the share of
 * calls where the app changed the SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatisticsTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Context context;

	@Before
	public void setUp() {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	private void insertCall(long age) {
		ContentValues values = new ContentValues();
		values.put("number_carrier_code", 41);
		values.put("number_type", 2);
		values.put("sim_carrier_code", 41);
		values.put("call_used_cm", 0);
		values.put("contact_id", 7);
		// The age is subtracted from now, so 31 * DAY lands beyond the 30-day limit and 29 * DAY
		// inside it.
		values.put("date_time", System.currentTimeMillis() - age);
		context.getContentResolver().insert(ContentProviderCarrierInfo.INSERT_OUTGOING_CALL_URI, values);
	}

	@Test
	public void callsAreLoggedAndTheShareOfSimChangesCounted() {
		// Only the second call passes true; 1 of 3 is 33.3%, reported below as 33.
		CarrierUtils.logCallStatistics(context, 15, 21, 2, 3, false);
		CarrierUtils.logCallStatistics(context, 15, 15, 2, 3, true);
		CarrierUtils.logCallStatistics(context, 21, 21, 1, 4, false);

		List<ContentValues> calls = DualSimPhone.loggedCalls(3);
		assertEquals(3, calls.size());
		long now = System.currentTimeMillis();
		for (ContentValues call : calls)
			assertTrue(now - call.getAsLong("date_time") < 60000);
		assertEquals(33, CarrierUsageStats.calculateCmPercent());
		// 33 is at or above 30, so it counts as high.
		assertTrue(CarrierUsageStats.isHighUsage(33));
	}

	@Test
	public void callsOlderThan30DaysAreDropped() {
		insertCall(29 * DAY);
		insertCall(31 * DAY);
		insertCall(0);

		List<ContentValues> calls = DualSimPhone.loggedCalls(2);
		// Of the three rows, the 31-day-old one is gone and two remain.
		assertEquals(2, calls.size());
		assertTrue(System.currentTimeMillis() - calls.get(0).getAsLong("date_time") < 30 * DAY);
	}

	@Test
	public void shareIsZeroWithoutCallsAndHighFromThirtyPerCent() {
		// With no calls logged the share is 0%, so an empty log never counts as high.
		assertEquals(0, CarrierUsageStats.calculateCmPercent());
		assertFalse(CarrierUsageStats.isHighUsage(0));
		assertFalse(CarrierUsageStats.isHighUsage(29));
		// The threshold is inclusive: 29 is low and 30 is high.
		assertTrue(CarrierUsageStats.isHighUsage(30));
	}
}
