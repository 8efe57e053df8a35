package com.galtarel.shamir.services.network.responses;

/**
 * The app reads no field of this result: only whether the call succeeded.
 */
public class LogoutResponse {
}
