/*
 * Picker adapter over a mixed list of Node2, LocationPlace and PlaceInput items, such as the list
 * PlacesLoadTask builds. getItemTitle and bindItem each branch on the item's runtime type: stored
 * nodes show their own image and label, the current location shows its node's label name plus "My
 * current location", and search inputs use a default place image. Any item that is neither Node2
 * nor LocationPlace is treated as PlaceInput.
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.database.LabelTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.PlaceInput;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class PlaceAdapter extends PickerAdapter<Object> {

    public PlaceAdapter(Context context, int resource, ArrayList<Object> items) {
        super(context, resource, items);
    }

    @Override
    protected String getItemTitle(int position) {
        Object obj = getItem(position);
        if(obj instanceof Node2){
            return ((Node2) getItem(position)).getTitle();
        } else if(obj instanceof LocationPlace){
            LocationPlace place = (LocationPlace) getItem(position);

            String name = place.node != null ? place.node.getTitle() : place.countryName;
            if(TextUtils.isEmpty(name)){
                name = "Place";
            }

            return name;

        } else { // PlaceInput...
            PlaceInput place = (PlaceInput) getItem(position);
            if(place == null) return null;

            return place.name;
        }
    }
    @Override
    protected void bindItem(PickerAdapter.ViewHolder viewHolder, int position) {
        viewHolder.text.setText(getItemTitle(position));

        String labelText = null;

        Object obj = getItem(position);

        if(obj instanceof Node2){
            Node2 node = (Node2) getItem(position);
            // An empty label text becomes null, so an empty string is never shown.
            labelText = node != null && !TextUtils.isEmpty(node.getLabelText()) ? node.getLabelText() : null;
            viewHolder.image.setImageUrl(node != null ? node.imageUrl : null);
            // The grey circle marks nodes with an empty lorvivelId; a null node gets the normal
            // circle.
            viewHolder.imageContext.setImageResource(
                    node != null && TextUtils.isEmpty(node.lorvivelId)?
                            R.drawable.lorvivel_sdk_small_lorvivel_circle_grey :
                            R.drawable.lorvivel_sdk_small_lorvivel_circle);
        } else if(obj instanceof LocationPlace){
            LocationPlace place = (LocationPlace) getItem(position);
            // Uses the label id of the place's node, or null if there is no node. With a label
            // named "Home" the text becomes "Home - My current location"; with no label or an
            // empty name it is just "My current location".
            String lorvivelIdForLabel = place != null && place.node != null && place.node.getLabelId() != null ? place.node.getLabelId() : null;

            DeviceLabel label = LabelTable.getInstance().findLabel(getContext(),lorvivelIdForLabel);
            labelText = (label != null && !TextUtils.isEmpty(label.getName()) ? label.getName() + " - " : "") + "My current location";

            viewHolder.image.setImageUrl(place != null ? place.nodeImage : null);
            viewHolder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);

        } else { // else ... for PlaceInput.

            // PlaceInput items get the default place image and the grey circle, and keep a null
            // label text.
            viewHolder.image.setImageResource(R.drawable.lorvivel_sdk_default_place);
            viewHolder.imageContext.setImageResource(R.drawable.lorvivel_sdk_small_lorvivel_circle_grey);

        }

        setLabelText(viewHolder, labelText);
    }
}
