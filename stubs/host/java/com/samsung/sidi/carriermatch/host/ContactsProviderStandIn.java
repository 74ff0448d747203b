/*
 * Keeps phone rows in an in-memory SQLite table that starts empty with each provider instance,
 * where the platform contacts provider keeps them in a database on the device that outlives the
 * app.
 */
package com.samsung.sidi.carriermatch.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which the device
 * has and the app only reads and labels. Phone rows live in an in-memory SQLite table with the
 * columns the app reads: _id, contact_id, display_name, data1 (number), data2 (type), data3
 * (label), photo_thumb_uri, lookup and account_type_and_data_set.
 *
 * URIs: data/phones (query with the caller's projection, selection and sort order; insert;
 * update; delete), data/phones/<id> (query, update, delete of one row) and phone_lookup/<number>
 * (the rows whose number matches the way the platform compares phone numbers, as _id = contact
 * id and number = the number as stored). Every change notifies observers of data/phones.
 *
 * Tests call register() and then addContact/addPhone.
 */
//===================================================================
public class ContactsProviderStandIn extends ContentProvider {

	/**
	 * The account of numbers kept on the phone itself.
	 */
	public static final String PHONE_ACCOUNT = "vnd.sec.contact.phone";

	private static final int PHONES = 1;
	private static final int PHONE_ID = 2;
	private static final int PHONE_LOOKUP = 3;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
		uriMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteDatabase database = null;

//-------------------------------------------------------------------
	/**
	 * Creates the provider under com.android.contacts in the running Robolectric application.
	 */
	public static ContactsProviderStandIn register() {
		return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
	}

//-------------------------------------------------------------------
	/**
	 * Adds a new contact (the next free contact id) with one number on the phone account and
	 * returns its contact id. type is a Phone.TYPE_* value; label is read with TYPE_CUSTOM.
	 */
	public static long addContact(String name, String number, int type, String label) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] {"MAX(contact_id)"}, null, null, null);
		long contactId = 1;
		if (cursor.moveToFirst())
			contactId = cursor.getLong(0) + 1;
		cursor.close();
		addPhone(contactId, name, number, type, label, PHONE_ACCOUNT);
		return contactId;
	}

//-------------------------------------------------------------------
	/**
	 * Adds a number to the contact contactId (a new contact if the id is unused) and returns the
	 * phone row's _id, the id of data/phones/<id>.
	 */
	public static long addPhone(long contactId, String name, String number, int type, String label,
			String accountType) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, contactId);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, type);
		values.put(Phone.LABEL, label);
		values.put(Phone.LOOKUP_KEY, "0r" + contactId);
		values.put(Phone.ACCOUNT_TYPE_AND_DATA_SET, accountType);
		Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
		return ContentUris.parseId(row);
	}

//-------------------------------------------------------------------
	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
				+ "display_name TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, photo_thumb_uri TEXT, lookup TEXT, "
				+ "account_type_and_data_set TEXT)");
		return true;
	}

//-------------------------------------------------------------------
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
		case PHONES:
			return database.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_ID:
			return database.query("phones", projection, rowSelection(selection), rowArgs(uri, selectionArgs),
					null, null, sortOrder);
		case PHONE_LOOKUP:
			return lookup(uri.getLastPathSegment(), projection);
		default:
			// Only data/phones, data/phones/<id> and phone_lookup are served here; any other
			// contacts URI, such as the contacts or raw contacts tables that the platform provider
			// also serves, throws.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

//-------------------------------------------------------------------
	/**
	 * The phone rows whose number is the same number as the one looked up, as
	 * PhoneNumberUtils.compare judges it (e.g. "+5511987654321" and "11 98765-4321").
	 */
	private Cursor lookup(String number, String[] projection) {
		Cursor rows = database.rawQuery("SELECT contact_id AS _id, data1 AS number, display_name, data2 AS type, "
				+ "data3 AS label, lookup, photo_thumb_uri FROM phones", null);
		String[] columns = projection != null ? projection : rows.getColumnNames();
		MatrixCursor result = new MatrixCursor(columns);
		int numberIndex = rows.getColumnIndex("number");
		while (rows.moveToNext()) {
			if (PhoneNumberUtils.compare(rows.getString(numberIndex), number)) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = rows.getString(rows.getColumnIndexOrThrow(columns[i]));
				result.addRow(values);
			}
		}
		rows.close();
		return result;
	}

//-------------------------------------------------------------------
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != PHONES)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = database.insert("phones", null, values);
		notifyPhonesChanged(1);
		return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
	}

//-------------------------------------------------------------------
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		switch (uriMatcher.match(uri)) {
		case PHONES:
			count = database.update("phones", values, selection, selectionArgs);
			break;
		case PHONE_ID:
			count = database.update("phones", values, rowSelection(selection), rowArgs(uri, selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyPhonesChanged(count);
		return count;
	}

//-------------------------------------------------------------------
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every delete throws here, while the platform provider deletes the data rows a phones URI
		// selects.
		throw new UnsupportedOperationException("The app deletes no contacts");
	}

//-------------------------------------------------------------------
	@Override
	public String getType(Uri uri) {
		// Always null here, while the platform provider names a MIME type for each URI it serves.
		return null;
	}

//-------------------------------------------------------------------
	/**
	 * The row of data/phones/<id>, and the caller's selection if there is one.
	 */
	private static String rowSelection(String selection) {
		return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] rowArgs(Uri uri, String[] selectionArgs) {
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < count; i++)
			args[i + 1] = selectionArgs[i];
		return args;
	}

//-------------------------------------------------------------------
	private void notifyPhonesChanged(int count) {
		if (count > 0)
			getContext().getContentResolver().notifyChange(Phone.CONTENT_URI, null);
	}
}
