package com.lorvivel.sdk.object;

/**
 * A silent sign-in, identified by the app's push (instance id) token.
 */
public class AnonymousAuthenticationRequest extends BaseAuthenticationRequest {
    private final String instanceIdToken;

    public AnonymousAuthenticationRequest(String instanceIdToken) {
        this.instanceIdToken = instanceIdToken;
    }

    public String getInstanceIdToken() {
        return instanceIdToken;
    }
}
