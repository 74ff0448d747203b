package com.samsung.sidi.carriermatch.helpwizard;

import android.os.Bundle;

import com.samsung.sidi.session.SyncSession;

public class HelpWizardPagerFirstRun extends HelpWizardActivity {

	/**
	 * Static, so a newer instance's onCreate replaces the session an older one holds.
	 */
	private static SyncSession syncSession = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		syncSession = new SyncSession(this);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// The last stop released it; a return to the wizard opens it again.
		if (syncSession == null)
			syncSession = new SyncSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Released on every stop; onStart opens a new one.
		syncSession.release(); 
		syncSession = null;
	}	
	
	
	/**
	 * First run shows intro, core and outro pages in that order.
	 */
	@Override
	protected void populatePages() {
		
		addIntroPage();
		addCorePages();
		addOutroPage();
		
	}

}
