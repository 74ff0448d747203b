/*
 * Closes the contact match popup when its dialog is cancelled, without saving preferences or
 * applying any number.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class PopupContactMatchCancelListener implements DialogInterface.OnCancelListener
{
    final PopupContactMatchActivity activity;

    PopupContactMatchCancelListener(PopupContactMatchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
