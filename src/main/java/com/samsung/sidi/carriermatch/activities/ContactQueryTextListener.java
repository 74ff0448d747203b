/*
 * Search box listener that filters the shared contact adapter as the query changes. It hands
 * ContactFilterListener the job of restoring checked rows when filtering ends.
 */
package com.samsung.sidi.carriermatch.activities;

import android.widget.Filter;
import android.widget.SearchView;

class ContactQueryTextListener implements SearchView.OnQueryTextListener {

  final ContactList contactList;

  ContactQueryTextListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // While a sync from the UI is running, listReady is false, so typing is ignored and returning
    // false leaves the change to the SearchView.
    if (!contactList.listReady) {
      return false;
    }
    contactList.searchQuery = query;

    Filter.FilterListener listener = new ContactFilterListener(this);
    ContactList.contactAdapter.getFilter().filter(query, listener);

    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting adds nothing; returning false keeps the default handling.
    return false;
  }

}
