/*
 * Finishes the given StarterActivity whenever the dialog it is attached to is dismissed, for any
 * reason.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class StarterFinishDismissListener implements DialogInterface.OnDismissListener {

  final StarterActivity activity;

  StarterFinishDismissListener(StarterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.finish();
  }

}
