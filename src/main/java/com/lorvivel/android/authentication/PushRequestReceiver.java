package com.lorvivel.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Below Lollipop the retry alarm lands here: the push request is sent again, and the next retry
 * set while the authentication can still go on.
 */
public class PushRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AuthenticateManager manager = AuthenticateManager.getInstance();
        manager.sendPushRequest(context, intent.getStringExtra("REQUEST_CODE"), null);
        if (manager.canAuthenticate()) {
            manager.scheduleAlarmRequest(context);
        }
    }
}
