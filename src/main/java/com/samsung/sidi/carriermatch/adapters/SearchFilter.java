/*
 * Filters the activity's contact records by name or phone number, then hands the resulting list to
 * the adapter. While filtering, it marks each kept record as either a contact row or an
 * extra-number row. publishResults then swaps the adapter's items, redraws, rebuilds the sections
 * and reports the new total.
 */
package com.samsung.sidi.carriermatch.adapters;

import android.text.TextUtils;
import android.widget.Filter;

import com.samsung.sidi.carriermatch.model.ContactRecord;

import java.util.ArrayList;
import java.util.Locale;

class SearchFilter extends Filter {
	final ContactListAdapter adapter;

	SearchFilter(ContactListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		int lastContactId = -1, nCurrentId = -1;

		ArrayList <ContactRecord> filteredResults = new ArrayList<ContactRecord>();
		FilterResults fResults = new FilterResults();
		String filterString = constraint.toString().toLowerCase(Locale.getDefault());

		if (TextUtils.isEmpty(filterString)) {
  			// With an empty constraint, the whole list from getContacts is returned and every item
  			// type is recomputed.
  			filteredResults = adapter.contactList.getContacts();

			for (ContactRecord nextContact : filteredResults) {
				nCurrentId = nextContact.getContactId();

				// Consecutive records with the same contact id form one contact: the first gets
				// type 0 and the rest get type 1. For example, ids 7, 7, 9 give 0, 1, 0.
				if (nCurrentId != lastContactId)
					nextContact.setItemType(0);
				else
					nextContact.setItemType(1);

				lastContactId = nCurrentId;
			}
		} else {
			boolean found;
			String phoneNumber, normalizedText, filterText;

			filterText = ContactRecord.normalizeName(filterString);

			for (ContactRecord nextContact : (ArrayList<ContactRecord>) adapter.contactList.getContacts()) {
  				found = false;

  				normalizedText = nextContact.getNormalizedName().toLowerCase(Locale.getDefault());
  				if (!TextUtils.isEmpty(normalizedText) && normalizedText.indexOf(filterText) > -1) {
  					filteredResults.add(nextContact);
  					found = true;
  				} else {
  					phoneNumber = nextContact.getPhoneNumber();
  					// Only when the name does not match, the phone number is checked against the
  					// normalized filter text.
  					if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.indexOf(filterText) > -1)) {
  						filteredResults.add(nextContact);
  						found = true;
  					}
  				}

  				if (found) {
  					nCurrentId = nextContact.getContactId();

					// Types are reset on the shared record objects. A record that followed its
					// contact in the full list therefore becomes type 0 when the contact's own row
					// is filtered out.
					if (nCurrentId != lastContactId)
						nextContact.setItemType(0);
					else
						nextContact.setItemType(1);

					lastContactId = nCurrentId;
  				}
			}
		}
		fResults.count = filteredResults.size();
		fResults.values = filteredResults;

		return fResults;
	}

 	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.items = (ArrayList)results.values;
		// An empty result invalidates the list instead of only notifying a change.
		if (adapter.getCount() > 0)
			adapter.notifyDataSetChanged();
		else
			adapter.notifyDataSetInvalidated();
		// Sections are rebuilt after items is swapped, so the fast-scroll letters match the
		// filtered list.
		adapter.rebuildSections();

		adapter.contactList.updateTotalCount(adapter.getCount());
	}

}
