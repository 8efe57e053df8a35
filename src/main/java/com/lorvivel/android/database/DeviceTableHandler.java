/*
 * Stores devices in the "devices" table and rebuilds them, together with their actions, events and
 * triggers, from that table and several child tables. Writing a device goes through
 * DatabaseHandler.insertDevice. Static helpers turn devices and their parts into ContentValues
 * keyed by column names, with capabilities and labels packed as JSON array strings. Reading works
 * one device row at a time: readDevice unpacks the JSON columns, then runs one query each for
 * actions, events and triggers. Each of those runs a query per row for its arguments, which in
 * turn query their constraints. All access goes through the DatabaseHandler obtained from the
 * context, and callers share one handler instance.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.object.Action;
import com.lorvivel.android.object.Argument;
import com.lorvivel.android.object.Constraint;
import com.lorvivel.android.object.DeviceEvent;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.DeviceTrigger;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceTableHandler extends BaseTableHandler {

	private static DeviceTableHandler instance;

	/**
	 * Creates the shared handler on the first call and returns that same object on every later
	 * call.
	 */
	public static DeviceTableHandler getInstance() {
		if (instance == null) {
			instance = new DeviceTableHandler();
		}
		return instance;
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH_NEVER_ERASE;
	}

	@Override
	protected String getTableName() {
		return "devices";
	}

	/**
	 * Storage is delegated to DatabaseHandler.insertDevice, so this method fixes no table layout.
	 */
	public void saveDevice(Context context, Device device) {
		DatabaseHandler.getInstance(context).insertDevice(getTableName(),
				device);
	}

	/**
	 * Builds a row for one event; deviceId becomes the device_id link that loadEvents filters on.
	 */
	static ContentValues eventToValues(DeviceEvent event, int deviceId) {
		ContentValues values = new ContentValues();
		values.put("device_id", deviceId);
		values.put("tech_name", event.techName);
		values.put("human_name", event.humanName);
		return values;
	}

	/**
	 * Links a constraint to its argument through arg_id, the column loadConstraints selects by;
	 * operator and both values are stored as given.
	 */
	static ContentValues constraintToValues(Constraint constraint, int argId) {
		ContentValues values = new ContentValues();
		values.put("arg_id", argId);
		values.put("operator",
				constraint.operator);
		values.put("first_value",
				constraint.firstValue);
		values.put("second_value",
				constraint.secondValue);
		return values;
	}

	/**
	 * Stores the owner id in arg_owner_id, the column loadArgs filters on.
	 */
	static ContentValues argToValues(Argument argument, int deviceId) {
		ContentValues values = new ContentValues();
		values.put("arg_owner_id", deviceId);
		values.put("arg", argument.arg);
		values.put("type", argument.type);
		return values;
	}

	/**
	 * Row for one action, linked to its device by device_id; the action and human columns are the
	 * ones readAction reads back.
	 */
	static ContentValues actionToValues(Action action, int deviceId) {
		ContentValues values = new ContentValues();
		values.put("device_id", deviceId);
		values.put("action", action.action);
		values.put("human", action.human);
		return values;
	}

	/**
	 * Stores operators as the string form of the operators value, which readTrigger later hands to
	 * parseOperators. That parser drops one leading and one trailing character, so it only
	 * recovers the entries from a wrapped form such as a list's "[>, <]".
	 */
	static ContentValues triggerToValues(DeviceTrigger trigger, int deviceId) {
		ContentValues values = new ContentValues();
		values.put("device_id", deviceId);
		values.put("tech_name", trigger.techName);
		values.put("human_name",
				trigger.humanName);
		values.put("operators",
				trigger.operators.toString());
		return values;
	}

	/**
	 * Packs capabilities and labels into JSON array text, one toJson object per element in list
	 * order; readDevice parses these two columns back. A device with no labels stores "[]".
	 */
	static ContentValues deviceToValues(Device device) {
		ContentValues values = new ContentValues();
		values.put("device_id", device.getId());
		values.put("name", device.getName());
		values.put("vendor", device.getVendor());
		values.put("type", device.getType());
		values.put("image", device.getImage());
		JSONArray capabilitiesArray = new JSONArray();
		for (int i = 0; i < device.getCapabilities().size(); i++) {
			capabilitiesArray.put(device.getCapabilities().get(i).toJson());
		}
		values.put("capabilities",
				capabilitiesArray.toString());
		JSONArray labelsArray = new JSONArray();
		for (int i = 0; i < device.getLabels().size(); i++) {
			labelsArray.put(device.getLabels().get(i).toJson());
		}
		values.put("labels",
				labelsArray.toString());
		return values;
	}

	/**
	 * Rebuilds one Device from the cursor's current row without moving the cursor. Capabilities
	 * are resolved again through CapabilitiesTableHandler by name. The stored JSON therefore
	 * serves only as a list of names, and entries that parse to null or are unknown there are
	 * dropped. A JSONException in one JSON column stops parsing that column, keeps the entries
	 * already added, and leaves the other column unaffected.
	 */
	private Device readDevice(Context context, Cursor cursor) {
		ArrayList<Capability> capabilities = new ArrayList<Capability>();
		try {
			JSONArray capabilitiesJsonArray = new JSONArray(
					cursor.getString(cursor
							.getColumnIndex("capabilities")));
			for (int i = 0; i < capabilitiesJsonArray.length(); i++) {
				Capability capability = Capability
						.fromJson(capabilitiesJsonArray.getJSONObject(i));
				if (capability != null) {
					Capability capabilityObject = CapabilitiesTableHandler
							.getInstance().getByName(context,
									capability.getName());
					if (capabilityObject != null) {
						capabilities.add(capabilityObject);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<DeviceLabel> labels = new ArrayList<DeviceLabel>();
		try {
			JSONArray labelsJsonArray = new JSONArray(cursor.getString(cursor
					.getColumnIndex("labels")));
			for (int i = 0; i < labelsJsonArray.length(); i++) {
				labels.add(DeviceLabel.fromJson(labelsJsonArray
						.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The constructor receives type before vendor; since both are strings, swapping these two
		// reads would swap the fields without any error.
		Device device = new Device(
				cursor.getInt(cursor
						.getColumnIndex("device_id")),
				cursor.getString(cursor
						.getColumnIndex("name")),
				cursor.getString(cursor
						.getColumnIndex("type")),
				cursor.getString(cursor
						.getColumnIndex("vendor")),
				cursor.getString(cursor
						.getColumnIndex("image")),
				capabilities, labels);

		// Each of these three calls runs its own query keyed by the device id. Reading N devices
		// therefore costs at least 3N extra queries, plus more for arguments and constraints.
		device.actions = loadActions(context, device);
		device.events = loadEvents(context, device);
		device.triggers = loadTriggers(context, device);

		return device;
	}

	/**
	 * Returns every trigger row whose device_id matches, and an empty list when the cursor is
	 * null. A failure mid-iteration is printed and the triggers read so far are returned; the
	 * cursor is closed either way.
	 */
	private ArrayList<DeviceTrigger> loadTriggers(Context context, Device device) {
		ArrayList<DeviceTrigger> triggers = new ArrayList<DeviceTrigger>();
		String[] selectionArgs = { String.valueOf(device.getId()) };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				"device_triggers", null,
				"device_id = ?",
				selectionArgs, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					triggers.add(readTrigger(context, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return triggers;
	}

	/**
	 * Reads one trigger row; its own "id" column is passed to loadArgs as the owner id, so
	 * arguments are looked up by the trigger row's id.
	 */
	private DeviceTrigger readTrigger(Context context, Cursor cursor) {
		DeviceTrigger trigger = new DeviceTrigger();
		trigger.humanName = cursor
				.getString(cursor
						.getColumnIndex("human_name"));
		trigger.techName = cursor
				.getString(cursor
						.getColumnIndex("tech_name"));
		trigger.operators = parseOperators(cursor
				.getString(cursor
						.getColumnIndex("operators")));

		int constraintParentId = cursor.getInt(cursor
				.getColumnIndex("id"));
		trigger.arguments = loadArgs(context, constraintParentId);

		return trigger;

	}

	/**
	 * Drops the first and final characters, then splits the rest on commas and trims each piece.
	 * An empty remainder yields an empty list. The input must be non-null and at least two
	 * characters long, or this throws.
	 */
	private ArrayList<String> parseOperators(String str) {
		ArrayList<String> operators = new ArrayList<String>();
		// Example: "[>, <]" gives inner ">, <" and the list [">", "<"], while "[]" gives an empty
		// inner string and an empty list. A value that itself contains a comma would be split into
		// two entries.
		String inner = str.substring(1, str.length() - 1).trim();
		if (inner.isEmpty()) {
			return operators;
		}
		for (String operator : inner.split(",")) {
			operators.add(operator.trim());
		}
		return operators;
	}

	/**
	 * Same pattern as loadTriggers for the device_events table: an empty list on a null cursor, a
	 * partial list on failure.
	 */
	private ArrayList<DeviceEvent> loadEvents(Context context, Device device) {
		ArrayList<DeviceEvent> events = new ArrayList<DeviceEvent>();
		String[] selectionArgs = { String.valueOf(device.getId()) };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				"device_events", null,
				"device_id = ?",
				selectionArgs, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					events.add(readEvent(context, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return events;
	}

	/**
	 * The event row's "id" column is the owner id under which its arguments are looked up.
	 */
	private DeviceEvent readEvent(Context context, Cursor cursor) {
		DeviceEvent event = new DeviceEvent();
		event.humanName = cursor
				.getString(cursor
						.getColumnIndex("human_name"));
		event.techName = cursor
				.getString(cursor
						.getColumnIndex("tech_name"));

		int constraintParentId = cursor.getInt(cursor
				.getColumnIndex("id"));
		event.arguments = loadArgs(context, constraintParentId);

		return event;
	}

	/**
	 * Reads action rows from the "deice_actions" table, the same name clearAll deletes; error
	 * handling matches loadTriggers.
	 */
	private ArrayList<Action> loadActions(Context context, Device device) {
		ArrayList<Action> actions = new ArrayList<Action>();
		String[] selectionArgs = { String.valueOf(device.getId()) };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				"deice_actions", null,
				"device_id = ?",
				selectionArgs, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					actions.add(readAction(context, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return actions;
	}

	/**
	 * As with triggers and events, the action row's id column is the owner id for its arguments.
	 */
	private Action readAction(Context context, Cursor cursor) {
		Action action = new Action();
		action.action = cursor
				.getString(cursor
						.getColumnIndex("action"));
		action.human = cursor
				.getString(cursor
						.getColumnIndex("human"));

		int constraintParentId = cursor.getInt(cursor
				.getColumnIndex("id"));
		action.arguments = loadArgs(context, constraintParentId);

		return action;
	}

	/**
	 * Matches deviceId against arg_owner_id; the callers in this class pass the id of a trigger,
	 * event or action row.
	 */
	private ArrayList<Argument> loadArgs(Context context, int deviceId) {
		ArrayList<Argument> constraints = new ArrayList<Argument>();
		String[] selectionArgs = { String.valueOf(deviceId) };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				"args", null,
				"arg_owner_id = ?", selectionArgs,
				null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					constraints.add(readArg(context, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return constraints;
	}

	private Argument readArg(Context context, Cursor cursor) {
		Argument argument = new Argument();
		argument.arg = cursor
				.getString(cursor
						.getColumnIndex("arg"));
		argument.type = cursor
				.getString(cursor
						.getColumnIndex("type"));
		// When the result has no arg_id column, getColumnIndex returns -1 and the argument gets an
		// empty constraint list instead of a query.
		int idColumnIndex = cursor
				.getColumnIndex("arg_id");
		if (idColumnIndex != -1) {
			argument.constraints = loadConstraints(context, argument,
					cursor.getInt(idColumnIndex));
		} else {
			argument.constraints = new ArrayList<Constraint>();
		}
		return argument;
	}

	/**
	 * Collects constraints whose arg_id equals constraintParentId, closes the cursor in every
	 * case, and returns those read before any failure.
	 */
	private ArrayList<Constraint> loadConstraints(Context context,
			Argument argument, int constraintParentId) {
		ArrayList<Constraint> constraints = new ArrayList<Constraint>();
		String[] selectionArgs = { String.valueOf(constraintParentId) };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				"constraints", null,
				"arg_id = ?",
				selectionArgs, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					constraints.add(readConstraint(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return constraints;
	}

	private Constraint readConstraint(Cursor cursor) {
		Constraint constraint = new Constraint();
		constraint.operator = cursor
				.getString(cursor
						.getColumnIndex("operator"));
		constraint.firstValue = cursor
				.getString(cursor
						.getColumnIndex("first_value"));
		constraint.secondValue = cursor
				.getString(cursor
						.getColumnIndex("second_value"));
		return constraint;
	}

	/**
	 * Loads every device row with all its children; an exception stops the walk and returns the
	 * devices already built.
	 */
	public ArrayList<Device> getAllDevices(Context context) {
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, null, null, null, null, null, null);
		ArrayList<Device> result = new ArrayList<Device>();

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.add(readDevice(context, cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * COLLATE NOCASE makes the match ignore ASCII letter case, so "Lamp" finds "lamp". If several
	 * rows match, only the first is read. Returns null when nothing matches or reading fails.
	 */
	public Device getDeviceByName(Context context, String deviceName) {
		String[] selectionArgs = { deviceName };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, "name = ? COLLATE NOCASE",
				selectionArgs, null, null, null, null);

		Device device = null;

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					device = readDevice(context, cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return device;
	}

	public ArrayList<Capability> getCapabilitiesByName(Context context,
			String deviceName) {
		ArrayList<Capability> result = new ArrayList<Capability>();
		// A null or empty name returns an empty list without querying.
		if (TextUtils.isEmpty(deviceName)) {
			return result;
		}
		Device device = getDeviceByName(context, deviceName);
		// An unknown name yields the fresh empty list rather than null.
		return device != null ? device.getCapabilities() : result;
	}

	/**
	 * The capabilities of the device stored under this device id; an unknown id yields an empty
	 * list.
	 */
	public ArrayList<Capability> getCapabilities(Context context, String deviceId) {
		ArrayList<Capability> result = new ArrayList<Capability>();
		// The limit "1" restricts the result to one row. Unlike the other readers here, there is
		// no catch: an exception from readDevice propagates after finally closes the cursor.
		Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, "device_id = ?",
				new String[] { deviceId }, null, null, null, "1");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = readDevice(context, cursor).getCapabilities();
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void clearAll(Context context) {
		super.clearAll(context);
		// Besides whatever super.clearAll removes, passes the five child tables that readDevice
		// reads from to deleteTables.
		List<String> tableNames = new ArrayList<String>(5);
		tableNames.add("deice_actions");
		tableNames.add("device_triggers");
		tableNames.add("device_events");
		tableNames.add("args");
		tableNames.add("constraints");
		DatabaseHandler.getInstance(context).deleteTables(tableNames);
	}
}
