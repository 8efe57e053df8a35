/*
 * Downloads the user's authorized applications and merges them, with their event subscriptions,
 * into the local tables, then broadcasts that the list changed. executeOnline does one blocking
 * GET. On a non-null reply it walks the "items" array; on a null reply it calls
 * handleRequestFailure and sends no broadcast.
 */
package com.lorvivel.api;

import static com.lorvivel.android.utils.Logger.Category.COMMAND;
import static com.lorvivel.android.utils.Logger.Level.ERROR;
import static com.lorvivel.android.utils.Logger.Level.INFO;
import static com.lorvivel.android.utils.Logger.Type.CALLBACK;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.database.EventSubscribersTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.AppSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAuthorizedAppsCommand extends ServiceCommand {
    public SyncAuthorizedAppsCommand(Context context, JSONObject object){
        super(context, object);
    }

    public SyncAuthorizedAppsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public void executeOnline() {
        String url = ServerConfig.getApiServer(getContext()) + "api/users/authorized_applications";
        NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.GET);
        builder.setSyncSource(syncSource);

        // Blocks on the request; a null result is the only failure signal checked here, and no
        // success flag in the body is examined.
        JSONObject json = NetworkRequestWrapper.sendBlocking(context.getApplicationContext(), builder.build());
        if (json != null) {
            Logger.log(context, INFO, COMMAND, CALLBACK, "SyncAutorizedAppsCommand", "executeOnline()", "SUCCESS");
            AuthorizedAppsTableHandler appsTable = AuthorizedAppsTableHandler.getInstance();

            // A missing or empty "items" array skips the loop but still reaches the broadcast
            // below.
            JSONArray authorizedAppsJson = json.optJSONArray("items");
            if (authorizedAppsJson != null && authorizedAppsJson.length() != 0) {
                for (int i = 0; i < authorizedAppsJson.length(); i++) {
                    try {
                        JSONObject appJson = authorizedAppsJson.getJSONObject(i);
                        AuthorizedAppData authorizedApp = new AuthorizedAppData(appJson);
                        // An app is saved only when it is valid and not already stored under its
                        // id; an existing row is kept as is, not updated with the new data.
                        if (authorizedApp.isValid()) {
                            if (appsTable.getByAppId(context, authorizedApp.mAppId) == null) {
                                appsTable.save(context, authorizedApp);
                            }
                        }

                        // Subscriptions are inserted whether or not the app passed isValid, each
                        // keyed by the app's mAppId.
                        JSONArray subsArray = appJson.optJSONArray("subscriptions");
                        if (subsArray != null) {
                            for (int j = 0; j < subsArray.length(); j++) {
                                AppSubscription appSub = new AppSubscription(authorizedApp.mAppId, subsArray.optJSONObject(j));
                                EventSubscribersTableHandler.getInstance().insertSubscription(context, appSub.eventName, authorizedApp.mAppId, appSub.identifier, appSub.usageDescription, appSub.lorvivelId);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.getInstance(context).logException(ERROR, COMMAND, "SyncAutorizedAppsCommand", "executeOnline", e);
                    }
                }
            }

            // Sent after every non-null response, even when no item was saved.
            Intent intent = new Intent("com.lorvivel.android.ACTION_AUTRIZED_APP_UPDATE");
            context.sendBroadcast(intent);
        } else {
            handleRequestFailure(url, Request.Method.GET);
            Logger.log(context, ERROR, COMMAND, CALLBACK, "SyncAutorizedAppsCommand", "executeOnline()", "FAILED");
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {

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
        return false;
    }
}
