/*
 * Receives the app's sync broadcasts for ContactList. Any of the three finished-sync actions
 * stores the SyncResult extra in pendingSync and applies it. The in-progress action clears
 * listReady, which makes the search and long-press listeners ignore input.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.sidi.carriermatch.datasync.SyncResult;

class SyncResultReceiver extends BroadcastReceiver {

  final ContactList contactList;

  SyncResultReceiver(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    if ("com.samsung.sidi.carriermatch.action.FINISHED_SYNC".equals(intent.getAction())
        || "com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_CONTACT_LIST".equals(intent.getAction())
        || "com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_WIDGET".equals(intent.getAction())) {

      contactList.pendingSync = (SyncResult) intent.getSerializableExtra("sync_result");

      // True only for the contact-list action. Widget and general finish actions pass false.
      final boolean syncedFromContactList =
          "com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_CONTACT_LIST".equals(intent.getAction());
      contactList.applyPendingSync(syncedFromContactList);

    } else if ("com.samsung.sidi.carriermatch.action.SYNC_FROM_UI_IN_PROGRESS".equals(intent.getAction())) {
      contactList.listReady = false;
    }
  }
};
