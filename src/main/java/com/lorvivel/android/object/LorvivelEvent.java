package com.lorvivel.android.object;

import android.content.Context;

import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.api.LogRecord;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A detected event: its record and the definition of the event of that name.
 */
public class LorvivelEvent {
    public LogRecord logRecord;
    public EventDefinition eventDefinition;

    public LorvivelEvent(Context context, LogRecord logRecord) {
        this.logRecord = logRecord;
        this.eventDefinition = EventDefinitionTableHandler.getInstance().getDefinitionByName(context, logRecord.getName());
    }

    /**
     * The record's metadata as JSON; empty when it has none.
     */
    public JSONObject getMetadata() {
        Map<String, Object> metadata = logRecord.getMetadata();
        return metadata == null ? new JSONObject() : new JSONObject(metadata);
    }

    /**
     * The metadata map of a JSON text; nested objects stay JSONObjects. Text that is not a JSON
     * object gives an empty map.
     */
    public static Map<String, Object> parseMetadata(String json) {
        Map<String, Object> metadata = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                metadata.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", logRecord.getName());
            json.put("timestamp", logRecord.getTimestamp());
            json.put("confidence", logRecord.getConfidence());
            json.put("metadata", getMetadata());
            if (eventDefinition != null) {
                json.put("lorvivelId", eventDefinition.mLorvivelId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
