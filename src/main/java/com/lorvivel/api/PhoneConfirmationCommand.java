/*
 * Finishes phone sign-in by sending the request code from the intent together with the
 * confirmation token the server issued earlier. It reuses LoginCommand for construction and for
 * handleLoginResponse, so a successful answer updates settings and broadcasts exactly as a login
 * does.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import org.json.JSONObject;

public class PhoneConfirmationCommand extends LoginCommand {

    private String confirmationToken;
    private PhoneConfirmationData confirmationData;

    public PhoneConfirmationCommand(Context context, Intent intent) {
        // The LoginCommand constructor also reads the phone identity extras from the same intent.
        super(context, intent);
        confirmationData = new PhoneConfirmationData(intent.getStringExtra("com.lorvivel.android.EXTRA_REQUEST_CODE"
        ), NetworkUtils.isWeaveApp(context));
        // Null when the extra is absent; it is passed to the request as read.
        confirmationToken = intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
    }

    @Override
    public void executeOnline() {
        ApiRequestContext requestContext = new ApiRequestContext(context, ServerConfig
                .getApiServer(context), 1, null);
        PhoneConfirmationRequest request = new PhoneConfirmationRequest(requestContext,
                confirmationData, confirmationToken);
        JSONObject response = request.sendSync();
        if (response != null && isSuccessResponse(response)) {
            //Handle login response
            Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
                    Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "SUCCESS");
            handleLoginResponse(com.lorvivel.networkproxy.data.response.LoginResponse
                    .fromJson(response));
        } else {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
                    Logger.Type.CALLBACK, "PhoneConfirmationCommand", "executeOnline()", "FAILED");
        }
    }
}
