/*
 * Base class for login flow fragments. It holds the LoginFlowListener host given through setHost,
 * and getScreenName and updateAppIcon read that host, so setHost must be called first. Subclasses
 * provide loading and back handling. The helper methods build CommandService intents:
 * sendPhoneNumber uses command code 1, and createCommandIntent uses code 2.
 */
package com.lorvivel.dashboard.fragment.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.dashboard.activity.LoginFlowListener;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;

public abstract class BaseLoginFragment extends Fragment {
    public enum Mode {Init, Welcome, LoginPhone, CreateAccount, ConfirmPhone, SDKPermissionsScreen, SDKSuccess, SDKChangePhone}

    protected LoginFlowListener host;

    public void setHost(LoginFlowListener host) {
        this.host = host;
    }

    public void handleIntent(Intent i) {
        // By default a result intent only ends loading. Subclasses add their own handling on top.
        setLoading(false);
    }

    public abstract void setLoading(boolean loading);

    public abstract boolean handleBackPressed();


    /**
     * Does nothing by default; fragments that can submit override it.
     */
    protected void submit() {
    }

    protected void sendPhoneNumber(String phone) {
        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phone);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 1);
        CommandService.startCommand(getActivity(), intent);
    }

    protected Intent createCommandIntent(String phone) {
        // An empty phone number turns loading off and returns null, so callers must check for null
        // before starting the command.
        if (TextUtils.isEmpty(phone)) {
            setLoading(false);
            return null;
        }

        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 2);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER", phone);

        return intent;
    }

    protected String getScreenName() {
        // Any mode other than LoginPhone is reported as the sign-up screen.
        return host.getMode() == Mode.LoginPhone ? "Sign in Screen" : "Sign up Screen";
    }

    public void updateAppIcon() {
        CircleImageView logo = (CircleImageView)getView().findViewById(R.id.app_icon);
        NetworkUtils.loadImageUrl(logo, host.getAppDetails().mImageUrl);
    }
}
