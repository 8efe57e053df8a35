/*
 * Keeps one process-wide SDK client behind a lazily created singleton and runs two sign-in paths
 * on it. The phone path clears the current SDK identity and then authenticates. The anonymous path
 * stores the caller's callback in a field, runs forgetMe, authenticates with the Firebase token
 * and saves the returned user id. It then waits on a registered state listener, which stores the
 * access token and posts the details through RequestsManager; that request's result ends the flow.
 * initLorvivelConnection must run before either path can do anything.
 */
package com.galtarel.shamir.services.lorvivel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvivel.resources.authentication.AnonymousAuthenticateCallBack;
import com.lorvivel.resources.authentication.AnonymousAuthenticateData;
import com.lorvivel.resources.authentication.AnonymousAuthenticationStateListener;
import com.lorvivel.resources.authentication.AuthenticateCallback;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sdk.object.AnonymousAuthenticationRequest;
import com.lorvivel.sdk.object.AuthenticationRequest;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;
import com.lorvivel.standalonesdk.service.LorvivelApiClient;
import com.lorvivel.standalonesdk.util.SDKUtils;
import com.galtarel.shamir.R;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.network.responses.GetUserCodeResponse;
import com.galtarel.shamir.ui.interfaces.ILorvivelAnonymousFlowCallback;
import com.galtarel.shamir.ui.interfaces.ILorvivelCallback;
import com.galtarel.shamir.utils.Logger;
import com.galtarel.shamir.utils.SecurePreferences;

/**
 * Lazily created holder for the SDK client and the anonymous-flow callback. Until
 * initLorvivelConnection runs, the client is null and the calls below either do nothing or report
 * failure.
 */
public class LorvivelManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static LorvivelManager sInstance;
	private LorvivelApiClient mLorvivelApiClient;

	/**
	 * Set by anonymousAuthenticationFlow and read by each later step of that flow:
	 * continueAfterForgetMe, the state listener and sendLorvivelDataToWs. Starting a new flow
	 * replaces it, so any results still pending from an earlier flow reach the newer callback.
	 */
	private ILorvivelAnonymousFlowCallback mAnonymousFlowCallback = null;

	public static LorvivelManager getInstance() {
		if (sInstance == null)
			sInstance = new LorvivelManager();

		return sInstance;
	}

	public LorvivelApiClient getClient() {
		return mLorvivelApiClient;
	}

	/**
	 * Replaces any existing client with the one LorvivelApiClient.getClient returns for two string
	 * resources, then calls startLorvivelForeground(true) on it.
	 */
	public void initLorvivelConnection(Context context) {
		mLorvivelApiClient = LorvivelApiClient.getClient(context, context.getResources().getString(R.string.lorvivel_app_uid), context.getResources().getString(R.string.lorvivel_app_secret));
		mLorvivelApiClient.startLorvivelForeground(true);
	}

	/**
	 * Authentication starts only inside forgetMe's completion handler, so it runs after the SDK
	 * has reported back. When the client is null nothing is sent and the callback is never called.
	 */
	public void authenticateWithLorvivel(Activity context, @NonNull String phone, final ILorvivelCallback callback) {
		final AuthenticationRequest request = new AuthenticationRequest();
		request.setPhone(phone);

		if (mLorvivelApiClient != null) {
			mLorvivelApiClient.forgetMe(context, false, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					//make new authentication request
					mLorvivelApiClient.authenticate(request, new AuthenticateCallback() {

						@Override
						public void onFailure(int code) {
							if (callback != null)
								callback.onError(code);
							Log.e(getClass().getSimpleName(), "Failed to authenticate with lorvivel. Reason : " + SDKUtils.errorCodeToString(code));
						}

						@Override
						public void onSuccess(AuthenticateData data) {
							Log.i(getClass().getSimpleName(), "Successfully authenticate with lorvivel.");
							if (callback != null) {
								callback.onSuccess(data);
							}
						}
					});
					// Returning true tells the Handler that this message has been handled.
					return true;
				}
			});
		}
	}

	public void disconnect() {
		if (mLorvivelApiClient != null)
			mLorvivelApiClient.disconnect();
	}

	/**
	 * The callback fires in both branches. In the first branch it fires right after the SDK
	 * forgetMe call returns, because that call gets no handler to wait on. The SDK call is made
	 * only when a client exists and reports a signed-in user.
	 */
	public void forgetMe(@NonNull Activity context, final IForgetMeCallback callback) {
		if (mLorvivelApiClient != null && mLorvivelApiClient.isLoggedIn()) {
			mLorvivelApiClient.forgetMe(null, false, null);
			if (callback != null)
				callback.onForgetMe();
		} else {
			if (callback != null)
				callback.onForgetMe();
		}
	}

	/**
	 * Passes a null callback, so nobody is notified when the identity is cleared.
	 */
	public void forgetMe(@NonNull Activity context) {
		forgetMe(context, null);
	}

	/**
	 * forgetMe calls its callback synchronously, so continueAfterForgetMe runs before this method
	 * returns.
	 */
	public void anonymousAuthenticationFlow(Activity activity, ILorvivelAnonymousFlowCallback callback) {

		mAnonymousFlowCallback = callback;

		forgetMe(activity, new IForgetMeCallback() {
			@Override
			public void onForgetMe() {
				continueAfterForgetMe();
			}
		});
	}

	/**
	 * Fails the flow at once when there is no client. A successful authenticate does not end the
	 * flow; it saves the user id and hands control to silentStateListener, which decides the
	 * outcome.
	 */
	private void continueAfterForgetMe() {
		if (mLorvivelApiClient == null) {
			if (mAnonymousFlowCallback != null)
				mAnonymousFlowCallback.onFailedLorvivelFlow();
			return;
		}

		String fcm = FirebaseInstanceId.getInstance().getToken();
		AnonymousAuthenticationRequest request = new AnonymousAuthenticationRequest(fcm);
		mLorvivelApiClient.authenticate(request, new AnonymousAuthenticateCallBack() {

			@Override
			public void onFailure(int code) {
				Log.e(getClass().getSimpleName(), "Failed to authenticate with lorvivel. Reason : " + SDKUtils.errorCodeToString(code));
				if (mAnonymousFlowCallback != null) {
					mAnonymousFlowCallback.onFailedLorvivelFlow();
				}
			}

			@Override
			public void onSuccess(AnonymousAuthenticateData data) {
				Log.i(getClass().getSimpleName(), "Successfully requested authentication with lorvivel. " + "LorvivelUserId = " + data.getLorvivelUserId());

				SecurePreferences.getInstance().setLorvivelUserId(data.getLorvivelUserId());
				// Registered only after the user id is saved, so the AuthenticatedAnonymously
				// branch always runs with the id already stored.
				mLorvivelApiClient.registerAuthStateListener(silentStateListener);
			}
		});
	}

	/**
	 * Takes no data of its own and passes only a listener to RequestsManager. Success marks the
	 * details as sent and reports onSuccessLorvivelFlow. Both a failure and an invalid-token reply
	 * report onFailedLorvivelFlow.
	 */
	public void sendLorvivelDataToWs() {
		RequestsManager.getInstance().setLorvivelAnonymousUserDetails(new OnRequestManagerResponseListener<GetUserCodeResponse>() {
			@Override
			public void onRequestSucceed(GetUserCodeResponse response) {
				// The flag is set before the callback fires, so the callback already sees it set.
				SecurePreferences.getInstance().setLorvivelUserDetailsSent(true);
				Logger.Log("");
				if (mAnonymousFlowCallback != null) {
					mAnonymousFlowCallback.onSuccessLorvivelFlow();
				}
			}

			@Override
			public void onRequestFailed(String errorMessage) {
				Logger.Log("");
				if (mAnonymousFlowCallback != null) {
					mAnonymousFlowCallback.onFailedLorvivelFlow();
				}
			}

			@Override
			public void onInvalidToken() {
				Logger.Log("");
				if (mAnonymousFlowCallback != null) {
					mAnonymousFlowCallback.onFailedLorvivelFlow();
				}
			}
		});
	}

	/**
	 * Turns SDK auth states into the end of the anonymous flow. AuthenticatedAnonymously continues
	 * to the server update. AccessTokenRequested is skipped. NotAuthenticated and
	 * FailedReceivingAccessToken unregister the listener and report failure. Any other state also
	 * reports failure but leaves the listener registered.
	 */
	private AnonymousAuthenticationStateListener silentStateListener = new AnonymousAuthenticationStateListener() {
		@Override
		public void onStateChanged(AuthenticationState lorvivelAuthState) {
			switch (lorvivelAuthState) {

				// The access token is stored before sendLorvivelDataToWs runs. The listener is then
				// removed, so later state changes are not handled here.
				case AuthenticatedAnonymously: {
					subscribeToEvents();
					//update server when access token is provided
					SecurePreferences.getInstance().setLorvivelUserAccessToken(mLorvivelApiClient.getUserAccessToken());

					sendLorvivelDataToWs();

					mLorvivelApiClient.unregisterAuthStateListener();
				}
				break;

				case NotAuthenticated: {
					if (mAnonymousFlowCallback != null) {
						mAnonymousFlowCallback.onFailedLorvivelFlow();
					}
				}
				// falls through: the listener is unregistered as well
				case FailedReceivingAccessToken: {
					mLorvivelApiClient.unregisterAuthStateListener();
					if (mAnonymousFlowCallback != null) {
						mAnonymousFlowCallback.onFailedLorvivelFlow();
					}
				}
				break;
				// Intermediate state: nothing is reported and the listener stays registered, so
				// the next state still arrives here.
				case AccessTokenRequested: {
				}
				break;

				// Reports failure without unregistering, so a later AuthenticatedAnonymously can
				// still finish the flow.
				default: {
					if (mAnonymousFlowCallback != null) {
						mAnonymousFlowCallback.onFailedLorvivelFlow();
					}
				}
				break;
			}
		}
	};

	/**
	 * Both outcomes only log; neither one reaches the anonymous-flow callback.
	 */
	private SubscriptionRequestCallbacks mSubscribeRequest = new SubscriptionRequestCallbacks() {

		@Override
		public void onSuccess(String eventSpecification, Bundle bundle, String lorvivelEvent) {
			Logger.Log("");
		}

		@Override
		public void onFailure(String s, Bundle bundle, int i) {
			Logger.Log("");
		}
	};

	private void subscribeToEvents() {
	}

	/**
	 * Lets forgetMe notify its caller whether or not the SDK call was made.
	 */
	private interface IForgetMeCallback {
		void onForgetMe();
	}
}
