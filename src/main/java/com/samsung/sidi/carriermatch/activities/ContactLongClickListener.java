/*
 * Long press on a contact row that refreshes the buttons and then switches ContactList into
 * selection mode, but only once the list is ready.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;
import android.widget.AdapterView;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {

  final ContactList contactList;

  ContactLongClickListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // enter selection mode
    if (contactList.listReady) {
      contactList.updateButtons();
      contactList.setSelectionMode(true);
    }

    // Returning false leaves the long press unconsumed.
    return false;
  }
}
