/*
 * Turns contacts provider change notifications into one delayed start of SyncContactsService.
 * onChange cancels any pending run of this object on the shared handler and posts it again, and
 * run checks the useCarrierMatch setting before it sends the start intent. The object is both the
 * ContentObserver and the Runnable, so removeCallbacks(this) finds exactly the post made earlier.
 */
package com.samsung.sidi.carriermatch.contactsync;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.datasync.SyncContactsService;

/**
 * Each change restarts the wait, so the sync starts once contactSyncInterval times
 * contactSyncUnit ms pass without a further change, e.g. 5 x 60000 ms after the last edit.
 */
class ContactChangeObserver extends ContentObserver implements Runnable {
	private final Handler handler;

	ContactChangeObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Without this removal, every change in a burst would start its own sync.
		handler.removeCallbacks(this);
		handler.postDelayed(this, SyncSettings.contactSyncInterval * SyncSettings.contactSyncUnit);
	}

	/**
	 * Runs on the handler once the contacts have been quiet for the whole interval; skipped, as
	 * AutoSync's run is, while useCarrierMatch is off.
	 */
	@Override
	public void run() {
		if (!PreferenceHelper.getBoolean(PreferenceHelper.getDefaultSharedPreferences(
				CarrierMatch.getAppContext()), "useCarrierMatch", true)) {
			return;
		}
		CarrierUtils.logDebug("[ContactChangeObserver] Contacts changed. Starting sync...");
		Intent intent = new Intent(CarrierMatch.getAppContext(), SyncContactsService.class);
		// SyncContactsService passes this action on to SyncService, which reports it under
		// FINISHED_SYNC because it is neither the contact list nor the widget action.
		intent.setAction("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACTS_DB_CHANGED_OBSERVER");
		CarrierMatch.getAppContext().startService(intent);
	}
}
