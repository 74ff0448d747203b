/*
 * Closes the suggest SIM popup and applies the suggested SIM; the second argument is true only
 * when the suggestion differs from the current SIM.
 */
package com.samsung.sidi.carriermatch.activities;

class PopupSuggestSimFinishTask implements Runnable
{
    final PopupSuggestSimActivity activity;

    PopupSuggestSimFinishTask(PopupSuggestSimActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.finish();
        activity.applySimSelection(activity.suggestSimId,
                activity.currentSimId != activity.suggestSimId);
    }
}
