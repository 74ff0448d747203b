/*
 * Handles the negative button of the suggest SIM dialog: it cancels the countdown timer, then
 * finishes the activity without applying any SIM.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class PopupSuggestSimNegativeListener implements DialogInterface.OnClickListener
{
    final PopupSuggestSimActivity activity;

    PopupSuggestSimNegativeListener(PopupSuggestSimActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.countDownTimer.cancel();
        activity.finish();
    }
}
