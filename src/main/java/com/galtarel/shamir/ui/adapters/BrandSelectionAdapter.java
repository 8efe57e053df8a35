/*
 * Shows brand rows in a RecyclerView, each with a radio button, logo, name and store count, and
 * reports row taps to an IBrandSelectionCallback. The brand list is held by reference and can be
 * swapped through updateAdapter, which rebinds every row. Selection is read from each item's
 * isSelected flag. The adapter never changes that flag, so a tap shows as a new selection only
 * after the items are updated and the rows are bound again.
 */
package com.galtarel.shamir.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.responses.getEcpByCountry.GetEcpByCountryBrandItemResponse;
import com.galtarel.shamir.ui.interfaces.IBrandSelectionCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.GlideHelper;

import java.util.ArrayList;

public class BrandSelectionAdapter extends RecyclerView.Adapter {

    /**
     * Used as the Glide context for logos and to format the locations string.
     */
    private Activity mActivity = null;
    /**
     * Null is allowed and makes getItemCount return 0. The field keeps the caller's list object
     * itself, not a copy.
     */
    private ArrayList<GetEcpByCountryBrandItemResponse> mBrandItemsList = null;
    private IBrandSelectionCallback mCallback = null;

    public BrandSelectionAdapter(Activity activity,
                                 ArrayList<GetEcpByCountryBrandItemResponse> brandList,
                                 IBrandSelectionCallback iBrandSelectionCallback) {
        this.mActivity = activity;
        this.mBrandItemsList = brandList;
        this.mCallback = iBrandSelectionCallback;
    }

    /**
     * Replaces the backing list and calls notifyDataSetChanged, so every visible row is rebound
     * rather than diffed.
     */
    public void updateAdapter(@NonNull ArrayList<GetEcpByCountryBrandItemResponse> brandList) {
        mBrandItemsList = brandList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take the RecyclerView's layout
        // params while RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_brand_selection, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            if (mBrandItemsList != null) {
                final GetEcpByCountryBrandItemResponse item = mBrandItemsList.get(position);

                if (item != null) {

                    // Both branches set the radio state and background explicitly, because a
                    // recycled holder still carries the look of the row it showed before.
                    if (item.isSelected()) {
                        itemHolder.mRadioButton.setChecked(true);
                        itemHolder.mLlMain.setBackgroundResource(R.drawable.shape_brand_selection_selected);
                    } else {
                        itemHolder.mRadioButton.setChecked(false);
                        itemHolder.mLlMain.setBackgroundResource(R.drawable.shape_brand_selection_non_selected);
                    }

                    itemHolder.mTvBrandName.setText(GeneralMethods.nullCheck(item.getName()));
                    GlideHelper.loadImageCenterCropWithGlide(mActivity, itemHolder.mImgBrandLogo, item.getLogoUrl(), R.color.transparent);
                    // The store count is turned into a string and inserted into the
                    // locations_place_holder format resource, so a count of 12 fills the
                    // placeholder with "12".
                    itemHolder.mTvBrandLocationNumber.setText(mActivity.getString(R.string.locations_place_holder, String.valueOf(item.getNumOfStores())));

                    // A new listener is set on every bind, so the click reports the item at this
                    // position and not the one the recycled view held earlier.
                    itemHolder.mLlMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallback != null) {
                                mCallback.onRowClick(item);
                            }
                        }
                    });
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        if (mBrandItemsList != null) {
            return mBrandItemsList.size();
        }
        return 0;
    }


    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLlMain;
        private RadioButton mRadioButton;
        private ImageView mImgBrandLogo;
        private TextView mTvBrandName, mTvBrandLocationNumber;

        private ItemViewHolder(View itemView) {
            super(itemView);

            mLlMain = (LinearLayout) itemView.findViewById(R.id.linearMain);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            mImgBrandLogo = (ImageView) itemView.findViewById(R.id.imgBrandLogo);
            mTvBrandName = (TextView) itemView.findViewById(R.id.tvBrandName);
            mTvBrandLocationNumber = (TextView) itemView.findViewById(R.id.tvBrandLocationsNumber);
        }
    }
}
