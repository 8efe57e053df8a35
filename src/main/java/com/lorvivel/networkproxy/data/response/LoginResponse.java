package com.lorvivel.networkproxy.data.response;

import com.lorvivel.android.object.LoginState;
import com.lorvivel.sdk.object.BaseResponseData;

import org.json.JSONObject;

/**
 * The answer to a login or phone confirmation. loginState says what comes next: the user's data
 * (Normal), a phone to identify (IdentifyPhone, with identifyingToken) or a code to confirm
 * (PhoneConfirmation, with confirmationToken). userCreated is an ISO date like
 * "2017-03-01T10:00:00Z".
 */
public class LoginResponse extends BaseResponseData<JSONObject> {
    public LoginState loginState;
    public String userCreated;
    public String email;
    public String name;
    public String accessToken;
    public String lorvivelId;
    public String identifyingToken;
    public String confirmationToken;

    protected LoginResponse(JSONObject json) {
        super(json);
        mResponse = json;
        loginState = LoginState.fromName(json.optString("loginState", null));
        userCreated = json.optString("userCreated", null);
        email = json.optString("email", null);
        name = json.optString("name", null);
        accessToken = json.optString("accessToken", null);
        lorvivelId = json.optString("lorvivelId", null);
        identifyingToken = json.optString("identifyingToken", null);
        confirmationToken = json.optString("confirmationToken", null);
    }

    public static LoginResponse fromJson(JSONObject json) {
        return new LoginResponse(json);
    }
}
