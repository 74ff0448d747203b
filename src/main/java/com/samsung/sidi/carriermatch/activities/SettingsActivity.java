/*
 * onCreate sets up the action bar with an Up arrow and the shared custom view, then on a fresh
 * start puts CarrierMatchSettingsFragment in the content area; onOptionsItemSelected answers Up by
 * finishing and passes every other item to the platform.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.settings.CarrierMatchSettingsFragment;

/**
 * Hosts the settings fragment; opened from the navigation drawer.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(false);
		bar.setCustomView(R.layout.actionbar_custom);
		// Without this call the custom view set above would not be drawn.
		bar.setDisplayShowCustomEnabled(true);

		// After a recreation the fragment manager restores the fragment by itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new CarrierMatchSettingsFragment())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
		// Up closes this screen, as on the other screens opened from the drawer.
		case android.R.id.home:
			finish();
			break;

		default:
			// For any other item, the platform's answer is returned as it is.
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}
}
