package com.samsung.sidi.carriermatch.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Starts a carrier search when the keyboard's search action is pressed.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
  final CarrierSearch searchActivity;

  SearchEditorActionListener(CarrierSearch activity) {
    searchActivity = activity;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      searchActivity.searchCarrier();

      return true;
    }

    // Other actions are not consumed, so the default editor handling still applies.
    return false;
  }

}
