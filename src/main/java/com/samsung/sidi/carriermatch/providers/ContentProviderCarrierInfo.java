/*
 * Exposes one SQLite database through a content provider. A static UriMatcher turns each path
 * under the authority into a code from 1 to 17. query, insert, delete and update switch on that
 * code to reach the CarrierInfo or OutgoingCalls tables or the NumbersCarriersView view. One
 * writable database handle is opened in onCreate and shared by every call. Public URI constants
 * and projection arrays let callers build requests whose columns match what each query returns.
 */
package com.samsung.sidi.carriermatch.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ContentProviderCarrierInfo extends ContentProvider {
    /**
     * Every public URI is this string plus one path. The authority passed to URI_MATCHER.addURI
     * must match this host part, or no URI matches.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.samsung.sidi.carriermatch.providers");    //$NON-NLS-1$

    /**
     * Code 1: distinct rows from NumbersCarriersView.
     */
    public static final Uri MATCH_NUMBER_URI        = Uri.parse(AUTHORITY_URI + "/match_number");    //$NON-NLS-1$
    /**
     * Code 2 queries CarrierInfo. It is also the base of the URIs that insert returns for new
     * CarrierInfo rows.
     */
    public static final Uri CARRIER_INFO_URI        = Uri.parse(AUTHORITY_URI + "/carrier_info");    //$NON-NLS-1$

    /**
     * Code 3: insert into CarrierInfo with conflicting rows ignored.
     */
    public static final Uri INSERT_CARRIER_INFO_URI = Uri.parse(AUTHORITY_URI + "/insert_carrier_info");          //$NON-NLS-1$
    /**
     * Code 4 queries OutgoingCalls. It is also the base of the URI returned for an inserted call.
     */
    public static final Uri QUERY_OUTGOING_CALLS_URI    = Uri.parse(AUTHORITY_URI + "/query_outgoing_calls");  //$NON-NLS-1$
    /**
     * Code 5 inserts into OutgoingCalls.
     */
    public static final Uri INSERT_OUTGOING_CALL_URI    = Uri.parse(AUTHORITY_URI + "/insert_outgoing_call");  //$NON-NLS-1$
    /**
     * Code 6 is the only URI whose delete targets OutgoingCalls.
     */
    public static final Uri DELETE_OUTGOING_CALLS_URI   = Uri.parse(AUTHORITY_URI + "/delete_outgoing_calls"); //$NON-NLS-1$

    /**
     * Code 7: OutgoingCalls grouped by number_carrier_code and number_type.
     */
    public static final Uri QUERY_OUTGOING_CALLS_BY_NUMBER_URI = Uri.parse(AUTHORITY_URI      //$NON-NLS-1$
            + "/query_outgoing_calls_by_number");

    /**
     * Code 8: OutgoingCalls grouped by call_used_cm.
     */
    public static final Uri QUERY_OUTGOING_CALLS_CARRIER_MATCHING_URI = Uri.parse(AUTHORITY_URI   //$NON-NLS-1$
            + "/query_outgoing_calls_using_carrier_matching");

    public static final Uri QUERY_OUTGOING_CALLS_BY_SWITCH_SIMCARD_URI = Uri.parse(AUTHORITY_URI  //$NON-NLS-1$
            + "/query_outgoing_calls_by_switch_simcard");
    /**
     * Code 10: OutgoingCalls grouped by sim_carrier_code.
     */
    public static final Uri QUERY_OUTGOING_CALLS_BY_SIM_URI    = Uri.parse(AUTHORITY_URI  //$NON-NLS-1$
            + "/query_outgoing_calls_by_sim");


    /**
     * Code 11: NumbersCarriersView grouped by carrier_code.
     */
    public static final Uri CARRIER_INFO_VIEW_URI       = Uri.parse(AUTHORITY_URI   //$NON-NLS-1$
            + "/query_carrier_info_view");

    /**
     * Code 12 is handled by insert as a plain CarrierInfo insert, without the conflict handling of
     * code 3.
     */
    public static final Uri NUMBERS_TO_SYNC_URI     = Uri.parse(AUTHORITY_URI   //$NON-NLS-1$
            + "/numbers_to_sync");
    /**
     * Code 13 queries CarrierInfo with the caller's projection and no grouping.
     */
    public static final Uri LOAD_NUMBERS_TO_SYNC_URI    = Uri.parse(AUTHORITY_URI   //$NON-NLS-1$
            + "/load_numbers_to_sync");

    /**
     * Codes 14, 15 and 16 run fixed SQL and ignore every query argument.
     */
    public static final Uri CARRIER_INFO_CONTACTS_BY_CARRIER_URI    = Uri.parse(AUTHORITY_URI      //$NON-NLS-1$
            + "/query_carrier_info_contacts_by_carrier");

    public static final Uri OUTGOING_CALLS_CONTACTS_MOST_DIALED_URI    = Uri.parse(AUTHORITY_URI   //$NON-NLS-1$
            + "/query_outgoing_calls_contacts_most_dialed");

    public static final Uri CARRIER_INFO_BY_CONTACTS_TYPE_URI   = Uri.parse(AUTHORITY_URI         //$NON-NLS-1$
            + "/query_carrier_info_by_contacts_type");

    /**
     * Code 17 updates CarrierInfo.
     */
    public static final Uri UPDATE_CARRIER_CODE_URI    = Uri.parse(AUTHORITY_URI           //$NON-NLS-1$
            + "/update_carrier_code_to_dial_carrier_info");

    /**
     * match returns NO_MATCH (-1) for unknown paths, which falls into each method's default
     * branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private CarrierInfoDbHelper dbHelper = null;
    /**
     * Set once in onCreate and used by every operation.
     */
    private SQLiteDatabase database      = null;

    static {
        // These codes are the case labels in query, insert, delete and update. Renumbering a path
        // here needs the same change in those switches.
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "match_number",                  1);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "carrier_info",                   2);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "insert_carrier_info",                  3);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls",                 4);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "insert_outgoing_call",                 5);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "delete_outgoing_calls",                6);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls_by_number",7);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls_using_carrier_matching",8);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls_by_switch_simcard",   9);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls_by_sim",           10);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_carrier_info_view",              11);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "numbers_to_sync",                      12);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "load_numbers_to_sync",                 13);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_carrier_info_contacts_by_carrier", 14);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_outgoing_calls_contacts_most_dialed", 15);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "query_carrier_info_by_contacts_type",   16);
        URI_MATCHER.addURI("com.samsung.sidi.carriermatch.providers", "update_carrier_code_to_dial_carrier_info",       17);
    }

    /**
     * Always used by queryNumbersView, whatever projection the caller passes.
     */
    public final static String[] numbersProjection = new String[] {
            "number_plain",
            "carrier_code",
            "phone_type",
            "contact_id",
            "last_carrier_code_used_to_dial"
    };

    /**
     * Same three columns that queryOutgoingCountsByCarrier selects, in the same order.
     */
    public final static String[] numberCountProjection = new String[] {
            "number_carrier_code",
            "number_type",
            "count(*)"  //$NON-NLS-1$
    };

    /**
     * call_used_cm, the column code 8 groups by, with a row count per group.
     */
    public final static String[] callUsedProjection = new String[] {
            "call_used_cm",
            "count(*)"  //$NON-NLS-1$
    };

    /**
     * sim_carrier_code, the column code 10 groups by, with a row count per group.
     */
    public final static String[] simCarrierProjection = new String[] {
            "sim_carrier_code",
            "count(*)"  //$NON-NLS-1$
    };

    public final static String[] contactTypeProjection = new String[] {
            "carrier_code",
            "phone_type",
            "count(*)", //$NON-NLS-1$
            "contact_id"
    };

    /**
     * Same columns as carrierInfoProjection plus flag_sync and contact_id.
     */
    public final static String[] carrierInfoContactsProjection = new String[] {
            "id",
            "id_number",
            "carrier_code",
            "label_text",
            "phone_type",
            "number_plain",
            "flag_sync",
            "contact_id",
            "account_type",
            "last_carrier_code_used_to_dial"
    };

    /**
     * Always used by queryCarrierInfo.
     */
    public final static String[] carrierInfoProjection = new String[] {
            "id",
            "id_number",
            "carrier_code",
            "label_text",
            "phone_type",
            "number_plain",
            "account_type",
            "last_carrier_code_used_to_dial"
    };

    /**
     * Always used by queryOutgoingCalls.
     */
    public final static String[] outgoingCallsProjection = new String[] {
            "id",
            "number_carrier_code",
            "number_type",
            "sim_carrier_code",
            "call_used_cm",
            "contact_id",
            "date_time"
    };


    /**
     * Opens the writable database once. Returning false reports that the provider could not start.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new CarrierInfoDbHelper(getContext());
        database = dbHelper.getWritableDatabase();

        return database != null;
    }

    /**
     * Returns the number of rows deleted. Code 6 deletes from OutgoingCalls, and every other URI,
     * matched or not, deletes from CarrierInfo. A null selection removes every row of that table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        int result = 0;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 6:
                table = "OutgoingCalls";
                result = database.delete(table, selection, selectionArgs);
                break;

            default:
                table = "CarrierInfo";
                result = database.delete(table, selection, selectionArgs);
                break;
        }

       return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri retVal = null;
        long insertedId = 0;

        int match = URI_MATCHER.match(uri);
        switch (match) {
        case 3: {
            // With CONFLICT_IGNORE a conflicting row is skipped and SQLiteDatabase reports -1, so
            // the returned URI ends in /-1, as it does after any insert error.
            insertedId = database.insertWithOnConflict("CarrierInfo", null,
                                                       values, SQLiteDatabase.CONFLICT_IGNORE);
            retVal = ContentUris.withAppendedId(CARRIER_INFO_URI, insertedId);
            }
            break;

        case 12: {
            insertedId = database.insert("CarrierInfo", null, values);
            retVal = ContentUris.withAppendedId(CARRIER_INFO_URI, insertedId);
            }
            break;

        case 5: {
            insertedId = database.insert("OutgoingCalls", null, values);
            retVal = ContentUris.withAppendedId(QUERY_OUTGOING_CALLS_URI, insertedId);
            }
            break;

        default:
            break;
        }

        return retVal;
    }

    /**
     * Returns distinct rows of numbersProjection's columns from the view, so duplicate view rows
     * collapse into one.
     */
    private Cursor queryNumbersView(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("NumbersCarriersView");
        queryBuilder.setDistinct(true);

        return queryBuilder.query(database, numbersProjection, selection, selectionArgs, null,
                                  null, sortOrder);
    }

    /**
     * Selects carrierInfoProjection's columns from CarrierInfo, filtered and sorted by the
     * caller's arguments.
     */
    private Cursor queryCarrierInfo(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("CarrierInfo");

        return queryBuilder.query(database, carrierInfoProjection, selection, selectionArgs, null,
                                  null, sortOrder);
    }

    private Cursor queryOutgoingCalls(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("OutgoingCalls");
        return queryBuilder.query(database, outgoingCallsProjection, selection, selectionArgs, null,
                                  null, sortOrder);
    }

    /**
     * Uses the caller's projection with the given GROUP BY. For code 8 with callUsedProjection,
     * calls whose call_used_cm values are 1, 1 and 0 yield rows (1, 2) and (0, 1).
     */
    private Cursor queryOutgoingCallsGrouped(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("OutgoingCalls");
        return queryBuilder.query(database, projection, selection, selectionArgs, groupBy,
                                  null, sortOrder);
    }

    /**
     * Groups view rows by groupBy, which is carrier_code for code 11, and orders them by the
     * caller's sortOrder.
     */
    private Cursor queryNumbersViewOrdered(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("NumbersCarriersView");
        return queryBuilder.query(database, projection, selection, selectionArgs, groupBy,
                                  null, sortOrder);
    }

    /**
     * Code 13 passes a null groupBy, so each CarrierInfo row matching the selection comes back as
     * its own row.
     */
    private Cursor queryCarrierInfoOrdered(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("CarrierInfo");
        return queryBuilder.query(database, projection, selection, selectionArgs, groupBy,
                                  null, sortOrder);
    }

    /**
     * Counts view rows per (phone_type, carrier_code) pair, leaving out rows whose carrier_code is
     * -3, with the largest count first.
     */
    private Cursor queryCarrierCounts() {
        Cursor result = null;

        String rawQuery = "SELECT " //$NON-NLS-1$
                        + "carrier_code"  + ","  //$NON-NLS-1$
                        + "phone_type"    + ","  //$NON-NLS-1$
                        + "count(*)"                                                          //$NON-NLS-1$
                        + " FROM "                                                              //$NON-NLS-1$
                        + "NumbersCarriersView"
                        + " WHERE "                                                             //$NON-NLS-1$
                        + "carrier_code" + " != -3"             //$NON-NLS-1$
                        + " GROUP BY "                                                          //$NON-NLS-1$
                        + "phone_type"           //$NON-NLS-1$
                        + ","                                                                   //$NON-NLS-1$
                        + "carrier_code"
                        + " ORDER BY "                                                          //$NON-NLS-1$
                        + "count(*)"                                                          //$NON-NLS-1$
                        + " DESC";                                                              //$NON-NLS-1$

          result = database.rawQuery(rawQuery, null);

          return result;
    }

    /**
     * The inner query makes one row per (number_carrier_code, contact_id) pair. The outer query
     * counts those rows per carrier, so each contact counts once per carrier. Example: contact A
     * calls carrier X three times and contact B calls X once, giving inner rows (X, A) and (X, B)
     * and one outer row for X with count 2. number_type is not grouped in the outer query, so
     * SQLite takes its value from one of the grouped rows.
     */
    private Cursor queryOutgoingCountsByCarrier() {
        Cursor result = null;

        String rawQuery = "SELECT " //$NON-NLS-1$
                        + "number_carrier_code" + "," //$NON-NLS-1$
                        + "number_type"      + "," //$NON-NLS-1$
                        + "count(*)"                                                         //$NON-NLS-1$
                        + " FROM "                                                             //$NON-NLS-1$
                        + " ("                                                                 //$NON-NLS-1$
                        + "SELECT "                                                            //$NON-NLS-1$
                        + "contact_id" + "," //$NON-NLS-1$
                        + "number_carrier_code" + "," //$NON-NLS-1$
                        + "number_type"      + "," //$NON-NLS-1$
                        + "count(*)"                                                         //$NON-NLS-1$
                        + " FROM "                                                               //$NON-NLS-1$
                        + "OutgoingCalls"                  //$NON-NLS-1$
                        + " GROUP BY "                                                           //$NON-NLS-1$
                        + "number_carrier_code" //$NON-NLS-1$
                        + ","                                                                    //$NON-NLS-1$
                        + "contact_id"
                        + ")"                                                                    //$NON-NLS-1$
                        + " GROUP BY "                                                           //$NON-NLS-1$
                        + "number_carrier_code"//$NON-NLS-1$
                        + " ORDER BY "                                                           //$NON-NLS-1$
                        + "count(*)"                                                             //$NON-NLS-1$
                        + " DESC";                                                               //$NON-NLS-1$

          result = database.rawQuery(rawQuery, null);

          return result;
    }

    /**
     * Counts view rows per phone_type, most frequent first. Unlike queryCarrierCounts, no
     * carrier_code is left out.
     */
    private Cursor queryPhoneTypeCounts() {
        Cursor result = null;

        String rawQuery = "SELECT " //$NON-NLS-1$
                        + "phone_type" + "," //$NON-NLS-1$
                        + "count(*)"                                                     //$NON-NLS-1$
                        + " FROM "                                                         //$NON-NLS-1$
                        + "NumbersCarriersView"
                        + " GROUP BY "                                                            //$NON-NLS-1$
                        + "phone_type"
                        + " ORDER BY "                                                             //$NON-NLS-1$
                        + "count(*)"                                                               //$NON-NLS-1$
                        + " DESC";                                                                 //$NON-NLS-1$
        result = database.rawQuery(rawQuery, null);

          return result;
    }

    /**
     * Dispatches on the matched code. Codes with no query branch, such as the insert, delete and
     * update paths or unmatched URIs, return null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor retVal = null;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                retVal = queryNumbersView(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case 2:
                retVal = queryCarrierInfo(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case 4:
                retVal = queryOutgoingCalls(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case 7:
                // Gives one row per (number_carrier_code, number_type) pair. Counts appear only if
                // the caller's projection includes count(*).
                retVal = queryOutgoingCallsGrouped(uri, projection, selection, selectionArgs,
                                               "number_carrier_code"
                                               + "," //$NON-NLS-1$
                                               + "number_type",
                                               sortOrder);
                break;

            case 8:
                retVal = queryOutgoingCallsGrouped(uri, projection, selection, selectionArgs,
                                               "call_used_cm",
                                               sortOrder);
                break;

            case 9:
                break;

            case 10:
                retVal = queryOutgoingCallsGrouped(uri, projection, selection, selectionArgs,
                                               "sim_carrier_code",
                                               sortOrder);
                break;

            case 11:
                retVal = queryNumbersViewOrdered(uri, projection, selection, selectionArgs,
                                                 "carrier_code",
                                                 sortOrder);
                break;

            case 13:
                retVal = queryCarrierInfoOrdered(uri, projection, selection, selectionArgs,
                                                 null, sortOrder);
                break;

            case 14:
                retVal = queryCarrierCounts();
                break;

            case 15:
                retVal = queryOutgoingCountsByCarrier();
                break;

            case 16:
                retVal = queryPhoneTypeCounts();
                break;

            default:
                break;
        }

        return retVal;
    }

    /**
     * Returns the number of rows changed. Code 17 and every other URI, matched or not, update
     * CarrierInfo, and a null selection updates every row.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
        String table;

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 17:
                table = "CarrierInfo";
                updated = database.update(table, values, selection, selectionArgs);
            break;

            default:
                table = "CarrierInfo";
                updated = database.update(table, values, selection, selectionArgs);
            break;
        }

        return updated;
    }
}
