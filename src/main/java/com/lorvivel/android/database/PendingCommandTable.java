package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.api.CommandFactory;
import com.lorvivel.api.ServiceCommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Commands that failed for lack of network, stored as their JSON (ServiceCommand.toJson) and
 * replayed in the order they were stored.
 */
public class PendingCommandTable extends BaseTableHandler {

    public static final String TABLE_NAME = "table_network_pending_commands";

    private static PendingCommandTable instance;

    public static PendingCommandTable getInstance() {
        if (instance == null) {
            instance = new PendingCommandTable();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    public long enqueueCommand(ServiceCommand command) {
        ContentValues values = new ContentValues();
        values.put("column_json_bundle", command.toJson().toString());
        return DatabaseHandler.getInstance(command.getContext()).insert(getTableName(), values);
    }

    /**
     * The stored commands, oldest first. A row that no longer parses, or whose command code
     * CommandFactory does not know, is left out.
     */
    public ArrayList<ServiceCommand> getPendingCommands(Context context) {
        ArrayList<ServiceCommand> commands = new ArrayList<>();
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, null, null, "id", null);
        if (cursor == null) {
            return commands;
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("column_json_bundle")));
                    ServiceCommand command = CommandFactory.createCommand(context, json);
                    if (command != null) {
                        commands.add(command);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return commands;
    }

    /**
     * Removes the stored row of this command: the first one with the same command code and
     * creation time.
     */
    public boolean deleteCommand(Context context, ServiceCommand command) {
        Cursor cursor = DatabaseHandler.getInstance(context).query(getTableName(), null, null, null, null, null, "id", null);
        if (cursor == null) {
            return false;
        }
        long rowId = -1;
        try {
            while (rowId < 0 && cursor.moveToNext()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("column_json_bundle")));
                    if (json.optInt("command", -1) == command.getCommand() && json.optLong("creationTime") == command.getCreationTime()) {
                        rowId = cursor.getLong(cursor.getColumnIndex("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return rowId >= 0 && deleteRange(context, rowId, rowId) > 0;
    }
}
