/*
 * Backs a spinner that lists either stores or plain strings, depending on which constructor filled
 * which list. Drop-down rows show the store name or the string. A tap on the whole row reports to
 * I_SpinnerScheduleCallback with the store, its general data and position, or to I_SpinnerCallback
 * with the string and position. Both getCount and getDropDownView give the store list priority
 * over the string list, so only one mode is active. getItem and getItemId return fixed null and 0.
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
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerScheduleCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.ArrayList;

public class ScheduleExpertSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	private I_SpinnerScheduleCallback spinnerCallback = null;
	private ArrayList<GetStoresItemResponse> spinnerList = null;

	private I_SpinnerCallback spinnerStringCallback = null;
	private ArrayList<String> spinnerStringList = null;

	/**
	 * String mode: the store list stays null, so counts and binding fall through to the string
	 * list.
	 */
	public ScheduleExpertSpinnerAdapter(Activity activity, ArrayList<String> spinnerStringList, I_SpinnerCallback spinnerStringCallback) {
		this.activity = activity;
		this.spinnerStringList = spinnerStringList;
		this.spinnerStringCallback = spinnerStringCallback;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ScheduleExpertSpinnerAdapter(Activity activity, ArrayList<GetStoresItemResponse> spinnerList, I_SpinnerScheduleCallback spinnerCallback) {
		this.activity = activity;
		this.spinnerCallback = spinnerCallback;
		this.spinnerList = spinnerList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override public int getCount() {
		if (spinnerList != null) {
			return spinnerList.size();
		}else if(spinnerStringList != null){
			return spinnerStringList.size();
		}

		return 0;
	}

	@Override public Object getItem(int position) {
		return null;
	}

	@Override public long getItemId(int i) {
		return 0;
	}

	/**
	 * The collapsed view's text view is looked up but never given text, so it shows the layout's
	 * content only.
	 */
	@Override public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = inflater.inflate(R.layout.row_spinner, viewGroup, false);

			ViewHolder holder = new ViewHolder();
			holder.tvSpinner = (TextView) view.findViewById(R.id.tvSpinner);
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * position is final so the click listeners can pass it to the callbacks.
	 */
	@Override public View getDropDownView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_spinner_schedule_expert_drop, parent, false);
			holder = new ViewHolder();
			holder.tvSpinner = (TextView) convertView.findViewById(R.id.tvSpinner);
			holder.mLlWholeRow = (LinearLayout) convertView.findViewById(R.id.linearWholeRow);
			convertView.setTag(holder);
		} else {
			// A recycled row is assumed to carry this adapter's ViewHolder as its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		if (spinnerList != null && spinnerList.size() > 0) {
			final GetStoresItemResponse item = spinnerList.get(position);
			if (item != null) {
				// A store without general data is not bound, so a recycled row keeps its earlier
				// text and listener.
				final GetStoresItemResponseStoreGeneralData storeData = item.getStoreGeneralData();
				if(storeData!=null)
				{
					holder.tvSpinner.setText(GeneralMethods.nullCheck(storeData.getName()));
					holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (spinnerCallback != null) {
								spinnerCallback.onItemSelected(item, storeData, position);
							}
						}
					});
				}

			}
		}
		else if (spinnerStringList != null && spinnerStringList.size() > 0)
		{
			final String item = spinnerStringList.get(position);
			holder.tvSpinner.setText(GeneralMethods.nullCheck(item));
			// Each bind replaces the row's listener, so a tap reports the string at the position
			// currently shown.
			holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (spinnerStringCallback != null) {
						spinnerStringCallback.onItemSelected(item, position);
					}
				}
			});
		}

		return convertView;
	}


	class ViewHolder {

		TextView tvSpinner;
		LinearLayout mLlWholeRow;
		ImageView mImgDivider;
	}
}
