/*
 * Records which carrier code was last used to dial one contact's number, as a Runnable that can
 * run off the caller's thread. run writes the value into the app's carrier-info provider row
 * matched by contact id and plain number. It then mirrors the same value into the NumberCache
 * singleton, so later reads agree with the database without a query.
 */
package com.samsung.sidi.carriermatch.datasync;

import android.content.ContentValues;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

public class CarrierCodeToDialUpdater implements Runnable {
    String numberPlain;
    int contactId;
    int carrierCodeToDial;
    
    public CarrierCodeToDialUpdater(int contactId, String numberPlain, int carrierCodeToDial) {
        super();
        this.numberPlain = numberPlain;
        this.contactId = contactId;
        this.carrierCodeToDial = carrierCodeToDial;        
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        // Both the contact id and the plain number must match, so a number shared by two contacts
        // updates only this contact's row.
        String selectString = "((contact_id == ?) AND (number_plain == ? ))";
        String []selectArgs = {String.valueOf(contactId), numberPlain};
        try {
            values.put("last_carrier_code_used_to_dial", carrierCodeToDial);
            CarrierMatch.getAppContext().getContentResolver().update(ContentProviderCarrierInfo.UPDATE_CARRIER_CODE_URI, values, selectString, selectArgs);
            NumberCache.getInstance().updateCarrierCode(numberPlain, carrierCodeToDial);
        } catch (NullPointerException e) {
            CarrierUtils.logDebug("CarrierCodeToDialUpdater: " + e.getMessage());
        }
    }
}
