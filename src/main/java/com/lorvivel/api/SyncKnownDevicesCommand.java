package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.database.DeviceTableHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Device;
import com.lorvivel.resources.device.DevicesResponseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the stored devices of the user with the server's list.
 */
public class SyncKnownDevicesCommand extends ServiceCommand {

    public SyncKnownDevicesCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public SyncKnownDevicesCommand(Context context, JSONObject object) {
        super(context, object);
    }

    /**
     * Code 12 must match the case in CommandFactory.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 12);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    @Override
    public void executeOnline() {
        ApiRequestContext endpoint = new ApiRequestContext(context, ServerConfig.getApiServer(context), Request.Method.GET, null);
        JSONObject response = new DevicesRequest(endpoint).sendSync();
        if (response == null || !isSuccessResponse(response)) {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "SyncKnownDevicesCommand", "executeOnline()", "FAILED");
            handleRequestFailure("v1/devices", Request.Method.GET);
            return;
        }
        DeviceTableHandler table = DeviceTableHandler.getInstance();
        table.clearAll(context);
        for (Device device : new DevicesResponseData(response).getDevices()) {
            table.saveDevice(context, device);
        }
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
