package com.lorvivel.android.database;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.EventData;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.NoOpCommand;
import com.lorvivel.api.ServiceCommand;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.resources.device.Device;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The tables the SDK's jobs write through: what goes in is read back, and pruned as the sync
 * tasks and the storage command expect.
 */
@RunWith(AppTestRunner.class)
public class SdkTablesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static Node2 node(String json) throws JSONException {
        Node2 node = new Node2();
        node.fromJson(new JSONObject(json));
        return node;
    }

    @Test
    public void nodesAreStoredFoundAndReplacedByTheirId() throws JSONException {
        NodeTable table = NodeTable.getInstance(context);
        table.clearAll(context);
        table.insertNode(node("{\"lorvivelId\":\"p1\",\"type\":\"location\",\"name\":\"Home\",\"labels\":[{\"id\":\"l1\",\"name\":\"home\"}]}"), context);
        table.insertNode(node("{\"lorvivelId\":\"me\",\"type\":\"person\",\"related_node_id\":\"u1\",\"is_me\":true}"), context);
        table.insertNode(node("{\"lorvivelId\":\"p1\",\"type\":\"location\",\"name\":\"New home\",\"labels\":[{\"id\":\"l1\",\"name\":\"home\"}]}"), context);

        ArrayList<Node2> places = table.getNodesByType(context, "location");
        assertEquals(1, places.size());
        assertEquals("New home", places.get(0).getName());
        assertEquals("home", table.findNodeByLorvivelId(context, "p1").labels.get(0).name);
        assertEquals("u1", table.getMe(context).relatedId);
        assertEquals("me", table.findNodeByRelatedId(context, "u1").lorvivelId);
        assertEquals(2, table.getCachedNodes().size());

        table.deleteNode(context, "p1");
        assertNull(table.findNodeByLorvivelId(context, "p1"));
        assertEquals(1, table.getCachedNodes().size());
    }

    @Test
    public void newLabelsReplaceTheOldOnesOnlyOnceSaved() {
        LabelTable table = LabelTable.getInstance();
        table.prepareUpdate(context);
        table.saveLabel(context, label("old", "work"));
        table.clearLabels();

        table.prepareUpdate(context);
        table.saveLabel(context, label("l1", "Home"));
        assertEquals("old", table.findLabel(context, "old").id);
        table.clearLabels();

        assertNull(table.findLabel(context, "old"));
        assertEquals("l1", table.getLabel(context, "home").id);
    }

    private static DeviceLabel label(String id, String name) {
        DeviceLabel label = new DeviceLabel();
        label.id = id;
        label.name = name;
        return label;
    }

    @Test
    public void logsAreBatchedForSyncAndOldOnesPruned() {
        LogTable table = LogTable.getInstance();
        table.clearAll(context);
        table.logEvent(context, Logger.Category.SYNC_MANAGER, "tag", "now");
        ContentValues old = new ContentValues();
        old.put("timestamp", System.currentTimeMillis() / 1000 - 8 * 24 * 3600);
        old.put("content", "last week");
        DatabaseHandler.getInstance(context).insert("logs", old);

        assertEquals(1, table.deleteOldLogs(context));
        EventData batch = table.queryLatestBatch(context, null);
        assertEquals(1, batch.items.length());
        assertEquals("SYNC_MANAGER", batch.items.optJSONObject(0).optString("category"));
    }

    @Test
    public void sensorReadingsAreGroupedAndDeletedPerCollectionOnceSent() throws JSONException {
        MiscEventTable table = MiscEventTable.getInstance();
        table.clearAll(context);
        table.recordEvent("pressure", new JSONObject().put("pressure", 1013.2), context);
        table.recordEvent("pressure", new JSONObject().put("pressure", 1012.8), context);
        table.recordEvent("gps_satellites", new JSONObject().put("timestamp", 5).put("max_satellites", 9), context);

        Map<String, EventData> byCollection = table.getEventsByCollection(context);
        EventData pressure = byCollection.get("pressure");
        assertEquals(2, pressure.items.length());
        assertTrue(pressure.items.optJSONObject(0).has("timestamp"));
        assertEquals(5, byCollection.get("gps_satellites").items.optJSONObject(0).optLong("timestamp"));

        assertEquals(2, table.countEvents(context, "pressure", pressure.rangeStart, byCollection.get("gps_satellites").rangeEnd));
        assertEquals(1, table.getEventsByCollection(context).size());
    }

    @Test
    public void failedCommandsAreKeptUntilReplayed() throws JSONException {
        PendingCommandTable table = PendingCommandTable.getInstance();
        table.clearAll(context);
        table.enqueueCommand(new NoOpCommand(context, new JSONObject().put("command", 56).put("creationTime", 1)));
        table.enqueueCommand(new NoOpCommand(context, new JSONObject().put("command", 56).put("creationTime", 2)));

        ArrayList<ServiceCommand> pending = table.getPendingCommands(context);
        assertEquals(2, pending.size());
        assertEquals(1, pending.get(0).getCreationTime());
        assertTrue(table.deleteCommand(context, pending.get(0)));
        assertEquals(2, table.getPendingCommands(context).get(0).getCreationTime());
    }

    @Test
    public void engineStatesRestartTheEngineAndAreSentInOrder() throws JSONException {
        RatatouileLogTable table = RatatouileLogTable.getInstance();
        table.clearAll(context);
        assertNull(table.getLatestPersistence(context));
        for (int i = 1; i <= 3; i++) {
            table.insertRecord(context, new RatatouillePersistence(new JSONObject().put("state", i)));
        }
        assertEquals(3, table.getLatestPersistence(context).toJson().optInt("state"));

        ArrayList<RatatouileLogTable.RatatouileRecord> records = table.getUnsyncedRecords(context);
        assertEquals(1, records.get(0).getPersistence().toJson().optInt("state"));
        table.deleteRange(context, records.get(0).getId(), records.get(1).getId());
        assertEquals(1, table.getUnsyncedRecords(context).size());
    }

    @Test
    public void anUpgradeFromTheLastVersionKeepsSubscriptionsAndNotificationHistory() {
        DatabaseHandler.getInstance(context).deleteDatabase(context);
        ContentValues subscription = new ContentValues();
        subscription.put("lorvivel_id", "s1");
        DatabaseHandler.getInstance(context).insert("subscriptions", subscription);
        ContentValues notification = new ContentValues();
        notification.put("lorvivel_id", "n1");
        DatabaseHandler.getInstance(context).insert("notifications_history_table", notification);

        // The database as the previous release left it, opened by this one.
        new LorvivelDatabaseHelper(context).getWritableDatabase().setVersion(88);
        new LorvivelDatabaseHelper(context).getWritableDatabase();

        assertEquals("s1", SubscriptionsHandler.getInstance().getSubscription(context, "s1").lorvivelId);
        assertEquals(1L, (long) LorvivelDatabaseHelper.getTableRowCounts(context).get("notifications_history_table"));
    }

    @Test
    public void devicesAreFoundByNameWithTheOperatorsOfTheirTriggers() throws JSONException {
        DeviceTableHandler table = DeviceTableHandler.getInstance();
        table.clearAll(context);
        table.saveDevice(context, Device.fromJson(new JSONObject("{\"id\":7,\"name\":\"Joe's lamp\",\"triggers\":"
                + "[{\"tech_name\":\"on\",\"operators\":[\"eq\",\"neq\"]},{\"tech_name\":\"off\",\"operators\":[]}]}")));

        Device lamp = table.getDeviceByName(context, "joe's lamp");
        assertEquals(7, lamp.getId());
        assertEquals(Arrays.asList("eq", "neq"), lamp.triggers.get(0).operators);
        assertTrue(lamp.triggers.get(1).operators.isEmpty());
    }
}
