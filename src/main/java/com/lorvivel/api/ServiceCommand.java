/*
 * Base for commands whose work runs in executeOnline. A command is built either fresh from an
 * intent or from JSON. toJson writes command, creationTime, retry and forceSync, then the
 * subclass's fields from addFieldsToJson, and the JSON constructor reads those four base fields
 * back. Failed requests go through handleRequestFailure, which raises retryCount and stores the
 * command in PendingCommandTable for a later run.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base abstract class for all lorvivel service commands.
 * 
 */
public abstract class ServiceCommand {

	/**
	 * Command id taken from the EXTRA_COMMAND extra or the command JSON key; it is 0 when neither
	 * is present.
	 */
	private int command;

	protected Context context;

	protected SdkPreferences settings;

	protected VolleyManager localStore;

	/**
	 * Set at construction and overwritten from JSON, so unlike startTime it survives persistence.
	 */
	private long creationTime;

	/**
	 * Incremented by handleRequestFailure and persisted under the key retry.
	 */
	protected int retryCount;

	protected Logger logger;

	/**
	 * Construction time in milliseconds; equals compares only this value.
	 */
	private long startTime;

    protected SyncSource syncSource = SyncSource.ServiceCommandSync;

	protected boolean forceSync;

	/**
	 * Read from the chunk_number extra. toJson does not store it, so a command restored from JSON
	 * has 1.
	 */
	protected int chunkNumber = 1;

	public ServiceCommand(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		// An intent without extras leaves command at 0 and forceSync false.
		if(intent.getExtras() != null) {
			command = intent.getExtras().getInt("com.lorvivel.android.EXTRA_COMMAND");
			forceSync = intent.getBooleanExtra("com.lorvivel.android.EXTRA_FORCE_SYNC", false);
		}
		chunkNumber = intent.getIntExtra("chunk_number", 1);
		startTime = System.currentTimeMillis();
		settings = SdkPreferences.getInstance(this.context);
		localStore = VolleyManager.getInstance(this.context);
        logger = Logger.getInstance(this.context.getApplicationContext());
		creationTime = System.currentTimeMillis();
		retryCount = 0;
		// Renames the thread that builds the command, not a thread of its own.
		Thread.currentThread().setName(getClass().getSimpleName());
	}
	
    public ServiceCommand(Context context, JSONObject request) {
        // The empty intent supplies the defaults; the fields below then come from JSON.
        this(context, new Intent());
        try {
            // getInt throws when command is missing, which skips the later reads and leaves
            // creationTime at construction time and retry at 0.
            command = request.getInt("command");
            creationTime = request.optLong("creationTime");
            retryCount = request.optInt("retry");
            forceSync = request.optBoolean("forceSync");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Thread.currentThread().setName(getClass().getSimpleName());
    }

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("command", command);
			json.put("creationTime", creationTime);
			json.put("retry", retryCount);
			json.put("forceSync", forceSync);
			addFieldsToJson(json);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return json;
	}
	
	

	protected abstract void addFieldsToJson(JSONObject json) throws JSONException;

	/**
	 * On cancel.
	 */
	public abstract void onCancel();

	/**
	 * Requires network.
	 * 
	 * @return true if the command needs network access
	 */
	public abstract boolean requiresNetwork();

	/**
	 * Returns true if the command can be completed without network access
	 * 
	 * @return true if command can run offline
	 */
	public abstract boolean isOfflineCommand();

    /**
     * Executes the command online.
     */
    public abstract void executeOnline();

	public int getCommand() {
		return command;
	}

	public long getStartTime() {
		return startTime;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public boolean equals(Object commmand) {
		if (commmand == null)
			return false;
		if (commmand instanceof ServiceCommand) {
			if (((ServiceCommand) commmand).getStartTime() == startTime) {
				return true;
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * status_code comes first: 200 or 201 is success, and any other code fails. Without it, a
	 * status equal to success in any letter case, such as SUCCESS, counts as success. A
	 * non-integer status_code, or neither key present, gives false.
	 */
	public boolean isSuccessResponse(JSONObject result) {
		if(result.has("status_code")){
			try {
				int statusCode = result.getInt("status_code");
				if(statusCode == HttpURLConnection.HTTP_OK) {
					return true;
				}
				if(statusCode == HttpURLConnection.HTTP_CREATED) {
					return true;
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (result.has("status")) {
			try {
				boolean isSuccess = result.getString("status").equalsIgnoreCase("success");
				return isSuccess;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public long getCreationTime() {
		return creationTime;
	}
	
    public abstract boolean isRetryable();

	/**
	 * Add to pending commands.
	 * 
	 * @param reason
	 *            the reason
	 */
	public void addToPendingCommands(String reason) {
		// Unlike handleRequestFailure, this leaves retryCount unchanged.
		PendingCommandTable.getInstance().enqueueCommand(this);
        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
                Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()",
                "Reason = " + reason);
	}

	protected void handleRequestFailure(String url, int method) {
		retryCount++;
		StringBuffer sb = new StringBuffer();
		sb.append("URL = ").append(url).append(" METHOD = ").append(method).append("Request failed");
        logger.log(Logger.Level.DEBUG, Logger.Category.COMMAND,
                Logger.Type.PENDING_COMMAND, "ServiceCommand", "addToPendingCommands()",
                sb.toString());
		PendingCommandTable.getInstance().enqueueCommand(this);
	}
}
