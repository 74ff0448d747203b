/*
 * Shows no screen of its own: onCreate picks the text, aims the plain-text share intent at one
 * package or the chooser, and finishes.
 */
package com.samsung.sidi.carriermatch.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.statistics.CarrierUsageStats;

/**
 * Posts about the app through the Facebook app's share screen, or through the share chooser when
 * the Facebook app is not installed, then closes. With the boolean extra "isStatisticsPost" the
 * text gives the share of calls the app chose the SIM for.
 */
public class FacebookActivity extends Activity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String appName = getString(R.string.app_name);
		String text;
		if (getIntent().getBooleanExtra("isStatisticsPost", false)) {
			// The percentage is an int from 0 to 100, such as 42, worked out from the logged
			// outgoing calls.
			text = getString(R.string.share_statistics_text, appName, CarrierUsageStats.calculateCmPercent());
		} else {
			text = getString(R.string.share_text, appName);
		}

		Intent share = ShareActivity.buildShareIntent(text);
		share.setPackage(FACEBOOK_PACKAGE);
		// resolveActivity returns null when no installed activity in that package accepts the
		// intent, for example when the package is not installed.
		if (share.resolveActivity(getPackageManager()) != null) {
			startActivity(share);
		} else {
			// Clearing the package lets the chooser list every app that accepts the share.
			share.setPackage(null);
			startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
		}
		finish();
	}
}
