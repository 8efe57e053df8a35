/*
 * Registers this device's push registration id with the API server for the signed-in user.
 * executeOnline does nothing unless the user is registered and the app that asked for registration
 * is the one running the code. It then makes one blocking request, records the id as synced on
 * success and re-enqueues the command on failure. sendRegistration is the entry point, and it
 * routes the work through CommandService.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.GcmRegistrar;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register gcm key to lorvivel's server.
 * 
 */
public class SendPushRegistrationIdCommand extends ServiceCommand {

	/**
	 * Kept in JSON as registrationId, and saved through GcmRegistrar once the server accepts it.
	 */
	private String registrationId;
	/**
	 * Package name of the app that requested registration; it is checked against the running
	 * package.
	 */
	private String authorizedApp;

	public SendPushRegistrationIdCommand(Context context, Intent intent) {
		super(context, intent);
		registrationId = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
		authorizedApp = intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP");
	}

	public SendPushRegistrationIdCommand(Context context, JSONObject request) {
		super(context, request);
		registrationId = request.optString("registrationId");
		// optString turns a missing key into an empty string. That never equals a package name, so
		// such a restored command stops at the package check.
		authorizedApp = request.optString("registeredApplicationPackage");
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
	public void executeOnline() {
		// Without a registered user nothing is sent and nothing is queued.
		if (!LorvivelUtils.isRegistered(context)) {
			Log.i(getClass().getSimpleName(), "User is not logged in , can't register device to fcm.");
			return;
		}

		// A null authorizedApp also fails this check, since equals(null) is false.
		if (!context.getPackageName().equals(authorizedApp)) {
			Log.i(getClass().getSimpleName(), "Trying to register device with fcm, with an app(" +
					authorizedApp + ") that didn't requested it, will not run on this application's" +
					" context(" + context.getPackageName() + ")");
			return;
		}

		// ANDROID_ID becomes the device_identifier query parameter.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		final String applicationName = LorvivelManager2.getInstance().getAppName(context);

		// The app name is percent-encoded, so "My App" becomes "My%20App".
		String urlString = ServerConfig.getApiServer(getContext()) + "api/users/register_device?"
				+ "device_type=android" + "&device_identifier=" + deviceId + "&registration_code="
				+ registrationId + "&application=" + Uri.encode(applicationName);

        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
                Logger.Type.DEFAULT, "SendPushRegistrationIdCommand", "executeOnline()",
                "syncSource: " + syncSource.name() + " is registrationId valid ? " + !TextUtils.isEmpty(registrationId));

        NetworkRequest.Builder builder = new NetworkRequest.Builder(urlString,
				2);
		// Caching and the request layer's own retry are turned off, which leaves retrying to the
		// pending table through handleRequestFailure.
		builder.setCacheExpiry(retryCount).setSyncSource(syncSource).setShouldCache(false)
				.setShouldRetry(false);
		final JSONObject responseObject = NetworkRequestWrapper.sendBlocking(context.getApplicationContext(), builder.build());
		if (responseObject != null) {
            logger.log(Logger.Level.INFO, Logger.Category.COMMAND,
                    Logger.Type.CALLBACK, "SendPushRegistrationIdCommand", "executeOnline()",
                    "SUCCESS");

			GcmRegistrar.saveSyncedRegistrationId(context, registrationId);
		} else {
			handleRequestFailure(urlString, 2);
            logger.log(Logger.Level.ERROR, Logger.Category.COMMAND,
                    Logger.Type.CALLBACK, "SendPushRegistrationIdCommand", "executeOnline()",
                    "FAILED");
        }
	}

	/**
	 * Runs through CommandService under command id 62.
	 */
	public static void sendRegistration(Context context, String authorizedApp, String registrationId) {
		// Uses the extra keys that the intent constructor reads, and hands the intent to
		// CommandService with the application context.
		Intent serviceCommand = new Intent(context, CommandService.class);
		serviceCommand.putExtra("com.lorvivel.android.EXTRA_COMMAND", 62);
		serviceCommand.putExtra("com.lorvivel.android.AUTHORIZED_APP", authorizedApp);
		serviceCommand.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID", registrationId);
		CommandService.startCommand(context.getApplicationContext(), serviceCommand);
	}

	@Override
	public void onCancel() {

	}

	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {
		// These are the keys the JSON constructor reads back.
		json.put("registrationId", registrationId);
		json.put("registeredApplicationPackage", authorizedApp);
	}

	@Override
	public boolean isRetryable() {
		return false;
	}
}
