/*
 * Opens DisclaimerActivity the way the first-run wizard does and checks both answers.
 * openFromWizard clicks the wizard's next button five times and takes the activity it started. It
 * builds the disclaimer from that intent, so the screen shows the accept and reject pair rather
 * than the single OK button. Preferences are read after each click to see what accepting or
 * rejecting stores.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.helpwizard.HelpWizardPagerFirstRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: the disclaimer as the first-run wizard's last page opens it (opened from the settings, it
 * shows only OK: SettingsScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestState.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The app starts switched off, so accepting must write true.
		prefs.edit().putBoolean("useCarrierMatch", false).commit();
	}

	private static DisclaimerActivity openFromWizard() {
		HelpWizardPagerFirstRun wizard = Robolectric.buildActivity(HelpWizardPagerFirstRun.class).setup().get();
		for (int i = 0; i < 5; i++)
			wizard.findViewById(R.id.nextButton).performClick();
		Intent intent = shadowOf(wizard).getNextStartedActivity();
		return Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
	}

	private static View button(Activity disclaimer, int layoutId, int index) {
		// Buttons are found by child index in their layout: 0 rejects, 1 accepts.
		return ((ViewGroup) disclaimer.findViewById(layoutId)).getChildAt(index);
	}

	@Test
	public void acceptTurnsTheAppOnMarksTheShareSuggestionAndOpensTheContactList() {
		DisclaimerActivity disclaimer = openFromWizard();
		assertEquals(View.VISIBLE, disclaimer.findViewById(R.id.linearLayoutButtons).getVisibility());
		assertEquals(View.GONE, disclaimer.findViewById(R.id.linearLayoutOkButton).getVisibility());
		assertTrue(((TextView) disclaimer.findViewById(R.id.text_disclaimer)).getText().toString()
				.startsWith("Terms of use\n"));
		// Opening the screen already records disclaimer version 1.
		assertEquals(1, prefs.getInt("disclaimerVersion", 0));

		button(disclaimer, R.id.linearLayoutButtons, 1).performClick();
		assertTrue(prefs.getBoolean("useCarrierMatch", false));
		assertTrue(prefs.getBoolean("sharePopupPending", false));
		// The contact list is started for a result, and the disclaimer stays open until that
		// result comes back.
		Intent list = shadowOf(disclaimer).getNextStartedActivityForResult().intent;
		assertEquals(ContactList.class.getName(), list.getComponent().getClassName());
		assertFalse(disclaimer.isFinishing());

		// A cancelled result from the contact list finishes the disclaimer.
		shadowOf(disclaimer).receiveResult(list, Activity.RESULT_CANCELED, null);
		assertTrue(disclaimer.isFinishing());
	}

	@Test
	public void rejectClosesWithTheAppLeftOff() {
		DisclaimerActivity disclaimer = openFromWizard();
		button(disclaimer, R.id.linearLayoutButtons, 0).performClick();
		assertTrue(disclaimer.isFinishing());
		// Reading with a true default proves the value was stored as false, not just left absent.
		assertFalse(prefs.getBoolean("useCarrierMatch", true));
		assertEquals(null, shadowOf(disclaimer).getNextStartedActivity());
	}
}
