/*
 * Offers to dial a contact's new number on the SIM whose carrier code matches the number's
 * carrier, using SIM data from the launch intent. Until the shown flag is stored, it displays a
 * dialog with the number tinted by carrier status and a checkbox for the suggestion setting. After
 * that, it shows only a toast and posts a finish task one second later. savePreferences records
 * the checkbox and the shown flag. applyMatch picks the SIM, dials through CarrierUtils and logs
 * call statistics.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.model.CarrierInfo;

import java.util.List;

/**
 * Show popup with suggestion to dial contact with carrier code
 * of full match with his number and Sim card
 */
public class PopupContactMatchActivity extends Activity {

  String newPhoneNumber;
  String originalPhoneNumber;

  private int simIdInUse;
  private List<Integer> simCarrierCodes;
  private AlertDialog dialog;
  private SharedPreferences preferences;
  CheckBox enableFeatureCheckBox = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    originalPhoneNumber = getIntent().getStringExtra("originalPhoneNumber");
    newPhoneNumber = getIntent().getStringExtra("newPhoneNumber");
    // -1 marks a missing extra. applyMatch indexes simCarrierCodes with this value, so the
    // launcher must pass a valid SIM index.
    simIdInUse = getIntent().getIntExtra("simIdInUse", -1);
    // A list index is a SIM id, so indexOf on a carrier code in applyMatch gives the matching SIM
    // id.
    simCarrierCodes = getIntent().getIntegerArrayListExtra("simCarrierCodes");

    preferences = PreferenceManager.getDefaultSharedPreferences(CarrierMatch.getAppContext());

    // The dialog appears only until popup_contact_match_showed is stored as true, which
    // savePreferences does.
    if (!PreferenceHelper.getBoolean(preferences, "popup_contact_match_showed", false))
      showMatchDialog();
    else {
      Toast.makeText(getApplicationContext(), getString(R.string.toast_contact_numbers), Toast.LENGTH_SHORT).show();
      // The finish task runs with this activity one second after the toast.
      new Handler().postDelayed(new PopupContactMatchFinishTask(this), 1000);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A dialog still showing is dismissed so that it does not outlive the activity's window.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  private void showMatchDialog() {

    // The Holo light theme without an action bar styles the dialog, whatever theme the activity
    // has.
    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_NoActionBar));

    builder.setIcon(R.drawable.cm_icon);
    builder.setTitle(R.string.app_name);

    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.popup_contact_numbers, null);
    builder.setView(view);

    // Found changed number
    TextView phoneNumberTextView = (TextView) view.findViewById(R.id.contact_number);
    phoneNumberTextView.setText(newPhoneNumber);

    ImageView carrierLogo = (ImageView) view.findViewById(R.id.image_carrier);

    // Null means no carrier is known for the number. That case gets a hidden logo and a neutral
    // text color below.
    CarrierInfo carrierInfo = CarrierUtils.lookupCarrierInfo(CarrierMatch.getAppContext(), newPhoneNumber);

    // tint found number
    if (carrierInfo != null) {
      final int RESOURCE_NO_IMAGE = R.drawable.carrier_no_icon;

      int resourceId = CarrierInfo.getLargeIcon(carrierInfo);

      // The placeholder icon counts as no logo. The view becomes INVISIBLE, which keeps its space
      // in the layout.
      if (resourceId != RESOURCE_NO_IMAGE) {
        carrierLogo.setVisibility(View.VISIBLE);
        carrierLogo.setImageResource(resourceId);
      } else {
        carrierLogo.setVisibility(View.INVISIBLE);
      }
      phoneNumberTextView.setTextColor(CarrierMatch.getAppContext().getResources()
          .getColor(CarrierInfo.getStatusColor(carrierInfo)));
    } else {
      carrierLogo.setVisibility(View.INVISIBLE);
      phoneNumberTextView.setTextColor(CarrierMatch.getAppContext().getResources()
          .getColor(R.color.contact_tile_status_color));
    }

    enableFeatureCheckBox = (CheckBox) view.findViewById(R.id.contact_numbers_enable_feature);
    // The checkbox starts checked when suggest_contact_match has never been saved.
    enableFeatureCheckBox.setChecked(preferences.getBoolean("suggest_contact_match", true));

    builder.setPositiveButton(R.string.popup_ok, new PopupContactMatchOkListener(this));
    builder.setNegativeButton(R.string.popup_cancel, new PopupContactMatchDeclineListener(this));
    builder.setOnCancelListener(new PopupContactMatchCancelListener(this));

    dialog = builder.create();
    dialog.show();
  }

  public void savePreferences() {
    // The checkbox exists only after showMatchDialog, so on the toast path only the shown flag is
    // written.
    if (enableFeatureCheckBox != null)
      preferences.edit().putBoolean("suggest_contact_match", enableFeatureCheckBox.isChecked()).apply();

    PreferenceHelper.putBoolean(preferences, "popup_contact_match_showed", true);
  }

  public void applyMatch(String newPhoneNumber, boolean resetChoice) {
    final Context context = getApplicationContext();
    CarrierInfo carrierInfo = CarrierUtils.lookupCarrierInfo(context, newPhoneNumber);

    // -1 means no SIM has matched yet. The code of the SIM in use is the default dial code.
    int newSimId = -1;
    int newSimCarrierCode = simCarrierCodes.get(simIdInUse);

    if (carrierInfo != null) {
      // Example: with codes [21, 41], SIM 0 in use and the number's carrier 41, indexOf gives 1,
      // so SIM 1 dials with code 41 and simChanged becomes true. A carrier code missing from the
      // list gives -1 and keeps SIM 0.
      newSimId = simCarrierCodes.indexOf(carrierInfo.getCarrierCode());
    }
    if (newSimId != -1) {
      // Select SIM matched with contact carrier code.
      newSimCarrierCode = simCarrierCodes.get(newSimId);
    } else {
      newSimId = simIdInUse;
    }

    boolean simChanged = newSimId != simIdInUse;
    // resetChoice makes the statistics report a change even when the SIM stays the same.
    simChanged = simChanged || resetChoice;

    CarrierUtils.dialWithCarrierCode(newPhoneNumber, newSimId, newSimCarrierCode, context);

    // Statistics need the number's carrier, so nothing is logged when the lookup found none,
    // though the call is still dialed.
    if (carrierInfo != null)
      CarrierUtils.logCallStatistics(
          context, carrierInfo.getCarrierCode(), newSimCarrierCode, carrierInfo.getPhoneType().ordinal(),
          carrierInfo.getContactId(), simChanged);

  }
}
