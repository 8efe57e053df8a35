/*
 * Checks input and enabled state, then builds an engagement through EngagementFactory with the
 * current approval code and the stored access token, and hands it to EngagementTracker. Each
 * report method returns 0 once the engagement is tracked. Otherwise it returns a negative status:
 * -5 engagement disabled, -2 not registered, -3 invalid name, -4 sender id over 32 characters. The
 * checks run in that order, so a disabled SDK reports -5 even when the name is also invalid.
 */
package com.lorvivel.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.core.engagement.Engagement;
import com.lorvivel.core.engagement.EngagementTracker;

public class EngagementReporter {
    /**
     * No registration check runs here, so this method never returns -2; tag and pkgName are passed
     * on unchecked.
     */
    public static int reportFeature(final Context context, @NonNull String name, String tag,String pkgName, String optionalSenderId) {
        if (!isEnabled(context)) return -5;
        if (!isValidName(name)) return -3;
        if (!isEmptyOrShort(optionalSenderId)) return -4;
        String apk = NetworkUtils.getApprovalCode();
        String accessToken = SdkPreferences.getInstance(context).getAccessToken();
        Engagement engage = new EngagementFactory().createFeatureEngagement(name, tag, pkgName, optionalSenderId, apk, accessToken);
        new EngagementTracker().track(context, engage);
        return 0;
    }

    public static int reportOptIn(final Context context, boolean value) {
        if (!isEnabled(context)) return -5;
        if (!LorvivelUtils.isRegistered(context)) return -2;
        String approvalCode = NetworkUtils.getApprovalCode();
        String accessToken = SdkPreferences.getInstance(context).getAccessToken();
        Engagement engage = new EngagementFactory().createSwitchEngagement(value,approvalCode, accessToken);
        new EngagementTracker().track(context, engage);
        return 0;

    }

    public static int reportSimple(final Context context) {
        if (!isEnabled(context)) return -5;
        if (!LorvivelUtils.isRegistered(context)) return -2;
        String approvalCode = NetworkUtils.getApprovalCode();
        String accessToken = SdkPreferences.getInstance(context).getAccessToken();
        Engagement engage = new EngagementFactory().createSimpleEngagement(approvalCode, accessToken);
        new EngagementTracker().track(context, engage);
        return 0;
    }

    public static int reportEvent(final Context context, @NonNull String name, String tag, String optionalSenderId) {
        if (!isEnabled(context)) return -5;
        if (!LorvivelUtils.isRegistered(context)) return -2;
        if (!isValidName(name)) return -3;
        if (!isEmptyOrShort(optionalSenderId)) return -4;
        String approvalCode = NetworkUtils.getApprovalCode();
        String accessToken = SdkPreferences.getInstance(context).getAccessToken();
        Engagement engage = new EngagementFactory().createEventEngagement(name, tag, optionalSenderId, approvalCode, accessToken);
        new EngagementTracker().track(context, engage);
        return 0;
    }

    /**
     * Names must be 1 to 32 letters, digits, underscores or hyphens. "my-event_1" passes, "my
     * event" fails the pattern, and a 33-character name fails the length check.
     */
    private static boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) return false;
        if (!name.matches("^[a-zA-Z0-9_-]+$")) return false;
        if (name.length() > 32) return false;
        return true;
    }

    /**
     * A null or empty sender id is allowed because the factory then skips it; otherwise it may
     * have at most 32 characters.
     */
    private static boolean isEmptyOrShort(String s) {
        return TextUtils.isEmpty(s) || s.length() <= 32;
    }

    private static boolean isEnabled(Context context) {
        return SdkPreferences.getInstance(context).isEngagementEnabled();
    }
}
