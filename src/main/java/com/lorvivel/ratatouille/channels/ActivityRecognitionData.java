/*
 * Represents one recognized activity with a name, confidence and timestamp, plus an optional list
 * of sub-activities of the same type, forming a tree. The JSON constructor and toJson both recurse
 * through subActivities, so nesting of any depth round-trips. After JSON parsing subActivities is
 * never null, while the four-argument constructor may leave it null.
 */
package com.lorvivel.ratatouille.channels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ActivityRecognition channel information about an activity.
 */
public class ActivityRecognitionData implements IRatatouilleChannelData {
    String activityMinuteName;
    double confidence;
    long timestamp;
    ArrayList<ActivityRecognitionData> subActivities;

    public ActivityRecognitionData(String activityMinuteName, double confidence, long timestamp, ArrayList<ActivityRecognitionData> subActivities) {
        this.activityMinuteName = activityMinuteName;
        this.confidence = confidence;
        this.timestamp = timestamp;
        this.subActivities = subActivities;
    }

    public ActivityRecognitionData(JSONObject json) throws JSONException {
        // The name, confidence and timestamp keys are required; getString, getDouble or getLong
        // throw JSONException when one is absent.
        this.activityMinuteName = json.getString("activityMinuteName");
        this.confidence = json.getDouble("confidence");
        this.timestamp = json.getLong("timestamp");
        subActivities = new ArrayList<>();
        if (json.has("subActivities")) {
            JSONArray subActivitiesArray = json.getJSONArray("subActivities");
            for (int i = 0; i < subActivitiesArray.length(); i++) {
                subActivities.add(new ActivityRecognitionData(subActivitiesArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put("activityMinuteName", activityMinuteName);
            res.put("confidence", confidence);
            res.put("timestamp", timestamp);
            // Sub-activities are written only when there is at least one, so a leaf has no
            // "subActivities" key, and reading it back gives an empty list rather than null.
            if (subActivities != null && subActivities.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (ActivityRecognitionData activity : subActivities) {
                    jsonArray.put(activity.toJson());
                }

                res.put("subActivities", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
