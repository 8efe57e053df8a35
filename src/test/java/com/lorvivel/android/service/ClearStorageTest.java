package com.lorvivel.android.service;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.WithSdkBackend;
import com.galtarel.shamir.Waiting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.database.DatabaseHandler;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.LogTable;
import com.lorvivel.android.database.LorvivelDatabaseHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.EventDefinition;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * The SDK's storage upkeep: the clear-storage command (18) removes its log files and last week's
 * log rows and keeps the data while the database is under its limit; over the limit, tables go
 * lowest priority first.
 */
@RunWith(AppTestRunner.class)
public class ClearStorageTest extends WithSdkBackend {

    @Test
    public void theClearStorageCommandPrunesOldLogsAndLogFiles() throws Exception {
        LogTable.getInstance().clearAll(context);
        ContentValues old = new ContentValues();
        old.put("timestamp", System.currentTimeMillis() / 1000 - 8 * 24 * 3600);
        old.put("content", "last week");
        DatabaseHandler.getInstance(context).insert("logs", old);
        LogTable.getInstance().logEvent(context, Logger.Category.SYNC_MANAGER, "tag", "now");
        File logs = new File(Logger.getInstance(context).getLogDirectory());
        logs.mkdirs();
        File logFile = new File(logs, "lorvivel_log.txt");
        File otherFile = new File(logs, "app.txt");
        logFile.createNewFile();
        otherFile.createNewFile();

        Intent command = new Intent(context, CommandService.class).putExtra("com.lorvivel.android.EXTRA_COMMAND", 18);
        Robolectric.setupService(CommandService.class).onHandleWork(command);
        Waiting.until("old logs pruned", () -> LogTable.getInstance().queryLatestBatch(context, null).items.length() == 1);

        assertFalse(logFile.exists());
        assertTrue(otherFile.exists());
        assertEquals("now", LogTable.getInstance().queryLatestBatch(context, null).items.optJSONObject(0).optString("content"));
    }

    @Test
    public void overTheLimitTheLowPriorityTablesGoFirst() throws Exception {
        DeviceStateTableHandler.getInstance().clearAll(context);
        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("wifi", "on", "onChange"));
        EventDefinitionTableHandler.getInstance().clearAll(context);
        EventDefinitionTableHandler.getInstance().saveDefinition(EventDefinition.fromJson(new JSONObject("{\"name\":\"arrived_home\",\"code\":\"E1\"}")), context);

        LorvivelDatabaseHelper.clearTablesByPriority(context, BaseTableHandler.Priority.LOW);
        assertEquals(0L, (long) LorvivelDatabaseHelper.getTableRowCounts(context).get("device_state"));
        assertEquals(1L, (long) LorvivelDatabaseHelper.getTableRowCounts(context).get("events_definitions"));
    }
}
