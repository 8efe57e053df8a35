package com.galtarel.shamir.services.db;

import io.realm.RealmActivityRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * activity model and local db.
 */
public class RealmActivity extends RealmObject implements RealmActivityRealmProxyInterface {

    private String type;

    /**
     * Start and end times are stored as long values. The locations and createdAt are strings whose
     * format is not checked here.
     */
    private long startTime;

    private long endTime;

    private String locationStart;

    private String locationEnd;

    private String createdAt;

    /**
     * When Realm creates its proxy subclass, this check is true and the object context is
     * injected. A plain new RealmActivity skips it and stays unmanaged.
     */
    public RealmActivity() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Gets type.
     *
     * @return string type
     */
    public String getType() {
        // The public getters and setters go through realmGet$ and realmSet$ instead of the fields.
        // A managed proxy subclass overrides these methods to read and write the database.
        // Touching the fields directly would bypass that for managed objects.
        return realmGet$type();
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * Gets start time.
     *
     * @return long start time
     */
    public long getStartTime() {
        return realmGet$startTime();
    }

    /**
     * Sets start time.
     *
     * @param startTime the start time
     */
    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    /**
     * Gets end time.
     *
     * @return long end time
     */
    public long getEndTime() {
        return realmGet$endTime();
    }

    /**
     * Sets end time.
     *
     * @param endTime the end time
     */
    public void setEndTime(long endTime) {
        realmSet$endTime(endTime);
    }

    /**
     * Gets location start.
     *
     * @return String start location
     */
    public String getLocationStart() {
        return realmGet$locationStart();
    }

    /**
     * Sets location start.
     *
     * @param locationStart the location start
     */
    public void setLocationStart(String locationStart) {
        realmSet$locationStart(locationStart);
    }

    /**
     * Gets location end.
     *
     * @return String end location
     */
    public String getLocationEnd() {
        return realmGet$locationEnd();
    }

    /**
     * Sets location end.
     *
     * @param locationEnd the location end
     */
    public void setLocationEnd(String locationEnd) {
        realmSet$locationEnd(locationEnd);
    }

    /**
     * Gets created at.
     *
     * @return String created at
     */
    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    /**
     * Sets created at.
     *
     * @param createdAt the created at
     */
    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    /**
     * These bodies use the plain fields, so they hold values only for unmanaged instances. Each
     * accessor name follows its field name, so renaming a field means renaming its realmGet$ and
     * realmSet$ pair too.
     */
    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public long realmGet$endTime() {
        return endTime;
    }

    @Override
    public String realmGet$locationEnd() {
        return locationEnd;
    }

    @Override
    public String realmGet$locationStart() {
        return locationStart;
    }

    @Override
    public long realmGet$startTime() {
        return startTime;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$endTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void realmSet$locationEnd(String locationEnd) {
        this.locationEnd = locationEnd;
    }

    @Override
    public void realmSet$locationStart(String locationStart) {
        this.locationStart = locationStart;
    }

    @Override
    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
