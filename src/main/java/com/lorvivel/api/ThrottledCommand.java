package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.lorvivel.android.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Command that should be sent according to some throttling logic, for example no more than once in
 * X hours.
 */
public abstract class ThrottledCommand extends ServiceCommand {

    public ThrottledCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public ThrottledCommand(Context context, JSONObject request) {
        super(context, request);
    }


    /**
     * This method should be called from derived logic to determine whether the log should be sent
     * or not.

     * @return will return false if not force
     */
    protected boolean shouldSendNow(long sendLastLogLongMillis) {
        // The force preference gates everything. When it is false, this returns false and nothing
        // is queued.
        boolean shouldSendLog = SdkPreferences.getInstance(context)
                .shouldSendBackgroundLogForce();
        if (!shouldSendLog) {
            return false;
        }
        // If the last send time lies in the future, elapsed time is negative and falls into the
        // under-3-hour branch.
        long now = System.currentTimeMillis();
        // elapsed time from the last time we have sent or tried to send you a log
        long elapsedTime = now - sendLastLogLongMillis;
        // At 8 hours or more, the log is sent whatever the power or wifi state. Under 3 hours, it
        // is queued. Between 3 and 8 hours, it is sent only while charging and connected to a
        // router. For example, at 5 hours while charging on wifi it is sent, and at 5 hours on
        // battery it is queued.
        if (elapsedTime >= DateUtils.HOUR_IN_MILLIS * 8) {
            // if more than 8 h since last upload - send anyway
            shouldSendLog = true;
        } else if (elapsedTime < DateUtils.HOUR_IN_MILLIS * 3) {
            // if less than 3 h since last upload - do not send
            addToPendingCommands(getClass().getSimpleName()
                    + " - Not sending file : it was sent in the last 3 hours");
            shouldSendLog = false;
        } else if (!NetworkUtils.isPluggedIn(context)) {
            // If not charging - do not send
            addToPendingCommands(getClass().getSimpleName()
                    + " - Not sending sensors : not connected to power");
            shouldSendLog = false;
        } else if (!NetworkUtils
                .isConnectedToRouter(context)) {
            // If no wifi connection - do not send
            addToPendingCommands(getClass().getSimpleName()
                    + " - Not sending log : no wifi connection");
            shouldSendLog = false;
        }
        return shouldSendLog;
    }
}
