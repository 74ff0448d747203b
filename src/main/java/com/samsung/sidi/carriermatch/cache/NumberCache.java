package com.samsung.sidi.carriermatch.cache;

import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The map is static, so every instance and CacheLoader share one number-keyed cache.
 */
public class NumberCache {
	
	static Map numbers = Collections.synchronizedMap(new HashMap());	// Cache for phone numbers in the address book.
	private static NumberCache instance = null;
	private Runnable loader = null;

	private NumberCache() {
		loader = new CacheLoader(this);
	}

	public static NumberCache getInstance() {
		if (instance == null)
			instance = new NumberCache();
		return instance;
	}

	/**
	 * Each call starts a new thread. The loader keeps the entries while it reads and then drops
	 * those no longer stored, so get still finds them during a reload.
	 */
	public void reload() {
		new Thread(loader).start();
	}

	public CarrierInfo get(String phoneNumber) {
		CarrierInfo info = (CarrierInfo) numbers.get(phoneNumber);
		return info;
	}

	public void put(String number, int carrierCode, CarrierType phoneType, int contactId, int lastCarrierCode) {
		CarrierInfo info = new CarrierInfo(carrierCode, phoneType, contactId, lastCarrierCode);
		numbers.put(number, info);
	}
	
	public void remove(String key){
		this.numbers.remove(key);
	}
	
	/**
	 * Stores newCode with setLastCarrierCode, which tryMatchSim reads back as the history carrier
	 * code. The key must already be cached.
	 */
	public void updateCarrierCode(String key, int newCode){
		CarrierInfo info = (CarrierInfo) numbers.get(key);
		info.setLastCarrierCode(newCode);
		numbers.put(key, info);
	}
	
	/**
	 * Returns a new map of the entries whose contact id equals contactId and whose carrier code
	 * indexOfCode finds in the two arrays.
	 */
	public HashMap findMatches(int contactId, Integer [] carriers, Integer [] numberCarriers){
		HashMap matches = new HashMap();
		CarrierInfo value = null;
		String key = null;
		
		synchronized (numbers) {
			for (Map.Entry<String, CarrierInfo> entry : ((Map<String, CarrierInfo>) numbers).entrySet()) {
			    key = entry.getKey();
			    value = (CarrierInfo)entry.getValue();
			    if (contactId == value.getContactId() && 
			    		CarrierInfo.indexOfCode(value.getCarrierCode(), carriers, numberCarriers) != -1){
			    	matches.put(key, entry.getValue());
			    }
			}
		}
		
	    return matches;
	}
}
