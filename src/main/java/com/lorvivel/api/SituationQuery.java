package com.lorvivel.api;

/**
 * Asks for the user's situation at a time (seconds since 1970), with its context or without.
 */
public class SituationQuery {
    public long timestamp;
    public boolean contextual;

    public SituationQuery(long timestamp, boolean contextual) {
        this.timestamp = timestamp;
        this.contextual = contextual;
    }
}
