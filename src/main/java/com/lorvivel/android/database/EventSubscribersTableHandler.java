/*
 * Stores event subscriptions in the event_subsribers table, with each row keyed by an event name
 * and an app id. insertSubscription first removes any rows for the same pair and then adds one
 * row. Rows can be removed either by that pair or by subscription identifier. getSubscriptionIds
 * lists the identifiers stored for a pair.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class EventSubscribersTableHandler extends BaseTableHandler {
    private static EventSubscribersTableHandler instance;

    private EventSubscribersTableHandler() {
    }

    public static EventSubscribersTableHandler getInstance() {
        if (instance == null) {
            instance = new EventSubscribersTableHandler();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "event_subsribers";
    }

    @Override
    public Priority getPriority() {
        return BaseTableHandler.Priority.HIGH;
    }

    public void insertSubscription(Context context, String eventName, String appId,
                                   String subscriptionId, String columnDescription, String lorvivelId) {
        // Clearing the pair first leaves a single row for that event and app right after the
        // insert.
        deleteSubscription(context, eventName , appId);

        ContentValues values = new ContentValues();
        // The event name is written to event_id, which is the column the pair delete and query
        // filter on.
        values.put("event_id", eventName);
        values.put("app_id", appId);
        values.put("subscription_identifier", subscriptionId);
        values.put("column_description", columnDescription);
        values.put("lorvivel_id", lorvivelId);

        DatabaseHandler.getInstance(context).insert(getTableName(), values);
    }

    public void deleteSubscription(Context context, String eventName, String appId) {
        String[] params = {eventName, appId};
        try {
            DatabaseHandler.getInstance(context).delete(getTableName(),
                    "event_id = ? AND app_id = ?", params);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row carrying this identifier, whatever its event or app.
     */
    public void deleteBySubscriptionId(Context context, String subscriptionId) {
        String[] params = {subscriptionId};
        try {
            DatabaseHandler.getInstance(context).delete(getTableName(),
                    "subscription_identifier = ?", params);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a list, never null. The list is empty when nothing matches. If an error
     * happens mid-read, it keeps whatever was read before the error.
     */
    public ArrayList<String> getSubscriptionIds(Context context, String eventName, String appId) {
        ArrayList<String> subscriptionIds = new ArrayList<String>();
        String[] params = {eventName, appId};
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null,
                "event_id = ? AND app_id = ?", params,
                null, null, null, null);
        if (cursor != null) {
            try {
                // On an empty result, moveToFirst leaves the cursor past the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    subscriptionIds.add(cursor.getString(cursor
                            .getColumnIndex("subscription_identifier")));
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

        }
        return subscriptionIds;
    }
}
