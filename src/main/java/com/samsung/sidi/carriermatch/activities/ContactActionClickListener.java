/*
 * Button click handler that passes the work to ContactList.syncSelectedContacts and ignores the
 * clicked view.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;

/**
 * Syncs the selected contacts.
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
