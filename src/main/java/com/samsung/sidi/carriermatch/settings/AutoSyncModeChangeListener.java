/*
 * Stores a newly chosen auto sync mode on the fragment's list preference and refreshes its
 * summary: "1" reads as Wi-Fi and data, and any other value as Wi-Fi only.
 */
package com.samsung.sidi.carriermatch.settings;

import android.preference.Preference;

class AutoSyncModeChangeListener implements Preference.OnPreferenceChangeListener {
    final CarrierMatchSettingsFragment settingsFragment;

    AutoSyncModeChangeListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        this.settingsFragment.autoSyncModePref.setValue(newValue.toString());
        this.settingsFragment.autoSyncModePref.setSummary(this.settingsFragment.getAutoSyncModeSummary());
        return true;
    }
}
