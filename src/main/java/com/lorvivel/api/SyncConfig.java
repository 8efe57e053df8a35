/*
 * Plain mutable settings with defaults: intervals in milliseconds from one minute (min) through
 * 10, 15 and 25 minutes to one hour (max), and every switch on.
 */
package com.lorvivel.api;

public class SyncConfig {

    public long minIntervalMs = 60 * 1000;
    public long shortIntervalMs = 10 * 60 * 1000;
    public long midIntervalMs = 15 * 60 * 1000;
    public long longIntervalMs = 25 * 60 * 1000;
    public long maxIntervalMs = 60 * 60 * 1000;
    public String name;
    public boolean enabled = true;
    public boolean syncEnabled = true;
    public boolean notificationsEnabled = true;
    public boolean analyticsEnabled = true;
}
