/*
 * Sets up a dual-SIM phone with DualSimPhone and one contact owning two numbers. It dials the
 * first number on slot 1 and builds PopupContactMatchActivity from the intent that dial started.
 * Each test answers or skips the popup, then reads the next started call with
 * DualSimPhone.describeCall and the values of the logged calls. The preferences show what each
 * answer leaves behind.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.callintercepter.DualSimPhone;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 18, the contact match: a contact's TIM number (41, on no SIM) dialled on the Vivo SIM (15,
 * slot 1), while the contact has another number on Claro (21), the carrier of the SIM in slot 0.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupContactMatchTest {

	private static final String NUMBER = "11987654321";
	private static final String OTHER_NUMBER = "21912345678";
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		TestState.reset();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		DualSimPhone.setUp("72405", "72405", "72406", "72406");
		// The returned contact id is passed with the second number, so both numbers belong to one
		// contact.
		long contactId = DualSimPhone.addNumber(0, NUMBER, 41, 2, 0);
		DualSimPhone.addNumber(contactId, OTHER_NUMBER, 21, 2, 0);
	}

	/**
	 * The popup the call's broadcast asked for.
	 */
	private PopupContactMatchActivity openPopup() {
		// Dialling on slot 1 makes the app start the popup; nextStarted returns that intent.
		DualSimPhone.dial(NUMBER, 1);
		return Robolectric.buildActivity(PopupContactMatchActivity.class, DualSimPhone.nextStarted()).setup().get();
	}

	@Test
	public void okDialsTheOtherNumberOnTheSimOfItsCarrier() {
		PopupContactMatchActivity activity = openPopup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(OTHER_NUMBER, ((TextView) dialog.findViewById(R.id.contact_number)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, here the finish and the new call.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		// The expected string is 0, code 21 and the other number, placed on slot 0.
		assertEquals("02121912345678 on 0", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		ContentValues call = DualSimPhone.loggedCalls(1).get(0);
		// The logged call keeps code 21 of the number actually dialled and marks call_used_cm as
		// 1.
		assertEquals(21, (int) call.getAsInteger("number_carrier_code"));
		assertEquals(1, (int) call.getAsInteger("call_used_cm"));
		// Both flags are read with a false default, so only a stored true passes.
		assertTrue(preferences.getBoolean("popup_contact_match_showed", false));
		assertTrue(preferences.getBoolean("suggest_contact_match", false));
	}

	/**
	 * The other number's carrier info gone by then: it is dialled on the SIM in use, not logged.
	 */
	@Test
	public void okWithoutCarrierInfoStillDials() {
		openPopup();
		// Deleting every carrier row and the cached entry leaves no carrier for the other number.
		RuntimeEnvironment.getApplication().getContentResolver().delete(ContentProviderCarrierInfo.AUTHORITY_URI, null, null);
		NumberCache.getInstance().remove(OTHER_NUMBER);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// With no carrier known, the prefix is 15 from the SIM in use and the slot stays 1.
		assertEquals("01521912345678 on 1", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		assertEquals(0, DualSimPhone.loggedCalls(0).size());
	}

	/**
	 * Declining dials the original number on the SIM in use and turns the suggestion off: once
	 * that call's own broadcast has passed, the next call of the number only gets its carrier code.
	 */
	@Test
	public void declineDialsTheOriginalNumberAndTurnsTheFeatureOff() {
		openPopup();

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("01511987654321 on 1", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		// The declined call is still logged, with call_used_cm 0.
		assertEquals(0, (int) DualSimPhone.loggedCalls(1).get(0).getAsInteger("call_used_cm"));
		assertFalse(preferences.getBoolean("suggest_contact_match", true));
		// A number already carrying the prefix is dialled unchanged.
		assertEquals("01511987654321", DualSimPhone.dial("01511987654321", 1));
		DualSimPhone.dial(NUMBER, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Half a second later, dialling the first number again starts a plain call rather than the
		// popup.
		assertEquals(Intent.ACTION_CALL, DualSimPhone.nextStarted().getAction());
	}

	@Test
	public void onceShownOnlyAToastThenTheOtherNumber() {
		// Marks the popup as already shown before the call is dialled.
		preferences.edit().putBoolean("popup_contact_match_showed", true).commit();

		PopupContactMatchActivity activity = openPopup();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.toast_contact_numbers), ShadowToast.getTextOfLatestToast());
		// After one second the activity finishes, and the other number is dialled on slot 0
		// without asking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals("02121912345678 on 0", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
	}
}
