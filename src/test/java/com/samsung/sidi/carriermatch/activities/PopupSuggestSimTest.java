/*
 * Drives the SIM suggestion popup end to end: each test dials on slot 0 through DualSimPhone,
 * builds the activity from the intent that broadcast started, then acts on the dialog's buttons,
 * its countdown or the alwaysAsk setting. Results are read from three places: the call intent the
 * app starts next, the OutgoingCalls rows the app writes on background threads, and the stored
 * last dialled carrier. Since nextStarted consumes started intents in order, the first one is the
 * popup and the second is the call.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.callintercepter.DualSimPhone;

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
 * Job 18, the SIM suggestion: a Vivo number (15) dialled on the Claro SIM (21, slot 0) while the
 * Vivo SIM sits in slot 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupSuggestSimTest {

	private static final String NUMBER = "11987654321";

	@Before
	public void setUp() {
		TestState.reset();
		// The two slots get different operators; per the class comment, slot 1 holds the SIM of
		// the number's carrier.
		DualSimPhone.setUp("72405", "72405", "72406", "72406");
		// A new contact whose number is stored with carrier 15, phone type 2 and no carrier
		// dialled before (0).
		DualSimPhone.addNumber(0, NUMBER, 15, 2, 0);
	}

	/**
	 * The popup the call's broadcast asked for.
	 */
	private PopupSuggestSimActivity openPopup() {
		// Dialling on slot 0, the SIM of carrier 21, is what makes the app suggest the other SIM.
		DualSimPhone.dial(NUMBER, 0);
		// setup() takes the activity through create, start and resume, so the dialog is showing
		// when this returns.
		return Robolectric.buildActivity(PopupSuggestSimActivity.class, DualSimPhone.nextStarted()).setup().get();
	}

	private void click(int buttonId) {
		// Clicks a view inside the latest dialog's custom layout, not one of its standard buttons.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(buttonId).performClick();
	}

	@Test
	public void suggestedSimButtonDialsOnItAndLogsTheChange() {
		PopupSuggestSimActivity activity = openPopup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vivo", ((TextView) dialog.findViewById(R.id.textViewCarrierNameToCall)).getText().toString());
		assertEquals("Vivo", ((TextView) dialog.findViewById(R.id.btnSimRight)).getText().toString());

		click(R.id.btnSimRight);

		assertTrue(activity.isFinishing());
		// The number goes out as 0, the carrier code and the number: 0 + 15 + 11987654321 gives
		// 01511987654321, on slot 1.
		assertEquals("01511987654321 on 1", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		// loggedCalls waits for the row because the app logs calls off the main thread.
		ContentValues call = DualSimPhone.loggedCalls(1).get(0);
		assertEquals(15, (int) call.getAsInteger("sim_carrier_code"));
		assertEquals(1, (int) call.getAsInteger("call_used_cm"));
	}

	/**
	 * Turning the suggestion down keeps the SIM chosen as the number's history.
	 */
	@Test
	public void otherSimButtonDialsOnItAndStoresItsCarrierForTheNumber() {
		openPopup();

		click(R.id.btnSimLeft);

		assertEquals("02111987654321 on 0", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		// The number's stored last dialled code becomes 21, the carrier of the SIM actually used.
		assertEquals(21, DualSimPhone.lastDialledCode(NUMBER, 21));
		assertEquals(21, (int) DualSimPhone.loggedCalls(1).get(0).getAsInteger("sim_carrier_code"));
	}

	@Test
	public void countdownChoosesTheSuggestedSim() {
		openPopup();
		TextView counter = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewCounter);

		// At two seconds nothing has been dialled and the counter shows 1s; three more seconds let
		// the countdown end and pick slot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(DualSimPhone.nextStarted());
		assertEquals("1s", counter.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals("01511987654321 on 1", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		// Exactly one row: the countdown placing the call logs it once.
		assertEquals(1, DualSimPhone.loggedCalls(1).size());
	}

	@Test
	public void cancelDialsNothing() {
		PopupSuggestSimActivity activity = openPopup();

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Six seconds runs well past the countdown, so a timer still pending after cancel would
		// have dialled by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertTrue(activity.isFinishing());
		assertNull(DualSimPhone.nextStarted());
	}

	@Test
	public void alwaysAskOffShowsAToastAndSwitchesSim() {
		// With alwaysAsk off the activity shows no dialog and switches SIM itself after a toast
		// naming the suggested carrier.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("alwaysAsk", false).commit();

		PopupSuggestSimActivity activity = openPopup();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.toast_changing_sim, "Vivo"), ShadowToast.getTextOfLatestToast());
		// Within one second of main looper time the activity finishes and places the call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals("01511987654321 on 1", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		assertEquals(1, (int) DualSimPhone.loggedCalls(1).get(0).getAsInteger("call_used_cm"));
	}
}
