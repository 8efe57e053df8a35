package com.lorvivel.core.environment;

/**
 * The backends an application can be routed to. Preferences store the ordinal, so new types go
 * at the end.
 */
public enum LorvivelEnvironmentType {
    PRODUCTION,
    STAGING,
    DEVELOPMENT
}
