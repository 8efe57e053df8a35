package com.lorvivel.api;

/**
 * Reads the answer of the authentications, users and phone confirmation requests as an
 * authentication response.
 */
public class AuthenticationResponseListener extends AuthenticateListener {
    public AuthenticationResponseListener(AuthResultCallback callback, Object tag) {
        super(callback, tag);
    }
}
