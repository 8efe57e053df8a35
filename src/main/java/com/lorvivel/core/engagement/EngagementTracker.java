package com.lorvivel.core.engagement;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.api.EngagementStore;

/**
 * Stamps an engagement with the SDK's and the app's versions and stores it for the engagement
 * sync.
 */
public class EngagementTracker {

    public boolean track(Context context, Engagement engagement) {
        engagement.setVersions(NetworkUtils.getSdkVersion(), NetworkUtils.getAppVersionName(context));
        boolean saved = EngagementStore.saveEngagement(context, engagement);
        Logger.log(context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.ENGAGEMENT, Logger.Type.DEFAULT,
                "EngagementTracker", "track()", engagement.getType().name() + (saved ? " stored" : " not stored"));
        return saved;
    }
}
