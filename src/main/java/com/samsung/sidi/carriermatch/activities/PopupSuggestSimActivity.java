/*
 * Decides from the launch intent whether to ask which of two SIMs should dial a number. With
 * alwaysAsk on and both SIMs reporting network codes, it shows a dialog with one button per SIM
 * and a three-second countdown. Otherwise it toasts when the suggested SIM differs from the
 * current one and posts a finish task one second later. When the countdown runs out, onSimSelected
 * gets the suggested SIM. onSimSelected saves a new number-to-carrier association when the choice
 * differs from the suggestion, finishes the activity and dials through applySimSelection.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.MatchType;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.datasync.CarrierCodeToDialUpdater;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;

/**
 * Show popup or toast for smart dial purposes.
 */
public class PopupSuggestSimActivity extends Activity {

  private String contactCarrierName;
  int currentSimId;
  int suggestSimId;

  private String phoneNumber = null;
  private String normalizedNumber = null;
  /**
   * Index 0 is the first SIM and index 1 the second, matching the sim1 and sim2 intent extras. The
   * same holds for simCarriers and simCarrierNames.
   */
  private int[] simCarrierCodes = new int[2];
  private int[] simNetworkCodes = new int[2];
  private int numberCarrierCode;
  private int contactId;
  private int numberType;
  private MatchType matchType;

  /**
   * These fields are package-visible so that SuggestSimCountdownTimer can dismiss the dialog and
   * write to counterView.
   */
  AlertDialog dialog;
  CountDownTimer countDownTimer;
  private CarrierInfo[] simCarriers = new CarrierInfo[2];
  private String[] simCarrierNames = new String[2];

  TextView counterView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    contactCarrierName = getIntent().getStringExtra("contactCarrierName");
    currentSimId = getIntent().getIntExtra("currentSimId", -1);
    suggestSimId = getIntent().getIntExtra("suggestSimId", -1);

    simCarrierCodes[0] = getIntent().getIntExtra("sim1CarrierCode", -1);
    simCarrierCodes[1] = getIntent().getIntExtra("sim2CarrierCode", -1);

    simNetworkCodes[0] = getIntent().getIntExtra("sim1NetworkCode", -1);
    simNetworkCodes[1] = getIntent().getIntExtra("sim2NetworkCode", -1);

    phoneNumber = getIntent().getStringExtra("phoneNumber");
    normalizedNumber = getIntent().getStringExtra("normalizedNumber");
    numberCarrierCode = getIntent().getIntExtra("numberCarrierCode", -1);
    contactId = getIntent().getIntExtra("contactId", -1);

    numberType = getIntent().getIntExtra("numberType", -1);
    // matchType is used only when the dialog is built, for its label.
    matchType = (MatchType) getIntent().getSerializableExtra("matchType");

    // Each SIM's carrier code is wrapped as a mobile CarrierInfo, so names, icons and colors come
    // from the same helpers used for contact carriers.
    simCarriers[0] = new CarrierInfo(simCarrierCodes[0], CarrierType.MOBILE);
    simCarrierNames[0] = CarrierInfo.getCarrierName(simCarriers[0]);
    simCarriers[1] = new CarrierInfo(simCarrierCodes[1], CarrierType.MOBILE);
    simCarrierNames[1] = CarrierInfo.getCarrierName(simCarriers[1]);

    // When no suggestion can be made, onCreate shows neither the dialog nor the toast.
    if (canShowSuggestion()) {
      SharedPreferences preferences = PreferenceHelper.getDefaultSharedPreferences(getBaseContext());
      boolean alwaysAskOption = PreferenceHelper.getBoolean(preferences, "alwaysAsk", true);

      // A network code of -1 means that SIM's extra was missing, so the dialog needs both SIMs to
      // report one.
      if (alwaysAskOption && simNetworkCodes[0] != -1 && simNetworkCodes[1] != -1) {
        showSuggestDialog();
      } else {
        // The toast names the suggested SIM's carrier and appears only when the call will switch
        // SIMs.
        if (currentSimId != suggestSimId) {
          Toast.makeText(
              getApplicationContext(), getString(R.string.toast_changing_sim, simCarrierNames[suggestSimId]),
              Toast.LENGTH_SHORT).show();
        }
        new Handler().postDelayed(new PopupSuggestSimFinishTask(this), 1000);
      }
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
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

  private boolean canShowSuggestion() {
    // Order matters: suggestSimId is checked against -1 before it indexes simCarrierNames, whose
    // valid indexes are 0 and 1.
    return suggestSimId != -1 && !TextUtils.isEmpty(contactCarrierName)
        && !TextUtils.isEmpty(simCarrierNames[suggestSimId]) && phoneNumber != null;
  }

  private void showSuggestDialog() {

    AlertDialog.Builder builder =
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_NoActionBar));

    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.popup_suggest_sim, null);
    Button button;

    ((TextView) view.findViewById(R.id.textViewCarrierNameToCall)).setText(contactCarrierName);

    // matchType must have been supplied, since a missing extra leaves it null and this call would
    // then throw.
    String suggestedSim = matchType.getLabel();

    ((TextView) view.findViewById(R.id.textViewSuggestedSim)).setText(suggestedSim);
    button = createSimButton(view, 0);
    button.setOnClickListener(new PopupSuggestSimFirstOptionListener(this));

    button = createSimButton(view, 1);
    button.setOnClickListener(new PopupSuggestSimSecondOptionListener(this));

    boolean networkWarning = getIntent().getBooleanExtra("networkWarning", false);

    if (networkWarning) {
      TextView networkWarningText = ((TextView) view.findViewById(R.id.textViewNetworkWarning));
      networkWarningText.setVisibility(View.VISIBLE);
      networkWarningText.setText(R.string.popup_network_warning);
    }

    builder.setView(view);
    builder.setNegativeButton(R.string.popup_cancel, new PopupSuggestSimNegativeListener(this));
    builder.setOnCancelListener(new PopupSuggestSimCancelListener(this));

    counterView = (TextView) view.findViewById(R.id.textViewCounter);

    dialog = builder.create();
    dialog.show();

    // The current window attributes are copied before the width changes, so only the width becomes
    // full-screen and the other settings stay.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(lp);

    // The countdown runs three seconds before the suggested SIM is chosen automatically.
    startCountdown(3);
  }

  private void startCountdown(int seconds) {
    final int countdownInterval = 1000;
    // Example: 3 seconds gives 5 events, so the timer runs 5000 ms with a tick every 1000 ms.
    final int numberOfEvents = (seconds + 2);

    countDownTimer = new SuggestSimCountdownTimer(
        this, countdownInterval * numberOfEvents, countdownInterval, seconds).start();
  }

  final void onSimSelected(int simId) {

    dialog.dismiss();

    CarrierUtils.logDebug("SIM button clicked or counter timeout. Selected SIM Id: " + simId + "  SIM carrier code: "
        + simCarrierCodes[simId]);

    // Cancelling stops a pending onFinish from selecting a SIM a second time.
    countDownTimer.cancel();

    // Save new association between contact number and sim
    // by updating contact carrier code
    if (suggestSimId != simId) {
      // A choice that overrides the suggestion stores the chosen SIM's carrier code for this
      // contact number, on a separate thread.
      CarrierCodeToDialUpdater carrierCodeUpdater =
          new CarrierCodeToDialUpdater(contactId, normalizedNumber, simCarrierCodes[simId]);
      (new Thread(carrierCodeUpdater)).start();
    }

    // finish comes before dialing, and applySimSelection still runs within this call. It always
    // receives true for simChanged from here.
    finish();
    applySimSelection(simId, true);
  }

  private Button createSimButton(View parentView, int simId) {

    int resourceId = CarrierInfo.getSimIcon(simCarriers[simId]);

    Drawable drawable = getResources().getDrawable(resourceId);

    // SIM 0 maps to the left button and SIM 1 to the right.
    int buttonId = simId == 0 ? R.id.btnSimLeft : R.id.btnSimRight;
    Button button = (Button) parentView.findViewById(buttonId);

    button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    button.setText(simCarrierNames[simId]);
    button.setTextColor(getResources().getColor(CarrierInfo.getStatusColor(simCarriers[simId])));

    // Only the non-suggested button gets the button_simcard background, so the suggested SIM keeps
    // the layout's own background.
    if (simId != suggestSimId) {
      button.setBackgroundResource(R.drawable.button_simcard);
    }

    return button;
  }

  void applySimSelection(int newSimId, boolean simChanged) {

    // The dial code is the chosen SIM's carrier code, and the statistics compare it with the
    // number's carrier code.
    final int dialCarrierCode = simCarrierCodes[newSimId];

    CarrierUtils.dialWithCarrierCode(phoneNumber, newSimId, dialCarrierCode, getApplicationContext());

    CarrierUtils.logCallStatistics(
        getApplicationContext(), numberCarrierCode, dialCarrierCode, numberType, contactId, simChanged);
  }
}
