/*
 * Lets callers ask SIM and network questions by slot number without touching a platform API;
 * SimInfoFactory supplies the implementation.
 */
package com.samsung.sidi.carriermatch.sim;

import android.content.Context;
import android.content.Intent;

/**
 * SIM card and network information per slot. Slots count from 0; numeric operators are MCC+MNC,
 * e.g. "72406".
 */
public interface SimInfo {

	int getSimSlotCount();

	/**
	 * The slot, 0 or 1, that the call in the intent goes out on.
	 */
	int getSimIdFromIntent(Intent intent);

	boolean isInCall(Context context, int slot);

	/**
	 * MCC+MNC of the SIM card in the slot; empty when the slot holds no card.
	 */
	String getSimOperatorNumeric(Context context, int slot);

	/**
	 * MCC+MNC of the network the slot is registered on; empty when the slot holds no card.
	 */
	String getOperatorNumeric(Context context, int slot);

	/**
	 * Name of the call intent extra that picks the SIM; getSimCardId gives its value for a slot.
	 */
	String getSimKeyName();

	/**
	 * Gives the value to put under getSimKeyName's extra so that a call goes out on the given
	 * slot.
	 */
	int getSimCardId(int slot);
}
