/*
 * Holds one contact phone entry joined with carrier data, built either from a cursor or from
 * explicit values and flattened back into positional arrays. Names and numbers get normalised
 * copies at construction, and those copies together with the contact id define equality. Helpers
 * rebuild the free-text extra info around the current carrier label from CarrierInfo, prefix short
 * numbers with a stored default area code, and decide whether the entry should be synchronised.
 */
package com.samsung.sidi.carriermatch.model;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.providers.ProjectionType;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Data model for Contact-related information
 * 
 *
 */
public class ContactRecord implements Serializable {
	
	private long rowId;
	private int contactId;
	private String displayName;
	private String normalizedName;
	private String phoneNumber;
	private String normalizedNumber;
	private String extraInfo;
	private String accountType;
	private long localId;
	/**
	 * This stays null after a cursor read with the contacts-only projection, but toRowValues and
	 * toShortValues call getCode on it.
	 */
	private CarrierType phoneType;
	private int carrierCode;
	private boolean selected;
	private String lookupKey;
	private String photoThumbUri;
	private int itemType;
	private int syncFlag; 
	private int lastDialedCarrierCode;
	
	/**
	 * Sets the record's own carrier code to -3, phone type UNDEFINED, sync flag 0 and item type 1,
	 * and passes the carrierCode argument on as the last dialed carrier code.
	 */
	public ContactRecord(long rowId, int contactId, String phoneNumber, String extraInfo, long localId, int carrierCode) {
		this(rowId, contactId, null, phoneNumber, null, null, extraInfo,
				null, localId, -3, CarrierType.UNDEFINED, 0, 1, carrierCode);
	}
	
	public ContactRecord(long rowId, int contactId, String displayName, String phoneNumber, String lookupKey, String photoThumb, String extraInfo, String accountType, long localId, int carrierCode, int phoneType, int itemType, int lastCarrierDialed){
		this(rowId, contactId, displayName, phoneNumber, lookupKey, photoThumb, extraInfo,
						accountType, localId, carrierCode, toPhoneType(phoneType), 0, itemType, lastCarrierDialed);
	
	}
	
	/**
	 * The normalised name and number are computed once here; since no setter changes displayName
	 * or phoneNumber, they stay in step with the raw values.
	 */
	public ContactRecord(long rowId, int contactId, String displayName, String phoneNumber, String lookupKey, String photoThumb, String extraInfo, String accountType, long localId, int carrierCode, CarrierType phoneType, int syncFlag, int itemType, int lastCarrierDialed){
		this.rowId = rowId;
		this.contactId = contactId;
		this.displayName = displayName;
		this.normalizedName = normalizeName(displayName);
		this.phoneNumber = phoneNumber;
		this.normalizedNumber = CarrierUtils.normalizeNumber(phoneNumber);
		this.lookupKey = lookupKey;
		this.photoThumbUri = photoThumb;
		this.extraInfo = extraInfo;
		this.accountType = accountType;
		this.localId = localId;
		this.carrierCode = carrierCode;
		this.phoneType = phoneType;
		this.syncFlag = syncFlag;
		this.itemType = itemType;
		this.lastDialedCarrierCode = lastCarrierDialed;
	}
	
	public ContactRecord(long rowId, int contactId, String phoneNumber, String extraInfo, String accountType, long localId, int carrierCode, int phoneType, int syncFlag, int lastDialedCarrierCode ) {
		super();
		this.rowId = rowId;
		this.contactId = contactId;
		// This constructor never assigns displayName, so it stays null while normalizedName
		// becomes ""; lookupKey, photo URI and item type keep their defaults.
		this.normalizedName = normalizeName(displayName);
		this.phoneNumber = phoneNumber;
		this.normalizedNumber = CarrierUtils.normalizeNumber(phoneNumber);
		this.extraInfo = extraInfo;
		this.accountType = accountType;
		this.localId = localId;
		this.carrierCode = carrierCode;
		this.phoneType = toPhoneType(phoneType);
		this.syncFlag = syncFlag;
		this.lastDialedCarrierCode = lastDialedCarrierCode;
	}
	
	/**
	 * Which columns are read depends on the projection, and each column read must exist in the
	 * cursor. Fields that are not read stay null or 0.
	 */
	public ContactRecord(Cursor c, ProjectionType type) {
		super();
		this.contactId = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
		this.phoneNumber = c.getString(c.getColumnIndex(Data.DATA1));
		this.normalizedNumber = CarrierUtils.normalizeNumber(phoneNumber);
		// The sync projection skips the name, so normalizedName stays null here rather than "",
		// and equals treats null and "" as different.
		if (!type.equals(ProjectionType.PROJECTION_TYPE_CONTACTS_TO_SYNC)) {
			this.displayName = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
			this.normalizedName = normalizeName(displayName);
		}
		this.rowId = c.getLong(c.getColumnIndex(Contacts._ID));
		this.extraInfo = c.getString(c.getColumnIndex(Data.DATA3));
		this.accountType = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE_AND_DATA_SET));
		// Every projection except the contacts-only one carries the local id, carrier code and
		// phone type columns.
		if (!type.equals(ProjectionType.PROJECTION_TYPE_CONTACTS)) {
			this.localId = c.getLong(c.getColumnIndex("id"));
			this.carrierCode = c.getInt(c.getColumnIndex("carrier_code"));
			this.phoneType = toPhoneType(c.getInt(c.getColumnIndex("phone_type")));
		}
		if (!type.equals(ProjectionType.PROJECTION_TYPE_CONTACTS_TO_SYNC)) {
			this.lookupKey = c.getString(c.getColumnIndex(Contacts.LOOKUP_KEY));
			this.photoThumbUri = c.getString(c.getColumnIndex(PhoneLookup.PHOTO_THUMBNAIL_URI));
		}
		// Only the full projection supplies item type, sync flag and last dialed code.
		if (type.equals(ProjectionType.PROJECTION_TYPE_CONTACTS_FULL)) {
			this.itemType = c.getInt(c.getColumnIndex("item_type"));
			this.syncFlag = c.getInt(c.getColumnIndex("flag_sync"));
			this.lastDialedCarrierCode = c.getInt(c.getColumnIndex("last_carrier_code_used_to_dial"));
		}
	}
	
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getNormalizedNumber() {
		return normalizedNumber;
	}
	/**
	 * Example: with a stored preference "11" and a 9-character normalised number N, the result is
	 * "11" followed by N; a 10-character number, or a preference of any other length, returns N
	 * unchanged.
	 */
	public String getNormalizedNumberWithAreaCode() {
		return withDefaultAreaCode(normalizedNumber);
	}

	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getNormalizedName() {
		return normalizedName;
	}
	

	public String getExtraInfo() {
		return extraInfo;
	}

	public long getRowId() {
		return rowId;
	}

	public long getLocalId() {
		return localId;
	}
	
	public void setLocalId(long localId) {
		this.localId = localId;
	}
	
	public CarrierType getPhoneType() {
		return phoneType;
	}
	
	public void setPhoneType(CarrierType phoneType) {
		this.phoneType = phoneType;
	}
	
	public void setPhoneTypeIndex(int phoneType) {
		this.phoneType = toPhoneType(phoneType);
	}
	
	public int getCarrierCode() {
		return carrierCode;
	}
	

	public void setCarrierCode(int carrierCode) {
		this.carrierCode = carrierCode;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	public String getPhotoThumbUri() {
		return photoThumbUri;
	}
	
	public int getItemType() {
		return itemType;
	}
	
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getContactId() {
		return contactId;
	}

	public String getAccountType() {
		return accountType;
	}

	public int getLastDialedCarrierCode() {
		return lastDialedCarrierCode;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public Object[] toRowValues(){
		// Values are positional, so reordering them changes where each one lands for any reader of
		// the array; the phone type is stored as its code rather than as the enum.
		Object[] rowValues = {rowId, contactId, displayName, phoneNumber, photoThumbUri, lookupKey, extraInfo,
									   	accountType, carrierCode, localId, phoneType.getCode(), 
									   	itemType, normalizedNumber, syncFlag, lastDialedCarrierCode};
		return rowValues;
	}
	
	public Object[] toShortValues(){
		Object[] rowValues = {rowId, contactId, phoneNumber, extraInfo,
									   	accountType, localId, normalizedNumber, carrierCode, phoneType.getCode()};
		return rowValues;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + contactId;
		// Hashed in lower case, since equals ignores case.
		result = prime * result + ((normalizedName == null) ? 0 : normalizedName.toLowerCase(Locale.ROOT).hashCode());
		result = prime * result + ((normalizedNumber != null) ? normalizedNumber.toLowerCase(Locale.ROOT).hashCode() : 0);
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
		ContactRecord other = (ContactRecord) obj;
		if (normalizedName == null) {
			if (other.normalizedName != null)
				return false;
		} else if (!normalizedName.equalsIgnoreCase(other.normalizedName))
			return false;
		if (contactId != other.contactId)
			return false;
		if (normalizedNumber == null) {
			if (other.normalizedNumber != null)
				return false;
		} else if (!normalizedNumber.equalsIgnoreCase(other.normalizedNumber)){
			return false;
		}
		return true;
	}
	
	
	private String withDefaultAreaCode(String number) {
		String finalNumber = number;
		String defaultAC = PreferenceManager.getDefaultSharedPreferences(CarrierMatch.getAppContext()).getString("defaultAreaCode", "");
		// The length test normalises phoneNumber again instead of using the argument; for the
		// stored number both give the same value.
		if(isValidDefaultAreaCode(defaultAC) && (CarrierUtils.normalizeNumber(phoneNumber).length() == 9 || CarrierUtils.normalizeNumber(phoneNumber).length() == 8)) {
			finalNumber = defaultAC + number;
		}
		return finalNumber;
		
	}
	
	private boolean isValidDefaultAreaCode(String ac) {
		// Requires exactly two characters, so the empty preference default fails and no prefix is
		// added.
		return !ac.isEmpty() && ac.length() == 2;
	}

	public boolean isSyncable(String flagSynced){
		// Entries whose account type contains the SIM marker are never syncable. Any other entry
		// is syncable when extraInfo is empty or differs from flagSynced, so extraInfo "done" with
		// flagSynced "done" gives false.
		return !(!TextUtils.isEmpty(accountType) && accountType.contains("vnd.sec.contact.sim")) && 
					(TextUtils.isEmpty(extraInfo) || !extraInfo.equals(flagSynced));
	}
	
	/*
	 * Places the carrier label for the given code and phone type at the end of extraInfo.
	 * 
	 * If this method is invoked with carrier code 99 it does nothing. Otherwise an existing occurrence of the
	 * label is removed, or, if there is none, the first other carrier label of the same phone type found in
	 * extraInfo is removed, and the label is appended at the end.
	 */
	public String buildExtraInfo(int newCode, int newType) {
		// Builds and returns a new string and leaves the extraInfo field unchanged; a null
		// extraInfo is treated as empty.
		String newExtraInfo = extraInfo == null? "":extraInfo;
		
		if (newCode != 99){
			CarrierType newCarrierType = toPhoneType(newType);
			String newCarrierStr = CarrierInfo.getCarrierName(newCode, newCarrierType);
			
			// A code with no display entry gives an empty label, which every string contains, so
			// the input comes back unchanged.
			if (!newExtraInfo.contains(newCarrierStr)){
				List possibleCarriers = CarrierInfo.getCarriersByType(newCarrierType);
				for (int i = 0; i < possibleCarriers.size(); i++){
					String s = (String)possibleCarriers.get(i);
					if (newExtraInfo.contains(s)){
						// String.replace removes every occurrence. Example: "note (A - M)" with
						// old label " (A - M)" becomes "note", and the new label " (B - M)" is
						// then appended to give "note (B - M)".
						newExtraInfo = newExtraInfo.replace(s, "");
						break;
					}
				}
			} else {
				newExtraInfo = newExtraInfo.replace(newCarrierStr, "");
			}
			newExtraInfo = newExtraInfo+newCarrierStr; 
		}
		
		return newExtraInfo; 
	}
	
	public static CarrierType toPhoneType(int type)  {
		// Maps by CarrierType declaration order; a value past the end gives UNDEFINED, while a
		// negative value throws ArrayIndexOutOfBoundsException.
		return type < CarrierType.values().length ? CarrierType.values()[type] : CarrierType.UNDEFINED;
	}
	
	public static int compareInts(int i1, int i2) {
		return i1 < i2 ? -1 : i1 > i2 ? 1 : 0;
	}

	public static int compareStrings(String s1, String s2) {
		// Nulls sort first, and non-null strings compare case-insensitively.
		return s1 == null && s2 == null ? 0 : s1 == null ? -1 : s2 == null ? 1 : s1.compareToIgnoreCase(s2);
	}
	
	public static String normalizeName(final String name) {
		// Decomposes accented letters and strips the combining marks, so "José" becomes "Jose";
		// null or empty input gives "".
		return  !TextUtils.isEmpty(name) ? 
				Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+",""):"";
	} 
	
}
