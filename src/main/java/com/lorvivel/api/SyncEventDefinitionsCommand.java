package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the stored event definitions with the server's, then tells the sign-in (and the
 * authentication screens) that they are there.
 */
public class SyncEventDefinitionsCommand extends ServiceCommand {

    public SyncEventDefinitionsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncEventDefinitionsCommand(Context context, JSONObject object) {
        super(context, object);
    }

    /**
     * Code 25 must match the case in CommandFactory.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 25);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    @Override
    public void executeOnline() {
        String url = ServerConfig.getApiServer(context) + "api/events/definitions";
        NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.GET);
        builder.setSyncSource(syncSource);
        JSONObject response = NetworkRequestWrapper.sendBlocking(context, builder.build());
        if (response == null || !isSuccessResponse(response)) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "SyncEventDefinitionsCommand", "executeOnline()", "FAILED");
            handleRequestFailure(url, Request.Method.GET);
            return;
        }
        EventDefinitionTableHandler table = EventDefinitionTableHandler.getInstance();
        table.clearAll(context);
        JSONArray definitions = response.optJSONArray("definitions");
        for (int i = 0; definitions != null && i < definitions.length(); i++) {
            try {
                table.saveDefinition(EventDefinition.fromJson(definitions.getJSONObject(i)), context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent done = new Intent("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
        done.putExtra("com.lorvivel.android.EXTRA_PACKAGE", context.getPackageName());
        context.sendBroadcast(done);
    }

    @Override
    protected void addFieldsToJson(JSONObject json) throws JSONException {
    }

    @Override
    public void onCancel() {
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
