/*
 * Drives outgoing-call interception through DualSimPhone and checks what the app does with each
 * call. The tests treat dial's result as the number that goes out, or null when the app cancels
 * the call, and nextStarted as the next popup or call intent the app started. Each test seeds
 * numbers with carrier codes through addNumber, sets the smartCSP and useCarrierMatch preferences,
 * and then checks the popup extras, the rewritten redial or the logged call row. TestState.reset
 * and DualSimPhone.setUp run before every test, so preferences, contacts and both slots start
 * fresh.
 */
package com.samsung.sidi.carriermatch.callintercepter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.activities.PopupContactMatchActivity;
import com.samsung.sidi.carriermatch.activities.PopupSuggestSimActivity;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.MatchType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job 18: NEW_OUTGOING_CALL through OutgoingCallIntercepter on a phone with a Claro SIM (code 21)
 * in slot 0 and a Vivo SIM (15) in slot 1, each on its own network.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

	/**
	 * Most tests dial this number, and the rewritten forms prefix it: "0", then the SIM's carrier
	 * code, then the number, so carrier 21 gives 02111987654321.
	 */
	private static final String NUMBER = "11987654321";
	private Context context;

	@Before
	public void setUp() {
		TestState.reset();
		context = RuntimeEnvironment.getApplication();
		// Each slot gets a SIM operator and an equal network operator, so no call starts with a
		// network warning unless a test changes a slot, as the warning test does.
		DualSimPhone.setUp("72405", "72405", "72406", "72406");
	}

	/**
	 * commit writes synchronously, so the value is stored before the following dial reads it.
	 */
	private void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	@Test
	public void numberOnTheSimInUseGoesOutAndIsLogged() {
		// With smartCSP off, a call already on the right SIM goes out unchanged instead of being
		// cancelled and redialled as in the smartCSP test.
		setPreference("smartCSP", false);
		// A contact id of 0 makes addNumber create a new contact and return its id; later tests
		// pass that id back to give the same contact a second number.
		long contactId = DualSimPhone.addNumber(0, NUMBER, 21, 2, 0);

		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0));

		assertNull(DualSimPhone.nextStarted());
		// The number's carrier code and slot 0's SIM carrier code are both 21, and call_used_cm
		// stays 0 because the call went out as dialled.
		ContentValues call = DualSimPhone.loggedCalls(1).get(0);
		assertEquals(21, (int) call.getAsInteger("number_carrier_code"));
		assertEquals(21, (int) call.getAsInteger("sim_carrier_code"));
		assertEquals(0, (int) call.getAsInteger("call_used_cm"));
		assertEquals(contactId, (long) call.getAsLong("contact_id"));
	}

	@Test
	public void numberOnTheOtherSimsCarrierCancelsTheCallForTheSuggestion() {
		// Carrier 15 is slot 1's, so a dial from slot 0 is cancelled and the suggestion names slot
		// 1.
		DualSimPhone.addNumber(0, NUMBER, 15, 2, 0);

		assertNull(DualSimPhone.dial(NUMBER, 0));

		Intent popup = DualSimPhone.nextStarted();
		assertEquals(PopupSuggestSimActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(0, popup.getIntExtra("currentSimId", -1));
		assertEquals(1, popup.getIntExtra("suggestSimId", -1));
		assertEquals(MatchType.MATCH_BY_CARRIER, popup.getSerializableExtra("matchType"));
		assertEquals("Vivo", popup.getStringExtra("contactCarrierName"));
		assertEquals(NUMBER, popup.getStringExtra("phoneNumber"));
		// The default of true makes a missing extra fail the check; the extra is false here
		// because setUp gives slot 1 a network equal to its SIM operator.
		assertFalse(popup.getBooleanExtra("networkWarning", true));
	}

	/**
	 * The SIM last used to dial the number wins over the SIM of the number's carrier, and keeps
	 * a call already on it; a history code no SIM has falls back to the carrier.
	 */
	@Test
	public void historyComesBeforeCarrier() {
		// NUMBER's carrier 41 is on neither SIM but its history code is 21, which is slot 0's; the
		// second number is on carrier 15 with history code 41, which no SIM has.
		DualSimPhone.addNumber(0, NUMBER, 41, 2, 21);
		DualSimPhone.addNumber(0, "21912345678", 15, 2, 41);

		// Dialled from slot 1, the history code 21 points the suggestion at slot 0 even though the
		// number's carrier matches no SIM.
		DualSimPhone.dial(NUMBER, 1);
		Intent popup = DualSimPhone.nextStarted();
		assertEquals(0, popup.getIntExtra("suggestSimId", -1));
		assertEquals(MatchType.MATCH_BY_HISTORY, popup.getSerializableExtra("matchType"));
		setPreference("smartCSP", false);
		// Dialled from slot 0, the history SIM itself, the call passes untouched once smartCSP is
		// off.
		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0));
		assertNull(DualSimPhone.nextStarted());

		// History code 41 matches no SIM, so carrier 15 picks slot 1 instead.
		DualSimPhone.dial("21912345678", 0);
		popup = DualSimPhone.nextStarted();
		assertEquals(1, popup.getIntExtra("suggestSimId", -1));
		assertEquals(MatchType.MATCH_BY_CARRIER, popup.getSerializableExtra("matchType"));
	}

	/**
	 * Once the SIM suggestion is turned down for the SIM in use, the next call to the number goes
	 * out on it with no popup, not even one offering the contact's only number.
	 */
	@Test
	public void simKeptOverTheSuggestionStandsOnTheNextCall() {
		DualSimPhone.addNumber(0, NUMBER, 15, 2, 0);
		DualSimPhone.dial(NUMBER, 0);
		Robolectric.buildActivity(PopupSuggestSimActivity.class, DualSimPhone.nextStarted()).setup();
		// btnSimLeft keeps the SIM in use; the popup then starts a call to "0" + "21" + NUMBER,
		// and that call passes the intercepter untouched.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnSimLeft).performClick();
		assertEquals("02111987654321", DualSimPhone.dial(DualSimPhone.nextStarted().getData().getSchemeSpecificPart(), 0));
		assertEquals(21, DualSimPhone.lastDialledCode(NUMBER, 21));

		// The same number is cancelled again but with no popup, because the kept choice now
		// rewrites it for slot 0 and redials it after the delay idled below.
		assertNull(DualSimPhone.dial(NUMBER, 0));
		assertNull(DualSimPhone.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("02111987654321 on 0", DualSimPhone.describeCall(DualSimPhone.nextStarted()));
		// The second logged call is the redial, on slot 0's carrier 21.
		assertEquals(21, (int) DualSimPhone.loggedCalls(2).get(1).getAsInteger("sim_carrier_code"));
	}

	/**
	 * A Porto Seguro SIM (81) runs on TIM's network (41), one of its alternates: no warning. On
	 * Claro's network it gets the warning.
	 */
	@Test
	public void networkWarningWhenTheSimsNetworkIsNotAmongItsCarriersAlternates() {
		// Only slot 1 changes: its SIM and network operators now differ, which puts a carrier-81
		// SIM on the network the test comment describes.
		shadowOf(DualSimPhone.slots[1]).setSimOperator("72454");
		shadowOf(DualSimPhone.slots[1]).setNetworkOperator("72402");
		DualSimPhone.addNumber(0, NUMBER, 81, 2, 0);

		DualSimPhone.dial(NUMBER, 0);
		assertFalse(DualSimPhone.nextStarted().getBooleanExtra("networkWarning", true));

		// Slot 1's network string now equals slot 0's, which is not an alternate of carrier 81, so
		// the same suggestion carries the warning.
		shadowOf(DualSimPhone.slots[1]).setNetworkOperator("72405");
		DualSimPhone.dial(NUMBER, 0);
		Intent popup = DualSimPhone.nextStarted();
		assertEquals(1, popup.getIntExtra("suggestSimId", -1));
		assertTrue(popup.getBooleanExtra("networkWarning", false));
	}

	@Test
	public void callFromTheAppsOwnScreensIsOnlyLogged() {
		setPreference("smartCSP", false);
		long contactId = DualSimPhone.addNumber(0, NUMBER, 41, 2, 0);
		DualSimPhone.addNumber(contactId, "21912345678", 21, 2, 0);

		// The app's own dialling path starts a call intent; feeding its number back through dial
		// shows the intercepter lets it go out and leaves useMatchUi false.
		CarrierUtils.dialNumberBypassingCarrierMatch(NUMBER, context);
		Intent call = DualSimPhone.nextStarted();
		assertEquals(NUMBER, DualSimPhone.dial(call.getData().getSchemeSpecificPart(), 0));

		assertNull(DualSimPhone.nextStarted());
		assertFalse(OutgoingCallIntercepter.useMatchUi);
		ContentValues logged = DualSimPhone.loggedCalls(1).get(0);
		assertEquals(41, (int) logged.getAsInteger("number_carrier_code"));
		assertEquals(0, (int) logged.getAsInteger("call_used_cm"));
	}

	@Test
	public void contactsOtherNumberOnASimsCarrierCancelsTheCallForTheContactMatch() {
		// NUMBER's carrier 41 matches neither SIM, but the contact's second number is on 21, slot
		// 0's carrier, so a dial from slot 1 offers that number instead.
		long contactId = DualSimPhone.addNumber(0, NUMBER, 41, 2, 0);
		DualSimPhone.addNumber(contactId, "21912345678", 21, 2, 0);

		assertNull(DualSimPhone.dial(NUMBER, 1));

		Intent popup = DualSimPhone.nextStarted();
		assertEquals(PopupContactMatchActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(NUMBER, popup.getStringExtra("originalPhoneNumber"));
		assertEquals("21912345678", popup.getStringExtra("newPhoneNumber"));
		assertEquals(1, popup.getIntExtra("simIdInUse", -1));
		// Carrier codes of both SIMs in slot order: 21 for slot 0, 15 for slot 1.
		assertEquals(Arrays.asList(21, 15), popup.getIntegerArrayListExtra("simCarrierCodes"));
	}

	/**
	 * The number gets the carrier code of the SIM in use and is redialled on it half a second
	 * later; that redial's own broadcast passes untouched.
	 */
	@Test
	public void smartCspRewritesTheNumberAndRedialsItOnTheSameSim() {
		DualSimPhone.addNumber(0, NUMBER, 15, 2, 0);

		// The call from slot 1 is already on carrier 15's SIM, yet with smartCSP at its default it
		// is cancelled and nothing starts until the delay has passed.
		assertNull(DualSimPhone.dial(NUMBER, 1));
		assertNull(DualSimPhone.nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Intent call = DualSimPhone.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The rewrite prefixes "0" and slot 1's carrier 15 to NUMBER, and the call stays on slot
		// 1.
		assertEquals("01511987654321 on 1", DualSimPhone.describeCall(call));
		assertEquals(15, (int) DualSimPhone.loggedCalls(1).get(0).getAsInteger("sim_carrier_code"));
		// Dialling the rewritten number again shows the redial's own broadcast is not intercepted
		// a second time.
		assertEquals("01511987654321", DualSimPhone.dial("01511987654321", 1));
	}

	@Test
	public void featureOffVideoCallsAndCallsDuringACallPassUntouched() {
		DualSimPhone.addNumber(0, NUMBER, 15, 2, 0);

		// With the main switch off, the call passes untouched; the switch goes back on before the
		// other cases.
		setPreference("useCarrierMatch", false);
		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0));
		setPreference("useCarrierMatch", true);
		// A dial carrying either of these extras is left alone.
		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0, "videocall"));
		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0, "android.phone.extra.calltype"));
		// An off-hook call state on slot 0 means a call is already in progress.
		shadowOf(DualSimPhone.slots[0]).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(NUMBER, DualSimPhone.dial(NUMBER, 0));

		// Idling one second, past the half-second redial delay, shows that no delayed redial was
		// queued for any of these calls and none was logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(DualSimPhone.nextStarted());
		assertEquals(0, DualSimPhone.loggedCalls(0).size());
	}
}
