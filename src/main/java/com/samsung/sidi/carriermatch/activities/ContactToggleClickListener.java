/*
 * Click handler that passes the opposite of ContactList.allSelected to setAllChecked, so each
 * click flips between checking and unchecking every row.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;

class ContactToggleClickListener implements View.OnClickListener {

  final ContactList contactList;

  ContactToggleClickListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onClick(View v) {
    contactList.setAllChecked(!contactList.allSelected);
  }
}
