/*
 * Creates or removes a push subscription for one event on behalf of a calling application, and
 * reports the outcome back to it. subscribe queues an intent with command code 50, CommandFactory
 * turns it into this command, and executeOnline picks createSubscription or deleteSubscription
 * from the registration action. Creation is a blocking POST that records the subscription locally
 * on success. Deletion resolves the identifier from the local table when none was given, then
 * sends an asynchronous DELETE whose listeners update the table. Each path through the two helpers
 * ends in sendRegistrationSuccess or sendRegistrationFailure, directly or from a listener.
 */
package com.lorvivel.api;

import static com.lorvivel.android.utils.Logger.Category.COMMAND;
import static com.lorvivel.android.utils.Logger.Level.ERROR;
import static com.lorvivel.android.utils.Logger.Level.INFO;
import static com.lorvivel.android.utils.Logger.Type.CALLBACK;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.android.database.EventSubscribersTableHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command to create or delete subscription.
 * Deletion looks up the subscription identifier, unless one was provided in the intent
 */
public class SubscribeApplicationToEventCommand extends ServiceCommand {

    private String eventName;
    private String registrationAction;
    private String applicationId;
    /**
     * Null unless the intent supplied it; createSubscription may fill it with a generated value
     * and deleteSubscription with a looked-up one, and the DELETE listeners read it back from this
     * field.
     */
    private String subscriptionIdentifier;
    private String token;

    private final static String TAG = "bp";

    public SubscribeApplicationToEventCommand(Context context, Intent intent) {
        super(context, intent);
        this.eventName = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
        this.registrationAction = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION");
        this.applicationId = intent.getStringExtra("com.lorvivel.android.EXTRA_APPLICATION_ID");
        this.subscriptionIdentifier = intent.getStringExtra("com.lorvivel.android.EXTRA_SUBSCRIPTION_IDENTIFIER");
        this.token = intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN");
    }

    public SubscribeApplicationToEventCommand(Context context, JSONObject object) {
        super(context, object);
        // addFieldsToJson writes nothing, and this constructor throws after super runs, so the
        // command is never rebuilt from JSON.
        throw new IllegalStateException("calling SubscribeApplicationToEvent with json constructor is unexpected");
    }

    @Override
    public void executeOnline() {
        // Action strings are compared without regard to case; a value matching neither constant
        // leaves the command doing nothing and sends no result to the application.
        if (registrationAction.equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT")) {
            createSubscription();
        } else if (registrationAction.equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
            deleteSubscription();
        }
    }

    private void createSubscription() {
        String subUrl = ServerConfig.getApiServer(context) + "v1/subscriptions";
        JSONObject subJson = new JSONObject();
        // Without a caller-given identifier, one is built from the event name and the current
        // time; for example, event "motion" at 123456 ms gives "motion_123456". It is kept in the
        // field, so further use of this object reuses it.
        if (subscriptionIdentifier == null) {
            subscriptionIdentifier = eventName + "_" + System.currentTimeMillis();
        }
        try {
            subJson.put("event_name", eventName);
            subJson.put("method", "push");
            subJson.put("identifier", subscriptionIdentifier);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to generate event subscription JSON");
            LorvivelUtils.sendRegistrationFailure(applicationId, context, eventName, 1);
            return;
        }


        NetworkRequest.Builder builder = new NetworkRequest.Builder(subUrl, Request.Method.POST);
        builder.setBody(subJson)
                .setCacheKey(token)
                .setSyncSource(syncSource);

        // Blocks until the request finishes; any non-null response counts as success, without its
        // body being inspected.
        JSONObject responseObj = NetworkRequestWrapper.sendBlocking(context.getApplicationContext(), builder.build());

        if (responseObj != null) {
            Logger.log(context, INFO, COMMAND, CALLBACK, "SubscribeApplicationToEvent", "createSubscription()", "SUCCESS");
            // Stores null for the usage description and lorvivelId, the last two
            // insertSubscription arguments, which SyncAuthorizedAppsCommand fills from server
            // data.
            EventSubscribersTableHandler.getInstance().insertSubscription(getContext(), eventName, applicationId, subscriptionIdentifier, null, null);
            LorvivelUtils.sendRegistrationSuccess(applicationId, eventName, context, registrationAction);
        } else {
            Logger.log(context, ERROR, COMMAND, CALLBACK, "SubscribeApplicationToEvent", "createSubscription()", "FAILED");
            LorvivelUtils.sendRegistrationFailure(applicationId, context, eventName, 2);
        }
    }


    private void deleteSubscription() {
        String subUrl = ServerConfig.getApiServer(context) +"v1/subscriptions";
        // Without an explicit identifier, the local table must hold exactly one subscription for
        // this event and application; a null list, zero matches or several matches report code 9
        // and send nothing.
        if (subscriptionIdentifier == null) {
            ArrayList<String> subIds = EventSubscribersTableHandler.getInstance().getSubscriptionIds(getContext(), eventName, applicationId);
            if (subIds == null || subIds.size() != 1) { //if the amount of subscriptions found is more than one, app is required to pass subscription id.
                Log.e(TAG, "Failed to query subscription identifier by event name: " + eventName + " and appId: " + applicationId);
                LorvivelUtils.sendRegistrationFailure(applicationId, context, eventName, 9);
                return;
            }
            subscriptionIdentifier = subIds.get(0);
        }
        // The identifier becomes the last path segment, e.g. ".../v1/subscriptions/motion_123456".
        subUrl += "/" + (subscriptionIdentifier);

        NetworkRequest.Builder builder = new NetworkRequest.Builder(subUrl, Request.Method.DELETE);
        builder.setCacheKey(token)
                .setSyncSource(syncSource)
                .setSuccessListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.log(context, INFO, COMMAND, CALLBACK, "SubscribeApplicationToEvent", "deleteSubscription()", "SUCCESS");
                        EventSubscribersTableHandler.getInstance().deleteBySubscriptionId(getContext(), subscriptionIdentifier);
                        LorvivelUtils.sendRegistrationSuccess(applicationId, eventName, context, registrationAction);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(context, ERROR, COMMAND, CALLBACK, "SubscribeApplicationToEvent", "deleteSubscription()", "FAILED: " + error);
                        LorvivelUtils.sendRegistrationFailure(applicationId, context, eventName, 2);
                    }
                });


        // Enqueued rather than sent blocking, so executeOnline returns before the server answers;
        // the table update and the result broadcast happen later in the listeners.
        NetworkRequestWrapper.enqueueRequest(context.getApplicationContext(), builder.build());
    }

    /**
     * Queues an intent for CommandService with code 50, which CommandFactory maps back to this
     * class. No subscription identifier extra is set, so creation generates one and deletion looks
     * it up locally.
     */
    public static void subscribe(Context context, String eventName, String registrationAction,
                                 String packageName, String applicationToken) {
        Intent intent = new Intent(context, CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 50);
        intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", registrationAction);
        intent.putExtra("com.lorvivel.android.EXTRA_APPLICATION_ID", packageName);
        intent.putExtra("com.lorvivel.android.EXTRA_TOKEN", applicationToken);
        CommandService.startCommand(context.getApplicationContext(), intent);
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void addFieldsToJson(JSONObject object) throws JSONException {

    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

    @Override
    public boolean isOfflineCommand() {
        return false;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
