/*
 * Base list adapter for picker lists whose first row is a header. Rows reuse an inflated layout
 * through a ViewHolder tag, and subclasses fill every other row in bindItem.
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public abstract class PickerAdapter<T> extends ArrayAdapter<T> {
    public PickerAdapter (Context context, int resource, ArrayList<T> items) {
        super(context, resource, items);
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.lorvivel_sdk_picker_list_item, parent, false);
            viewHolder.header = convertView.findViewById(R.id.header);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.textLabel = (TextView) convertView.findViewById(R.id.text_label);
            viewHolder.image = (CircleImageView) convertView.findViewById(R.id.image);
            viewHolder.imageContext = (ImageView) convertView.findViewById(R.id.image_context);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.add);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The first row is the header
        if (position == 0) {
            setRowVisibility(viewHolder, false);
        } else {
            setRowVisibility(viewHolder, true);
            bindItem(viewHolder, position);
        }

        return convertView;
    }

    /**
     * Switches between header and row mode. Every visibility is set each time, so a recycled view
     * never keeps the previous mode. The add button is not changed here.
     */
    private void setRowVisibility (ViewHolder viewHolder, boolean showRow) {
        int rowVisibility = showRow ? View.VISIBLE : View.GONE;
        int headerVisibility = !showRow ? View.VISIBLE : View.GONE;

        viewHolder.text.setVisibility(rowVisibility);
        viewHolder.textLabel.setVisibility(rowVisibility);
        viewHolder.image.setVisibility(rowVisibility);
        viewHolder.imageContext.setVisibility(rowVisibility);
        viewHolder.divider.setVisibility(rowVisibility);

        viewHolder.header.setVisibility(headerVisibility);

    }

    /**
     * Hides the label when the text is null or empty, so the row does not show a blank line.
     */
    protected void setLabelText (ViewHolder viewHolder, String text) {
        viewHolder.textLabel.setText(text);
        viewHolder.textLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected abstract String getItemTitle (int position);

    protected abstract void bindItem (ViewHolder viewHolder, int position);

    /**
     * Caches the row's child views so getView looks them up only once per inflated layout.
     */
    protected static final class ViewHolder {
        public View header;
        public TextView text;
        public TextView textLabel;
        public CircleImageView image;
        public ImageView imageContext;
        public Button addButton;
        public View divider;
    }
}
