/*
 * Caches a wizard row's title view in the row's tag so recycled rows skip findViewById.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.widget.TextView;

class ViewHolder {
    final WizardAdapter adapter;
	TextView titleView;
	
	ViewHolder(WizardAdapter adapter) {
	    this.adapter = adapter;
	}
}
