/*
 * Answers per-slot questions from the platform's telephony services. Each per-slot query first
 * asks SubscriptionManager for the slot's active subscription, then asks a TelephonyManager bound
 * to that subscription. When the slot has no subscription, the query falls back to false or an
 * empty string. Slot numbers are used unchanged as the call extra's value and as the card id.
 */
package com.samsung.sidi.carriermatch.sim;

import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.sidi.carriermatch.CarrierMatch;

/**
 * SimInfo on the platform's TelephonyManager and SubscriptionManager. A slot is read through the
 * active subscription of the SIM card in it; a slot without one has no operator and no call.
 */
class PlatformSimInfo implements SimInfo {

	/**
	 * The call intent extra naming the slot to dial from; its value is the slot itself.
	 */
	private static final String SIM_KEY_NAME = "simSlot";

	@Override
	public int getSimSlotCount() {
		TelephonyManager telephonyManager = (TelephonyManager) CarrierMatch.getAppContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Counts the slots the device has, whether or not they hold a card.
		return telephonyManager.getPhoneCount();
	}

	/**
	 * A call without the extra goes out on the default voice subscription's slot. Anything but
	 * slot 1 reads as slot 0.
	 */
	@Override
	public int getSimIdFromIntent(Intent intent) {
		// For example, when the default voice subscription is in slot 1, an intent without simSlot
		// reads as 1; with no default subscription the index is invalid and reads as 0.
		int defaultSlot = SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultVoiceSubscriptionId());
		int slot = intent.getIntExtra(SIM_KEY_NAME, defaultSlot);
		return (slot == 1) ? 1 : 0;
	}

	@Override
	public boolean isInCall(Context context, int slot) {
		TelephonyManager telephonyManager = getSlotTelephonyManager(context, slot);
		// Any state other than idle, ringing or off hook, counts as a call.
		return telephonyManager != null
				&& telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public String getSimOperatorNumeric(Context context, int slot) {
		TelephonyManager telephonyManager = getSlotTelephonyManager(context, slot);
		return (telephonyManager != null) ? telephonyManager.getSimOperator() : "";
	}

	@Override
	public String getOperatorNumeric(Context context, int slot) {
		TelephonyManager telephonyManager = getSlotTelephonyManager(context, slot);
		return (telephonyManager != null) ? telephonyManager.getNetworkOperator() : "";
	}

	@Override
	public String getSimKeyName() {
		return SIM_KEY_NAME;
	}

	@Override
	public int getSimCardId(int slot) {
		// This identity mapping matches getSimIdFromIntent, which reads the extra back as the
		// slot.
		return slot;
	}

	/**
	 * Returns null when no active subscription sits in the slot.
	 */
	private TelephonyManager getSlotTelephonyManager(Context context, int slot) {
		SubscriptionManager subscriptionManager = (SubscriptionManager) context
				.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		SubscriptionInfo info = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
		if (info == null) {
			return null;
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The returned manager answers for that subscription rather than for the default one.
		return telephonyManager.createForSubscriptionId(info.getSubscriptionId());
	}
}
