package com.lorvivel.standalonesdk.engagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.lorvivel.api.EngagementReporter;

/**
 * Use this class to report your users' behavior within your app to Lorvivel.
 * Use this class for tagging your app's features and attempts.
 */
public class LorvivelEngagements {

    /**
     * Regular action result
     */
    public static final int SUCCESS = 0;
    /**
     * required parameter missing
     */
    public static final int ERROR_MANDATORY_PARAM = -1;
    /**
     * User is not logged-in
     */
    public static final int ERROR_CLIENT_NOT_LOGGED_IN = -2;
    /**
     * 0 is success and every error is a distinct negative value. Callers compare results against
     * these constants, so the values must stay stable.
     */
    public static final int ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM = -3;
    public static final int ERROR_CLIENT_INVALID_VALUE_PARAM = -4;

    /**
     * Engagements is disabled for this application
     */
    public static final int ERROR_CLIENT_ENGAGEMENT_DISABLED = -5;

    //--------------- API --------------------

    /**
     * Tag any part of your client-apps that you want to measure a success rate
     * e.g. you have three different user registration-login-flows, so naming them for e.g. 1.facebook-registration 2.googleplus-registration 3.email-registration
     *
     * @param engagementFeatureName     - the name of the attempt/feature that you want to track
     * @param engagementFeatureCategory - the category of the feature
     * @param engagementFeatureAction   - denote the action that represent the state of that feature
     * @param featureValue              - the feature value (optional)
     * @return an int that represent the status, see the error codes of {@link LorvivelEngagements}
     */
    @SuppressLint("DefaultLocale")
    public static int tagEngagementFeature(Context context, @NonNull String engagementFeatureName, String engagementFeatureCategory,
                                           EngagementFeatureAction engagementFeatureAction, String featureValue) {
        return EngagementReporter.reportFeature(context, engagementFeatureName, engagementFeatureCategory, engagementFeatureAction.name().toLowerCase(),
                featureValue);
    }

    /**
     * Tag an <b>attempt</b> or specific <b>action</b> in your client-app, without a feature action.
     * This differs from {@link #tagEngagementFeature(android.content.Context, String, String, EngagementFeatureAction, String)}
     * in that no success or failure state is given.
     *
     * @param engagementActionName           - the name of the attempt/feature that you want to track
     * @param engagementFeatureAndActionName - the name of the specific feature that this attempt handle.
     * @param featureValue                   - value of the specific feature
     * @return an int that represent the status, see the error codes of {@link LorvivelEngagements}
     */
    public static int tagEngagementAttempt(Context context, @NonNull String engagementActionName,
                                           String engagementFeatureAndActionName, String featureValue) {

        // Arguments are passed through unchecked, and the status code comes straight from
        // EngagementReporter.
        return EngagementReporter.reportEvent(context, engagementActionName, engagementFeatureAndActionName, featureValue);
    }

}
