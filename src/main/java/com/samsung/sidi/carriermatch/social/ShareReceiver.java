/*
 * Maintains the sharePopupPending flag in the default preferences. onReceive copies
 * shareSuggestPopup into it when the share setting changes, and onDisclaimerAccepted sets it
 * outright.
 */
package com.samsung.sidi.carriermatch.social;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;

/**
 * Keeps the pending share suggestion in step with its setting.
 */
public class ShareReceiver extends BroadcastReceiver {

	/**
	 * On SHARE_PREF_CHANGED the pending flag takes the stored setting: turning the suggestion off
	 * drops a pending one, turning it on marks one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.samsung.sidi.carriermatch.action.SHARE_PREF_CHANGED".equals(intent.getAction())) {
			SharedPreferences prefs = PreferenceHelper.getDefaultSharedPreferences(context);
			PreferenceHelper.putBoolean(prefs, "sharePopupPending",
					PreferenceHelper.getBoolean(prefs, "shareSuggestPopup", true));
		}
	}

	public static void onDisclaimerAccepted() {
		// Sets the flag without checking shareSuggestPopup, unlike SocialInitializer.
		PreferenceHelper.putBoolean(PreferenceHelper.getDefaultSharedPreferences(CarrierMatch.getAppContext()),
				"sharePopupPending", true);
	}
}
