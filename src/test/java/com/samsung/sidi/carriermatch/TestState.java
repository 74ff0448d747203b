/*
 * Gives Robolectric tests a common starting point. reset clears the app's static singletons,
 * caches and flags, which outlive each test's application. storeCarrier writes a number's carrier
 * row through the app's own content provider. Tests call reset first in setUp, before building any
 * activity, so nothing reads state left by an earlier test.
 */
package com.samsung.sidi.carriermatch;

import android.content.ContentValues;
import android.os.Build;

import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.cache.SimCarrierCache;
import com.samsung.sidi.carriermatch.callintercepter.OutgoingCallIntercepter;
import com.samsung.sidi.carriermatch.contactsync.ContactSyncManager;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;
import com.samsung.sidi.carriermatch.sim.SimInfoFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application, but the app's static caches outlive it: clears
 * them so each test starts as a fresh process would, on a device whose maker is samsung.
 */
public final class TestState {

	public static void reset() {
		// The maker is fixed so that code branching on Build.MANUFACTURER takes the same path in
		// every test.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		ReflectionHelpers.setStaticField(PreferenceHelper.class, "defaultPrefs", null);
		ReflectionHelpers.setStaticField(PreferenceHelper.class, "autoSyncPrefs", null);
		ReflectionHelpers.setStaticField(NumberCache.class, "instance", null);
		// Gets a new empty synchronized map rather than null, so a test starts with no cached
		// numbers while the map is still there to read.
		ReflectionHelpers.setStaticField(NumberCache.class, "numbers", java.util.Collections.synchronizedMap(new java.util.HashMap()));
		ReflectionHelpers.setStaticField(SimCarrierCache.class, "instance", null);
		// Reset to false, so the next test sees both the cache initialisation and the SIM code
		// parsing as not yet done.
		ReflectionHelpers.setStaticField(SimCarrierCache.class, "initialized", false);
		ReflectionHelpers.setStaticField(SimInfoFactory.class, "simInfo", null);
		ReflectionHelpers.setStaticField(ContactSyncManager.class, "instance", null);
		ReflectionHelpers.setStaticField(OutgoingCallIntercepter.class, "simCodesParsed", false);
		ReflectionHelpers.setStaticField(ContactList.class, "instance", null);
		ReflectionHelpers.setStaticField(ContactList.class, "contactAdapter", null);
		// The public flags go back to fixed values: interception and the app switched on, the
		// match UI off, no call from the app and nothing received.
		OutgoingCallIntercepter.callFromApp = false;
		OutgoingCallIntercepter.carrierMatchActive = true;
		OutgoingCallIntercepter.interceptEnabled = true;
		OutgoingCallIntercepter.useMatchUi = false;
		OutgoingCallIntercepter.received = false;
		ContactList.reloadOnResume = false;
	}

	/**
	 * Stores a synced number's carrier as the app does, through its provider's insert URI.
	 */
	public static void storeCarrier(long row, long contactId, String number, int code, int phoneType,
			int lastDialled) {
		// row is the phone row's id, such as the value ContactsProviderStandIn.addPhone returns.
		// flag_sync is always 0 and the account type is fixed. The tests pass -1 for lastDialled.
		ContentValues values = new ContentValues();
		values.put("id_number", row);
		values.put("contact_id", contactId);
		values.put("number_plain", number);
		values.put("carrier_code", code);
		values.put("phone_type", phoneType);
		values.put("flag_sync", 0);
		values.put("account_type", "vnd.sec.contact.phone");
		values.put("last_carrier_code_used_to_dial", lastDialled);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, values);
	}
}
