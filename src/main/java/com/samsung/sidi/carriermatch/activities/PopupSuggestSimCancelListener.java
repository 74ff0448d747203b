/*
 * On dialog cancel, stops the suggest SIM activity's countdown timer before finishing it, so no
 * pending tick or finish callback runs afterwards.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class PopupSuggestSimCancelListener implements DialogInterface.OnCancelListener
{
    final PopupSuggestSimActivity activity;

    PopupSuggestSimCancelListener(PopupSuggestSimActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.countDownTimer.cancel();
        activity.finish();
    }
}
