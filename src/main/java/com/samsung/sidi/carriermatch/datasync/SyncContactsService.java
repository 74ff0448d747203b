/*
 * Marks contacts for carrier sync in the app's provider, then hands off to SyncService.
 * onHandleIntent takes records from the in-memory ContactList for the contact-list action, or
 * queries the provider for any other action. Each record becomes an update or insert operation
 * with flag_sync 1. The operations are applied as one batch, and SyncService is started with the
 * same action if the network mode allows. pendingOperations is rebuilt for each intent, and
 * IntentService handles intents one at a time on its worker thread.
 */
package com.samsung.sidi.carriermatch.datasync;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;
import com.samsung.sidi.carriermatch.providers.ContentProviderContactInfo;
import com.samsung.sidi.carriermatch.providers.ProjectionType;
import com.samsung.sidi.carriermatch.syncservice.SyncService;

import java.util.ArrayList;

public class SyncContactsService extends IntentService {
    /**
     * Filled by queueContact during a single onHandleIntent and applied at its end.
     */
    private ArrayList pendingOperations;                    

    public SyncContactsService() {
        super("SyncContactsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        CarrierUtils.logDebug("[SyncContactsService] onHandleIntent action: " + action);
        
        pendingOperations = new ArrayList();            
        
        if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACT_LIST".equals(action)) {
            Bundle b = intent.getExtras();
            boolean isSyncAll = false;
            if (b != null) {
                // With no extras, isSyncAll stays false and only selected contacts are queued.
                isSyncAll = b.getBoolean("extra_sync_all_contact_list");
            }
            ArrayList list = ContactList.getInstance().getContacts();
            // For sync-all, ContactList's own list is used directly, not a copy.
            ArrayList qlist = list;
            if (!isSyncAll) {
                qlist = new ArrayList();
                for (Object obj: list) {
                    ContactRecord c = (ContactRecord) obj;
                    if (c.isSelected()) {
                        qlist.add(c);
                    }
                }
            }
            
            Intent intentInProgress = new Intent("com.samsung.sidi.carriermatch.action.SYNC_FROM_UI_IN_PROGRESS");
            // The UI is told that a sync is in progress before any operation is built.
            CarrierMatch.getAppContext().sendBroadcast(intentInProgress);
            
            CarrierUtils.logDebug("Adding "+qlist.size()+" numbers to sync from Contact List");
            queueContacts(qlist);
            
        } else {
            // Every other action, including a null action, loads its records from the provider.
            queueContactsFromDb(action);
        }
        
        try {
            // When nothing was queued, no batch is applied and SyncService is not started. Only
            // the widget action gets a finished broadcast, since no sync will follow to send one.
            if(!pendingOperations.isEmpty()) {               
                try {
                    // A failed batch is only printed, and SyncService is still started below.
                    CarrierMatch.getAppContext().getContentResolver().applyBatch("com.samsung.sidi.carriermatch.providers", pendingOperations);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                // The network check comes after the rows are flagged, so a skipped sync leaves
                // them flagged for a later run.
                if (isNetworkAllowed(action)) {                    
                    Intent syncIntent = new Intent(CarrierMatch.getAppContext(), SyncService.class);
                    syncIntent.setAction(action);
                    CarrierMatch.getAppContext().startService(syncIntent);              
                }

            } else if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_WIDGET".equals(action)) {                
                Intent intentFinished = new Intent("com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_WIDGET");
                CarrierMatch.getAppContext().sendBroadcast(intentFinished);
            }
            
        } catch (CursorIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks user setting for network connectivity mode and returns true if sync can proceed
     * for the current network connectivity.
     * @param action the action of this service.
     * @return <code>true</code> if further operation is allowed in the current network
     *         connectivity mode; otherwise <code>false</code>.
     */
    private boolean isNetworkAllowed(String action) {
        // Only the auto-sync and contacts-observer actions are checked; every other action is
        // allowed. Mode "1", the default, accepts any connection; any other value calls
        // isSimNetworkConnected with argument 1.
        boolean ret = true;
        if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_AUTO_SYNC".equals(action) || 
            "com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACTS_DB_CHANGED_OBSERVER".equals(action)) {
            String syncMode = PreferenceHelper.getString(PreferenceManager.getDefaultSharedPreferences(CarrierMatch.getAppContext()), "autoSyncMode", "1");
            if (syncMode.equals("1")) {
                ret = CarrierUtils.isNetworkConnected(CarrierMatch.getAppContext());
            } else {
                ret = CarrierUtils.isSimNetworkConnected(CarrierMatch.getAppContext(), 1);
            }
            if (!ret)
                CarrierUtils.logDebug("[SyncContactsService] Sync skipped because of network mode check.");
        }
        return ret;
    }
    
    private void queueContacts(ArrayList contacts) {
        for (Object obj: contacts) {
            queueContact((ContactRecord)obj);
        }
    }
    
    private void queueContactsFromDb(String action) {
        ArrayList contacts = new ArrayList();        
        Cursor c = null;
        
        ContentResolver cr = CarrierMatch.getAppContext().getContentResolver();
        // The auto-sync and widget actions load the autosync set; all other actions load only rows
        // changed since they were last synced.
        if ("com.samsung.sidi.carriermatch.action.START_SYNC_BY_AUTO_SYNC".equals(action) || "com.samsung.sidi.carriermatch.action.START_SYNC_BY_WIDGET".equals(action)) {
            c = cr.query(ContentProviderContactInfo.loadContactsAutosyncUri, ContentProviderContactInfo.contactColumns, null, null, null);            
        } else {
            c = cr.query(ContentProviderContactInfo.loadContactsChangedToSyncUri, ContentProviderContactInfo.contactColumns, null, null, null);
        }
        // A null cursor leaves the list empty. The cursor is closed once its rows have been
        // converted.
        if (c != null) {
            contacts = ContentProviderContactInfo.getNumberListFromCursor(c, ProjectionType.PROJECTION_TYPE_CONTACTS_TO_SYNC);                            
            c.close();
        }
        queueContacts(contacts);
    }
    
    private void queueContact(ContactRecord row) {
        // An existing row gets only its label and sync flag updated; its carrier code and phone
        // type are left as they are.
        if (row.getLocalId() != -1L) {
            pendingOperations.add(ContentProviderOperation.newUpdate(ContentProviderCarrierInfo.AUTHORITY_URI).
                    withSelection("id=?", new String[] {Long.toString(row.getLocalId())}).withValue("label_text", row.getExtraInfo()).
                    withValue("flag_sync", 1).build());
        } else {
            // A record with no provider row is inserted with all its fields and flag_sync 1.
            pendingOperations.add(ContentProviderOperation.newInsert(ContentProviderCarrierInfo.INSERT_CARRIER_INFO_URI).
                    withValue("id_number", row.getRowId()).withValue("label_text", row.getExtraInfo()).
                    withValue("carrier_code", row.getCarrierCode()).withValue("phone_type", row.getPhoneType().getCode()).
                    withValue("number_plain", row.getNormalizedNumber()).withValue("contact_id", row.getContactId()).
                    withValue("flag_sync", 1).withValue("account_type", row.getAccountType()).
                    withValue("last_carrier_code_used_to_dial", row.getLastDialedCarrierCode()).build());
        }
        
    }
}
