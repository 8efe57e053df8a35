/*
 * Shows a list of EventDefinition items, one row per item, each displaying the item's mName in the
 * event_simulation_text view of the lorvivel_sdk_event_simulation_item layout.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class EventSimulationAdapter extends ArrayAdapter<EventDefinition> {

    public EventSimulationAdapter(Context context, ArrayList<EventDefinition> items) {
        super(context, R.layout.lorvivel_sdk_event_simulation_item, items);
    }

    /**
     * Inflates a row only when no recycled view is passed in. A recycled row reuses the ViewHolder
     * stored in its tag, so findViewById runs once per row view. The text is replaced on every
     * call so that a reused row shows its new item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_event_simulation_item, parent, false);
            holder.textView = (TextView) rowView.findViewById(R.id.event_simulation_text);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        holder.textView.setText(getItem(position).mName);
        return rowView;
    }

    protected static final class ViewHolder {
        public TextView textView;
    }
}
