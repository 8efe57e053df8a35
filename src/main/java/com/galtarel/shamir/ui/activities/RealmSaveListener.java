/*
 * Callback for a Realm save of fetched user info that resumes the owning activity through
 * handler.activity. Success and error run the same three steps, so a failed save does not stop the
 * flow. Each step passes userInfo to continueAfterRealmResultsSaved, sets isGetUserDataOk to true,
 * then calls continueAfterWsDataReceived.
 */
package com.galtarel.shamir.ui.activities;

import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.ui.interfaces.I_RealmListenerCallback;

class RealmSaveListener implements I_RealmListenerCallback {
    @Override
    public void onSuccess() {
        handler.activity.continueAfterRealmResultsSaved(userInfo);
        handler.activity.isGetUserDataOk = true;
        handler.activity.continueAfterWsDataReceived();
    }

    @Override
    public void onError() {
        handler.activity.continueAfterRealmResultsSaved(userInfo);
        handler.activity.isGetUserDataOk = true;
        handler.activity.continueAfterWsDataReceived();
    }

    RealmSaveListener(UserInfoHandler handler, UserInfo userInfo) {
        this.handler = handler;
        this.userInfo = userInfo;
    }

    /**
     * Both fields are fixed at construction and shared by the two callbacks.
     */
    final UserInfoHandler handler;
    final UserInfo userInfo;
}
