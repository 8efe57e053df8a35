package com.lorvivel.dashboard.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.PermissionAdapter;
import com.lorvivel.api.PublicApplicationRequest;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.networkproxy.data.response.ApplicationResponse;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;

import java.util.ArrayList;

/**
 * First screen of the flow: loads the app named by the EXTRA_APP_ID argument with the permissions
 * it asks for, hands the app to the host and lists the permissions. Allowing asks the host to
 * authorize them; without a signed-in user the flow goes on to the phone screen first.
 */
public class SdkPermissionsFragment extends BaseLoginFragment {
    private TextView titleView;
    private ListView permissionsList;
    private ProgressBar progressBar;
    private View approveLayout;
    private ArrayList<Permission> permissions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater tempInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme));
        return tempInflater.inflate(R.layout.lorvivel_sdk_permissions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.permissions_title);
        permissionsList = (ListView) view.findViewById(R.id.permissions_list);
        progressBar = (ProgressBar) view.findViewById(R.id.permissions_loading);
        approveLayout = view.findViewById(R.id.approve_layout);
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setLoading(true);
        fetchApp(getArguments().getString("com.lorvivel.android.EXTRA_APP_ID"));
    }

    private void fetchApp(final String appId) {
        new PublicApplicationRequest(new ApiRequestContext(getActivity(), ServerConfig.getApiServer(getActivity().getApplicationContext()),
                0, new AuthResultCallback() {
            @Override
            public void onResultSuccess(BaseResponseData result, Object payload) {
                ApplicationResponse app = (ApplicationResponse) result;
                permissions = app.permissions;
                AuthorizedAppData authorizedApp = new AuthorizedAppData(app.name, appId, app.imageUrl,
                        app.getPackageName(), app.getDescription(), app.category);
                authorizedApp.mPermissions = permissions;
                host.setAuthorizedApp(authorizedApp);

                titleView.setText(getString(R.string.lorvivel_sdk_permissions_title, app.name));
                permissionsList.setAdapter(new PermissionAdapter(getActivity(), 0, permissions));
                updateAppIcon();
                setLoading(false);
            }

            @Override
            public void onResultError(String errorMessage, Object payload) {
                host.failAuthentication(2);
            }
        }), appId).send();
    }

    @Override
    protected void submit() {
        if (TextUtils.isEmpty(SdkPreferences.getInstance(getActivity()).getAccessToken())) {
            onAccessTokenMissing(permissions);
            return;
        }
        setLoading(true);
        host.requestPermissionApproval(permissions);
    }

    /**
     * The permissions could not be authorized for want of a signed-in user: the phone screen
     * comes next, and the host asks again once the user is in.
     */
    public void onAccessTokenMissing(ArrayList<Permission> permissions) {
        setLoading(false);
        host.changeMode(Mode.LoginPhone);
        host.startAuthFlow();
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        approveLayout.setEnabled(!loading);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
