/*
 * Click listener for the second SIM option view; it reports index 1 to the activity's
 * onSimSelected.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;

class PopupSuggestSimSecondOptionListener implements View.OnClickListener
{
    final PopupSuggestSimActivity activity;

    PopupSuggestSimSecondOptionListener(PopupSuggestSimActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onSimSelected(1);
    }
}
