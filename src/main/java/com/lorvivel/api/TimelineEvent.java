/*
 * Base for timeline events. The JSON constructor parses the common fields, the insights and, when
 * asked, nested sub events built through EventFactory, and toJson writes them back in the same
 * shape. Times are seconds in the JSON and milliseconds in the fields, so toJson truncates any
 * leftover milliseconds. copy relies on this round trip. Equality depends only on start time, end
 * time and type.
 */
package com.lorvivel.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimelineEvent {

	public String type;
	public long duration;
	public long startTime;
	public long endTime;
	public int steps;
	public int calories;
	public String dateInt;
	public ArrayList<TimelineEvent> subEvents;
	public List<ChatMessage> insights;
	public String pendingRequestId;
	public long lastFeedbackTime;
    public boolean hasPendingFeedback;
    public int[] minuteByMinuteCalories;
    public Long durationBoxed;
	
	/**
	 * Creates the lists that parsing adds to and toJson iterates over, so they start non-null.
	 */
	public TimelineEvent(){
        subEvents = new ArrayList<TimelineEvent>();
        insights = new ArrayList<ChatMessage>();
        lastFeedbackTime = 0;
        hasPendingFeedback = false;
    }

	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("startTime", startTime/1000);
			json.put("endTime", endTime/1000);
			json.put("duration", duration);
			json.put("steps", steps);
			json.put("calories", calories);
			json.put("lastFeedbackTime", lastFeedbackTime/1000);
			// The key must match the one the JSON constructor reads, or the flag is lost on a
			// round trip.
			json.put("hasPendigFeedback", hasPendingFeedback);
			json.put("pendingRequestId", pendingRequestId);
			json.put("dateInt", dateInt);
			
			if (insights != null && !insights.isEmpty()){
				JSONArray insightsJArray = new JSONArray();
				for (ChatMessage insight : insights) {
					insightsJArray.put(insight.toJson());
				}
				json.put("insights", insightsJArray);
			}
			
			if (minuteByMinuteCalories != null && minuteByMinuteCalories.length != 0){
				JSONArray jArray = new JSONArray();
				for (int i = 0 ; i < minuteByMinuteCalories.length ; i++){
					jArray.put(minuteByMinuteCalories[i]);
				}
				JSONObject minuteByMinuteJson = new JSONObject();
				minuteByMinuteJson.put("calories", jArray);
				json.put("minuteByMinute", minuteByMinuteJson);
			}
			if (subEvents != null && !subEvents.isEmpty()){
				JSONArray subEventsJArray = new JSONArray();
				// Writing back to front undoes the add at index 0 in the constructor, so sub
				// events keep their input order across a round trip.
				for (int i = subEvents.size() - 1 ; i >= 0 ; i--) {
					subEventsJArray.put(subEvents.get(i).toJson());
				}
				json.put("subEvents", subEventsJArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	public TimelineEvent(Context context, JSONObject json, boolean addSubEvents){
        this();
		try {
			// getString throws when "type" is missing, and the catch then leaves every field below
			// at its default.
			type = json.getString("type");
			duration = json.optLong("duration");
            durationBoxed = duration;
			startTime = json.optLong("startTime")*1000;
			endTime = json.optLong("endTime")*1000;
			steps = json.optInt("steps");
			calories = json.optInt("calories");
			lastFeedbackTime = json.optLong("lastFeedbackTime")*1000;
			hasPendingFeedback = json.optBoolean("hasPendigFeedback", false);
			pendingRequestId = json.optString("pendingRequestId", null);
			dateInt = json.optString("dateInt", null);
			
			JSONArray jArray = json.optJSONArray("insights");
			if (jArray != null && jArray.length() != 0){
				for (int i = 0 ; i < jArray.length() ; i++){
					ChatMessage chatMessage = new ChatMessage(jArray.getJSONObject(i));
					insights.add(chatMessage);
				}
			}
            JSONObject minuteByMinuteJson = json.optJSONObject("minuteByMinute");
            // A calories array that is empty or all zeros leaves minuteByMinuteCalories null, so
            // toJson leaves "minuteByMinute" out.
            if (minuteByMinuteJson != null && minuteByMinuteJson.has("calories")){
                jArray = minuteByMinuteJson.getJSONArray("calories");
                if (jArray.length() != 0){
                    minuteByMinuteCalories = new int[jArray.length()];
                    boolean minuteByMinuteEmpty = true;
                    for (int i = 0 ; i < jArray.length() ; i++){
                        int val = jArray.getInt(i);
                        if (val != 0){
                            minuteByMinuteEmpty = false;
                        }
                        minuteByMinuteCalories[i] = val;
                    }
                    if (minuteByMinuteEmpty){
                        minuteByMinuteCalories = null;
                    }
                }
            }
			if (addSubEvents){
				jArray = json.optJSONArray("subEvents");
				if (jArray != null){
					for (int i = 0 ; i < jArray.length() ; i++){
						// The two-argument create always includes the nested sub events' own sub
						// events, whatever this constructor's flag is. Null results for unknown
						// types are dropped.
						TimelineEvent timelineEvent = EventFactory.create(context, jArray.getJSONObject(i));
						if (timelineEvent != null){
							subEvents.add(0,timelineEvent);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public TimelineEvent copy(Context context){
		// Builds a new object of the class chosen by type. Fields that toJson does not write are
		// not carried over, except durationBoxed, which is derived again from duration.
		return EventFactory.create(context, this.toJson());
	}
	
	public String getUniqueKey(){
		// Example: startTime 1500000 ms, endTime 3600000 ms and type "walking" give
		// "15003600_walking". Start and end are joined with no separator.
		return String.valueOf((startTime/1000)) + String.valueOf(endTime/1000) + "_" + type;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof TimelineEvent){
			// Case is ignored, so "Walking" and "walking" with equal times are equal.
			return (((TimelineEvent)o).getUniqueKey().equalsIgnoreCase(this.getUniqueKey()));
		} else {
			return false;
		}
	}
}
