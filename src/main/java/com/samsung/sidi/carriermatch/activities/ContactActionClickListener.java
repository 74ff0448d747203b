package com.samsung.sidi.carriermatch.activities;

import android.view.View;

/**
 * Runs the current contact action on the selection.
 */
class ContactActionClickListener implements View.OnClickListener {

  final ContactList contactList;

  ContactActionClickListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onClick(View v) {
    contactList.syncSelectedContacts();
  }
}
