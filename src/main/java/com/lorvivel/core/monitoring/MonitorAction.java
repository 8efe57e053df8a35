package com.lorvivel.core.monitoring;

/**
 * What started a monitored attempt.
 */
public enum MonitorAction {
    DATA_COLLECTION
}
