/*
 * Turns a list of contact records into list rows and supports text filtering and alphabetical
 * fast-scroll sections. Each record is either a contact row (type 0) showing a photo and name, or
 * an extra phone-number row (type 1). Both kinds show the number colored by carrier status, plus a
 * status icon. Section letters are rebuilt from display names whenever the item list is replaced,
 * which SearchFilter does before calling rebuildSections. updateCarriers changes records in place
 * and redraws the list.
 */
package com.samsung.sidi.carriermatch.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.activities.ContactList;
import com.samsung.sidi.carriermatch.model.CarrierChange;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.view.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;

public class ContactListAdapter extends BaseAdapter implements Filterable, SectionIndexer {

	ContactList contactList = null;

	/**
	 * Maps each section letter to the position of the first item that carries it. The values are
	 * Integers, unboxed in getPositionForSection.
	 */
	private HashMap positionsBySection;

	ArrayList items = null;
	private Context context = null;
	/**
	 * Sorted section letters without duplicates, taken from a TreeSet; getSectionForPosition
	 * relies on this order for its binary search.
	 */
	private String [] sections;

//-------------------------------------------------------------------
	public ContactListAdapter(Context context, ArrayList items) {
		positionsBySection = new HashMap();

		this.items = items;
		this.context = context;
		// The context passed in must be a ContactList, or this cast throws ClassCastException.
		// SearchFilter reads contacts and reports counts through this reference.
		this.contactList = (ContactList)context;

		rebuildSections();
	}

	@Override
	public int getItemViewType(int position)
	{
		// The type comes from the record itself: 0 for a contact row and 1 for an extra number of
		// the same contact. SearchFilter assigns it.
		return items == null? 0 : ((ContactRecord)items.get(position)).getItemType();
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types, matching item types 0 and 1, so a recycled view is only reused for a row of
		// the same type.
		return 2;
	}

//-------------------------------------------------------------------
	@Override
	public int getCount() {
		return items == null? 0 : items.size();
	}

//-------------------------------------------------------------------
	@Override
	public Object getItem(int position) {
		return items == null? null : items.get(position);
	}

//-------------------------------------------------------------------
	@Override
	public long getItemId(int position) {
		return position;
	}

    public ArrayList getItems()
    {
    	return this.items;
    }
    
//-------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        int swipeHeight = 0;
        int itemType = getItemViewType(position);

        // The inner layout and the swipe-area height are set only when a view is first built.
        // Reuse depends on getViewTypeCount keeping the two types apart.
        if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(CarrierMatch.getAppContext());

			convertView = inflater.inflate(R.layout.contact_list_item_base, parent, false);
			RelativeLayout layoutItemContent = (RelativeLayout)convertView.findViewById(R.id.item_content);

			// item type 1: additional phone number row, 0: contact row
			if(itemType == 1) {
                swipeHeight = context.getResources().getDimensionPixelSize(R.dimen.contact_number_sweep);
                layoutItemContent.addView(inflater.inflate(R.layout.phone_number_item, parent, false));
            }
            else if(itemType == 0) {
                swipeHeight = context.getResources().getDimensionPixelSize(R.dimen.contact_image_sweep);
                layoutItemContent.addView(inflater.inflate(R.layout.contact_list_item, parent, false));
            }

            // For an item type other than 0 or 1, swipeHeight stays 0 and the swipe area collapses
            // to zero height.
            RelativeLayout swipeLayout = (RelativeLayout)convertView.findViewById(R.id.swipe_action_layout);
            ViewGroup.LayoutParams layoutParams = swipeLayout.getLayoutParams();
            layoutParams.height = swipeHeight;
            swipeLayout.setLayoutParams(layoutParams);

            holder = new ViewHolder(this);
			holder.view = convertView;
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// Binding runs on every call, for new and recycled views alike, because a recycled view
		// still holds the previous row's data.
		bindContact((CheckableRelativeLayout)holder.view, (ContactRecord)items.get(position));

		return convertView;
	}

//-------------------------------------------------------------------
	private void bindContact(CheckableRelativeLayout view, ContactRecord contact)
	{
		int itemType = contact.getItemType();

		if(itemType == 0) {
			String sPhotoUri = contact.getPhotoThumbUri();

			ImageView contactImage = (ImageView) view.findViewById(R.id.imageFromContact);
			// An empty or null thumbnail URI falls back to the default badge.
			if(!TextUtils.isEmpty(sPhotoUri))
				contactImage.setImageURI(Uri.parse(sPhotoUri));
			else
				contactImage.setImageResource(R.drawable.contact_badge);

			TextView tvContactName = (TextView) view.findViewById(R.id.contact_tile_name);
			tvContactName.setText(contact.getDisplayName());
		}

		if(itemType == 1) {
			// Only type 1 rows make the margin image visible.
			ImageView marginImage = (ImageView) view.findViewById(R.id.image_margin);
			marginImage.setVisibility(View.VISIBLE);
		}

		bindCarrier(view, contact);
	}

//-------------------------------------------------------------------
	private void bindCarrier(CheckableRelativeLayout view, ContactRecord contact)
	{
		int carrierCode = contact.getCarrierCode();
		CarrierType carrierType = contact.getPhoneType();
		String phoneNumber = contact.getPhoneNumber();

		// Both the status color and the status icon come from the pair of carrier code and phone
		// type.
		CarrierInfo carrierInfo = new CarrierInfo(carrierCode, carrierType);

		TextView tvContactNumber = (TextView) view.findViewById(R.id.contact_tile_number);
		tvContactNumber.setText(phoneNumber);
		tvContactNumber.setTextColor(CarrierMatch.getAppContext().getResources().getColor(CarrierInfo.getStatusColor(carrierInfo)));

		int statusImage = CarrierInfo.getButtonIcon(carrierInfo);
		ImageView statusImageView = (ImageView) view.findViewById(R.id.image_carrier_info);

		// carrier_no_icon means there is no status to show. The image view is then set to GONE,
		// which takes it out of the layout instead of leaving a blank space.
		if(statusImage != R.drawable.carrier_no_icon) {
			statusImageView.setVisibility(View.VISIBLE);
			statusImageView.setImageResource(statusImage);
		} else {
			statusImageView.setVisibility(View.GONE);
		}
	}

//-------------------------------------------------------------------
	public void updateCarriers(HashMap changes)
	{
		// changes is keyed by contact row id, and records without an entry are left alone. A
		// record is updated only when its carrier code differs, so a different phone type or local
		// id on its own is not applied. The list is redrawn once, after all changes.
		boolean bNotify = false;

		// Apply carrier changes to the matching contacts

		for (ContactRecord contact : (ArrayList<ContactRecord>)items) {
			CarrierChange change = (CarrierChange)changes.get(contact.getRowId());
			if (change != null) {
				int updatedCarrier = change.getCarrierCode();
				CarrierType updatedType = change.getPhoneType();

				if (contact.getCarrierCode() != updatedCarrier) {
					contact.setLocalId(change.getLocalId());
					contact.setCarrierCode(updatedCarrier);
					contact.setPhoneType(updatedType);
					bNotify = true;
				}
			}
		}

		if (bNotify) {
			notifyDataSetChanged();
		}
	}

//-------------------------------------------------------------------
	final void rebuildSections() {
		// Rebuilds the letters and their first positions from the current items, so it must run
		// after items is replaced. Example: the names Ann, bob, Al give A at 0 and B at 1, with
		// sections [A, B].
		TreeSet<String> sections = new TreeSet<String>();
		positionsBySection.clear();

		for(int i = 0; i < items.size(); i++) {
			String section = sectionKey(((ContactRecord)items.get(i)).getDisplayName());

			// Only the first position for each letter is kept, so later items with the same letter
			// do not move the jump target.
			if(positionsBySection.get(section) == null) {
				positionsBySection.put(section, i);
			}
			sections.add(section);
		}
		this.sections = sections.toArray(new String[sections.size()]);
	}

//-------------------------------------------------------------------
	@Override
	public int getPositionForSection(int section) {
		int nRet = 0;

		if(sections.length > 0) {
			// A section past the end is clamped to the last one. With no sections at all, the
			// method returns 0.
			if(section >= sections.length)
				section = sections.length - 1;

			nRet = (Integer) positionsBySection.get(sections[section]);
		}
		return nRet;
	}

//-------------------------------------------------------------------
	@Override
	public int getSectionForPosition(int position) {
		int nRet = 0;

		if(items != null && items.size() > 0) {
			if(position >= getCount())
				position = getCount() - 1;

			String sSectionKey = sectionKey(((ContactRecord)items.get(position)).getDisplayName());
			// Binary search works because sections is sorted, and the key is found when the
			// sections were built from the current items.
			nRet = Arrays.binarySearch(sections, sSectionKey);
		}
		return nRet;
	}

//-------------------------------------------------------------------
	@Override
	public Object[] getSections() {
		return sections;
	}

//-------------------------------------------------------------------
	private String sectionKey(String item) {
		// Uses the first character in uppercase, or # for an empty name or one that starts with a
		// non-letter; 42 Street gives # and zoe gives Z. In the TreeSet, # sorts ahead of A to Z.
		String sNew = "#";
		if(!TextUtils.isEmpty(item)) {
			sNew = item.substring(0, 1).toUpperCase(Locale.getDefault());
			if(!Character.isLetter(sNew.charAt(0)))
				sNew = "#";
		}
		return sNew;
	}

//-------------------------------------------------------------------
	@Override
	public Filter getFilter() {
		// Each call returns a separate filter instance bound to this adapter.
		return new SearchFilter(this);
	}

}
