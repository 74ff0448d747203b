/*
 * Builds the settings screen from R.xml.preferences. onCreate caches both preference files, finds
 * each preference by key, and attaches listener classes that call back into this fragment's
 * package-private members. updatePreferenceStates enables or disables dependent settings from the
 * stored "useCarrierMatch" and "autoSync" values. Turning auto sync on from 0 can pass through
 * AutoSyncDialogFragment, whose onAccepted or onDeclined callback applies the final interval, and
 * each applied interval is broadcast as AUTO_SYNC_PREF_CHANGED.
 */
package com.samsung.sidi.carriermatch.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.activities.DisclaimerActivity;
import com.samsung.sidi.carriermatch.autosync.AutoSyncDialogCallback;
import com.samsung.sidi.carriermatch.autosync.AutoSyncDialogFragment;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.helpwizard.HelpSubtitlePage;

public class CarrierMatchSettingsFragment extends PreferenceFragment implements AutoSyncDialogCallback {
    private CheckBoxPreference alwaysAskPref;
    private CheckBoxPreference smartCspPref;
    private CheckBoxPreference suggestContactMatchPref;
    private CheckBoxPreference syncNewEditedContactsPref;
    /**
     * Package-private so AutoSyncChangeListener can read and set the interval directly.
     */
    ListPreference autoSyncPref;
    private Preference.OnPreferenceChangeListener autoSyncListener = new AutoSyncChangeListener(this);
    private Preference useCarrierMatchPref;
    private Preference.OnPreferenceChangeListener useCarrierMatchListener = new UseCarrierMatchChangeListener(this);
    private CheckBoxPreference shareSuggestPopupPref;
    /**
     * Package-private so AutoSyncModeChangeListener can set its value and summary.
     */
    ListPreference autoSyncModePref;
    /**
     * Attached to the "sync_new_edited_contacts" checkbox, where it starts or stops contact
     * observation.
     */
    private Preference.OnPreferenceChangeListener syncNewEditedContactsListener = new SmartCspChangeListener(this);
    private EditTextPreference defaultAreaCodePref;
    private CheckBoxPreference updateNumberLabelPref;
    private Preference.OnPreferenceChangeListener autoSyncModeListener = new AutoSyncModeChangeListener(this);
    private Preference.OnPreferenceChangeListener shareSuggestListener = new ShareSuggestChangeListener(this);
    SharedPreferences autoSyncSharedPreferences;
    SharedPreferences defaultSharedPreferences;

    public CarrierMatchSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both files are fetched before any preference is looked up, so updatePreferenceStates and
        // the listeners can read them.
        this.defaultSharedPreferences = PreferenceHelper.getDefaultSharedPreferences(getActivity());
        this.autoSyncSharedPreferences = PreferenceHelper.getAutoSyncSharedPreferences(getActivity());

        // The casts below rely on R.xml.preferences declaring each key with the matching type. A
        // missing key returns null, and the following setter call on it throws.
        addPreferencesFromResource(R.xml.preferences);

        this.useCarrierMatchPref = findPreference("useCarrierMatch");
        this.useCarrierMatchPref.setOnPreferenceChangeListener(this.useCarrierMatchListener);

        this.alwaysAskPref = (CheckBoxPreference) findPreference("alwaysAsk");
        this.smartCspPref = (CheckBoxPreference) findPreference("smartCSP");
        this.suggestContactMatchPref = (CheckBoxPreference) findPreference("suggest_contact_match");

        this.syncNewEditedContactsPref = (CheckBoxPreference) findPreference("sync_new_edited_contacts");
        this.syncNewEditedContactsPref.setOnPreferenceChangeListener(this.syncNewEditedContactsListener);

        this.defaultAreaCodePref = (EditTextPreference) findPreference("defaultAreaCode");
        this.updateNumberLabelPref = (CheckBoxPreference) findPreference("update_number_label");

        this.autoSyncPref = (ListPreference) findPreference("autoSync");
        this.autoSyncPref.setSummary(getAutoSyncSummary());
        this.autoSyncPref.setOnPreferenceChangeListener(this.autoSyncListener);

        this.autoSyncModePref = (ListPreference) findPreference("autoSyncMode");
        this.autoSyncModePref.setSummary(getAutoSyncModeSummary());
        this.autoSyncModePref.setOnPreferenceChangeListener(this.autoSyncModeListener);

        this.shareSuggestPopupPref = (CheckBoxPreference) findPreference("shareSuggestPopup");
        this.shareSuggestPopupPref.setOnPreferenceChangeListener(this.shareSuggestListener);

        // Runs last because it touches every preference field found above.
        updatePreferenceStates();
        updateLastSyncSummary();
    }

    private void updateLastSyncSummary() {
        long lastSyncTime = PreferenceHelper.getLong(this.defaultSharedPreferences,
                "lastSync", 0L);
        // A stored 0 means no sync has been recorded and shows " - "; any other value is formatted
        // with CarrierUtils.formatDate.
        String lastSyncText = lastSyncTime == 0L ? " - " : CarrierUtils.formatDate(getActivity().getApplicationContext(), lastSyncTime);
        String summary = getActivity().getApplicationContext().getString(R.string.last_update) + " " + lastSyncText;

        PreferenceScreen pref = (PreferenceScreen) findPreference("lastSync");
        pref.setSummary(summary);
    }

    /**
     * Common end point of an interval change: sets the list value, refreshes its summary and
     * broadcasts the value as an int, so autoSyncValue must parse as an integer.
     */
    void applyAutoSyncValue(String autoSyncValue) {
        this.autoSyncPref.setValue(autoSyncValue);
        this.autoSyncPref.setSummary(getAutoSyncSummary());
        broadcastAutoSyncChanged(Integer.valueOf(autoSyncValue));
    }

    /**
     * Every dependent setting follows the "useCarrierMatch" switch, and auto sync mode is enabled
     * only when the switch is on and the interval is non-zero. Values are read from stored
     * preferences rather than the widgets, so callers must store the new value before calling
     * this.
     */
    final void updatePreferenceStates() {
        boolean useCarrierMatch = PreferenceHelper.getBoolean(this.defaultSharedPreferences,
                "useCarrierMatch", false);
        int autoSyncValue = Integer.valueOf(PreferenceHelper.getString(defaultSharedPreferences,
                "autoSync", SyncSettings.defaultAutoSyncInterval));

        if (useCarrierMatch) {
            this.alwaysAskPref.setEnabled(true);
            this.smartCspPref.setEnabled(true);
            this.suggestContactMatchPref.setEnabled(true);
            this.autoSyncPref.setEnabled(true);
            this.syncNewEditedContactsPref.setEnabled(true);

            if (autoSyncValue != 0)
                this.autoSyncModePref.setEnabled(true);
            else {
                this.autoSyncModePref.setEnabled(false);
            }

            this.defaultAreaCodePref.setEnabled(true);
            this.updateNumberLabelPref.setEnabled(true);
        } else {
            this.alwaysAskPref.setEnabled(false);
            this.smartCspPref.setEnabled(false);
            this.suggestContactMatchPref.setEnabled(false);
            this.autoSyncPref.setEnabled(false);
            this.autoSyncModePref.setEnabled(false);
            this.syncNewEditedContactsPref.setEnabled(false);
            this.defaultAreaCodePref.setEnabled(false);
            this.updateNumberLabelPref.setEnabled(false);
        }
    }

    /**
     * Sent through the application context, with the interval under "auto_sync_pref_value".
     */
    private void broadcastAutoSyncChanged(int value) {
        Intent intent = new Intent("com.samsung.sidi.carriermatch.action.AUTO_SYNC_PREF_CHANGED");
        intent.putExtra("auto_sync_pref_value", value);
        CarrierMatch.getAppContext().sendBroadcast(intent);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Matches the clicked item by key; every click, these three included, still reaches the
        // superclass handler.
        if (preference == findPreference("carrierMatchHelp")) {
            showHelpDialog();
        } else if (preference == findPreference("carrierMatchTermsOfUse")) {
            openDisclaimerPage();
        } else if (preference == findPreference("subtitle")) {
            openSubtitlePage();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    final void showAutoSyncDisclaimer() {
        AutoSyncDialogFragment dialog = new AutoSyncDialogFragment(this);
        // The restored dialog finds this fragment again as its target after a recreation.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "auto_sync_disclaimer");
    }

    /**
     * True only while the disclaimer flag is set (default true) and the interval goes from 0 to a
     * positive value. Going from 0 to 7 shows it; going from 7 to 15 or from 7 to 0 does not.
     */
    final boolean shouldShowAutoSyncDisclaimer(int newAutoSyncValue, int currentAutoSyncValue) {
        return (PreferenceHelper.getBoolean(this.autoSyncSharedPreferences,
                "key_show_auto_sync_disclamer", true)) &&
                (newAutoSyncValue > 0) &&
                (currentAutoSyncValue == 0);
    }

    private void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The help text is a format string filled with the app name and version. The dialog cannot
        // be cancelled, only closed with its OK button.
        builder.setTitle(R.string.about)
                .setMessage(String.format(getResources().getString(R.string.help_app_overview), getResources().getString(R.string.app_name_version)))
                .setIcon(R.drawable.cm_icon).setCancelable(false).setPositiveButton(R.string.no_network_popup_ok, new DisclaimerDismissListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openSubtitlePage() {
        startActivity(new Intent(getActivity().getApplicationContext(), HelpSubtitlePage.class));
    }

    private void openDisclaimerPage() {
        startActivity(new Intent(getActivity().getApplicationContext(), DisclaimerActivity.class).putExtra("is_first_exec", false));
    }

    /**
     * The listener already stored the chosen interval, so accepting only saves whether the
     * disclaimer should appear next time and applies that stored value.
     */
    @Override
    public void onAccepted(boolean showDisclaimer) {
        PreferenceHelper.putBoolean(this.autoSyncSharedPreferences,
                "key_show_auto_sync_disclamer", showDisclaimer);
        applyAutoSyncValue(this.autoSyncPref.getValue());
    }

    @Override
    public void onDeclined() {
        // Declining writes "0" over the interval the listener already stored, leaving auto sync
        // off; the sync mode the listener enabled for that interval is disabled again.
        applyAutoSyncValue("0");
        updatePreferenceStates();
    }

    /**
     * Returns a string resource id. Specific texts exist only when the unit is "days" and the
     * interval is 0, 7, 15 or 30; any other interval or unit gets the generic auto_sync_summary.
     */
    private int getAutoSyncSummary() {
        int id = R.string.auto_sync_summary;
        if (SyncSettings.autoSyncUnitName.equals("days")) {
            int value = Integer.valueOf(this.autoSyncPref.getValue());
            switch (value) {
                default:
                    break;
                case 0:
                    id = R.string.auto_sync_summary_default;
                    break;
                case 7:
                    id = R.string.auto_sync_summary_week;
                    break;
                case 15:
                    id = R.string.auto_sync_summary_two_weeks;
                    break;
                case 30:
                    id = R.string.auto_sync_summary_month;
            }

        }

        return id;
    }

    /**
     * "1" maps to the Wi-Fi and data text, and every other value maps to Wi-Fi only.
     */
    final int getAutoSyncModeSummary() {
        int id = this.autoSyncModePref.getValue().equals("1") ? R.string.auto_sync_mode_wifi_and_data : R.string.auto_sync_mode_wifi_only;

        return id;
    }
}
