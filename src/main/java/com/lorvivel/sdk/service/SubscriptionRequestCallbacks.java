package com.lorvivel.sdk.service;

import android.os.Bundle;

/**
 * The host app's callback of subscribeToEvent and removeSubscription, called on the main thread.
 */
public interface SubscriptionRequestCallbacks {

    void onSuccess(String eventName, Bundle subscriptionDetails, String subscriptionName);

    void onFailure(String eventName, Bundle errorDetails, int errorCode);
}
