/*
 * Lazily creates one shared factory that reads Lorvivel pushes delivered as an Intent.
 * isLorvivelEvent checks the "pushType" extra, and getEvent parses the "pushData" extra into a
 * LorvivelEvent.
 */
package com.lorvivel.standalonesdk.events;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelGCMCommandFactory {

    private static LorvivelGCMCommandFactory sInstance;

    public static LorvivelGCMCommandFactory getInstance() {
        if ( null == sInstance ) {
            sInstance = new LorvivelGCMCommandFactory();
        }

        return sInstance;
    }

    public boolean isLorvivelEvent(Intent msgIntent) {
        final String pushType = msgIntent.getStringExtra("pushType");
        if (TextUtils.isEmpty(pushType)) {
            return false;
        }
        // The match ignores case, so "LORVIVEL_EVENT" is accepted too.
        return ("lorvivel_event".equalsIgnoreCase(pushType));
    }

    /**
     * Returns null only when "pushData" is missing or empty; a msgIntent that is null throws.
     */
    public LorvivelEvent getEvent(Intent msgIntent) {
        JSONObject jData = null;
        String data = msgIntent.getStringExtra("pushData");
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // Malformed pushData is only printed. A LorvivelEvent with all fields unset is still
            // returned, not null.
            jData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new LorvivelEvent(jData);

    }
}
