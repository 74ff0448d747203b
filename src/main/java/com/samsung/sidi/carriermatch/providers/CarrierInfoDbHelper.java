/*
 * Creates and migrates the SQLite database that holds per-number carrier data and a log of
 * outgoing calls. SQLiteOpenHelper calls onCreate for a new database, which builds the version 4
 * schema at once. It calls onUpgrade when the stored version is lower, and that method walks one
 * step per version until it reaches the same schema. Every upgrade statement goes through
 * executeScript, which logs it before running it.
 */
package com.samsung.sidi.carriermatch.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

public class CarrierInfoDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Each step there
     * moves the schema from version i to i+1, so a new value needs a new case for the previous
     * one.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "carrierInfo";

    public CarrierInfoDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column list matches the one the version 2 upgrade step builds, so new and upgraded
        // databases end up with the same table.
        db.execSQL("CREATE TABLE CarrierInfo ("
                + "id integer not null primary key autoincrement,"
                + "id_number integer not null,"
                + "number_plain text,"
                + "label_text text,"
                + "carrier_code integer,"
                + "phone_type integer,"
                + "flag_sync integer,"
                + "account_type text,"
                + "last_carrier_code_used_to_dial integer,"
                + "contact_id integer);");

        // The view exposes five columns of CarrierInfo, one row per table row with no GROUP BY,
        // like the view the version 3 step recreates.
        db.execSQL("CREATE VIEW NumbersCarriersView AS SELECT "
                + "number_plain, "
                + "carrier_code, "
                + "phone_type, "
                + "contact_id, "
                + "last_carrier_code_used_to_dial "
                + "FROM CarrierInfo;");

        // Each row records one outgoing call; the trigger below reads date_time as milliseconds
        // since the Unix epoch.
        db.execSQL("CREATE TABLE OutgoingCalls ("
                + "id integer not null primary key autoincrement,"
                + "number_carrier_code integer not null,"
                + "number_type integer not null,"
                + "sim_carrier_code integer not null,"
                + "call_used_cm integer,"
                + "contact_id integer,"
                + "date_time integer);");

        // After every insert, rows whose date_time is more than 30 days before now are deleted.
        // date_time/1000 is integer division down to seconds, and both sides become 'YYYY-MM-DD
        // HH:MM:SS' text, which sorts in time order. For example, a date_time of 86400000 becomes
        // 1970-01-02 00:00:00 and is removed, while a row with a null date_time gives a null
        // comparison and stays.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS trigger_delete "
                + "AFTER INSERT ON OutgoingCalls\nBEGIN \n\tDELETE FROM OutgoingCalls WHERE "
                + "(DATETIME(date_time/1000,'unixepoch') < DATETIME ('now','-30 days'));\nEND;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Step i moves the schema from version i to i+1, so going from 2 to 4 runs case 2 and then
        // case 3. SQLiteOpenHelper runs onUpgrade in a transaction, so an SQL error thrown by any
        // step rolls all steps back and the stored version is kept.
        for (int i = oldVersion; i < newVersion; i++) {
            switch (i) {
                // Version 1 to 2 rebuilds the table by copy, drop and rename. Only id_number and
                // carrier_code are copied, and phone_type is set to 2 for every row. id is not
                // copied, so rows get new autoincrement ids, and the other columns start null.
                case 1:
                    // Create new table for database upgrade
                    executeScript(
                            db,
                            "CREATE TABLE "
                                    + "CarrierInfoUpgrade"
                                    + " ("
                                    + "id"
                                    + " integer not null primary key autoincrement,"
                                    + "id_number"
                                    + " integer not null,"
                                    + "number_plain"
                                    + " text,"
                                    + "label_type"
                                    + " integer,"
                                    + "label_text"
                                    + " text,"
                                    + "label_original_type"
                                    + " integer,"
                                    + "label_original_text text,"
                                    + "carrier_code integer,"
                                    + "phone_type integer" + ");");

                    // Move data from old table to upgrade table
                    executeScript(db, "INSERT INTO "
                            + "CarrierInfoUpgrade"
                            + " ("
                            + "id_number"
                            + ","
                            + "carrier_code"
                            + ","
                            + "phone_type"
                            + " ) "
                            + "SELECT "
                            + "id_number"
                            + ","
                            + "carrier_code"
                            + ",2 FROM "
                            + "CarrierInfo;");

                    // The old table must go before the rename, since its name is taken until then.
                    executeScript(db, "DROP TABLE CarrierInfo;");

                    // Put Upgrade table in the right name
                    executeScript(db, "ALTER TABLE "
                            + "CarrierInfoUpgrade"
                            + " RENAME TO CarrierInfo;");

                    // This view keeps one row per number_plain; the version 2 step drops it.
                    executeScript(db, "CREATE VIEW NumbersCarriersView AS SELECT "
                            + "number_plain, "
                            + "carrier_code, "
                            + "phone_type "
                            + "FROM CarrierInfo "
                            + "GROUP BY number_plain;");
                    break;

                // Version 2 to 3 rebuilds the table again with the version 4 columns. Five columns
                // are copied and id is renumbered. label_type and both label_original columns are
                // dropped, while flag_sync, account_type, last_carrier_code_used_to_dial and
                // contact_id start null.
                case 2:
                    // Create new table for database upgrade
                    executeScript(
                            db,
                            "CREATE TABLE "
                                    + "CarrierInfoUpgrade"
                                    + " ("
                                    + "id"
                                    + " integer not null primary key autoincrement,"
                                    + "id_number"
                                    + " integer not null,"
                                    + "number_plain"
                                    + " text,"
                                    + "label_text"
                                    + " text,"
                                    + "carrier_code"
                                    + " integer,"
                                    + "phone_type"
                                    + " integer,"
                                    + "flag_sync"
                                    + " integer,"
                                    + "account_type"
                                    + " text,"
                                    + "last_carrier_code_used_to_dial"
                                    + " integer,"
                                    + "contact_id integer);");

                    // Move data from old table to upgrade table
                    executeScript(db, "INSERT INTO "
                            + "CarrierInfoUpgrade"
                            + " ("
                            + "id_number"
                            + ","
                            + "number_plain"
                            + ","
                            + "label_text"
                            + ","
                            + "carrier_code"
                            + ","
                            + "phone_type"
                            + ") "
                            + "SELECT "
                            + "id_number"
                            + ","
                            + "number_plain"
                            + ","
                            + "label_text"
                            + ","
                            + "carrier_code"
                            + ","
                            + "phone_type"
                            + " FROM CarrierInfo;");

                    // CREATE VIEW has no IF NOT EXISTS, so the old view must go first; it goes
                    // before the table, since SQLite may check views during the rename below.
                    executeScript(db, "DROP VIEW NumbersCarriersView;");

                    executeScript(db, "DROP TABLE CarrierInfo;");

                    // Put Upgrade table in the right name
                    executeScript(db, "ALTER TABLE "
                            + "CarrierInfoUpgrade"
                            + " RENAME TO CarrierInfo;");

                    // Grouping by number_plain and contact_id gives one row per number per
                    // contact; the version 3 step replaces this view with the ungrouped one.
                    executeScript(db, "CREATE VIEW NumbersCarriersView AS SELECT "
                            + "number_plain, "
                            + "carrier_code, "
                            + "phone_type, "
                            + "contact_id, "
                            + "last_carrier_code_used_to_dial "
                            + "FROM CarrierInfo "
                            + "GROUP BY number_plain, "
                            + "contact_id;");

                    // OutgoingCalls and its trigger first appear in this step, with the same
                    // definitions onCreate uses.
                    executeScript(db, "CREATE TABLE OutgoingCalls ("
                            + "id"
                            + " integer not null primary key autoincrement,"
                            + "number_carrier_code"
                            + " integer not null,"
                            + "number_type"
                            + " integer not null,"
                            + "sim_carrier_code"
                            + " integer not null,"
                            + "call_used_cm"
                            + " integer,"
                            + "contact_id integer,"
                            + "date_time integer);");

                    // IF NOT EXISTS keeps this statement from failing when a trigger of that name
                    // already exists.
                    executeScript(db, "CREATE TRIGGER IF NOT EXISTS trigger_delete "
                            + "AFTER INSERT ON OutgoingCalls\nBEGIN \n\tDELETE FROM OutgoingCalls WHERE "
                            + "(DATETIME(date_time/1000,'unixepoch') < DATETIME ('now','-30 days'));\nEND;");

                    break;
                // Version 3 to 4 only replaces the view, dropping the GROUP BY so every
                // CarrierInfo row shows, as in onCreate.
                case 3:
                    executeScript(db, "DROP VIEW NumbersCarriersView;");

                    executeScript(db, "CREATE VIEW NumbersCarriersView AS SELECT "
                            + "number_plain, "
                            + "carrier_code, "
                            + "phone_type, "
                            + "contact_id, "
                            + "last_carrier_code_used_to_dial "
                            + "FROM CarrierInfo;");
                    break;

                // Any other version number has no step and changes nothing.
                default:
                    break;
            }
        }
    }

    /**
     * execSQL runs a single statement and throws on an SQL error, which ends the upgrade.
     */
    private void executeScript(SQLiteDatabase db, String script) {
        CarrierUtils.logDebug("Upgrade: Executing SQL script: " + script);
        db.execSQL(script);
    }

}
