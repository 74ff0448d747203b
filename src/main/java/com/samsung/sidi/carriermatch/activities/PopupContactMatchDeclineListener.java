/*
 * Handles the decline button of the contact match popup: it closes the activity, unchecks the
 * feature checkbox, saves preferences, then applies the original number with the flag false.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class PopupContactMatchDeclineListener implements DialogInterface.OnClickListener
{
    final PopupContactMatchActivity activity;

    PopupContactMatchDeclineListener(PopupContactMatchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
        activity.enableFeatureCheckBox.setChecked(false);
        activity.savePreferences();
        activity.applyMatch(activity.originalPhoneNumber, false);
    }
}
