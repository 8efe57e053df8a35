package com.lorvivel.standalonesdk.engagement;

import android.content.Context;

import com.lorvivel.api.AttributeUtils;

/**
 * Entry point for setting Engagements user attributes built with {@link EngagementUserAttribute.Builder}.
 *
 * @see EngagementUserAttribute
 */
public class EngagementPlatformAdapter {

    /**
     * Set user attribute
     */
    public static void setEngagementAttribute(Context context, EngagementUserAttribute userAttribute) {
        // Persistence is left to AttributeUtils. This adapter adds no checks of its own.
        AttributeUtils.saveAttribute(context, userAttribute);
    }
}
