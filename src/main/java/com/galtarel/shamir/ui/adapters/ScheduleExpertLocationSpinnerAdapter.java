/*
 * Backs a store-location spinner. The drop-down rows show each store's name and an "address, city"
 * line, and a tap on the whole row hands the store, its general data and its position to
 * I_SpinnerScheduleCallback. One constructor takes a list of stores and the other takes a list of
 * strings. getCount uses the store list first, then the string list, then zero. Only the store
 * list is read when binding rows. getItem and getItemId return fixed null and 0.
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
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreAddress;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_SpinnerCallback;
import com.galtarel.shamir.ui.interfaces.I_SpinnerScheduleCallback;
import com.galtarel.shamir.utils.GeneralMethods;

import java.util.ArrayList;

public class ScheduleExpertLocationSpinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	private I_SpinnerScheduleCallback spinnerCallback = null;
	private ArrayList<GetStoresItemResponse> spinnerList = null;

	private I_SpinnerCallback spinnerStringCallback = null;
	private ArrayList<String> spinnerStringList = null;

	/**
	 * Sets only the string list and its callback, leaving the store fields null.
	 */
	public ScheduleExpertLocationSpinnerAdapter(Activity activity, ArrayList<String> spinnerStringList, I_SpinnerCallback spinnerStringCallback) {
		this.activity = activity;
		this.spinnerStringList = spinnerStringList;
		this.spinnerStringCallback = spinnerStringCallback;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ScheduleExpertLocationSpinnerAdapter(Activity activity, ArrayList<GetStoresItemResponse> spinnerList, I_SpinnerScheduleCallback spinnerCallback) {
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
	 * The collapsed view gets an empty holder, and its contents are never bound here.
	 */
	@Override public View getView(int i, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = inflater.inflate(R.layout.row_spinner, viewGroup, false);

			ViewHolder holder = new ViewHolder();
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * position is final so the row's click listener can report it.
	 */
	@Override public View getDropDownView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_spinner_schedule_expert_location_drop, parent, false);
			holder = new ViewHolder();
			holder.mTvStoreName = (TextView) convertView.findViewById(R.id.tvStoreName);
			holder.mTvStoreLocation = (TextView) convertView.findViewById(R.id.tvStoreLocation);
			holder.mLlWholeRow = (LinearLayout) convertView.findViewById(R.id.linearWholeRow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both lines are cleared first so that a recycled row shows blank text when the item, its
		// general data or its address is null, not the previous store's text.
		holder.mTvStoreName.setText("");
		holder.mTvStoreLocation.setText("");
		if (spinnerList != null && spinnerList.size() > 0) {
			final GetStoresItemResponse item = spinnerList.get(position);
			if (item != null) {
				final GetStoresItemResponseStoreGeneralData storeData = item.getStoreGeneralData();
				if(storeData!=null)
				{
					holder.mTvStoreName.setText(GeneralMethods.nullCheck(storeData.getName()));


					GetStoresItemResponseStoreAddress storeAdd = item.getStoreAddress();
					if(storeAdd!=null)
					{
						String storeCity = GeneralMethods.nullCheck(storeAdd.getCity());
						String storeAddress = GeneralMethods.nullCheck(storeAdd.getAddress1());
						// Address "A" and city "B" give "A, B"; a missing part becomes nullCheck's
						// value on its side of the comma.
						String storeFullAddress = storeAddress+", "+storeCity;
						holder.mTvStoreLocation.setText(GeneralMethods.nullCheck(storeFullAddress));
					}


					// The listener is attached only when general data exists, because the callback
					// passes storeData along with the item.
					holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (spinnerCallback != null) {
								spinnerCallback.onItemSelected(item,storeData,position);
							}
						}
					});
				}

			}
		}
		return convertView;
	}


	/**
	 * mImgDivider is never assigned in this adapter.
	 */
	class ViewHolder {
		TextView mTvStoreName;
		TextView mTvStoreLocation;
		LinearLayout mLlWholeRow;
		ImageView mImgDivider;
	}
}
