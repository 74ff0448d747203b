/*
 * Dialog button handler that turns off the share popup the same way as the confirm handler and
 * closes the dialog. It then opens FacebookActivity with isStatisticsPost set to true.
 */
package com.samsung.sidi.carriermatch.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.samsung.sidi.carriermatch.social.FacebookActivity;

class CheckBoxFacebookClickListener implements DialogInterface.OnClickListener {

  final ContactList contactList;
  final CheckBox checkBox;

  CheckBoxFacebookClickListener(ContactList contactList, CheckBox checkBox) {
    this.contactList = contactList;
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ContactList.disableSharePopup(checkBox);
    dialog.dismiss();
    // The contact list activity is the Intent's context, so FacebookActivity starts on top of it.
    Intent intent = new Intent(contactList, FacebookActivity.class);
    intent.putExtra("isStatisticsPost", true);
    contactList.startActivity(intent);
  }
}
