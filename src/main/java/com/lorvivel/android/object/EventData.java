package com.lorvivel.android.object;

import org.json.JSONArray;

/**
 * One batch of rows read for a sync: the items to send and the id range they came from, so the
 * sender can delete exactly that range once the server accepts it.
 */
public class EventData {
    public long rangeStart;
    public long rangeEnd;
    public JSONArray items;

    public EventData(long rangeStart, long rangeEnd, JSONArray items) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.items = items;
    }
}
