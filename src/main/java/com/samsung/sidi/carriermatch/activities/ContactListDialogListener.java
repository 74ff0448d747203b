package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.model.ContactRecord;

/**
 * Maps the contact list dialog's item positions to actions on one contact; number, slot, label and
 * match are fixed when the dialog is built.
 */
class ContactListDialogListener implements DialogInterface.OnClickListener
{
    final ContactList contactList;
    final String number;
    final int slot;
    final String label;
    final ContactRecord match;

    ContactListDialogListener(ContactList contactList, String number, int slot, String label,
                              ContactRecord match)
    {
        this.contactList = contactList;
        this.number = number;
        this.slot = slot;
        this.label = label;
        this.match = match;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the tapped item index: 0 dial, 1 SMS, 2 open contact, 3 select match; any other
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
                CarrierUtils.openContact(slot, label, contactList.getApplicationContext());
                break;
            case 3:
                contactList.setContactSelected(match, true);
                // Refresh after marking the match so the list shows the new selection.
                contactList.refreshList();
                break;
        }
    }
}
