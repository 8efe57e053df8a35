/*
 * Reads subscriptions back from the subscriptions table, which carries the HIGH_NEVER_ERASE
 * priority. getSubscription queries by lorvivel_id with the newest updated_at first and hands the
 * first row to readSubscription. That method copies plain columns into a Subscription and parses
 * two JSON text columns, one into a SubscriptionCondition and one into a channel-keyed map of
 * BundleEntry objects. Access goes through the lazily created singleton, since the constructor is
 * private.
 */
package com.lorvivel.android.database;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.object.Subscription;
import com.lorvivel.android.object.Subscription.BundleEntry;
import com.lorvivel.android.object.subscriptioncondition.SubscriptionCondition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsHandler extends BaseTableHandler {
    private static SubscriptionsHandler instance;

    public static SubscriptionsHandler getInstance() {
        if (instance == null) {
            instance = new SubscriptionsHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "subscriptions";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH_NEVER_ERASE;
    }
    
    private SubscriptionsHandler () {
    
    }
    
    /**
     * Returns null when the cursor is null or no row matches the id. Rows are sorted newest
     * first, so the first row of the cursor is returned. A read error is logged and
     * whatever was read before it is returned.
     */
    public Subscription getSubscription(Context context, String lorvivelId) {
		Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, "lorvivel_id" + " = ?", new String[]{lorvivelId}, null, null, "updated_at DESC", null);
		Subscription subscription = null;
		if (cursor != null) {
        	try {
				// On an empty cursor isAfterLast is already true after moveToFirst, so the loop
				// body never runs and null is returned.
				cursor.moveToFirst();
				// readSubscription never returns null, so the loop stops after the first row.
				while (subscription == null && !cursor.isAfterLast()) {
		            subscription = readSubscription(cursor);
		            cursor.moveToNext();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including after an exception.
				cursor.close();
			}
        }
		
		return subscription;
	}
	
	private Subscription readSubscription(Cursor cursor) {
		Subscription subscription = new Subscription();
		subscription.ownerId = cursor.getString(cursor.getColumnIndex("ownerId"));
		subscription.ownerType = cursor.getString(cursor.getColumnIndex("ownerType"));
		subscription.subscriberType = cursor.getString(cursor.getColumnIndex("subscriberType"));
		subscription.subscriberId= cursor.getString(cursor.getColumnIndex("subscriberId"));
		subscription.lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
		subscription.resourceId = cursor.getString(cursor.getColumnIndex("resourceId"));
		// mute is stored as an integer; any value above 0 reads as true, so 0 and negatives read
		// as false.
		subscription.mute= cursor.getInt(cursor.getColumnIndex("mute")) > 0;
		subscription.note = cursor.getString(cursor.getColumnIndex("note"));
		subscription.resourceType = cursor.getString(cursor.getColumnIndex("resourceType"));
		subscription.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
		subscription.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));                     
		subscription.state = cursor.getString(cursor.getColumnIndex("state"));
		subscription.source = cursor.getString(cursor.getColumnIndex("source"));
		subscription.adaptiveMessage = cursor.getString(cursor.getColumnIndex("adaptive_message"));
		subscription.lastNotificationSeen = cursor.getLong(cursor.getColumnIndex("last_notificaiton_seen"));
		subscription.sumAppearances = cursor.getInt(cursor.getColumnIndex("sum_appearances"));
		
		try {
			// A null column or an empty object such as {} leaves condition unset; any parse or
			// read failure is logged and likewise leaves it unset, while the remaining fields
			// still load.
			String json = cursor.getString(cursor.getColumnIndex("column_condition"));
			if (json != null) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null && jsonObj.length() > 0) {
					subscription.condition = SubscriptionCondition.parse(jsonObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
               
		String json = cursor.getString(cursor.getColumnIndex("column_json_bundle"));
		// bundles is assigned even when the column is null or unparsable, so callers get an empty
		// map rather than null.
		Map<String, BundleEntry> bundles = new HashMap<String, BundleEntry>();
        if (json != null) {
	        try {
				JSONObject jsonBundles = new JSONObject(json);
				
				Iterator<String> bundleKeys = jsonBundles.keys();
				while(bundleKeys.hasNext()) {
					// Each top-level key is taken as a channel name, and its object becomes a
					// BundleEntry that also holds a reference to this subscription.
					String channel = bundleKeys.next();
		
					try {
						JSONObject entry = jsonBundles.getJSONObject(channel); 
						bundles.put(channel, new BundleEntry(entry, channel, subscription));
					} catch (JSONException e) {
						// entries that are not JSON objects are skipped
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        subscription.bundles = bundles;
      
        return subscription;
	}
}
