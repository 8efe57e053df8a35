package com.lorvivel.core.monitoring;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.MonitoringHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SystemMonitorTest {

    @Test
    public void anAttemptLeavesOneRowPerReportAndItsEnd() {
        Context context = RuntimeEnvironment.getApplication();
        new MonitoringHandler().clearAll(context);
        SystemMonitor monitor = new SystemMonitor();
        monitor.start(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.BLUETOOTH);
        monitor.report(context, SystemMonitor.ActionType.BLUETOOTH, SystemMonitor.Info.IN_PROCESS);
        monitor.finishWithStatus(context, "adapter gone", -1, SystemMonitor.Info.COMPLETE);

        Cursor cursor = new MonitoringHandler().queryRecent(context);
        cursor.moveToNext();
        JSONObject report = SystemMonitor.fromCursor(cursor).getContent();
        cursor.moveToNext();
        JSONObject end = SystemMonitor.fromCursor(cursor).getContent();
        cursor.close();

        assertEquals("IN_PROCESS", report.optString("result"));
        assertEquals(report.optString("action_id"), end.optString("action_id"));
        assertEquals("finish", end.optString("type"));
        assertEquals("adapter gone", end.optJSONObject("ext_info").optString("message"));
    }
}
