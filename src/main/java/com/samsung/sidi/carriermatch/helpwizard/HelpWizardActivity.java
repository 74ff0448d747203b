/*
 * Hosts a step-by-step help wizard: a subclass fills the pages list in populatePages, usually
 * through the add*Page helpers, and showPage swaps the chosen fragment into the container. The
 * fields currentPage, lastPage, firstTime and both buttons are package-private because
 * NextClickListener and PreviousClickListener read and change them directly. Those listeners move
 * the index and then call showPage. The page index survives configuration changes through the
 * saved instance state, and any activity result closes the wizard.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Button;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class HelpWizardActivity extends FragmentActivity {

	/**
	 * Raw list of Fragment instances indexed from 0 to lastPage. showPage casts each entry, so
	 * only Fragment subclasses may be added.
	 */
	List pages = new ArrayList();
	int currentPage;
	int lastPage;
	boolean firstTime;

	Button previousButton;
	Button nextButton;

	protected abstract void populatePages();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wizard_container);

		SharedPreferences preferences = PreferenceHelper.getDefaultSharedPreferences(getApplicationContext());
		// A missing key counts as the first run. On the last page this flag decides whether
		// NextClickListener opens the disclaimer or just finishes.
		firstTime = PreferenceHelper.getBoolean(preferences, "firstTime", true);

		currentPage = 0;
		// check first time or configuration change
		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("help_wizard_current_page");
		}

		// Must run before initViews, which derives lastPage from pages.size(). An empty list makes
		// showPage(0) throw in pages.get.
		populatePages();

		initViews();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_custom);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retVal = true;
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/* Allows to add the intro page */
	protected void addIntroPage() {
		pages.add(new SplashFragment());
	}

	/* Allows to add the core pages */
	protected void addCorePages() {
		pages.add(new SyncContactFragment());
		pages.add(new CallWizardFragment());
		pages.add(new WizardTapContactFragment());
	}

	/* Allows to add the outro page */
	protected void addOutroPage() {
		pages.add(new AreaCodeFragment());
	}

	private void initViews() {
		// With the intro, the three core pages and the outro added, five pages give lastPage 4.
		lastPage = pages.size() - 1;

		previousButton = (Button) findViewById(R.id.previousButton);
		nextButton = (Button) findViewById(R.id.nextButton);

		showPage(currentPage);

		// Restoring directly onto the last page has to reapply the Finish label, because no Next
		// click happened in this instance to set it.
		if (currentPage == lastPage) {
			String value = nextButton.getText().toString();
			if (!value.contentEquals("")) {
				nextButton.setText(R.string.finish);
			}
		}

		// Back is only forced visible away from page 0; on page 0 the button keeps the visibility
		// the layout gives it.
		if (currentPage != 0) {
			previousButton.setVisibility(Button.VISIBLE);
		}

		previousButton.setOnClickListener(new PreviousClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("help_wizard_current_page", currentPage);
	}

	void showPage(int currentPage) {
		FragmentTransaction ft =
			getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.wizard_layout_container,
				(Fragment) pages.get(currentPage));
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every returning result closes the wizard, whatever the request or result code. The
		// disclaimer launched from the last page returns here.
		finish();
	}

}
