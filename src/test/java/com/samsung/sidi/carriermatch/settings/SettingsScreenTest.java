/*
 * Opens SettingsActivity under Robolectric and drives its CarrierMatchSettingsFragment as a user
 * would: clicking preferences, picking list items in their dialogs and answering the auto-sync
 * disclaimer. Each action idles the main looper so posted work and dialog callbacks run before the
 * checks. The settings live in the default preferences. A separate preferences file holds the
 * disclaimer reminder flag and the auto-sync due date. setUp turns the main switch on and auto
 * sync off, so every test starts from that state.
 */
package com.samsung.sidi.carriermatch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.activities.DisclaimerActivity;
import com.samsung.sidi.carriermatch.activities.SettingsActivity;
import com.samsung.sidi.carriermatch.helpwizard.HelpSubtitlePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 13: the settings screen the drawer opens, its enabling rules and the auto-sync disclaimer's
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * Settings that the main switch enables and disables. autoSyncMode is checked on its own
	 * because it also depends on auto sync being on.
	 */
	private static final String[] GATED = {"alwaysAsk", "smartCSP", "suggest_contact_match", "autoSync",
			"sync_new_edited_contacts", "defaultAreaCode", "update_number_label"};

	private Application app;
	private SharedPreferences prefs;
	private SharedPreferences autoSyncPrefs;
	private CarrierMatchSettingsFragment settings;
	private ActivityController<SettingsActivity> screen;

	@Before
	public void setUp() {
		TestState.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Mode 0 is Context.MODE_PRIVATE.
		autoSyncPrefs = app.getSharedPreferences("key_autosync_shared_preference", 0);
		prefs.edit().putBoolean("useCarrierMatch", true).putString("autoSync", "0").commit();
	}

	private void open() {
		screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		// The fragment fills the activity's content view, so it is found by android.R.id.content.
		settings = (CarrierMatchSettingsFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	private void click(String key) {
		// performClick acts as a tap: it toggles check boxes and opens the dialog of a list
		// setting.
		pref(key).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a value of a list setting in its dialog, as the user does. */
	private void choose(String key, int index) {
		click(key);
		// Items are picked by list position, not by stored value. In the auto-sync list, position
		// 1 stores "7" and position 3 stores "30".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog autoSyncDisclaimer() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Makes sure the latest dialog is the disclaimer and not some other dialog.
		assertEquals(app.getString(R.string.auto_sync_summary_disclaimer), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainSwitchEnablesTheRest() {
		// A non-zero interval, so autoSyncMode starts enabled.
		prefs.edit().putString("autoSync", "7").commit();
		open();
		for (String key : GATED)
			assertTrue(key, pref(key).isEnabled());
		assertTrue(pref("autoSyncMode").isEnabled());

		click("useCarrierMatch");
		assertFalse(prefs.getBoolean("useCarrierMatch", true));
		for (String key : GATED)
			assertFalse(key, pref(key).isEnabled());
		assertFalse(pref("autoSyncMode").isEnabled());

		click("useCarrierMatch");
		// The switch is turned back on, then list position 1 stores "2", and the summary shows the
		// Wi-Fi-only text.
		choose("autoSyncMode", 1);
		assertEquals("2", prefs.getString("autoSyncMode", null));
		assertEquals(app.getString(R.string.auto_sync_mode_wifi_only), pref("autoSyncMode").getSummary());
	}

	@Test
	public void autoSyncDisclaimerAcceptWithAndWithoutReminderDeclineAndBack() {
		open();
		// Accept, reminder kept: the interval applies and the alarm is set.
		choose("autoSync", 1);
		answer(autoSyncDisclaimer(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("7", prefs.getString("autoSync", null));
		assertEquals(app.getString(R.string.auto_sync_summary_week), pref("autoSync").getSummary());
		assertTrue(pref("autoSyncMode").isEnabled());
		// Accepting with the box unchecked leaves the reminder flag true.
		assertTrue(autoSyncPrefs.getBoolean("key_show_auto_sync_disclamer", false));
		// The last broadcast carries the chosen interval, 7.
		Intent changed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(7, changed.getIntExtra("auto_sync_pref_value", 0));
		// The due date is set in the future.
		assertTrue(autoSyncPrefs.getLong("key_autosync_due_date", 0) > System.currentTimeMillis());

		// Decline: auto sync stays off. Off to off again needs no disclaimer.
		choose("autoSync", 0);
		// Moving from off to a non-zero interval shows the disclaimer again, and declining keeps
		// "0".
		choose("autoSync", 2);
		answer(autoSyncDisclaimer(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", prefs.getString("autoSync", null));
		assertEquals(app.getString(R.string.auto_sync_summary_default), pref("autoSync").getSummary());
		assertFalse(pref("autoSyncMode").isEnabled());

		// Back declines too, once a press.
		choose("autoSync", 3);
		AlertDialog dialog = autoSyncDisclaimer();
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		// Both key-down and key-up are sent. The broadcast count grows by exactly one, so a single
		// press declines only once.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("0", prefs.getString("autoSync", null));
		assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());

		// A disclaimer shown when the screen is recreated comes back and answers the new screen.
		choose("autoSync", 2);
		// The disclaimer comes back after recreate and answers the new fragment, so settings is
		// looked up again before pref() is used.
		screen.recreate();
		settings = (CarrierMatchSettingsFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
		answer(autoSyncDisclaimer(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", prefs.getString("autoSync", null));
		assertEquals(app.getString(R.string.auto_sync_summary_default), pref("autoSync").getSummary());

		// Accept with "don't remind": the next change from off applies with no disclaimer.
		choose("autoSync", 1);
		dialog = autoSyncDisclaimer();
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		// Accepting with the skip box checked stores the reminder flag as false.
		answer(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(autoSyncPrefs.getBoolean("key_show_auto_sync_disclamer", true));
		choose("autoSync", 0);
		// Moving from off to position 3 now stores "30" at once, and no disclaimer is showing.
		choose("autoSync", 3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("30", prefs.getString("autoSync", null));
	}

	@Test
	public void shareSuggestionAndContactObservingFollowTheirBoxes() {
		// The pending share popup flag starts true, so the test can see the click clear it.
		prefs.edit().putBoolean("sharePopupPending", true).commit();
		open();
		// Unchecking the share suggestion clears the pending flag, and checking it again sets the
		// flag.
		click("shareSuggestPopup");
		assertFalse(prefs.getBoolean("shareSuggestPopup", true));
		assertFalse(prefs.getBoolean("sharePopupPending", true));
		click("shareSuggestPopup");
		assertTrue(prefs.getBoolean("sharePopupPending", false));

		// Checking the box registers one observer on the phone URI, and unchecking it removes the
		// observer.
		click("sync_new_edited_contacts");
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Phone.CONTENT_URI).size());
		click("sync_new_edited_contacts");
		assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(Phone.CONTENT_URI).size());
	}

	@Test
	public void aboutTermsLegendAndLastUpdate() {
		// A lastSync of 0 is shown with an empty date and time.
		prefs.edit().putLong("lastSync", 0L).commit();
		open();
		assertEquals("Last update:  - ", pref("lastSync").getSummary().toString());

		click("carrierMatchHelp");
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about dialog opens with the app name and version, followed by a blank line.
		assertTrue(shadowOf(about).getMessage().toString().startsWith("CarrierMatch 1.0\n\n"));
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());

		// The subtitle item starts HelpSubtitlePage.
		click("subtitle");
		assertEquals(HelpSubtitlePage.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Terms of use: the disclaimer with OK only.
		click("carrierMatchTermsOfUse");
		Intent terms = shadowOf(app).getNextStartedActivity();
		// The disclaimer opened from the terms item hides the answer buttons, shows only OK, and
		// finishes when OK is pressed.
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, terms).setup().get();
		assertEquals(View.GONE, disclaimer.findViewById(R.id.linearLayoutButtons).getVisibility());
		assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.linearLayoutOkButton).getVisibility());
		((ViewGroup) disclaimer.findViewById(R.id.linearLayoutOkButton)).getChildAt(0).performClick();
		assertTrue(disclaimer.isFinishing());

		// A stored time is shown as a two-digit day and month, the year, and hours and minutes.
		// open() builds a new screen so the summary is read again.
		prefs.edit().putLong("lastSync", 1700000000000L).commit();
		open();
		assertTrue(pref("lastSync").getSummary().toString().matches("Last update: \\d\\d/\\d\\d/2023 \\d\\d:\\d\\d"));
	}
}
