/*
 * Applies a list of content provider operations as one batch, through the content resolver of the
 * given contact provider's context, against the authority named in run. It is handed to a new
 * Thread, so the batch runs apart from the query that built it.
 */
package com.samsung.sidi.carriermatch.providers;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

import java.util.ArrayList;

class BatchOperationRunnable implements Runnable {

    final ContentProviderContactInfo provider;
    ArrayList operations = null;

    public BatchOperationRunnable(ContentProviderContactInfo contentProviderContactInfo, ArrayList ops) {
        this.provider = contentProviderContactInfo;
        this.operations = ops;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            provider.getContext().getContentResolver()
                    .applyBatch("com.samsung.sidi.carriermatch.providers", operations);
        } catch (RemoteException e) {
            // Failures are only printed and logged, and nothing is rethrown, so the thread ends
            // quietly and the caller is never told.
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Remove carrier info");
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            CarrierUtils.logDebug("DataBase error - Remove carrier info");
        }
    }

}
