/*
 * Click listener that forwards each click to AreaCodeFragment.onAutoSyncToggled with the clicked
 * view.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.view.View;

class SyncToggleListener implements View.OnClickListener {
  final AreaCodeFragment fragment;

  SyncToggleListener(AreaCodeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.onAutoSyncToggled(view);
  }
}
