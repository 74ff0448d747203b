/*
 * Summarizes one sync run as the map of changed numbers plus a status derived from the server's
 * response code. getMessage turns the two into the user-facing text that SyncNotifier shows.
 * Serializable lets the object go wherever a Serializable value is accepted.
 */
package com.samsung.sidi.carriermatch.datasync;

import android.content.Context;

import com.samsung.sidi.carriermatch.R;

import java.io.Serializable;
import java.util.HashMap;

public class SyncResult implements Serializable {
    /**
     * The constructor overwrites this initializer with the caller's map object itself, so
     * ContactSyncer's carrierChanges and this field are the same map.
     */
    private HashMap changedNumbers = new HashMap();
    private SyncResultStatus status;
    
    public SyncResult(int responseCode, HashMap changedNumbers) {
        this.changedNumbers = changedNumbers;
        this.status = statusFromCode(responseCode);
    }
    
    public int getChangedCount() {
        return changedNumbers.size();
    }
    
    public HashMap getChangedNumbers() {
        return changedNumbers;
    }
    
    public boolean isSuccess() {
        return status == SyncResultStatus.SYNC_RESULT_STATUS_SUCCESS;
    }

    /**
     * Both error statuses append the same "may not have been updated" note. Success with changes
     * uses the plural resource; for example, 3 changes give the plural form with 3. An unknown
     * status gets the generic error.
     */
    public String getMessage(Context context) {
        String message = "";
        
        switch (status) {
        case SYNC_RESULT_STATUS_SERVICE_ERROR:
            message = context.getString(R.string.sync_service_error) + " - " + 
                context.getString(R.string.some_or_all_contacts_may_not_have_been_updated);
            break;
        case SYNC_RESULT_STATUS_SERVER_ERROR:
            message = context.getString(R.string.sync_server_error) + " - " + 
                context.getString(R.string.some_or_all_contacts_may_not_have_been_updated);
            break;
        case SYNC_RESULT_STATUS_SUCCESS:
            message = (getChangedCount() > 0)
                ? context.getResources().getQuantityString(R.plurals.sync_numbers_updated, 
                    getChangedCount(), getChangedCount())
                : context.getString(R.string.sync_no_phone_number_updated);
            break;
        case SYNC_RESULT_STATUS_UNKNOWN_ERROR:
        default:
            message = context.getString(R.string.sync_generic_error);
            break;
        }
        
        return message;
    }
    
    /**
     * 0 means success. The listed 5xx codes and 599 are server errors, and the 4xx codes plus 501,
     * 503, 505 and 510 are service errors. Any other code, such as 404 or 508, becomes an unknown
     * error.
     */
    private SyncResultStatus statusFromCode (int code) {
        SyncResultStatus status = SyncResultStatus.SYNC_RESULT_STATUS_UNKNOWN_ERROR;
        switch (code) {
        case 0:
            status = SyncResultStatus.SYNC_RESULT_STATUS_SUCCESS;
            break;
        case 500:
        case 502:
        case 504:
        case 506:
        case 507:
        case 509:
        case 599:
            status = SyncResultStatus.SYNC_RESULT_STATUS_SERVER_ERROR;
            break;
        case 400:
        case 401:
        case 403:
        case 499:
        case 501:
        case 503:
        case 505:
        case 510:
            status = SyncResultStatus.SYNC_RESULT_STATUS_SERVICE_ERROR;
            break;
        }
        
        return status;
    }
}
