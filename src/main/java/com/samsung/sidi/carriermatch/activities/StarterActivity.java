/*
 * Entry screen that continues only when Build.MANUFACTURER equals samsung, ignoring case. On other
 * devices it shows a dialog whose OK button or dismissal finishes the activity. On supported
 * devices it opens either the first-run help wizard or, after starting contact observation,
 * ContactList. It finishes itself when that activity returns.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.contactsync.ContactSyncManager;
import com.samsung.sidi.carriermatch.helpwizard.HelpWizardPagerFirstRun;

public class StarterActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isSamsungDevice()) {
      startNextActivity();
    } else {
      showIncompatibleDialog();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result from either launched activity finishes this one, whatever the request code.
    finish();
  }

  private void startNextActivity() {
    SharedPreferences sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(this);
    // firstTime defaults to true, so the wizard opens until that preference is stored as false.
    boolean isFirstTime = PreferenceHelper.getBoolean(sharedPreferences, "firstTime", true);

    if (isFirstTime) {
      startActivityForResult(new Intent(this, HelpWizardPagerFirstRun.class), 0);
    } else {
      // Observation starts before ContactList opens. The first-run path does not start it here.
      ContactSyncManager.getInstance().startObserving();

      startActivityForResult(new Intent(this, ContactList.class), 1);
    }
  }

  private boolean isSamsungDevice() {
    return Build.MANUFACTURER.equalsIgnoreCase("samsung");
  }

  private void showIncompatibleDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(
        getResources().getString(R.string.popup_incompatible_message, getResources().getString(R.string.app_name)))
        .setTitle(R.string.popup_incompatible_title);
    builder.setPositiveButton(R.string.popup_ok, new StarterFinishClickListener(this));

    builder.setIcon(R.drawable.ic_alerts_and_states_warning);

    AlertDialog dialog = builder.create();
    // Touching outside does not close the dialog, but any dismissal still finishes the activity
    // through the dismiss listener.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnDismissListener(new StarterFinishDismissListener(this));

    dialog.show();
  }

}
