/*
 * Extends NodeListAdapter2 so that each row's textLabel lists the node's networks and is hidden
 * when there are none.
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.android.object.Node2;

import java.util.ArrayList;

public class NodeListAdapter extends NodeListAdapter2 {
    public NodeListAdapter(Context context, int headerLayoutId, ArrayList<Node2> nodes) {
        super(context, headerLayoutId, nodes);
    }

    /**
     * Runs the parent binding first, then overrides the label. Up to two networks are joined with
     * ", ", and more show the first two plus a count, so [a, b, c, d] gives "a, b + 2".
     * getNetworks must not return null.
     */
    @Override
    protected void bindItem(PickerAdapter.ViewHolder viewHolder, final int position) {
        super.bindItem(viewHolder, position);
        Node2 item = getItem(position);
        ArrayList<String> networks = item.getNetworks();
        if (!networks.isEmpty()) {
            viewHolder.textLabel.setVisibility(View.VISIBLE);
            if (networks.size() <= 2) {
                viewHolder.textLabel.setText(TextUtils.join(", ", networks));
            } else {
                int n = networks.size();
                viewHolder.textLabel.setText(TextUtils.join(", ", networks.subList(0, 2)) + " + " + (n - 2));
            }
        } else {
            // Clearing the text as well leaves a holder that was bound earlier to another node
            // with none of that node's label.
            viewHolder.textLabel.setVisibility(View.GONE);
            viewHolder.textLabel.setText(null);
        }
    }
}
