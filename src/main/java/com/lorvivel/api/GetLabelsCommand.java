/*
 * Fetches the label list from the API with a GET sent through sendBlocking, stores the parsed
 * labels in LabelTable and sends a labels-definition broadcast. A null response is logged and
 * passed to handleRequestFailure with the same URL and method.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.lorvivel.android.database.LabelTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLabelsCommand extends ServiceCommand {

    public GetLabelsCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public GetLabelsCommand(Context context, JSONObject object) {
        super(context, object);
    }

    @Override
    public boolean isOfflineCommand() {
        return false;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public void executeOnline() {
        String url = ServerConfig.getApiServer(context) + "api/labels";

        NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.GET);
        builder.setSyncSource(syncSource);

        JSONObject response = NetworkRequestWrapper.sendBlocking(context, builder.build());
        if(response != null) { //SUCCESS

            Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "GetLabelsCommand", "executeOnline()", "response: " + response );

            try {
                if(isSuccessResponse(response)) {
                    ItemsResponseParser parser = new ItemsResponseParser();
                    // When the response has no status_code, 0 is passed to the parser.
                    parser.parse(response.toString(), response.optInt("status_code", 0));
                    ArrayList<DeviceLabel> deviceLabelArrayList = parser.items;

                    LabelTable table = LabelTable.getInstance();
                    // prepareUpdate runs for every success response, but clearLabels runs only
                    // when at least one label was parsed. The order is prepareUpdate, then
                    // saveLabel for each item, then clearLabels.
                    table.prepareUpdate(getContext());
                    //insert new labels
                    if (deviceLabelArrayList != null && !deviceLabelArrayList.isEmpty()) {
                        for (DeviceLabel label : deviceLabelArrayList) {
                            table.saveLabel(getContext(), label);
                        }
                        table.clearLabels();
                    }
                }
            } catch (Exception e) {
                Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.COMMAND,
                        "GetLabelsCommand", "executeOnline()", e);
            }
            // Because it is outside the try, this broadcast goes out for any non-null response,
            // even when isSuccessResponse is false or parsing threw.
            Intent intent = new Intent("com.lorvivel.android.ACTION_LABELS_DEFINITION_UPDATE");
            context.sendBroadcast(intent);

        } else { //FAIL
            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "GetLabelsCommand", "executeOnline()", "FAILED" );

            handleRequestFailure(url, Request.Method.GET);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void addFieldsToJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
