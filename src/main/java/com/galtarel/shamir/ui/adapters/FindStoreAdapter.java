/*
 * Shows nearby stores in a RecyclerView, or a single placeholder row when location is off or there
 * are no stores. GPS state is read afresh on every getItemViewType and getItemCount call, so a
 * change in it shows only when the RecyclerView asks again, for example after a notify call. Each
 * view type is a layout resource id, which onCreateViewHolder inflates directly. Store rows pass
 * address taps (with name and coordinates) and call taps (with phone and name) to an
 * I_FindStoreCallback. The no-GPS row passes its link tap to the same callback.
 */
package com.galtarel.shamir.ui.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponse;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreAddress;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreAddressStoreLocation;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreContactData;
import com.galtarel.shamir.services.network.responses.getStores.GetStoresItemResponseStoreGeneralData;
import com.galtarel.shamir.ui.interfaces.I_FindStoreCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.GlideHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FindStoreAdapter extends RecyclerView.Adapter {

    private Activity mActivity;

    private ArrayList<GetStoresItemResponse> storesList = null;

    /**
     * Layout ids are used as view types, so one value names both the layout to inflate and the
     * holder to create.
     */
    private static final int TYPE_STORE_ITEM = R.layout.row_find_a_store;
    private static final int TYPE_NO_DATA = R.layout.layout_no_store_data;
    private static final int TYPE_NO_GPS = R.layout.layout_no_gps;

    private I_FindStoreCallback callback = null;

    public FindStoreAdapter(Activity activity, ArrayList<GetStoresItemResponse> storeList, I_FindStoreCallback iCallback) {
        this.mActivity = activity;
        this.storesList = storeList;
        this.callback = iCallback;
    }

    @Override
    public int getItemViewType(int position) {

        // The GPS check wins over the list. With location off, every position is the no-GPS row
        // even if stores are loaded, which matches the count of 1 that getItemCount returns then.
        if (!GeneralMethods.isGPSEnable(mActivity)) {
            return TYPE_NO_GPS;
        } else {
            if (storesList != null) {
                if (storesList.size() != 0) {
                    return TYPE_STORE_ITEM;
                }
            }

            return TYPE_NO_DATA;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == TYPE_NO_DATA) {
            return new EmptyViewHolder(view);
        } else if (viewType == TYPE_NO_GPS) {
            return new NoGpsViewHolder(view);
        }
        // Any type other than the two placeholders falls through to a store row.
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StoreViewHolder) {
            final StoreViewHolder storeHolder = (StoreViewHolder) holder;

            // Only the first store row shows the divider. The else branch hides it again on
            // recycled views that earlier held position 0.
            if (position == 0) {
                storeHolder.mDivider.setVisibility(View.VISIBLE);
            } else {
                storeHolder.mDivider.setVisibility(View.GONE);
            }

            GlideHelper.loadImageCenterCropWithGlide(mActivity, storeHolder.mCivStoreLogo, "wrongUrl", R.drawable.optometrist_avatar);

            if (storesList != null) {
                // Positions index the store list directly. This holds because the item count
                // equals the list size whenever store rows are shown.
                final GetStoresItemResponse item = storesList.get(position);
                if (item != null) {

                    // The text and listeners are cleared before each optional section. A recycled
                    // row then keeps no name, address or action from the previous store when this
                    // store lacks that data.
                    storeHolder.mTvStoreName.setText("");
                    final GetStoresItemResponseStoreGeneralData storeGeneralData = item.getStoreGeneralData();
                    if (storeGeneralData != null) {
                        storeHolder.mTvStoreName.setText(storeGeneralData.getName());
                        GlideHelper.loadImageCenterCropWithGlide(mActivity, storeHolder.mCivStoreLogo, storeGeneralData.getLogo(), R.drawable.optometrist_avatar);
                    }

                    storeHolder.mTvStoreAddress.setText("");
                    storeHolder.mTvStoreAddress.setOnClickListener(null);
                    GetStoresItemResponseStoreAddress storeAddress = item.getStoreAddress();
                    if (storeAddress != null) {
                        // The capacity argument is only a starting size. The address reads as
                        // address line, city and country, joined by ", ".
                        StringBuilder builder = new StringBuilder(3);
                        String city = GeneralMethods.nullCheck(storeAddress.getCity());
                        String address1 = GeneralMethods.nullCheck(storeAddress.getAddress1());
                        String country = GeneralMethods.nullCheck(storeAddress.getCountry());

                        builder.append(address1).append(", ").append(city).append(", ").append(country);
                        String fullAddress = builder.toString();

                        storeHolder.mTvStoreAddress.setText(GeneralMethods.nullCheck(fullAddress));

                        GetStoresItemResponseStoreAddressStoreLocation storeLocation = storeAddress.getStoreLocation();

                        // Without coordinates the address stays plain text with no tap action,
                        // since its listener was cleared above.
                        if (storeLocation != null) {
                            final double latitude = storeLocation.getLatitude();
                            final double longitude = storeLocation.getLongitude();

                            // The coordinates are fixed at bind time. The store name is read at
                            // tap time and falls back to an empty string when there is no general
                            // data.
                            storeHolder.mTvStoreAddress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (callback != null) {
                                        String name = "";
                                        if (storeGeneralData != null) {
                                            name = storeGeneralData.getName();
                                        }
                                        callback.onAddressClick(name, latitude, longitude);
                                    }
                                }
                            });
                        }
                    }

                    // Cleared first, so the call icon has no action for a store without contact
                    // data.
                    storeHolder.mImgCall.setOnClickListener(null);
                    GetStoresItemResponseStoreContactData storeContactData = item.getStoreContactData();
                    if (storeContactData != null) {
                        final String phoneNumber = storeContactData.getPhone();

                        // The callback receives the phone number as given first, then the store
                        // name, with the same empty-string fallback as the address tap.
                        storeHolder.mImgCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    String name = "";
                                    if (storeGeneralData != null) {
                                        name = storeGeneralData.getName();
                                    }
                                    callback.onCallStoreClick(phoneNumber, name);
                                }
                            }
                        });
                    }
                }
            }
        } else if (holder instanceof NoGpsViewHolder) {
            NoGpsViewHolder noGpsHolder = (NoGpsViewHolder) holder;

            // OR-ing in the underline flag keeps the text's other paint flags intact.
            noGpsHolder.mTvNoGps.setPaintFlags(noGpsHolder.mTvNoGps.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            noGpsHolder.mTvNoGps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onNoGpsCallback();
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Matches getItemViewType: one row per store only when GPS is on and stores exist,
        // otherwise a single placeholder row.
        if (GeneralMethods.isGPSEnable(mActivity) && storesList != null && storesList.size() != 0) {
            return storesList.size();
        }
        return 1;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class NoGpsViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvNoGps;

        NoGpsViewHolder(View itemView) {
            super(itemView);

            mTvNoGps = (TextView) itemView.findViewById(R.id.tvTurnOnGps);
        }
    }

    /**
     * Caches the store row's views once per inflated row, so binding does not repeat findViewById.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        private View mDivider;
        private TextView mTvStoreName, mTvStoreAddress;
        private ImageView mImgCall;
        private CircleImageView mCivStoreLogo;

        private StoreViewHolder(View itemView) {
            super(itemView);

            mDivider = itemView.findViewById(R.id.divider);
            mTvStoreName = (TextView) itemView.findViewById(R.id.tvStoreName);
            mTvStoreAddress = (TextView) itemView.findViewById(R.id.tvStoreAddress);
            mImgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            mCivStoreLogo = (CircleImageView) itemView.findViewById(R.id.civStoreLogo);
        }
    }
}
