/*
 * Base for every sync job: it decides when a job is due, runs it, and routes network results to
 * completion or failure. run marks the task running and calls the subclass's execute, which sends
 * a request whose result returns through onResultSuccess or onResultError. On success the task
 * either calls nextChunk, which bumps chunkIndex and runs execute again, or calls onSyncCompleted.
 * Completion and failure both forward to the SyncListener and clear running. The payload field
 * holds the last request body, so subclasses can read back what they sent when the response
 * arrives.
 */
package com.lorvivel.networkproxy.sync.tasks;

import android.content.Context;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.networkproxy.sync.SyncCallback;
import com.lorvivel.networkproxy.sync.SyncListener;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;

import java.util.UUID;

import org.json.JSONObject;

public abstract class SyncTask implements SyncCallback, AuthResultCallback, Runnable {

    protected Context context;
    protected JSONObject payload;

    /**
     * Subclasses set this before sending. When it is true at success time, the next chunk is
     * fetched instead of completing.
     */
    protected boolean hasMoreData;

    /**
     * Starts at 1 and grows by one on each nextChunk call. It appears in log lines.
     */
    protected int chunkIndex;
    protected Logger logger;
    protected String apiUrl;
    protected String baseUrl;

    protected boolean forceSync;
    protected SyncSource source;
    protected String logTag = "SyncTask";
    protected UUID uuid;
    protected SyncListener listener;
    /**
     * True from run until onSyncCompleted or onSyncFailed. SecondarySync.isDue refuses to start
     * while it is set.
     */
    protected boolean running;

    protected SyncTask(Context pContext, boolean pIsForceSync, SyncSource pSource, SyncListener listener) {
        this.context = pContext;
        this.logger = Logger.getInstance(pContext);
        this.listener = listener;
        this.hasMoreData = false;
        this.chunkIndex = 1;

        this.forceSync = pIsForceSync;
        this.source = pSource;
        this.uuid = UUID.randomUUID();
        // baseUrl comes from the auth server and apiUrl from the API server. getBaseUrl returns
        // the auth-server value.
        this.baseUrl = ServerConfig.getAuthServer(pContext);
        this.apiUrl = ServerConfig.getApiServer(pContext);
    }

    protected SyncTask(Context context, SyncSource source, SyncListener listener) {
        this(context, false, source, listener);
    }

    public boolean isForceSync() {
        return forceSync;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public abstract SyncType getSyncType();

    public Context getContext() {
        return context;
    }

    @Override
    public void run() {
        running = true;
        logger.log(Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "run", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync());
        execute();
    }

    protected abstract void execute();

    protected abstract long getInterval();

    public boolean shouldSync() {
        return LorvivelUtils.isRegistered(context) && shouldRun();
    }

    private boolean shouldRun() {
        // forceSync skips the timing check entirely. Otherwise the job is due once the time since
        // the last sync reaches getInterval: with a 4 h interval, 3 h since the last sync gives
        // false and 5 h gives true.
        if (forceSync) {
            return true;
        }
        long lastSync = SdkPreferences.getInstance(getContext()).getLong(getSyncType().name());
        long interval = System.currentTimeMillis() - lastSync;
        boolean shouldRun = interval >= getInterval();
        Logger.log(context, Logger.Level.DEBUG, Logger.Category.SYNC_MANAGER, Logger.Type.SYNC, logTag, "shouldRun", "Type: " + getSyncType().name() + " shouldRun: " + shouldRun + " isForceSync: " + isForceSync());
        return shouldRun;
    }

    public void nextChunk() {
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onChunkSyncCompleted", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Chunk Number: " + chunkIndex);
        // chunkIndex is incremented before execute, so the re-run logs the new chunk number.
        chunkIndex++;
        execute();
    }

    @Override
    public void onSyncCompleted(SyncType pType, boolean isForceSync) {
        // The listener is called directly, so it must be non-null. running is cleared only after
        // the listener returns.
        listener.onSyncCompleted(pType, isForceSync);
        running = false;
    }

    @Override
    public void onSyncFailed(SyncType pSyncType, boolean pIsForceSync, String pDescription, int pErrorCode, boolean pIsAborted) {
        listener.onSyncFailed(pSyncType, pIsForceSync, pDescription, pErrorCode, pIsAborted);
        running = false;
        logger.log(Logger.Level.ERROR, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, "onSyncFailed", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Error: " + pDescription);
    }

    @Override
    public void onResultSuccess(BaseResponseData response, Object cookie) {
        String logBuilder = "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Has More Data: " + hasMoreData;
        if (cookie != null) {
            logBuilder += cookie.toString();
        }
        logger.log(Logger.Level.INFO, Logger.Category.SYNC_MANAGER, Logger.Type.CALLBACK, logTag, " onResultSuccess", logBuilder);
        if (hasMoreData) {
            nextChunk();
        } else {
            onSyncCompleted(getSyncType(), isForceSync());
        }
    }

    @Override
    public void onResultError(String error, Object cookie) {
        logger.log(Logger.Level.ERROR, Logger.Category.NETWORK, Logger.Type.CALLBACK, logTag, "onResultError", "Type: " + getSyncType().name() + " isForceSync: " + isForceSync() + " Error: " + error);
        // Network errors are reported as a failure with code -1 and marked as not aborted.
        onSyncFailed(getSyncType(), isForceSync(), error, -1, false);
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
