/*
 * Runs after a carrier lookup. It dismisses the progress dialog, shows a short error toast when
 * the stored carrier info is not valid, and refreshes the carrier label in every case.
 */
package com.samsung.sidi.carriermatch.activities;

import android.widget.Toast;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

class CarrierInfoResultHandler implements Runnable {

  final CarrierSearch searchActivity;

  CarrierInfoResultHandler(CarrierSearch activity) {
    searchActivity = activity;
  }

  public void run() {
    // The dialog closes first, whether or not the lookup worked. carrierInfo must be non-null by
    // now, because isValid is called on it next.
    searchActivity.progressDialog.dismiss();

    // check lookup result
    if (searchActivity.carrierInfo.isValid()) {
      CarrierUtils.logDebug("Carrier info found!");
      searchActivity.updateCarrierLabel();
    } else { // not successful updated - service error
      CarrierUtils.logDebug("Carrier info unsuccessful updated - service error");
      String message = searchActivity.getString(R.string.generic_search_error);
      Toast.makeText(searchActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    // update field
    searchActivity.updateCarrierLabel();
  }
}
