/*
 * Phone number entry screen of the login flow. It works in either sign-in (LoginPhone) or sign-up
 * (CreateAccount) mode, and the host LoginFlowListener holds that mode. The view is inflated under
 * a fixed SDK theme, set to phone input, and optionally prefilled from arguments. submit validates
 * the number, puts the screen into loading, and starts a CommandService command: create-account in
 * CreateAccount mode, send-number in LoginPhone mode. The host later passes result intents to
 * handleIntent. A failed sign-in whose error lacks "exists" switches to CreateAccount and submits
 * again. Any other failure shows the error and returns to LoginPhone.
 */
package com.lorvivel.dashboard.fragment.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.InputValidator;
import com.lorvivel.android.utils.KeyboardUtils;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.LorvivelManager2;

public class AuthenticationFragment extends BaseLoginFragment {
    /**
     * Holds the phone number; its input type is set to phone in onViewCreated.
     */
    protected EditText emailEditText;
    protected ProgressBar progressBar;
    protected TextInputLayout emailLayout;
    private View termsView;
    private View approveLayout;
    private TextView mainButton;
    /**
     * Set on every submit to whether the mode was LoginPhone at that moment, before validation
     * runs.
     */
    private boolean existingAccount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a themed wrapper makes the inflated views use the SDK theme,
        // whatever the host activity's theme is.
        LayoutInflater tempInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.lorvivel_sdk_custom_light_material_theme));
        return tempInflater.inflate(R.layout.lorvivel_sdk_authentication_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailLayout = (TextInputLayout) view.findViewById(R.id.authentication_fragment_email_edit_text_lyt);
        emailEditText = (EditText) view.findViewById(R.id.authentication_fragment_email_edit_text);
        progressBar = (ProgressBar) view.findViewById(R.id.authentication_fragment_loading);
        approveLayout = view.findViewById(R.id.approve_layout);
        mainButton = (TextView)view.findViewById(R.id.authentication_main_button);
        termsView = view.findViewById(R.id.login_terms_of_condition);
        View helpView = view.findViewById(R.id.login_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Welcome Flow", getScreenName(), "Tap on Help Link");
                LorvivelManager2.getInstance().sendSupportEmail(AuthenticationFragment.this.getContext());
            }
        });
        
        // These calls use the view fields looked up above, so they must come after the
        // findViewById calls. updateInputState does nothing while host is unset.
        setupListeners();
        updateInputState();
        updateAppIcon();

        emailEditText.setOnEditorActionListener(editorActionListener);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous error so that a stale message does not stay under
                // the field.
                emailLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        emailEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        if (getArguments() != null) {
            String phoneNumber = getArguments().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER", null);

            // The field is prefilled only when the argument is a non-empty string. A null or empty
            // value leaves the field as inflated.
            if (!TextUtils.isEmpty(phoneNumber)) {
                emailEditText.setText(phoneNumber);
            }
        }

        // The first label asks for an activation code. setLoading(false) later replaces it with
        // the create-account label.
        mainButton.setText(getString(R.string.lorvivel_sdk_get_activation_code));
    }

    protected void setupListeners() {
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the tap, then opens the terms page through an ACTION_VIEW intent started
                // from the activity.
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Terms and conditions click", host.getTrackingLabel());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sdk-vendor.example/terms.html"));
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Back pressed from phone screen", host.getTrackingLabel());
        // Returns false after tracking, which leaves the back press to the caller.
        return false;
    }

    @Override
    public void handleIntent(Intent i) {
        String error = i.getStringExtra("com.lorvivel.android.EXTRA_HUMAN_ERROR");
        // The action is compared ignoring case. Other actions are ignored entirely, so loading is
        // not cleared for them.
        if (i.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_FAILED")) {
            // Example: in LoginPhone, an error of "not found" or no error at all switches to
            // CreateAccount and resubmits the same number. An error containing "exists" takes the
            // else branch.
            if (host.getMode() == Mode.LoginPhone && (TextUtils.isEmpty(error) || !error.contains("exists"))) {
                host.setMode(Mode.CreateAccount);

                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enter phone change state from sign in to sign up since user doesn't exist", host.getTrackingLabel());

                submit();
            } else {
                // The superclass call clears loading before the error text is shown.
                super.handleIntent(i);
                emailLayout.setError(TextUtils.isEmpty(error) ? getResources().getString(R.string.lorvivel_sdk_authentication_failed) : error);

                AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid sms", host.getTrackingLabel());

                host.setMode(Mode.LoginPhone);
            }
        }
    }

    public void updateInputState() {
        if (host == null) {
            return;
        }

        // Re-sets the host's current mode to itself, so whatever setMode does runs again for the
        // unchanged mode.
        host.setMode(host.getMode());

        if (host.getMode() == Mode.CreateAccount) {
            // Only LoginPhone gets the DONE action, and editorActionListener requires DONE to
            // submit. The phone hint is set only outside CreateAccount.
            emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            emailEditText.setImeOptions(host.getMode() == Mode.LoginPhone ?
                    EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
            emailLayout.setHint(getResources().getString(R.string.lorvivel_sdk_phone));
        }
        
        AnalyticsTracker.getInstance().trackScreen(getActivity(), getScreenName());
    }

    @Override
    public void setLoading(boolean loading) {
        emailLayout.setEnabled(!loading);
        termsView.setEnabled(!loading);
        progressBar.setVisibility(loading ? ProgressBar.VISIBLE : ProgressBar.GONE);
        approveLayout.setEnabled(!loading);
        // While loading, the label becomes four spaces so the button looks empty under the
        // progress bar. When not loading, it shows the create-account text.
        mainButton.setText(loading ? "    " : getString(R.string.lorvivel_sdk_create_my_lorvivel));
    }

    @Override
    protected void submit() {
        if (host == null) {
            return;
        }

        Mode mode = host.getMode();
        existingAccount = mode == Mode.LoginPhone;

        KeyboardUtils.hideKeyboard(emailEditText);
        String phone = emailEditText.getEditableText().toString();

        if (validateInput()) {
            if (mode == Mode.CreateAccount) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Welcome Flow", getScreenName(), "Create Vendor Account");
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign up with enter phone", "Authentication Version1");

                Intent intent = createCommandIntent(emailEditText.getEditableText().toString());

                // createCommandIntent returns null for empty text and clears loading itself, so
                // nothing is started.
                if (intent == null) {
                    return;
                }

                setLoading(true);
                com.lorvivel.android.service.CommandService.startCommand(getActivity(), intent);
            } else if (mode == Mode.LoginPhone) {
                // Validation has already passed at this point, but an empty field is still
                // rejected here with its own error message.
                if (TextUtils.isEmpty(phone)) {
                    emailLayout.setError(getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid phone number", host.getTrackingLabel());
                    return;
                }

                setLoading(true);
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Welcome Flow", getScreenName(), "Login With Phone");
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Sign in with enter phone", "Authentication Version1");

                sendPhoneNumber(phone);
            }

            // Runs after either command has been dispatched. It sets an empty string, unlike the
            // text watcher, which sets null.
            clearError();
        } else {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "User enter invalid phone number", host.getTrackingLabel());
        }
    }

    protected void clearError() {
        emailLayout.setError("");
    }

    protected boolean validateInput() {
        return InputValidator.validatePhoneNumber(getContext(), emailLayout, emailEditText.getText().toString());
    }

    // Submits on the keyboard's "done" action when the field is configured for it
    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the action and the field's configured option must be DONE. Example: in
            // CreateAccount the field is set to NEXT, so the keyboard action never submits.
            if (actionId == EditorInfo.IME_ACTION_DONE && v.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }

            return false;
        }
    };


    public String getPhoneNumber() {
        // Empty text is reported as null rather than as an empty string.
        return (!TextUtils.isEmpty(emailEditText.getText().toString()) ? emailEditText.getText().toString() : null);
    }

    /**
     * Whether the last number was sent to sign in rather than to create an account.
     */
    public boolean hasExistingAccount() {
        return existingAccount;
    }

    @Override
    public void updateAppIcon() {
        CircleImageView logo = (CircleImageView)getView().findViewById(R.id.app_icon);
        NetworkUtils.loadImageUrl(logo, host.getAppDetails().mImageUrl);
    }

    public boolean supportsBackNavigation() {
        return false;
    }
}
