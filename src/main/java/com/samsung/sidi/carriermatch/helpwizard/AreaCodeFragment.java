/*
 * Wizard page that edits the default area code and the auto-sync settings, reading their stored
 * values from the default shared preferences when the view is built and writing them back in
 * onStop. The auto-sync checkbox drives the enabled state and text color of the sync-mode title
 * and both radio buttons through onAutoSyncToggled, which runs once at creation and again on each
 * click through SyncToggleListener. When auto sync is on at creation, the fragment also stores the
 * sync_new_edited_contacts flag and starts ContactSyncManager observing.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.contactsync.ContactSyncManager;

public class AreaCodeFragment extends Fragment {
	
    /**
     * Color resource ids; their color values are resolved into the two static int fields in
     * onCreateView, and applyEnabledState reads only those resolved values.
     */
    private static int enabledColorRes = R.color.indigo_500; //Dark Blue
    private static int disabledColorRes = R.color.indigo_200;
    private static int enabledTextColor;
    private static int disabledTextColor;
	
	EditText areaCodeInput;
	SharedPreferences prefs;
	View rootView = null;

	CheckBox autoSyncCheck;
	RadioButton wifiAndDataRadio;
	RadioButton wifiOnlyRadio;
  	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {	
		
		// Must run before onAutoSyncToggled further down, which colors the sync controls with
		// these two values.
		enabledTextColor = getResources().getColor(enabledColorRes);
		disabledTextColor = getResources().getColor(disabledColorRes);
		
		Context ctx = CarrierMatch.getAppContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		rootView = inflater.inflate(
				R.layout.fragment_wizard_area_code_and_label, container, false);

		if (rootView != null) {
       	
	        //AreaCode 
			areaCodeInput = (EditText) rootView.findViewById(R.id.ddd_edit_text);
			
			areaCodeInput.setText(prefs.getString("defaultAreaCode", ""));
			// Places the cursor after the last character of the stored code, so typing appends to
			// it.
			areaCodeInput.setSelection(areaCodeInput.getText().length());
			
			//Auto sync section of layout
			autoSyncCheck = (CheckBox) rootView.findViewById(R.id.cb_enable_auto_sync);
			// Checked unless the stored autoSync value is "0"; a missing key falls back to the
			// default interval and so counts as enabled.
			autoSyncCheck.setChecked(isAutoSyncEnabled());
			autoSyncCheck.setOnClickListener(new SyncToggleListener(this));
			
			wifiAndDataRadio = (RadioButton) rootView.findViewById(R.id.rd_wifi_and_data);
			wifiOnlyRadio = (RadioButton) rootView.findViewById(R.id.rd_wifi_only);
			
			//retrieve old value from settings (View preference)
			if (getSyncMode().equals("1")) {
				// Mode "1" selects Wi-Fi and data; any other stored value, such as the "2" that
				// onStop writes, selects Wi-Fi only.
				wifiAndDataRadio.setChecked(true);
			}
			else {
				wifiOnlyRadio.setChecked(true);
			}
			//end retrieve old value from settings (View preference)
			onAutoSyncToggled(autoSyncCheck);

			// check for pre-sync on fragment creation flow
			if (autoSyncCheck.isChecked() && isAutoSyncEnabled()) {
				// Runs only when auto sync is on; when it is off, the flag and the observer are
				// left as they were.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(
						"sync_new_edited_contacts",
						autoSyncCheck.isChecked());
				editor.apply();

				ContactSyncManager.getInstance().startObserving();
			}
			
		}
				
		return rootView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("defaultAreaCode", areaCodeInput.getText().toString());

		String syncOff = String.valueOf(0);
		// Stores the default interval when checked and "0" otherwise, the value that
		// isAutoSyncEnabled compares against on the next creation.
		editor.putString("autoSync",
				autoSyncCheck.isChecked() ? SyncSettings.defaultAutoSyncInterval : syncOff);
		editor.putString("autoSyncMode",
				wifiAndDataRadio.isChecked() ? "1" : "2");
		editor.apply();
	
	}
	
	private boolean isAutoSyncEnabled() {
	  String value = prefs.getString("autoSync",
          SyncSettings.defaultAutoSyncInterval);
  
		return !value.equals(String.valueOf(0));
	}  	
 
  private String getSyncMode(){
      return prefs.getString("autoSyncMode", "1");
  }  	       	
	
  /**
   * Enables or greys out the sync-mode title and both radio buttons to match the checkbox; the
   * view passed in must be a CheckBox or the cast fails.
   */
  public void onAutoSyncToggled(View view) {
	    
	    // Is the toggle on?
	    boolean checked = ((CheckBox) view).isChecked();
	    
	    TextView titleSyncMode = (TextView) rootView.findViewById(R.id.title_sync_mode);
	    applyEnabledState(titleSyncMode, checked);

	    RadioButton allowWifiAndDataSync = (RadioButton) rootView.findViewById(R.id.rd_wifi_and_data);
	    applyEnabledState(allowWifiAndDataSync, checked);
	    
	    RadioButton allowWifiSync = (RadioButton) rootView.findViewById(R.id.rd_wifi_only);
	    applyEnabledState(allowWifiSync, checked);
	  }
	
    /**
     * A view that is not a TextView gets only the enabled flag; CheckBox and RadioButton are
     * TextView subclasses, so each of the three branches sets the text color.
     */
    private void applyEnabledState(View view, boolean checked){
    	
    	view.setEnabled(checked); // Enables the control if on, disable otherwise

    	int textColor = checked ? enabledTextColor : disabledTextColor ;
    	
    	if(view instanceof CheckBox){
    		((CheckBox)view).setTextColor(textColor);
	    }
	    else if(view instanceof RadioButton){
	    	((RadioButton)view).setTextColor(textColor);
	    }
	    else if(view instanceof TextView){
	    	((TextView)view).setTextColor(textColor);
	    }  	
    }
}
