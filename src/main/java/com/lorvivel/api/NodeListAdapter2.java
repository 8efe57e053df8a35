package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lorvivel.android.object.Node2;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * Picker rows for nodes, showing the name, an optional label, a photo and a Lorvivel status icon.
 */
public class NodeListAdapter2 extends PickerAdapter<Node2> {
    public NodeListAdapter2(Context context, int resource, ArrayList<Node2> objects) {
        super(context, resource, objects);
    }

    @Override
    protected String getItemTitle(int position) {
        Node2 node = getItem(position);
        // A null item gives a null title instead of throwing.
        return node == null ? null : node.getName();
    }

    @Override
    protected void bindItem(PickerAdapter.ViewHolder holder, int position) {
        Node2 node = getItem(position);
        holder.text.setText(getItemTitle(position));

        // Set Label
        String nodeLabel = TextUtils.isEmpty(node.getLabel()) ? null : node.getLabel();
        setLabelText(holder, nodeLabel);

        // Set Image
        if (TextUtils.isEmpty(node.imageUrl)) {
            holder.image.setImageResource(R.drawable.lorvivel_sdk_default_person); // set default profile picture
        } else {
            holder.image.setImageUrl(node.imageUrl);
        }

        // Set Lorvivel icon (full or grey)
        if (!TextUtils.isEmpty(node.nruid)) { // has an NRUID
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle);
        } else if (!TextUtils.isEmpty(node.lorvivelId)) { // has a Lorvivel id (grey)
            holder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);
        } else {
            holder.imageContext.setVisibility(View.GONE);
        }

    }
}
