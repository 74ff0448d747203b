/*
 * Handles the main "useCarrierMatch" switch. setChecked stores the new value first, which matters
 * because updatePreferenceStates reads that stored value to enable or disable the other settings.
 * Then ACTION_USE_CM_PREF_CHANGED is broadcast through the application context with no extras.
 */
package com.samsung.sidi.carriermatch.settings;

import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.samsung.sidi.carriermatch.CarrierMatch;

class UseCarrierMatchChangeListener
        implements Preference.OnPreferenceChangeListener {
    final CarrierMatchSettingsFragment settingsFragment;

    UseCarrierMatchChangeListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean useCM = (Boolean) newValue;
        if (useCM)
            ((SwitchPreference) preference).setChecked(true);
        else {
            ((SwitchPreference) preference).setChecked(false);
        }

        this.settingsFragment.updatePreferenceStates();
        Intent intent = new Intent("com.samsung.sidi.carriermatch.action.ACTION_USE_CM_PREF_CHANGED");
        CarrierMatch.getAppContext().sendBroadcast(intent);
        return true;
    }
}
