/*
 * When cancelled, gets the WifiScanner2 instance for the application context and calls startScan
 * with a null argument; the command needs no network and is never retried.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An offline command that does its work in onCancel. executeOnline does nothing.
 */
public class CancelAlarmCommand extends ServiceCommand {

	public CancelAlarmCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public CancelAlarmCommand(Context context, JSONObject request) {
		super(context, request);
	}

	@Override
	public void onCancel() {
		WifiScanner2.getInstance(getContext().getApplicationContext()).startScan(null);
	}

	/**
	 * Adds nothing, so a persisted copy carries only the base fields that ServiceCommand.toJson
	 * writes.
	 */
	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {
		
	}

	@Override
	public boolean requiresNetwork() {
		return false;
	}

	@Override
	public boolean isOfflineCommand() {
		return true;
	}
	
	@Override
	public void executeOnline() {
		
	}

	@Override
	public boolean isRetryable() {
		return false;
	}

}
