package com.samsung.sidi.session;

import android.content.Context;

/**
 * Stand-in for SyncSession of the maker's session library (outside code of another package, not
 * shipped with this app). It holds a session for the context that opens it, from creation until
 * release() lets it go.
 */
//===================================================================
public class SyncSession {

	/**
	 * The context holding the session; null once released.
	 */
	private Context holder = null;

//-------------------------------------------------------------------
	public SyncSession(Context context) {
		holder = context;
	}

//-------------------------------------------------------------------
	/**
	 * Lets the session go. A second call finds nothing left to release.
	 */
	public void release() {
		holder = null;
	}
}
