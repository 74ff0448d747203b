/*
 * Holds the values, context and target URI until run performs one content resolver insert with
 * them.
 */
package com.samsung.sidi.carriermatch.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Inserts one row of call statistics; CarrierUtils runs it on its own thread so the call path
 * does not wait for the database.
 */
public class InsertStatisticTask implements Runnable {
	private ContentValues values;
	private Context context;
	private Uri uri;

	public InsertStatisticTask(ContentValues values, Context context, Uri uri) {
		this.values = values;
		this.context = context;
		this.uri = uri;
	}

	@Override
	public void run() {
		// The URI of the inserted row is discarded.
		context.getContentResolver().insert(uri, values);
	}
}
