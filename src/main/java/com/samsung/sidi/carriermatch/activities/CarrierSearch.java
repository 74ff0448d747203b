package com.samsung.sidi.carriermatch.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.model.CarrierInfo;

public class CarrierSearch extends Activity implements View.OnClickListener {

    TextView carrierLogo;
    EditText numberField;
    Button callButton;
    Button messageButton;
    Button searchButton;
    String number = "";
    CarrierInfo carrierInfo;
    ProgressDialog progressDialog;

    /**
     * Runs on its own thread named "SearchCarrierInfo" (see searchCarrier), so it must not touch
     * views directly.
     */
    private final Runnable searchTask = new CarrierInfoLoader(this);
    final Runnable labelUpdater = new CarrierInfoResultHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_carrier);
        ActionBar actionBar = getActionBar();
        // Up finishes this activity in onOptionsItemSelected and does not navigate to a parent.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_custom);
        actionBar.setDisplayShowCustomEnabled(true);

        carrierLogo = (TextView) findViewById(R.id.carrierLogo);
        numberField = (EditText) findViewById(R.id.edtNumberSearch);
        numberField.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);

        callButton = (Button) findViewById(R.id.btnCall);
        callButton.setOnClickListener(this);

        messageButton = (Button) findViewById(R.id.btnMsg);
        messageButton.setOnClickListener(this);
    }

    /**
     * A search still running then finds its dialog already closed.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Read on every click. An empty field makes search, call and message all do nothing.
        number = numberField.getText().toString();

        if(number == null || number.isEmpty())
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.btnSearch:
                searchCarrier();
                break;
            case R.id.btnCall:
                CarrierUtils.dialNumberBypassingCarrierMatch(number, this);
                break;
            case R.id.btnMsg:
                CarrierUtils.sendSms(number, this);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Carrier search!!
     *
     * This function will trigger the Carrier Match search.
     *
     * - It first checks for an active network connection. If no connectivity is available
     *   it will show the no-network dialog.
     *
     * - If connectivity is available, it will display a ProgressDialog and then create a new
     *   Thread to run the "searchTask".
     *
     * In both cases the virtual keyboard is hidden afterwards.
     */
    public void searchCarrier() {
        // Re-read here, not taken from onClick, so the method uses the current field text whoever
        // calls it. Empty text returns before any dialog and leaves the keyboard shown.
        number = numberField.getText().toString();

        if(number == null || number.isEmpty()){
            return;
        }

        if(!CarrierUtils.isNetworkConnected(this))
        {
            CarrierUtils.showNoNetworkDialog(this);
        }else {
            // Start the background thread that searches the carrier info.
            progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.searching_carrier));
            // The progress dialog is stored before the thread starts, so the field is already set
            // when searchTask runs.
            Thread searchThread = new Thread(null, searchTask, "SearchCarrierInfo");
            searchThread.start();
        }

        // Hide the virtual keyboard
        InputMethodManager imm  = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Reached on both the no-network and search paths.
        imm.hideSoftInputFromWindow(numberField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Update the carrier label
     *
     * Update the carrier label and its color based on the retrieved carrier info.
     */
    final void updateCarrierLabel()
    {
        // An empty carrier name shows the undefined label and color instead of a blank label.
        if( !CarrierInfo.getCarrierName(carrierInfo).contentEquals("") )
        {
            carrierLogo.setText(CarrierInfo.getCarrierName(carrierInfo));
            // getStatusColor returns a color resource id, which is resolved here.
            carrierLogo.setTextColor(getResources().getColor(CarrierInfo.getStatusColor(carrierInfo)));
        } else {
            carrierLogo.setText(R.string.carrier_label_undefined);
            carrierLogo.setTextColor(getResources().getColor(R.color.font_color_undefined));
        }
    }

}
