/*
 * Wizard page that only inflates the splash-screen layout, with no state or behaviour of its own.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.sidi.carriermatch.R;

public class SplashFragment extends Fragment
{
	/**
	 * Android re-creates fragments through a public no-argument constructor.
	 */
	public SplashFragment()
	{
	};

	/*
	 * Fragment method to inflate view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		return inflater.inflate(R.layout.fragment_wizard_splash_screen,
				container, false);
		
	}
}
