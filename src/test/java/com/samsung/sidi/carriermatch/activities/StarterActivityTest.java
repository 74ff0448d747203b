/*
 * Checks StarterActivity's three launch outcomes under Robolectric. A device from another
 * manufacturer gets a dialog that closes the app, a first run hands over to the help wizard and
 * finishes once it returns, and a later run opens the contact list and starts watching contact
 * changes. Each test reads the outcome from the shadow activity's started intents, the latest
 * dialog or the content resolver's observers.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.helpwizard.HelpWizardPagerFirstRun;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 1: the start, on another maker's device, on the first run and on later runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

	@Before
	public void setUp() {
		TestState.reset();
		// Every test starts with one mobile contact in the registered contacts provider.
		ContactsProviderStandIn.register();
		ContactsProviderStandIn.addContact("Ana Souza", "11987654321", Phone.TYPE_MOBILE, null);
	}

	@Test
	public void otherMakerGetsIncompatibilityDialogThatClosesTheApp() {
		// Build.MANUFACTURER is a static final field, so it is changed by reflection before the
		// activity is built.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LGE");
		StarterActivity activity = Robolectric.buildActivity(StarterActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.popup_incompatible_message, activity.getString(R.string.app_name)),
				shadowOf(dialog).getMessage().toString());
		// Nothing is started behind the incompatibility dialog.
		assertNull(shadowOf(activity).getNextStartedActivity());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the click posted run before finishing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunOpensHelpWizardAndClosesWithItsResult() {
		// With fresh preferences the start counts as the first run.
		ActivityController<StarterActivity> controller = Robolectric.buildActivity(StarterActivity.class).setup();

		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(HelpWizardPagerFirstRun.class.getName(), next.getComponent().getClassName());

		// A result of code 0 with no data is enough for the starter to finish.
		shadowOf(controller.get()).receiveResult(next, 0, null);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void laterRunStartsObservingAndOpensContactList() {
		// firstTime false marks a later run; sync_new_edited_contacts true is the setting the
		// observer check below depends on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("firstTime", false).putBoolean("sync_new_edited_contacts", true).commit();

		StarterActivity activity = Robolectric.buildActivity(StarterActivity.class).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactList.class.getName(), next.getComponent().getClassName());
		// Exactly one observer is registered on Phone.CONTENT_URI, so starting twice would show up
		// here.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getContentObservers(Phone.CONTENT_URI).size());
	}
}
