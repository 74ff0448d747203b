package com.samsung.sidi.carriermatch.callintercepter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.activities.PopupContactMatchActivity;
import com.samsung.sidi.carriermatch.activities.PopupSuggestSimActivity;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.MatchType;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.cache.NumberCache;
import com.samsung.sidi.carriermatch.cache.SimCarrierCache;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.sim.SimInfo;
import com.samsung.sidi.carriermatch.sim.SimInfoFactory;
import com.samsung.sidi.carriermatch.providers.ContentProviderCarrierInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Outgoing-call receiver. It may suggest another SIM or another number of the same contact, or
 * rewrite the number. When it does, it cancels the broadcast with setResultData(null).
 */
public class OutgoingCallIntercepter extends BroadcastReceiver {

	private String phoneNumber = null;
	private String normalizedNumber = null;
	/**
	 * Indexed by SIM slot; -1 means unknown. Only slots 0 and 1 exist.
	 */
	private Integer [] simCarrierCodes = new Integer [2]; 
	/**
	 * Carrier codes derived from the operator numeric of each SIM slot. Used as a second set of
	 * codes when matching SIM carriers. See isSimCarrierMismatch for more details.
	 */
	private Integer [] simNumberCarrierCodes = new Integer [2]; 
	/**
	 * Static, so a comma-separated operator value is parsed once per load and later slots keep the
	 * codes it set.
	 */
	private static boolean simCodesParsed = false;
	
	/**
	 * Read by DelayedToast when it dials the rewritten number.
	 */
	static String lastResultNumber;
	/**
	 * The SIM slot DelayedToast redials on, the one the cancelled call used.
	 */
	static int lastResultSimId;
	/**
	 * Set before redialling, so the broadcast for that redial passes through without interception.
	 */
	public static boolean callFromApp = false;
	public static boolean carrierMatchActive = true;
	public static boolean interceptEnabled = true;
	
	/**
	 * Reset at the end of each onReceive, so it applies to one call only.
	 */
	public static boolean useMatchUi = false;
	
	public static boolean received = false;
	/**
	 * Set by loadSimCarrierCodes.
	 */
	int simCount;

	@Override
	public void onReceive(Context context, Intent intent) {
		// updateCallState must run first, because it resets carrierMatchActive and
		// interceptEnabled for this call.
		received = true;
		updateCallState(context, intent);
		SimInfo simInfo = SimInfoFactory.getSimInfo();
		if (simInfo == null) {
			CarrierUtils.logDebug("Multi SIM interface is null.");
			return;
		}

		// Used as an index into simCarrierCodes, so it must be 0 or 1.
		int simIdInUse = simInfo.getSimIdFromIntent(intent); // The SIM of the call about to be made.
		// Stays 0 when matching is skipped. applySmartCsp then receives 0.
		int currentSimCarrierCode = 0;
		if (carrierMatchActive) {
			if(simInfo.isInCall(context, simIdInUse)){
				CarrierUtils.logDebug("There is call in progress. simId = " + simIdInUse);
				interceptEnabled = false;
			}
			else if (!loadSimCarrierCodes(context, simInfo)) {
				CarrierUtils.logDebug("Could not get SIM carrier code information for any SIM card");
				interceptEnabled = false; //just make outgoing call.
			} else {
				currentSimCarrierCode = simCarrierCodes[simIdInUse];
				phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				// The carrier lookup uses the contact's number, normalized, not the dialled
				// string.
				normalizedNumber = CarrierUtils.lookupNumberFromContacts(phoneNumber, context);
				if (!TextUtils.isEmpty(normalizedNumber)) {
					normalizedNumber = CarrierUtils.normalizeNumber(normalizedNumber);
				}
				
				CarrierInfo outgoingCallInfo = CarrierUtils.lookupCarrierInfoByNumber(context, normalizedNumber);
				if (outgoingCallInfo == null) {
					CarrierUtils.logDebug("No carrier info for phone number.");
				} else if (!outgoingCallInfo.isValid()) {
					CarrierUtils.logDebug("Phone number does not have valid carrier information");
				} else if (outgoingCallInfo.getCarrierCode() == currentSimCarrierCode) {
					//Log when the carrier code of the number called matches the current SIM card...
					CarrierUtils.logCallStatistics(context, outgoingCallInfo.getCarrierCode(), 
							currentSimCarrierCode, outgoingCallInfo.getPhoneType().ordinal(), outgoingCallInfo.getContactId(),
							false);
					CarrierUtils.logDebug("Phone number matches current SIM");
				} else {		
					// tryMatchSim returns true once it has asked for the SIM suggestion popup or kept
					// the SIM in use.
					if (!tryMatchSim(context, simIdInUse, simCount, outgoingCallInfo)) {
						// Call was placed from the Carrier Match UI.
						if (useMatchUi) {
							CarrierUtils.logCallStatistics(context, outgoingCallInfo.getCarrierCode(), currentSimCarrierCode, 
									outgoingCallInfo.getPhoneType().ordinal(), outgoingCallInfo.getContactId(), 
									false);
							CarrierUtils.logDebug("Call was made using Carrier Match UI");
						} else {
							boolean contactMatched = false;
							//Call is not from match UI, try to match contact family number...
							SharedPreferences sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(context);
							boolean suggestContactMatch = PreferenceHelper.getBoolean(sharedPreferences, "suggest_contact_match", true);
							if (suggestContactMatch) {
								// Try to match contact family numbers.
								String matchingNumber = findContactMatchNumber(context, simIdInUse, outgoingCallInfo.getContactId());
								if (matchingNumber != null) {
									contactMatched = true;
									CarrierUtils.logDebug("Suggesting contact match number: " + matchingNumber);
									showContactMatchPopup(context, matchingNumber, simIdInUse);
								} else {
									CarrierUtils.logDebug("No contact match. Using original number: " + phoneNumber);
								}	// if (matchingNumber != null)
							}	// if (suggestContactMatch)
							
							// Statistics are logged here only when no contact popup was shown.
							if(!contactMatched){
								CarrierUtils.logCallStatistics(context, outgoingCallInfo.getCarrierCode(), 
										currentSimCarrierCode, outgoingCallInfo.getPhoneType().ordinal(), outgoingCallInfo.getContactId(), 
										false);
							}
						}
					}
				}
			}
		}

		// True here only if SIM codes loaded and no popup cancelled the call. If the number
		// changes, the call is cancelled and redialled 500 ms later, and callFromApp lets that
		// redial through.
		if(interceptEnabled){
			lastResultNumber = CarrierUtils.applySmartCsp(CarrierMatch.getAppContext(), currentSimCarrierCode, phoneNumber);

			if(!lastResultNumber.equals(phoneNumber)){
				setResultData(null);
				callFromApp = true;
				lastResultSimId = simIdInUse;
				Handler handler = new Handler();
				handler.postDelayed(new DelayedToast(this), 500);
			}
		}

		// Clears the flag so it covers only the call it was set for.
		useMatchUi = false;
	}

	/**
	 * Resets both flags for each broadcast. Both are off when the preference is off, for this
	 * app's own redial (callFromApp is consumed here), and for video calls (call type 2).
	 */
	private void updateCallState(Context context, Intent intent) {
		SharedPreferences sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(context);
		boolean featureEnabled = PreferenceHelper.getBoolean(sharedPreferences, "useCarrierMatch", true);
		if(featureEnabled == false){
			CarrierUtils.logDebug("Carrier Match feature is disabled.");
			carrierMatchActive = false;
			interceptEnabled = false;
		} else { 
			carrierMatchActive = true; interceptEnabled = true;
			if (OutgoingCallIntercepter.callFromApp) {
				CarrierUtils.logDebug("Call from CarrierMatch App is Final.");
				OutgoingCallIntercepter.callFromApp = false;
				carrierMatchActive = false; interceptEnabled = false;
			}
			Bundle bundle = intent.getExtras();
			int callType = 0;	// voice call
			if (bundle != null) {
			    Object o = bundle.get("android.phone.extra.calltype");
			    if (o != null) {
			    	callType = Integer.parseInt(o.toString());
			    } else {
			    	// The videocall extra is consulted only when the calltype extra is absent.
			    	boolean isVideoCall = intent.getBooleanExtra("videocall", false);
			    	if(isVideoCall)
			    		callType = 2;	// video call
			    }
			}
			// Video calls are not intercepted.
			if (callType == 2) {
				CarrierUtils.logDebug("CallType ==> VideoCall.");
				carrierMatchActive = false;
				interceptEnabled = false;
			}
		}
	}
	/**
	 * Resets both code arrays to -1 and reloads every slot. Returns true if any slot has a valid
	 * SIM carrier code; operator-numeric codes alone do not count.
	 */
	private boolean loadSimCarrierCodes(Context context, SimInfo simInfo) {
		boolean ret = false;
		simCount = simInfo.getSimSlotCount();
		simCodesParsed = false;
		Arrays.fill(simCarrierCodes, -1);
		Arrays.fill(simNumberCarrierCodes, -1);

		for (int i = 0; i < simCount; i ++ ) {
			if (loadSimCarrierCode(context, simInfo, i)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * With an empty carrier name, nothing is shown and the call is not cancelled, yet tryMatchSim
	 * still returns true. Otherwise the original call is cancelled and PopupSuggestSimActivity
	 * takes over. Codes are passed for two slots only.
	 */
	public void showSuggestSimPopup(final Context context, int simIdInUse, int suggestedSimId, 
			int sim1CarrierCode, int sim2CarrierCode, int sim1NetworkCode, int sim2NetworkCode,
			String contactCarrierName, final boolean bShowNetworkWarning,
			int numberCarrierCode, int contactId, int phoneType, final MatchType matchType) {
		if (!TextUtils.isEmpty(contactCarrierName)) {
			interceptEnabled = false;
			setResultData(null);
			Intent intent = new Intent(context, PopupSuggestSimActivity.class);
			intent.putExtra("contactCarrierName", contactCarrierName);
			intent.putExtra("currentSimId", simIdInUse);
			intent.putExtra("suggestSimId", suggestedSimId);
			intent.putExtra("sim1CarrierCode", sim1CarrierCode);
			intent.putExtra("sim2CarrierCode", sim2CarrierCode);
			intent.putExtra("sim1NetworkCode", sim1NetworkCode);
			intent.putExtra("sim2NetworkCode", sim2NetworkCode);
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("normalizedNumber", normalizedNumber);
			intent.putExtra("networkWarning", bShowNetworkWarning);
			intent.putExtra("numberCarrierCode", numberCarrierCode);
			intent.putExtra("contactId", contactId);
			intent.putExtra("numberType", phoneType);
			// The enum goes as a Serializable extra.
			intent.putExtra("matchType", matchType);
			// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK clears
			// any existing task of the popup.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Cancels the original call and lets PopupContactMatchActivity offer newNumber. The SIM codes
	 * go as a two-item list.
	 */
	public void showContactMatchPopup(Context context, String newNumber, int simIdInUse) {
		interceptEnabled = false;
		setResultData(null);
		ArrayList<Integer> simCodes = new ArrayList<Integer>();
		simCodes.add(simCarrierCodes[0]);
		simCodes.add(simCarrierCodes[1]);
		Intent intent = new Intent(context, PopupContactMatchActivity.class);
		intent.putExtra("originalPhoneNumber", phoneNumber);
		intent.putExtra("newPhoneNumber", newNumber);
		intent.putExtra("simIdInUse", simIdInUse);
		intent.putExtra("simCarrierCodes", simCodes);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Return phone number of the contact that matches the carrier of the SIM card currently selected.
	 * Falls back to the first candidate number; returns null if the contact has no candidate numbers.
	 */
	private String findContactMatchNumber(Context context, int currentSimId, int contactId) {
		String result = null;
		String sameCarrierNumber = null;
		boolean firstMobileFound = false, sameCarrierMobileFound = false;
		// currentSimId must be 0 or 1.
		int currentSimCarrierCode = simCarrierCodes[currentSimId]; // Actual carrier code (from SIM card) of the selected SIM
		// Try to get the number from contact match cache first
		HashMap numbers = NumberCache.getInstance().findMatches(contactId, simCarrierCodes, simNumberCarrierCodes);
		if (numbers.size() != 0) {
			for (Map.Entry<String, CarrierInfo> entry : ((Map<String, CarrierInfo>) numbers).entrySet()) {
				String number = entry.getKey();
				CarrierInfo carrier = (CarrierInfo) entry.getValue();
				boolean isMobile = (carrier.getPhoneType() == CarrierType.MOBILE);
				// The first candidate is kept unless a later one is the first mobile. For example,
				// landline A, mobile B, mobile C gives B. HashMap iteration order is unspecified,
				// so "first" is arbitrary among cache entries.
				if (result == null || (isMobile && !firstMobileFound)) {
					result = number;
					firstMobileFound = isMobile;
				}
				
				// A same-carrier mobile ends the search. A same-carrier landline is kept only if
				// none was found before.
				if (carrier.getCarrierCode() == currentSimCarrierCode) {
					if (isMobile) {
						CarrierUtils.logDebug("Found mobile number in cache that matches current SIM card: " + number);
						sameCarrierNumber = number;
						break; // contact match
					} else {
						if (sameCarrierNumber == null) {
							sameCarrierNumber = number;
							CarrierUtils.logDebug("Found land line number in cache that matches current SIM card: " + number);
						}
					}
				}
			}
			
			if (sameCarrierNumber == null) {
				// Could not find family number the matches current SIM card.
				CarrierUtils.logDebug("Could not find number in cache that matches current SIM card. Using the first number: " + result);
			} else {
				// A same-carrier number takes priority over the first candidate.
				result = sameCarrierNumber;
			}
		} else {
			// Get the current contact's family numbers from DB if the cache has no matches
			Cursor contactCursor = null;
			try {
				contactCursor = context.getContentResolver().query(ContentProviderCarrierInfo.CARRIER_INFO_VIEW_URI, null, 
						"contact_id = ?", 
							new String[] { String.valueOf(contactId) }, null);
				if (contactCursor != null) {
					while (contactCursor.moveToNext()) {
						int carrierCode = contactCursor.getInt(contactCursor.getColumnIndex("carrier_code"));
						// Only save number in cache for carriers that the user uses.
						if (Arrays.asList(simCarrierCodes).contains(carrierCode)) {
							// Save contact family and phone numbers in the cache.
							String number = contactCursor.getString(contactCursor.getColumnIndex("number_plain"));
							int phoneType = contactCursor.getInt(contactCursor.getColumnIndex("phone_type"));
							// Rows loaded here get lastCarrierCode -1. Once cached, the next call
							// for this contact takes the cache path.
							NumberCache.getInstance().put(number, carrierCode, ContactRecord.toPhoneType(phoneType), contactId, -1);
							if (CarrierInfo.indexOfCode(carrierCode, simCarrierCodes, simNumberCarrierCodes) != -1) {
								boolean isMobile = (phoneType == CarrierType.MOBILE.getCode());
								if (result == null || (isMobile && !firstMobileFound)) {
									result = number;
									firstMobileFound = isMobile;
								}
								
								if (carrierCode == currentSimCarrierCode) {
									// Unlike the cache path, every row is read. The first
									// same-carrier mobile replaces any same-carrier landline found
									// earlier.
									if (isMobile && ! sameCarrierMobileFound) {
										sameCarrierNumber = number;
										sameCarrierMobileFound = true;
										CarrierUtils.logDebug("Found mobile number in DB that matches current SIM card: " + number);
									} else if (sameCarrierNumber == null) {
										sameCarrierNumber = number;
										CarrierUtils.logDebug("Found land line number in DB that matches current SIM card: " + number);
									}
								}	// if (carrierCode == currentSimCarrierCode)
							}	// if (CarrierInfo.indexOfCode(carrierCode, simCarrierCodes, simNumberCarrierCodes) != -1)
						}	// if (Arrays.asList(simCarrierCodes).contains(carrierCode))
					}	// while (contactCursor.moveToNext())
					
					if (sameCarrierNumber == null) {
						CarrierUtils.logDebug("Could not find number in DB that matches current SIM card. Using the first number: " + result);
					} else {
						result = sameCarrierNumber;
					}
				}	//if (contactCursor != null)
			} finally {
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
		}	//if (numbers.size() != 0)
		
		return result;
	}

	/**
	 * Returns true only for a valid SIM carrier code. The operator-numeric code is stored either
	 * way and does not affect the result.
	 */
	private boolean loadSimCarrierCode(Context context, SimInfo simInfo, int simId){
		boolean ret = false;

		int code = SimCarrierCache.getInstance().getCarrierCode(simId);
		if (CarrierInfo.isValidCarrierCode(code)) {
			// Valid. Save it as the current carrier code...
			simCarrierCodes[simId] = code;
			ret = true;
		}

		// Second carrier code for this slot, taken from the operator numeric.
		String opNumeric = simInfo.getOperatorNumeric(context, simId);
		if (!TextUtils.isEmpty(opNumeric)) {
			// After one comma list has filled the slots, later slots keep those codes instead of
			// mapping their own value.
			if (!parseOperatorCarrierCodes(opNumeric)) {
				simNumberCarrierCodes[simId] = CarrierInfo.getCarrierCodeForPrefix(opNumeric);
			}
		}

		return ret;
	}

	/**
	 * Returns true whenever a list was parsed in this load, even if the current value has no
	 * comma.
	 */
	private boolean parseOperatorCarrierCodes(final String numericOperators) {
		if (!simCodesParsed && !TextUtils.isEmpty(numericOperators) && numericOperators.contains(",")) {
			final String [] codes = numericOperators.split(",");
			for (int i = 0; i < codes.length; i ++) {
				simNumberCarrierCodes[i] = CarrierInfo.getCarrierCodeForPrefix(codes[i]);
			}

			simCodesParsed = true;
		}

		return simCodesParsed;
	}

	/**
	 * History (the last carrier code used to dial) is tried before carrier. If the history code
	 * matches slot 1, slot 1 is suggested even when the number's carrier matches slot 0. A match
	 * with the SIM in use suggests nothing: the call is logged and goes out on it, and true is
	 * returned so that no contact match follows.
	 */
	private boolean tryMatchSim(Context context, int currentSimId, int simCount, CarrierInfo carrierInfo) {
		int carrierCode = carrierInfo.getCarrierCode();
		String carrierName = CarrierInfo.getCarrierName(carrierInfo);
		int suggestedSimId = -1;	//assume no match.
		MatchType matchType = MatchType.NO_MATCH;
		int historicCarrierCode = carrierInfo.getLastCarrierCode();
		
		// Search by history first, use history match as long as it is available, even though it is different from carrier match.
		if (historicCarrierCode > 0) {
			suggestedSimId = CarrierInfo.indexOfCode(historicCarrierCode, simCarrierCodes, simNumberCarrierCodes);	//try to match by history
			if (suggestedSimId != -1) {	//there is one suggested.
				matchType = MatchType.MATCH_BY_HISTORY;
				CarrierUtils.logDebug("Match by history. Current SIM Id: " + currentSimId + "  Suggest SIM Id: " + suggestedSimId);
			} else {
				CarrierUtils.logDebug("No SIM match by history for the number called. Carrier code in history: " + historicCarrierCode);
			}
		}

		if (suggestedSimId == -1) {	//No suggestion so far. Search further by carrier.
			suggestedSimId = CarrierInfo.indexOfCode(carrierCode, simCarrierCodes, simNumberCarrierCodes);
			if (suggestedSimId != -1) {
				matchType = MatchType.MATCH_BY_CARRIER;
				CarrierUtils.logDebug("Match by carrier. Current SIM Id: " + currentSimId + "  Suggest SIM Id: " + suggestedSimId);
			} else {
				CarrierUtils.logDebug("No SIM match by carrier for the number called. Carrier code: " + carrierCode);
			}
		}

		if (suggestedSimId == currentSimId) {	// the SIM in use matches: the call goes out on it.
			CarrierUtils.logCallStatistics(context, carrierCode, simCarrierCodes[currentSimId],
					carrierInfo.getPhoneType().ordinal(), carrierInfo.getContactId(), false);
			return true;
		}

		if (suggestedSimId != -1) {	// there is suggestion of another SIM.
			boolean bShowNetworkWarning = isSimCarrierMismatch(suggestedSimId);
			showSuggestSimPopup(context, currentSimId, suggestedSimId,
					simCarrierCodes[0], simCarrierCodes[1],
					simNumberCarrierCodes[0], simNumberCarrierCodes[1],
					carrierName, bShowNetworkWarning, carrierCode, carrierInfo.getContactId(), carrierInfo.getPhoneType().ordinal(), matchType);
			return true;
		}

		return false;
	}

	/**
	 * True marks the suggested SIM for the networkWarning extra of the popup.
	 */
	private boolean isSimCarrierMismatch(int simId) {
		// Mismatch when the operator-numeric code is not among the alternates of the SIM carrier code.
		final int simCarrierCode = simCarrierCodes[simId];
		final int simNumberCode = simNumberCarrierCodes[simId];
		final List alternateCodes = CarrierInfo.getAlternateCodes(simCarrierCode);
		
		return !alternateCodes.contains(simNumberCode);
	}
}
