package com.lorvivel.resources.authentication;

/**
 * Told each time the authentication state changes.
 */
public interface AnonymousAuthenticationStateListener {

    void onStateChanged(AuthenticationState state);
}
