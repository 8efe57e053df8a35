package com.lorvivel.core.engagement;

import com.lorvivel.api.FeatureEngagement;

/**
 * Makes an empty engagement of a stored kind, to be filled from its row.
 */
public class EngagementTypeFactory {

    public Engagement create(LorvivelEngagementType type) {
        switch (type) {
            case FEATURE:
                return new FeatureEngagement();
            case EVENT:
                return new EventEngagement();
            case SWITCH:
                return new SwitchEngagement();
            default:
                return new SimpleEngagement();
        }
    }
}
