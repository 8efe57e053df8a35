package com.lorvivel.core.engagement;

/**
 * The app was used; it carries nothing more.
 */
public class SimpleEngagement extends Engagement {

    public SimpleEngagement() {
        this.type = LorvivelEngagementType.SIMPLE;
    }
}
