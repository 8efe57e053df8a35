/*
 * Holds one event's code, timestamp and optional named metadata. Metadata values that parse as a
 * JSON object are stored as JSONObject, and all others as strings. toString renders the event as
 * "code at timestamp {name:value, ...}".
 */
package com.lorvivel.ratatouille;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RatatouilleEvent {
    private long timestamp;
    private String eventCode;
    private double confidence;
    private String name;
    private Map<String, Object> metadata;

    public RatatouilleEvent(String eventCode) {
        this.eventCode = eventCode;
    }

    public void addMetadata(String metadataName, String metadataValue) {
        // The map is created on first use, so getMetadata returns null until addMetadata has been
        // called.
        if (metadata == null) {
            metadata = new HashMap<>();
        }

        try {
            // if the metadata value is a json, parse it. otherwise just keep it as a string
            JSONObject metadataJsonObject = new JSONObject(metadataValue);
            // A repeated name replaces the earlier value. A JSON array such as "[1,2]" fails to
            // parse as an object and is kept as a string.
            metadata.put(metadataName, metadataJsonObject);
        } catch (JSONException e) {
            metadata.put(metadataName, metadataValue);
        }

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        String str = eventCode + " at " + timestamp;
        // Example: code "OPEN", timestamp 5 and metadata a="x" give "OPEN at 5 {a:x}". Entry order
        // follows HashMap iteration, not insertion order.
        if (metadata != null && metadata.size() > 0) {
            str += " {";

            boolean firstItem = true;
            for (Map.Entry<String, Object> metadataEntry : metadata.entrySet()) {
                if (firstItem) {
                    firstItem = false;
                } else {
                    str += ", ";
                }

                str += metadataEntry.getKey() + ":" + metadataEntry.getValue();
            }

            str += "}";
        }

        return str;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEventCode() {
        return eventCode;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
