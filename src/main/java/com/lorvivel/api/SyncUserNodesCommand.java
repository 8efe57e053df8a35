/*
 * Starts a sync of the user-nodes data. startUserNodesSync posts command id 3 to CommandService,
 * and executeOnline passes forceSync and the sync source to the shared SyncManager with USER_NODES
 * as the only type.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.networkproxy.sync.SyncType;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserNodesCommand extends ServiceCommand {

	public SyncUserNodesCommand(Context context, Intent intent) {
		super(context, intent);
	}

	public SyncUserNodesCommand(Context context, JSONObject request) {
		super(context, request);
	}


	@Override
	public void executeOnline() {
		com.lorvivel.networkproxy.sync.SyncManager.getInstance().sync(getContext()
				.getApplicationContext(), forceSync, syncSource, new SyncType[] {
				SyncType.USER_NODES
		});
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Nothing extra is persisted, so a restored copy relies on the base fields, including
	 * forceSync.
	 */
	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {

	}

	public static void startUserNodesSync(Context context) {
		Intent serviceCommand = new Intent(context, CommandService.class);
		// Only the command id is set, so the constructor reads forceSync as false.
		serviceCommand.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
		CommandService.startCommand(context.getApplicationContext(), serviceCommand);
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
