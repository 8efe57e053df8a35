package com.lorvivel.standalonesdk.engagement;

/**
 * The state a tagged feature reached; its lower-case name is reported.
 */
public enum EngagementFeatureAction {
    START,
    SUCCESS,
    FAILURE,
    CANCEL
}
