/*
 * Dialog button handler whose click only dismisses the dialog it belongs to, for any button index.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

  final ContactList contactList;

  DialogDismissListener(ContactList contactList) {
    this.contactList = contactList;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
