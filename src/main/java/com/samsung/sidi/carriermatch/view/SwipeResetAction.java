/*
 * Finishes resetting a swiped row: when run, it hides the action layout and drops the content's
 * background so the row's own background shows. Only after that does it clear the listener's
 * animating flag.
 */
package com.samsung.sidi.carriermatch.view;

import android.view.View;

/**
 * Runs when a swiped row has slid back into place: hides the row's action layout again and lets
 * the row's background show through its content.
 */
class SwipeResetAction implements Runnable {

	final SwipeActionTouchListener listener;
	final View swipeLayout;
	final View content;

	SwipeResetAction(SwipeActionTouchListener listener, View swipeLayout, View content) {
		this.listener = listener;
		this.swipeLayout = swipeLayout;
		this.content = content;
	}

	@Override
	public void run() {
		swipeLayout.setVisibility(View.INVISIBLE);
		content.setBackground(null);
		listener.animating = false;
	}
}
