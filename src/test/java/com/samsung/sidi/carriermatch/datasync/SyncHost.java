/*
 * Test helper shared by the datasync tests. runStartedServices drains the service starts that
 * Robolectric records and runs each through its IntentService lifecycle, and carrierInfoRows turns
 * the app's CarrierInfo table into one string that can be compared.
 */
package com.samsung.sidi.carriermatch.datasync;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's part in a sync, which Robolectric records without doing, and a look at its result.
 */
public final class SyncHost {

	/**
	 * Runs each started service as the platform would, in the order started (those they start in
	 * turn too), and returns the intents run.
	 */
	public static List<Intent> runStartedServices() throws ClassNotFoundException {
		List<Intent> run = new ArrayList<Intent>();
		Intent intent;
		// getNextStartedService removes the intent it returns, so the loop ends only when no start
		// is left, including starts made by services it has just run.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// asSubclass throws ClassCastException if the component is not an IntentService.
			Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
					.asSubclass(IntentService.class);
			// create, handleIntent and destroy run the service's work synchronously on the test
			// thread before the next intent is taken.
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
			run.add(intent);
		}
		return run;
	}

	/**
	 * The CarrierInfo rows as number:carrier code:phone type, by number, joined with '|'.
	 */
	public static String carrierInfoRows() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContentProviderCarrierInfo.CARRIER_INFO_URI, null, null, null, "number_plain");
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			// The separator is added only before a row that is not the first.
			rows.append(rows.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex("number_plain")))
					.append(':').append(c.getInt(c.getColumnIndex("carrier_code"))).append(':')
					.append(c.getInt(c.getColumnIndex("phone_type")));
		}
		c.close();
		return rows.toString();
	}
}
