/*
 * Shows the statistics layout under an action bar with a custom view and an up arrow that closes
 * the activity. ScreenUtil.init runs at creation and again after each configuration change handled
 * here, so it always gets this activity in its current configuration.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.ScreenUtil;

public class StatisticsActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ScreenUtil.init(this);

    setContentView(R.layout.fragment_statistics_main);

    // find Action Bar
    ActionBar bar = getActionBar();

    // The up arrow is shown without a logo, and the custom layout is displayed in the bar.
    bar.setDisplayHomeAsUpEnabled(true);
    bar.setDisplayUseLogoEnabled(false);
    bar.setCustomView(R.layout.actionbar_custom);
    bar.setDisplayShowCustomEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue = true;

    switch (item.getItemId()) {

      // Home, which is the up arrow, only finishes the activity and returns to whatever screen
      // lies below it.
      case android.R.id.home:
        finish();
        break;

      default:
        returnValue = super.onOptionsItemSelected(item);
        break;
    }
    return returnValue;

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    ScreenUtil.init(this);
  }
}
