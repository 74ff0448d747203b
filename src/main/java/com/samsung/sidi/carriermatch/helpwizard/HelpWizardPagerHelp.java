/*
 * Wizard variant that holds only the core pages, without the intro and outro pages.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.os.Bundle;

public class HelpWizardPagerHelp extends HelpWizardActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void populatePages() {
		
		addCorePages();		
		
	} 
	
}
