/*
 * Orders ContactRecord objects for sorting. compare casts both arguments and delegates to
 * compareNumbers, which compares display name, contact id, item type and row id in turn.
 */
package com.samsung.sidi.carriermatch.model;

import java.util.Comparator;

public class CarrierNumberComparator implements Comparator {
    
    @Override
    public int compare(Object obj1, Object obj2) {
        // Passing any object that is not a ContactRecord throws ClassCastException here.
        ContactRecord fst = (ContactRecord)obj1;
        ContactRecord snd = (ContactRecord)obj2;
        return compareNumbers(fst, snd);
    }
    
    /**
     * Nulls sort first. Otherwise records are ordered by display name, then contact id, then item
     * type, then row id, so two records compare equal only when all four keys match.
     */
    public int compareNumbers(ContactRecord fst, ContactRecord snd) {
        int result = 0;

        // The same reference, including two nulls, compares equal without reading any field.
        if (fst != snd) {
            if (fst == null) {
                result = -1;
            } else if (snd == null) {
                result = 1;
            } else {
                int c = 0;
                c = ContactRecord.compareStrings(fst.getDisplayName(), snd.getDisplayName());
                
                if (c != 0) {
                    result = c;
                } else {
                    c = ContactRecord.compareInts(fst.getContactId(), snd.getContactId());

                    if (c != 0) {
                        result = c;
                    } else {
                        c = ContactRecord.compareInts(fst.getItemType(), snd.getItemType());
                        if (c != 0) {
                            result = c;
                        } else {
                            // Row ids are compared with < and >, which give the correct sign for
                            // any two long values.
                            if (fst.getRowId() < snd.getRowId()) {
                                result = -1;
                            } else if (fst.getRowId() > snd.getRowId()) {
                                result = 1;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
}
