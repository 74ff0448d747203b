/*
 * Lets a contact list row act as Checkable. setChecked stores the state, sets the background and
 * flips the row's ViewFlipper to the matching face. toggle goes through setChecked, so a toggle
 * and a direct call redraw the row the same way.
 */
package com.samsung.sidi.carriermatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.samsung.sidi.carriermatch.R;

/**
 * Root of each contact list row. ListView in multiple choice mode calls setChecked on its rows, so
 * the check state shows the same way ContactList.updateItemViews draws it: checked shows the
 * flipper's selected face (child 1) on blue_selection, unchecked its plain face (child 0) on a
 * transparent background.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked = false;

//-------------------------------------------------------------------
	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

//-------------------------------------------------------------------
	@Override
	public boolean isChecked() {
		return checked;
	}

//-------------------------------------------------------------------
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;

		// The background is reset on every call, even when the state has not changed.
		setBackgroundResource(checked ? R.color.blue_selection : android.R.color.transparent);

		// The flipper sits in the row content added by the adapter; a row without one only
		// changes its background.
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flip_view);
		// For example, setChecked(true) on a row showing face 0 flips it to 1, and a second
		// setChecked(true) leaves the flipper as it is.
		int face = checked ? 1 : 0;
		if (viewFlipper != null && viewFlipper.getDisplayedChild() != face) {
			viewFlipper.setDisplayedChild(face);
		}
	}

//-------------------------------------------------------------------
	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
