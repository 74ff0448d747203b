/*
 * Fills list rows from NavItem entries, setting each row's label text and icon from its item. A
 * recycled row is reused when one is supplied.
 */
package com.samsung.sidi.carriermatch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.R;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter {
	private Context context;
	private int layoutResourceId;

	public NavigationAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		// The row is inflated with a null parent, so the root layout parameters of the row layout
		// are not resolved against the list.
		if (row == null)
			row = LayoutInflater.from(context).inflate(layoutResourceId, null);

		NavItem navItem = (NavItem) getItem(position);
		if (navItem != null) {
			TextView tv = (TextView) row.findViewById(R.id.nav_label);
			ImageView iv = (ImageView) row.findViewById(R.id.nav_image);

			// A missing label view or image view is simply skipped, so a layout may leave out
			// either one.
			if (tv != null)
				tv.setText(navItem.getLabel());

			if (iv != null)
				iv.setImageResource(navItem.getIconResId());
		}

		return row;
	}
}
