/*
 * User creation event that adds nothing to the fields TimelineEvent parses and serializes.
 */
package com.lorvivel.api;

import android.content.Context;

import org.json.JSONObject;

public class UserCreationEvent extends TimelineEvent{
	public UserCreationEvent(Context context, JSONObject json, boolean addSubEvents){
		super(context, json, addSubEvents);
	}
}
