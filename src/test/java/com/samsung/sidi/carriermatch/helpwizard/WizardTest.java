/*
 * Drives the help wizard activities with Robolectric: the first-run pager, the help pager and the
 * carrier legend list. page idles the main looper so pending fragment transactions commit, then
 * reads the fragment in the wizard container, and that is how each test knows which page is
 * showing. The tests press nextButton and previousButton and check their visibility and labels.
 * They also read back the preferences the area code page saves when the activity stops, and the
 * static syncSession's holder field through reflection.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.activities.DisclaimerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 2 (first-run wizard), 14 (help from the drawer) and 15 (carrier legend).
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestState.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Class<?> page(HelpWizardActivity wizard) {
		// Without idling, a fragment replaced by the last click might not have been committed yet.
		shadowOf(Looper.getMainLooper()).idle();
		return wizard.getSupportFragmentManager().findFragmentById(R.id.wizard_layout_container).getClass();
	}

	/**
	 * Leaving the first-run wizard releases its session; coming back to it opens a new one.
	 */
	@Test
	public void firstRunHoldsASessionWhileItIsShown() {
		ActivityController<HelpWizardPagerFirstRun> wizard = Robolectric.buildActivity(HelpWizardPagerFirstRun.class).setup();
		// After a full stop and restart the session must hold a holder again once the wizard
		// resumes.
		wizard.pause().stop().restart().resume();
		Object session = ReflectionHelpers.getStaticField(HelpWizardPagerFirstRun.class, "syncSession");
		assertTrue(ReflectionHelpers.getField(session, "holder") != null);
		wizard.pause().stop();
		// Stopping the wizard clears the holder.
		assertNull(ReflectionHelpers.getField(session, "holder"));
	}

	@Test
	public void firstRunWalksItsPagesAndOpensTheDisclaimerFromTheLast() {
		HelpWizardPagerFirstRun wizard = Robolectric.buildActivity(HelpWizardPagerFirstRun.class).setup().get();
		Class<?>[] pages = {SplashFragment.class, SyncContactFragment.class, CallWizardFragment.class,
				WizardTapContactFragment.class, AreaCodeFragment.class};
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], page(wizard));
			// Previous is hidden only on the first page.
			assertEquals(i == 0 ? View.GONE : View.VISIBLE, wizard.previousButton.getVisibility());
			// A first run never labels Next as Finish: its last tap opens the disclaimer.
			assertEquals("Next", wizard.nextButton.getText().toString());
			if (i < pages.length - 1)
				wizard.nextButton.performClick();
		}
		// Walks back from the fourth page to the first.
		for (int i = pages.length - 2; i >= 0; i--) {
			wizard.previousButton.performClick();
			assertEquals(pages[i], page(wizard));
		}
		assertEquals(View.GONE, wizard.previousButton.getVisibility());
		// Pressing the hidden Previous on the first page leaves the wizard there.
		wizard.previousButton.performClick();
		assertEquals(SplashFragment.class, page(wizard));

		// Five clicks: four reach the last page, and the fifth starts the disclaimer for a result.
		for (int i = 0; i < pages.length; i++)
			wizard.nextButton.performClick();
		Intent disclaimer = shadowOf(wizard).getNextStartedActivityForResult().intent;
		assertEquals(DisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());
		assertTrue(disclaimer.getBooleanExtra("is_first_exec", false));
		assertFalse(wizard.isFinishing());
		// A cancelled disclaimer finishes the wizard.
		shadowOf(wizard).receiveResult(disclaimer, Activity.RESULT_CANCELED, null);
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void areaCodePageKeepsItsChoicesWhenItStopsAndItsBoxEnablesTheSyncMode() {
		// autoSync "0" leaves the box unchecked, and autoSyncMode "2" checks the wifi-only button,
		// as the asserts below show.
		prefs.edit().putString("defaultAreaCode", "11").putString("autoSync", "0").putString("autoSyncMode", "2")
				.commit();
		ActivityController<HelpWizardPagerFirstRun> controller =
				Robolectric.buildActivity(HelpWizardPagerFirstRun.class).setup();
		HelpWizardPagerFirstRun wizard = controller.get();
		// Four clicks reach the fifth page, the area code page.
		for (int i = 0; i < 4; i++)
			wizard.nextButton.performClick();
		assertEquals(AreaCodeFragment.class, page(wizard));

		EditText areaCode = (EditText) wizard.findViewById(R.id.ddd_edit_text);
		CheckBox autoSync = (CheckBox) wizard.findViewById(R.id.cb_enable_auto_sync);
		View[] mode = {wizard.findViewById(R.id.title_sync_mode), wizard.findViewById(R.id.rd_wifi_and_data),
				wizard.findViewById(R.id.rd_wifi_only)};
		assertEquals("11", areaCode.getText().toString());
		assertFalse(autoSync.isChecked());
		assertTrue(((CompoundButton) mode[2]).isChecked());
		assertFalse(mode[1].isEnabled());

		autoSync.performClick();
		for (View each : mode)
			assertTrue(each.isEnabled());
		autoSync.performClick();
		for (View each : mode)
			assertFalse(each.isEnabled());
		// A disabled mode title is drawn in indigo_200.
		assertEquals(wizard.getResources().getColor(R.color.indigo_200), ((TextView) mode[0]).getCurrentTextColor());

		autoSync.performClick();
		areaCode.setText("21");
		mode[1].performClick();
		// Stopping saves the page: area code 21, "7" for the checked box and "1" for the
		// wifi-and-data button.
		controller.pause().stop();
		assertEquals("21", prefs.getString("defaultAreaCode", null));
		assertEquals("7", prefs.getString("autoSync", null));
		assertEquals("1", prefs.getString("autoSyncMode", null));
	}

	@Test
	public void helpShowsTheCorePagesAndFinishesFromTheLast() {
		prefs.edit().putBoolean("firstTime", false).commit();
		ActivityController<HelpWizardPagerHelp> controller = Robolectric.buildActivity(HelpWizardPagerHelp.class)
				.setup();
		HelpWizardPagerHelp help = controller.get();
		Class<?>[] pages = {SyncContactFragment.class, CallWizardFragment.class, WizardTapContactFragment.class};
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], page(help));
			// Only the third page labels Next as Finish.
			assertEquals(i == 2 ? "Finish" : "Next", help.nextButton.getText().toString());
			if (i < 2)
				help.nextButton.performClick();
		}
		// Going back from the last page restores the Next label, and going forward sets Finish
		// again.
		help.previousButton.performClick();
		assertEquals("Next", help.nextButton.getText().toString());
		help.nextButton.performClick();
		assertEquals("Finish", help.nextButton.getText().toString());

		// Reopened on its last page (a rotation), it labels Next as Finish itself.
		help = controller.recreate().get();
		assertEquals(WizardTapContactFragment.class, page(help));
		assertEquals("Finish", help.nextButton.getText().toString());
		help.nextButton.performClick();
		assertTrue(help.isFinishing());
		// Finishing starts no activity, unlike the first run's last tap, which opens the
		// disclaimer.
		assertNull(shadowOf(help).getNextStartedActivity());
	}

	@Test
	public void legendListsMobileThenLandLineCarriersWithTheirIconsAndFinishes() {
		HelpSubtitlePage legend = Robolectric.buildActivity(HelpSubtitlePage.class).setup().get();
		ListAdapter adapter = legend.getListAdapter();
		// 18 rows: a Mobile heading at 0, eight mobile carriers at 1 to 8, a Land line heading at
		// 9, and eight land-line carriers at 10 to 17.
		assertEquals(18, adapter.getCount());
		String[] expected = {"Mobile", "Algar", "Vivo", "Land line", "Algar", "Vivo"};
		int[] positions = {0, 1, 8, 9, 10, 17};
		int[] icons = {0, R.drawable.chip_algar_button, R.drawable.chip_vivo_button, 0,
				R.drawable.land_algar_button, R.drawable.land_vivo_button};
		for (int i = 0; i < positions.length; i++) {
			TextView row = (TextView) adapter.getView(positions[i], null, legend.getListView())
					.findViewById(R.id.wizard_adapter_tv);
			assertEquals(expected[i], row.getText().toString());
			Drawable icon = row.getCompoundDrawables()[0];
			// A heading has no left drawable and is compared as 0; the expected text is the
			// failure message, so it names the row that failed.
			assertEquals(expected[i], icons[i], icon == null ? 0 : shadowOf(icon).getCreatedFromResId());
		}

		legend.findViewById(R.id.wizardButtonFinish).performClick();
		assertTrue(legend.isFinishing());
	}
}
