/*
 * Records one sync outcome: the stored number's row id, the carrier code found for it and its
 * phone type. All three are set by the constructor and have no setters.
 */
package com.samsung.sidi.carriermatch.model;

import java.io.Serializable;

/**
 * The carrier a sync found for one stored number. ContactSyncer keys these by row id in the map
 * that SyncResult carries as an intent extra, so the class must stay Serializable.
 */
public class CarrierChange implements Serializable {
	private long localId;
	private int carrierCode;
	private CarrierType phoneType;

	public CarrierChange(long localId, int carrierCode, CarrierType phoneType) {
		this.localId = localId;
		this.carrierCode = carrierCode;
		this.phoneType = phoneType;
	}

	public long getLocalId() {
		return localId;
	}

	public int getCarrierCode() {
		return carrierCode;
	}

	public CarrierType getPhoneType() {
		return phoneType;
	}
}
