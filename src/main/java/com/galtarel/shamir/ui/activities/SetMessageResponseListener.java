/*
 * Response listener for a set-message request that ignores the outcome: the success, failure and
 * invalid-token callbacks each log an empty message and read neither the response nor the reason.
 */
package com.galtarel.shamir.ui.activities;

import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.SetMessageResponse;
import com.galtarel.shamir.utils.Logger;

class SetMessageResponseListener implements OnRequestManagerResponseListener<SetMessageResponse> {
    @Override
    public void onRequestSucceed(SetMessageResponse responseObject) {
        Logger.Log("");
    }

    @Override
    public void onRequestFailed(String failedReason) {
        Logger.Log("");
    }

    @Override
    public void onInvalidToken() {
        Logger.Log("");
    }
}
