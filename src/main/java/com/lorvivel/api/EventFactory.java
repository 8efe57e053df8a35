/*
 * Turns one JSON event record into a TimelineEvent subclass chosen by its "type" string, and hands
 * the context, the JSON and the addSubEvents flag to that class's constructor. The checks run top
 * to bottom and the first match wins. A missing type, "dailySummary" or any type that matches
 * nothing yields null. TimelineEvent calls create to build sub events while parsing and to rebuild
 * itself in copy.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class EventFactory {

	/**
	 * Defaults addSubEvents to true, so nested sub events are parsed as well.
	 */
	public static TimelineEvent create(Context context, JSONObject json){
		return create(context, json, true);
	}
	
	public static TimelineEvent create(Context context, JSONObject json, boolean addSubEvents){
		String type = json.optString("type", null);
		if (type == null){
			return null;
		} else if (type.equalsIgnoreCase("feedback")){
			return new ModifiedItemEvent(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("exercise")){
			return new ReminderItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("dailySummary")){
			return null;
		} else if (type.equalsIgnoreCase("driving")){
			return new GeoTriggerItem(context, json, addSubEvents);
		} else if (type.contains("walk")){
			return new WalkingEvent(context, json, addSubEvents);
		} else if (type.contains("bicycling")){
			return new GeoTimelineItem(context, json, addSubEvents);
		} else if (type.contains("running")){
			return new GeoAlertItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("sleeping")){
			return new SleepEvent(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("place")){
			return new LocationPlace(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("offline")){
			return new ActivityItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("date_seperator")){
			return new DateSeparatorItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("user_creation")){
			return new UserCreationEvent(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("weight")){
			return new WeightEvent(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("transit")) {
            return new TransitEvent(context, json, addSubEvents);
        } else if (type.equalsIgnoreCase("public_transport")) {
			return new GeoTriggerItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("ratatouill_event")) {
			return new RatatouilleEventItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("outgoing_notification")) {
			return new NotificationItem(context, json, addSubEvents);
		} else if (type.equalsIgnoreCase("incoming_notification")) {
			return new NotificationItem(context, json, addSubEvents);
		} else {
			return null;
		}
	}
}
