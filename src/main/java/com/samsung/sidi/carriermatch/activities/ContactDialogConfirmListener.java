/*
 * Dialog button handler that calls ContactList.syncAllContacts for whatever button index it
 * receives. It does not dismiss the dialog itself.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

/**
 * The confirm button syncs all contacts.
 */
class ContactDialogConfirmListener implements DialogInterface.OnClickListener {

  final ContactList contactList;

  ContactDialogConfirmListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    contactList.syncAllContacts();
  }
}
