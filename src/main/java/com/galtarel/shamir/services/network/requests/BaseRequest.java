package com.galtarel.shamir.services.network.requests;

/**
 * Common parent of the session bodies (sign-in, logout, refresh). It adds no JSON key.
 */
public abstract class BaseRequest {
}
