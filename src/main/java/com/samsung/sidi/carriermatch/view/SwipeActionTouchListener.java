/*
 * Follows one touch at a time through down, move, and then up or cancel. startTracking finds the
 * row under the finger. drag starts a swipe once a move passes the touch slop and is more
 * horizontal than vertical. release dials when the drag went far enough, then slides the content
 * back. The animating flag, which SwipeResetAction clears, blocks a new swipe until the slide back
 * ends. setLocked turns the listener off for selection mode.
 */
package com.samsung.sidi.carriermatch.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.adapters.ContactListAdapter;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.model.ContactRecord;

/**
 * Swipe to call on the contact list. A horizontal drag moves the touched row's item_content off
 * its swipe_action_layout, shown only while the row is out of place; let go past a third of the
 * row's width, the row's number is called the way the contact dialog's call option does it, and
 * the row slides back either way.
 *
 * Touches are consumed only while a row is dragged, so taps and long presses still reach the list.
 * While locked (selection mode) every touch is left to the list.
 */
public class SwipeActionTouchListener implements View.OnTouchListener {

	private final ContactList contactList;
	private final ListView listView;
	private final ContactListAdapter adapter;
	private boolean locked;
	/**
	 * The distance in pixels a finger must move before the motion counts as a drag, scaled for the
	 * display.
	 */
	private final int touchSlop;

	/**
	 * item_content of the row under the finger, or null when the touch started elsewhere, and the
	 * swipe_action_layout it uncovers.
	 */
	private View itemContent = null;
	private View swipeLayout = null;
	/**
	 * The adapter position of the tracked row; release uses it to fetch the row's ContactRecord.
	 */
	private int position = ListView.INVALID_POSITION;
	private float downX;
	private float downY;
	private boolean swiping = false;

	/**
	 * True from the start of a drag until the row is back in place; SwipeResetAction clears it.
	 */
	boolean animating = false;

//-------------------------------------------------------------------
	public SwipeActionTouchListener(ContactList contactList, ListView listView,
			ContactListAdapter adapter, boolean locked) {
		this.contactList = contactList;
		this.listView = listView;
		this.adapter = adapter;
		this.locked = locked;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

//-------------------------------------------------------------------
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

//-------------------------------------------------------------------
	public boolean isAnimating() {
		return animating;
	}

//-------------------------------------------------------------------
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (locked) {
			return false;
		}

		boolean consumed = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTracking(event);
			break;
		case MotionEvent.ACTION_MOVE:
			consumed = drag(event);
			break;
		case MotionEvent.ACTION_UP:
			consumed = release(event, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			consumed = release(event, false);
			break;
		default:
			break;
		}
		return consumed;
	}

//-------------------------------------------------------------------
	private void startTracking(MotionEvent event) {
		// Cleared first, so a down that finds no row or arrives during an animation leaves drag
		// and release with nothing to act on.
		itemContent = null;
		// A row still sliding back is not picked up again until it is in place.
		if (animating) {
			return;
		}

		// Event coordinates are the list's own, as the listener is set on the list. The footer
		// row lies past the adapter's count and is never swiped.
		int touched = listView.pointToPosition((int) event.getX(), (int) event.getY());
		if (touched != ListView.INVALID_POSITION && touched < adapter.getCount()) {
			// getChildAt takes an index among the visible children, so the first visible position
			// is subtracted; for example, position 12 with 10 first visible is child 2.
			View row = listView.getChildAt(touched - listView.getFirstVisiblePosition());
			if (row != null) {
				itemContent = row.findViewById(R.id.item_content);
				swipeLayout = row.findViewById(R.id.swipe_action_layout);
				position = touched;
				downX = event.getX();
				downY = event.getY();
			}
		}
	}

//-------------------------------------------------------------------
	private boolean drag(MotionEvent event) {
		if (itemContent == null) {
			return false;
		}

		float deltaX = event.getX() - downX;
		float deltaY = event.getY() - downY;
		// The test runs only until a swipe starts. For example, with a slop of 16, a move 20 px
		// right and 5 px down starts a swipe.
		if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
			swiping = true;
			animating = true;
			// The action layout stays hidden while the row rests, so a checked row's background
			// shows; the drag uncovers it, and the content, opaque until it is back, covers the
			// rest of it.
			swipeLayout.setVisibility(View.VISIBLE);
			itemContent.setBackgroundResource(R.color.white);
			// Asks the list's parents not to intercept the rest of this gesture.
			listView.requestDisallowInterceptTouchEvent(true);

			// The list gets a cancel, so the click, long click and pressed state it was
			// preparing for this touch are dropped.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			listView.onTouchEvent(cancel);
			cancel.recycle();
		}

		if (swiping) {
			// The content follows the finger from the down point, so the row moves by the full
			// drag, including the slop.
			itemContent.setTranslationX(deltaX);
		}
		return swiping;
	}

//-------------------------------------------------------------------
	private boolean release(MotionEvent event, boolean lifted) {
		if (!swiping) {
			// A touch that never became a swipe only drops the tracked row and passes through to
			// the list.
			itemContent = null;
			return false;
		}

		// Kept in a local variable because itemContent is cleared below, before the animation that
		// still needs the view.
		View content = itemContent;
		float deltaX = event.getX() - downX;
		// A cancel never dials. For example, a row 720 px wide needs a lift more than 240 px from
		// the down point, in either direction.
		if (lifted && Math.abs(deltaX) > content.getWidth() / 3f) {
			ContactRecord record = (ContactRecord) adapter.getItem(position);
			CarrierUtils.dialNumberBypassingCarrierMatch(record.getPhoneNumber(), contactList);
		}

		// Reset now so the next down finds no swipe in progress; animating stays true until
		// SwipeResetAction runs.
		swiping = false;
		itemContent = null;
		// The slide back lasts the platform's short animation time, and SwipeResetAction gets the
		// action layout and the content to restore when it ends.
		content.animate().translationX(0f)
				.setDuration(content.getResources().getInteger(android.R.integer.config_shortAnimTime))
				.withEndAction(new SwipeResetAction(this, swipeLayout, content));
		return true;
	}
}
