/*
 * Re-arms the repeating auto sync alarm on boot and whenever the auto sync setting changes. Each
 * broadcast first cancels both alarms that target AutoSync, with request codes 1001 and 1002, and
 * resets syncRetryCount. It stops there if carrier match is off or the interval is "0". On boot
 * the alarm restarts from the stored due date; on a setting change it starts one interval from
 * now. scheduleRepeating arms the alarm and records its start as the new due date through
 * AutoSync.setDueDate.
 */
package com.samsung.sidi.carriermatch.autosync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;

import java.text.DateFormat;
import java.util.Date;

public class AutoSyncReceiver extends BroadcastReceiver
{
    /*
      Makes sure prior auto sync jobs are cancelled, then delegates to schedule repeating auto sync
      jobs if applicable.

      Runs on the main thread - no heavy work.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancel existing auto sync jobs
        Intent job = new Intent(context, AutoSync.class);
        // PendingIntent matching ignores extras, so an intent with the same component and request
        // code matches the alarm set earlier and cancels it; this same object is later passed to
        // setRepeating.
        PendingIntent autoSyncPendingIntent = PendingIntent.getService(context,
                1001, job, 0);
        am.cancel(autoSyncPendingIntent);

        // Cancel retry job for sync too
        job = new Intent(context, AutoSync.class);
        // Request code 1002 yields a separate PendingIntent for the same service, so this second
        // alarm is cancelled on its own.
        PendingIntent retryPendingIntent = PendingIntent.getService(context,
                1002, job, 0);
        am.cancel(retryPendingIntent);

        SharedPreferences prefs = PreferenceHelper.getDefaultSharedPreferences(context);
        // With the count reset, the next AutoSync run records a fresh due date before it syncs.
        PreferenceHelper.putInt(prefs, "syncRetryCount", 0);

        // Check that feature and auto sync is enabled
        if(prefs.getBoolean("useCarrierMatch", true) &&
                !prefs.getString("autoSync",
                    SyncSettings.defaultAutoSyncInterval).equals("0"))
        {
            // Boot
            if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            {
                // The value is 0L when no due date was stored; an alarm whose start is 0 or any
                // past time fires at once, so a due date missed while the device was off triggers
                // a sync soon after boot.
                long startFrom = PreferenceHelper.getLong(
                        PreferenceHelper.getAutoSyncSharedPreferences(context),
                        "key_autosync_due_date", 0L);

                int autoSyncInterval = Integer.valueOf(prefs.getString("autoSync",
                        SyncSettings.defaultAutoSyncInterval));

                CarrierUtils.logDebug("Boot completed. Re-scheduling auto sync...");

                scheduleRepeating(context, startFrom, autoSyncInterval, am, autoSyncPendingIntent);
            }
            else if("com.samsung.sidi.carriermatch.action.AUTO_SYNC_PREF_CHANGED".equals(intent.getAction()))
            {
                // The new interval comes from the extra, not from the preferences; a missing extra
                // reads as 0, and nothing is scheduled, which leaves both alarms cancelled.
                int autoSyncInterval = intent.getIntExtra("auto_sync_pref_value", 0);

                if(autoSyncInterval > 0)
                {
                    CarrierUtils.logDebug(
                            "Auto sync interval was changed. Scheduling auto sync...");

                    // Schedule auto sync to start after the interval
                    long startFrom = System.currentTimeMillis() +
                            autoSyncInterval * SyncSettings.autoSyncUnit;

                    // For example, an interval of 4 makes the first run fall four autoSyncUnit
                    // spans from now, then every four spans after that.
                    scheduleRepeating(context, startFrom, autoSyncInterval, am, autoSyncPendingIntent);
                }
            }
        }
    }

    private void scheduleRepeating(Context context, long startFrom, int repeatInterval,
                                   AlarmManager am, PendingIntent autoSyncPendingIntent)
    {
        // RTC_WAKEUP uses wall-clock time and wakes the device; setRepeating replaces any alarm
        // already set with the same PendingIntent.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startFrom,
                repeatInterval * SyncSettings.autoSyncUnit, autoSyncPendingIntent);

        CarrierUtils.logDebug("Auto sync scheduled to " + repeatInterval + " " +
                SyncSettings.autoSyncUnitName + " interval, starting at " +
                DateFormat.getDateTimeInstance().format(new Date(startFrom)));

        // Saving startFrom as the due date lets the next boot resume the schedule from this point.
        AutoSync.setDueDate(context, startFrom);
    }
}
