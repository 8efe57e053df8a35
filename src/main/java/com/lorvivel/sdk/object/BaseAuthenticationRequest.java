package com.lorvivel.sdk.object;

/**
 * What every authentication request carries: the application's id and secret, and which
 * authentication screen to show (null means the light one).
 */
public class BaseAuthenticationRequest {

    public enum AuthenticationType {
        LightAuthenticationUi,
        FullAuthenticationUi
    }

    private String appId;
    private String appSecret;
    private AuthenticationType type;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public AuthenticationType getType() {
        return type;
    }

    public void setType(AuthenticationType type) {
        this.type = type;
    }
}
