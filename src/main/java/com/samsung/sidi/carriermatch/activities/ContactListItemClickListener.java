/*
 * Forwards each tapped row of an adapter view to contactList.selectDrawerItem, passing only its
 * position; the view and row id are ignored.
 */
package com.samsung.sidi.carriermatch.activities;

import android.view.View;
import android.widget.AdapterView;

class ContactListItemClickListener implements AdapterView.OnItemClickListener
{
    final ContactList contactList;

    ContactListItemClickListener(ContactList contactList)
    {
        this.contactList = contactList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        contactList.selectDrawerItem(position);
    }
}
