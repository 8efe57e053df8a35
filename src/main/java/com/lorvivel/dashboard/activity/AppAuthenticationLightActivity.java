/*
 * Runs a dialog-driven phone-number login for a client app and reports the outcome as both a
 * broadcast and an Activity result. onCreate builds one dialog, then fetchAppMetadata requests the
 * app's public record, and fetchPermissions loads its permissions and checks the package name.
 * authenticate then sends the phone number. The server either returns tokens at once or returns a
 * confirmation token, which switches the same dialog into SMS-code mode so submitSmsCode can send
 * the code. finishAuthentication stores the tokens and starts a service command. Success ends in
 * sendAuthenticateSuccess once a matching event broadcast arrives; every failure ends in
 * finishWithFailure.
 */
package com.lorvivel.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.AnalyticsTracker;
import com.lorvivel.android.utils.LocationHelper;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.dashboard.view.widget.RobotoLightTextView;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.networkproxy.data.response.ApplicationResponseData;
import com.lorvivel.networkproxy.data.response.UsersResponseData;
import com.lorvivel.resources.authentication.AuthenticateData;
import com.lorvivel.sdk.callbacks.GetPermissionsRequestCallbacks;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.api.GetPermissionsRequestExecutor;
import com.lorvivel.api.ServerConfig;
import com.lorvivel.api.AuthorizationBody;
import com.lorvivel.api.PhoneConfirmationV11Data;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.AuthResultCallback;
import com.lorvivel.api.ApiRequestContext;
import com.lorvivel.api.PublicApplicationRequest;
import com.lorvivel.api.UsersRequest;
import com.lorvivel.api.PhoneConfirmationV11Request;
import com.lorvivel.api.LorvivelManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AppAuthenticationLightActivity extends Activity {

	/**
	 * Taken from the launching Intent; identifies the client app in the metadata request, the
	 * token lookup and the permissions refresh.
	 */
	private String appId;

	// View
	private ProgressBar progressBar;
	private EditText phoneNumberField;
	private TextInputLayout phoneInputLayout;
	private TextSwitcher codeSwitcher;
	private AlertDialog dialog;

	/**
	 * Confirmation token from a successful UsersRequest; it stays null until then. The SMS
	 * receiver uses null to decide whether to submit a code now or buffer it.
	 */
	private String authToken = null;
	/**
	 * Set when an SMS code arrives before authToken exists; authenticate's success path consumes
	 * smsAutoCode and clears this flag.
	 */
	private boolean smsAutoReceived;
	private String smsAutoCode;

	// Data
	private ArrayList<Permission> permissions;
	/**
	 * Built only after both metadata and permissions load. finishAuthentication,
	 * sendAuthenticateSuccess and the permission callback read it, and the event receiver ignores
	 * events while it is null.
	 */
	private AuthorizedAppData authorizedApp;

	/**
	 * Requires both the app id and phone number extras, otherwise it logs and finishes without a
	 * result. Any exception during setup also just finishes, without the failure broadcast that
	 * finishWithFailure sends.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("com.lorvivel.android.EXTRA_APP_ID") && intent.hasExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER")) {
			appId = intent.getExtras().getString("com.lorvivel.android.EXTRA_APP_ID");

			// Must run before any use of phoneNumberField or phoneInputLayout below, because
			// buildDialog is what assigns these views.
			buildDialog();

			String phoneNumberFromUser = getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");

			// An injected number is kept only if it passes isGlobalPhoneNumber; otherwise the
			// field stays empty and the user is prompted instead.
			if (!TextUtils.isEmpty(phoneNumberFromUser) && android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(phoneNumberFromUser)) {
				phoneNumberField.setText(phoneNumberFromUser);
			}

			// Register to the service events
			IntentFilter intentFilter = new IntentFilter(new IntentFilter("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE"));
			// One receiver handles both actions, but only the event-definition action triggers any
			// work.
			intentFilter.addAction("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE");
			// These actions come from this app's own commands.
			LorvivelUtils.registerAppReceiver(this, authActionReceiver, intentFilter);

			// Asynchronous; the permission list and authorizedApp exist only after both of its
			// chained callbacks succeed.
			fetchAppMetadata();
			// Automatic SMS reading needs Telephony.Sms.Intents, which is only available from
			// KitKat on, and the RECEIVE_SMS grant. Without either, the user types the code by
			// hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager
							.PERMISSION_GRANTED) {
				registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			}

			// With an injected number no dialog is shown yet; fetchPermissions starts
			// authentication itself, and the dialog first appears in SMS-code mode.
			if (!TextUtils.isEmpty(phoneNumberField.getText())) {// Injected phone number
				logStep("Start authentication process by phone injection");
			} else {
				logStep("Start authentication process with phone by user");
				showPhoneDialog();
			}
		} else {
				Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type
								.EXCEPTION, AppAuthenticationLightActivity.class.getSimpleName(), "onCreate()", "Malformed Intent");
				finish();
			}
		} catch (Exception e) {
			Log.e(AppAuthenticationLightActivity.class.getSimpleName(), e.toString());
			finish();
		}
	}

	/**
	 * Each unregister sits in its own try block because the SMS receiver may never have been
	 * registered (pre-KitKat), and unregistering an unknown receiver throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			dialog.dismiss();
			unregisterReceiver(authActionReceiver);
		} catch (Exception e) {

		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager
				.PERMISSION_GRANTED) {
			try {
				unregisterReceiver(smsReceiver);
			} catch (Exception e) {

			}
		}


	}

	/**
	 * Completes the flow: sendAuthenticateSuccess runs only when the event names the package of
	 * the app being authenticated, so events for other apps are ignored.
	 */
	private BroadcastReceiver authActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.lorvivel.android.ACTION_EVENT_DEFINITION_DONE") && authorizedApp != null && authorizedApp.mPackageName.equals(intent.getStringExtra("com.lorvivel.android.EXTRA_PACKAGE"))) {
				sendAuthenticateSuccess();
			}
		}
	};

	/**
	 * Pulls a four-digit code from incoming SMS. It either submits the code through the normal
	 * code path or stores it until the confirmation token exists.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();

			if ("android.provider.Telephony.SMS_RECEIVED".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				String code = "";
				// Every message part that yields exactly four digits is handled; the code is
				// written into the shared input field before submitting, because submitSmsCode
				// reads it from there.
				for (SmsMessage message : smsMessages) {
					code = extractCode(message.getMessageBody());
					if (!TextUtils.isEmpty(code) && code.length() == 4) {
						logStep("Receive sms automatically");
						// Submit now if the code was already requested, otherwise once the request returns
						if (authToken != null) {
							phoneNumberField.setText(code);
							submitSmsCode();
						} else {
							smsAutoCode = code;
							smsAutoReceived = true;
						}
					}
				}
			}
		}

		// Returns all digits of a body that mentions "lorvivel" in any letter case. For example,
		// "Lorvivel code: 12-34" gives "1234", while "Lorvivel code 1234 valid 10 min" gives
		// "123410" and is then rejected by the length check.
		private String extractCode(String body) {
			if (body == null || body.length() == 0 || !body.toLowerCase().contains("lorvivel")) {
				return "";
			}
			return body.replaceAll("[^0-9]+", "");
		}
	};

	// Get metadata on the app and then its permissions
	private void fetchAppMetadata() {
			final Context context = AppAuthenticationLightActivity.this;
			ApiRequestContext apiRequestContext = new ApiRequestContext(context, ServerConfig.getApiServer(getApplicationContext()),
				0, new AuthResultCallback() {
			@Override
			public void onResultSuccess(BaseResponseData result, Object callbackData) {
				Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "getAppMetadata()", "SUCCESS");
				fetchPermissions((ApplicationResponseData) result);
			}

			@Override
			public void onResultError(String errorMessage, Object callbackData) {
				// didn't get app metadata
				Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "getAppMetadata()", "FAILED: " + errorMessage);
				// Failure code 2 is shared with the permissions failure and with an incomplete
				// server reply.
				finishWithFailure(2);
			}
		});
		// execute request
		new PublicApplicationRequest(apiRequestContext, appId).send();
	}

	/**
	 * Second step of the setup chain. It stores the permissions, builds and saves authorizedApp,
	 * then checks that the running package is the one registered for the app.
	 */
	private void fetchPermissions(final ApplicationResponseData metadata) {
		new GetPermissionsRequestExecutor(this).getPermissions(getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID"), new GetPermissionsRequestCallbacks() {
			@Override
			public void onSuccess(List<Permission> permissionsArrayList) throws RemoteException {
				// Copied into a field because authenticate and sendAuthenticateSuccess read the
				// list later.
				permissions = new ArrayList<>(permissionsArrayList);
				authorizedApp = new AuthorizedAppData(metadata.name, appId, metadata.imageUrl,
						metadata.getPackageName(), metadata.getDescription(), metadata.category);

				AuthorizedAppsTableHandler.getInstance().save(AppAuthenticationLightActivity.this, authorizedApp);
				// The check passes when the running package equals the registered one, or when the
				// host package is "com.lorvivel.weave".
				if (getPackageName().equals(metadata.getPackageName()) || "com.lorvivel.weave".equals(getPackageName()) /* package name matches the registered one */) {
					// Re-enables the dialog controls that showPhoneDialog disabled, so the user
					// can only submit once permissions are loaded.
					setLoading(false);
					if (!TextUtils.isEmpty(phoneNumberField.getText())) {
						authenticate("Authorize from phone injection");
					}
				} else { // Package name does not match actual package name
					Log.e("Acme", "Can't authenticate with Acme since the current package name : '" + getPackageName() + "' does NOT match the package you've specified on the acme dev site : '" + metadata.getPackageName() + "'." +
							"    Go to https://dev.acme.example/console/apps, to your application," +
							" and change 'Application Package Name' under 'TECH INFO' to : '" + getPackageName() + "'");
					finishWithFailure(6);
				}
			}

			@Override
			public void onFailure(Bundle errorBundle, int errorCode) throws RemoteException {
				// didn't get permission list
				logStep("Failed to finished authentication for a new user");
				finishWithFailure(2);
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
	}

	/**
	 * Sends the phone number together with device id, time zone, app credentials, permissions and
	 * device details. The reply decides between the SMS-code step, immediate completion and
	 * failure.
	 */
	private void authenticate(String desc) {
		if (TextUtils.isEmpty(phoneNumberField.getText())) {
			phoneInputLayout.setError(getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
			return;
		}

		logStep(desc);

		phoneInputLayout.setError(null);
		setLoading(true);

		// ANDROID_ID is read fresh for each request and sent as the device identifier.
		String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		AuthorizationBody authBody = new AuthorizationBody(deviceId, phoneNumberField.getText().toString(), TimeZone.getDefault().getID(),
				getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_ID"), getIntent().getExtras().getString("com.lorvivel.android.EXTRA_APP_SECRET"),
				Permission.getPermissionArrayForAuthentication(permissions), NetworkUtils.createDeviceEntity(AppAuthenticationLightActivity.this));

		ApiRequestContext apiRequestContext = new ApiRequestContext(AppAuthenticationLightActivity.this, ServerConfig.getApiServer(getApplicationContext()),
				1, new AuthResultCallback() {
			@Override
			public void onResultSuccess(BaseResponseData result, Object callbackData) {
				Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "authenticate()", "SUCCESS");
				UsersResponseData usersResult = (UsersResponseData) result;

				// A non-empty token means the server wants SMS confirmation; this branch is
				// checked before the direct-token branch.
				if (!TextUtils.isEmpty(usersResult.token)) {
					// phone has to be confirmed with the sms code
					authToken = usersResult.token;
					showSmsCodeDialog();
					// Handles a code that the SMS receiver caught before this reply arrived. The
					// dialog must already be in code mode, because submitSmsCode reads the field
					// that showSmsCodeDialog just reset.
					if (smsAutoReceived) {
						phoneNumberField.setText(smsAutoCode);
						submitSmsCode();
						smsAutoReceived = false;
					}
				} else if (!TextUtils.isEmpty(usersResult.accessToken) && !TextUtils.isEmpty(usersResult.sdkToken)) {
					// tokens received directly
					logStep("Successfully finished authentication for a new user");
					finishAuthentication(usersResult.accessToken, usersResult.sdkToken);
					if (!TextUtils.isEmpty(usersResult.lorvivelId)) {
						SdkPreferences.getInstance(AppAuthenticationLightActivity.this).setLorvivelId(usersResult.lorvivelId);
					}
				} else { // Either token was not received from the server
							// or sdk_token & lorvivel_id not received from the server
					Log.w(getClass()
									.getSimpleName(),
							"server error - didn't receive token and or sdk token, or didn't receive phone confirmation");
					// Reached when there is no confirmation token and either accessToken or
					// sdkToken is empty.
					finishWithFailure(2);
				}
			}

			@Override
			public void onResultError(String errorMessage, Object callbackData) {
				Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "authenticate()", "FAILED: " + errorMessage);
				logStep("Failed to finished authentication for a new user");
				phoneInputLayout.setError(errorMessage);
				setLoading(false);
				// Injected phone number: finish with failure
				String phoneNumberFromUser = getIntent().getExtras().getString("com.lorvivel.android.EXTRA_PHONE_NUMBER");
				// For a user-typed number the error stays in the dialog so it can be retried; an
				// injected number cannot be corrected, so the activity ends with code 14.
				if (!TextUtils.isEmpty(phoneNumberFromUser) && android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(phoneNumberFromUser)) {
					finishWithFailure(14);
				}
			}
		});
		// Send request
		new UsersRequest(apiRequestContext, authBody).send();
	}

	// Submit the sms code and finish authentication
	private void submitSmsCode() {

		// Reads the code from the same field used for the phone number, since showSmsCodeDialog
		// repurposes it. An empty field only sets an error, without sending a request.
		logStep("User pressed authorize from sms code dialog");
		String code = phoneNumberField.getText().toString();
		if (TextUtils.isEmpty(code)) {
			phoneInputLayout.setError(getString(R.string.lorvivel_sdk_phone_code_missing));
			return;
		}
		setLoading(true);
		phoneInputLayout.setError(null);

		// The request carries authToken from authenticate's reply. On error the dialog stays open
		// with the message so the user can retry.
		ApiRequestContext apiRequestContext = new ApiRequestContext(AppAuthenticationLightActivity.this, ServerConfig.getApiServer(getApplicationContext()),
				1, new AuthResultCallback() {
					@Override
					public void onResultSuccess(BaseResponseData result, Object callbackData) {
						Logger.log(getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "sendCodeConfirmation()", "SUCCESS");
						logStep("Successfully finished authentication for an existing user");
						setLoading(false);
						UsersResponseData usersResult = (UsersResponseData) result;
						if (!TextUtils.isEmpty(usersResult.lorvivelId)) {
							SdkPreferences.getInstance(AppAuthenticationLightActivity.this).setLorvivelId(usersResult.lorvivelId);
						}
						finishAuthentication(usersResult.accessToken, usersResult.sdkToken);
					}

					@Override
					public void onResultError(String errorMessage, Object callbackData) {
						Logger.log(getApplicationContext(), Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK, AppAuthenticationLightActivity.class.getSimpleName(), "sendCodeConfirmation()", "FAILED: " + errorMessage);
						logStep("Failed to finished authentication for an existing user");
						setLoading(false);
						phoneInputLayout.setError(errorMessage);
					}

				});
		// Send request
		new PhoneConfirmationV11Request(apiRequestContext, new PhoneConfirmationV11Data(code), authToken).send();
	}

	/**
	 * Only results for request code 1789 are inspected, and only a granted fine-location
	 * permission starts high-accuracy updates and clears its notification. The refresh below runs
	 * for any request code and any answer.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 1789) {
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
					LocationHelper.getInstance().requestLocationUpdate(this, BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
					StateAlertManager.getInstance().removeNotification(this, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
		}
		// Completes the step that finishAuthentication deferred while the permission dialog was
		// shown; it depends on authorizedApp having been set.
		LorvivelManager2.getInstance().resetAndRefresh(getApplicationContext(), authorizedApp.mAppId);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Toggles the spinner together with the input and both dialog buttons. The button checks guard
	 * against getButton returning null before the dialog is first shown.
	 */
	private void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		phoneNumberField.setEnabled(!loading);
		if (dialog != null) {
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				positiveButton.setEnabled(!loading);
			}
			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (negativeButton != null) {
				negativeButton.setEnabled(!loading);
			}
		}
	}

	/**
	 * Inflates the single dialog that serves both the phone step and the code step, and assigns
	 * the view fields every later method uses.
	 */
	private void buildDialog() {
		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(AppAuthenticationLightActivity.this, R.style.LorvivelAlertDialogCustom);
		View view = LayoutInflater.from(AppAuthenticationLightActivity.this).inflate(R.layout.lorvivel_sdk_custom_dialog, null);
		builder.setView(view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		phoneNumberField = (EditText) view.findViewById(R.id.phone_number);
		phoneInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_phone_number);
		codeSwitcher = (TextSwitcher) view.findViewById(R.id.switcher_link);

		codeSwitcher.setInAnimation(AnimationUtils.loadAnimation(AppAuthenticationLightActivity.this, R.anim.lorvivel_sdk_fade_in_long));
		codeSwitcher.setOutAnimation(AnimationUtils.loadAnimation(AppAuthenticationLightActivity.this, R.anim.lorvivel_sdk_fade_out_long));

		codeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				return new RobotoLightTextView(AppAuthenticationLightActivity.this);
			}
		});

		codeSwitcher.setText(getString(R.string.lorvivel_sdk_phone_message, getApplicationInfo().loadLabel(getPackageManager()).toString()));
		// A no-op placeholder: buttons are created with it, and the real View listeners are
		// installed after show() in the show methods.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// Not cancelable, so leaving the dialog goes through the negative button and reports
		// failure code 5.
		builder.setCancelable(false).setPositiveButton(getString(R.string.lorvivel_sdk_link_my_phone), listener)
				.setNegativeButton(getString(R.string.lorvivel_sdk_dialog_cancel), listener);
		dialog = builder.create();
	}

	/**
	 * Shows the phone-entry form and routes both the positive button and the keyboard action to
	 * authenticate.
	 */
	private void showPhoneDialog() {
		TextView title = (TextView) dialog.findViewById(android.R.id.title);
		if (title != null) {
			title.setSingleLine(false);
		}
		// The buttons exist only after show(), so the listener overrides below must come after it.
		// Overriding them on the View also stops the dialog closing on click.
		dialog.show();

		dialog.setTitle(getString(R.string.lorvivel_sdk_link_phone, getApplicationInfo().loadLabel(getPackageManager()).toString()));
		phoneInputLayout.setHint(getString(R.string.lorvivel_sdk_phone));

		// Override onClick listener for positive button
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authenticate("User pressed authorize from phone dialog");
			}
		});
		// Keeps the controls disabled until fetchPermissions finishes and re-enables them, so
		// authenticate never runs without a permission list.
		setLoading(true);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logStep("User pressed cancel from phone dialog");
				finishWithFailure(5);
			}
		});
		phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				authenticate("User pressed authorize from phone dialog");
				return true;
			}
		});
	}

	/**
	 * Switches the shared dialog into code-entry mode. It is called from authenticate once the
	 * confirmation token is stored.
	 */
	private void showSmsCodeDialog() {
		logStep("Show sms code dialog for existing user");
		// A finishing or destroyed activity cannot show a dialog, so the flow ends with code 17
		// instead.
		if (!isFinishing() && !isDestroyed()) {
			dialog.show();
			setLoading(false);

			String phoneNumber = phoneNumberField.getText().toString();
			// Masks the number down to its last four characters; "+15551234567" becomes
			// "*****4567".
			String htmlText = getString(R.string.lorvivel_sdk_phone_sent1) + " <b>*****" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()) + "</b>. " + getString
					(R.string.lorvivel_sdk_phone_sent3);

			codeSwitcher.setText(Html.fromHtml(htmlText));
			// Clears the phone number and limits the field to four numeric characters, matching
			// the length the SMS receiver accepts.
			phoneNumberField.setText(null);
			phoneNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			phoneNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
			phoneInputLayout.clearFocus();
			phoneInputLayout.setHint(getString(R.string.lorvivel_sdk_code_from_sms_hint));
			dialog.setTitle(getString(R.string.lorvivel_sdk_verify_title));
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			button.setText(getString(R.string.lorvivel_sdk_verify));

			// Override onClick listener for positive button
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitSmsCode();
				}
			});
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logStep("User pressed cancel from sms code dialog");
					finishWithFailure(5);
				}
			});
			phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					submitSmsCode();
					return true;
				}
			});
		} else {
			finishWithFailure(17);
		}
	}

	// Save auth token and sdk token and finish authentication
	private void finishAuthentication(final String accessToken, String sdkToken) {
		// The sdk token is stored as the SDK access token, while the per-app access token is
		// stored under the app id key, which is where sendAuthenticateSuccess reads it back.
		SdkPreferences.getInstance(getApplicationContext()).setAccessToken(sdkToken);
		SdkPreferences.getInstance(getApplicationContext()).putString(authorizedApp.mAppId, accessToken);
		setLoading(true);

		// Starts the service with command 51; completion then relies on the event-definition
		// broadcast that authActionReceiver listens for.
		Intent intent = new Intent(this, CommandService.class);
		intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 51);
		startService(intent);

		// When the permission dialog opens, the refresh waits for onRequestPermissionsResult;
		// otherwise it runs here at once.
		if (!StateAlertManager.getInstance().openPermissionDialog(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {

			LorvivelManager2.getInstance().resetAndRefresh(getApplicationContext(), authorizedApp.mAppId);
		}
	}

	/**
	 * Sends the success result. It reads the access token from preferences under the app id, so
	 * finishAuthentication must have run first, and it needs the permissions list to be non-null.
	 */
	public void sendAuthenticateSuccess() {

		ArrayList<String> permissionJsonsArrayList = new ArrayList<String>();
		for (int i = 0; i < permissions.size(); i++) {
			permissionJsonsArrayList.add(permissions.get(i).toJson().toString());
		}

		// Each permission is serialised to a JSON string so the list can travel inside
		// AuthenticateData.
		final AuthenticateData authenticateData = new AuthenticateData(SdkPreferences.getInstance(this).getString(authorizedApp
				.mAppId), SdkPreferences.getInstance(this).getLorvivelId(), permissionJsonsArrayList);
		// Limited to this app's own package with setPackage; the data object is attached whole.
		Intent internalBroadCastIntent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
		internalBroadCastIntent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", authenticateData);
		internalBroadCastIntent.setPackage(getPackageName());
		sendBroadcast(internalBroadCastIntent);

		// The Activity result carries only the token and user id as plain extras, with a component
		// naming LorvivelReceiver.
		final Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL");
		intent.putExtra("com.lorvivel.android.EXTRA_TOKEN", authenticateData.getAccessToken());
		intent.putExtra("com.lorvivel.android.EXTRA_USER_LORVIVEL_ID", authenticateData.getLorvivelUserId());
		intent.setComponent(new ComponentName(this, com.lorvivel.android.receiver.LorvivelReceiver.class));

		SdkPreferences.getInstance(this).setLoginTime(System.currentTimeMillis());

		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * The error code goes out both as the int extra of a failure broadcast and as the Activity
	 * result code, so callers read the same value either way.
	 */
	public void finishWithFailure(int errorCode) {
		final Intent intent = new Intent("com.lorvivel.android.SDK_AUTHENTICATE_FAILED");
		intent.putExtra("com.lorvivel.android.SDK_AUTHENTICATE_DATA", errorCode);
		sendBroadcast(intent);

		setResult(errorCode);
		this.finish();
	}

	/**
	 * Every step is tracked with the same fixed label, so flow events can be grouped under it.
	 */
	private void logStep(String action) {
		AnalyticsTracker.getInstance().trackEvent(this, action,
				"Authentication Version5");
	}
}
