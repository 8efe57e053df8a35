package com.lorvivel.core.environment;

/**
 * Result of an environment route request.
 */
public interface RouteCallback {

    void onRouteReceived(Environment environment);

    void onRouteFailed(int errorCode, String errorMessage);
}
