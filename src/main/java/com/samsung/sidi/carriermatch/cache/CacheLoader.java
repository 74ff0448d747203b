package com.samsung.sidi.carriermatch.cache;

import android.content.Context;
import android.database.Cursor;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import java.util.HashSet;

class CacheLoader implements Runnable {
	final NumberCache owner;

	CacheLoader(final NumberCache numCache) {
		this.owner = numCache;
	}

	/**
	 * Puts every stored row into the shared map, then drops the entries of numbers no longer
	 * stored. Each entry keeps the row's contact id and the last carrier code used to dial.
	 */
	@Override
	public void run() {
		Cursor cursor = null;
		HashSet loaded = new HashSet();
		
		try {
			Context context = CarrierMatch.getAppContext();
			cursor = context.getContentResolver().query(ContentProviderCarrierInfo.MATCH_NUMBER_URI, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String number = cursor.getString(cursor.getColumnIndex("number_plain"));
					int carrierCode = cursor.getInt(cursor.getColumnIndex("carrier_code"));
					int phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"));
					int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
					int lastCall = cursor.getInt(cursor.getColumnIndex("last_carrier_code_used_to_dial"));

					owner.put(number, carrierCode, ContactRecord.toPhoneType(phoneType), contactId, lastCall);
					loaded.add(number);
				}
			}
			NumberCache.numbers.keySet().retainAll(loaded);
		} finally {
			// The cursor is closed even if a column lookup or put throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
};
