/*
 * Feeds a Spinner with plain strings. Taps on the drop-down rows are reported, with the string and
 * its position, to an I_SpinnerCallback through a click listener on each row layout. The closed
 * spinner view uses row_spinner and the open list uses row_spinner_drop. Each layout is inflated
 * only when no recycled view is supplied, and its view lookups are kept in a ViewHolder stored in
 * the view's tag.
 */
package com.galtarel.shamir.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {

    private Activity activity = null;
    private LayoutInflater inflater = null;
    private I_SpinnerCallback spinnerCallback = null;
    /**
     * Null is allowed and yields a count of 0. The field holds the caller's list itself, not a
     * copy.
     */
    private ArrayList<String> spinnerList = null;

    public CustomSpinnerAdapter(Activity activity, ArrayList<String> spinnerList, I_SpinnerCallback spinnerCallback) {
        this.activity = activity;
        this.spinnerCallback = spinnerCallback;
        this.spinnerList = spinnerList;
        // The inflater is fetched once from the activity and reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (spinnerList != null) {
            return spinnerList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getDropDownView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // The views are inflated and looked up only for a new row. A recycled row returns its
        // holder from the tag set here.
        if (view == null) {
            view = inflater.inflate(R.layout.row_spinner_drop, viewGroup, false);
            holder = new ViewHolder();
            holder.tvSpinner = (TextView) view.findViewById(R.id.tvSpinner);
            holder.mLlWholeRow = (LinearLayout) view.findViewById(R.id.linearWholeRow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (spinnerList != null) {
            if (spinnerList.size() > 0) {
                // The text and listener are set on each bind, so a recycled row shows and reports
                // the string now at this position.
                final String item = spinnerList.get(position);
                if (item != null) {
                    holder.tvSpinner.setText(GeneralMethods.nullCheck(item));

                    // The listener captures this bind's string and position, and the callback
                    // receives both on a tap.
                    holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (spinnerCallback != null) {
                                spinnerCallback.onItemSelected(item, position);
                            }
                        }
                    });
                }
            }
        }

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.row_spinner, viewGroup, false);

            ViewHolder holder = new ViewHolder();
            holder.tvSpinner = (TextView) view.findViewById(R.id.tvSpinner);

            view.setTag(holder);
        }
        return view;
    }

    /**
     * Row view cache kept in the view's tag. getView fills only tvSpinner, while getDropDownView
     * also fills mLlWholeRow.
     */
    class ViewHolder {
        TextView tvSpinner = null;
        ImageView mImgDivider = null;
        LinearLayout mLlWholeRow = null;
    }
}
