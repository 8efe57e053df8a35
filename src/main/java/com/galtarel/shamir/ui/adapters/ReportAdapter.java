/*
 * Lays out an exposure report as one flat RecyclerView list built from two Realm result sets.
 * Position 0 is a header with the user's name and personal code, and position 1 is the divider for
 * the important section. The important items follow, then a second divider at important size + 2,
 * then the good items. getItemCount, getItemViewType and onBindViewHolder all depend on this same
 * index arithmetic, so a change to one must be matched in the others. When either result set is
 * null, the count is 1 and that single row is the no-data view.
 */
package com.galtarel.shamir.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.network.responses.PersonalInfo;
import com.galtarel.shamir.ui.customWidgets.ProgressBarWidget;
import com.galtarel.shamir.ui.interfaces.IReportAdapterCallback;
import com.galtarel.shamir.ui.views.ReportHeaderViewHolder;
import com.galtarel.shamir.utils.GeneralMethods;

import io.realm.RealmResults;

public class ReportAdapter extends RecyclerView.Adapter {

	private static final int NUM_OF_SECTIONS = 2;
	/**
	 * View types are layout resource ids, so onCreateViewHolder can inflate the viewType value
	 * directly.
	 */
	private static final int TYPE_HEADER = R.layout.row_report_user_details;
	private static final int TYPE_DIVIDER = R.layout.row_report_header_view_holder;
	private static final int TYPE_ITEM = R.layout.row_exposures_activity_report;
	private static final int TYPE_NO_DATA = R.layout.layout_empty_data_no_report_view_holder;

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		private ProgressBarWidget mProgressBarWidget;

		private ItemViewHolder(View itemView) {
			super(itemView);
			mProgressBarWidget = (ProgressBarWidget) itemView.findViewById(R.id.pbWidget);
		}
	}

	private RealmResults<RealmBarDataModel> mImportantToCheckItems;
	private RealmResults<RealmBarDataModel> mGoodToCheckItems;
	private Context mContext;
	private String strUserName = null;
	private String strPersonalCode = null;

	private IReportAdapterCallback callback = null;


	public ReportAdapter(Context context, RealmResults<RealmBarDataModel> mGoodToCheckItems,
						 RealmResults<RealmBarDataModel> mImportantToCheckItems, PersonalInfo personalInfo,
						 String personalCode, IReportAdapterCallback callback) {
		mContext = context;
		this.mGoodToCheckItems = mGoodToCheckItems;
		this.mImportantToCheckItems = mImportantToCheckItems;
		if (personalInfo != null) {
			strUserName = personalInfo.getName();
		}
		strPersonalCode = personalCode;
		this.callback = callback;
	}

	@Override
	public int getItemViewType(int position) {

		// With 3 important and 2 good items the count is 8: header 0, divider 1, items 2–4,
		// divider 5 (3 + 2), items 6–7; a count of exactly 1 means the no-data row.
		int numOfItems= getItemCount();
		if(numOfItems > 1 && position == 0)
			return TYPE_HEADER;
		else if((numOfItems > 1 && position == 1)
				|| (mImportantToCheckItems!= null && numOfItems > 1 && position == mImportantToCheckItems.size()+2))
			return TYPE_DIVIDER;
		else if(numOfItems == 1)
			return TYPE_NO_DATA;
		else {
			return TYPE_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		if (viewType == TYPE_HEADER)
			return new HeaderViewHolder(v);
		else if(viewType == TYPE_DIVIDER)
		{

			return new ReportHeaderViewHolder(v);
		}
		else if(viewType == TYPE_NO_DATA)
		{

			return new EmptyViewHolder(v);
		}
		else
			return new ItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder)
		{
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			// Shifting by one here and by one more in get(position - 1) maps adapter position 2 to
			// important index 0; position 4 with 3 important items gives get(2).
			position = position - 1;
			if(mImportantToCheckItems!= null) {
				if (position < mImportantToCheckItems.size()+1) {
					final RealmBarDataModel model = mImportantToCheckItems.get(position - 1);
					if (model != null) {
						viewHolder.mProgressBarWidget.setBarByData(model, true);
						viewHolder.mProgressBarWidget.setArrowClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (callback != null)
									callback.onArrowClick(model.getType());
							}
						});
					}
				}
				else if(mGoodToCheckItems!=null)
				{
					final RealmBarDataModel model = mGoodToCheckItems.get(position-(mImportantToCheckItems.size()+2));
					if(model!=null)
					{
						viewHolder.mProgressBarWidget.setBarByData(model, true);
						viewHolder.mProgressBarWidget.setArrowClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (callback != null)
									callback.onArrowClick(model.getType());
							}
						});
					}

				}
			}

        }
		else if (holder instanceof ReportHeaderViewHolder)
		{
			ReportHeaderViewHolder vhHeader = (ReportHeaderViewHolder) holder;
			// Position 1 is the high-exposure divider; the other divider is mid-exposure.
			vhHeader.setHeader(vhHeader.getAdapterPosition() == 1 ? R.string.high_exposures : R.string.mid_exposures);
			// Visibility is reset first because holders are recycled and may have been hidden for
			// an empty section earlier.
			vhHeader.itemView.setVisibility(View.VISIBLE);
			if(vhHeader.getAdapterPosition() == 1
					&& mImportantToCheckItems!= null &&  mImportantToCheckItems.size()==0)
				vhHeader.itemView.setVisibility(View.GONE);
			else if(vhHeader.getAdapterPosition() != 1
					&& mGoodToCheckItems!= null &&  mGoodToCheckItems.size()==0)
				vhHeader.itemView.setVisibility(View.GONE);
		}
		else if (holder instanceof HeaderViewHolder)
		{
			HeaderViewHolder vhHeader = (HeaderViewHolder) holder;
			// strUserName stays null when no PersonalInfo was passed, so nullCheck supplies the
			// text in that case.
			vhHeader.mTvUserName.setText(GeneralMethods.nullCheck(strUserName));
			vhHeader.mTvPersonalCode.setText(mContext.getString(R.string.your_personal_code_place_holder,
					GeneralMethods.nullCheck(strPersonalCode)));
		}

	}

	@Override
	public int getItemCount() {

		if (mGoodToCheckItems!= null && mImportantToCheckItems!= null) {

			// Starts at 1 for the header row.
			int total_items = 1;
			if(mImportantToCheckItems.size()>0)
			{
				// Adds the important items plus their divider.
				total_items = total_items + mImportantToCheckItems.size()+1;
			}
			if(mGoodToCheckItems.size()>0)
			{
				// keeps the hidden divider slot at position 1 when there are no important items
				if(mImportantToCheckItems.size()==0)
					total_items = total_items + 1;
				total_items = total_items + mGoodToCheckItems.size()+1;
			}
			return total_items;
		}
		return 1;
	}

	/**
	 * Holds the single row shown when getItemCount returns 1.
	 */
	private class EmptyViewHolder extends  RecyclerView.ViewHolder
	{
		EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		private TextView mTvUserName;
		private TextView mTvPersonalCode;

		HeaderViewHolder(View itemView) {
			super(itemView);
			mTvUserName = (TextView)itemView.findViewById(R.id.tvUserName);
			mTvPersonalCode = (TextView)itemView.findViewById(R.id.tvPersonalCode);
		}
	}
}
