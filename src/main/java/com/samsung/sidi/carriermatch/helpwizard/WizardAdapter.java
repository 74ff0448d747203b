/*
 * Supplies list rows for a collection of CarrierDisplay items, showing each item's label in an
 * inflated wizard_adapter layout. New rows get a ViewHolder stored in their tag, and recycled rows
 * reuse it. Placeholder items and normal items are styled differently.
 */
package com.samsung.sidi.carriermatch.helpwizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.model.CarrierDisplay;

import java.util.List;

public class WizardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Raw list whose elements getView casts to CarrierDisplay, so every element must be one.
     */
    private List items;

    public WizardAdapter(Context context, List items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available to recycle, so a new row is inflated and
        // its holder attached. Otherwise the holder is read back from the tag.
        ViewHolder holder;
        CarrierDisplay item = (CarrierDisplay) items.get(position);
        if (convertView == null) {
            holder = new ViewHolder(this);
            convertView = inflater.inflate(R.layout.wizard_adapter, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.wizard_adapter_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.titleView.setText(item.getLabel());

        // Both branches set background, text color and drawable. A recycled row may still carry
        // the styling of a different kind of item. Placeholders get an indigo background, white
        // text and no icon. Other items get white, black text and their button icon on the left.
        if (item.isPlaceholder()) {
            convertView.setBackgroundResource(R.color.indigo_500);
            holder.titleView.setTextColor(CarrierMatch.getAppContext().getResources().getColor(R.color.white));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            convertView.setBackgroundResource(R.color.white);
            holder.titleView.setTextColor(CarrierMatch.getAppContext().getResources().getColor(R.color.black));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getButtonIcon(), 0, 0, 0);
        }

        return convertView;
    }
}
