package com.samsung.sidi.carriermatch.autosync;

import android.content.DialogInterface;

class AutoSyncDialogAcceptListener implements DialogInterface.OnClickListener {
	final AutoSyncDialogFragment dialog;
	
	AutoSyncDialogAcceptListener( AutoSyncDialogFragment autoSyncDialogFragment )
	{
		this.dialog = autoSyncDialogFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A reminder is requested only when the skip box is left unchecked.
		this.dialog.listener.onAccepted(
				!this.dialog.skipCheckBox.isChecked());
	}
}
