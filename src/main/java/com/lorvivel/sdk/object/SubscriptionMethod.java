/*
 * Lists subscription delivery methods, and toString gives the lowercase name, for example
 * "webhook".
 */
package com.lorvivel.sdk.object;

public enum SubscriptionMethod {
    PUSH, WEBHOOK, ALL;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
