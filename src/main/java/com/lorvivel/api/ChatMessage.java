package com.lorvivel.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a single chat message.
 */
public class ChatMessage
{
	/**
	 * The message's ID.
	 */
	public int messageId;

	/**
	 * The message text.
	 */
	public String text;
	
	/**
	 * Missing keys give "" for text and 0 for messageId.
	 */
	public ChatMessage(JSONObject jsonObj)
	{
		text = jsonObj.optString("text");
		messageId = jsonObj.optInt("messageId");
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("text", text);
		obj.put("messageId", messageId);
		
		return obj;
	}
}
