/*
 * Marks each Permission as active when the local event-definition table holds a definition with
 * the same name.
 */
package com.lorvivel.api;

import android.content.Context;

import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

public class PermissionStatusResolver {

    private Context context;

    public PermissionStatusResolver(Context context) {
        this.context = context;
    }

    /**
     * Sets mIsActive on the given objects in place and returns a new list that holds those same
     * objects in order; null or empty input is returned unchanged. An exception from the lookup
     * marks that permission inactive instead of stopping the loop.
     */
    public ArrayList<Permission> markActivePermissions(ArrayList<Permission> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            ArrayList<Permission> updated = new ArrayList<>();
            for (int i = 0; i < permissions.size(); i++) {
                EventDefinition def;
                try {
                    def = EventDefinitionTableHandler.getInstance().getDefinitionByName(context, permissions.get(i).getName());
                    permissions.get(i).mIsActive = def != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    permissions.get(i).mIsActive = false;
                }
                updated.add(permissions.get(i));
            }
            return updated;
        }
        return permissions;
    }
}
