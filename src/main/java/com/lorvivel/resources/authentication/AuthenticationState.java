package com.lorvivel.resources.authentication;

/**
 * Where the user's sign-in stands. An anonymous sign-in goes NotAuthenticated ->
 * AccessTokenRequested -> AuthenticatedAnonymously, or ends in FailedReceivingAccessToken.
 */
public enum AuthenticationState {
    NotAuthenticated,
    AccessTokenRequested,
    AuthenticatedAnonymously,
    Authenticated,
    FailedReceivingAccessToken
}
