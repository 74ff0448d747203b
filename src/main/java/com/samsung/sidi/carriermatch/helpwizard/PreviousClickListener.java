/*
 * Handles the wizard's Back button, moving one page toward page 0 and doing nothing once page 0 is
 * reached.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.view.View;
import android.widget.Button;

import com.samsung.sidi.carriermatch.R;

class PreviousClickListener implements View.OnClickListener {
    final HelpWizardActivity activity;

    PreviousClickListener(HelpWizardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaving page 1 lands on page 0, so Back is hidden before the move.
        if (activity.currentPage == 1) {
            activity.previousButton.setVisibility(Button.GONE);
        }

        if (activity.currentPage > 0) {
            if (!activity.nextButton.getText().toString().contentEquals(""))
            {
                // Any earlier page is before the last one, so a Finish label is reset to Next.
                activity.nextButton.setText(R.string.next);
            }
            activity.currentPage--;
            activity.showPage(activity.currentPage);
        }
    }

}
