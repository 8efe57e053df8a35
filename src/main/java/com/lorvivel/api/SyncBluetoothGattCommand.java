/*
 * Posts a Bluetooth GATT log object to the auth server's logging endpoint, gated by the inherited
 * shouldSendNow check against the stored last-sync time. executeOnline logs the throttle decision
 * first and returns when the check answers false. On a non-null response it stores the current
 * time, so the next check measures from it. forceSync is written to and read from JSON under
 * "forceSync".
 */
package com.lorvivel.api;

import static com.lorvivel.android.utils.Logger.Category.COMMAND;
import static com.lorvivel.android.utils.Logger.Level.ERROR;
import static com.lorvivel.android.utils.Logger.Level.INFO;
import static com.lorvivel.android.utils.Logger.Type.CALLBACK;
import static com.lorvivel.android.utils.Logger.Type.SYNC;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBluetoothGattCommand extends ThrottledCommand {

    private boolean forceSync;

    public SyncBluetoothGattCommand(Context context, Intent intent) {
        super(context, intent);
        forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
        syncSource = NetworkUtils.getSyncSource(intent);
    }

    public SyncBluetoothGattCommand(Context context, JSONObject object) {
        super(context, object);
        forceSync = object.optBoolean("forceSync", false);
        // A command rebuilt from JSON always reports RetryAfterNetworkConnection as its sync
        // source, whatever source the original intent carried.
        syncSource = SyncSource.RetryAfterNetworkConnection;
    }

    @Override
    public void executeOnline() {
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // The value that setBluetoothGattSync stored after the last success is what the throttle
        // check compares against.
        boolean needToUpdate = shouldSendNow(prefs.getBluetoothGattSync());
        String logMessage = String.format("ShouldRun: %s SyncSource: %s", needToUpdate, syncSource.name());
        Logger.log(context, INFO, COMMAND, SYNC, "SyncBluetoothGATTCommand", "executeOnline()", logMessage);

        if (!needToUpdate) return;


        String loggingUrl = ServerConfig.getAuthServer(getContext()) + "api/logging/bluetooth/gatt";

        try {
            JSONArray logsArr = new JSONArray();

            // The send is skipped entirely when the array has no first element.
            if (logsArr == null || logsArr.isNull(0)) return;

            // Only index 0 is sent; any later elements are ignored.
            JSONObject logs = logsArr.getJSONObject(0); //sending only one logs object
            NetworkRequest.Builder builder = new NetworkRequest.Builder(loggingUrl, Request.Method.POST);
            builder.setBody(logs)
                    .setCacheExpiry(retryCount)
                    .setSyncSource(syncSource);

            NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());

            JSONObject response = NetworkRequestWrapper.sendBlocking(context.getApplicationContext(), builder.build());

            if (response != null) {
                Logger.log(context, INFO, COMMAND, CALLBACK, "SyncBluetoothGATTCommand", "executeOnline()", "Success");

                // Only a non-null response advances the stored time, so after a failure the next
                // throttle check still sees the older value.
                prefs.setBluetoothGattSync(System.currentTimeMillis());
                try {
                    logs.getString("address");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                handleRequestFailure(loggingUrl, Request.Method.POST);
                Logger.log(context, ERROR, COMMAND, CALLBACK, "SyncBluetoothGATTCommand", "executeOnline()", "Failed");
            }

        } catch (Exception e) {
            logger.logException(ERROR, COMMAND, "SyncBluetoothGATTCommand", "executeOnline()", e);
            e.printStackTrace();
        }

    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {
        object.put("forceSync", forceSync);
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isOfflineCommand() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
