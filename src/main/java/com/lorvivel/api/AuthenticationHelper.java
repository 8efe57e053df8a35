package com.lorvivel.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivel.android.object.Node2;

/**
 * Asks the host app to sign the user in to a device that needs it: the node's details go out in
 * the ACTION_NODE_AUTHENTICATION_REQUIRED broadcast.
 */
public class AuthenticationHelper {

    public interface AuthenticationListener {
        void onSuccess();

        void onStarted();

        void onFailure();
    }

    public static void authenticate(Activity activity, AuthenticationListener listener, Bundle extras, Node2 node) {
        if (node == null || extras == null) {
            listener.onFailure();
            return;
        }
        Intent intent = new Intent("com.lorvivel.android.ACTION_NODE_AUTHENTICATION_REQUIRED");
        intent.putExtras(extras);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        listener.onStarted();
    }
}
