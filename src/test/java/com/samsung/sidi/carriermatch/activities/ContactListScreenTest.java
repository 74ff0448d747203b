/*
 * Loads the contact list screen over contacts added with ContactsProviderStandIn and carrier rows
 * written by TestState.storeCarrier, then checks what the list shows and how it reacts. setUp
 * gives three contacts four numbers, two of them on the second contact, and stores carriers for
 * all but the third contact's number. openList sets the first-run preference, builds the screen,
 * waits for the adapter and lays the window out at 480 × 800 so rows have real positions. The
 * helpers read rows, icons, colours and the footer back from that adapter and layout.
 */
package com.samsung.sidi.carriermatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.adapters.ContactListAdapter;
import com.samsung.sidi.carriermatch.datasync.SyncContactsService;
import com.samsung.sidi.carriermatch.helpwizard.HelpWizardPagerHelp;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.social.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Jobs 4, 5, 7, 8 and 9: the contact list as it loads the stand-in's contacts through
 * ContentProviderContactInfo, its filter, the contact dialog, swipe to call and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListScreenTest {

	private Application app;

	@Before
	public void setUp() {
		TestState.reset();
		app = RuntimeEnvironment.getApplication();
		// The contacts provider is registered before any phone is added or the screen reads
		// contacts.
		ContactsProviderStandIn.register();
		// addPhone returns the phone row's id, and storeCarrier then uses it as id_number, so each
		// carrier row is keyed to that number's row.
		long ana = ContactsProviderStandIn.addPhone(1, "Ana Souza", "11987654321", Phone.TYPE_MOBILE, null,
				ContactsProviderStandIn.PHONE_ACCOUNT);
		long bruno = ContactsProviderStandIn.addPhone(2, "Bruno Lima", "21998761234", Phone.TYPE_MOBILE, null,
				ContactsProviderStandIn.PHONE_ACCOUNT);
		// Reusing contact id 2 with a second number gives this contact two rows.
		long brunoHome = ContactsProviderStandIn.addPhone(2, "Bruno Lima", "2125556677", Phone.TYPE_HOME, null,
				ContactsProviderStandIn.PHONE_ACCOUNT);
		// No carrier row is stored for this number, so its row shows no icon and the default
		// colour.
		ContactsProviderStandIn.addPhone(3, "Élia Mendes", "3134567890", Phone.TYPE_MOBILE, null,
				ContactsProviderStandIn.PHONE_ACCOUNT);
		TestState.storeCarrier(ana, 1, "11987654321", 15, 2, -1);
		TestState.storeCarrier(bruno, 2, "21998761234", 21, 2, -1);
		// The home number is stored with phone_type 1 and code 25; the first-load test expects the
		// land icon for it.
		TestState.storeCarrier(brunoHome, 2, "2125556677", 25, 1, -1);
	}

	/** Opens the list, on the first run or a later one, and waits until its loader showed the contacts. */
	static ContactList openList(boolean firstRun) throws InterruptedException {
		// commit, not apply, so the first-run flag is written before the screen reads it during
		// setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("firstTime", firstRun).commit();
		ContactList list = Robolectric.buildActivity(ContactList.class).setup().get();
		// The load ends off the main thread: this waits up to 500 × 10 ms, idling each time, until
		// ContactList publishes its adapter.
		for (int i = 0; i < 500 && ContactList.getContactAdapter() == null; i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		View decor = list.getWindow().getDecorView();
		// Measuring and laying out at exact sizes gives the ListView children and row positions,
		// which the swipe test needs.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return list;
	}

	/** Runs the drawer's slide as frames would: time passes and the screen is drawn. */
	private static void settle(ContactList list) {
		// Twelve steps of 40 ms, 480 ms in all; drawing into an offscreen bitmap makes each step a
		// frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			list.getWindow().getDecorView().draw(canvas);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String footer(ContactList list) {
		return ((TextView) list.findViewById(R.id.totalContactsText)).getText().toString();
	}

	private static View row(int position) {
		ContactListAdapter adapter = ContactList.getContactAdapter();
		// A null convertView makes the adapter build a fresh row, independent of what the ListView
		// currently shows.
		return adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
	}

	private static int iconOf(View row) {
		Drawable icon = ((ImageView) row.findViewById(R.id.image_carrier_info)).getDrawable();
		// 0 stands for no drawable, so a row without an icon fails an icon check with 0 rather
		// than a NullPointerException.
		return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
	}

	private static int colourOf(View row) {
		return ((TextView) row.findViewById(R.id.contact_tile_number)).getCurrentTextColor();
	}

	private static int colour(int resId) {
		return RuntimeEnvironment.getApplication().getResources().getColor(resId);
	}

	private static String names(ContactListAdapter adapter) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			ContactRecord record = (ContactRecord) adapter.getItem(i);
			// Item type 0 starts a contact as |name:number, and any other item adds ,number. A
			// contact with two numbers therefore gives |Name:first,second.
			text.append(record.getItemType() == 0 ? "|" + record.getDisplayName() + ":" : ",")
					.append(record.getPhoneNumber());
		}
		return text.toString();
	}

	//--- job 4

	@Test
	public void firstLoadShowsCarriersOffersSyncAllAndSchedulesAutoSync() throws Exception {
		ContactList list = openList(true);

		ContactListAdapter adapter = ContactList.getContactAdapter();
		assertEquals("|Ana Souza:11987654321|Bruno Lima:21998761234,2125556677|Élia Mendes:3134567890",
				names(adapter));
		// The footer counts rows, one per number: three contacts with four numbers show 4.
		assertEquals("Showing 4 contacts", footer(list));
		// Rows 0 to 2 follow the codes stored in setUp: 15 and 21 on the mobile rows, 25 on the
		// home row.
		assertEquals(colour(R.color.font_color_vivo), colourOf(row(0)));
		assertEquals(R.drawable.chip_vivo_button, iconOf(row(0)));
		assertEquals(R.drawable.chip_claro_button, iconOf(row(1)));
		assertEquals(colour(R.color.font_color_gvt), colourOf(row(2)));
		assertEquals(R.drawable.land_gvt_button, iconOf(row(2)));
		// Row 3 has no carrier row, so its icon is gone and its number uses the default tile
		// colour.
		assertEquals(View.GONE, row(3).findViewById(R.id.image_carrier_info).getVisibility());
		assertEquals(colour(R.color.contact_tile_status_color), colourOf(row(3)));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A first run schedules an alarm and clears firstTime. The flag is read with a true
		// default, so a missing key would fail.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstTime", true));

		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.sync_all_message), shadowOf(welcome).getMessage().toString());
		// Accepting the welcome dialog starts SyncContactsService with the sync-all extra set.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncContactsService.class.getName(), sync.getComponent().getClassName());
		assertTrue(sync.getBooleanExtra("extra_sync_all_contact_list", false));
	}

	//--- job 5

	@Test
	public void filterMatchesNamesWithoutAccentsAndNumbersAndRenumbersRows() throws Exception {
		ContactList list = openList(false);
		SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search)
				.getActionView();

		// Each case holds a query, the expected rows and the footer. An unaccented query finds the
		// accented name, and a number fragment finds only that number. A name finds both of its
		// numbers, no match empties the list, and an empty query restores all four rows.
		String[][] cases = {
				{"elia", "|Élia Mendes:3134567890", "Showing 1 contact"},
				{"2125", "|Bruno Lima:2125556677", "Showing 1 contact"},
				{"bruno", "|Bruno Lima:21998761234,2125556677", "Showing 2 contacts"},
				{"xyz", "", "Showing 0 contacts"},
				{"", "|Ana Souza:11987654321|Bruno Lima:21998761234,2125556677|Élia Mendes:3134567890",
						"Showing 4 contacts"}};
		for (String[] each : cases) {
			search.setQuery(each[0], false);
			// The filter's result arrives later, so this waits up to 200 × 10 ms for the footer to
			// reach the expected count before comparing rows.
			for (int i = 0; i < 200 && !footer(list).equals(each[2]); i++) {
				Thread.sleep(10);
				idle();
			}
			// The query is the assertion message, so a failure names its case.
			assertEquals(each[0], each[1], names(ContactList.getContactAdapter()));
			assertEquals(each[0], each[2], footer(list));
		}
	}

	//--- job 7, with the selection counts and the Select all label

	@Test
	public void tapOpensContactDialogWhoseOptionsCallMessageOpenAndSelect() throws Exception {
		ContactList list = openList(false);
		ListView listView = list.getListView();
		// Prefixes of the intents for the first three options; the lookup URI goes on past its
		// prefix, hence startsWith.
		String[] expected = {"android.intent.action.CALL tel:11987654321",
				"android.intent.action.VIEW sms:11987654321",
				"android.intent.action.VIEW content://com.android.contacts/contacts/lookup/"};
		// Each option closes the dialog, so the first row is tapped again every round; option 3
		// starts nothing.
		for (int option = 0; option < 4; option++) {
			shadowOf(listView).performItemClick(0);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Ana Souza", ((TextView) dialog.findViewById(R.id.dialogContactName)).getText().toString());
			assertEquals(4, dialog.getListView().getCount());
			shadowOf(dialog).clickOnItem(option);
			if (option < 3) {
				Intent started = shadowOf(app).getNextStartedActivity();
				assertTrue(started.toString(), (started.getAction() + " " + started.getData()).startsWith(expected[option]));
			}
		}

		// Select: selection mode with Ana checked; Select all then Unselect all.
		assertTrue(listView.isItemChecked(0));
		// The fourth option turned on selection mode with the first row checked and counted.
		assertEquals(1, list.selectedCount);
		View buttons = list.findViewById(R.id.linearLayoutButtons);
		TextView selectAll = (TextView) list.findViewById(R.id.buttonSelectAll);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertTrue(list.findViewById(R.id.buttonSync).isEnabled());
		assertEquals("Select all", selectAll.getText().toString());

		selectAll.performClick();
		// Select all checks all four rows and the label flips. Unchecking one row then brings the
		// count to 3 and the label back.
		assertEquals(4, list.selectedCount);
		assertEquals("Unselect all", selectAll.getText().toString());
		shadowOf(listView).performItemClick(2);
		assertEquals(3, list.selectedCount);
		assertEquals("Select all", selectAll.getText().toString());
		// The first click selects all four again and the second unselects them, leaving 0 selected
		// and the sync button disabled.
		selectAll.performClick();
		selectAll.performClick();
		assertEquals(0, list.selectedCount);
		assertFalse(list.findViewById(R.id.buttonSync).isEnabled());
	}

	//--- job 8

	@Test
	public void swipingARowCallsItsNumber() throws Exception {
		ContactList list = openList(false);
		ListView listView = list.getListView();
		// Child 2 is the third row, the home number, placed by openList's layout.
		View row = listView.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();

		// A down event at x 20, then nine moves from 60 to 400 in steps of 40, drag the row's
		// content more than 300 px right.
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int x = 60; x <= 400; x += 40) {
			listView.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		assertTrue(row.findViewById(R.id.item_content).getTranslationX() > 300);
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 400, y, 0));

		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:2125556677", call.getData().toString());
		// One second lets the slide back and its reset finish, returning the content to
		// translation 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, row.findViewById(R.id.item_content).getTranslationX(), 0f);
		assertNull(ShadowDialog.getLatestDialog());

		// In selection mode a swipe moves nothing and calls no one.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row, 2, 2);
		// The long click above turned on selection mode; this gesture goes down, far right and up.
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_DOWN, 20, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_MOVE, 400, y, 0));
		listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 400, y, 0));
		assertEquals(0f, row.findViewById(R.id.item_content).getTranslationX(), 0f);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	//--- job 9, and Back's order

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		ContactList list = openList(false);
		ListView drawer = (ListView) list.findViewById(R.id.drawer_menu);
		Class<?>[] screens = {CarrierSearch.class, StatisticsActivity.class, ShareActivity.class,
				SettingsActivity.class, HelpWizardPagerHelp.class};
		// Drawer positions 1 to 5 open the five screens in array order; position 0 is not clicked.
		for (int position = 1; position <= 5; position++) {
			shadowOf(drawer).performItemClick(position);
			assertEquals(screens[position - 1].getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		// Without a network Share gives the dialog instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, item 3 shows the no-network dialog instead of starting the share
		// screen.
		shadowOf(drawer).performItemClick(3);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(list.getString(R.string.no_network_popup_message),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	//--- job 11

	@Test
	public void drawerStatisticsOpensTheScreenAndUpClosesIt() throws Exception {
		ContactList list = openList(false);
		shadowOf((ListView) list.findViewById(R.id.drawer_menu)).performItemClick(2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Building StatisticsActivity from the drawer's intent proves that intent opens it.
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
		assertTrue(statistics.getWindow().getDecorView().isShown());
		// clickMenuItem returns true when the home item was handled, and the screen then finishes.
		assertTrue(shadowOf(statistics).clickMenuItem(android.R.id.home));
		assertTrue(statistics.isFinishing());
	}

	@Test
	public void backClosesDrawerThenSelectionThenSearch() throws Exception {
		ContactList list = openList(false);
		DrawerLayout drawerLayout = (DrawerLayout) list.findViewById(R.id.nav_drawer);
		View drawer = list.findViewById(R.id.drawer_menu);
		MenuItem searchItem = shadowOf(list).getOptionsMenu().findItem(R.id.action_search);
		// Search is expanded with a query, selection mode is on and the drawer is open, so each
		// Back below has one layer to remove.
		searchItem.expandActionView();
		SearchView search = (SearchView) searchItem.getActionView();
		search.setQuery("a", false);
		// A null view is enough for the long-click listener to enter selection mode on row 0.
		list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
		drawerLayout.openDrawer(drawer);
		// settle lets the drawer finish opening, so showingBackArrow reflects the open drawer.
		settle(list);
		assertTrue(list.showingBackArrow);

		// The first Back closes the drawer and its back arrow but keeps selection mode.
		list.onBackPressed();
		settle(list);
		assertFalse(drawerLayout.isDrawerOpen(drawer));
		assertFalse(list.showingBackArrow);
		assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutButtons).getVisibility());

		// The second Back leaves selection mode and hides its buttons.
		list.onBackPressed();
		assertEquals(View.GONE, list.findViewById(R.id.linearLayoutButtons).getVisibility());
		// Opening the drawer rebuilt the menu; its new search box holds the query.
		search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search).getActionView();
		assertEquals("a", search.getQuery().toString());

		// The third Back clears the query, and the screen stays open.
		list.onBackPressed();
		assertEquals("", search.getQuery().toString());
		assertFalse(list.isFinishing());
	}
}
