package com.lorvivel.android.object;

import com.galtarel.shamir.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class NodeAndStateTest {

    @Test
    public void nodeKeepsItsIdLabelsAndPlaceThroughJson() throws JSONException {
        Node2 node = new Node2();
        node.fromJson(new JSONObject("{\"lorvivelId\":\"n1\",\"type\":\"location\",\"name\":\"Home\","
                + "\"location\":{\"lat\":32.1,\"lon\":34.8},\"labels\":[{\"id\":\"l1\",\"name\":\"home\",\"display_name\":\"Home\"}]}"));
        assertEquals("n1", node.getNodeId());
        assertTrue(node.isLocation() && node.hasLabel("HOME"));

        Node2 copy = new Node2();
        copy.fromJson(node.toJson());
        assertEquals("n1", copy.lorvivelId);
        assertEquals(32.1, copy.getLatitude(), 1e-9);
        assertEquals("Home", copy.getLabelText());
        assertEquals("l1", copy.getLabelId());
    }

    @Test
    public void labelsOfANodeToCreateAreItsLabels() {
        Node2 node = new Node2();
        DeviceLabel work = new DeviceLabel();
        work.id = "l2";
        work.name = "work";
        node.deviceLabels = new ArrayList<>();
        node.deviceLabels.add(work);
        assertTrue(node.hasLabel("work"));
        assertEquals(1, node.toJson().optJSONArray("labels").length());
    }

    @Test(expected = JSONException.class)
    public void locationWithoutCoordinatesDoesNotParse() throws JSONException {
        LocationRecord.fromJson(new JSONObject("{\"lat\":1}"));
    }

    @Test
    public void scannerAndStateMonitorShareTheSavedState() {
        DeviceState state = DeviceState.parse("");
        state.setWifiOn(true);
        state.setSsid("home");
        state.setRssi(-40);

        StateMonitor monitor = StateMonitor.fromJson(state.toJsonString());
        assertEquals(-40, monitor.getLevel());
        monitor.setLevel(-1);
        monitor.setBssid(null);

        DeviceState again = DeviceState.parse(monitor.toJsonString());
        assertTrue(again.isWifiOn());
        assertEquals(-1, again.getRssi());
        assertEquals("", again.getBssid());
        assertFalse(DeviceState.parse("not json").isWifiOn());
    }
}
