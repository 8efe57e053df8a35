/*
 * Feeds a Spinner with country entries and shows each drop-down row as the region name followed by
 * the dialing code in parentheses. A tap on a drop-down row goes straight to an
 * I_CountryCodeSpinnerCallback with the entry and its position. The tap is caught by a click
 * listener on the row layout rather than by the spinner's own selection handling. getPositionForId
 * maps an entry back to its index, so the owner can preselect it.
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
import com.galtarel.shamir.ui.interfaces.I_CountryCodeSpinnerCallback;
import com.galtarel.shamir.utils.objects.CountryCodeObject;

import java.util.ArrayList;

public class CountryCodeSpinnerAdapter extends BaseAdapter {

    private Activity activity = null;
    private LayoutInflater inflater = null;
    private I_CountryCodeSpinnerCallback spinnerCallback = null;
    private ArrayList<CountryCodeObject> spinnerList = null;

    public CountryCodeSpinnerAdapter(Activity activity, ArrayList<CountryCodeObject> spinnerList, I_CountryCodeSpinnerCallback spinnerCallback) {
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
        // A row is inflated only when the spinner offers no recycled view. A recycled view brings
        // its ViewHolder back through the tag set here.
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
                final CountryCodeObject item = spinnerList.get(position);
                if (item != null) {

                    // The builder's argument is only an initial capacity, and the builder grows as
                    // needed. For region "X" with code 44, the text becomes "X (+44)".
                    StringBuilder builder = new StringBuilder(5);
                    builder.append(item.regionName).append(" (+").append(item.countryCode).append(')');

                    holder.tvSpinner.setText(builder);

                    // The listener is replaced on every bind, so it captures this row's item and
                    // position.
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
     * Holds a row's looked-up child views. getView fills only tvSpinner, while getDropDownView
     * fills tvSpinner and mLlWholeRow.
     */
    class ViewHolder {
        TextView tvSpinner = null;
        ImageView mImgDivider = null;
        LinearLayout mLlWholeRow = null;
    }

    /**
     * Uses ArrayList.indexOf, so matching follows CountryCodeObject.equals. An entry not in the
     * list gives -1, as does a null argument.
     */
    public int getPositionForId(CountryCodeObject countryObject) {
        if (countryObject != null) {
            return spinnerList.indexOf(countryObject);
        }
        return -1;
    }
}
