/*
 * Gives launch screens Google and Facebook sign-in plus server sign-up and login. Account details
 * from either provider go to doSignUp. A failed sign-up falls back to a login call, and every
 * successful token response ends in goToNextActivity, which replaces the current activity. Results
 * from both providers arrive through onActivityResult, split by request code. Subclasses override
 * onFacebookEnable and onGoogleEnable, which run on failure, cancel and stop, so they can
 * re-enable their buttons.
 */
package com.galtarel.shamir.ui.fragments.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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
import com.galtarel.shamir.ui.activities.MainActivity;
import com.galtarel.shamir.ui.activities.launch.OnBoardingActivity;
import com.galtarel.shamir.ui.fragments.BaseFragment;
import com.galtarel.shamir.ui.interfaces.ILoginCallListener;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.KeyboardUtil;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.DateHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class LaunchBaseFragment extends BaseFragment
{

	private static final String IS_FROM_LOGIN_FRAGMENT = "isFromLoginFragment";
	/**
	 * Built lazily in tryGoogleSignUp and set back to null by clearGoogleAuth after each result,
	 * so each completed attempt is followed by a freshly built client.
	 */
	private GoogleApiClient mGoogleApiClient;
	private CallbackManager mCallbackManager;
	/**
	 * Request code that separates the Google sign-in result from results forwarded to the Facebook
	 * callback manager in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Guards onConnected: the first connection clears the default account and starts sign-in,
	 * while the reconnect caused by clearing calls onConnected again and must not open a second
	 * sign-in screen.
	 */
	private boolean isClearGoogleAccount = false;
	/**
	 * Kept so handleSignInResult can pick the progress text after the asynchronous sign-in
	 * returns.
	 */
	private boolean isFromLoginFragment;



	protected void tryGoogleSignUp(boolean isFromLoginFragment)
	{
		// When Play services are unavailable nothing happens, and onGoogleEnable is not called
		// either.
		if (isPlayServiceAvailable())
		{
			this.isFromLoginFragment = isFromLoginFragment;
			// On a first attempt, sign-in starts only from onConnected; with an existing client
			// the intent starts at once.
			if (mGoogleApiClient == null)
			{
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestProfile()
						.requestEmail()
						.requestIdToken(getString(R.string.server_client_id))
						.build();

				mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
						{
							@Override
							public void onConnected(@Nullable Bundle bundle)
							{

								if (!isClearGoogleAccount)
								{
									mGoogleApiClient.clearDefaultAccountAndReconnect();
									isClearGoogleAccount = true;
									startGoogleAuthIntent();
								}
							}

							@Override
							public void onConnectionSuspended(int i)
							{
								if (mGoogleApiClient != null)
								{
									mGoogleApiClient.connect();
								}
							}
						})
						.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
						{
							@Override
							public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
							{
								// A connection failure only re-enables the Google control; no
								// error is shown.
								onGoogleEnable();
							}
						})
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.build();
				mGoogleApiClient.connect();

			}
			else
			{
				startGoogleAuthIntent();
			}
		}
	}

	private void startGoogleAuthIntent()
	{
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		signInIntent.putExtra(IS_FROM_LOGIN_FRAGMENT, isFromLoginFragment);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}


	protected void tryFacebookSignUp(final boolean isFromLoginFragment)
	{
		List<String> permissionNeeds;
		if (GeneralMethods.isAfflelouVersion())
			permissionNeeds = Arrays.asList("public_profile", "user_birthday", "email");
		else
			permissionNeeds = Arrays.asList("public_profile", "email");

		// The callback manager is created and registered after login starts; the result comes back
		// later through onActivityResult, which forwards it to mCallbackManager.
		LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				Logger.Log("");

				if (isFromLoginFragment)
				{
					blockUI(getString(R.string.connecting));
				}
				else
				{
					blockUI(getString(R.string.signing_up));
				}
				getFacebookUserDetails(loginResult);
			}

			@Override
			public void onCancel()
			{
				Logger.Log("");
				onFacebookEnable();
			}



			@Override
			public void onError(FacebookException error)
			{
				Logger.Log("");
				onFacebookEnable();

				if (error != null)
				{
					if (error instanceof FacebookAuthorizationException)
					{
						// On an authorization error any current session is logged out, so the next
						// attempt starts without it.
						if (AccessToken.getCurrentAccessToken() != null)
						{
							LoginManager.getInstance().logOut();
						}
					}

					if (error.getMessage() != null)
					{
						showErrorDialog(error.getMessage());
					}
					else
					{
						showErrorDialog();
					}
				}
				else
				{
					showErrorDialog();
				}
			}

		});


	}

	protected void getFacebookUserDetails(LoginResult loginResult)
	{
		GraphRequest request = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject object, GraphResponse response)
					{

						Gson gson = new GsonBuilder().create();
						// A null response or body unblocks the UI and re-enables Facebook;
						// otherwise sign-up continues with the parsed fields.
						if (response != null && response.getJSONObject() != null)
						{
							FacebookResponse fb = gson.fromJson(response.getJSONObject().toString(), FacebookResponse.class);
							Logger.Log("");
							String email = fb.email;
							long birthEpoch;
							if (fb.email == null)
							{
								email = fb.first_name + "." + fb.last_name + "@facebook.com";
							}

							// Birthday and locale go to DateHelper to produce an epoch; the
							// birthday permission is requested only when GeneralMethods' version
							// check returns true.
							birthEpoch = DateHelper.convertFacebookStringDateOfBirthToEpoch(fb.birthday, fb.locale);

							// The Facebook id is passed as the pass argument of doSignUp.
							doSignUp(fb.id, email, fb.name, birthEpoch, "FB");
						}
						else
						{
							showUI();
							onFacebookEnable();
							showErrorDialog();
						}


					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,email,name,link,birthday,first_name,last_name,gender,locale,cover,picture.type(large),age_range");
		request.setParameters(parameters);

		request.executeAsync();
	}

	protected void doSignUp(String id, String email, String name, String provider)
	{
		// -1 stands in as the birthdate for providers that supply none, as with Google.
		doSignUp(id, email, name, -1L, provider);
	}

	protected void doSignUp(final String pass, final String email, String name, long birthdate, String provider)
	{

		// When isPlayServiceAvailable() returns false no request is sent, and the blocked UI is
		// not lifted here.
		if (isPlayServiceAvailable())
		{
			RequestsManager.getInstance().signUp(getActivity(), pass, email, name, birthdate, provider, new OnRequestManagerResponseListener<TokenResponse>()
			{
				@Override
				public void onRequestSucceed(TokenResponse responseObject)
				{
					showUI();
					goToNextActivity(false);
				}

				@Override
				public void onRequestFailed(String errorCode)
				{
					// If sign-up fails (e.g. the user already exists), try logging in with the same credentials
					doLoginCall(pass, email, false, new ILoginCallListener()
					{
						// Runs only when both sign-up and the login fallback fail; it replaces
						// doLoginCall's own error handling, so both provider controls are also
						// re-enabled.
						@Override
						public void onLoginFail(String errorCode)
						{
							showUI();
							hideKeyboard();
							showError(errorCode);
							onGoogleEnable();
							onFacebookEnable();
						}
					});

				}

				@Override
				public void onInvalidToken()
				{
					logout();
				}
			});

		}
	}

	protected void doLoginCall(String email, String pass)
	{
		// Plain login shows its own progress and displays its own errors.
		doLoginCall(email, pass, true, null);
	}

	protected void doLoginCall(String email, String pass, final boolean isShowProgress, final ILoginCallListener iLoginCallListener)
	{
		if (isPlayServiceAvailable())
		{
			KeyboardUtil.hideKeyboard(getActivity());
			if (isShowProgress)
			{
				blockUI(getString(R.string.connecting));
			}
			RequestsManager.getInstance().login(getActivity(), email, pass, new OnRequestManagerResponseListener<TokenResponse>()
			{
				@Override
				public void onRequestSucceed(TokenResponse responseObject)
				{
					// The server's onboarding flag decides the next screen.
					boolean isOnBoard = responseObject.isOnBoard();
					SecurePreferences.getInstance().setQuestiionnaireFilled(isOnBoard); // the isOnBoard here is the same as the questionnaire filled
					SecurePreferences.getInstance().setSignUpCouponFilled(true);
					// mark the introductory screens as already shown
					SecurePreferences.getInstance().setTutorialShown(true);
					SecurePreferences.getInstance().setDayOneShown(true);

					showUI();
					goToNextActivity(isOnBoard);
				}

				@Override
				public void onRequestFailed(String errorCode)
				{
					if (iLoginCallListener != null)
					{
						iLoginCallListener.onLoginFail(errorCode);
					}
					else
					{
						showUI();
						showError(errorCode);
					}
				}

				@Override
				public void onInvalidToken()
				{
					logout();
				}
			});

		}
	}


	/**
	 * True opens MainActivity and false opens OnBoardingActivity; a sign-up success always passes
	 * false. The current activity is finished, so back does not return to the launch screen.
	 */
	protected void goToNextActivity(boolean isOnBoard)
	{
		Intent intent;
		if (isOnBoard)
		{
			intent = new Intent(getActivity(), MainActivity.class);
		}
		else
		{
			intent = new Intent(getActivity(), OnBoardingActivity.class);
		}
		if (getActivity() != null)
		{
			getActivity().startActivity(intent);
			getActivity().finish();
		}
	}



	protected void showError(String errorCode)
	{
		onFacebookEnable();
		onGoogleEnable();
		showErrorDialog(errorCode);

	}

	protected void onFacebookEnable()
	{
	}

	protected void onGoogleEnable()
	{
	}

	private void handleSignInResult(GoogleSignInResult result)
	{
		// The client is dropped before the result is handled, so the next Google attempt builds a
		// new client and clears the default account again.
		clearGoogleAuth();

		if (isFromLoginFragment)
		{
			blockUI(getString(R.string.connecting));
		}
		else
		{
			blockUI(getString(R.string.signing_up));
		}

		if (result.isSuccess())
		{
			GoogleSignInAccount signInAccount = result.getSignInAccount();
			if (signInAccount != null)
			{

				String nickName = signInAccount.getDisplayName();
				// With no display name, the given and family names are joined with a space; a
				// missing part becomes the text null, e.g. Ann null.
				if (nickName == null || TextUtils.isEmpty(nickName))
				{
					nickName = signInAccount.getGivenName() + " " + signInAccount.getFamilyName();
				}

				doSignUp(signInAccount.getId(), signInAccount.getEmail(), nickName, "GOOGLE");
			}
			else
			{
				showGoogleError(result);
			}
		}
		else
		{
			hideKeyboard();
			showGoogleError(result);
		}
	}

	private void showGoogleError(GoogleSignInResult result)
	{
		showUI();
		// A status message goes through showError, which also re-enables both controls; without
		// one, the same controls are re-enabled and a generic dialog is shown.
		if (result != null && result.getStatus().getStatusMessage() != null)
		{
			showError(result.getStatus().getStatusMessage());
		}
		else
		{
			onFacebookEnable();
			onGoogleEnable();
			showErrorDialog();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN)
		{
			// A cancelled sign-in screen only re-enables the Google control and keeps the client,
			// so the next attempt reuses it and starts the intent directly.
			if (resultCode == Activity.RESULT_OK)
			{
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				handleSignInResult(result);

			}
			else
			{
				onGoogleEnable();
			}
		}
		else
		{
			// Every other request code goes to the Facebook callback manager, which exists only
			// after tryFacebookSignUp has run.
			if (mCallbackManager != null)
			{
				mCallbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void clearGoogleAuth()
	{
		mGoogleApiClient = null;
		isClearGoogleAccount = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Disconnects but keeps the client reference.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			mGoogleApiClient.disconnect();
		}
		// Re-enables both provider controls whenever the fragment stops, whatever stage a sign-in
		// has reached.
		onGoogleEnable();
		onFacebookEnable();
	}

}
