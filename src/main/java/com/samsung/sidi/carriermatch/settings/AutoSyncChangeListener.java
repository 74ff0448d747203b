/*
 * Reacts to a new auto sync interval by storing it on the fragment's list preference at once. It
 * then either shows the disclaimer dialog, whose callbacks on the fragment finish the change, or
 * applies and broadcasts the value directly, and finally refreshes which settings are enabled.
 */
package com.samsung.sidi.carriermatch.settings;

import android.preference.Preference;

class AutoSyncChangeListener
        implements Preference.OnPreferenceChangeListener {
    final CarrierMatchSettingsFragment settingsFragment;

    AutoSyncChangeListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int newAutoSyncValue = Integer.valueOf(newValue.toString());
        // The current value is read before setValue overwrites it, because
        // shouldShowAutoSyncDisclaimer compares old against new. Both values must parse as
        // integers.
        int currentAutoSyncValue = Integer.valueOf(this.settingsFragment.autoSyncPref.getValue());

        this.settingsFragment.autoSyncPref.setValue(newValue.toString());

        if (this.settingsFragment.shouldShowAutoSyncDisclaimer(newAutoSyncValue, currentAutoSyncValue)) {
            this.settingsFragment.showAutoSyncDisclaimer();
        } else {
            this.settingsFragment.applyAutoSyncValue(this.settingsFragment.autoSyncPref.getValue());
        }

        this.settingsFragment.updatePreferenceStates();

        return true;
    }
}
