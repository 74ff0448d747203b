/*
 * Application subclass that, when the process starts, stores the application context in a static
 * field for global access. It then loads sync settings and initializes social support, in that
 * order.
 */
package com.samsung.sidi.carriermatch;

import android.app.Application;
import android.content.Context;

import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.social.SocialInitializer;

//===================================================================
public class CarrierMatch extends Application {

	/**
	 * Null until onCreate runs, so a call to getAppContext before then returns null.
	 */
	private static Context appContext = null;

//-------------------------------------------------------------------
    @Override
    public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		SyncSettings.loadSettings();
		SocialInitializer.initialize();
	}

//-------------------------------------------------------------------
	public static Context getAppContext() {
		return appContext;
	}
}
