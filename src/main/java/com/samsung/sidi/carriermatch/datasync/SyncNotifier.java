/*
 * Shows sync progress and then the result through one notification with id 0. A single builder is
 * reused, so the result replaces the progress entry and keeps the title, tap target and
 * auto-cancel that showProgress set. showProgress must therefore be called before showResult.
 */
package com.samsung.sidi.carriermatch.datasync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.activities.ContactList;

public class SyncNotifier {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Context context;
    
    public SyncNotifier(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(context);
        this.context = context;
    }
    
    /**
     * Shows the result message in Notifications to inform completion of syncing.
     * @param result SyncResult object containing result information.
     */
    public void showResult(SyncResult result) {
        // On success the text comes from the result, which reports the changed count. Any failure
        // shows the same generic failure text whatever the status.
        if(result.isSuccess()){
            builder.setContentText(result.getMessage(context)).setSmallIcon(R.drawable.icn_notifications_logo_01);
        } else {
            builder.setContentText(context.getString(R.string.auto_sync_synchronization_failed)).setSmallIcon(R.drawable.ic_action_failed);
        }
        // The same id 0 as showProgress makes this replace the progress notification.
        notificationManager.notify(0, builder.build());       
    }
    
    /**
     * Shows a Notification icon to indicate syncing is in progress.
     */
    public void showProgress() {
        builder.setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(R.string.sync_synchronizing_contacts)).setSmallIcon(android.R.drawable.ic_popup_sync).setAutoCancel(true);
        Intent resultIntent = new Intent(context, ContactList.class);
        // A tap opens ContactList; request code 0 and flags 0 mean an existing matching
        // PendingIntent is reused.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(0, builder.build()); 
    }
}
