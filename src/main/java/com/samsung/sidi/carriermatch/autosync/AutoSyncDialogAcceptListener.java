package com.samsung.sidi.carriermatch.autosync;

import android.content.DialogInterface;

/**
 * Reports the positive button to the fragment's callback; showReminder is the inverse of the skip
 * checkbox, so checking skip passes false.
 */
class AutoSyncDialogAcceptListener implements DialogInterface.OnClickListener {
	final AutoSyncDialogFragment fragment;
	
	AutoSyncDialogAcceptListener( AutoSyncDialogFragment autoSyncDialogFragment )
	{
		this.fragment = autoSyncDialogFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.fragment.listener.onAccepted(
				!this.fragment.skipCheckBox.isChecked());
	}
}
