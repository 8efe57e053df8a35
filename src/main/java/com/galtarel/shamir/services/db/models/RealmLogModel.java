/*
 * Persists one log entry as two Realm string columns. time is stored as text, and the model does
 * no parsing or checking of it.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmLogModel extends RealmObject {

    private String log;
    private String time;

    public String getLog() {
        return log;
    }

    public void setLog(final String log) {
        this.log = log;
    }

    public String getTime() {
        return time;
    }

    public void setTime(final String time) {
        this.time = time;
    }
}
