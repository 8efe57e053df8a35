/*
 * Shared base for launch screens that signs a user in through Google, Facebook or email and
 * password, then opens the main screen or on-boarding. The Google and Facebook flows both end in
 * doSignUp, which asks the server to register the account and, if that fails, retries as a login
 * through doLoginCall with the provider id in the password slot. Results from the Google picker
 * and from the Facebook SDK both arrive in onActivityResult, told apart by RC_SIGN_IN. blockUI and
 * showUI bracket each network call, and the empty hooks onGoogleEnable and onFacebookEnable run
 * whenever a flow ends, fails or is abandoned.
 */
package com.galtarel.shamir.ui.activities.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.model.objects.facebook.FacebookResponse;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.TokenResponse;
import com.galtarel.shamir.ui.activities.BaseActivity;
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.interfaces.ILoginCallListener;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.KeyboardUtil;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;


public abstract class LaunchBaseActivity extends BaseActivity{

    /**
     * Set on the first onConnected so that the extra onConnected caused by
     * clearDefaultAccountAndReconnect does not clear the account again and open a second picker;
     * clearGoogleAuth resets it.
     */
    private boolean isClearGoogleAccount = false;
    /**
     * A new manager is created on every Facebook attempt, and onActivityResult forwards non-Google
     * results to it only while it is non-null.
     */
    private CallbackManager mCallbackManager;
    /**
     * Built lazily by tryGoogleSignUp and set back to null by clearGoogleAuth after each picker
     * result, so the next attempt builds and connects a fresh client.
     */
    private GoogleApiClient mGoogleApiClient;
    private static final int RC_SIGN_IN = 9001;
    private static final String IS_FROM_LOGIN_FRAGMENT = "isFromLoginFragment";
    /**
     * Remembers which screen started the flow, so the result handlers can choose between the
     * connecting and signing-up messages.
     */
    private boolean isFromLoginFragment;

    /**
     * The first call builds a client that requests profile, email and an ID token for
     * server_client_id, then connects it; the picker opens later from onConnected, not here. If a
     * client is left from an attempt that never produced a result, the picker opens at once.
     * Without Play services the method returns and does nothing.
     */
    protected void tryGoogleSignUp(boolean isFromLoginFragment) {
        if (!isPlayServiceAvailable()) return;
        this.isFromLoginFragment = isFromLoginFragment;
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestEmail()
                    .requestIdToken(getString(R.string.server_client_id))
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            // Clearing the default account makes the picker offer account choice
                            // instead of silently reusing the last account. The flag keeps this
                            // branch to one run per client.
                            if (!isClearGoogleAccount && mGoogleApiClient != null) {
                                mGoogleApiClient.clearDefaultAccountAndReconnect();
                                isClearGoogleAccount = true;
                                startGoogleAuthIntent();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Reconnects after a suspension; once the flag is set, the resulting
                            // onConnected does nothing, so the picker is not opened twice.
                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.connect();
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                            // Only re-enables the Google entry point; no error dialog is shown
                            // when the connection fails.
                            onGoogleEnable();
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            mGoogleApiClient.connect();

        } else {
            startGoogleAuthIntent();
        }


    }

    private void startGoogleAuthIntent() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The extra travels with the picker intent, but handleSignInResult reads the
        // isFromLoginFragment field, not this extra.
        signInIntent.putExtra(IS_FROM_LOGIN_FRAGMENT, isFromLoginFragment);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts the Facebook login and then registers the callback on a fresh CallbackManager. Both
     * steps run synchronously, and the result comes back later through onActivityResult, so the
     * callback is already in place when it arrives.
     */
    protected void tryFacebookSignUp(final boolean isFromLoginFragment) {
        // When the GeneralMethods build check is true, the birthday permission is added; it
        // supplies the birthday that getFacebookUserDetails converts to epoch.
        List<String> permissionNeeds = GeneralMethods.isAfflelouVersion() ?
                Arrays.asList("public_profile", "user_birthday", "email") :
                Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        mCallbackManager = CallbackManager.Factory.create();
        // Callback registration
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                Logger.Log("");
                if (isFromLoginFragment) {
                    blockUI(getString(R.string.connecting));
                } else {
                    blockUI(getString(R.string.signing_up));
                }
                getFacebookUserDetails(loginResult);
            }

            @Override
            public void onCancel() {
                Logger.Log("");
                onFacebookEnable();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.Log("");
                onFacebookEnable();
                if (e != null) {
                    // After an authorization error, any stored access token is logged out so the
                    // next attempt does not start from a stale session.
                    if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    if (e.getMessage() != null) {
                        showErrorDialog(e.getMessage());
                    } else {
                        showErrorDialog();
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Sends an asynchronous Graph "me" request with the login token. If the response has a JSON
     * body, Gson maps it to FacebookResponse and doSignUp runs with type FB. Otherwise the UI is
     * unblocked, the Facebook entry is re-enabled and a generic error is shown.
     */
    protected void getFacebookUserDetails(com.facebook.login.LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Gson gson = new GsonBuilder().create();
                        if (response != null && response.getJSONObject() != null) {
                            FacebookResponse facebookResponse = gson.fromJson(response.getJSONObject().toString(), FacebookResponse.class);
                            Logger.Log("");
                            // Build an address from the name when no email is returned
                            String userEmail = null;
                            // String concatenation turns a missing first or last name into the
                            // text null inside the synthesized address.
                            if (facebookResponse.email == null)
                                userEmail = facebookResponse.first_name + "." + facebookResponse.last_name + "@facebook.com";
                            else
                                userEmail = facebookResponse.email;
                            // The birthday and locale are converted together to an epoch value,
                            // which doSignUp passes on as birthDateEpoch.
                            doSignUp(facebookResponse.id, userEmail, facebookResponse.name, DateHelper.convertFacebookStringDateOfBirthToEpoch(facebookResponse.birthday, facebookResponse.locale), "FB");

                        } else {
                            showUI();
                            onFacebookEnable();
                            showErrorDialog();
                        }
                    }

                });
        Bundle parameters = new Bundle();
        // Only the listed fields come back from the request; this callback reads id, email, name,
        // first_name, last_name, birthday and locale.
        parameters.putString("fields", "id,email,name,link,birthday,first_name,last_name,gender,locale,cover,picture.type(large),age_range");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Overload for providers that give no birth date; it passes -1 as birthDateEpoch.
     */
    protected void doSignUp(final String id, final String email, final String name, final String type) {
        doSignUp(id, email, name, -1L, type);
    }

    /**
     * On success the user always goes to on-boarding, because goToNextActivity receives false. On
     * failure, doLoginCall runs with the provider id as the password and shouldShowBlockUI set to
     * false, since the UI is already blocked; the error is then handled only by the listener
     * below. An invalid token logs the user out.
     */
    protected void doSignUp(final String id, final String email, final String name, final long birthDateEpoch, final String type) {

        if (!isPlayServiceAvailable()) return;
        RequestsManager.getInstance().signUp(this, id, email, name, birthDateEpoch, type, new OnRequestManagerResponseListener<TokenResponse>() {

            @Override
            public void onRequestSucceed(TokenResponse result) {
                showUI();


                goToNextActivity(false);
            }

            @Override
            public void onRequestFailed(String errorMessage) {

                // Sign-up failed: fall back to logging in with the same credentials
                doLoginCall(id, email, false, new ILoginCallListener() {
                    @Override
                    public void onLoginFail(String errorMessage) {
                        // The fallback login also failed. Unblock the UI, close the keyboard and
                        // re-enable both social entries before the error shows; showError
                        // re-enables them again, which is harmless.
                        showUI();
                        hideKeyboard();
                        showError(errorMessage);
                        onGoogleEnable();
                        onFacebookEnable();
                    }
                });

            }

            @Override
            public void onInvalidToken() {
                logout();
            }

        });

    }

    protected void doLoginCall(String password, String email) {
        doLoginCall(password, email, true, null);
    }

    /**
     * Shared by the email login screen and the sign-up fallback. With a null listener, a failure
     * is handled here with showUI and showError. With a listener, the listener gets the failure
     * alone and must unblock the UI itself.
     */
    protected void doLoginCall(String password, String email, boolean shouldShowBlockUI, final ILoginCallListener loginCallListener) {
        //Call isPlayServiceAvailable
        if (!isPlayServiceAvailable()) return;
        KeyboardUtil.hideKeyboard(LaunchBaseActivity.this);
        if (shouldShowBlockUI) {
            blockUI(getString(R.string.connecting));
        }


        RequestsManager.getInstance().login(this, password, email, new OnRequestManagerResponseListener<TokenResponse>() {

            @Override
            public void onRequestSucceed(TokenResponse result) {
                // The server's isOnBoard flag sets the stored questionnaire state and also picks
                // the next screen. The coupon, tutorial and day-one flags are always set to true
                // on a successful login.
                boolean isOnBoard = result.isOnBoard();
                SecurePreferences.getInstance().setQuestiionnaireFilled(isOnBoard);
                SecurePreferences.getInstance().setSignUpCouponFilled(true);
                SecurePreferences.getInstance().setTutorialShown(true);
                SecurePreferences.getInstance().setDayOneShown(true);
                showUI();
                goToNextActivity(isOnBoard);

            }

            @Override
            public void onRequestFailed(String errorMessage) {
                if (loginCallListener != null) {
                    loginCallListener.onLoginFail(errorMessage);
                } else {
                    showUI();
                    showError(errorMessage);
                }
            }

            @Override
            public void onInvalidToken() {
                logout();
            }
        });

    }

    /**
     * true opens MainActivity and false opens OnBoardingActivity. finish() removes this launch
     * screen, so pressing back on the next screen does not return here.
     */
    protected void goToNextActivity(boolean isOnBoard) {

        Intent intent = (isOnBoard ?
                new Intent(LaunchBaseActivity.this, MainActivity.class)
                :
                new Intent(LaunchBaseActivity.this, OnBoardingActivity.class));
        startActivity(intent);
        finish();
    }

    /**
     * Empty by default; it runs after every Google attempt that ends, fails or is cancelled, and
     * in onStop.
     */
    protected void onGoogleEnable() {

    }

    /**
     * Empty by default; it runs after every Facebook attempt that ends, fails or is cancelled, and
     * in onStop.
     */
    protected void onFacebookEnable() {

    }

    /**
     * Re-enables both social entries before the dialog, so every error path that goes through here
     * leaves them usable.
     */
    protected void showError(String errorMessage) {
        onFacebookEnable();
        onGoogleEnable();
        showErrorDialog(errorMessage);

    }

    /**
     * Drops the client first, so the next tryGoogleSignUp builds a new one and clears the default
     * account again. The UI is blocked before success is checked; every failure path then reaches
     * showUI through showGoogleError.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        clearGoogleAuth();
        if (isFromLoginFragment) {
            blockUI(getString(R.string.connecting));
        } else {
            blockUI(getString(R.string.signing_up));
        }
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                String userName = acct.getDisplayName();
                // With no display name, the name becomes given name, a space and family name; a
                // missing part appears as the text null.
                if (userName == null || TextUtils.isEmpty(userName)) {
                    // Fall back to given and family name
                    userName = acct.getGivenName() + " " + acct.getFamilyName();
                }
                doSignUp(acct.getId(), acct.getEmail(), userName, "GOOGLE");
            } else {
                showGoogleError(result);
            }
        } else {
            hideKeyboard();
            showGoogleError(result);
        }
    }

    /**
     * Shows the status message when there is one; otherwise it re-enables both entries and shows a
     * generic dialog. A null result goes to the generic path.
     */
    private void showGoogleError(GoogleSignInResult result) {
        showUI();
        if (result != null && result.getStatus().getStatusMessage() != null) {
            showError(result.getStatus().getStatusMessage());
        } else {
            onFacebookEnable();
            onGoogleEnable();
            showErrorDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                onGoogleEnable();
            }
        } else {
            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(
                        requestCode, resultCode, data);
            }
        }
    }

    private void clearGoogleAuth() {
        mGoogleApiClient = null;
        isClearGoogleAccount = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();

        }
        onGoogleEnable();
        onFacebookEnable();
    }


    /**
     * Joins four strings and takes the span ranges from their lengths. For example, lengths 10,
     * 12, 5 and 14 give terms [10,22) and privacy [27,41). Each range gets a click handler, a font
     * loaded from assets and the cerulean2 color, and updateDrawState turns off the underline. A
     * null TextView is skipped after the text is built.
     */
    protected void setSpannableTermsAndPrivacyText(TextView tv) {
        String sTextBefore = getString(R.string.sign_up_terms_and_policy_text_spannable);
        String sTermsOfUse = getString(R.string.terms_of_use);
        String sTextBetween = getString(R.string.sign_up_terms_and_policy_text_spannable_2);
        String sPrivacyPolicy = getString(R.string.privacy_policy);

        int indexStartOfTermsOdUse = sTextBefore.length();
        int indexEndOfTermsOdUse = sTextBefore.length() + sTermsOfUse.length();

        int indexStartOfPrivacy = sTextBefore.length() + sTermsOfUse.length() + sTextBetween.length();
        int indexEndOfPrivacy = sTextBefore.length() + sTermsOfUse.length() + sTextBetween.length() + sPrivacyPolicy.length();

        // Two separate typeface spans are needed because one span object can sit at only one range
        // of a Spannable; setting the same object again moves it.
        CalligraphyTypefaceSpan termsTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), getString(R.string.avenir_next_lt_pro_demi)));
        CalligraphyTypefaceSpan privacyTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), getString(R.string.avenir_next_lt_pro_demi)));

        String textViewText = sTextBefore + sTermsOfUse + sTextBetween + sPrivacyPolicy;
        SpannableString ss = new SpannableString(textViewText);
        ClickableSpan c1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openTermsOfUserActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
            }

        };

        ss.setSpan(c1, indexStartOfTermsOdUse, indexEndOfTermsOdUse, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(termsTypefaceSpan, indexStartOfTermsOdUse, indexEndOfTermsOdUse, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean2)), indexStartOfTermsOdUse, indexEndOfTermsOdUse, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(privacyTypefaceSpan, indexStartOfPrivacy, indexEndOfPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean2)), indexStartOfPrivacy, indexEndOfPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        ClickableSpan c2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivatePolicyActivity();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        ss.setSpan(c2, indexStartOfPrivacy, indexEndOfPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyTypefaceSpan, indexStartOfPrivacy, indexEndOfPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.cerulean2)), indexStartOfPrivacy, indexEndOfPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (tv != null) {
            tv.setText(ss, TextView.BufferType.SPANNABLE);
            // LinkMovementMethod is what passes taps to the ClickableSpans; without it the links
            // would show but do nothing.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

}
