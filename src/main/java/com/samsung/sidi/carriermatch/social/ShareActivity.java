/*
 * Shows no screen: onCreate opens the chooser with the recommendation text and finishes.
 * buildShareIntent is the plain-text ACTION_SEND builder that FacebookActivity reuses.
 */
package com.samsung.sidi.carriermatch.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.sidi.carriermatch.R;

/**
 * Opens the platform's share chooser with a text recommending the app, then closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent share = buildShareIntent(getString(R.string.share_text, getString(R.string.app_name)));
		startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
		// Finishing right away means no empty screen is left behind when the chooser closes.
		finish();
	}

	static Intent buildShareIntent(String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		return share;
	}
}
