/*
 * Handles the share suggestion checkbox by writing the new checked state itself and then
 * broadcasting SHARE_PREF_CHANGED through the application context. The intent carries no extras,
 * so the new state exists only in the stored preference, which setChecked has already written
 * before the broadcast goes out.
 */
package com.samsung.sidi.carriermatch.settings;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.samsung.sidi.carriermatch.CarrierMatch;

class ShareSuggestChangeListener
        implements Preference.OnPreferenceChangeListener {
    final CarrierMatchSettingsFragment settingsFragment;

    ShareSuggestChangeListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean shareSuggest = (Boolean) newValue;
        if (shareSuggest)
            ((CheckBoxPreference) preference).setChecked(true);
        else {
            ((CheckBoxPreference) preference).setChecked(false);
        }

        Intent intent = new Intent("com.samsung.sidi.carriermatch.action.SHARE_PREF_CHANGED");
        CarrierMatch.getAppContext().sendBroadcast(intent);
        return true;
    }
}
