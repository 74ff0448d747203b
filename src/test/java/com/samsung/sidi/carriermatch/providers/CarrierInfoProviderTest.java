/*
 * Drives ContentProviderCarrierInfo only through the application's ContentResolver, so every call
 * passes through the provider's URI matching. addNumber and addCall build whole rows for the
 * CarrierInfo and OutgoingCalls tables. rows flattens a cursor into one string, so a whole result
 * can be compared in a single assertion. The expected ids rely on the reset in setUp: the first
 * stored number always gets id 1.
 */
package com.samsung.sidi.carriermatch.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.sidi.carriermatch.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: every URI of ContentProviderCarrierInfo through the platform's content resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrierInfoProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		TestState.reset();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Fills every CarrierInfo column the tests read. The uri chooses which insert path handles the
	 * row, and the returned Uri carries the new row id.
	 */
	private Uri addNumber(Uri uri, long idNumber, String number, int carrier, int type, int contactId, int flagSync) {
		ContentValues values = new ContentValues();
		values.put("id_number", idNumber);
		values.put("number_plain", number);
		values.put("label_text", "Mobile");
		values.put("carrier_code", carrier);
		values.put("phone_type", type);
		values.put("flag_sync", flagSync);
		values.put("account_type", "vnd.sec.contact.phone");
		values.put("last_carrier_code_used_to_dial", -1);
		values.put("contact_id", contactId);
		return resolver.insert(uri, values);
	}

	/**
	 * Logs one outgoing call, stamped with the current time.
	 */
	private void addCall(int numberCarrier, int numberType, int simCarrier, int usedCm, int contactId) {
		ContentValues values = new ContentValues();
		values.put("number_carrier_code", numberCarrier);
		values.put("number_type", numberType);
		values.put("sim_carrier_code", simCarrier);
		values.put("call_used_cm", usedCm);
		values.put("contact_id", contactId);
		values.put("date_time", System.currentTimeMillis());
		resolver.insert(ContentProviderCarrierInfo.INSERT_OUTGOING_CALL_URI, values);
	}

	/**
	 * Each cursor row as "a|b|c", in cursor order.
	 */
	static String rows(Cursor cursor) {
		StringBuilder text = new StringBuilder();
		// Rows are joined by single spaces with none after the last one, so an empty cursor gives
		// "". A SQL null comes back from getString as null and is appended as "null".
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++)
				text.append(i == 0 ? "" : "|").append(cursor.getString(i));
			text.append(cursor.isLast() ? "" : " ");
		}
		// The cursor is closed here, so callers can pass a query result inline.
		cursor.close();
		return text.toString();
	}

	@Test
	public void carrierInfoRowsAreInsertedQueriedUpdatedAndDeleted() {
		// Both insert URIs answer with CARRIER_INFO_URI plus the new id. The table is empty after
		// the reset, so the ids are 1 and then 2.
		assertEquals(ContentProviderCarrierInfo.CARRIER_INFO_URI + "/1",
				addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 7, "11987654321", 15, 2, 3, 0).toString());
		assertEquals(ContentProviderCarrierInfo.CARRIER_INFO_URI + "/2",
				addNumber(ContentProviderCarrierInfo.NUMBERS_TO_SYNC_URI, 8, "1133334444", 21, 1, 3, 1).toString());

		// A null projection on CARRIER_INFO_URI gives eight columns in this order. flag_sync and
		// contact_id are not among them.
		assertEquals("1|7|15|Mobile|2|11987654321|vnd.sec.contact.phone|-1 2|8|21|Mobile|1|1133334444|vnd.sec.contact.phone|-1",
				rows(resolver.query(ContentProviderCarrierInfo.CARRIER_INFO_URI, null, null, null, "id")));
		// MATCH_NUMBER_URI returns number_plain, carrier_code, phone_type, contact_id and the last
		// carrier used to dial.
		assertEquals("1133334444|21|1|3|-1", rows(resolver.query(ContentProviderCarrierInfo.MATCH_NUMBER_URI, null,
				"number_plain = ?", new String[] {"1133334444"}, null)));
		// Only the second number was stored with flag_sync 1, so it is the only one listed.
		assertEquals("8|1133334444", rows(resolver.query(ContentProviderCarrierInfo.LOAD_NUMBERS_TO_SYNC_URI,
				new String[] {"id_number", "number_plain"}, "flag_sync = 1", null, null)));

		ContentValues dialed = new ContentValues();
		dialed.put("last_carrier_code_used_to_dial", 41);
		// The caller's selection picks the row, and the count of changed rows comes back.
		assertEquals(1, resolver.update(ContentProviderCarrierInfo.UPDATE_CARRIER_CODE_URI, dialed,
				"number_plain = ?", new String[] {"11987654321"}));
		ContentValues synced = new ContentValues();
		synced.put("flag_sync", 0);
		// The bare authority URI also updates CarrierInfo, here selecting by row id.
		assertEquals(1, resolver.update(ContentProviderCarrierInfo.AUTHORITY_URI, synced, "id = ?", new String[] {"2"}));
		assertEquals("11987654321|15|2|3|41", rows(resolver.query(ContentProviderCarrierInfo.MATCH_NUMBER_URI, null,
				"last_carrier_code_used_to_dial = 41", null, null)));
		// Once the flag is cleared, no row has flag_sync 1, so the result is empty.
		assertEquals("", rows(resolver.query(ContentProviderCarrierInfo.LOAD_NUMBERS_TO_SYNC_URI,
				new String[] {"id"}, "flag_sync = 1", null, null)));

		// After row 1 is deleted, a query with no selection lists only id 2.
		assertEquals(1, resolver.delete(ContentProviderCarrierInfo.AUTHORITY_URI, "id = ?", new String[] {"1"}));
		assertEquals("2", rows(resolver.query(ContentProviderCarrierInfo.LOAD_NUMBERS_TO_SYNC_URI,
				new String[] {"id"}, null, null, null)));
	}
	@Test
	public void outgoingCallsAreLoggedGroupedAndDeleted() {
		// Four calls: three to carrier 15 from contacts 3, 3 and 5, and one to carrier 21. Three
		// of them used CarrierMatch (call_used_cm 1), all through SIM carrier 41.
		addCall(15, 2, 15, 0, 3);
		addCall(15, 2, 41, 1, 3);
		addCall(21, 1, 41, 1, 4);
		addCall(15, 2, 41, 1, 5);

		assertEquals(4, resolver.query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_URI, null, null, null, null).getCount());
		// Grouped by number carrier and type: (15, 2) has three calls and (21, 1) has one.
		assertEquals("15|2|3 21|1|1", rows(resolver.query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_BY_NUMBER_URI,
				ContentProviderCarrierInfo.numberCountProjection, null, null, "number_carrier_code")));
		// Grouped by call_used_cm: one call did not use CarrierMatch and three did.
		assertEquals("0|1 1|3", rows(resolver.query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_CARRIER_MATCHING_URI,
				ContentProviderCarrierInfo.callUsedProjection, null, null, "call_used_cm")));
		// Only the calls that used CarrierMatch, grouped by SIM carrier: all three came through
		// 41.
		assertEquals("41|3", rows(resolver.query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_BY_SIM_URI,
				ContentProviderCarrierInfo.simCarrierProjection, "call_used_cm = 1", null, null)));
		// Contacts 3 and 5 called carrier 15, contact 4 carrier 21: contacts per carrier, most first.
		assertEquals("15|2|2 21|1|1", rows(resolver.query(ContentProviderCarrierInfo.OUTGOING_CALLS_CONTACTS_MOST_DIALED_URI,
				null, null, null, null)));

		// The delete takes the caller's selection. Contact 4 has one call, which leaves three.
		assertEquals(1, resolver.delete(ContentProviderCarrierInfo.DELETE_OUTGOING_CALLS_URI, "contact_id = ?", new String[] {"4"}));
		assertEquals(3, resolver.query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_URI, null, null, null, null).getCount());
	}

	@Test
	public void carrierCountsGroupTheStoredNumbers() {
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 1, "11987654321", 15, 2, 1, 0);
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 2, "11987650000", 15, 2, 2, 0);
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 3, "1133334444", 15, 1, 2, 0);
		// Four numbers over three contacts: two mobiles and one land line on carrier 15, plus one
		// never-synced number (-3 with type 0), which the queries below treat differently.
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 4, "1133335555", -3, 0, 3, 0);

		// Per type and carrier, never synced numbers (-3) left out.
		assertEquals("15|2|2 15|1|1", rows(resolver.query(ContentProviderCarrierInfo.CARRIER_INFO_CONTACTS_BY_CARRIER_URI,
				null, null, null, null)));
		// Per type, never synced numbers counted.
		assertEquals("2|2", rows(resolver.query(ContentProviderCarrierInfo.CARRIER_INFO_BY_CONTACTS_TYPE_URI,
				null, null, null, null)).split(" ")[0]);
		// The view grouped by carrier: an aggregate counts per carrier.
		assertEquals("-3|1 15|3", rows(resolver.query(ContentProviderCarrierInfo.CARRIER_INFO_VIEW_URI,
				new String[] {"carrier_code", "count(*)"}, null, null, "carrier_code")));
	}

	@Test
	public void unknownUrisAndRejectedRows() {
		// A path under the authority that matches no pattern.
		Uri unknown = Uri.withAppendedPath(ContentProviderCarrierInfo.AUTHORITY_URI, "nothing");
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 1, "11987654321", 15, 2, 1, 0);
		// The second row repeats the first in every column except id.
		addNumber(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, 2, "11987654321", 15, 2, 1, 0);

		// The same number stored twice with equal values comes back once.
		assertEquals(1, resolver.query(ContentProviderCarrierInfo.MATCH_NUMBER_URI, null, null, null, null).getCount());

		// A row without id_number breaks NOT NULL: both insert URIs give the id -1.
		ContentValues noId = new ContentValues();
		noId.put("number_plain", "1133334444");
		// The failed insert still returns a Uri instead of throwing, so a caller can only tell it
		// failed from the id -1.
		assertEquals(ContentProviderCarrierInfo.CARRIER_INFO_URI + "/-1",
				resolver.insert(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, noId).toString());
		assertEquals(ContentProviderCarrierInfo.CARRIER_INFO_URI + "/-1",
				resolver.insert(ContentProviderCarrierInfo.NUMBERS_TO_SYNC_URI, noId).toString());

		// Unknown URIs: query and insert give null, update and delete reach CarrierInfo.
		assertNull(resolver.query(unknown, null, null, null, null));
		assertNull(resolver.insert(unknown, noId));
		ContentValues code = new ContentValues();
		code.put("carrier_code", 21);
		// The two rows stored above both had carrier 15 and now have 21. The delete that follows
		// removes both and reports 2.
		assertEquals(2, resolver.update(unknown, code, null, null));
		assertEquals(2, resolver.delete(unknown, "carrier_code = 21", null));
	}
}
