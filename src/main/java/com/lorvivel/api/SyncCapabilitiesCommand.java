/*
 * Fetches the capability list from the API server and stores it in the local capabilities table.
 * The app uid comes from the intent extra or the "appUid" JSON key and is written back under the
 * same key. requestCapabilities queues this command with code 13 for CommandFactory.
 */
package com.lorvivel.api;

import static com.lorvivel.android.utils.Logger.Category.COMMAND;
import static com.lorvivel.android.utils.Logger.Level.ERROR;
import static com.lorvivel.android.utils.Logger.Level.INFO;
import static com.lorvivel.android.utils.Logger.Type.CALLBACK;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for fetching capabilities data from server/
 */
public class SyncCapabilitiesCommand extends ServiceCommand {

    private String appUid;

    public SyncCapabilitiesCommand(Context context, Intent intent) {
        super(context, intent);
        appUid = intent.getStringExtra("com.lorvivel.android.EXTRA_APP_UID");
    }

    public SyncCapabilitiesCommand(Context context, JSONObject object){
        super(context, object);
        appUid = object.optString("appUid");
    }


    @Override
    public void executeOnline() {
        // Returns without any request when no app uid was given, unless NetworkUtils.isWeaveApp
        // returns true for this context.
        if (TextUtils.isEmpty(appUid) && !NetworkUtils.isWeaveApp(context)) return;

        CapabilitiesRequest capabilitiesRequest=new CapabilitiesRequest(new ApiRequestContext(context,appUid,ServerConfig.getApiServer(getContext()), Request.Method.GET,null));
        JSONObject json =capabilitiesRequest.sendSync();
        // The success branch needs a non-null reply that isSuccessResponse accepts; any other
        // reply is logged and passed to handleRequestFailure.
        if ( !(json == null | !isSuccessResponse(json))) {
            Logger.log(context, INFO, COMMAND, CALLBACK, "SyncCapabilitiesCommand", "executeOnline()", "SUCCESS");
            com.lorvivel.networkproxy.data.response.CapabilitiesResponse response = com.lorvivel.networkproxy.data.response.CapabilitiesResponse.fromJson(json);
            // The whole parsed capability list is handed to the table in a single replaceAll call.
            com.lorvivel.android.database.CapabilitiesTableHandler.getInstance().replaceAll(context, response.getCapabilities());
        } else {
            Logger.log(context, ERROR, COMMAND, CALLBACK, "SyncCapabilitiesCommand", "executeOnline()", "FAILED");
            // handleRequestFailure receives the relative capabilities path with a page size of
            // 100, not the full server URL.
            handleRequestFailure("v1/capabilities?pageSize=100", Request.Method.GET);
        }
    }

    /**
     * Queues an intent for CommandService carrying code 13 and the package name as the app uid.
     */
    public static void requestCapabilities (Context context, String packageName) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 13);
        intent.putExtra("com.lorvivel.android.EXTRA_APP_UID", packageName);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {
        object.put("appUid", appUid);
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
