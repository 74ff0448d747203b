/*
 * Runs one sync per intent on the IntentService worker thread. It loads the CarrierInfo rows
 * flagged for sync and hands them to ContactSyncer. After a successful sync it records the time.
 * It then broadcasts the SyncResult under a finish action derived from the start action. Intents
 * are handled one after another, so two queued syncs never overlap.
 */
package com.samsung.sidi.carriermatch.syncservice;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.datasync.ContactSyncer;
import com.samsung.sidi.carriermatch.datasync.SyncResult;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import java.util.ArrayList;

/**
 * Second step of a sync, started by SyncContactsService with the action that started it: sends the
 * numbers flagged for sync to the lookup server and broadcasts the result.
 */
public class SyncService extends IntentService {

	public SyncService() {
		// The name given here labels the worker thread.
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		CarrierUtils.logDebug("[SyncService] onHandleIntent action: " + action);

		// An empty list still goes to ContactSyncer, and a result is broadcast either way.
		ArrayList contacts = loadNumbersToSync();
		CarrierUtils.logDebug("[SyncService] Numbers to sync: " + contacts.size());

		ContactSyncer syncer = new ContactSyncer();
		SyncResult result = syncer.syncContacts(contacts, this);

		// Only a successful sync moves the last sync time the settings screen shows.
		if (result.isSuccess()) {
			PreferenceHelper.putLong(PreferenceHelper.getDefaultSharedPreferences(CarrierMatch.getAppContext()),
					"lastSync", CarrierUtils.currentTimeMillis());
		}

		Intent finished = new Intent(finishedAction(action));
		// Listeners read the result under "sync_result"; the broadcast goes out whether the sync
		// succeeded or failed.
		finished.putExtra("sync_result", result);
		CarrierMatch.getAppContext().sendBroadcast(finished);
	}

	/**
	 * The CarrierInfo rows with flag_sync 1, each as a ContactRecord keeping its stored carrier.
	 */
	private ArrayList loadNumbersToSync() {
		ArrayList contacts = new ArrayList();

		// The selection argument limits the rows to flag_sync 1; the null sort order leaves row
		// order to the provider.
		Cursor c = CarrierMatch.getAppContext().getContentResolver().query(
				ContentProviderCarrierInfo.LOAD_NUMBERS_TO_SYNC_URI,
				ContentProviderCarrierInfo.carrierInfoContactsProjection,
				"flag_sync = ?", new String[] {"1"}, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// Columns are looked up by name, so their order in
					// carrierInfoContactsProjection does not matter, but every named column must
					// be in it.
					contacts.add(new ContactRecord(
							c.getLong(c.getColumnIndex("id_number")),
							c.getInt(c.getColumnIndex("contact_id")),
							c.getString(c.getColumnIndex("number_plain")),
							c.getString(c.getColumnIndex("label_text")),
							c.getString(c.getColumnIndex("account_type")),
							c.getLong(c.getColumnIndex("id")),
							c.getInt(c.getColumnIndex("carrier_code")),
							c.getInt(c.getColumnIndex("phone_type")),
							c.getInt(c.getColumnIndex("flag_sync")),
							c.getInt(c.getColumnIndex("last_carrier_code_used_to_dial"))));
				}
			} finally {
				// The cursor is closed even when reading a row throws.
				c.close();
			}
		}

		return contacts;
	}

	/**
	 * Syncs started from the contact list or the widget report under their own finish action;
	 * every other start reports FINISHED_SYNC.
	 */
	private String finishedAction(String action) {
		String finished = "com.samsung.sidi.carriermatch.action.FINISHED_SYNC";
		// For example, START_SYNC_BY_WIDGET gives FINISHED_SYNC_BY_WIDGET. A start by the contacts
		// observer, or a null action, gives FINISHED_SYNC.
		if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACT_LIST".equals(action)) {
			finished = "com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_CONTACT_LIST";
		} else if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_WIDGET".equals(action)) {
			finished = "com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_WIDGET";
		}
		return finished;
	}
}
