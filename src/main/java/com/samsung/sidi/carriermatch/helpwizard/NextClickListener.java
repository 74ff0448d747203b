/*
 * Handles the wizard's Next button. Before the last page it advances currentPage by one and shows
 * that page. On the last page it either launches DisclaimerActivity for a result (first run) or
 * finishes the activity.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.activities.DisclaimerActivity;

class NextClickListener implements View.OnClickListener {
    final HelpWizardActivity activity;

    NextClickListener(HelpWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentPage == activity.lastPage) {
            if (activity.firstTime) {
                    // Request code 0 is not checked. HelpWizardActivity.onActivityResult finishes
                    // the wizard on any result.
                    activity.startActivityForResult(new Intent(v.getContext(), DisclaimerActivity.class
                                                            ).putExtra("is_first_exec", true), 0);
            }
            else {
                    activity.finish();
            }
        } else {
            // Outside the first run, stepping from the second-to-last page relabels the button
            // Finish before moving. With lastPage 4 this happens on the click from page 3. On a
            // first run the label is left unchanged.
            if (!activity.firstTime && (activity.currentPage == (activity.lastPage - 1))) {
                // first time getting Finish button. Otherwise we leave the same
                // we've getting previously
                if (!activity.nextButton.getText().toString().contentEquals("")) {
                    activity.nextButton.setText(R.string.finish);
                }
            }

            // After this click currentPage is at least 1, so Back must be shown.
            activity.previousButton.setVisibility(Button.VISIBLE);

            activity.currentPage++;

            activity.showPage(activity.currentPage);
        }
    }
}
