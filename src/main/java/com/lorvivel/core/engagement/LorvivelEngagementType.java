package com.lorvivel.core.engagement;

/**
 * The kinds of engagement. Rows store the ordinal, so new kinds go at the end.
 */
public enum LorvivelEngagementType {
    FEATURE,
    EVENT,
    SWITCH,
    SIMPLE
}
