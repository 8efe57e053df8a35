/*
 * Base for background uploads whose timing depends on device conditions as well as a fixed
 * interval. shouldSync replaces SyncTask's check with isDue, which needs registration, no run in
 * progress and isSyncAllowed. isDue then compares the time since the last sync, stored under the
 * sync type's name, against getInterval and getMinInterval. sendRequest wraps each request in an
 * ApiRequestContext that reports back to this task and tags it with the current source.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;
import android.text.format.DateUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.SdkPreferences;

import org.json.JSONObject;

public abstract class SecondarySync extends SyncTask {

    protected SecondarySync(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        super(pContext, pIsForceSync, pSource, listener);
        logTag = "SecondarySync";
        // Scheduled runs are reported under SyncSecondaryCollections, and other sources are kept
        // as given.
        if (pSource == SyncSource.ScheduledSync) {
            source = SyncSource.SyncSecondaryCollections;
        }
    }

    private boolean isDue() {
        if (!LorvivelUtils.isRegistered(context) || isRunning())
            return false;

        if (!isSyncAllowed())
            return false;

        long lastSync = SdkPreferences.getInstance(context).getLong(getSyncType().name());

        // With the defaults (8 h regular, 3 h minimum), 9 h since the last sync is due, 2 h is
        // not, and 5 h is due only when the checks below pass. forceSync plays no part in this
        // decision.
        long interval = System.currentTimeMillis() - lastSync;

        if (interval >= getInterval()) {
            return true;
        }

        if (interval < getMinInterval()) {
            return false;
        }

        // Between the minimum and the regular interval, sync only while plugged in and on a router connection.
        if (!NetworkUtils.isPluggedIn(context))
            return false;

        if (!NetworkUtils.isConnectedToRouter(context))
            return false;

        return true;
    }

    /**
     * Defaults to a preference flag. Subclasses that must run regardless of it override this.
     */
    protected boolean isSyncAllowed() {
        return SdkPreferences.getInstance(context).shouldSendBackgroundLogForce();
    }

    @Override
    public boolean shouldSync() {
        boolean result = isDue();
        logger.log(Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SYNC, logTag, "shouldSync", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " shouldRun: " + result);
        return result;
    }

    protected void sendRequest(String pUrl, int pMethod, JSONObject pPayload, final String pVersion) {
        sendRequest(pUrl, pMethod, pPayload, pVersion, null);
    }

    protected void sendRequest(String pUrl, int pMethod, JSONObject pPayload, final String pVersion, Object cookie) {
        String baseFormat = "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Chunk: " + chunkIndex;

        ApiRequestContext requestContext = new ApiRequestContext(context, pUrl, pMethod, this);
        // The cookie is attached as the request context's payload and appended to the log line.
        // SensorsSync relies on receiving it in onResultSuccess to tell which collection finished.
        if (cookie != null) {
            requestContext.payload = cookie;
            baseFormat += " Cookie: " + cookie.toString();
        }
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, "SecondarySync", "sync", baseFormat);
        NetworkRequestWrapper.execute(requestContext, pPayload, pVersion, source);
    }

    @Override
    public void onResultError(String error, Object cookie) {
        super.onResultError(error, cookie);
    }

    @Override
    protected long getInterval() {
        return 8 * DateUtils.HOUR_IN_MILLIS;
    }

    protected long getMinInterval() {
        return 3 * DateUtils.HOUR_IN_MILLIS;
    }
}
