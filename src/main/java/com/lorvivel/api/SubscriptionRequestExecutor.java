/*
 * Creates or removes an event subscription on the server for a SubscriptionRequest and reports the
 * result through SubscriptionRequestCallbacks. execute stores the request and callbacks in fields.
 * It then checks callbacks, network, access token and that the event name has a stored definition,
 * and passes control to createSubscription or deleteSubscription based on the action. Each sends a
 * request whose AuthResultCallback updates EventSubscribersTableHandler on success and retries on
 * error before calling notifySuccess or notifyError. request, callbacks and retryCount are
 * instance state, so a second execute on the same executor overwrites them and keeps the retry
 * count already reached.
 */
package com.lorvivel.api;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.EventSubscribersTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.sdk.callbacks.SubscriptionRequestCallbacks;
import com.lorvivel.sdk.object.AppSubscription;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

public class SubscriptionRequestExecutor {

    private Context context;
    private SubscriptionRequest request;
    private SubscriptionRequestCallbacks callbacks;
    private SdkPreferences session;
    /**
     * Starts at 1, is never reset and is shared by create and delete. Retries happen while it is
     * below 3, so a failing request is sent three times: it fails at 1 and retries, fails at 2 and
     * retries, then fails at 3 and reports error 2.
     */
    private int retryCount = 1;

    public SubscriptionRequestExecutor(Context context) {
        this.context = context;
    }

    public void execute(SubscriptionRequest request, SubscriptionRequestCallbacks callbacks) throws RemoteException {

        this.request = request;
        this.callbacks = callbacks;
        this.session = SdkPreferences.getInstance(context);

        // Must come before every notifyError call, which dereferences callbacks. With null
        // callbacks the request is dropped silently.
        if(callbacks == null) {
            Log.w(getClass().getSimpleName(), "Subscription Request : callbacks = null");
            return;
        }

        // The codes 3, 7 and 11 are passed to onFailure unchanged. requestName is null, so
        // notifyError writes no Logger entry for these early failures.
        if(!NetworkUtils.isNetworkAvailable(context)) {
            Log.w(getClass().getSimpleName(), "Subscription Request : no network");
            notifyError(3, null, -1);
            return;
        }

        if (TextUtils.isEmpty(session.getAccessToken())) {
            Logger.log(context.getApplicationContext(), Logger.Level.ERROR, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT,
                    "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Invalid access token" );
            notifyError(7, null, -1);
            return;
        }

        if (EventDefinitionTableHandler.getInstance().getDefinitionByName(context, this.request.getEventName()) == null) {
            Logger.log(context.getApplicationContext(), Logger.Level.WARNING, Logger.Category.SUBSCRIPTION, Logger.Type.DEFAULT,
                    "SubscriptionRequestExecutor", "executeSubscriptionRequest()", "Unknown event name" );
            notifyError(11, null, -1);
            return;
        }

        // create subscription over network
        if(this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {

            // The action is compared ignoring case. If it matches neither constant, no callback is
            // called at all.
            createSubscription(this.request.getAppUid());

        } // remove subscription over network
        else if(this.request.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {

            deleteSubscription(this.request.getAppUid());
        }
    }

    protected void notifyError(int error, String requestName, int requestCode) {
        // Only failures named after a request are written to Logger. The error code reaches the
        // callback either way.
        if (!TextUtils.isEmpty(requestName)) {
            String log = String.format("FAILED: serverError: %s, method: %s", error, requestName);
            Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                    "SubscriptionRequestExecutor", "notifyError()", log );
        }

        try {
            // onFailure gets an empty Bundle, and a RemoteException from the remote side is only
            // printed.
            callbacks.onFailure(this.request.getEventName(), new Bundle(), error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected void notifySuccess(String requestName, int requestCode) {
        String log = String.format("SUCCESS: %s", requestName);
        Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                "SubscriptionRequestExecutor", "notifySuccess()", log );

        try {
            // The identifier comes from the request, so a delete that looked up its identifier
            // still reports the request's own value.
            callbacks.onSuccess(this.request.getEventName(), new Bundle(), this.request.getIdentifier());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void createSubscription(final String appId) {

        final Context context = this.context;

        ApiRequestContext apiRequestContext = new ApiRequestContext(context,
                appId, ServerConfig.getApiServer(context), 1, new AuthResultCallback() {

            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object additionalData) {
                AppSubscription subscription = null;

                // A success with no response data is reported as error 2, with no row inserted.
                if (baseResponseData != null) {
                    Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                            "SubscriptionRequestExecutor", "createSubscription()", "SUCCESS" );

                    // The cast requires the response data to be an AppSubscription; any other type
                    // throws ClassCastException.
                    subscription = (AppSubscription) baseResponseData;

                    // insert into db
                    EventSubscribersTableHandler.getInstance().insertSubscription(context, subscription.eventName, appId,
                            subscription.identifier, subscription.usageDescription, subscription.lorvivelId);

                    notifySuccess("v1/subscriptions", 1);

                } else {
                    notifyError(2, "v1/subscriptions", 1);
                }
            }

            @Override
            public void onResultError(String errorDescription, Object additionalData) {
                // The error text is matched by containment against a string resource. On this path
                // no row is inserted locally.
                if(errorDescription.contains(context.getString(R.string.lorvivel_sdk_subscriptions_identifier_exists))) {
                    Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                            "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + errorDescription );
                    // an already existing identifier is reported as success
                    notifySuccess("v1/subscriptions", 1);
                } else if(retryCount < 3) {
                    Log.w(getClass().getSimpleName(), "Subscription Request : failed, we'll retry to subscribe since we have "
                            + retryCount + "/3 retries.");
                    retryCount ++;
                    // Each retry builds a new ApiRequestContext and SubscriptionCreateRequest with
                    // the same appId and request.
                    createSubscription(appId);

                } else {
                    Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                            "SubscriptionRequestExecutor", "createSubscription()", "FAILED: " + errorDescription );
                    notifyError(2, "v1/subscriptions", 1);
                }
            }
        });
        SubscriptionCreateRequest subscriptionCreateRequest = new SubscriptionCreateRequest(apiRequestContext, request);
        subscriptionCreateRequest.send();
    }

    private void deleteSubscription(final String appId) {

        final Context context = this.context;
        String identifier = this.request.getIdentifier();

        // With no identifier given, it is looked up from the local table by event name and app id.
        if(TextUtils.isEmpty(identifier)) {
            // without an identifier, proceed only if exactly one subscription to this event exists for the app
            ArrayList<String> ids = EventSubscribersTableHandler.getInstance().getSubscriptionIds(context, this.request.getEventName(), appId);
            // Zero matches or more than one match both fail with error 9 before any network call.
            if(ids == null || ids.size() != 1) {
                String log = "Failed to query subscription identifier by event name: " + "" +
                        this.request.getEventName() + " and appId: " + appId;
                Log.e(getClass().getSimpleName(), log);
                notifyError(9, "v1/subscriptions", 3);
                return;
            }
            identifier = ids.get(0);
        }
        // A final copy is made for the callback. A retry calls deleteSubscription again, which
        // repeats the identifier lookup.
        final String subscriptionId = identifier;

        ApiRequestContext apiRequestContext = new ApiRequestContext(context,
                appId, ServerConfig.getApiServer(context), 3, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData baseResponseData, Object additionalData) {
                Logger.log(context, Logger.Level.INFO, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                        "SubscriptionRequestExecutor", "deleteSubscription()", "SUCCESS" );

                // The local row is removed only after the server confirms the delete.
                EventSubscribersTableHandler.getInstance().deleteBySubscriptionId(context, subscriptionId);
                notifySuccess("v1/subscriptions", 3);
            }

            @Override
            public void onResultError(String errorDescription, Object additionalData) {
                if(retryCount < 3) {
                    Log.w(getClass().getSimpleName(), "Delete Subscription Request : failed, we'll retry to delete subscription since we have "
                            + retryCount + "/3 retries.");
                    retryCount ++;
                    deleteSubscription(appId);
                } else {
                    Logger.log(context, Logger.Level.ERROR, Logger.Category.EXECUTOR, Logger.Type.CALLBACK,
                            "SubscriptionRequestExecutor", "deleteSubscription()", "FAILED: " + errorDescription );
                    notifyError(2, "v1/subscriptions", 3);
                }
            }
        });
        // The access token comes from the request, not from the session checked in execute. The
        // local name request shadows the field.
        SubscriptionByIdRequest request = new SubscriptionByIdRequest(apiRequestContext, subscriptionId, this.request.getAccessToken());
        request.send();
    }
}
