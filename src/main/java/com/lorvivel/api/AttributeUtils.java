/*
 * Static helpers that read and write the user attribute kept in SdkPreferences, merging with the
 * stored value on save and clearing it when the feature is switched off.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class AttributeUtils {

    public static final JsonSerializable fromJson(JSONObject attr){
        JsonAttribute attribute = new JsonAttribute();
        attribute.setAttribute(attr);
        return attribute;
    }

    /**
     * The stored attribute is merged into the new one first, so keys the new one lacks survive;
     * with nothing stored or a null attribute, the value is stored unmerged.
     */
    public static void saveAttribute(Context ctx, AttributeBase attribute){
        JsonSerializable current = SdkPreferences.getInstance(ctx).getUserAttribute();
        if (current != null && attribute != null) attribute.updateAttribute(current);
        SdkPreferences.getInstance(ctx).setUserAttribute(attribute);
    }

    public static void clearAttribute(Context ctx){
        SdkPreferences.getInstance(ctx).setUserAttribute(new JsonAttribute());
    }

    public static void setAttributeEnabled(Context ctx, boolean enabled) {
        SdkPreferences.getInstance(ctx).setBrazeEnabled(enabled);
        // Disabling also replaces the stored attribute with an empty one.
        if (!enabled) clearAttribute(ctx);
    }

    public static boolean isEnabled(Context ctx){
        return SdkPreferences.getInstance(ctx).isBrazeEnabled();
    }
}
