/*
 * Dialog button handler whose click only dismisses its dialog, whichever button was pressed.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {

  final ContactList contactList;

  DialogCloseListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
