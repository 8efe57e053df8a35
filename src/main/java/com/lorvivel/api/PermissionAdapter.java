/*
 * Fills one list row per Permission with an icon, an event text and a reason text, reusing
 * recycled rows through a ViewHolder kept in the view tag. Both texts can be replaced by string
 * resources of the host app, but only when its package name contains "ui.bosco".
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.sdk.object.DisplayTextVariations;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class PermissionAdapter extends ArrayAdapter<Permission> {
    private static final class ViewHolder{
        ImageView icon;
        TextView eventText;
        TextView reasonText;
    }

    public PermissionAdapter(Context context, int resId, ArrayList<Permission> objects) {
        super(context, resId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Permission item = getItem(position);
        ViewHolder holder;
        View v;
        // A fresh row is inflated and its views are looked up once; a recycled row supplies the
        // holder stored earlier by setTag.
        if(convertView == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(getContext()).inflate(R.layout.lorvivel_sdk_permission_description_item, parent, false);
            holder.icon = (ImageView) v.findViewById(R.id.permission_icon);
            holder.eventText = (TextView) v.findViewById(R.id.permission_event);
            holder.reasonText = (TextView) v.findViewById(R.id.permission_reason);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        DisplayTextVariations displayVariations = item.getDisplayTextVariations();
        // Without a second-person variation, the plain display name is shown.
        if(displayVariations == null || TextUtils.isEmpty(displayVariations.secondPerson))
            holder.eventText.setText(item.getDisplayName());
        else {
            int id;
            String bas = null;
            // getIdentifier returns 0 when no such resource exists, so the > 0 test keeps the
            // second-person text. For example, a permission named location looks up
            // lorvivel_sdk_permission_location in the host package.
            if(getContext().getPackageName().contains("ui.bosco")
                    && (id = getContext().getResources().getIdentifier("lorvivel_sdk_permission_" + item.getName(), "string", getContext().getPackageName())) > 0)
                bas = getContext().getString(id);
            holder.eventText.setText(TextUtils.isEmpty(bas)? displayVariations.secondPerson: bas);
        }

        String reason = null;
        int reasonId;
        // The reason follows the same override rule, using the resource prefix lorvivel_sdk_reason_.
        if(getContext().getPackageName().contains("ui.bosco")
                && (reasonId = getContext().getResources().getIdentifier("lorvivel_sdk_reason_" + item.getName(), "string", getContext().getPackageName())) > 0)
            reason = getContext().getString(reasonId);
        // A found, non-empty reason resource wins; otherwise the Permission's own reason is used.
        // Either goes through NetworkUtils.capitalize.
        holder.reasonText.setText(NetworkUtils.capitalize(TextUtils.isEmpty(reason)? item.getReason(): reason));
        return v;
    }
}
