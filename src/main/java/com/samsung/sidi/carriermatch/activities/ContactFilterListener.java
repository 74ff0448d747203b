/*
 * Runs when the adapter's filter finishes. It rebuilds the list's checked rows and
 * ContactList.selectedCount from each visible record's isSelected flag, because row positions
 * change after filtering. It then refreshes the buttons.
 */
package com.samsung.sidi.carriermatch.activities;

import android.widget.Filter;

import com.samsung.sidi.carriermatch.model.ContactRecord;

class ContactFilterListener implements Filter.FilterListener {

  final ContactQueryTextListener queryListener;

  ContactFilterListener(ContactQueryTextListener queryListener) {
    this.queryListener = queryListener;
  }

  public void onFilterComplete(int count) {
    // The count is reset first so that it covers only the filtered rows. For example, three
    // selected records with one of them visible give 1.
    queryListener.contactList.selectedCount = 0;
    
    for (int i = 0; i < ContactList.contactAdapter.getCount(); i++) {
      ContactRecord contact = (ContactRecord) ContactList.contactAdapter.getItem(i);
      queryListener.contactList.getListView().setItemChecked(i, contact.isSelected());
      
      if (contact.isSelected()) {
        queryListener.contactList.selectedCount++;
      }
    }

    queryListener.contactList.updateButtons();
  }
}
