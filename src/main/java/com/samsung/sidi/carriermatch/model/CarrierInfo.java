/*
 * Identifies a carrier by numeric code and phone type, and keeps static tables built once at class
 * load. These are a map from such keys to CarrierDisplay, per-type lists of full labels, a table
 * from numeric prefixes to carrier codes, and groups of alternate codes. The static lookups return
 * an empty string, a default resource id or -1 when a key is missing. Static fields initialise in
 * textual order, and the label lists read the display map, so that map must be built first.
 */
package com.samsung.sidi.carriermatch.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CarrierInfo {
	/**
	 * Codes 1 to 98 count as valid carriers; 99 and -3 key the undefined and not-synchronised
	 * display entries.
	 */
	private int carrierCode;
	private CarrierType phoneType;
	/**
	 * Defaults to -1 when the two-argument constructor is used.
	 */
	private int contactId;
	private int lastCarrierCode;

	public CarrierInfo(int carrierCode, CarrierType phoneType) {
		this(carrierCode, phoneType, -1, 0);
	}
	
	public CarrierInfo(int carrierCode, CarrierType phoneType, int contactId, int lastCarrierCode) {
		super();
		this.carrierCode = carrierCode;
		this.phoneType = phoneType;
		this.contactId = contactId;
		this.lastCarrierCode = lastCarrierCode;
	}

	/**
	 * Only carrierCode and phoneType take part in hashing and equality. A key built with the
	 * two-argument constructor therefore finds a map entry whatever its contactId or
	 * lastCarrierCode. hashCode must keep using the same fields as equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + carrierCode;
		result = prime * result
				+ ((phoneType == null) ? 0 : phoneType.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CarrierInfo other = (CarrierInfo) obj;
		if (carrierCode != other.carrierCode)
			return false;
		if (phoneType != other.phoneType)
			return false;
		return true;
	}

	public int getCarrierCode() {
		return carrierCode;
	}

	public CarrierType getPhoneType() {
		return phoneType;
	}

	public int getContactId() {
		return contactId;
	}

	public int getLastCarrierCode() {
		return lastCarrierCode;
	}

	/**
	 * This field is not part of equals or hashCode, so changing it leaves the object reachable as
	 * a map key.
	 */
	public void setLastCarrierCode(int lastCarrierCode) {
		this.lastCarrierCode = lastCarrierCode;
	}

	public boolean isValid(){
		return isValidCarrierCode(this.carrierCode);
	}
	
	public static boolean isValidCarrierCode(int carrierCode){
		// Both bounds are exclusive: 1 and 98 pass, while 0, 99 and -3 fail.
		return carrierCode > 0 && carrierCode < 99;
	}

	/**
	 * Built through the application context, so CarrierMatch.getAppContext must return a live
	 * context before this class is first used.
	 */
	private final static HashMap infoByKey = buildInfoMap();
	/**
	 * Each list entry comes from getCarrierName, which reads infoByKey, so these lines must stay
	 * below that field or class initialisation fails.
	 */
	private final static List mobileCarriers = buildMobileCarriers();
	private final static List landLineCarriers = buildLandLineCarriers();
	private final static SparseIntArray prefixCarrierCodes = buildPrefixCodes();
	private final static SparseArray alternateCodes = buildAlternateCodes();
	
	public static HashMap buildInfoMap() {
		HashMap carriers = new HashMap();
		
		// Labels are resolved from resources at build time, so they follow the configuration in
		// effect when the class loads.
		Context ctx = CarrierMatch.getAppContext();
		Resources res = ctx.getResources();
		
		carriers.put(new CarrierInfo(15, CarrierType.MOBILE),new CarrierDisplay(
				res.getString(R.string.sim_label_vivo),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_vivo_button, R.drawable.chip_vivo_large, R.color.font_color_vivo, R.drawable.icn_simcard_vivo));
		
		carriers.put(new CarrierInfo(21,CarrierType.MOBILE),new CarrierDisplay(
				res.getString(R.string.sim_label_claro),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_claro_button, R.drawable.chip_claro_large,  R.color.font_color_claro, R.drawable.icn_simcard_claro));
		
		carriers.put(new CarrierInfo(31,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_oi),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_oi_button, R.drawable.chip_oi_large,  R.color.font_color_oi, R.drawable.icn_simcard_oi));
		
		// Codes 14 and 31 share the same label and description, so their full labels are the same
		// string and each type list holds that string twice.
		carriers.put(new CarrierInfo(14,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_oi),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_oi_button, R.drawable.chip_oi_large, R.color.font_color_oi, R.drawable.icn_simcard_oi));

		carriers.put(new CarrierInfo(41,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_tim),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_tim_button, R.drawable.chip_tim_large,  R.color.font_color_tim, R.drawable.icn_simcard_tim));
		
		carriers.put(new CarrierInfo(12,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_algar),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_algar_button, R.drawable.chip_algar_large, R.color.font_color_algar, R.drawable.icn_simcard_algar));

		carriers.put(new CarrierInfo(43,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_sercomtel),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_sercomtel_button, R.drawable.chip_sercomtel_large, R.color.font_color_sercomtel, R.drawable.icn_simcard_sercomtel));
		
		carriers.put(new CarrierInfo(81,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_porto),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_portoseguro_button, R.drawable.chip_portoseguro_large, R.color.font_color_portoseguro, R.drawable.icn_simcard_porto_seg));

		carriers.put(new CarrierInfo(39,CarrierType.MOBILE), new CarrierDisplay(
				res.getString(R.string.sim_label_nextel),res.getString(R.string.carrier_label_mobile), 
				R.drawable.chip_nextel_button, R.drawable.chip_nextel_large, R.color.font_color_nextel, R.drawable.icn_simcard_nextel));
		
		carriers.put(new CarrierInfo(15,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_vivo),res.getString(R.string.carrier_label_land),
				R.drawable.land_vivo_button, R.drawable.land_vivo_large, R.color.font_color_vivo_land, 0));
		
		
		carriers.put(new CarrierInfo(21,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_embratel),res.getString(R.string.carrier_label_land),
				R.drawable.land_embratel_button,R.drawable.land_embratel_large, R.color.font_color_embratel, 0));

		
		carriers.put(new CarrierInfo(31,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_oi),res.getString(R.string.carrier_label_land),
				R.drawable.land_oi_button, R.drawable.land_oi_large, R.color.font_color_oi_land, 0));
		
		carriers.put(new CarrierInfo(14,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_oi),res.getString(R.string.carrier_label_land),
				R.drawable.land_oi_button, R.drawable.land_oi_large, R.color.font_color_oi_land, 0));
		
		carriers.put(new CarrierInfo(41,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_tim),res.getString(R.string.carrier_label_land),
				R.drawable.land_tim_button, R.drawable.land_tim_large, R.color.font_color_tim_land, 0));
		
		carriers.put(new CarrierInfo(12,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_algar),res.getString(R.string.carrier_label_land),
				R.drawable.land_algar_button, R.drawable.land_algar_large, R.color.font_color_algar_land, 0));
		
		carriers.put(new CarrierInfo(43,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_sercomtel),res.getString(R.string.carrier_label_land),
				R.drawable.land_sercomtel_button, R.drawable.land_sercomtel_large, R.color.font_color_sercomtel_land, 0));

		carriers.put(new CarrierInfo(85,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_americanet),res.getString(R.string.carrier_label_land),
				R.drawable.land_americanet_button, R.drawable.land_americanet_large, R.color.font_color_americanet, 0));

		carriers.put(new CarrierInfo(25,CarrierType.LAND_LINE),new CarrierDisplay(
				res.getString(R.string.sim_label_gvt),res.getString(R.string.carrier_label_land), 
				R.drawable.land_gvt_button, R.drawable.land_gvt_large,  R.color.font_color_gvt, 0));
		
		// The undefined and not-synchronised entries are keyed with UNDEFINED, so looking up those
		// codes with any other type finds nothing.
		carriers.put(new CarrierInfo(99,CarrierType.UNDEFINED), new CarrierDisplay(
				res.getString(R.string.carrier_label_undefined),res.getString(R.string.carrier_label_undefined), 
				R.drawable.carrier_no_icon, R.drawable.carrier_no_icon,  R.color.font_color_undefined, R.drawable.icn_simcard_default));

		carriers.put(new CarrierInfo(-3,CarrierType.UNDEFINED), new CarrierDisplay(    //not syncronized contacts
				res.getString(R.string.stat_not_syncronized),res.getString(R.string.carrier_label_undefined), 
				R.drawable.carrier_no_icon, R.drawable.carrier_no_icon,  R.color.font_color_not_sync, R.drawable.icn_simcard_default));

		
		
		return carriers;
	}
	
	/**
	 * Returns only the label; the int overload returns the bracketed full label, so callers that
	 * match text must not swap the two.
	 */
	public static String getCarrierName(CarrierInfo key) {
		CarrierDisplay info = (CarrierDisplay)infoByKey.get(key);
		return info != null?info.getLabel():"";
	}
	
	public static String getCarrierName(int code, CarrierType phoneType) {
		CarrierDisplay info = (CarrierDisplay)infoByKey.get(new CarrierInfo(code, phoneType));
		return info != null ? info.getFullLabel() : "";
	}

	private static List buildMobileCarriers() {
		List carrierList =  new ArrayList();
		carrierList.add(getCarrierName(15, CarrierType.MOBILE));
		carrierList.add(getCarrierName(21, CarrierType.MOBILE));
		carrierList.add(getCarrierName(31, CarrierType.MOBILE));
		carrierList.add(getCarrierName(14, CarrierType.MOBILE));
		carrierList.add(getCarrierName(41, CarrierType.MOBILE));
		carrierList.add(getCarrierName(12, CarrierType.MOBILE));
		carrierList.add(getCarrierName(43, CarrierType.MOBILE));
		carrierList.add(getCarrierName(81, CarrierType.MOBILE));
		carrierList.add(getCarrierName(39, CarrierType.MOBILE));
		return carrierList;
	}

	private static List buildLandLineCarriers() {
		List carrierList =  new ArrayList();
		carrierList.add(getCarrierName(15, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(21, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(31, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(14, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(41, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(12, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(43, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(85, CarrierType.LAND_LINE));
		carrierList.add(getCarrierName(25, CarrierType.LAND_LINE));
		return carrierList;
	}

	/**
	 * Returns the shared static list for LAND_LINE or MOBILE and null for any other type; callers
	 * must not modify the list.
	 */
	public static List getCarriersByType(CarrierType type){
		List carriersByType = null;
		
		switch (type) {
		case LAND_LINE:			
			carriersByType = landLineCarriers;
			break;
		case MOBILE:
			carriersByType = mobileCarriers;
			
		}
		return carriersByType;
	}
	//Button
	public static int getButtonIcon(CarrierInfo key){
		// Codes 99 and -3 skip the map and always get the no-icon drawable, as does any key with
		// no entry.
		int resourceId = R.drawable.carrier_no_icon;
		if(key.getCarrierCode() != 99 && key.getCarrierCode() != -3){
			CarrierDisplay carDisplay = (CarrierDisplay)infoByKey.get(key);
			if(carDisplay != null)
				resourceId = carDisplay.getButtonIcon();
		}
		return resourceId;
	}
	//Large icon in Chip selector
	public static int getLargeIcon(CarrierInfo key) {
		int resourceId = R.drawable.carrier_no_icon;
		if(key.getCarrierCode() != 99 && key.getCarrierCode()!= -3){
			CarrierDisplay carDisplay = (CarrierDisplay)infoByKey.get(key);
			if(carDisplay != null)
				resourceId = carDisplay.getLargeIcon();
		}
		return resourceId;
	}
	
	public static int getStatusColor(CarrierInfo key) {
		// The undefined and not-synchronised entries carry their own colours, but codes 99 and -3
		// never reach the map here, so they get this default instead.
		int resourceId = R.color.contact_tile_status_color;
		if(key.getCarrierCode() != 99 && key.getCarrierCode()!= -3){
			if(infoByKey.get(key) != null){
				CarrierDisplay carDisplay = (CarrierDisplay)infoByKey.get(key);
				if(carDisplay != null)
					resourceId = carDisplay.getStatusColor();
			}
			
		}
		return resourceId;
	}
	
	public static int getSimIcon(CarrierInfo key){
		// Unlike the icon getters, this one excludes no codes, so 99 and -3 return their entries'
		// default SIM icon; land-line entries hold 0, so they return 0 rather than this default.
		int resourceId = R.drawable.icn_simcard_default;
		CarrierDisplay info = (CarrierDisplay)infoByKey.get(key);
		if(info != null){
			resourceId = info.getSimIcon();
		}
		return resourceId;
	}

	public static int getCarrierCodeForPrefix(String prefix) {
		int code = -1;
		// Null, empty or non-numeric text gives -1. Example: "72405" parses to 72405 and maps to
		// 21, while an unlisted number returns the array's default 0, which becomes -1.
		if (!TextUtils.isEmpty(prefix)) {
			try {
				int codeInt = Integer.parseInt(prefix);
				code = prefixCarrierCodes.get(codeInt);
				if (code == 0)
					code = -1;
				
			} catch (NumberFormatException e) {
				
			}
		}
		return code;	
	}
	
	/**
	 * Finds the first position of carrierCode in codes, compared by boxed value, and rejects it
	 * when the parallel phoneTypes entry is -1; phoneTypes must be at least as long as codes.
	 * Example: codes {15, 21}, types {0, -1} and code 21 give index 1, which then becomes -1.
	 */
	public static int indexOfCode(int carrierCode, Integer[] codes, Integer[] phoneTypes) {
		int index = Arrays.asList(codes).indexOf(carrierCode);
		if (index != -1 && phoneTypes[index].intValue() == -1)
			index = -1;
		return index;
	}

	private static SparseIntArray buildPrefixCodes() {
		SparseIntArray arr = new SparseIntArray();
		arr.put(72402, 41);
		arr.put(72403, 41);
		arr.put(72404, 41);
		arr.put(72405, 21);
		arr.put(72406, 15);
		arr.put(72410, 15);
		arr.put(72411, 15);
		arr.put(72423, 15);
		arr.put(72416, 14);
		arr.put(72424, 31);
		arr.put(72431, 31);
		arr.put(72415, 43);
		arr.put(72432, 12);
		arr.put(72433, 12);
		arr.put(72434, 12);
		arr.put(72400, 39);
		arr.put(72439, 39);
		arr.put(72454, 81);

		return arr;
	}
	
	private static SparseArray buildAlternateCodes() {
		// Only code 81 has alternates, grouped with 41; every other code forms a one-element group
		// of its own.
		SparseArray arr = new SparseArray();
		List portoSeguroCodes = new ArrayList();
		portoSeguroCodes.add(41);
		portoSeguroCodes.add(81);
		arr.put(81, portoSeguroCodes);

		return arr;
	}
	
	public static List getAlternateCodes(int code) {
		// For 81 this returns the shared static list, and any other code gets a fresh one-element
		// list; callers must not modify the result.
		List alternateCodes = (List) CarrierInfo.alternateCodes.get(code);
		if (alternateCodes == null) {
			alternateCodes = new ArrayList();
			alternateCodes.add(code);
		}
		
		return alternateCodes;
	}

	public static String getDescription(CarrierInfo key) {
		return getDescription (key.getCarrierCode(), key.getPhoneType());
	}
	
	public static String getDescription(int carrierCode, CarrierType phoneType) {
		CarrierDisplay info = (CarrierDisplay)infoByKey.get(new CarrierInfo(carrierCode, phoneType));
		// Appends a space and the type's label only when the type's code is 1; a key with no entry
		// gives "".
		return info != null ? info.getLabel() +(phoneType.getCode() == 1 ? " " + phoneType.getLabel():""): "";
	}

}
