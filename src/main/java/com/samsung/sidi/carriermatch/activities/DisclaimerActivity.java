/*
 * Shows the disclaimer text as HTML and records that disclaimer version 1 has been seen. The
 * "is_first_exec" extra chooses between Accept and Reject buttons and a single OK button. Accept
 * stores useCarrierMatch as true, tells ShareReceiver, and opens ContactList for a result; when
 * that returns, onActivityResult finishes this activity. Reject and OK simply finish.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.social.ShareReceiver;

/**
 * Displays service disclaimer for user to approve.
 * 
 */
public class DisclaimerActivity
  extends Activity
{

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // mark the latest disclaimer version as read
    markDisclaimerVersion();

    setContentView(R.layout.disclaimer);

    final TextView tv = (TextView) findViewById(R.id.text_disclaimer);
    String disclaimer = getString(R.string.disclaimer_text); // should be
    // markup HTML
    tv.setText(Html.fromHtml(disclaimer));

    LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.linearLayoutButtons);
    LinearLayout okButtonLayout = (LinearLayout) findViewById(R.id.linearLayoutOkButton);

    Bundle extras = getIntent().getExtras();

    // Expects the launching intent to carry extras; getExtras returns null when it carries none.
    boolean isFirstExec = extras.getBoolean("is_first_exec");

    if (isFirstExec)
    {
      buttonsLayout.setVisibility(View.VISIBLE);
      okButtonLayout.setVisibility(View.GONE);
    }
    else
    {
      buttonsLayout.setVisibility(View.GONE);
      okButtonLayout.setVisibility(View.VISIBLE);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStop()
   */
  @Override
  public void onStop()
  {

    super.onStop();
  }

  private void markDisclaimerVersion()
  {
    int currentVer = 1;
    int lastRead = PreferenceHelper.getInt((PreferenceHelper.getDefaultSharedPreferences(this)),
        "disclaimerVersion",
        0);
    // The stored version only ever moves up, so a higher stored value is kept.
    if (currentVer > lastRead)
    {
      PreferenceHelper.putInt(
          (PreferenceHelper.getDefaultSharedPreferences(this)),
          "disclaimerVersion",
          currentVer);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result from ContactList finishes this activity, so Back from the contact list does not
    // return here.
    finish();
  }

  public void buttonAcceptResult(View v)
  {
    final SharedPreferences sp = PreferenceHelper.getDefaultSharedPreferences(this);
    PreferenceHelper.putBoolean(sp, "useCarrierMatch", true);
    
    ShareReceiver.onDisclaimerAccepted();

    startActivityForResult(new Intent(DisclaimerActivity.this, ContactList.class), 0);
  }

  public void buttonRejectResult(View v)
  {
    finish();
  }
  
  public void buttonOkResult(View v)
  {
    finish();
  }
}
