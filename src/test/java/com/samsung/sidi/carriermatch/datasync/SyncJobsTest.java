/*
 * Exercises the contact-list sync end to end. ContactList opens over three contacts from
 * ContactsProviderStandIn, the test selects contacts through the list's long-press and tap
 * handlers, and the Sync button starts a service that SyncHost runs against LookupServerStandIn.
 * Each test then compares the list's records, the CarrierInfo rows and the contacts' labels as
 * '|'-joined strings, and checks the toast, notification or retry alarm the outcome leaves.
 * Failures come from the server failing or stopping, a provider subclass that refuses the carrier
 * batch, or no active network.
 */
package com.samsung.sidi.carriermatch.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.autosync.AutoSync;
import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.host.LookupServerStandIn;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 6: select contacts on the contact list and sync them with the lookup server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LookupServerStandIn server;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		ContactsProviderStandIn.register();
		// Ana's number is stored without its area code, the default one.
		ContactsProviderStandIn.addContact("Ana Souza", "98765-4321", Phone.TYPE_MOBILE, null);
		ContactsProviderStandIn.addContact("Bruno Lima", "21 2555-6677", Phone.TYPE_HOME, null);
		ContactsProviderStandIn.addContact("Carla Mendes", "11 91234-0000", Phone.TYPE_MOBILE, null);
		// firstTime false keeps the sync-all prompt from appearing when the list opens; the second
		// test removes it again to get that prompt.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime", false)
				.putString("defaultAreaCode", "11").commit();
		server = LookupServerStandIn.startForApp();
	}

	@After
	public void tearDown() {
		// server is null when a test has already stopped it.
		if (server != null)
			server.stop();
	}

	@Test
	public void selectedContactsTakeTheirCarriers() throws Exception {
		ContactList list = openContactList();
		ListView listView = list.getListView();

		// The long press only enters selection mode and shows the button bar; it selects nothing,
		// so the taps pick rows 0 and 1, and the two taps on row 2 select it and then clear it.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutButtons).getVisibility());
		tap(listView, 0);
		tap(listView, 1);
		tap(listView, 2);
		tap(listView, 2);
		Button sync = (Button) list.findViewById(R.id.buttonSync);
		assertTrue(sync.isEnabled());
		sync.performClick();

		Intent started = SyncHost.runStartedServices().get(0);
		assertEquals("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACT_LIST", started.getAction());
		// Idling delivers the sync's result back to the list on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// Ana's mobile is on Vivo (15), Bruno's land line on Oi (31); Carla was not selected.
		assertEquals("Ana Souza:15:2|Bruno Lima:31:1|Carla Mendes:-3:0", rows(list));
		// The third contact, not selected, has no CarrierInfo row; the two synced numbers sort as
		// text.
		assertEquals("2125556677:31:1|987654321:15:2", SyncHost.carrierInfoRows());
		// The carrier joins the type label the contact list showed.
		assertEquals("Mobile" + CarrierInfo.getCarrierName(15, CarrierType.MOBILE) + "|Home"
				+ CarrierInfo.getCarrierName(31, CarrierType.LAND_LINE) + "|null", labels());
		// Quantity 2 for the two numbers whose carriers changed.
		String message = app.getResources().getQuantityString(R.plurals.sync_numbers_updated, 2, 2);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(message, shadowOf(notifications).getNotification(0).extras.getString("android.text"));
		// Selection mode ends after the sync: long press is available again and row 0 is no longer
		// checked.
		assertTrue(listView.isLongClickable());
		assertFalse(listView.isItemChecked(0));
	}

	@Test
	public void syncAllOnFirstLoadLeavesUnknownNumberUndefinedAndUnlabelled() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("firstTime").commit();
		ContactList list = openContactList();
		// With firstTime removed, opening the list shows the sync-all dialog, whose positive
		// button starts the sync.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = SyncHost.runStartedServices().get(0);
		assertTrue(started.getBooleanExtra("extra_sync_all_contact_list", false));
		shadowOf(Looper.getMainLooper()).idle();

		// The server leaves Carla's number out of its answer: 99, no change counted, no label.
		assertEquals("Ana Souza:15:2|Bruno Lima:31:1|Carla Mendes:-3:0", rows(list));
		// Unlike a selection sync, all three numbers get rows, so the third contact's number sorts
		// first as 11912340000.
		assertEquals("11912340000:99:0|2125556677:31:1|987654321:15:2", SyncHost.carrierInfoRows());
		assertEquals("Mobile" + CarrierInfo.getCarrierName(15, CarrierType.MOBILE) + "|Home"
				+ CarrierInfo.getCarrierName(31, CarrierType.LAND_LINE) + "|null", labels());
		assertEquals(app.getResources().getQuantityString(R.plurals.sync_numbers_updated, 2, 2),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverErrorReplyLeavesRowsAndSchedulesRetry() throws Exception {
		ContactList list = openContactList();
		// The first request and its two quick retries all get the error.
		server.failNext(3, 500);
		syncAll(list);

		// Every contact keeps -3 for its carrier and 0 for its phone type because no answer
		// arrived.
		assertEquals("Ana Souza:-3:0|Bruno Lima:-3:0|Carla Mendes:-3:0", rows(list));
		// The numbers wait, flagged for the next sync, without carriers.
		assertEquals("11912340000:-3:0|2125556677:-3:0|987654321:-3:0", SyncHost.carrierInfoRows());
		assertEquals(app.getString(R.string.sync_server_error) + " - "
				+ app.getString(R.string.some_or_all_contacts_may_not_have_been_updated), ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.auto_sync_synchronization_failed),
				shadowOf(notifications).getNotification(0).extras.getString("android.text"));
		// The retry alarm (AutoSyncTest follows the retries).
		ShadowAlarmManager.ScheduledAlarm retry = onlyAlarm();
		assertEquals(AutoSync.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
		// syncRetryCount 1 counts this first scheduled retry.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("syncRetryCount", 0));
	}

	@Test
	public void unreachableServerIsAServiceError() throws Exception {
		ContactList list = openContactList();
		// The server is stopped before the sync, so the request cannot connect; setting it to null
		// keeps tearDown from stopping it a second time.
		server.stop();
		server = null;
		syncAll(list);

		assertEquals("Ana Souza:-3:0|Bruno Lima:-3:0|Carla Mendes:-3:0", rows(list));
		assertEquals(app.getString(R.string.sync_service_error) + " - "
				+ app.getString(R.string.some_or_all_contacts_may_not_have_been_updated), ShadowToast.getTextOfLatestToast());
		// An unreachable server also leaves exactly one retry alarm.
		onlyAlarm();
	}

	/**
	 * The app's database taking the queued numbers but refusing the batch of their carriers: the
	 * sync still ends with its result.
	 */
	@Test
	public void refusedCarrierBatchStillEndsTheSync() throws Exception {
		ContactList list = openContactList();
		// RefusingProvider is registered under the same authority and replaces
		// ContentProviderCarrierInfo for the rest of this test.
		Robolectric.setupContentProvider(RefusingProvider.class, ContentProviderCarrierInfo.AUTHORITY_URI.getAuthority());
		// Two services run even though the batch is refused.
		assertEquals(2, syncAll(list).size());

		// The numbers were queued with -3, and the refused update left them that way.
		assertEquals("11912340000:-3:0|2125556677:-3:0|987654321:-3:0", SyncHost.carrierInfoRows());
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
	}

	public static class RefusingProvider extends ContentProviderCarrierInfo {
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			// Only a batch whose first operation is an update is refused; other batches reach the
			// real provider, which is how the numbers still get queued.
			if (operations.get(0).isUpdate())
				throw new OperationApplicationException("refused");
			return super.applyBatch(operations);
		}
	}

	@Test
	public void noNetworkGivesDialogAndDropsSelection() throws Exception {
		ContactList list = openContactList();
		// A null active network means no connectivity, so no service is started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(syncAll(list).isEmpty());

		assertEquals(app.getString(R.string.no_network_popup_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The button bar hides and the selection is cleared rather than kept for a later try.
		assertEquals(View.GONE, list.findViewById(R.id.linearLayoutButtons).getVisibility());
		assertFalse(((ContactRecord) list.getListAdapter().getItem(0)).isSelected());
	}

	//----
	/**
	 * Long press, Select all, Sync; runs the services started.
	 */
	private List<Intent> syncAll(ContactList list) throws Exception {
		ListView listView = list.getListView();
		// The long press opens selection mode so that Select all and Sync are on screen.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(0), 0, 0);
		list.findViewById(R.id.buttonSelectAll).performClick();
		list.findViewById(R.id.buttonSync).performClick();
		List<Intent> run = SyncHost.runStartedServices();
		// Idling lets the list receive the sync result the services posted.
		shadowOf(Looper.getMainLooper()).idle();
		return run;
	}

	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Fails unless exactly one alarm is scheduled, then returns it.
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	private ContactList openContactList() throws Exception {
		ContactList list = Robolectric.buildActivity(ContactList.class).setup().get();
		// Contacts load off the main thread; the loop polls up to 250 times, 20 ms apart, idling
		// so the posted result arrives, and the final idle lets the adapter take it.
		for (int i = 0; i < 250 && list.getContacts() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void tap(ListView listView, int position) {
		// The row's view, its position, and the position again as the id are passed, as a real tap
		// would give the click listener.
		listView.performItemClick(listView.getChildAt(position), position, position);
	}

	private static String rows(ContactList list) {
		StringBuilder rows = new StringBuilder();
		// One "name:carrier code:phone type code" entry per adapter item in list order; an
		// unsynced contact shows -3:0.
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			ContactRecord record = (ContactRecord) list.getListAdapter().getItem(i);
			rows.append(i > 0 ? "|" : "").append(record.getDisplayName()).append(':')
					.append(record.getCarrierCode()).append(':').append(record.getPhoneType().getCode());
		}
		return rows.toString();
	}

	private String labels() {
		// Phone.LABEL of every Phone row in _id order, so in the order setUp added them; a row
		// with no label prints as null.
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.LABEL}, null, null, "_id");
		StringBuilder labels = new StringBuilder();
		while (c.moveToNext())
			labels.append(labels.length() > 0 ? "|" : "").append(c.getString(0));
		c.close();
		return labels.toString();
	}
}
