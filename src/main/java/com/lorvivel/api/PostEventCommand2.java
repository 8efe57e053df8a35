/*
 * Posts a named event to the api/events endpoint, with its timestamps, metadata, a simulation flag
 * and a ratatouille type and version. It is built either from intent extras, as sendEvent does, or
 * from the JSON that addFieldsToJson wrote; those JSON keys differ from the keys of the request
 * body. A failed post re-enqueues the command in the pending table. A successful one takes the
 * first pending command and runs it, so successive successes drain the queue one command at a
 * time.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.database.PendingCommandTable;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.LorvivelUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEventCommand2 extends ServiceCommand {

	private long detectionTimestamp;
	private long timestamp;
	private String name;
	private JSONObject extraJson;
    private boolean simulation;
    private String ratatouilleType;
    private String ratatouilleVersion;

	public PostEventCommand2(Context context, Intent intent) {
		super(context, intent);
		name = intent.getStringExtra("com.lorvivel.android.EXTRA_NAME");
		// Both timestamps default to -1 when the extra is missing, whereas the JSON constructor
		// gives 0 for missing keys.
		detectionTimestamp = intent.getLongExtra(
                "EVENT_DETECTION_SYSTEM_TIMESTAMP", -1L);
		timestamp = intent.getLongExtra("com.neuea.android.EVENT_TIMESTAMP", -1L);
		simulation = intent.getBooleanExtra("EXTRA_SIMULATION_EVENT", false);
        ratatouilleType = intent.getStringExtra("EXTRA_RATATOUILLE_TYPE");
        ratatouilleVersion = intent.getStringExtra("EXTRA_RATATOUILLE_VERSION");
		String stringJsonObject = intent.getStringExtra("com.lorvivel.android.EXTRA_JSON_OBJECT");
		// Invalid JSON is only printed and leaves extraJson null, so the event is posted without
		// metadata.
		if (stringJsonObject != null) {
			try {
				extraJson = new JSONObject(stringJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public PostEventCommand2(Context context, JSONObject request) {
		super(context, request);
		timestamp = request.optLong("timestamp");
		detectionTimestamp = request.optLong("eventDetectionTimestamp");
		name = request.optString("name");
		// Reads the keys that addFieldsToJson writes. optString gives an empty string for a
		// missing name, type or version.
		extraJson = request.optJSONObject("extraJson");
        simulation = request.optBoolean("eventSimulation", false);
        JSONObject ratatouilleData = request.optJSONObject("ratatouille");
        if(ratatouilleData != null) {
            ratatouilleType = ratatouilleData.optString("type");
            ratatouilleVersion = ratatouilleData.optString("version");
        }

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
        // For an unregistered user nothing is posted and nothing is queued.
        if (!LorvivelUtils.isRegistered(context)) {
            return;
        }

		String urlString = ServerConfig.getApiServer(getContext()) + "api/events";
		JSONObject body = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null extraJson means the body has no
			// metadata key at all.
			body.put("metadata", extraJson);
			body.put("timestamp", timestamp);
			body.put("detectionTimestamp", detectionTimestamp);
			body.put("name", name);
            body.put("test", simulation);
            JSONObject ratatouilleData = new JSONObject();
            ratatouilleData.put("type", ratatouilleType);
            ratatouilleData.put("version", ratatouilleVersion);
            body.put("ratatouille", ratatouilleData);
		} catch(Exception e) {
			e.printStackTrace();	
		}

        NetworkRequest.Builder builder = new NetworkRequest.Builder(urlString, 1);
        builder.setBody(body).setSyncSource(syncSource);
        NetworkRequest networkRequest = builder.build();
		final JSONObject responseObject = NetworkRequestWrapper.sendBlocking(context.getApplicationContext(), networkRequest);
		// Any non-null response counts as delivered; the status inside it is not checked.
		if(responseObject != null){	
			sendNextPendingCommand();
		} else {
            logger.log(Logger.Level.ERROR, Logger.Category.COMMAND, Logger.Type.CALLBACK,
                    "PostEventCommand", "executeOnline()",
                    "Failed");
			// Increments retryCount and stores this command for a later run, such as a
			// PerformPendingCommands pass.
			handleRequestFailure(urlString, 1);
            if ("userWokeUp".equals(name)) {
               SdkPreferences.getInstance(context).setLastWokeUpTime(-1L);
            }
		}
	}

	/**
	 * Post event to Lorvivel.
	 * 
	 * @param context
	 *            the context
	 * @param timestamp
	 *            the timestamp
	 * @param detectionTimestamp
	 *            the detection timestamp
	 * @param name
	 *            the name
	 * @param jsonObject
	 *            the json object
	 * @param isSimulation
     *            is the event simulated.
     * @param ratatouilleType
     *            the ratatouille type.
     * @param ratatouilleVersion
     *            the ratatouille version.

	 */
	public static void sendEvent(Context context, long timestamp, long detectionTimestamp,
                                 String name, JSONObject jsonObject, boolean isSimulation, String ratatouilleType, String ratatouilleVersion) {
		// The intent only carries the extras that the intent constructor reads. It is never sent
		// to CommandService: executeOnline runs right here on the caller's thread and blocks on
		// the network.
		Intent serviceCommand = new Intent(context, CommandService.class);
		// The id 26 is what getCommand reports if this event ends up in the pending table.
		serviceCommand.putExtra("com.lorvivel.android.EXTRA_COMMAND", 26);

		serviceCommand.putExtra("EVENT_DETECTION_SYSTEM_TIMESTAMP", detectionTimestamp);
		serviceCommand.putExtra("com.neuea.android.EVENT_TIMESTAMP", timestamp);
		serviceCommand.putExtra("com.lorvivel.android.EXTRA_NAME", name);
        serviceCommand.putExtra("EXTRA_SIMULATION_EVENT", isSimulation);
        serviceCommand.putExtra("EXTRA_RATATOUILLE_TYPE", ratatouilleType);
        serviceCommand.putExtra("EXTRA_RATATOUILLE_VERSION", ratatouilleVersion);
		// A null object is left out, so the command's extraJson stays null.
		if (jsonObject != null) {
			serviceCommand.putExtra("com.lorvivel.android.EXTRA_JSON_OBJECT", jsonObject.toString());
		}
		PostEventCommand2 postEventCommand = new PostEventCommand2(context, serviceCommand);
		postEventCommand.executeOnline();
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	protected void addFieldsToJson(JSONObject json) throws JSONException {
		// Key names here must match the JSON constructor, not the request body built in
		// executeOnline.
		json.put("timestamp", timestamp);
		json.put("eventDetectionTimestamp", detectionTimestamp);
		json.put("name", name);
		json.put("extraJson", extraJson);
        json.put("eventSimulation", simulation);
        JSONObject ratatouilleData = new JSONObject();
        ratatouilleData.put("type", ratatouilleType);
        ratatouilleData.put("version", ratatouilleVersion);
        json.put("ratatouille", ratatouilleData);
	}
	
	/**
	 * Takes only the first stored command and deletes it before running it, so if that command
	 * fails and re-enqueues itself, the new entry survives. The order of the list comes from
	 * PendingCommandTable.
	 */
	private void sendNextPendingCommand() {
		ArrayList<ServiceCommand> commands = PendingCommandTable.getInstance().getPendingCommands(
                context);
		if (commands == null || commands.isEmpty())
			return;

		StringBuffer sb = new StringBuffer();
		sb.append("Retry sending next pending command : ").append(commands.get(0).getCommand())
				.append(" : ").append(commands.get(0).getCreationTime());
        logger.log(Logger.Level.INFO, Logger.Category.COMMAND,
                Logger.Type.PENDING_COMMAND, "PostEventCommand",
                "sendNextPendingCommand()",
                sb.toString());

		PendingCommandTable.getInstance().deleteCommand(context, commands.get(0));
		// If that command is another PostEventCommand2 and it succeeds, it calls this method again
		// and drains one more command.
		commands.get(0).executeOnline();
	}

	@Override
	public boolean isRetryable() {
		return false;
	}
}
