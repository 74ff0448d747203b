/*
 * Defines the three phone number kinds with the numeric codes used by the provider and server
 * results. Each kind carries a display label read from string resources when the enum is first
 * loaded.
 */
package com.samsung.sidi.carriermatch.model;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;

public enum CarrierType {
    UNDEFINED (0, R.string.carrier_label_undefined),
    LAND_LINE (1, R.string.carrier_label_land), 
    MOBILE (2, R.string.carrier_label_mobile);

    private String label;
    private int code;
    CarrierType(int code, int labelId) {
        this.code = code;
        // The label stays "-" if the app context is not yet set when the enum loads. It is read
        // only once, so it never changes after that.
        this.label = "-";
        if (labelId > 0 && CarrierMatch.getAppContext() != null) {
            this.label = CarrierMatch.getAppContext().getString(labelId);
        }
    }
    public int getCode() {
        return code;
    }
    public String getLabel() {
        return label;
    }
}
