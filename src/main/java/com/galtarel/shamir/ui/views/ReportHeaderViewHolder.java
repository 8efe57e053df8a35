/*
 * RecyclerView holder for a report section header. It looks up its title TextView once at
 * construction and later sets the title from a string resource id.
 */
package com.galtarel.shamir.ui.views;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;

public class ReportHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;

    public ReportHeaderViewHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.report_header_text);
    }

    public void setHeader(@StringRes int headerStringRes) {
        mTitle.setText(headerStringRes);
    }
}
