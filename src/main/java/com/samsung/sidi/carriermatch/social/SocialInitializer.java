/*
 * Sets the sharePopupPending flag at start-up from two stored preferences and never clears it;
 * ContactList reads the flag later.
 */
package com.samsung.sidi.carriermatch.social;

import android.content.SharedPreferences;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;

/**
 * Run by CarrierMatch at each start of the app's process.
 */
public class SocialInitializer {

	/**
	 * Marks the share suggestion pending, for ContactList to offer on its next resume, while the
	 * suggestion is on (default true) and the disclaimer was accepted. Otherwise the flag is left
	 * as it is.
	 */
	public static void initialize() {
		SharedPreferences prefs = PreferenceHelper.getDefaultSharedPreferences(CarrierMatch.getAppContext());
		boolean suggest = PreferenceHelper.getBoolean(prefs, "shareSuggestPopup", true);
		// Any stored disclaimerVersion above 0 counts as accepted; 0, which is also the default
		// when nothing is stored, does not.
		boolean disclaimerAccepted = PreferenceHelper.getInt(prefs, "disclaimerVersion", 0) > 0;

		if (suggest && disclaimerAccepted) {
			PreferenceHelper.putBoolean(prefs, "sharePopupPending", true);
		}
	}
}
