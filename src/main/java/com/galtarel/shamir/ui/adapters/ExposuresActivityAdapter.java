/*
 * Lists exposure bar data from Realm results as ProgressBarWidget rows, adds one footer row after
 * them, and shows a single empty-state row when there are no results. Each view type is a layout
 * resource id, so onCreateViewHolder inflates the type directly and uses it only to pick the
 * holder class. Each item row forwards taps on its activate button and its arrow, together with
 * the row's type, to an I_ExposuresActivityCallback.
 */
package com.galtarel.shamir.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.ui.customWidgets.ProgressBarWidget;
import com.galtarel.shamir.ui.interfaces.I_ExposuresActivityCallback;

import io.realm.RealmResults;

public class ExposuresActivityAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private RealmResults<RealmBarDataModel> mBarDataResults;
    /**
     * Layout ids double as view type values. They are distinct layout resources, so the three
     * types stay apart.
     */
    private static final int TYPE_ITEM = R.layout.row_exposures_activity_report;
    private static final int TYPE_FOOTER = R.layout.row_exposures_activity_footer;
    private static final int TYPE_NO_DATA = R.layout.layout_empty_data_view_holder;

    private I_ExposuresActivityCallback callback = null;

    public ExposuresActivityAdapter(Context context, RealmResults<RealmBarDataModel> barDataResults, I_ExposuresActivityCallback iCallback) {
        this.mContext = context;
        this.mBarDataResults = barDataResults;
        this.callback = iCallback;
    }

    /**
     * Swaps in new results and rebinds every row. The footer position moves with the new size.
     */
    public void updateAdapter(@NonNull RealmResults<RealmBarDataModel> barDataResults) {
        mBarDataResults = barDataResults;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mBarDataResults != null) {
            if (mBarDataResults.size() != 0) {
                if (position == mBarDataResults.size()) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
        }
        return TYPE_NO_DATA;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is the layout id, so it can be inflated as is.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == TYPE_NO_DATA) {
            return new EmptyViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(view);
        }

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            if (mBarDataResults != null) {
                // Guards the bind against the footer index, which equals the result count.
                if (position < mBarDataResults.size()) {

                    final RealmBarDataModel item = mBarDataResults.get(position);

                    if (item != null) {
                        itemHolder.mProgressBarWidget.setBarByData(item, false);

                        // Both listeners are set anew on each bind, so they report the type of the
                        // item now in this holder rather than an earlier one.
                        itemHolder.mProgressBarWidget.setActivateClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.onActivateClick(item.getType());
                                }
                            }
                        });

                        itemHolder.mProgressBarWidget.setArrowClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.onRowClick(item.getType());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mBarDataResults != null) {
            return mBarDataResults.size() + 1;
        }
        return 1;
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
     * Looks up the widget once per inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ProgressBarWidget mProgressBarWidget = null;

        private ItemViewHolder(View itemView) {
            super(itemView);

            mProgressBarWidget = (ProgressBarWidget) itemView.findViewById(R.id.pbWidget);

        }
    }
}
