/*
 * The URL is fixed for the life of the instance, because getServerUrl only returns the value read
 * in the constructor; a later property change needs a new ServerSettings.
 */
package com.samsung.sidi.carriermatch.server;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;

/**
 * Where the lookup server is. The system property persist.cm.server_url points the app at any
 * host; without it the URL comes from the server_url string resource.
 */
public class ServerSettings {
	private String serverUrl;

	/**
	 * Read when created, so each ServerCommManager takes the setting current at its creation.
	 */
	public ServerSettings() {
		// The resource string is looked up even when the property is set, because it is passed as
		// the default argument.
		serverUrl = SyncSettings.getProperty("persist.cm.server_url",
				CarrierMatch.getAppContext().getString(R.string.server_url));
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
