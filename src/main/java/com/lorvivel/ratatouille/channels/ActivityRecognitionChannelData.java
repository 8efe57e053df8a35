/*
 * Wraps a list of ActivityRecognitionData entries as one channel payload and converts it to and
 * from JSON under an "activities" array. Each element's own fields and nesting are handled by
 * ActivityRecognitionData, so this class only builds and reads the outer array.
 */
package com.lorvivel.ratatouille.channels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the channel data of the activity recognition channel. This class can hold more then
 * one ActivityRecognitionData.
 */
public class ActivityRecognitionChannelData implements IRatatouilleChannelData {
    private ArrayList<ActivityRecognitionData> activities = new ArrayList<>();

    public ActivityRecognitionChannelData(ActivityRecognitionData data) {
        activities.add(data);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * toJson and getActivities.
     */
    public ActivityRecognitionChannelData(ArrayList<ActivityRecognitionData> activities) {
        this.activities = activities;
    }

    public ActivityRecognitionChannelData(JSONObject json) throws JSONException {
        activities = new ArrayList<>();
        // A missing "activities" key yields an empty list instead of an error, but a present value
        // that is not an array makes getJSONArray throw.
        if (json.has("activities")) {
            JSONArray activitiesArray = json.getJSONArray("activities");
            for (int i = 0; i < activitiesArray.length(); i++) {
                activities.add(new ActivityRecognitionData(activitiesArray.getJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (ActivityRecognitionData activity : activities) {
                jsonArray.put(activity.toJson());
            }

            // The key is written even when the list is empty, giving an empty array, so the output
            // can always be read back by the JSON constructor.
            res.put("activities", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    public ArrayList<ActivityRecognitionData> getActivities() {
        return activities;
    }
}
