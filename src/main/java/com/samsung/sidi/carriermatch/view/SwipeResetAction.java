package com.samsung.sidi.carriermatch.view;

import android.view.View;

/**
 * Runs when a swiped row has slid back into place: hides the row's action layout again.
 */
class SwipeResetAction implements Runnable {

	final SwipeActionTouchListener listener;
	final View swipeLayout;

	SwipeResetAction(SwipeActionTouchListener listener, View swipeLayout) {
		this.listener = listener;
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void run() {
		swipeLayout.setVisibility(View.INVISIBLE);
		listener.animating = false;
	}
}
