/*
 * Robolectric tests of sharing. The drawer's share screen must open a chooser around a plain-text
 * send intent and then finish. When ContactList resumes with a pending share mark and a high share
 * of calls where the app chose the SIM, it shows a suggestion popup. setUp sets the shared
 * preferences, logCalls fills the call log through the app's provider, and resumeList builds the
 * list and returns the latest dialog. Each test then checks the sharePopupPending and
 * shareSuggestPopup flags and any activity that was started.
 */
package com.samsung.sidi.carriermatch.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.callintercepter.OutgoingCallIntercepter;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 12: the drawer's Share, and the share suggestion the contact list shows when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestState.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Every test starts with sharePopupPending set, the mark the popup depends on; commit()
		// writes synchronously, so the screen built next already reads it.
		prefs.edit().putBoolean("firstTime", false).putBoolean("sharePopupPending", true).commit();
		// Registered before any screen is built, so queries to the contacts authority find a
		// provider.
		ContactsProviderStandIn.register();
	}

	/** Logs calls, the first usedCm of them with the SIM the app chose. */
	private void logCalls(int total, int usedCm) {
		for (int i = 0; i < total; i++) {
			ContentValues call = new ContentValues();
			call.put("number_carrier_code", 15);
			call.put("number_type", 2);
			call.put("sim_carrier_code", 15);
			// Only the first usedCm calls count as the app's SIM choice; e.g. logCalls(2, 1) gives
			// 1 of 2 calls, the 50% the popup text quotes.
			call.put("call_used_cm", i < usedCm ? 1 : 0);
			call.put("date_time", System.currentTimeMillis());
			app.getContentResolver().insert(ContentProviderCarrierInfo.INSERT_OUTGOING_CALL_URI, call);
		}
	}

	private static Intent sharedText(Activity screen) {
		// Robolectric records the chooser instead of starting it, and reading it here also takes
		// it off the recorded list.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The share screen must finish itself once it has handed off the chooser.
		assertTrue(screen.isFinishing());
		return send;
	}

	private static AlertDialog resumeList() {
		Robolectric.buildActivity(ContactList.class).setup();
		// Idling the main looper runs posted work, so a dialog shown on resume exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// This is the most recent dialog of the test, even one already dismissed, and it is null
		// only if no dialog was shown at all.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void drawerShareOpensTheShareChooser() {
		// setup() runs create through resume, and by then the share screen must have started its
		// chooser.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals(app.getString(R.string.share_text, "CarrierMatch"),
				sharedText(share).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void highUsageShowsThePopupWhoseYesCanTurnItOff() {
		logCalls(2, 1);
		// 1 of 2 calls is 50%, at or above the 30% that counts as high usage, so the popup
		// appears.
		AlertDialog popup = resumeList();
		assertEquals("CarrierMatch chose the SIM card for 50% of your calls. Keep this result to yourself instead of sharing it?",
				((TextView) popup.findViewById(R.id.share_message)).getText().toString());
		// Showing the popup uses up the pending mark, so one mark gives at most one popup.
		assertFalse(prefs.getBoolean("sharePopupPending", true));

		((CheckBox) popup.findViewById(R.id.share_checkbox)).setChecked(true);
		// Yes with the box checked turns the suggestion off, and nothing is shared.
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertFalse(prefs.getBoolean("shareSuggestPopup", true));
		// shadowOf(app) records starts from any context, so null means Yes started no post.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Turned off, a later pending mark shows nothing and stays.
		prefs.edit().putBoolean("sharePopupPending", true).commit();
		assertFalse(resumeList().isShowing());
		assertTrue(prefs.getBoolean("sharePopupPending", false));
	}

	@Test
	public void noOpensTheStatisticsPost() {
		// 3 of 3 calls gives 100%, the figure the post text quotes.
		logCalls(3, 3);
		AlertDialog popup = resumeList();
		popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default is true, so this only shows that No did not turn the suggestion off.
		assertTrue(prefs.getBoolean("shareSuggestPopup", true));

		Intent post = shadowOf(app).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), post.getComponent().getClassName());
		// The recorded intent builds FacebookActivity, which must itself open the chooser with the
		// first-person text.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, post).setup().get();
		assertEquals("CarrierMatch chose the SIM card for 100% of my calls. Try it!",
				sharedText(facebook).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void lowUsageOrACallScreenShowNoPopup() {
		// 1 of 4 calls is 25%, under 30%, so no popup is shown, yet the pending mark is still used
		// up.
		logCalls(4, 1);
		assertNull(resumeList());
		assertFalse(prefs.getBoolean("sharePopupPending", true));

		// A fifth call that used the chosen SIM makes 2 of 5, 40%, which is high, so only the call
		// screen can keep the popup away.
		logCalls(1, 1);
		prefs.edit().putBoolean("sharePopupPending", true).commit();
		// With useMatchUi set, the popup is put off and the pending mark is kept for a later
		// resume.
		OutgoingCallIntercepter.useMatchUi = true;
		assertNull(resumeList());
		assertTrue(prefs.getBoolean("sharePopupPending", false));
	}
}
