package com.lorvivel.dashboard.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.standalonesdk.R;

/**
 * SMS code screen. Its arguments hold the phone number and, when known, the confirmation token;
 * the code is sent with the token to the command service, whose broadcasts the host handles.
 */
public class ConfirmPhoneFragment extends BaseLoginFragment {
    private EditText codeEditText;
    private TextInputLayout codeLayout;
    private ProgressBar progressBar;
    private View approveLayout;
    private String confirmationToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater tempInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme));
        return tempInflater.inflate(R.layout.lorvivel_sdk_confirm_phone_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        codeLayout = (TextInputLayout) view.findViewById(R.id.confirm_phone_code_lyt);
        codeEditText = (EditText) view.findViewById(R.id.confirm_phone_code);
        progressBar = (ProgressBar) view.findViewById(R.id.confirm_phone_loading);
        approveLayout = view.findViewById(R.id.approve_layout);
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        String phone = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
        confirmationToken = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN");
        ((TextView) view.findViewById(R.id.confirm_phone_message)).setText(getString(R.string.lorvivel_sdk_phone_sent1)
                + " *****" + phone.substring(Math.max(0, phone.length() - 4)) + ". " + getString(R.string.lorvivel_sdk_phone_sent3));
        updateAppIcon();
    }

    /**
     * The token the server sent for this phone; it arrives after the screen when the code was
     * requested again.
     */
    public void setConfirmationToken(String token) {
        confirmationToken = token;
        setLoading(false);
    }

    @Override
    protected void submit() {
        String code = codeEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            codeLayout.setError(getString(R.string.lorvivel_sdk_phone_code_missing));
            return;
        }
        codeLayout.setError(null);
        setLoading(true);

        Intent intent = new Intent(getActivity(), CommandService.class);
        intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 5);
        intent.putExtra("com.lorvivel.android.EXTRA_REQUEST_CODE", code);
        intent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", confirmationToken);
        CommandService.startCommand(getActivity(), intent);
    }

    @Override
    public void handleIntent(Intent i) {
        super.handleIntent(i);
        String error = i.getStringExtra("com.lorvivel.android.EXTRA_HUMAN_ERROR");
        codeLayout.setError(TextUtils.isEmpty(error) ? getString(R.string.lorvivel_sdk_authentication_failed) : error);
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        codeLayout.setEnabled(!loading);
        approveLayout.setEnabled(!loading);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
