/*
 * Has no effect when executed or cancelled and adds no JSON fields. It needs no network, counts as
 * an offline command and is not retried, so a queue can carry it without sending any request.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NoOpCommand extends ServiceCommand {

    public NoOpCommand(Context context, Intent intent) {
        super(context, intent);
    }

    public NoOpCommand(Context context, JSONObject object) {
        super(context, object);
    }

    @Override
    protected void addFieldsToJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public boolean isOfflineCommand() {
        return true;
    }

    @Override
    public void executeOnline() {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
