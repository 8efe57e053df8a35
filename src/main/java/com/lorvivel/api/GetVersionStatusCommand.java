/*
 * Asks the API server whether the installed app version is still accepted, and records a minimum
 * version number in the shared preferences. executeOnline makes a single blocking request. A
 * failed request is only logged, because the command is neither re-enqueued nor retryable.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionStatusCommand extends ServiceCommand{

	public GetVersionStatusCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public GetVersionStatusCommand(Context context, JSONObject request) {
		super(context, request);
	}

	@Override
	public void executeOnline() {
		String urlString = ServerConfig.getApiServer(getContext()) + "api/validate?version=number&platform=android";

		int versionCode = NetworkUtils.getAppVersionCode(context);
		// The placeholder word in the query is replaced by the version code, so code 412 gives
		// version=412&platform=android.
		urlString = urlString.replace("number", String.valueOf(versionCode));

		NetworkRequest.Builder builder = new NetworkRequest.Builder(urlString, 0);
		NetworkRequest networkRequest = builder.build();
		final JSONObject responseObject = NetworkRequestWrapper.sendBlocking(
				getContext().getApplicationContext(), networkRequest);
		if(responseObject != null) {
			Logger.log(context, Logger.Level.INFO, Logger.Category.COMMAND,
					Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "SUCCESS");
			try {
				// A "failure" status takes the minimum from the first entry of errors, and leaves
				// the stored value alone when that entry has no minimumVersion. Any other status
				// stores the current code. A missing status or an empty errors array throws and is
				// only logged.
				if (responseObject.getString("status").equalsIgnoreCase("failure")) {
					JSONArray jsonArray = responseObject.getJSONArray("errors");
					int minimumVersionNumber = jsonArray.getJSONObject(0).optInt("minimumVersion",-1);
					if(minimumVersionNumber != -1) {
						settings.setMinimumVersionNumber(minimumVersionNumber);
					}
				} else {
					settings.setMinimumVersionNumber(versionCode);
				}
			} catch (Exception e) {
				Logger.logException(context, Logger.Level.ERROR, Logger.Category.COMMAND,"GetVersionStatusCommand","executeOnline()" , e);
				e.printStackTrace();
			}
			// Sent whenever a response arrived, even if parsing above failed.
			Intent userDataUpdatedIntent = new Intent("com.lorvivel.android.ACTION_USER_DATA_UPDATED");
			context.sendBroadcast(userDataUpdatedIntent);

		}else{
			Logger.log(context, Logger.Level.ERROR, Logger.Category.COMMAND,
					Logger.Type.CALLBACK, "GetVersionStatusCommand", "executeOnline()", "FAILED");
		}	
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {
		
		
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
		return false;
	}
}
