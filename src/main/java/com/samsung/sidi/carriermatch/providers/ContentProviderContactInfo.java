/*
 * Answers only queries, joining phone numbers from the Contacts provider with rows from the
 * carrier info provider and returning the merged rows in a MatrixCursor. query maps the URI to a
 * load type and calls queryContacts, which walks both cursors with a CursorJoiner. While walking,
 * it queues updates and deletes that bring carrier rows in line with the current contacts and
 * updates NumberCache. The queued batch then goes to a BatchOperationRunnable on a new thread.
 * Insert, update, delete and getType do nothing, and getNumberListFromCursor turns a result cursor
 * into a sorted ContactRecord list and records its size for getNumberCount.
 */
package com.samsung.sidi.carriermatch.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseIntArray;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.model.CarrierNumberComparator;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ContentProviderContactInfo extends ContentProvider {

    /**
     * The three load URIs below are this base plus one path each, and the static block registers
     * the same authority and paths with the matcher.
     */
    static public final Uri baseUri = Uri.parse("content://com.samsung.sidi.carriermatch.providers2");

    static public final Uri loadContactsFullUri = Uri.parse(baseUri + "/load_contacts_full");
    static public final Uri loadContactsAutosyncUri = Uri.parse(baseUri + "/load_contacts_autosync");
    static public final Uri loadContactsChangedToSyncUri = Uri.parse(baseUri + "/load_contacts_changed_to_sync");

    private static final UriMatcher uriMatcher;

    // Set of codes for querying
    private static final int MATCH_URI_ALL_CONTACTS = 1;
    /**
     * Both sync codes make queryContacts return the shorter syncContactColumns rows.
     */
    private static final int MATCH_URI_AUTOSYNC = 2;
    private static final int MATCH_URI_CHANGED_TO_SYNC = 3;
    /**
     * Static, so all instances share it; each getNumberListFromCursor call overwrites it.
     */
    private static int numberCount = 0;

    /**
     * A projection with every column queryContacts reads from the phone cursor. getColumnIndex
     * gives -1 for a missing column, the read then fails, and the query returns an empty cursor.
     */
    static public final String[] contactColumns = new String[]{
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_THUMBNAIL_URI,
            Phone.LOOKUP_KEY,
            Phone.TYPE,
            Phone.LABEL,
            Phone.ACCOUNT_TYPE_AND_DATA_SET
    };

    /**
     * Column names for full results. Each row comes from ContactRecord.toRowValues, and
     * MatrixCursor.addRow needs exactly one value per name here.
     */
    static public final String[] fullContactColumns = new String[]{
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_THUMBNAIL_URI,
            Phone.LOOKUP_KEY,
            Phone.LABEL,
            Phone.ACCOUNT_TYPE_AND_DATA_SET,
            "carrier_code",
            "id",
            "phone_type",
            "item_type",
            "number_plain",
            "flag_sync",
            "last_carrier_code_used_to_dial"
    };

    /**
     * Column names for both sync loads, filled from ContactRecord.toShortValues in the same way.
     */
    static public final String[] syncContactColumns = new String[]{
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.NUMBER,
            Phone.LABEL,
            Phone.ACCOUNT_TYPE_AND_DATA_SET,
            "id",
            "number_plain",
            "carrier_code",
            "phone_type"
    };

    static {
        // The root is NO_MATCH, so any URI not registered below makes match return -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.samsung.sidi.carriermatch.providers2", "load_contacts_full",
                MATCH_URI_ALL_CONTACTS);
        uriMatcher.addURI("com.samsung.sidi.carriermatch.providers2", "load_contacts_autosync",
                MATCH_URI_AUTOSYNC);
        uriMatcher.addURI("com.samsung.sidi.carriermatch.providers2",
                "load_contacts_changed_to_sync", MATCH_URI_CHANGED_TO_SYNC);
    }

    public static int getNumberCount() {
        return numberCount;
    }

    /**
     * Writes are not supported: delete and update return -1 and insert returns null, with no data
     * changed.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    /**
     * @return MIME type
     */
    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public boolean onCreate() {
        return false;
    }

    private Cursor queryContacts(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                 int matchUri) {
        // Only the two sync codes count as sync loads; the full code and an unmatched URI (-1)
        // both give full rows.
        final boolean autoSyncQuery = matchUri == MATCH_URI_AUTOSYNC
                || matchUri == MATCH_URI_CHANGED_TO_SYNC;

        final String[] projectionColumns = autoSyncQuery ? syncContactColumns : fullContactColumns;
        // This cursor is returned on every path, and it stays empty if either query returns null
        // or the join throws.
        MatrixCursor cursor = new MatrixCursor(projectionColumns);

        Cursor carrierCursor = null;
        Cursor cursorContactInfo = null;
        try {
            final ContentResolver contentResolver = getContext().getContentResolver();

            // Both cursors are sorted ascending as text so that the CursorJoiner can match them;
            // the caller's sortOrder is not applied, since any other order breaks the join.
            final String sort = "CAST(_id AS VARCHAR)";

            cursorContactInfo = contentResolver.query(Phone.CONTENT_URI, projection, selection, selectionArgs, sort);

            // Check if cursors are valid
            if (cursorContactInfo == null)
                return cursor;
            // Carrier rows are ordered by id_number as text to mirror the phone rows, so equal ids
            // meet at the same step of the join. For example, ids 9 and 10 come as 10 then 9 on
            // both sides.
            if ((carrierCursor = contentResolver.query(ContentProviderCarrierInfo.CARRIER_INFO_URI, null, null,
                    null, "CAST(id_number AS VARCHAR)")) == null) {
                cursorContactInfo.close();
                return cursor;
            }

            CarrierUtils.logDebug("[loadContactsQuery]" + "  loadType: " + matchUri
                    + "  cursorContactInfo size: " + cursorContactInfo.getCount() + "  cursorCarrierInfo size: "
                    + carrierCursor.getCount());

            // Get the indexes of the attributes in the cursor
            int itemIdIndex = cursorContactInfo.getColumnIndex(Phone._ID);
            int contactIdIndex = cursorContactInfo.getColumnIndex(Phone.CONTACT_ID);
            int carrierIdIndex = carrierCursor.getColumnIndex("id");
            int carrierPlainNumberIndex = carrierCursor.getColumnIndex("number_plain");
            int carrierCodeIndex = carrierCursor.getColumnIndex("carrier_code");
            int carrierContactTypeIndex = carrierCursor.getColumnIndex("phone_type");
            int accountTypeIndex = carrierCursor.getColumnIndex("account_type");
            int phoneNumberIndex = cursorContactInfo.getColumnIndex(Phone.NUMBER);
            int labelTypeIndex = cursorContactInfo.getColumnIndex(Phone.TYPE);
            int labelTextIndex = cursorContactInfo.getColumnIndex(Phone.LABEL);
            int accountTypeAndDataSetIndex = cursorContactInfo.getColumnIndex(Phone.ACCOUNT_TYPE_AND_DATA_SET);

            // For sync loads these stay -1, and the name, lookup key and photo stay null in every
            // record.
            int displayNameIndex = -1;
            int lookupKeyIndex = -1;
            int photoThumbnailIndex = -1;
            if (!autoSyncQuery) {
                displayNameIndex = cursorContactInfo.getColumnIndex(Phone.DISPLAY_NAME);
                lookupKeyIndex = cursorContactInfo.getColumnIndex(Phone.LOOKUP_KEY);
                photoThumbnailIndex = cursorContactInfo.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI);
            }

            // Create the outside join functions to sync the contact and carrier info
            CursorJoiner joiner = new CursorJoiner(carrierCursor, new String[]{"id_number"},
                    cursorContactInfo, new String[]{Phone._ID});

            // These hold the most recent phone row. LEFT steps do not refresh them, but only RIGHT
            // and BOTH steps read them, and those refresh them first.
            int contactId = -1;
            int itemId = -1;
            String label = null;
            String phoneNumber = null;

            String accountTypeAndDataSet = null;
            String displayName = null;
            String lookupKey = null;
            String photoThumbnail = null;
            List<ContactRecord> contactList = new ArrayList<ContactRecord>();
            // Keyed by contact ID. A contact's first number gets item type 0, and every later
            // number of the same contact gets 1.
            SparseIntArray itemCounter = new SparseIntArray();
            // Operations are only collected in the loop and are applied together after it.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // Each step is LEFT for a carrier row with no phone row, RIGHT for a phone row with no
            // carrier row, or BOTH when the ids match.
            for (CursorJoiner.Result joinerResult : joiner) {
                // For RIGHT and BOTH results, read the contact row into local variables.
                if (joinerResult != CursorJoiner.Result.LEFT) {
                    itemId = cursorContactInfo.getInt(itemIdIndex);
                    contactId = cursorContactInfo.getInt(contactIdIndex);
                    phoneNumber = cursorContactInfo.getString(phoneNumberIndex);

                    label = getPhoneTypeLabel(cursorContactInfo.getInt(labelTypeIndex),
                            cursorContactInfo.getString(labelTextIndex));
                    accountTypeAndDataSet = cursorContactInfo.getString(accountTypeAndDataSetIndex);
                    if (!autoSyncQuery) {
                        displayName = cursorContactInfo.getString(displayNameIndex);
                        lookupKey = cursorContactInfo.getString(lookupKeyIndex);
                        photoThumbnail = cursorContactInfo.getString(photoThumbnailIndex);
                    }
                }

                switch (joinerResult) {
                    // carrierId -1, code -3 and type 0 are the same values a BOTH step uses after
                    // deleting a carrier row whose number changed, so both cases mean the number
                    // has no carrier data.
                    case RIGHT:
                        // If there is RIGHT data only, add it to the results.
                        // There is no Left data for carrier info

                        boolean contactSeen = itemCounter.get(contactId, -1) > 0;
                        itemCounter.put(contactId, 1);
                        contactList.add(new ContactRecord(itemId, contactId, displayName, phoneNumber,
                                lookupKey, photoThumbnail, label, accountTypeAndDataSet, -1,
                                -3, 0,
                                contactSeen ? 1 : 0, -1));
                        break;

                    case BOTH:

                        // Get carrier info
                        int carrierCode = carrierCursor.getInt(carrierCodeIndex);
                        int carrierId = carrierCursor.getInt(carrierIdIndex);
                        int carrierContactType = carrierCursor.getInt(carrierContactTypeIndex);
                        String carrierNumber = carrierCursor.getString(carrierPlainNumberIndex);
                        int lastCarrierCodeToDial = carrierCursor.getInt(carrierCursor
                                .getColumnIndex("last_carrier_code_used_to_dial"));
                        // plainNumber is used only by the changed-to-sync filter below.
                        String plainNumber = CarrierUtils.normalizeNumber(phoneNumber);

                        // Update carrier Info if needed
                        if (carrierNumber == null) {
                            // carrierNumber becomes the normalized phone number, so the equality
                            // check below matches and this row is kept rather than deleted.
                            carrierNumber = CarrierUtils.normalizeNumber(phoneNumber);
                            // The row gets its label, number, contact, account and sync flag
                            // filled in. A carrier code of 99 stores the UNDEFINED type instead of
                            // the row's own, and the last dialed code is reset to -1.
                            ops.add(ContentProviderOperation
                                    .newUpdate(
                                            ContentProviderCarrierInfo.AUTHORITY_URI)
                                    .withSelection(
                                            "id=?",
                                            new String[]{Integer.toString(carrierId)})
                                    .withValue("label_text", label)
                                    .withValue("phone_type",
                                            (carrierCode == 99) ? CarrierType.UNDEFINED.getCode() : carrierContactType)
                                    .withValue("number_plain",
                                            carrierNumber)
                                    .withValue("contact_id", contactId)
                                    .withValue("flag_sync", 0)
                                    .withValue("account_type",
                                            accountTypeAndDataSet)
                                    .withValue("last_carrier_code_used_to_dial", -1).build());
                        } else if (carrierCursor.getString(accountTypeIndex) == null) {
                            // A row that has a number but no account type only gets its contact,
                            // account, sync flag and last dialed code set; its label, type and
                            // number stay as they are.
                            ops.add(ContentProviderOperation
                                    .newUpdate(
                                            ContentProviderCarrierInfo.AUTHORITY_URI)
                                    .withSelection(
                                            "id=?",
                                            new String[]{Integer.toString(carrierId)})
                                    .withValue("contact_id", contactId)
                                    .withValue("flag_sync", 0)
                                    .withValue("account_type",
                                            accountTypeAndDataSet)
                                    .withValue("last_carrier_code_used_to_dial", -1).build());
                        }

                        // Delete entry if number is not the same
                        if (!carrierNumber.equalsIgnoreCase(CarrierUtils.normalizeNumber(phoneNumber))) {
                            ops.add(ContentProviderOperation
                                    .newDelete(
                                            ContentProviderCarrierInfo.AUTHORITY_URI)
                                    .withSelection(
                                            "id=?",
                                            new String[]{Integer.toString(carrierId)}).build());

                            carrierCode = -3;
                            carrierId = -1;
                            carrierContactType = 0;

                            NumberCache.getInstance().remove(carrierNumber);
                        } else {
                            // A matching number refreshes the cache with its carrier code, type,
                            // contact and last dialed code.
                            NumberCache.getInstance().put(carrierNumber, carrierCode,
                                    ContactRecord.toPhoneType(carrierContactType), contactId, lastCarrierCodeToDial);
                        }

                        // The counter is updated before the filter below, so a skipped row still
                        // makes later numbers of that contact type 1.
                        int itemType = 0;
                        if (itemCounter.get(contactId, -1) > 0) {
                            itemType = 1;
                        } else {
                            itemCounter.put(contactId, 1);
                        }

                        // For the changed-to-sync load, a BOTH row is skipped when its current
                        // number equals the kept carrier number. Only rows whose number changed
                        // are returned, plus all RIGHT rows, and rows just filled in from a null
                        // number are skipped too.
                        if (matchUri == MATCH_URI_CHANGED_TO_SYNC && plainNumber.equals(carrierNumber))
                            continue;
                        else
                            // Add information from both phone and carrier
                            contactList.add(new ContactRecord(itemId, contactId, displayName, phoneNumber,
                                    lookupKey, photoThumbnail, label, accountTypeAndDataSet, carrierId, carrierCode,
                                    carrierContactType, itemType, lastCarrierCodeToDial));

                        break;

                    case LEFT:
                        // If there is left data only, it is not necessary to add it
                        // to the results. The carrier info can be deleted
                        int staleCarrierId = carrierCursor.getInt(carrierIdIndex);
                        ops.add(ContentProviderOperation
                                .newDelete(ContentProviderCarrierInfo.AUTHORITY_URI)
                                .withSelection("id=?",
                                        new String[]{Integer.toString(staleCarrierId)}).build());

                        // Get the current number and remove it from cache
                        String number = carrierCursor.getString(carrierPlainNumberIndex);
                        NumberCache.getInstance().remove(number);

                        break;
                    default:
                        break;
                }
            }

            // Apply pending updates and deletions to the carrier info database
            if (ops.size() > 0)
                applyCarrierOperations(ops);

            // Construct the records in list and add to the final cursor
            for (ContactRecord record : contactList)
                if (autoSyncQuery)
                    cursor.addRow(record.toShortValues());
                else
                    cursor.addRow(record.toRowValues());

        } catch (Exception ex) {
            // Any exception is logged and swallowed. Records are only added after the loop, so a
            // failure inside it leaves the result empty, and the queued operations are not
            // applied.
            CarrierUtils.logDebug("[loadContactsQuery]  Error while running query");
            ex.printStackTrace();
        } finally {
            // Close cursors
            if (cursorContactInfo != null)
                cursorContactInfo.close();
            // The returned MatrixCursor holds its own rows, so closing both source cursors here
            // does not affect it.
            if (carrierCursor != null)
                carrierCursor.close();
        }
        CarrierUtils.logDebug("[loadContactsQuery]  Cursor size after join: " + cursor.getCount());
        return cursor;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unmatched URI gives -1, which queryContacts treats as a full load rather than
        // rejecting.
        int uriValue = uriMatcher.match(uri);
        CarrierUtils.logDebug("DB Query: uri: " + uri);
        return queryContacts(uri, projection, selection, selectionArgs, sortOrder, uriValue);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }

    /**
     * A non-zero type is a built-in phone type and gets its localized name; for example,
     * TYPE_MOBILE gives the platform's Mobile string. Type 0, the custom type, keeps the contact's
     * own label text.
     */
    private String getPhoneTypeLabel(int type, String label) {
        if (type != 0) {
            int resId = Phone.getTypeLabelResource(type);
            return getContext().getResources().getString(resId);
        }
        return label;

    }

    /**
     * Apply a batch operation in a separate thread
     */
    private void applyCarrierOperations(ArrayList ops) {
        // The thread starts and this returns at once, so the query's cursor is returned before the
        // batch is applied. A query right after may still see the old carrier rows.
        new Thread(new BatchOperationRunnable(this, ops)).start();
    }

    /**
     * Rewinds to before the first row so every row is read whatever the cursor's position. A null
     * or closed cursor gives an empty list and sets the count to 0, and the cursor is not closed
     * here.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList getNumberListFromCursor(
            Cursor cursor, ProjectionType projectionType) {
        ArrayList phoneNumbers = new ArrayList();
        ContactRecord phone;
        if ((cursor != null) && !cursor.isClosed()) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                phone = new ContactRecord(cursor, projectionType);
                phoneNumbers.add(phone);
            }
        }

        // The size is stored after sorting, so getNumberCount reports the length of the last list
        // built by any caller.
        Collections.sort(phoneNumbers, new CarrierNumberComparator());
        numberCount = phoneNumbers.size();

        CarrierUtils.logDebug("[getNumberListFromCursor]  Added " + numberCount + " numbers to phone info list");
        return phoneNumbers;
    }

}
