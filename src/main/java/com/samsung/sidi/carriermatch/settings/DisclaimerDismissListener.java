/*
 * Click handler for the OK button of the settings help dialog; it dismisses the dialog it was
 * clicked in.
 */
package com.samsung.sidi.carriermatch.settings;

import android.content.DialogInterface;

class DisclaimerDismissListener
        implements DialogInterface.OnClickListener {
    final CarrierMatchSettingsFragment settingsFragment;

    DisclaimerDismissListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
