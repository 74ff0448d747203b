/*
 * Closes the contact match popup and applies the new phone number with the flag true, without
 * saving preferences.
 */
package com.samsung.sidi.carriermatch.activities;

class PopupContactMatchFinishTask implements Runnable
{
    final PopupContactMatchActivity activity;

    PopupContactMatchFinishTask(PopupContactMatchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
        activity.applyMatch(activity.newPhoneNumber, true);
    }
}
