/*
 * Runs when the auto sync alarm fires and starts a contacts sync if carrier match and auto sync
 * are both enabled; an autoSync value of "0" means auto sync is off. When no retry is pending,
 * meaning syncRetryCount is 0, it first records the next due date as now plus the interval times
 * SyncSettings.autoSyncUnit. Then it starts SyncContactsService with the auto sync action.
 * AutoSyncReceiver also calls setDueDate, so both classes write the same due-date key.
 */
package com.samsung.sidi.carriermatch.autosync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.datasync.SyncContactsService;

import java.text.DateFormat;
import java.util.Date;

public class AutoSync extends IntentService
{
    public AutoSync()
    {
        // The name passed to super labels the IntentService worker thread.
        super("Contacts - Carrier Match Auto Sync Service");
    }

    /*
      Runs in a dedicated Thread.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences prefs = PreferenceHelper.getDefaultSharedPreferences(
                this.getApplicationContext());

        // Check that feature and auto sync is enabled
        if(PreferenceHelper.getBoolean(prefs, "useCarrierMatch", true) &&
                !PreferenceHelper.getString(prefs, "autoSync",
                    SyncSettings.defaultAutoSyncInterval).equals("0"))
        {
            // Retry count is zero: record the due date of the next auto sync run
            if(PreferenceHelper.getInt(prefs, "syncRetryCount", 0) == 0)
            {
                // The interval is stored as a string setting and is parsed here into a count of
                // autoSyncUnit spans.
                int autoSyncInterval = Integer.valueOf(
                            PreferenceHelper.getString(
                                    prefs, "autoSync",
                                    SyncSettings.defaultAutoSyncInterval));

                scheduleAutoSync(this.getApplicationContext(), autoSyncInterval);
            }

            // The sync starts whether or not a retry is pending; only the due-date update is
            // skipped while retries run.
            startSyncService();
        }
    }

    private void scheduleAutoSync(Context context, int autoSyncInterval)
    {
        // For example, an interval of 2 gives a due date two autoSyncUnit spans after the current
        // time.
        long fromTime = System.currentTimeMillis() +
                autoSyncInterval * SyncSettings.autoSyncUnit;
        setDueDate(context, fromTime);
    }

    /**
     * Stores the given epoch-millisecond time under key_autosync_due_date in the auto sync
     * preferences, not the default ones, and logs it in the local date-time format;
     * AutoSyncReceiver reads this key on boot as the first alarm time.
     */
    public static void setDueDate(Context context, long date)
    {
        PreferenceHelper.putLong(PreferenceHelper.getAutoSyncSharedPreferences(context),
                "key_autosync_due_date", date);

        CarrierUtils.logDebug("Due date for auto sync set to: "
                + DateFormat.getDateTimeInstance().format(new Date(date)));
    }

    private void startSyncService()
    {
        // startService only delivers the intent; this service does not wait for the sync to
        // finish.
        Intent intent = new Intent(CarrierMatch.getAppContext(), SyncContactsService.class);
        intent.setAction("com.samsung.sidi.carriermatch.action.START_SYNC_BY_AUTO_SYNC");
        CarrierMatch.getAppContext().startService(intent);
    }
}
