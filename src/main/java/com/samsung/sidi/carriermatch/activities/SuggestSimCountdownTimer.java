/*
 * Example with seconds 3: remainingSeconds starts at 4, so the first tick writes 3s to counterView
 * and each later tick one second less.
 */
package com.samsung.sidi.carriermatch.activities;

import android.os.CountDownTimer;

/**
 * Counts down on the dialog label and, when time runs out, selects the suggested SIM.
 */
class SuggestSimCountdownTimer extends CountDownTimer {

  final PopupSuggestSimActivity activity;
  final int seconds;
  int remainingSeconds;

  SuggestSimCountdownTimer(PopupSuggestSimActivity activity, long millisInFuture, long countDownInterval, int seconds) {
    super(millisInFuture, countDownInterval);

    this.activity = activity;
    this.seconds = seconds;
    this.remainingSeconds = seconds + 1;
  }

  public void onTick(long millisUntilFinished) {
    remainingSeconds--;

    activity.counterView.setText(remainingSeconds + "s");
  }

  public void onFinish() {
    // When time runs out, suggestSimId is selected through onSimSelected, which also dismisses the
    // dialog and dials.
    activity.dialog.dismiss();
    activity.onSimSelected(activity.suggestSimId);
  }
}
