/*
 * Closes the HelpSubtitlePage it was built with whenever the view it listens to is clicked.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final HelpSubtitlePage page;

    FinishClickListener(HelpSubtitlePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.finish();
    }

}
