/*
 * Holds a notification timeline event: the constructor copies twelve id, name and image strings
 * from the data block, then loadRelatedObjects resolves those ids to local objects through the
 * node table, the event definition table and the subscriptions handler. toJson writes back only
 * the strings, so the resolved objects and isIncoming are worked out again whenever the JSON is
 * parsed. loadRelatedObjects is public and can be called again later to look the objects up once
 * more.
 */
package com.lorvivel.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.database.SubscriptionsHandler;
import com.lorvivel.android.object.NodeInfo;
import com.lorvivel.android.object.Subscription;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an item of Notification object.
 */
public class NotificationItem extends TimelineEvent
{
	/**
	 * Becomes true only when the current user's record exists with a non-empty related id, ownerId
	 * is non-empty and type matches "incoming_notification".
	 */
	public boolean isIncoming = false;

	public String notificationId;
	public String ownerId;
	public String subscriberId;
	public String eventDefinitionId;
	public String subscriptionId;
	public String ownerName;
	public String ownerImage;
	public String subscriberName;
	public String subscriberImage;
	public String nodeName;
	public String nodeImage;
	public String nodeId;
	
	public NodeInfo owner;
	public NodeInfo subscriber;
	public EventDefinition eventDefinition;
	public NodeInfo node;
	public Subscription subscription;

	public NotificationItem(Context context, JSONObject dataBlock, boolean fromLocalDb)
	{
		super(context, dataBlock, fromLocalDb);
		
		// optString returns an empty string rather than null for absent keys, so a missing key
		// leaves the field empty rather than null.
		this.notificationId = dataBlock.optString("notificationId");
		this.ownerId = dataBlock.optString("ownerId");
		this.subscriberId = dataBlock.optString("subscriberId");
		this.eventDefinitionId = dataBlock.optString("eventDefinitionId");
		this.subscriptionId = dataBlock.optString("subscriptionId");
		this.ownerName = dataBlock.optString("ownerName");
		this.ownerImage = dataBlock.optString("ownerImage");
		this.subscriberName = dataBlock.optString("subscriberName");
		this.subscriberImage = dataBlock.optString("subscriberImage");
		this.nodeName = dataBlock.optString("nodeName");
		this.nodeImage = dataBlock.optString("nodeImage");
		this.nodeId = dataBlock.optString("nodeId");

		loadRelatedObjects(context);
	}

	public void loadRelatedObjects(Context context)
	{
		NodeInfo me = NodeTable.getInstance(context).getMe(context);

		/* check if the notification is incoming */
		if (me != null && !TextUtils.isEmpty(me.relatedId) &&
				!TextUtils.isEmpty(ownerId))
		{
			// The match ignores case, so "Incoming_Notification" also counts as incoming.
			isIncoming = type.equalsIgnoreCase("incoming_notification");
		}

		/* get owner */
		if (isIncoming)
		{
			// Incoming: the owner is looked up by related id and the current user is the
			// subscriber; outgoing swaps the roles and looks up the subscriber instead.
			owner = NodeTable.getInstance(context).findNodeByRelatedId(context, ownerId);
			subscriber = me;
		}
		else
		{
			owner = me;
			subscriber = NodeTable.getInstance(context).findNodeByRelatedId(context, subscriberId);
		}
		/* get event definition */
		eventDefinition = EventDefinitionTableHandler.getInstance().getDefinitionByLorvivelId(context, eventDefinitionId);

		// The node is matched by its lorvivel id, while owner and subscriber are matched by
		// related id.
		node = NodeTable.getInstance(context).findNodeByLorvivelId(context, nodeId);

		subscription = SubscriptionsHandler.getInstance().getSubscription(context, subscriptionId);
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject ret = super.toJson();
		try {

			// Only the raw strings are written; the resolved objects are not serialized.
			ret.put("notificationId", notificationId);
			ret.put("ownerId", ownerId);
			ret.put("subscriberId", subscriberId);
			ret.put("eventDefinitionId", eventDefinitionId);
			ret.put("subscriptionId", subscriptionId);
			ret.put("ownerName", ownerName);
			ret.put("ownerImage", ownerImage);
			ret.put("subscriberName", subscriberName);
			ret.put("subscriberImage", subscriberImage);
			ret.put("nodeName", nodeName);
			ret.put("nodeImage", nodeImage);
			ret.put("nodeId", nodeId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}	
}
