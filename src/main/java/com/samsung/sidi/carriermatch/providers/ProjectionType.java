/*
 * Picks the column layout ContactRecord reads when getNumberListFromCursor builds records from a
 * cursor.
 */
package com.samsung.sidi.carriermatch.providers;

public enum ProjectionType {
    PROJECTION_TYPE_CONTACTS, PROJECTION_TYPE_CONTACTS_FULL, PROJECTION_TYPE_CONTACTS_TO_SYNC
}
