/*
 * Holds a row's root view and its owning adapter, and is stored as the row's tag.
 */
package com.samsung.sidi.carriermatch.adapters;

import android.view.View;

public class ViewHolder {
	View view;

	final ContactListAdapter adapter;

	public ViewHolder(ContactListAdapter adapter) {
		this.adapter = adapter;
	}
}
