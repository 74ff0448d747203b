/*
 * Checks that ContactSyncManager, while it observes the contacts provider, waits until edits have
 * stopped for five minutes before it starts the sync service, and that a new edit restarts the
 * wait. setUp registers ContactsProviderStandIn with two contacts whose carriers TestState records
 * as already synced, and starts LookupServerStandIn for the lookups. Edits go through the content
 * resolver, the main looper is advanced by minutes to run the timer, and SyncHost runs any
 * services that were started. tearDown stops observing so the singleton's observer does not carry
 * into the next test.
 */
package com.samsung.sidi.carriermatch.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.datasync.SyncHost;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.host.LookupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Job 17: an edited contact is synced once the contacts provider has been quiet for the interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LookupServerStandIn server;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		ContactsProviderStandIn.register();
		// Both numbers were synced before; Ana's stored carrier is not the server's.
		long ana = ContactsProviderStandIn.addContact("Ana Souza", "11987654321", Phone.TYPE_MOBILE, null);
		TestState.storeCarrier(ana, ana, "11987654321", 41, 2, -1);
		long bruno = ContactsProviderStandIn.addContact("Bruno Lima", "2125556677", Phone.TYPE_HOME, null);
		TestState.storeCarrier(bruno, bruno, "2125556677", 31, 1, -1);
		server = LookupServerStandIn.startForApp();
	}

	@After
	public void tearDown() {
		ContactSyncManager.getInstance().stopObserving();
		server.stop();
	}

	@Test
	public void editedNumberIsSyncedOnceContactsAreQuiet() throws Exception {
		// The observer starts a sync only while this setting is on; the second test first shows
		// what happens when it is unset.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_new_edited_contacts", true).commit();
		ContactSyncManager.getInstance().startObserving();

		// Contact id 2 is the one added second in setUp, whose old number is gone from the final
		// rows.
		editNumber(2, "21 98712-3456");
		idleFor(4);
		// A further change starts the wait again.
		editNumber(2, "21987123456");
		// Only four quiet minutes have passed since the second edit, so nothing has started yet;
		// the one more minute below reaches the five-minute interval.
		idleFor(4);
		assertNull(shadowOf(app).peekNextStartedService());
		idleFor(1);

		// The first intent is the observer's sync; the count of 2 includes a service started from
		// it, which runStartedServices also runs.
		List<Intent> run = SyncHost.runStartedServices();
		assertEquals("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACTS_DB_CHANGED_OBSERVER",
				run.get(0).getAction());
		assertEquals(2, run.size());
		// Only the changed number went to the server: Bruno's new mobile is on Oi.
		awaitCarrierInfoRows("11987654321:41:2|21987123456:31:2");
	}

	@Test
	public void noSyncWhileSettingIsOffOrAfterObservingStops() throws Exception {
		ContactSyncManager.getInstance().startObserving();
		editNumber(2, "21987123456");
		// With sync_new_edited_contacts unset, five quiet minutes pass and no service starts.
		idleFor(5);
		assertNull(shadowOf(app).peekNextStartedService());

		// Nor while the app's main switch is off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_new_edited_contacts", true)
				.putBoolean("useCarrierMatch", false).commit();
		// Observing is started again under the new settings; only the useCarrierMatch switch keeps
		// the sync from starting.
		ContactSyncManager.getInstance().startObserving();
		editNumber(2, "21 98712-3456");
		idleFor(5);
		assertNull(shadowOf(app).peekNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("useCarrierMatch", true).commit();
		editNumber(2, "21987123456");
		// Four of the five minutes pass, then observing stops; the following five minutes start
		// nothing, so stopping also drops the pending wait.
		idleFor(4);
		ContactSyncManager.getInstance().stopObserving();
		idleFor(5);
		assertNull(shadowOf(app).peekNextStartedService());
	}

	//----

	private void editNumber(long contactId, String number) {
		ContentValues values = new ContentValues();
		// Every Phone row whose CONTACT_ID matches is updated through the app's content resolver,
		// where the manager's observer watches.
		values.put(Phone.NUMBER, number);
		app.getContentResolver().update(Phone.CONTENT_URI, values, Phone.CONTACT_ID + " = ?",
				new String[] {Long.toString(contactId)});
	}

	private static void idleFor(int minutes) {
		// Advances the main looper's clock, running any delayed task that falls due, which is how
		// the quiet interval passes in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	/**
	 * The contacts join drops the stale row of the old number on a thread of its own.
	 */
	private void awaitCarrierInfoRows(String expected) throws InterruptedException {
		String rows = null;
		// Polls up to 250 times, 20 ms apart (about five seconds), and keeps the last read so a
		// timeout fails showing the rows actually seen.
		for (int i = 0; i < 250 && !expected.equals(rows = SyncHost.carrierInfoRows()); i++)
			Thread.sleep(20);
		assertEquals(expected, rows);
	}
}
