/*
 * Holds one detected activity (type, confidence, start time, timezone, source) together with JSON
 * arrays of sub-activities and probable activities, and converts between that form and a JSON
 * object. A record is built either from a Play services activity type, which stamps the current
 * time and default timezone, or from JSON, which reads start in seconds and stores milliseconds.
 * toJson reverses this by writing seconds again, and it adds an application name looked up through
 * the stored context, so context must be set before serializing. Sub-activities stay as plain JSON
 * and become ActivityRecord objects again only through parseSubActivities.
 */
package com.lorvivel.api;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecord {

    /**
     * The JSON constructor keeps this default when its input has no source key.
     */
    public String source = "activity_recognition";
    public String name;
    public int type;
    public int confidence;
    public long startTime;

    public JSONArray subActivities = new JSONArray();
    public JSONArray probableActivities = new JSONArray();

    public String timezone;

    public Context context;

    /**
     * Leaves name and timezone null and leaves type, confidence and startTime at zero; callers
     * fill the public fields directly.
     */
    public ActivityRecord(Context context) {
        this.context = context;
        this.source = "activity_recognition";
    }

    /**
     * The name is derived from type through activityName, and startTime is the wall clock in
     * milliseconds at the moment of construction.
     */
    public ActivityRecord(Context context, int type, int confidence, String source) {
        this.context = context;
        this.source = source;
        this.name = activityName(type);
        this.type = type;
        this.confidence = confidence;
        this.startTime = System.currentTimeMillis();
        this.timezone = TimeZone.getDefault().getID();
    }

    public static ActivityRecord create(Context context, int type, int confidence) {
        return new ActivityRecord(context, type, confidence, "activity_recognition");
    }

    /**
     * name and confidence are required, because getString and getInt throw JSONException when they
     * are missing; parseSubActivities relies on this to skip bad entries. The other keys are
     * optional. Without activity_type, type stays 0, and toJson later writes the name activityName
     * gives for 0 rather than the parsed name.
     */
    public ActivityRecord(Context context, JSONObject activity) throws JSONException {
        this.context = context;
        this.name = activity.getString("name");
        this.confidence = activity.getInt("confidence");

        if (activity.has("timezone")) {
            this.timezone = activity.getString("timezone");
        } else {
            this.timezone = TimeZone.getDefault().getID();
        }

        if (activity.has("activity_type")) {
            this.type = activity.getInt("activity_type");
        }

        // start time arrives in seconds, so multiply to turn it into milliseconds
        if (activity.has("start")) {
            // For example, a start of 1700000000 is stored as 1700000000000.
            this.startTime = activity.getLong("start") * 1000;
        }

        if (activity.has("sub_activities")) {
            this.subActivities = activity.getJSONArray("sub_activities");
        }

        if (activity.has("source")) {
            this.source = activity.getString("source");
        }

        if (activity.has("probable_activities")) {
            this.probableActivities = activity.getJSONArray("probable_activities");
        }
    }


    /**
     * Replaces the array, turning null into an empty array so that toJson always has one to write.
     */
    public void setSubActivities(JSONArray subActivities) {
        this.subActivities = subActivities;
        if (this.subActivities == null)
            this.subActivities = new JSONArray();
    }

    /**
     * Appends to the existing array instead of replacing it, so calling this twice keeps both
     * sets. A null or empty list leaves the array unchanged. An entry whose put fails is still
     * appended, possibly partly filled.
     */
    public void setProbableActivities(List<DetectedActivity> probableActivities) {
        if (probableActivities != null && !probableActivities.isEmpty()) {
            for (DetectedActivity probable : probableActivities) {
                JSONObject json = new JSONObject();
                try {
                    json.put("name", activityName(probable.getType()));
                    json.put("activity_type", probable.getType());
                    json.put("confidence", probable.getConfidence());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.probableActivities.put(json);
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getConfidence() {
        return confidence;
    }

    /**
     * Integer division truncates, so 1700000123456 ms gives 1700000123.
     */
    public long getStartTimeSeconds() {
        // start time is kept in milliseconds, convert it to seconds
        return (startTime / 1000);
    }

    /**
     * The name is recomputed from type here rather than copied from the name field.
     * probable_activities is left out when empty, whereas sub_activities is always written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", activityName(type));
        json.put("activity_type", type);
        // start time is sent in seconds
        json.put("start", getStartTimeSeconds());
        json.put("confidence", getConfidence());
        json.put("source", source);
        json.put("sub_activities", subActivities);
        json.put("application", LorvivelManager2.getInstance().getAppName(context));
        json.put("timezone", this.timezone);
        if (probableActivities != null && probableActivities.length() > 0) {
            json.put("probable_activities", probableActivities);
        }
        return json;
    }

    /**
     * Rebuilds the array from scratch and keeps only each record's name (taken from its type),
     * type and confidence; start time, source and timezone are dropped.
     */
    public void setSubActivityList(ArrayList<ActivityRecord> subActivities) {
        this.subActivities = new JSONArray();

        for (ActivityRecord subActivity : subActivities) {
            JSONObject json = new JSONObject();
            try {
                json.put("name", activityName(subActivity.type));
                json.put("activity_type", subActivity.type);
                json.put("confidence", subActivity.getConfidence());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.subActivities.put(json);
        }
    }

    /**
     * Entries that are not objects, or that lack name or confidence, are printed and skipped, so
     * the result can be shorter than the array. Each parsed record shares this record's context.
     */
    public List<ActivityRecord> parseSubActivities() {
        List<ActivityRecord> result = new ArrayList<ActivityRecord>();
        if (subActivities != null) {
            for (int i = 0; i < subActivities.length(); i++) {

                try {
                    JSONObject activity = subActivities.getJSONObject(i);
                    ActivityRecord subActivity = new ActivityRecord(context, activity);
                    result.add(subActivity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * UNKNOWN and any type not listed both map to "unknown".
     */
    public String activityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "in_vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on_bicycle";
            case DetectedActivity.ON_FOOT:
                return "on_foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
            case DetectedActivity.UNKNOWN:
                return "unknown";
            default:
                return "unknown";
        }
    }
}
