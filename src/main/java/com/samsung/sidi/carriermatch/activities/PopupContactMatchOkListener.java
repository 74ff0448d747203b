/*
 * Handles the OK button of the contact match popup: it closes the activity, saves preferences,
 * then applies the new phone number with the flag true.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class PopupContactMatchOkListener implements DialogInterface.OnClickListener
{
    final PopupContactMatchActivity activity;

    PopupContactMatchOkListener(PopupContactMatchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
        activity.savePreferences();
        activity.applyMatch(activity.newPhoneNumber, true);
    }
}
