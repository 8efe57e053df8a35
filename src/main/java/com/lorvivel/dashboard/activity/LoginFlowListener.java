package com.lorvivel.dashboard.activity;

import com.lorvivel.dashboard.fragment.login.BaseLoginFragment.Mode;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

/**
 * The host of the login fragments: it keeps the flow's mode and the app being authorized, and
 * moves the flow on when a fragment asks.
 */
public interface LoginFlowListener {

    /**
     * Shows the screen of the current mode.
     */
    void startAuthFlow();

    void failAuthentication(int errorCode);

    /**
     * Returns whether the mode changed.
     */
    boolean changeMode(Mode newMode);

    Mode getMode();

    void requestPermissionApproval(ArrayList<Permission> permissions);

    void setAuthorizedApp(AuthorizedAppData authorizedApp);

    AuthorizedAppData getAuthorizedApp();

    String getAnalyticsVersion();

    default void setMode(Mode mode) {
        changeMode(mode);
    }

    default String getTrackingLabel() {
        return getAnalyticsVersion();
    }

    default AuthorizedAppData getAppDetails() {
        return getAuthorizedApp();
    }
}
