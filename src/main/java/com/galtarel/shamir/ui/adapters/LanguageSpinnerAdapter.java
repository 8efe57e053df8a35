/*
 * Backs a language spinner from a list of LanguageObject entries, with selection reported through
 * ISpinnerLanguagesCallback instead of the spinner's own item lookup. getView only inflates the
 * collapsed row. getDropDownView fills each drop-down row with the language name and makes a tap
 * on the whole row call onItemSelected with that entry. The count follows the list size, or zero
 * when the list is null. getItem and getItemId return fixed null and 0, so callers must not rely
 * on them.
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
import com.galtarel.shamir.ui.interfaces.ISpinnerLanguagesCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.objects.LanguageObject;

import java.util.ArrayList;

public class LanguageSpinnerAdapter extends BaseAdapter {

	/**
	 * Obtained once in the constructor from the activity's system service and shared by both view
	 * methods.
	 */
	private LayoutInflater inflater = null;
	private Activity activity;
	private ISpinnerLanguagesCallback spinnerCallback = null;
	private ArrayList<LanguageObject> spinnerList = null;

	public LanguageSpinnerAdapter(Activity activity, ArrayList<LanguageObject> spinnerList, ISpinnerLanguagesCallback spinnerCallback) {
		this.activity = activity;
		this.spinnerCallback = spinnerCallback;
		this.spinnerList = spinnerList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override public int getCount() {
		if (spinnerList != null) {
			return spinnerList.size();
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
	 * The collapsed view gets a holder with its text view looked up, but no text is set, and a
	 * recycled view is returned untouched, so what it shows comes from the row_spinner layout
	 * alone.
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

	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_spinner_drop, parent, false);
			holder = new ViewHolder();
			holder.tvSpinner = (TextView) convertView.findViewById(R.id.tvSpinner);
			holder.mLlWholeRow = (LinearLayout) convertView.findViewById(R.id.linearWholeRow);
			convertView.setTag(holder);
		} else {
			// A recycled row is assumed to come from this method's drop-down layout, so its tag is
			// this adapter's ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item skips binding, so a recycled row keeps the text and listener of whatever
		// position it showed before.
		if (spinnerList != null && spinnerList.size() > 0) {
			final LanguageObject item = spinnerList.get(position);
			if (item != null) {
				holder.tvSpinner.setText(GeneralMethods.nullCheck(item.getLanguageName()));

				// A fresh listener on each bind replaces the old one, so a tap always reports the
				// item for the position currently shown.
				holder.mLlWholeRow.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (spinnerCallback != null) {
							spinnerCallback.onItemSelected(item);
						}
					}
				});
			}
		}

		return convertView;
	}


	/**
	 * Caches the looked-up child views on the row's tag; mImgDivider is never assigned in this
	 * adapter.
	 */
	class ViewHolder {

		TextView tvSpinner;
		LinearLayout mLlWholeRow;
		ImageView mImgDivider;
	}
}
