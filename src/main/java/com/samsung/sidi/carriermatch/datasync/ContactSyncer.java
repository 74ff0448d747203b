/*
 * Sends contact numbers to the carrier lookup server in batches and writes the answers back to
 * storage. syncContacts cuts the list into requests of at most 30 records and retries a failed
 * request twice at once. After that it either schedules an alarm-driven retry through AutoSync or
 * hands the batch to updateCarrierInfo. updateCarrierInfo writes carrier code and phone type to
 * the app's provider, refreshes NumberCache and, when allowed, relabels phone rows in the system
 * contacts. Carrier changes collect in a map shared by every batch of one instance. The retry
 * counter lives in default SharedPreferences under "syncRetryCount" and is reset by any successful
 * batch.
 */
package com.samsung.sidi.carriermatch.datasync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.autosync.AutoSync;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.model.CarrierChange;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;
import com.samsung.sidi.carriermatch.server.CarrierLookupResult;
import com.samsung.sidi.carriermatch.server.ServerCommManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ContactSyncer {
    private SharedPreferences prefs = null;
    /**
     * Keyed by phone row id and filled only by updateCarrierInfo. It is never cleared, so it
     * accumulates over every batch and every call on this instance, and it is handed as-is to
     * SyncResult.
     */
    private HashMap carrierChanges = new HashMap();
    
    /**
     * This method sets prefs, which updateCarrierInfo reads, so updateCarrierInfo needs a prior
     * syncContacts call on the same instance.
     */
    public SyncResult syncContacts(ArrayList contacts, Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(CarrierMatch.getAppContext());
        
        SyncNotifier notifier = new SyncNotifier(context);
        notifier.showProgress();

        ServerCommManager server = new ServerCommManager();
        
        Map results = null;
        ArrayList queue = new ArrayList();
        Iterator iterator = contacts.iterator();
        int count = 0;
        int totalUpdated = 0;
        int lastRequestCarrierServiceError = 0;
        
        while (iterator.hasNext()) {
            queue.add(iterator.next());
            
            count++;
            // The batch is flushed at 30 records or at the end of the list. For example, 65
            // contacts give requests of 30, 30 and 5.
            if (count == 30 || !iterator.hasNext()) {                
                boolean success = false;
                results = server.request(queue);
                if (hasRequestError(results)) {
                    // On a request error, retry up to two more times right away.
                    success = false;
                    // Each retry sends the same request again through server.getLastResult().
                    for(int i=0; i< 2 && (success == false); i++) {
                        CarrierUtils.logDebug("Quick retry #"+(i+1));
                        results = server.getLastResult();
                        if (!hasRequestError(results)) {
                            success = true;
                        }
                    }
                } else {
                    success = true;
                }
                
                // lastRequestCarrierServiceError is never reset. One failed batch therefore makes
                // the final SyncResult a failure even when later batches succeed.
                if (!success) {
                    CarrierLookupResult errorInfo = (CarrierLookupResult) results.get("REQUEST_ERROR");
                    if (errorInfo != null) {
                        lastRequestCarrierServiceError = errorInfo.getCode();                          
                        CarrierUtils.logDebug("Server error Code = " + lastRequestCarrierServiceError);
                    }
                    // Each failed batch advances the retry counter, so two failed batches in one
                    // run use up two retry slots. A later successful batch resets the counter and
                    // cancels the alarm set here.
                    scheduleSyncRetry(context);
                } else {  
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("syncRetryCount", 0);
                    editor.apply();
                    cancelSyncRetry(context);
                    
                    totalUpdated += updateCarrierInfo(queue, results, context);                    
                }
                // The same list object is refilled for the next batch, so it is cleared only after
                // updateCarrierInfo has finished with it.
                queue.clear();
                count = 0;
            }
        }
        
        CarrierUtils.logDebug("Total numbers updated in DB: " + totalUpdated);
        CarrierUtils.logDebug("Total numbers with carrier code changed: " + carrierChanges.size());
        // The status comes from the last failed batch's server code, or 0 when no batch failed,
        // which SyncResult maps to success.
        SyncResult result = new SyncResult(lastRequestCarrierServiceError, carrierChanges);
        notifier.showResult(result);
        return result;
    }
    
    /**
     * A null map counts as no error here.
     */
    private boolean hasRequestError(Map results) {        
        return results != null && results.get("REQUEST_ERROR") != null;
    }
    
    /**
     * Returns the number of results from the app-provider batch, which is one per record that has
     * a local id. The count is 0 if that batch throws. The contacts-label batch never affects the
     * count.
     */
    public int updateCarrierInfo(ArrayList contacts, Map results, Context context) {
        ArrayList pendingUpdateOperations = new ArrayList();
        ArrayList<ContentProviderOperation> extraInfoOperations = new ArrayList<ContentProviderOperation>();
        // Stays empty when the app-provider batch fails, so that batch counts 0 results.
        ContentProviderResult []applyResults = new ContentProviderResult[0];
        
        boolean canUpdateAppLabel = prefs.getBoolean("update_number_label", true);
        for (int index = 0; index < contacts.size(); index++) {
            ContactRecord row = (ContactRecord)contacts.get(index);            
            // 99 is kept when the server has no entry for this number; the phone type then stays
            // the record's own.
            int carrierCode = 99;
            int phoneTypeIndex = row.getPhoneType().getCode();
            // Results are keyed by the number normalized with its area code, not by the plain
            // normalized number stored below.
            CarrierLookupResult info = (CarrierLookupResult)results.get(row.getNormalizedNumberWithAreaCode());
            if (info != null) {
                carrierCode = info.getCode();
                phoneTypeIndex = info.getPhoneType();
                row.setPhoneTypeIndex(phoneTypeIndex);
            }
            String selectionArg = Long.toString(row.getLocalId());
            String extraInfo = row.buildExtraInfo(carrierCode, phoneTypeIndex);
            int lastUsedCarrierCode = row.getLastDialedCarrierCode();
            // A change from code -3 to 99 is not counted as a carrier change.
            if (row.getCarrierCode() != carrierCode && !(row.getCarrierCode() == -3 && carrierCode == 99)) {
                lastUsedCarrierCode = -1;
                carrierChanges.put(row.getRowId(), new CarrierChange(row.getLocalId(), carrierCode, ContactRecord.toPhoneType(phoneTypeIndex)));
            }

            // A local id of -1 means the record has no provider row, so no update operation is
            // built for it.
            if (row.getLocalId() != -1L) {
                // Writing flag_sync 0 clears the mark that SyncContactsService sets when it queues
                // a record.
                pendingUpdateOperations.add(ContentProviderOperation.newUpdate(ContentProviderCarrierInfo.AUTHORITY_URI).
                        withSelection("id=?", new String[] {selectionArg}).withValue("label_text", extraInfo).
                        withValue("carrier_code", carrierCode).withValue("phone_type", phoneTypeIndex).
                        withValue("number_plain", row.getNormalizedNumber()).withValue("contact_id", row.getContactId()).
                        withValue("flag_sync", 0).
                        withValue("last_carrier_code_used_to_dial", lastUsedCarrierCode).build());
            }
            // The cache is updated for every record, including those without a provider row, and
            // before the batch runs. It therefore holds the new values even if the batch fails.
            NumberCache.getInstance().put(row.getNormalizedNumber(), carrierCode, ContactRecord.toPhoneType(phoneTypeIndex), row.getContactId(), lastUsedCarrierCode);
            
            // A label goes to the system contacts only when the "update_number_label" preference
            // allows it (default true) and the record accepts this label. The type is set to
            // custom so the label is shown.
            if (canUpdateAppLabel && row.isSyncable(extraInfo)) {              
                String phoneUri = Long.toString(row.getRowId());
                extraInfoOperations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(Phone.CONTENT_URI, phoneUri)).
                    withValue(Phone.TYPE, Phone.TYPE_CUSTOM).withValue(Phone.LABEL, extraInfo).
                    build());
            }
        }
        
        try {
            applyResults = context.getContentResolver().applyBatch("com.samsung.sidi.carriermatch.providers", pendingUpdateOperations);            
        } catch (RemoteException e) {
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Update carrier info");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Update carrier info");
        }
        
        try {
            // An empty batch is skipped instead of being applied.
            if (extraInfoOperations.size() > 0)
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, extraInfoOperations);        
        } catch (RemoteException e) {
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Update contact label info");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Update contact label info");
        }
        
        pendingUpdateOperations.clear();
        CarrierUtils.logDebug("DB Update Result length: "+applyResults.length);
        return applyResults.length;
    }
    
    /**
     * Looks up one number with no retry and no database or cache writes. The placeholder record
     * uses -1 ids. Only the first result entry is read, whatever its key. On an error or empty
     * result it returns 99 with UNDEFINED.
     */
    public CarrierInfo lookupCarrier(String number) {
        int carrierCode = 99;
        int phoneTypeIndex = CarrierType.UNDEFINED.getCode();
        ServerCommManager server = new ServerCommManager();
        ArrayList list = new ArrayList();
        list.add(new ContactRecord(-1L, -1, number, "", -1L, -1));
        Map results = server.request(list);
        if (!hasRequestError(results)) {
            if (results != null && (!results.isEmpty())) {
                Map.Entry entry = (Map.Entry) results.entrySet().iterator().next();
                CarrierLookupResult info = (CarrierLookupResult)entry.getValue();
                if (info != null) {
                    carrierCode = info.getCode();
                    phoneTypeIndex = info.getPhoneType();
                } 
            }
        }
        
        return new CarrierInfo(carrierCode, ContactRecord.toPhoneType(phoneTypeIndex));
    }
    
    /**
     * Any pending alarm is cancelled first, so at most one retry alarm is pending. The count picks
     * retryIntervals[count-1], and the alarm fires after that interval times retryUnit in
     * milliseconds. With three intervals, failures 1 to 3 schedule alarms, failure 4 resets the
     * count to 0 and sets none, and failure 5 starts again at the first interval.
     */
    private void scheduleSyncRetry(Context context) {
        cancelSyncRetry(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int retryCount = prefs.getInt("syncRetryCount", 0);                                
        retryCount ++;
        
        SharedPreferences.Editor editor = prefs.edit();
        if (retryCount > SyncSettings.retryIntervals.length) {
            editor.putInt("syncRetryCount", 0);
            CarrierUtils.logDebug("Finished all scheduled retries. Give up sync retry.");
        } else {
            editor.putInt("syncRetryCount", retryCount);
            CarrierUtils.logDebug("Error in sync. Scheduling retry #" + retryCount + " to " + SyncSettings.retryIntervals[retryCount-1] + " " + SyncSettings.retryUnitName + " from now");
            long nextTime = System.currentTimeMillis() + SyncSettings.retryIntervals[retryCount-1] * SyncSettings.retryUnit;            
            
            Intent i = new Intent(context, AutoSync.class);
            // The intent and request code 1002 must match those in cancelSyncRetry so that cancel
            // finds this PendingIntent.
            PendingIntent pi = PendingIntent.getService(context, 1002, i, 0);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }
        
        editor.apply();
    }
    
    /**
     * Builds a PendingIntent equal to the one scheduleSyncRetry uses, so AlarmManager.cancel
     * removes that alarm.
     */
    private void cancelSyncRetry(Context context) {
        Intent i = new Intent(context, AutoSync.class);
        PendingIntent pi = PendingIntent.getService(context, 1002, i, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
