/*
 * Dialog button handler that finishes the given StarterActivity, whichever button was pressed.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class StarterFinishClickListener implements DialogInterface.OnClickListener {

  final StarterActivity activity;

  StarterFinishClickListener(StarterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }

}
