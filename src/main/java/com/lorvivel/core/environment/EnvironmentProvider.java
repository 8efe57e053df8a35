package com.lorvivel.core.environment;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvivel.api.NetworkRequest;
import com.lorvivel.api.NetworkRequestWrapper;
import com.lorvivel.api.SdkPreferences;

import org.json.JSONObject;

/**
 * Routes an application to its environment: the built-in API server answers which servers the
 * application's users belong to, and the answer is stored in SdkPreferences, where every request
 * reads its server from. Routing is needed only while no route is stored.
 */
public class EnvironmentProvider {

    private final Context context;

    public EnvironmentProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static EnvironmentProvider getInstance(Context context) {
        return new EnvironmentProvider(context);
    }

    public boolean isRoutingEnabled() {
        return SdkPreferences.getInstance(context).getEnvironment().isDefault();
    }

    /**
     * Asks api/applications/{appUid}/environment for {"apiUrl", "inputApiUrl", "environment"}.
     * An answer without both urls fails with code 2, as does a network error.
     */
    public void requestRoute(String appUid, final RouteCallback callback) {
        String url = SdkPreferences.getInstance(context).getEnvironment().getApiUrl() + "api/applications/" + appUid + "/environment";
        NetworkRequest.Builder builder = new NetworkRequest.Builder(url, Request.Method.GET);
        builder.setShouldCache(false).setSuccessListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Environment environment = parse(response);
                if (environment == null) {
                    callback.onRouteFailed(2, "No environment in the route answer");
                    return;
                }
                SdkPreferences.getInstance(context).setEnvironment(environment);
                callback.onRouteReceived(environment);
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRouteFailed(2, NetworkRequestWrapper.getErrorMessage(error));
            }
        });
        NetworkRequestWrapper.enqueueRequest(context, builder.build());
    }

    static Environment parse(JSONObject json) {
        String apiUrl = json.optString("apiUrl", null);
        String inputApiUrl = json.optString("inputApiUrl", null);
        if (apiUrl == null || inputApiUrl == null) {
            return null;
        }
        LorvivelEnvironmentType type = LorvivelEnvironmentType.PRODUCTION;
        for (LorvivelEnvironmentType candidate : LorvivelEnvironmentType.values()) {
            if (candidate.name().equalsIgnoreCase(json.optString("environment"))) {
                type = candidate;
            }
        }
        return new Environment(apiUrl, inputApiUrl, type, false);
    }
}
