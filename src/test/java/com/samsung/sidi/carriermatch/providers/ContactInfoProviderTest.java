/*
 * Checks ContentProviderContactInfo's contact queries against a contacts provider registered and
 * filled in setUp, with CarrierInfo rows stored through ContentProviderCarrierInfo. Each query
 * returns phones joined with their stored carrier, then starts a clean-up of CarrierInfo on
 * another thread. assertCarrierInfoBecomes polls until that clean-up shows, and NumberCache is
 * checked for the same changes. The reset in setUp makes the phone ids start at 1.
 */
package com.samsung.sidi.carriermatch.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: the three queries of ContentProviderContactInfo, joining the contacts provider's phones
 * with the stored CarrierInfo rows, and the clean-up of CarrierInfo they apply.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoProviderTest {

	/**
	 * The account type given to phones and stored rows. The clean-up writes it into rows that lack
	 * it.
	 */
	private static final String PHONE = ContactsProviderStandIn.PHONE_ACCOUNT;
	private ContentResolver resolver;

	/**
	 * Phones: 1 Ana mobile, 2 Ana home (not stored yet), 3 Bruno (stored under an old number),
	 * 4 Carla (stored by an older version: no number yet). CarrierInfo also holds phone 9, which
	 * the contacts no longer have.
	 */
	@Before
	public void setUp() {
		TestState.reset();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The provider is registered before any contact is added. Phone ids come out 1 to 4 in
		// this order, and contact ids 1, 1, 2 and 3.
		ContactsProviderStandIn.register();
		long ana = ContactsProviderStandIn.addContact("Ana", "(11) 98765-4321", Phone.TYPE_MOBILE, null);
		ContactsProviderStandIn.addPhone(ana, "Ana", "1133334444", Phone.TYPE_HOME, null, PHONE);
		ContactsProviderStandIn.addContact("Bruno", "21987650000", Phone.TYPE_CUSTOM, "Work cell");
		ContactsProviderStandIn.addContact("Carla", "31999998888", Phone.TYPE_MOBILE, null);

		// Every stored row has flag_sync 1 and last dialed carrier 5, and row 4 has no number and
		// no account, so the clean-up's resets can be seen in later assertions.
		store(1, "11987654321", 15, 2, PHONE);
		store(3, "21900000000", 21, 2, PHONE);
		store(4, null, 41, 2, null);
		store(9, "11911112222", 31, 2, PHONE);
	}

	private void store(long phoneId, String number, int carrier, int type, String account) {
		ContentValues values = new ContentValues();
		values.put("id_number", phoneId);
		values.put("number_plain", number);
		values.put("carrier_code", carrier);
		values.put("phone_type", type);
		values.put("flag_sync", 1);
		values.put("account_type", account);
		values.put("last_carrier_code_used_to_dial", 5);
		resolver.insert(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI, values);
	}

	/**
	 * Columns are read by name, so the checks do not depend on column order.
	 */
	private static String rows(Cursor cursor, String... columns) {
		StringBuilder text = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < columns.length; i++)
				text.append(i == 0 ? "" : "|").append(cursor.getString(cursor.getColumnIndexOrThrow(columns[i])));
			text.append(cursor.isLast() ? "" : " ");
		}
		cursor.close();
		return text.toString();
	}

	/**
	 * The clean-up runs on its own thread after the query returns: waits until CarrierInfo shows
	 * the expected rows (id_number|number_plain|contact_id|flag_sync|account_type|last dialed).
	 */
	private void assertCarrierInfoBecomes(String expected) throws InterruptedException {
		String actual = null;
		// Up to 100 reads 50 ms apart, about five seconds in all. The first read has no wait, and
		// a matching read ends the loop early.
		for (int i = 0; i < 100 && !expected.equals(actual); i++) {
			if (i > 0)
				Thread.sleep(50);
			actual = rows(resolver.query(ContentProviderCarrierInfo.LOAD_NUMBERS_TO_SYNC_URI, null, null, null, "id_number"),
					"id_number", "number_plain", "contact_id", "flag_sync", "account_type", "last_carrier_code_used_to_dial");
		}
		assertEquals(expected, actual);
	}

	@Test
	public void fullQueryJoinsPhonesWithCarriersAndCleansUpStoredRows() throws Exception {
		// The selection leaves out contacts without a display name.
		Cursor cursor = resolver.query(ContentProviderContactInfo.loadContactsFullUri, ContentProviderContactInfo.contactColumns,
				"((display_name NOTNULL) AND (display_name != '' ))", null, null);

		// Stored number: its carrier; new number: not synced (-3), item type 1 under Ana's first
		// number; changed number: reported as not synced; number stored without its plain form:
		// filled from the phone.
		assertEquals("1|1|Ana|(11) 98765-4321|Mobile|15|1|2|0|11987654321 "
				+ "2|1|Ana|1133334444|Home|-3|-1|0|1|1133334444 "
				+ "3|2|Bruno|21987650000|Work cell|-3|-1|0|0|21987650000 "
				+ "4|3|Carla|31999998888|Mobile|41|3|2|0|31999998888",
				rows(cursor, Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.LABEL, "carrier_code", "id",
						"phone_type", "item_type", "number_plain"));

		// The old number and the removed phone are deleted, Carla's row gets its number, contact
		// and account, and its sync flag and last dialed carrier are reset.
		assertCarrierInfoBecomes("1|11987654321|null|1|" + PHONE + "|5 4|31999998888|3|0|" + PHONE + "|-1");
		// NumberCache follows the clean-up: the kept number stays on carrier 15, and the deleted
		// numbers are gone.
		assertEquals(15, NumberCache.getInstance().get("11987654321").getCarrierCode());
		assertNull(NumberCache.getInstance().get("21900000000"));
		assertNull(NumberCache.getInstance().get("11911112222"));
	}
	@Test
	public void syncQueriesGiveShortRowsAndChangedOnesOnlyNewAndChangedNumbers() throws Exception {
		String[] columns = {Phone._ID, Phone.NUMBER, Phone.LABEL, "id", "number_plain", "carrier_code", "phone_type"};
		// Only phones 2 and 3 come back, both not synced (-3) with id -1. Phones 1 and 4 already
		// match a stored row.
		assertEquals("2|1133334444|Home|-1|1133334444|-3|0 3|21987650000|Work cell|-1|21987650000|-3|0",
				rows(resolver.query(ContentProviderContactInfo.loadContactsChangedToSyncUri,
						ContentProviderContactInfo.contactColumns, null, null, null), columns));
		// This query runs the same clean-up as the full query.
		assertCarrierInfoBecomes("1|11987654321|null|1|" + PHONE + "|5 4|31999998888|3|0|" + PHONE + "|-1");

		// Phone ids past 9: both sides of the join sort as text ("10" before "2"), so phone 10
		// still meets its stored row; a second row stored for phone 1 is dropped.
		for (int i = 5; i <= 10; i++)
			ContactsProviderStandIn.addContact("Dora", "4198888000" + i, Phone.TYPE_MOBILE, null);
		// The contacts added in the loop take phone ids 5 to 10, so phone 10 is the last one
		// added.
		store(10, "419888800010", 12, 2, PHONE);
		store(1, "11987654321", 15, 2, PHONE);
		Cursor cursor = resolver.query(ContentProviderContactInfo.loadContactsAutosyncUri,
				ContentProviderContactInfo.contactColumns, null, null, null);
		// The autosync query returns its own short column set whatever projection the caller
		// passes.
		assertEquals(ContentProviderContactInfo.syncContactColumns.length, cursor.getColumnCount());
		// Phone ids arrive in text order, so 10 follows 1. Phones 5 to 9 have no stored row and
		// show -3.
		assertEquals("1|15 10|12 2|-3 3|-3 4|41 5|-3 6|-3 7|-3 8|-3 9|-3", rows(cursor, Phone._ID, "carrier_code"));
		// A caller's descending order leaves the join in its own order.
		assertEquals("1|15 10|12 2|-3 3|-3 4|41 5|-3 6|-3 7|-3 8|-3 9|-3", rows(resolver.query(
				ContentProviderContactInfo.loadContactsAutosyncUri, ContentProviderContactInfo.contactColumns, null, null, "DESC"),
				Phone._ID, "carrier_code"));
		// Phone 10's new row is kept with its account, and the second row for phone 1 has been
		// removed.
		assertCarrierInfoBecomes("1|11987654321|null|1|" + PHONE + "|5 4|31999998888|3|0|" + PHONE + "|-1 "
				+ "10|419888800010|null|1|" + PHONE + "|5");
	}
}
