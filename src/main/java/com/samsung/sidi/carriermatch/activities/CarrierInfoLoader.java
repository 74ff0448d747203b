/*
 * Looks up carrier info for the search activity's number and stores it in the activity's
 * carrierInfo field. It then posts the activity's labelUpdater to the UI thread, which sees the
 * new value because the field is written first.
 */
package com.samsung.sidi.carriermatch.activities;

import com.samsung.sidi.carriermatch.datasync.ContactSyncer;

class CarrierInfoLoader implements Runnable {

  final CarrierSearch searchActivity;

  CarrierInfoLoader(CarrierSearch activity) {
    searchActivity = activity;
  }

  public void run() {

    ContactSyncer contactSyncer = new ContactSyncer();
    searchActivity.carrierInfo = contactSyncer.lookupCarrier(searchActivity.number);
    searchActivity.runOnUiThread(searchActivity.labelUpdater);
  }

}
