/*
 * Shows a dialog asking the user to accept or decline auto sync, with a skip checkbox under the
 * message. The accept button, the decline button and the back key each go through a small listener
 * class that reads this fragment's listener and skipCheckBox fields. The callback comes from the
 * constructor or, when none was given, from the target fragment when the fragment is attached.
 */
package com.samsung.sidi.carriermatch.autosync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.sidi.carriermatch.R;

public class AutoSyncDialogFragment extends DialogFragment
{
    /**
     * Receives onAccepted and onDeclined; the button and key listeners call it directly, so it
     * must be set before the user can press anything.
     */
    AutoSyncDialogCallback listener;
    /**
     * Assigned in onCreateDialog; the accept listener reads its checked state at click time.
     */
    public CheckBox skipCheckBox;

    /**
     * Used by the system when it restores the dialog; the callback is then its target fragment.
     */
    public AutoSyncDialogFragment()
    {
    }

    /**
     * Keeps the callback only in a field, not in the arguments, so a recreated fragment falls back
     * to its target fragment in onAttach.
     */
    public AutoSyncDialogFragment(AutoSyncDialogCallback listener)
    {
        this.listener = listener;
    }
    
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the target does not implement
        // AutoSyncDialogCallback; a null target leaves listener null.
        if (listener == null)
            listener = (AutoSyncDialogCallback) getTargetFragment();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated without a parent because setView attaches it to the dialog; if R.id.skip is
        // absent from the layout, skipCheckBox is null.
        View checkboxView = LayoutInflater.from(getActivity()).inflate(R.layout.checkbox, null);
        skipCheckBox = (CheckBox) checkboxView.findViewById(R.id.skip);

        // The key listener returns false, so back still gets its default dialog handling after it
        // reports the decline.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.auto_sync)
            .setMessage(getString(R.string.auto_sync_summary_disclaimer))
            .setView(checkboxView)
            .setNegativeButton(R.string.carrier_match_decline,
                        new AutoSyncDialogDeclineListener(this))
            .setPositiveButton(
                    R.string.carrier_match_accept, new AutoSyncDialogAcceptListener(this))
            .setOnKeyListener(new AutoSyncDialogKeyListener(this))
            .create();

        return dialog;
    }
}
