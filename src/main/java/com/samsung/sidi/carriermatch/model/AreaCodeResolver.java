/*
 * Loads a comma-separated asset of area codes into two in-memory maps when constructed, then
 * answers lookups from them. One map keys the upper-cased state code joined to the city name to an
 * area code. The other keys the upper-cased state name to its state code, so a lookup by state
 * name resolves the code first. A city with no entry falls back to the state's "ALL" row, and an
 * empty string means nothing matched.
 */
package com.samsung.sidi.carriermatch.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class AreaCodeResolver {
	private Map codesByStateCity = new HashMap();
	private Map codeByState = new HashMap();
	private static Locale defaultLocale = new Locale("pt", "BR");
	
	public AreaCodeResolver(Context ctx){
		AssetManager am = ctx.getAssets();
		try {
			InputStream inputStream = am.open("area_codes.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		    // Each line: stateCode,stateName,city,areaCode
		    String currentLine;
		    while ((currentLine = reader.readLine()) != null) {
		    	// StringTokenizer skips empty fields, so each line needs four non-empty values; a
		    	// later line with the same key overwrites an earlier one.
		    	StringTokenizer st = new StringTokenizer(currentLine, ",");
		    	String stateCode = st.nextToken();
			    String stateName = st.nextToken();
			    String city = st.nextToken();
			    String code = st.nextToken();
			    codesByStateCity.put((stateCode+city).toUpperCase(defaultLocale), code);
			    codeByState.put(stateName.toUpperCase(defaultLocale), stateCode);
			    
		    }
		    reader.close();
		} catch (IOException e) {
			CarrierUtils.logDebug("Error reading area codes from file");
		}    
	}
	
	/**
	 * @return the areaCode
	 */
	public String getAreaCode(String stateCode, String city) {
		// Example: ("sp", "Campinas") looks up "SPCAMPINAS", then "SPALL", and returns "" if both
		// are missing.
		String code = (String) codesByStateCity.get((stateCode+city).toUpperCase(defaultLocale));
		if (code == null){
			code = (String)codesByStateCity.get((stateCode+"ALL").toUpperCase(defaultLocale)); //all cities with no explicity entry
		  	if (code == null){
		  		code = "";
		  		CarrierUtils.logDebug("Could not find area code for stateCode: " + stateCode + "  city: " + city);
		  	}
		}
		return code;
	}
	
	public String getAreaCodeForState(String state, String city) {
		String stateCode = (String) codeByState.get(state.toUpperCase(defaultLocale));
		if (stateCode != null)
			return getAreaCode(stateCode, city);
		return "";
	}
	
	
}
