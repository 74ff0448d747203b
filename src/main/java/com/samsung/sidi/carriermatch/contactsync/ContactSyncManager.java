/*
 * Owns the one ContactChangeObserver of the process. startObserving creates it and registers it on
 * the phone numbers URI, and stopObserving unregisters it and cancels its pending sync. The
 * observer's callbacks and its delayed run both go through a handler on the main looper, so the
 * sync intent is sent from the main thread. The observer field doubles as the registered flag, so
 * start and stop can each be called repeatedly.
 */
package com.samsung.sidi.carriermatch.contactsync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;

/**
 * Watches the contacts provider's phone numbers while "sync_new_edited_contacts" is on, and syncs
 * the changed contacts once the provider has been quiet for the contact sync interval.
 */
public class ContactSyncManager {
	private static ContactSyncManager instance = null;

	/**
	 * Non-null only while registered with the content resolver.
	 */
	private ContactChangeObserver observer = null;
	/**
	 * The main looper keeps the handler usable no matter which thread first creates the manager.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ContactSyncManager() {
	}

	public static ContactSyncManager getInstance() {
		if (instance == null) {
			instance = new ContactSyncManager();
		}
		return instance;
	}

	/**
	 * Does nothing while the setting (default false) is off or an observer is already
	 * registered, so repeated calls register once.
	 */
	public void startObserving() {
		Context context = CarrierMatch.getAppContext();
		boolean syncChanged = PreferenceHelper.getBoolean(
				PreferenceHelper.getDefaultSharedPreferences(context),
				"sync_new_edited_contacts", false);

		if (syncChanged && observer == null) {
			observer = new ContactChangeObserver(handler);
			// Passing true also delivers changes made to URIs below Phone.CONTENT_URI.
			context.getContentResolver().registerContentObserver(Phone.CONTENT_URI, true, observer);
			CarrierUtils.logDebug("[ContactSyncManager] Observing contact changes");
		}
	}

	/**
	 * Unregisters the observer and drops a sync still waiting for the quiet interval.
	 */
	public void stopObserving() {
		if (observer != null) {
			CarrierMatch.getAppContext().getContentResolver().unregisterContentObserver(observer);
			handler.removeCallbacks(observer);
			observer = null;
			CarrierUtils.logDebug("[ContactSyncManager] Stopped observing contact changes");
		}
	}
}
