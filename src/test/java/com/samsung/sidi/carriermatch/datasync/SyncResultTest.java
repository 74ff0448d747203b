/*
 * Checks SyncResult.getMessage for each outcome: success with a count taken from the map of
 * changed numbers it was given, server error, service error and plain failure. Each loop's codes
 * are sample values, and the expected text is the English resources' wording.
 */
package com.samsung.sidi.carriermatch.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.samsung.sidi.carriermatch.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Job 21: SyncResult's message for each status its response code maps to.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncResultTest {

	private Context context;

	@Before
	public void setUp() {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void eachStatusGivesItsMessage() {
		HashMap changed = new HashMap();
		changed.put("11987654321", 15);
		changed.put("1133334444", 21);
		// Status 0 means success; the result reads the map it was given, so removing a key below
		// changes the count without a new SyncResult.
		SyncResult success = new SyncResult(0, changed);
		assertTrue(success.isSuccess());
		assertEquals("2 phone numbers updated", success.getMessage(context));
		changed.remove("1133334444");
		assertEquals("1 phone number updated", success.getMessage(context));
		// An empty map gives the no-update message, not a count of 0.
		assertEquals("No phone number was updated", new SyncResult(0, new HashMap()).getMessage(context));

		String partial = " - some or all contacts may not have been updated";
		// These codes give the server error, including 599, while their neighbours 501, 503 and
		// 505 fall in the service error list below.
		for (int code : new int[] {500, 502, 504, 506, 507, 509, 599})
			assertEquals("Server error" + partial, new SyncResult(code, changed).getMessage(context));
		for (int code : new int[] {400, 401, 403, 499, 501, 503, 505, 510})
			assertEquals("Service error" + partial, new SyncResult(code, changed).getMessage(context));
		// Even 200 counts as a failure here, as do -1, 404 and 508.
		for (int code : new int[] {-1, 200, 404, 508}) {
			SyncResult failed = new SyncResult(code, changed);
			assertFalse(failed.isSuccess());
			assertEquals("Synchronization failed", failed.getMessage(context));
		}
	}
}
