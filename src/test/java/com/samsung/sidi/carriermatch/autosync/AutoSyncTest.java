/*
 * Tests the AutoSync alarms through broadcasts and Robolectric's alarm shadow. changeInterval
 * sends the interval broadcast, alarms are found by request code (1001 for the repeating auto
 * sync, 1002 for a one-shot retry), and firing one runs the services the app started. Syncs look
 * up two contacts on LookupServerStandIn, which is started for each test and stopped after it. The
 * recorded due date in the auto sync preferences ties the alarms together: syncs move it on, while
 * retries and reboots read it.
 */
package com.samsung.sidi.carriermatch.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.datasync.SyncHost;
import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.host.LookupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Job 16: auto sync on its repeating alarm, and the retries after a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncTest {

	private static final String PREF_CHANGED = "com.samsung.sidi.carriermatch.action.AUTO_SYNC_PREF_CHANGED";
	/**
	 * Milliseconds in an hour; DAY is 86,400,000.
	 */
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ShadowAlarmManager alarms;
	private LookupServerStandIn server;

	@Before
	public void setUp() throws Exception {
		TestState.reset();
		ContactsProviderStandIn.register();
		ContactsProviderStandIn.addContact("Ana Souza", "11987654321", Phone.TYPE_MOBILE, null);
		ContactsProviderStandIn.addContact("Bruno Lima", "2125556677", Phone.TYPE_HOME, null);
		// Shadow of the app's AlarmManager, read for what the app scheduled.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		server = LookupServerStandIn.startForApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void intervalAlarmSyncsAllContactsAndBootRestoresIt() throws Exception {
		// The stored setting is 15 as well, so the sync fired later finds auto sync on.
		prefs.edit().putString("autoSync", "15").commit();
		long start = System.currentTimeMillis();
		changeInterval(15);

		ScheduledAlarm alarm = alarm(1001);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(15 * DAY, alarm.interval);
		assertScheduled(start, 15 * DAY, alarm.triggerAtTime);
		// The recorded due date is the alarm's first trigger time.
		assertEquals(alarm.triggerAtTime, dueDate());

		start = System.currentTimeMillis();
		alarms.fireAlarm(alarm);
		// Three services ran off the fired alarm; each row gives number, carrier code and phone
		// type, mobile as 2 and home as 1.
		assertEquals(3, SyncHost.runStartedServices().size());
		assertEquals("11987654321:15:2|2125556677:31:1", SyncHost.carrierInfoRows());
		// A finished sync moves the due date a full interval on from when it ran.
		assertScheduled(start, 15 * DAY, dueDate());
		assertTrue(prefs.getLong("lastSync", 0) >= start);

		// After a reboot the alarm starts again from the recorded due date.
		ShadowAlarmManager.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dueDate(), alarm(1001).triggerAtTime);
		assertEquals(15 * DAY, alarm(1001).interval);
	}

	@Test
	public void autoSyncOffCancelsAlarmAndSyncsNothing() throws Exception {
		// A 7-day alarm is scheduled, and its pending intent is kept before the off broadcast
		// cancels it.
		changeInterval(7);
		prefs.edit().putString("autoSync", "0").commit();
		ScheduledAlarm alarm = alarm(1001);
		changeInterval(0);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// An alarm already under way finds auto sync off; so it does with the app switched off.
		alarm.operation.send();
		prefs.edit().putString("autoSync", "7").putBoolean("useCarrierMatch", false).commit();
		alarm.operation.send();
		// Two services ran for the two sends, yet no carrier rows were written.
		assertEquals(2, SyncHost.runStartedServices().size());
		assertEquals("", SyncHost.carrierInfoRows());

		// Wi-Fi only, on a phone without Wi-Fi: the sync stops at the network check.
		prefs.edit().putBoolean("useCarrierMatch", true).putString("autoSyncMode", "2").commit();
		// A null TYPE_WIFI network info leaves the phone with no Wi-Fi network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		alarm.operation.send();
		assertEquals(2, SyncHost.runStartedServices().size());
	}

	@Test
	public void serverErrorRetriesAfterOneTwoAndTwentyFourHoursThenGivesUp() throws Exception {
		changeInterval(7);
		// Each sync sends its request three times (two quick retries).
		server.failNext(12, 503);
		ScheduledAlarm alarm = alarm(1001);
		long dueDate = 0;
		// Each pass fires the current alarm (1001 first, then the previous retry) and expects the
		// next retry that many hours after the fire.
		for (long retryHours : new long[] {1, 2, 24}) {
			long start = System.currentTimeMillis();
			alarms.fireAlarm(alarm);
			SyncHost.runStartedServices();
			if (dueDate == 0)
				dueDate = dueDate();
			alarm = alarm(1002);
			assertEquals(0, alarm.interval);
			assertScheduled(start, retryHours * HOUR, alarm.triggerAtTime);
			// A retry keeps the due date of the auto sync.
			assertEquals(dueDate, dueDate());
		}

		alarms.fireAlarm(alarm);
		SyncHost.runStartedServices();
		// After the 24-hour retry also fails, no retry is scheduled, the retry counter is back to
		// 0 and both numbers carry carrier code -3 with type 0.
		assertNull(findAlarm(1002));
		assertEquals(0, prefs.getInt("syncRetryCount", -1));
		assertEquals("11987654321:-3:0|2125556677:-3:0", SyncHost.carrierInfoRows());
	}

	//----
	private void changeInterval(int days) {
		// Idling the main looper delivers the broadcast to the app's receiver before the test
		// reads the alarms.
		app.sendBroadcast(new Intent(PREF_CHANGED).putExtra("auto_sync_pref_value", days));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long dueDate() {
		// Kept in the app's own auto sync preferences, not the default ones; 0 when never set.
		return PreferenceHelper.getAutoSyncSharedPreferences(app).getLong("key_autosync_due_date", 0);
	}

	/**
	 * value is offset ms after a time between start and now.
	 */
	private static void assertScheduled(long start, long offset, long value) {
		// Both bounds are inclusive: with start 1,000 and offset one hour, value must lie between
		// 3,601,000 and now plus 3,600,000.
		assertTrue(value >= start + offset && value <= System.currentTimeMillis() + offset);
	}

	private ScheduledAlarm findAlarm(int requestCode) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The pending intent's request code tells the auto sync alarm from the retry, and a
			// match must also target AutoSync.
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
				assertEquals(AutoSync.class.getName(),
						shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
				return alarm;
			}
		}
		// null when no alarm has that code, as checked once the retries end.
		return null;
	}

	private ScheduledAlarm alarm(int requestCode) {
		ScheduledAlarm alarm = findAlarm(requestCode);
		assertTrue(alarm != null);
		return alarm;
	}
}
