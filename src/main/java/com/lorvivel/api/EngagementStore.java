/*
 * Persists engagements in the lorvivel_engagements table through DatabaseHandler. Rows are written
 * from each engagement's ContentValues. They are read back newest first and rebuilt as the right
 * subclass from their type column. They are deleted by the id span of a loaded batch. deleteRange
 * relies on the newest-first order that loadRecent produces.
 */
package com.lorvivel.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.core.engagement.Engagement;
import com.lorvivel.core.engagement.EngagementTypeFactory;
import com.lorvivel.core.engagement.LorvivelEngagementType;

import java.util.ArrayList;
import java.util.List;

public class EngagementStore {
    public static boolean saveEngagement(Context context, Engagement engagement) {
        ContentValues values = engagement.toContentValues();
        // Reports success only when insert returns a positive row id.
        return DatabaseHandler.getInstance(context).insert("lorvivel_engagements", values) > 0;
    }

    public static List<Engagement> loadRecent(Context context, int count) {
        String amount = String.valueOf(count);
        Cursor cursor = DatabaseHandler.getInstance(context).query("lorvivel_engagements", null, null, null, null, null, "_id DESC", amount);
        // A null cursor and an empty result both give an empty list, so callers never receive
        // null.
        if (cursor == null) {
            return new ArrayList();
        } else {
            int amountQueried = cursor.getCount();
            List<Engagement> engagements = new ArrayList(amountQueried);
            if (amountQueried == 0) {
                cursor.close();
                return engagements;
            } else {
                EngagementTypeFactory factory = new EngagementTypeFactory();

                while(cursor.moveToNext()) {
                    int index = cursor.getInt(cursor.getColumnIndex("type"));
                    // The type column holds a LorvivelEngagementType ordinal, so reordering that enum
                    // misreads rows already saved.
                    Engagement instance = factory.create(LorvivelEngagementType.values()[index]);
                    instance.fromCursor(cursor);
                    engagements.add(instance);
                }

                cursor.close();
                return engagements;
            }
        }
    }

    public static int deleteRange(Context context, List<Engagement> engagements) {
        // The list must be newest first, as loadRecent returns it: the last element holds the
        // lowest id and the first the highest. Example: ids [42, 41, 40] delete _id 40 through 42
        // inclusive. An empty list throws IndexOutOfBoundsException.
        String[] args = new String[]{String.valueOf(engagements.get(engagements.size() - 1).getId()), String.valueOf(engagements.get(0).getId())};
        return DatabaseHandler.getInstance(context).delete("lorvivel_engagements", "_id BETWEEN ? AND  ? ", args);
    }
}
