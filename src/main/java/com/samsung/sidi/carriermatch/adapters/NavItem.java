/*
 * Holds the two resource ids a navigation drawer row needs; the constructor sets them and the
 * getters read them back, and nothing changes them afterwards.
 */
package com.samsung.sidi.carriermatch.adapters;

/**
 * One navigation drawer entry. Both values are resource ids: a drawable for the icon and a string
 * for the label.
 */
public class NavItem {
	private int iconResId;
	private int labelResId;

	public NavItem(int iconResId, int labelResId) {
		this.iconResId = iconResId;
		this.labelResId = labelResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * Returns the string resource id, which TextView.setText(int) resolves.
	 */
	public int getLabel() {
		return labelResId;
	}
}
