package com.lorvivel.android.object;

import com.lorvivel.api.LogRecord;

import java.util.ArrayList;

/**
 * A detected event addressed to applications: the ids of the authorized applications that
 * listen to it, which the tracker broadcasts it to.
 */
public class PlaceNodeBuilder extends LogRecord {
    private final ArrayList<String> listeners = new ArrayList<>();

    public ArrayList<String> getListeners() {
        return listeners;
    }
}
