/*
 * Forwards the negative button of the auto sync dialog to the fragment's callback as onDeclined,
 * the same call the back key reports.
 */
package com.samsung.sidi.carriermatch.autosync;

import android.content.DialogInterface;

class AutoSyncDialogDeclineListener implements DialogInterface.OnClickListener
{
	final AutoSyncDialogFragment fragment;
	
	AutoSyncDialogDeclineListener( AutoSyncDialogFragment autoSyncDialogFragment )
	{
		this.fragment = autoSyncDialogFragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.fragment.listener.onDeclined();
	}		
}
