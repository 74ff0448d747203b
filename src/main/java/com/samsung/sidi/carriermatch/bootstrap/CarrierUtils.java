/*
 * Static helpers used across the app for calls, messages, contacts, assets and carrier lookups.
 * Dialing builds ACTION_CALL intents, and dialWithCarrierCode first rewrites the number through
 * applySmartCsp, which reads the "smartCSP" preference through PreferenceHelper. Carrier lookup
 * runs lookupCarrierInfo → lookupNumberFromContacts → normalizeNumber → lookupCarrierInfoByNumber.
 * That last step tries the NumberCache singleton and falls back to queryCarrierInfoFromDb, which
 * writes each row it finds back into the cache. Call statistics are inserted on a new thread
 * through InsertStatisticTask, and static flags on OutgoingCallIntercepter are set before some
 * calls are dialed.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.callintercepter.OutgoingCallIntercepter;
import com.samsung.sidi.carriermatch.sim.SimInfo;
import com.samsung.sidi.carriermatch.sim.SimInfoFactory;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;
import com.samsung.sidi.carriermatch.statistics.InsertStatisticTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CarrierUtils {
    /**
     * Used by lookupNumberFromContacts alone: a number longer than maxNumberLength characters has
     * its first numberPrefixLength characters removed before the contacts lookup.
     */
    private static int numberPrefixLength = 3;
    private static int maxNumberLength = 13;

    /**
     * With no active network getActiveNetworkInfo gives null, and the result is false rather than
     * an exception.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean isConnected = (ni != null) && (ni.isConnected());

        return isConnected;
    }

    /**
     * cardId is passed unchanged to getNetworkInfo, which takes its argument as a network type
     * constant.
     */
    public static boolean isSimNetworkConnected(Context context, int cardId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo simNetworkInfo = connectivityManager.getNetworkInfo(cardId);
        // A device without that network type gives null, which is reported as not connected.
        return (simNetworkInfo != null) && simNetworkInfo.isConnected();
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, so its
     * single positive button, handled by DismissClickListener, is how it goes away.
     */
    public static void showNoNetworkDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.no_network_popup_title).
                setMessage(R.string.no_network_popup_message).
                setCancelable(false).
                setPositiveButton(R.string.no_network_popup_ok, new DismissClickListener());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * ACTION_CALL places the call directly. FLAG_ACTIVITY_NEW_TASK lets callers pass a
     * non-Activity context such as the application context, which otherwise cannot start an
     * activity.
     */
    public static void dialNumber(String number, Context context) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    /**
     * Sets the process-wide static OutgoingCallIntercepter.useMatchUi flag and then starts the
     * same intent as dialNumber; the flag is not carried in the intent.
     */
    public static void dialNumberBypassingCarrierMatch(String number, Context context) {
        OutgoingCallIntercepter.useMatchUi = true;
        dialNumber(number, context);
    }

    /**
     * Sets the static callFromApp flag, rewrites the number with applySmartCsp for the SIM's
     * carrier code, and names the SIM in an extra whose key and value come from the SimInfo
     * returned by SimInfoFactory.
     */
    public static void dialWithCarrierCode(String numberToDial, int simCardId, int carrierCode, Context context) {
        OutgoingCallIntercepter.callFromApp = true;
        String cspRespectedNumber = applySmartCsp(CarrierMatch.getAppContext(), carrierCode, numberToDial);
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", cspRespectedNumber, null));

        SimInfo simInfo = SimInfoFactory.getSimInfo();
        // The extra's value is what getSimCardId returns for simCardId, not simCardId itself.
        dialIntent.putExtra(simInfo.getSimKeyName(), simInfo.getSimCardId(simCardId));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        logDebug("Making call: number: " + cspRespectedNumber + "  sim: " + simCardId + "  sim carrier code: " + carrierCode);

        context.startActivity(dialIntent);
    }

    /**
     * ACTION_VIEW on an sms: URI opens a messaging screen addressed to the number; nothing is sent
     * by this call.
     */
    public static void sendSms(String number, Context context) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(smsIntent);
    }

    /**
     * Views CONTENT_LOOKUP_URI/lookUpKey/contactId, the lookup-key plus id form the contacts
     * provider accepts, so key "abc" and id 42 give .../lookup/abc/42.
     */
    public static void openContact(int contactId, String lookUpKey, Context context) {
        Intent openContact = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookUpKey + "/" + Integer.toString(contactId));

        openContact.setData(uri);
        openContact.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(openContact);
    }

    public static void logDebug(String msg) {
    }

    /**
     * Returns the whole asset as one string. It returns null when context is null or when opening
     * or reading throws IOException. The stream is closed in finally on both paths.
     */
    public static String readAssetAsString(String assetName, Context context) {
        String content = null;
        if (context != null) {
            InputStream inStream;
            InputStreamReader inStreamreader;
            BufferedReader buffReader;
            StringBuilder contentBuffer = new StringBuilder();

            inStream = null;

            try {
                inStream = context.getAssets().open(assetName);
                inStreamreader = new InputStreamReader(inStream);
                buffReader = new BufferedReader(inStreamreader);

                String line;
                // readLine drops line terminators and none are added back, so an asset holding
                // "ab" and "cd" on two lines yields "abcd".
                while ((line = buffReader.readLine()) != null) {
                    contentBuffer.append(line);
                }
                content = contentBuffer.toString();
            } catch (IOException e) {
                logDebug("Failed to load asset");
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        logDebug("readAssetAsString: close InputStream error");
                    }
                }
            }
        } else {
            logDebug("readAssetAsString: invalid context, bailing out");
        }
        return content;
    }

    /**
     * Keeps a leading '+' and every digit and drops everything else, so "+55 (11) 9876-5432"
     * becomes "+551198765432". Null or empty input gives "", never null.
     */
    public static String normalizeNumber(String number) {
        String normalizedNumber;
        if (TextUtils.isEmpty(number)) {
            normalizedNumber = "";
        } else {
            StringBuilder trimmedNumberBuilder = new StringBuilder();
            // Only a '+' in the first position survives: " +55 11" starts with a space and becomes
            // "5511".
            if (number.charAt(0) == '+') {
                trimmedNumberBuilder.append("+");
            }

            normalizedNumber = number.replaceAll("[^0-9]", "");

            trimmedNumberBuilder.append(normalizedNumber);
            normalizedNumber = trimmedNumberBuilder.toString();
        }

        return normalizedNumber;
    }

    /**
     * Wall-clock time read from a fresh Calendar, returned boxed as Long.
     */
    public static Long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Builds a new SimpleDateFormat on each call from the date_format resource pattern. It uses
     * the device's default time zone, and Locale.US keeps month and day names in English whatever
     * the device language.
     */
    public static String formatDate(Context context, long timeMillisecs) {
        DateFormat formatter = new SimpleDateFormat(context.getString(R.string.date_format), Locale.US);

        Date date = new Date(timeMillisecs);
        return formatter.format(date);
    }

    // Inserts "0" + the SIM's carrier code into domestic or +55 numbers, keeping any ',' or ';' dial suffix.
    public static String applySmartCsp(Context context, int carrierCode, String numberToDial) {
        String resultNumber = numberToDial;
        boolean suffixToAppend = false;
        // The preference defaults to true, so the rewrite runs until the user turns it off. A
        // carrierCode of 0 or below also leaves the number as it is.
        boolean smartCSP = PreferenceHelper.getBoolean(PreferenceHelper.getDefaultSharedPreferences(context),
                "smartCSP",
                true);

        if ((!smartCSP) || (carrierCode <= 0)) {
            logDebug("Smart CSP is disabled or invalid SIM carrier code");
        } else {
            try {
                // Emergency numbers and service codes containing '*' or '#' are never rewritten.
                if (!(PhoneNumberUtils.isEmergencyNumber(numberToDial)) &&
                        !(numberToDial.contains("*")) &&
                        !(numberToDial.contains("#"))) {
                    // A ',' (pause) or ';' (wait) and everything after it form a dial suffix that
                    // must survive the rewrite.
                    int suffixIndex = numberToDial.indexOf(',');
                    int colonIndex = numberToDial.indexOf(';');

                    String basicNumberPart;
                    // A separator at index 0 is ignored: ",123" is treated as having no suffix and
                    // is later returned unchanged because it is too short.
                    if ((suffixIndex > 0) || (colonIndex > 0)) {
                        suffixToAppend = true;

                        // Picks the earlier separator. Comma at 3 and semicolon at 5 keep 3; comma
                        // at 5 and semicolon at 3 give 3; a missing comma (-1) takes the
                        // semicolon. A semicolon at 0 with a later comma makes the cut 0, and the
                        // empty base part then leaves the number unchanged.
                        if ((suffixIndex <= 0) || ((suffixIndex > colonIndex) && (colonIndex >= 0))) {
                            suffixIndex = colonIndex;
                        }

                        basicNumberPart = numberToDial.substring(0, suffixIndex);
                    } else {
                        basicNumberPart = numberToDial;
                    }

                    // A number containing '+' is rewritten only when it starts with +55; any other
                    // international prefix is returned as given.
                    if ((!basicNumberPart.contains("+")) || (basicNumberPart.startsWith("+55"))) {
                        // Only spaces, dashes and parentheses are removed; other characters such
                        // as '.' stay and count toward the length checks.
                        String strippedNumber = basicNumberPart.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");

                        int length = strippedNumber.length();

                        // The length > 7 check also keeps the charAt calls below, up to index 4,
                        // inside the string.
                        if (length > 7) {
                            StringBuffer modifiedNumber = new StringBuffer();

                            // "+55" form: it needs 13 or 14 characters and nonzero characters at 3
                            // and 4, and then "+55" is replaced by "0" + carrierCode. With code
                            // 21, "+5511987654321" (14) becomes "02111987654321".
                            if (strippedNumber.startsWith("+55")) {
                                if ((strippedNumber.charAt(3) != '0') && (strippedNumber.charAt(4) != '0')) {
                                    if ((length == 13) || (length == 14)) {
                                        modifiedNumber.append("0");
                                        modifiedNumber.append(carrierCode);
                                        modifiedNumber.append(strippedNumber.substring(3));
                                    }
                                }
                            } else if (strippedNumber.charAt(0) == '0') {
                                // Leading-zero form with nonzero characters at 1 and 2. At 11 or
                                // 12 characters the leading 0 becomes "0" + code, so
                                // "011987654321" turns into "02111987654321" with code 21. At 13
                                // or 14 characters, with 3 and 4 also nonzero, the first three
                                // characters are dropped instead, so "01511987654321" also becomes
                                // "02111987654321".
                                if ((strippedNumber.charAt(1) != '0') && (strippedNumber.charAt(2) != '0')) {
                                    if ((length == 11) || (length == 12)) {
                                        modifiedNumber.append("0");
                                        modifiedNumber.append(carrierCode);
                                        modifiedNumber.append(strippedNumber.substring(1));
                                    } else if ((strippedNumber.charAt(3) != '0') && (strippedNumber.charAt(4) != '0')) {
                                        if ((length == 13) || (length == 14)) {
                                            modifiedNumber.append("0");
                                            modifiedNumber.append(carrierCode);
                                            modifiedNumber.append(strippedNumber.substring(3));
                                        }
                                    }
                                }
                            } else if (strippedNumber.charAt(1) != '0') {
                                // Other numbers need a nonzero second character and 10 or 11
                                // characters, and get "0" + code in front: "1198765432" becomes
                                // "0211198765432" with code 21. A number matching none of the
                                // three forms leaves modifiedNumber empty.
                                if ((length == 10) || (length == 11)) {
                                    modifiedNumber.append("0");
                                    modifiedNumber.append(carrierCode);
                                    modifiedNumber.append(strippedNumber);
                                }
                            }

                            // If no form matched, the caller's text is returned with its
                            // formatting intact. If one matched, the result is built from the
                            // stripped text, so the base part's spaces, dashes and parentheses are
                            // lost.
                            if (modifiedNumber.length() == 0) {
                                resultNumber = numberToDial;
                            } else {
                                if (suffixToAppend) {
                                    try {
                                        // suffixIndex points into numberToDial, whose prefix is
                                        // basicNumberPart, so the original ',' or ';' suffix is
                                        // appended exactly as given.
                                        modifiedNumber.append(numberToDial.substring(suffixIndex));
                                    } catch (Exception ignored) {
                                    }
                                }
                                resultNumber = modifiedNumber.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the rewrite falls back to the unmodified number.
                resultNumber = numberToDial;
            }
        }

        logDebug("Smart CSP:  original number: " + numberToDial + "  result number: " + resultNumber);
        return resultNumber;
    }

    /**
     * Records one outgoing call as a row: both carrier codes, the number type, the contact id,
     * callUsedCm stored as 1 or 0, and the current time.
     */
    public static void logCallStatistics(Context context, int calledNumberCarrierCode, int simCarrierCode, int numberType, int contactId, boolean callUsedCm) {
        Calendar calendar = Calendar.getInstance();
        long dateTime = calendar.getTimeInMillis();

        ContentValues values = new ContentValues();
        values.put("number_carrier_code", calledNumberCarrierCode);
        values.put("sim_carrier_code", simCarrierCode);
        values.put("number_type", numberType);

        if (callUsedCm)
            values.put("call_used_cm", 1);
        else {
            values.put("call_used_cm", 0);
        }

        values.put("contact_id", contactId);
        values.put("date_time", dateTime);

        InsertStatisticTask task = new InsertStatisticTask(values, context,
                ContentProviderCarrierInfo.INSERT_OUTGOING_CALL_URI);
        // The insert runs on a new thread that is never joined, so this returns at once and an
        // exception in the insert does not reach the caller.
        new Thread(task).start();
    }

    /**
     * Only numbers found in the contacts provider yield a result. When the contacts lookup finds
     * nothing it returns null, and lookupCarrierInfoByNumber returns null for that. A found number
     * is normalized to the plus-and-digits form before it is used as the cache and query key.
     */
    public static CarrierInfo lookupCarrierInfo(Context context, String number) {
        number = lookupNumberFromContacts(number, context);
        if (!(TextUtils.isEmpty(number))) {
            number = normalizeNumber(number);
        }
        return lookupCarrierInfoByNumber(context, number);
    }

    /**
     * Checks the cache first, then the content provider. A provider hit is cached by
     * queryCarrierInfoFromDb and a miss is not, so repeated misses query the provider each time. A
     * null number gives null.
     */
    public static CarrierInfo lookupCarrierInfoByNumber(Context context, String number) {
        CarrierInfo carrierInfo = null;
        if (number != null) {
            carrierInfo = NumberCache.getInstance().get(number);
            if (carrierInfo == null) {
                carrierInfo = queryCarrierInfoFromDb(context, number);
            }
        }
        return carrierInfo;
    }

    /**
     * Matches number_plain exactly, so "+5511987654321" and "11987654321" do not find each other.
     * Null, empty or unmatched numbers give null, and the cursor is closed in finally even if a
     * column read throws.
     */
    public static CarrierInfo queryCarrierInfoFromDb(Context context, String number) {
        CarrierInfo info = null;
        if ((number != null) && (number.length() != 0)) {
            Cursor cursor = null;
            try {
                String WHERE = "((number_plain NOTNULL) AND (number_plain == ? ))";

                cursor = context.getContentResolver().query(ContentProviderCarrierInfo.MATCH_NUMBER_URI, null, WHERE, new String[]{number}, null);

                if (cursor != null) {
                    // Only the first matching row is read.
                    if (cursor.moveToNext()) {
                        int carrierId = cursor.getInt(cursor.getColumnIndex("carrier_code"));
                        int phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"));
                        int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
                        int lastCarrierCode = cursor.getInt(cursor.getColumnIndex("last_carrier_code_used_to_dial"));

                        info = new CarrierInfo(carrierId, ContactRecord.toPhoneType(phoneType), contactId, lastCarrierCode);

                        // Caching the same values under the number lets the next
                        // lookupCarrierInfoByNumber for it skip this query.
                        NumberCache.getInstance().put(number, carrierId, ContactRecord.toPhoneType(phoneType), contactId, lastCarrierCode);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return info;
    }

    /**
     * Returns the "number" column of the first PhoneLookup match, in the form the contact stored
     * it. It returns null for null input or when nothing matches.
     */
    public static String lookupNumberFromContacts(String number, Context context) {
        String formattedNumber = null;
        if (number != null) {
            // A number longer than 13 characters loses its first 3, so "+5511987654321" (14) is
            // looked up as "11987654321".
            if (number.length() > maxNumberLength) {
                number = number.substring(numberPrefixLength);
            }
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"_id", "number"}, null, null, null);
                if ((cursor != null) &&
                        (cursor.moveToNext())) {
                    formattedNumber = cursor.getString(cursor.getColumnIndex("number"));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            logDebug(number + " formatted is " + formattedNumber);
        }
        return formattedNumber;
    }
}
