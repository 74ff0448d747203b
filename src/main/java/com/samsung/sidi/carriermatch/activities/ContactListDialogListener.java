package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.model.ContactRecord;

/**
 * Maps the contact list dialog's item positions to actions on one contact; number, contactId,
 * lookupKey and contact are fixed when the dialog is built.
 */
class ContactListDialogListener implements DialogInterface.OnClickListener
{
    final ContactList contactList;
    final String number;
    final int contactId;
    final String lookupKey;
    final ContactRecord contact;

    ContactListDialogListener(ContactList contactList, String number, int contactId, String lookupKey,
                              ContactRecord contact)
    {
        this.contactList = contactList;
        this.number = number;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the tapped item index: 0 dial, 1 SMS, 2 open contact, 3 select contact; any other
        // index is ignored.
        switch(which)
        {
            case 0:
                CarrierUtils.dialNumberBypassingCarrierMatch(
                        number, contactList.getApplicationContext());
                break;
            case 1:
                CarrierUtils.sendSms(number, contactList.getApplicationContext());
                break;
            case 2:
                CarrierUtils.openContact(contactId, lookupKey, contactList.getApplicationContext());
                break;
            case 3:
                contactList.setContactSelected(contact, true);
                // Refresh after marking the contact so the list shows the new selection.
                contactList.refreshList();
                break;
        }
    }
}
