/*
 * Dialog button handler that turns off the share popup by passing its checkbox to
 * ContactList.disableSharePopup, then closes the dialog, whichever button was pressed.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxConfirmClickListener implements DialogInterface.OnClickListener {

  final ContactList contactList;
  final CheckBox checkBox;

  CheckBoxConfirmClickListener(ContactList contactList, CheckBox checkBox) {
    this.contactList = contactList;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ContactList.disableSharePopup(checkBox);
    dialog.dismiss();
  }
}
