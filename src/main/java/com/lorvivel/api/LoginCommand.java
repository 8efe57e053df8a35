/*
 * Signs the user in with a phone identity and applies the server's answer. The identity comes from
 * intent extras or, for a command restored from JSON, from PhoneIdentity.fromJson; addFieldsToJson
 * writes phone and identifyingToken back. executeOnline sends an authentications request
 * synchronously and passes a successful response to handleLoginResponse, which
 * PhoneConfirmationCommand also uses. The login state then decides whether user data is saved or
 * the next verification step is broadcast.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.LoginState;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommand extends ServiceCommand {

	/**
	 * Stays null when the intent carries neither a token nor a phone number. addFieldsToJson
	 * dereferences it, so it must be set before the command is persisted.
	 */
	private PhoneIdentity identity;

	public LoginCommand(Context context, Intent intent) {
		super(context, intent);
		// The token wins when both extras are present; the phone number is still passed as the
		// second argument.
		if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"))) {
			//If token exists we will not use the given phone number and login using the token
			identity = new PhoneIdentity(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN"),
					intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
		} else if (!TextUtils.isEmpty(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"))) {
			identity = new PhoneIdentity(intent.getStringExtra("com.lorvivel.android.EXTRA_PHONE_NUMBER"));
		}
	}

	public LoginCommand(Context context, JSONObject request) {
		super(context, request);
		identity = PhoneIdentity.fromJson(request);
	}

	@Override
	public void executeOnline() {
		ApiRequestContext requestContext = new ApiRequestContext(context, ServerConfig
				.getApiServer(context), 1, null);
		AuthenticationsRequest request = new AuthenticationsRequest(requestContext, identity);
		JSONObject response = request.sendSync();
		// Success means status_code 200 or 201, or a status of "success" (see isSuccessResponse).
		// Failures are logged but not re-enqueued here.
		if (response != null && isSuccessResponse(response)) {
			//Handle login response
			com.lorvivel.networkproxy.data.response.LoginResponse loginResponse = com.lorvivel.networkproxy.data.response.LoginResponse
					.fromJson(response);
			Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
					Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "SUCCESS");
			handleLoginResponse(loginResponse);

		} else {
			Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
					Logger.Type.CALLBACK, "LoginCommand", "executeOnline()", "FAILED");
		}
	}

	/**
	 * The argument must be a LoginResponse, since it is cast without a check. Login states other
	 * than the three handled below do nothing.
	 */
	protected void handleLoginResponse(BaseResponseData baseResponseData) {
		com.lorvivel.networkproxy.data.response.LoginResponse loginResponse = (com.lorvivel.networkproxy
				.data.response.LoginResponse) baseResponseData;
		if (loginResponse.loginState == LoginState.Normal) {
			//normal account status, send user data broadcast
			String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
			SimpleDateFormat sdf;
			String userCreatedString = loginResponse.userCreated;
			// A trailing "Z" is cut from both the value and the pattern, because the pattern
			// letter Z reads a numeric offset such as +0000 rather than a literal Z. Without an
			// offset, the value is parsed in UTC, which the trailing Z denotes.
			if (userCreatedString
					.endsWith("Z")) {
				userCreatedString = userCreatedString
						.substring(0,
								userCreatedString
										.length() - 1);
				sdf = new SimpleDateFormat(
						dateFormat
								.substring(
										0,
										dateFormat
												.length() - 1));
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			} else {
				sdf = new SimpleDateFormat(
						dateFormat);
			}
			Date parsedUserCreatedDate = null;
			try {
				parsedUserCreatedDate = sdf
						.parse(userCreatedString);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Stored as epoch milliseconds; a date that doesn't parse is not stored.
			if (parsedUserCreatedDate != null) {
				settings.setUserCreatedDate(parsedUserCreatedDate
						.getTime());
				long userCreatedMillis = parsedUserCreatedDate
						.getTime();
			}

			// These are stored even when the creation date failed to parse.
			settings.setUserEmail(loginResponse.email);
			settings.setUserName(loginResponse.name);
			settings.setAccessToken(loginResponse.accessToken);
			settings.setLorvivelId(loginResponse.lorvivelId);

			Intent userDataUpdatedIntent = new Intent(
					"com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE");
			userDataUpdatedIntent.putExtra(
					Consts.extraType,
					"native");
			context.sendBroadcast(userDataUpdatedIntent);
		} else if (loginResponse.loginState == LoginState.IdentifyPhone) {
			//requested to send verification code to phone.
			Intent userDataUpdatedIntent = new Intent(
					"com.lorvivel.android.ACTION_AUTHENTICATION_PHONE");
			// Uses the same extra key that the intent constructor reads, so a receiver can pass
			// the token back in a new login intent.
			userDataUpdatedIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_IDENTIFYING_TOKEN", loginResponse.identifyingToken);
			context.sendBroadcast(userDataUpdatedIntent);
		} else if (loginResponse.loginState == LoginState.PhoneConfirmation) {
			// code sent to register user with phone.
			Intent userDataUpdatedIntent = new Intent("com.lorvivel.android.ACTION_AUTHENTICATION_CONFIRMATION");
			// The confirmation token goes out under the key that PhoneConfirmationCommand reads
			// from its intent.
			userDataUpdatedIntent.putExtra("com.lorvivel.android.EXTRA_PHONE_CONFIRMATION_TOKEN", loginResponse.confirmationToken);
			context.sendBroadcast(userDataUpdatedIntent);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {
		json.put("phone", identity.getPhone());
		json.put("identifyingToken", identity.getIdentifyingToken());
	}

	@Override
	public boolean requiresNetwork() {
		return true;
	}

	@Override
	public boolean isOfflineCommand() {
		return false;
	}

	@Override
	public boolean isRetryable() {
		// Returns true; PhoneConfirmationCommand inherits this answer.
		return true;
	}
}
