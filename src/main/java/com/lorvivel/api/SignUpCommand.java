/*
 * Registers a new user by phone number and name, then reuses the inherited login handling on the
 * server's reply. Both constructors build a PhoneUserRequest and attach the current device's
 * entity to it. addFieldsToJson writes phone, name and phoneNode so that the JSON constructor can
 * rebuild the request through PhoneUserRequest.fromJson.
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
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.networkproxy.data.response.UserResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes sign up to server
 */
public class SignUpCommand extends LoginCommand {
    /**
     * Request body shared by executeOnline and addFieldsToJson; each constructor sets it, and
     * nothing replaces it afterwards.
     */
    private PhoneUserRequest contact;

    public SignUpCommand(Context context, Intent intent) {
        super(context, intent);
        contact = new PhoneUserRequest(
                intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"),
                intent.getStringExtra("com.lorvivel.android.EXTRA_NAME"));
        contact.setPhoneNode(NetworkUtils.createDeviceEntity(this.context));
    }

    public SignUpCommand(Context context, JSONObject object) {
        super(context, object);
        contact = PhoneUserRequest.fromJson(object);
        contact.setPhoneNode(NetworkUtils.createDeviceEntity(this.context));
    }


    @Override
    public void executeOnline() {
        // Posts the contact to the API server with a blocking sendSync call. A successful reply is
        // parsed as a UserResponse and passed to LoginCommand's handleLoginResponse; a null or
        // unsuccessful reply is only logged, with no call to handleRequestFailure.
        UserRequest userRequest=new UserRequest( new ApiRequestContext(context, ServerConfig.getApiServer(context), Request.Method.POST,null),contact);
        JSONObject json = userRequest.sendSync();
        if (json != null && isSuccessResponse(json)) {
            Logger.log(context, INFO, COMMAND, CALLBACK, "SignUpCommand", "executeOnline()", "SUCCESS");
            UserResponse loginResponse = UserResponse.fromJson(json);
            handleLoginResponse(loginResponse);
        } else {
            Logger.log(context, ERROR, COMMAND, CALLBACK, "SignUpCommand", "executeOnline()", "FAILED");
        }
    }



    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {
        // Parent fields are written first, so a same-named key below replaces the parent's value;
        // an empty phone or name is left out of the object.
        super.addFieldsToJson(object);
        if (!TextUtils.isEmpty(contact.getPhone()))
            object.put("phone", contact.getPhone());
        if (!TextUtils.isEmpty(contact.getName()))
            object.put("name", contact.getName());
        object.put("phoneNode", contact.getPhoneNode());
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
