/*
 * Kinds of SIM suggestion, each with a numeric code and a display label that is read from string
 * resources when the enum first loads.
 */
package com.samsung.sidi.carriermatch.bootstrap;

import android.content.Context;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;

public enum MatchType {
	NO_MATCH(0, 0),
	MATCH_BY_HISTORY(1, R.string.popup_suggested_match_by_history),
	MATCH_BY_CARRIER(2, R.string.popup_suggested_match_by_carrier);

	private int code;
	private String label;
	private MatchType(int code, int labelId) {
		this.code = code;
		if (code > 0) {
			Context context = CarrierMatch.getAppContext();
			// If getAppContext returns null when the enum class is initialised, the label stays
			// empty for good, because the constructor runs only once.
			this.label = (null != context) ? context.getString(labelId) : "";
		} else {
			this.label = "";
		}
	}
	public String getLabel() {
		return label;
	}

	};
