/*
 * Sorts incoming push data maps by their "pushType" value, compared case-insensitively.
 * "lorvivel_event" is parsed and handed to the callback, and "lorvivel_tk" passes "pushData" to
 * AuthenticateManager. "lorvivel_data_collection" is a silent push: it requests a sync, starts
 * background services, logs, and calls NetworkUtils.triggerSync. These three return true. Anything
 * else is reported through EngagementReporter.reportSimple and returns false, so the caller keeps
 * handling it. getEvent is shared with the event branch and is the single place where the map's
 * payload is parsed.
 */
package com.lorvivel.standalonesdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.lorvivel.android.authentication.AuthenticateManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.api.EngagementReporter;
import com.lorvivel.api.LorvivelManager2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelPushCommandFactory {

    private static LorvivelPushCommandFactory sInstance;

    public static LorvivelPushCommandFactory getInstance() {
        if ( null == sInstance ) {
            sInstance = new LorvivelPushCommandFactory();
        }

        return sInstance;
    }

    /**
     * A null "pushType" also yields false, because equalsIgnoreCase returns false for null.
     */
    @Deprecated
    public boolean isLorvivelEvent(Map<String, String> msgIntent) {
        if(msgIntent != null && !msgIntent.isEmpty()) {
            final String pushType = msgIntent.get("pushType");
            return ("lorvivel_event".equalsIgnoreCase(pushType));
        }
        return false;
    }

    public boolean isLorvivelPush(final Context callerContext, Map<String, String> msgIntent, final LorvivelEventCallBack eventCallBack) {

        // The application context is taken before the map is checked, so callerContext must not be
        // null even for an empty map. Only the authentication log uses the caller's context.
        final Context context = callerContext.getApplicationContext();
        if(msgIntent != null && !msgIntent.isEmpty()) {
            final String pushType = msgIntent.get("pushType");
            if ("lorvivel_event".equalsIgnoreCase(pushType)) {
                if(eventCallBack != null){
                    // The callback may receive null when "pushData" is missing or empty, and the
                    // method still returns true. A null callback means the event is recognized but
                    // never parsed.
                    eventCallBack.lorvivelEventDetected(LorvivelPushCommandFactory.getInstance().getEvent(msgIntent));
                }

                return true;

            } else if ("lorvivel_tk".equalsIgnoreCase(pushType)){
                Logger.log(callerContext, Logger.Level.DEBUG, Logger.Category.AUTHENTICATION, Logger.Type.LORVIVEL, LorvivelPushCommandFactory.class.getSimpleName(), "isLorvivelPush()", "Authentication Push");
                AuthenticateManager.getInstance().parseAuthPush(context, msgIntent.get("pushData"));
                return true;
            } else if ("lorvivel_data_collection".equalsIgnoreCase(pushType)){
                //silent push received
                SyncManager.getInstance().requestSync(context, true, SyncSource.SilentPush, new SyncType[]{SyncType.GENERAL_COMMANDS, SyncType.CHANNELS, SyncType.DEBUG_LOGS, SyncType.ENGAGEMENTS});
                LorvivelManager2.getInstance().startBackgroundServices(context);
                Logger.getInstance(context).log(Logger.Level.INFO, Logger.Category.RECEIVER, Logger.Type.LORVIVEL, LorvivelPushCommandFactory.class.getSimpleName(), "isLorvivelPush", "Silent Push Received");
                NetworkUtils.triggerSync(context, SyncSource.SilentPush);

                return true;
            } else {
                // A push that is not a Lorvivel push is reported and answered with false, so the
                // caller handles it. A null or empty map takes the same path below.
                EngagementReporter.reportSimple(context);
                return false;
            }
        } else{
            EngagementReporter.reportSimple(context);
        }

        return false;
    }

    /**
     * Returns null for a null or empty map or an empty "pushData"; otherwise always returns an
     * event.
     */
    public LorvivelEvent getEvent(Map<String, String> msgIntent) {
        if(msgIntent != null && !msgIntent.isEmpty()) {

            JSONObject jData = null;
            String data = msgIntent.get("pushData");
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            try {
                jData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unparseable pushData yields a LorvivelEvent with every field unset, not null.
            return new LorvivelEvent(jData);
        }

        return null;
    }
}
