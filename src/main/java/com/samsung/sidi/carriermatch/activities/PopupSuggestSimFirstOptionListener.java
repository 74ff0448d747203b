/*
 * Click listener for the first SIM option view; it reports index 0 to the activity's
 * onSimSelected.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;

class PopupSuggestSimFirstOptionListener implements View.OnClickListener
{
    final PopupSuggestSimActivity activity;

    PopupSuggestSimFirstOptionListener(PopupSuggestSimActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onSimSelected(0);
    }
}
