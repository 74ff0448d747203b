/*
 * The four outcomes of a sync run that SyncResult derives from a server code.
 */
package com.samsung.sidi.carriermatch.datasync;

public enum SyncResultStatus {
    SYNC_RESULT_STATUS_SUCCESS,
    SYNC_RESULT_STATUS_SERVICE_ERROR,
    SYNC_RESULT_STATUS_SERVER_ERROR,
    SYNC_RESULT_STATUS_UNKNOWN_ERROR;
}
