/*
 * Reads and writes event definitions, each stored as one row plus a set of parameter rows linked
 * by the definition's lorvivel id. saveDefinition writes both in one batch through
 * DatabaseHandler.batchInsertTables and marks the event table initialized in SdkPreferences.
 * clearAll removes the parameter rows and clears that mark. Every read path goes through
 * readDefinition, which decodes the JSON columns and runs a second query for the parameters.
 * Lookups by code and by lorvivel id keep their hits in one shared map, which only clearCache
 * empties.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.object.EventDefinition.EventParam;
import com.lorvivel.sdk.object.Permission;
import com.lorvivel.api.SdkPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table handler for "events_definitions" and their "event_params". Code and lorvivel id lookups go
 * through an in-memory cache.
 */
public class EventDefinitionTableHandler extends BaseTableHandler {

	private static EventDefinitionTableHandler instance;
	// for optimization
	private HashMap<String, EventDefinition> definitionCache = new HashMap<String, EventDefinition>();

	/**
	 * Private, so instances come only from getInstance.
	 */
	private EventDefinitionTableHandler() {
		super();
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH_NEVER_ERASE;
	}

	/**
	 * Lazily creates the one instance, so the definition cache is shared by every caller.
	 */
	public static EventDefinitionTableHandler getInstance() {
		if (instance == null) {
			instance = new EventDefinitionTableHandler();
		}
		return instance;
	}

	@Override
	protected String getTableName() {
		return "events_definitions";
	}

	/**
	 * Returns the cached definition if present. Otherwise it reads the first row whose event_id
	 * equals code and caches it under code. Misses are not cached, so an unknown code queries the
	 * database on every call. Returns null on a miss or read failure.
	 */
	public EventDefinition getDefinitionByCode(Context context, String code) {
		EventDefinition cachedDefinition = definitionCache.get(code);
		if (cachedDefinition != null) {
			return cachedDefinition;
		}
		String selection = "event_id = ?";
		String[] selectionArgs = { code };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, selection, selectionArgs, null, null,
				null, null);
		EventDefinition result = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = readDefinition(context, cursor);
				}
				if (result != null) {
					definitionCache.put(code, result);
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
	 * Matches the name column, reads only the first matching row, and neither reads nor fills
	 * definitionCache.
	 */
	public EventDefinition getDefinitionByName(Context context, String code) {
		String selection = "name = ?";
		String[] selectionArgs = { code };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, selection, selectionArgs, null, null,
				null, null);
		EventDefinition result = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = readDefinition(context, cursor);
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
	 * Reads the current row without moving the cursor. A JSON column that fails to parse leaves
	 * its field as the new EventDefinition holds it, and the parameter query below still runs.
	 */
	private EventDefinition readDefinition(Context context, Cursor cursor) {
		EventDefinition definition = new EventDefinition();
		definition.mDescription = cursor
				.getString(cursor
						.getColumnIndex("column_description"));
		definition.mDuplicationAvoidenceTimespan = cursor
				.getInt(cursor
						.getColumnIndex("duplication_avoidence_timespan"));
		definition.mRelevancyTimespan = cursor
				.getInt(cursor
						.getColumnIndex("relevancy_timespan"));
		definition.mCode = cursor.getString(cursor
				.getColumnIndex("event_id"));
		definition.mName = cursor.getString(cursor
				.getColumnIndex("name"));
		definition.mDisplayName = cursor
				.getString(cursor
						.getColumnIndex("column_display_name"));
		definition.mThirdBodyNotificationText = cursor
				.getString(cursor
						.getColumnIndex("column_third_body_notification_text"));
		definition.mLorvivelId = cursor.getString(cursor
				.getColumnIndex("lorvivel_id"));
		definition.mDefaultNotificationText = cursor
				.getString(cursor
						.getColumnIndex("column_default_notification_text"));
		definition.mPushNotificationText = cursor
				.getString(cursor
						.getColumnIndex("column_push_notification_text"));
		definition.mEventType = cursor.getString(cursor
				.getColumnIndex("type"));
		definition.mParentEventLorvivelId = cursor
				.getString(cursor
						.getColumnIndex("parent_event_lorvivel_id"));
		// The "permisisons" column holds the array written by permissionsToJson. Entries for which
		// Permission.fromJson returns null are skipped. A parse error leaves
		// mAssociatedPermissions unset rather than partly filled, since it is assigned only after
		// the loop completes.
		String permissionsStr = cursor
				.getString(cursor
						.getColumnIndex("permisisons"));
		if (permissionsStr != null) {
			try {
				JSONArray jsonArray = new JSONArray(permissionsStr);
				ArrayList<Permission> permissions = new ArrayList<Permission>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Permission permission = Permission.fromJson(jsonArray
							.getJSONObject(i));
					if (permission != null) {
						permissions.add(permission);
					}
				}
				definition.mAssociatedPermissions = permissions;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String definitionParamsStr = cursor.getString(cursor
				.getColumnIndex("predefined_params"));
		// A null or empty string skips parsing, leaving mPredefinedParams as the constructor set
		// it.
		if (!TextUtils.isEmpty(definitionParamsStr)) {
			try {
				definition.mPredefinedParams = new JSONObject(
						definitionParamsStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Params are keyed by the definition's lorvivel id, not by its code.
		String lorvivelId = definition.mLorvivelId;
		ArrayList<EventParam> params = new ArrayList<EventDefinition.EventParam>();
		String[] selectionArgs = { lorvivelId };
		Cursor paramsCursor = DatabaseHandler.getInstance(context).query(
				"event_params", null,
				"event_definition_lorvivel_id = ?",
				selectionArgs, null, null, null, null);
		// moveToFirst followed by isAfterLast handles an empty result: with no rows, isAfterLast
		// is already true and the loop never runs. mParams is assigned only when the whole loop
		// succeeds.
		if (paramsCursor != null) {
			try {
				paramsCursor.moveToFirst();
				while (!paramsCursor.isAfterLast()) {
					EventParam param = readParam(paramsCursor);
					params.add(param);
					paramsCursor.moveToNext();
				}
				definition.mParams = params;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				paramsCursor.close();
			}
		}

		return definition;
	}

	/**
	 * Reads one parameter row; the event_code column feeds mEventDefinitionCode.
	 */
	private EventParam readParam(Cursor cursor) {
		EventParam param = new EventParam();
		param.mEventDefinitionCode = cursor
				.getString(cursor
						.getColumnIndex("event_code"));
		param.mEventDefinitionLorvivelId = cursor.getString(cursor
				.getColumnIndex("event_definition_lorvivel_id"));
		param.mName = cursor.getString(cursor
				.getColumnIndex("name"));
		param.mType = cursor.getString(cursor
				.getColumnIndex("type"));
		return param;
	}

	@Override
	public void clearAll(Context context) {
		// Deletes all event_params rows after the base clearing and resets the initialized flag.
		// definitionCache is left as it is, so callers that need fresh lookups must call
		// clearCache separately.
		super.clearAll(context);
		DatabaseHandler.getInstance(context).delete(
				"event_params", null, null);
		SdkPreferences.getInstance(context).setEventTableInitialized(false);

	}

	public void saveDefinition(EventDefinition definition, Context context) {
		// The definition row and its params go to one batchInsertTables call, definition listed
		// first. mParams and mPredefinedParams must be non-null, since the loop and toString would
		// throw otherwise. The initialized flag is set only after batchInsertTables returns, and
		// definitionCache is not updated here.
		List<TableBatch> tableBatches = new ArrayList<TableBatch>(2);
		List<ContentValues> definitionValue = new ArrayList<ContentValues>(1);
		definitionValue.add(definitionToValues(definition));
		TableBatch definitionTable = new TableBatch(getTableName(),
				definitionValue);
		tableBatches.add(definitionTable);
		// saving params
		ArrayList<EventParam> params = definition.mParams;
		List<ContentValues> paramsList = new ArrayList<ContentValues>();
		for (EventParam param : params) {
			paramsList.add(paramToValues(param));
		}
		TableBatch paramsTable = new TableBatch(
				"event_params", paramsList);
		tableBatches.add(paramsTable);
		DatabaseHandler.getInstance(context).batchInsertTables(tableBatches);
		SdkPreferences.getInstance(context).setEventTableInitialized(true);
	}

	/**
	 * Row for one parameter; event_definition_lorvivel_id is the column readDefinition queries by.
	 */
	private ContentValues paramToValues(EventParam param) {
		ContentValues values = new ContentValues();
		values.put("event_definition_lorvivel_id",
				param.mEventDefinitionLorvivelId);
		values.put("event_code",
				param.mEventDefinitionCode);
		values.put("name", param.mName);
		values.put("type", param.mType);
		return values;
	}

	/**
	 * Timespans are boxed as Long. Permissions always become a JSON array string, "[]" when the
	 * list is null, so readDefinition finds parseable text in that column.
	 */
	private ContentValues definitionToValues(EventDefinition definition) {
		ContentValues values = new ContentValues();
		values.put("column_description",
				definition.mDescription);
		values.put("name", definition.mName);
		values.put("relevancy_timespan",
				Long.valueOf(definition.mRelevancyTimespan));
		values.put(
				"duplication_avoidence_timespan",
				Long.valueOf(definition.mDuplicationAvoidenceTimespan));
		values.put("event_id", definition.mCode);
		values.put("column_display_name",
				definition.mDisplayName);
		values.put(
				"column_third_body_notification_text",
				definition.mThirdBodyNotificationText);
		values.put("lorvivel_id", definition.mLorvivelId);
		values.put(
				"column_default_notification_text",
				definition.mDefaultNotificationText);
		values.put(
				"column_push_notification_text",
				definition.mPushNotificationText);
		values.put("type", definition.mEventType);
		values.put("parent_event_lorvivel_id",
				definition.mParentEventLorvivelId);
		values.put("permisisons",
				permissionsToJson(definition.mAssociatedPermissions).toString());
		values.put("predefined_params",
				definition.mPredefinedParams.toString());
		return values;
	}

	/**
	 * A null list gives an empty array rather than null.
	 */
	private JSONArray permissionsToJson(ArrayList<Permission> permissions) {
		JSONArray jsonArray = new JSONArray();
		if (permissions != null) {
			for (Permission permission : permissions) {
				jsonArray.put(permission.toJson());
			}
		}
		return jsonArray;
	}

	/**
	 * Every row costs one extra query for its parameters. A failure stops the walk and returns the
	 * definitions already read, and results are not cached.
	 */
	public ArrayList<EventDefinition> getAllDefinitions(Context context) {
		ArrayList<EventDefinition> result = new ArrayList<EventDefinition>();
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, null, null, null, null, null, null);

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EventDefinition definition = readDefinition(context, cursor);
					result.add(definition);
					cursor.moveToNext();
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
	 * Reads all matching rows the same way as getAllDefinitions, also without caching.
	 */
	public ArrayList<EventDefinition> getDefinitionsByParent(Context context,
			String lorvivelId) {
		ArrayList<EventDefinition> result = new ArrayList<EventDefinition>();
		// LIKE treats % and _ in lorvivelId as wildcards and matches ASCII letters without regard to
		// case.
		String selection = "parent_event_lorvivel_id LIKE ?";
		String[] selectionArgs = { lorvivelId };

		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, selection, selectionArgs, null, null,
				null, null);

		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EventDefinition definition = readDefinition(context, cursor);
					result.add(definition);
					cursor.moveToNext();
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
	 * Shares definitionCache with getDefinitionByCode. A code equal to this lorvivel id would return
	 * that entry.
	 */
	public EventDefinition getDefinitionByLorvivelId(Context context, String lorvivelId) {
		EventDefinition cachedDefinition = definitionCache.get(lorvivelId);
		if (cachedDefinition != null) {
			return cachedDefinition;
		}
		String selection = "lorvivel_id = ?";
		String[] selectionArgs = { lorvivelId };
		Cursor cursor = DatabaseHandler.getInstance(context).query(
				getTableName(), null, selection, selectionArgs, null, null,
				null, null);
		EventDefinition result = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = readDefinition(context, cursor);
				}
				// Only a found definition is cached, under lorvivelId.
				if (result != null) {
					definitionCache.put(lorvivelId, result);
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
	 * Empties both code- and lorvivel-id-keyed entries, so later lookups read the database again.
	 */
	public void clearCache() {
		definitionCache.clear();
	}
}
