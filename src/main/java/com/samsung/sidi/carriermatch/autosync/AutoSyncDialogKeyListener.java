package com.samsung.sidi.carriermatch.autosync;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AutoSyncDialogKeyListener implements DialogInterface.OnKeyListener
{
    final AutoSyncDialogFragment fragment;

    AutoSyncDialogKeyListener(AutoSyncDialogFragment autoSyncDialogFragment)
    {
        this.fragment = autoSyncDialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Back is reported the same way as the decline button, once per press (on its release).
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            this.fragment.listener.onDeclined();

        // Returning false leaves the key to the dialog, so back still dismisses it.
        return false;
    }
}
