/*
 * Builds the app's database file at an older schema with raw SQL, fills it, then opens it through
 * CarrierInfoDbHelper so its upgrade runs. Afterwards it checks the CarrierInfo rows and
 * NumbersCarriersView. upgraded() also checks that the version-4 call table exists and that its
 * trigger removes old calls. Each test closes the old database before upgrading, so the helper
 * opens the file on its own.
 */
package com.samsung.sidi.carriermatch.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.sidi.carriermatch.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: CarrierInfoDbHelper upgrades databases made at versions 1, 2 and 3 to version 4. Each
 * old schema is the one its upgrade step reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

	/**
	 * The version-2 table still has label_type and the original label columns, which TABLE_V3 no
	 * longer has.
	 */
	private static final String TABLE_V2 = "CREATE TABLE CarrierInfo (id integer not null primary key autoincrement, "
			+ "id_number integer not null, number_plain text, label_type integer, label_text text, "
			+ "label_original_type integer, label_original_text text, carrier_code integer, phone_type integer)";
	private static final String TABLE_V3 = "CREATE TABLE CarrierInfo (id integer not null primary key autoincrement, "
			+ "id_number integer not null, number_plain text, label_text text, carrier_code integer, phone_type integer, "
			+ "flag_sync integer, account_type text, last_carrier_code_used_to_dial integer, contact_id integer)";
	private static final String CALLS_V3 = "CREATE TABLE OutgoingCalls (id integer not null primary key autoincrement, "
			+ "number_carrier_code integer not null, number_type integer not null, sim_carrier_code integer not null, "
			+ "call_used_cm integer, contact_id integer, date_time integer)";
	/**
	 * After each call is inserted, deletes calls whose date_time, in milliseconds, is more than 30
	 * days old.
	 */
	private static final String TRIGGER_V3 = "CREATE TRIGGER trigger_delete AFTER INSERT ON OutgoingCalls BEGIN "
			+ "DELETE FROM OutgoingCalls WHERE (DATETIME(date_time/1000,'unixepoch') < DATETIME ('now','-30 days')); END";

	private Context context;

	@Before
	public void setUp() {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Makes the app's database at the given version with the given statements.
	 */
	private SQLiteDatabase oldDatabase(int version, String... schema) {
		// The file name has to be the one the helper opens, or the upgrade would never see this
		// database.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("carrierInfo"), null);
		for (String statement : schema)
			db.execSQL(statement);
		// The stored version is what makes the helper treat the file as old and run its upgrade
		// from that step.
		db.setVersion(version);
		return db;
	}

	private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		db.insertOrThrow(table, null, values);
	}

	/**
	 * Opens the database with the helper (the upgrade runs) on an SQLite that checks views when it
	 * renames a table, checks the version and that the call table and its 30-day clean-up work, and
	 * gives the open database.
	 */
	private SQLiteDatabase upgraded() {
		SQLiteDatabase db = new CarrierInfoDbHelper(context) {
			@Override
			public void onConfigure(SQLiteDatabase db) {
				// Set in onConfigure, which runs before onUpgrade, so the setting holds for every
				// statement of the upgrade.
				db.execSQL("PRAGMA legacy_alter_table=OFF");
			}
		}.getWritableDatabase();
		assertEquals(4, db.getVersion());
		// One call at time 0 and one now. The trigger runs after each insert and deletes the call
		// at 0, leaving only carrier 21.
		insert(db, "OutgoingCalls", "number_carrier_code", 15, "number_type", 2, "sim_carrier_code", 15, "date_time", 0);
		insert(db, "OutgoingCalls", "number_carrier_code", 21, "number_type", 2, "sim_carrier_code", 15,
				"date_time", System.currentTimeMillis());
		// The filter skips the call carried over from version 3, which has carrier 41.
		assertEquals("21", CarrierInfoProviderTest.rows(db.rawQuery("SELECT number_carrier_code FROM OutgoingCalls WHERE number_carrier_code != 41", null)));
		return db;
	}

	@Test
	public void version1KeepsNumbersAndCarriersAsMobiles() {
		SQLiteDatabase db = oldDatabase(1, "CREATE TABLE CarrierInfo (id integer not null primary key autoincrement, "
				+ "id_number integer not null, carrier_code integer)");
		// Version-1 rows have no number. The upgrade gives them phone_type 2 and leaves the newer
		// columns null.
		insert(db, "CarrierInfo", "id_number", 7, "carrier_code", 15);
		insert(db, "CarrierInfo", "id_number", 8, "carrier_code", 21);
		db.close();

		db = upgraded();
		assertEquals("1|7|null|null|15|2|null|null|null|null 2|8|null|null|21|2|null|null|null|null",
				CarrierInfoProviderTest.rows(db.rawQuery("SELECT * FROM CarrierInfo", null)));
		// Both rows appear even though both numbers are null, so the view does not merge rows that
		// share a number.
		assertEquals("null|15|2|null|null null|21|2|null|null", CarrierInfoProviderTest.rows(db.rawQuery("SELECT * FROM NumbersCarriersView", null)));
		db.close();
	}

	@Test
	public void version2KeepsNumbersLabelsAndTypesAndListsEveryRow() {
		SQLiteDatabase db = oldDatabase(2, TABLE_V2,
				"CREATE VIEW NumbersCarriersView AS SELECT number_plain, carrier_code, phone_type FROM CarrierInfo "
						+ "GROUP BY number_plain");
		// Row ids 5 and 9 come back as 1 and 2, so the upgrade copies rows without their ids.
		// label_type is dropped and label_text kept.
		insert(db, "CarrierInfo", "id", 5, "id_number", 7, "number_plain", "11987654321", "label_type", 2,
				"label_text", "Vivo", "carrier_code", 15, "phone_type", 2);
		insert(db, "CarrierInfo", "id", 9, "id_number", 8, "number_plain", "11987654321", "label_type", 1,
				"label_text", "Casa", "carrier_code", 15, "phone_type", 1);
		db.close();

		db = upgraded();
		assertEquals("1|7|11987654321|Vivo|15|2|null|null|null|null 2|8|11987654321|Casa|15|1|null|null|null|null",
				CarrierInfoProviderTest.rows(db.rawQuery("SELECT * FROM CarrierInfo", null)));
		// The version-2 view grouped by number and would show one row here. After the upgrade,
		// both rows with the same number are listed.
		assertEquals("11987654321|15|2|null|null 11987654321|15|1|null|null", CarrierInfoProviderTest.rows(db.rawQuery("SELECT * FROM NumbersCarriersView", null)));
		db.close();
	}

	@Test
	public void version3KeepsRowsAndCallsAndListsEveryRow() {
		SQLiteDatabase db = oldDatabase(3, TABLE_V3, CALLS_V3, TRIGGER_V3,
				"CREATE VIEW NumbersCarriersView AS SELECT number_plain, carrier_code, phone_type, contact_id, "
						+ "last_carrier_code_used_to_dial FROM CarrierInfo GROUP BY number_plain, contact_id");
		// Two rows that differ only in id_number.
		for (int id = 7; id <= 8; id++)
			insert(db, "CarrierInfo", "id_number", id, "number_plain", "11987654321", "label_text", "Vivo", "carrier_code", 15,
					"phone_type", 2, "flag_sync", 0, "account_type", "vnd.sec.contact.phone",
					"last_carrier_code_used_to_dial", 41, "contact_id", 3);
		insert(db, "OutgoingCalls", "number_carrier_code", 41, "number_type", 2, "sim_carrier_code", 41,
				"date_time", System.currentTimeMillis());
		db.close();

		db = upgraded();
		// Both duplicates appear. The version-3 view grouped by number and contact and would have
		// shown one.
		assertEquals("11987654321|15|2|3|41 11987654321|15|2|3|41", CarrierInfoProviderTest.rows(db.rawQuery("SELECT * FROM NumbersCarriersView", null)));
		// The recent call survives the upgrade with its row intact.
		assertEquals("41", CarrierInfoProviderTest.rows(db.rawQuery("SELECT number_carrier_code FROM OutgoingCalls WHERE number_carrier_code = 41", null)));
		db.close();
	}
}
