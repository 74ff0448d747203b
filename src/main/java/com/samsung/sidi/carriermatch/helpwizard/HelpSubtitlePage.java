/*
 * Activity that shows the list of carrier entries under a custom action bar, with a finish button
 * below. createItems builds the entries in display order from string and drawable resources, and
 * onCreate hands them to a WizardAdapter as the list adapter. The finish button's behaviour lives
 * in FinishClickListener, which receives this activity.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.model.CarrierDisplay;

import java.util.ArrayList;
import java.util.List;

public class HelpSubtitlePage extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subtitle);
		List<CarrierDisplay> carrierRefs = createItems();
		
		// The action bar shows the custom layout in place of the logo.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_custom);
		actionBar.setDisplayShowCustomEnabled(true);
		
		setListAdapter(new WizardAdapter(this, carrierRefs));
		Button finishButton = (Button) findViewById(R.id.wizardButtonFinish);
		finishButton.setOnClickListener(new FinishClickListener(this));
		

	}

	/**
	 * Static and based on the application context, so the list can be built without an instance of
	 * this activity. Returns 18 entries in this order: a label-only header for the mobile group,
	 * eight mobile entries each paired with a chip drawable, a label-only header for the land
	 * group, and eight land entries paired with land drawables.
	 */
	public static List<CarrierDisplay> createItems(){
		List<CarrierDisplay> carrierRefs = new ArrayList<CarrierDisplay>();
		Resources res = CarrierMatch.getAppContext().getResources();
		
		// MOBILE
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.carrier_label_mobile)));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_algar), 
				R.drawable.chip_algar_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_claro), 
				R.drawable.chip_claro_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_nextel), 
				R.drawable.chip_nextel_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_oi), 
				R.drawable.chip_oi_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_porto), 
				R.drawable.chip_portoseguro_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_sercomtel), 
				R.drawable.chip_sercomtel_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_tim), 
				R.drawable.chip_tim_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_vivo), 
				R.drawable.chip_vivo_button));
		// LAND
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.carrier_label_land)));
		// Land entries reuse several of the mobile group's label strings but pair them with land_
		// drawables, so the same name can appear in both groups.
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_algar), 
				R.drawable.land_algar_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_americanet), 
				R.drawable.land_americanet_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_embratel), 
				R.drawable.land_embratel_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_gvt), 
				R.drawable.land_gvt_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_oi), 
				R.drawable.land_oi_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_sercomtel), 
				R.drawable.land_sercomtel_button));
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_tim), 
				R.drawable.land_tim_button));	
		carrierRefs.add(new CarrierDisplay(
				res.getString(R.string.sim_label_vivo), 
				R.drawable.land_vivo_button));				
	
		return carrierRefs;
	}
}
