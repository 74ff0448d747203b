/*
 * Handles the "sync_new_edited_contacts" checkbox. Checking it sets the box and starts contact
 * observation on the ContactSyncManager singleton; unchecking clears the box and stops
 * observation. Returning true lets the preference keep the new value as well.
 */
package com.samsung.sidi.carriermatch.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.samsung.sidi.carriermatch.contactsync.ContactSyncManager;

class SmartCspChangeListener implements Preference.OnPreferenceChangeListener {
    final CarrierMatchSettingsFragment settingsFragment;

    SmartCspChangeListener(CarrierMatchSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean syncNewEditedContacts = (Boolean) newValue;
        if (syncNewEditedContacts) {
            ((CheckBoxPreference) preference).setChecked(true);
            ContactSyncManager.getInstance().startObserving();
        } else {
            ((CheckBoxPreference) preference).setChecked(false);
            ContactSyncManager.getInstance().stopObserving();
        }
        return true;
    }
}
