/*
 * Receives the auto sync dialog's outcome: a decline, or an accept with a reminder flag.
 */
package com.samsung.sidi.carriermatch.autosync;

public interface AutoSyncDialogCallback
{
    void onDeclined();
    void onAccepted(boolean showReminder);
}
