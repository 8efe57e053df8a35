package com.lorvivel.core.monitoring;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.MonitoringHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Follows one attempt of a data collection (a Wi-Fi or Bluetooth scan) from start to finish and
 * stores a row in the monitoring table for each report and for the finish, so the monitoring
 * sync can tell why collections did or did not happen. All rows of one attempt share its
 * action id; the timestamp is when the attempt started, in seconds.
 */
public class SystemMonitor {

    public enum ActionType {
        WIFI,
        BLUETOOTH
    }

    public enum Info {
        NONE,
        IN_PROCESS,
        COMPLETE,
        NOT_LOGGED_IN,
        DC_INTERVAL,
        NO_LOCATION_PERMISSION,
        WIFI_DISABLED,
        BT_DISABLED,
        NO_BT
    }

    static final String TYPE_REPORT = "report";
    static final String TYPE_FINISH = "finish";

    private long timestamp;
    private String trigger;
    private String action;
    private String actionId;
    private String type;
    private String result;
    private String extInfo;

    public void start(MonitorAction monitorAction, ActionType actionType) {
        timestamp = System.currentTimeMillis() / 1000;
        trigger = monitorAction.name();
        action = actionType.name();
        actionId = UUID.randomUUID().toString();
    }

    /**
     * Stores the attempt's state without ending it.
     */
    public void report(Context context, ActionType actionType, Info info) {
        action = actionType.name();
        store(context, TYPE_REPORT, info.name(), null);
    }

    /**
     * Stores the end of the attempt with the reasons given, joined by commas.
     */
    public void finish(Context context, Info... infos) {
        StringBuilder reasons = new StringBuilder();
        for (Info info : infos) {
            if (reasons.length() > 0) reasons.append(",");
            reasons.append(info.name());
        }
        store(context, TYPE_FINISH, reasons.toString(), null);
    }

    /**
     * Stores the end of the attempt with the error that ended it.
     */
    public void finishWithStatus(Context context, String errorMessage, int statusCode, Info info) {
        JSONObject error = new JSONObject();
        try {
            error.put("message", errorMessage);
            error.put("status", statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        store(context, TYPE_FINISH, info.name(), error.toString());
    }

    private void store(Context context, String type, String result, String extInfo) {
        this.type = type;
        this.result = result;
        this.extInfo = extInfo;
        new MonitoringHandler().insertMonitoring(context, this);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("triggered_at", timestamp);
        values.put("trigger", trigger);
        values.put("action", action);
        values.put("action_id", actionId);
        values.put("type", type);
        values.put("result", result);
        values.put("ext_info", extInfo);
        return values;
    }

    public static SystemMonitor fromCursor(Cursor cursor) {
        SystemMonitor monitor = new SystemMonitor();
        monitor.timestamp = cursor.getLong(cursor.getColumnIndex("triggered_at"));
        monitor.trigger = cursor.getString(cursor.getColumnIndex("trigger"));
        monitor.action = cursor.getString(cursor.getColumnIndex("action"));
        monitor.actionId = cursor.getString(cursor.getColumnIndex("action_id"));
        monitor.type = cursor.getString(cursor.getColumnIndex("type"));
        monitor.result = cursor.getString(cursor.getColumnIndex("result"));
        monitor.extInfo = cursor.getString(cursor.getColumnIndex("ext_info"));
        return monitor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The row as the monitoring sync sends it.
     */
    public JSONObject getContent() {
        JSONObject content = new JSONObject();
        try {
            content.put("trigger", trigger);
            content.put("action", action);
            content.put("action_id", actionId);
            content.put("type", type);
            content.put("result", result);
            if (!TextUtils.isEmpty(extInfo)) {
                content.put("ext_info", new JSONObject(extInfo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }
}
