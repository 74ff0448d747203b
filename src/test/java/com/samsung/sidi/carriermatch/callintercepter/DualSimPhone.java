/*
 * Builds the dual-SIM phone the call tests dial from and reads back what the app did. setUp must
 * run first: it registers the contacts provider, gives each slot its subscription and
 * TelephonyManager, and fills slots. addNumber then stores contacts and carriers, and dial
 * delivers NEW_OUTGOING_CALL through the app's receivers and returns the final result data.
 * nextStarted, loggedCalls, lastDialledCode and describeCall read the started intents and the
 * provider's rows, polling where the app writes from background threads.
 */
package com.samsung.sidi.carriermatch.callintercepter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.sidi.carriermatch.host.ContactsProviderStandIn;
import com.samsung.sidi.carriermatch.TestState;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;
import com.samsung.sidi.carriermatch.sim.SimInfoFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone the outgoing call tests run on: two SIM slots set up through the platform's telephony
 * (Robolectric's shadows), contacts in the contacts stand-in, their carriers stored through the
 * app's provider as a sync stores them, and NEW_OUTGOING_CALL delivered as the platform sends it.
 */
public final class DualSimPhone {

	/**
	 * The TelephonyManager of each slot's subscription (subscription ids 11 and 12).
	 */
	public static TelephonyManager[] slots = new TelephonyManager[2];

//-------------------------------------------------------------------
	/**
	 * Slot i holds a SIM card of operator simOperators[2 i] registered on network
	 * simOperators[2 i + 1] (MCC+MNC each, e.g. "72405", "72405").
	 */
	public static void setUp(String... simOperators) {
		Application app = RuntimeEnvironment.getApplication();
		ContactsProviderStandIn.register();
		// Both the phone count and the active modem count are 2, so either way of counting slots
		// sees two.
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2);
		shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
		List subscriptions = new ArrayList();
		for (int slot = 0; slot < 2; slot++) {
			// Subscription ids are 11 and 12 for slots 0 and 1.
			subscriptions.add(SubscriptionInfoBuilder.newBuilder().setId(11 + slot).setSimSlotIndex(slot)
					.buildSubscriptionInfo());
			// Each slot gets its own TelephonyManager with its own SIM and network operators,
			// returned for its subscription id.
			slots[slot] = Shadow.newInstanceOf(TelephonyManager.class);
			shadowOf(slots[slot]).setSimOperator(simOperators[2 * slot]);
			shadowOf(slots[slot]).setNetworkOperator(simOperators[2 * slot + 1]);
			shadowOf(app.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(11 + slot,
					slots[slot]);
		}
		// Both subscriptions become active together once the loop has built them.
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
	}

//-------------------------------------------------------------------
	/**
	 * Adds the number to contactId (a new contact when it is 0) and stores its carrier as a sync
	 * does; lastDialled is the carrier code last used to dial it (0 for none). Returns the contact id.
	 */
	public static long addNumber(long contactId, String number, int carrierCode, int phoneType, int lastDialled) {
		// A new contact gets the number as mobile; an existing one gets it as a work phone on
		// PHONE_ACCOUNT.
		if (contactId == 0)
			contactId = ContactsProviderStandIn.addContact("Ana Souza", number, Phone.TYPE_MOBILE, null);
		else
			ContactsProviderStandIn.addPhone(contactId, "Ana Souza", number, Phone.TYPE_WORK, null,
					ContactsProviderStandIn.PHONE_ACCOUNT);
		// The carrier row id is contactId * 10 + phoneType: contact 3 with type 2 gives 32, so two
		// numbers of one contact need different phone types.
		TestState.storeCarrier(contactId * 10 + phoneType, contactId, number, carrierCode, phoneType, lastDialled);
		return contactId;
	}

//-------------------------------------------------------------------
	/**
	 * Dials number on the slot: the ordered broadcast the platform sends before placing a call,
	 * with the number as its result data. Returns the number the call goes out with (null when a
	 * receiver cancelled it).
	 */
	public static String dial(String number, int slot, String... extraKeys) {
		// Stays "not delivered" if the final receiver never ran, which tells that case apart from
		// null for a cancelled call.
		final String[] result = new String[] {"not delivered"};
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The slot goes in under the key the app's SimInfo names, the same key describeCall reads.
		intent.putExtra(SimInfoFactory.getSimInfo().getSimKeyName(), slot);
		for (String key : extraKeys) {
			// videocall is sent as true; any other extra key gets the value 2.
			if (key.equals("videocall"))
				intent.putExtra(key, true);
			else
				intent.putExtra(key, 2);
		}
		// The anonymous receiver is the final receiver: it runs after every app receiver and sees
		// the result data they left.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Idling the main looper delivers the whole ordered broadcast before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

//-------------------------------------------------------------------
	/**
	 * The next activity the app started (a popup or the call), or null.
	 */
	public static Intent nextStarted() {
		// Each call consumes one intent from the application's started list, oldest first.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

//-------------------------------------------------------------------
	/**
	 * Waits up to five seconds for the app's background threads to log count calls, and returns
	 * the OutgoingCalls rows.
	 */
	public static List<ContentValues> loggedCalls(int count) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// Polls every 20 ms for up to five seconds; on timeout it returns the rows it last read,
		// so the caller's assertion reports the shortfall.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; SystemClock.sleep(20)) {
			rows = query(ContentProviderCarrierInfo.QUERY_OUTGOING_CALLS_URI, null);
			if (rows.size() >= count)
				break;
		}
		return rows;
	}

//-------------------------------------------------------------------
	/**
	 * Waits up to five seconds for the carrier code last used to dial number to become code.
	 */
	public static int lastDialledCode(String number, int code) {
		int stored = 0;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; SystemClock.sleep(20)) {
			// The number must have a carrier row: get(0) fails on an empty result.
			stored = query(ContentProviderCarrierInfo.CARRIER_INFO_URI, number).get(0)
					.getAsInteger("last_carrier_code_used_to_dial");
			if (stored == code)
				break;
		}
		// On timeout this is the last value read, which may differ from code.
		return stored;
	}

	private static List<ContentValues> query(android.net.Uri uri, String number) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
				number == null ? null : "number_plain = ?", number == null ? null : new String[] {number}, null);
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
			rows.add(row);
		}
		// Closed here, so callers get plain ContentValues with no cursor to manage.
		cursor.close();
		return rows;
	}

//-------------------------------------------------------------------
	/**
	 * The call intent's number and SIM slot, e.g. "02111987654321 on 1".
	 */
	public static String describeCall(Intent call) {
		return call.getData().getSchemeSpecificPart() + " on "
				+ call.getIntExtra(SimInfoFactory.getSimInfo().getSimKeyName(), -1);
	}
}
