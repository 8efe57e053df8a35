/*
 * Bridges the app's sensor data and a Ratatouille detection engine. The update methods turn
 * Android location, Wi‑Fi, activity, charger, step, Bluetooth and satellite readings into channel
 * data pushed into the engine. The engine calls back through the callback field to ask for
 * channels, an exact location, cached nodes, or to persist its state, and to report detected
 * events. Each event is matched to a stored definition, enriched with node details, posted to the
 * server, expanded into derived child events, broadcast to listening apps, and followed by an
 * immediate sync plus possibly a delayed one. A single shared instance, built by getInstance and
 * torn down by release, owns the engine.
 */
package com.lorvivel.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.AuthorizedAppsTableHandler;
import com.lorvivel.android.database.EventDefinitionTableHandler;
import com.lorvivel.android.database.NodeTable;
import com.lorvivel.android.database.RatatouileLogTable;
import com.lorvivel.android.object.DeviceLabel;
import com.lorvivel.android.object.LocationRecord;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.object.LorvivelEvent;
import com.lorvivel.android.object.PlaceNodeBuilder;
import com.lorvivel.android.service.location.LorvivelLocationHandler;
import com.lorvivel.gms.BasePriority;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.networkproxy.sync.SyncManager;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.ratatouille.Node;
import com.lorvivel.ratatouille.Ratatouille;
import com.lorvivel.ratatouille.RatatouilleClientCallback;
import com.lorvivel.ratatouille.RatatouilleConfig;
import com.lorvivel.ratatouille.RatatouilleEvent;
import com.lorvivel.ratatouille.RatatouillePersistence;
import com.lorvivel.ratatouille.RatatouilleResult;
import com.lorvivel.ratatouille.channels.ActivityRecognitionChannelData;
import com.lorvivel.ratatouille.channels.ActivityRecognitionData;
import com.lorvivel.ratatouille.channels.BluetoothChannelData;
import com.lorvivel.ratatouille.channels.ChargerChannelData;
import com.lorvivel.ratatouille.channels.LocationChannelData;
import com.lorvivel.ratatouille.channels.MobileStepsChannelData;
import com.lorvivel.ratatouille.channels.RatatouilleChannelName;
import com.lorvivel.ratatouille.channels.RouterChannelData;
import com.lorvivel.ratatouille.channels.SatellitesChannelData;
import com.lorvivel.ratatouille.channels.VisibleAccessPointsChannelData;
import com.lorvivel.sdk.object.EventDefinition;
import com.lorvivel.sdk.util.Utils;
import com.lorvivel.api.ActivityRecord;
import com.lorvivel.api.LogRecord;
import com.lorvivel.api.PostEventCommand2;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.Task;
import com.lorvivel.api.WifiScanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process; every channel update and every engine callback goes through the
 * Ratatouille object that this instance owns.
 */
public class Tracker {

    /**
     * Holds only an application context, because getInstance always passes
     * context.getApplicationContext() into it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Tracker instance;
    /**
     * Static monitor that serializes the check-and-schedule step in scheduleSyncAfterEvent across
     * every caller.
     */
    static Object lock = new Object();
    /**
     * Replaced by getInstance on each call and set to null by release, after which logDebug skips
     * logging.
     */
    private Context context;
    private Ratatouille ratatouille;
    private Logger logger;


    private Tracker(Context context) {
        this.context = context;
        this.logger = Logger.getInstance(context);
        // Field initializers run before the constructor body, so callback is already assigned when
        // it is handed to the engine. The config is null when the asset cannot be read. The
        // persistence is whatever snapshot persist last stored.
        this.ratatouille = new Ratatouille(this.callback, createConfig(context), createPersistence(context));
        Logger.log(this.context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "Tracker()", "Tracker created");
    }

    private RatatouillePersistence createPersistence(Context context){
        // Restores the engine state from the newest row that persist wrote into the log table, so
        // detection can resume from that state.
        RatatouillePersistence ratatouillePersistence = RatatouileLogTable.getInstance().getLatestPersistence(context);
        return ratatouillePersistence;
    }

    private RatatouilleConfig createConfig(Context context){
        JSONObject result = readJsonAsset(context, "rat_config.json");
        // A missing or malformed rat_config.json yields a null config rather than an exception.
        return result != null ? new RatatouilleConfig(result) : null;
    }

    private @Nullable JSONObject readJsonAsset(Context context, String path) {
        BufferedReader reader = null;
        try {
            // Opens a file bundled in the APK's assets folder; a missing file throws IOException
            // and lands in the catch below.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));

            // read the whole asset into a single string
            StringBuilder sb = new StringBuilder();
            // Lines are joined without separators; JSON treats line breaks only as whitespace, so
            // the parsed object is the same.
            String mLine = reader.readLine();
            while (mLine != null) {
                sb.append(mLine);
                mLine = reader.readLine();
            }

            // A JSONException from malformed content is caught by the broad catch, and the method
            // then returns null.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the reader is closed before either
            // value is returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }


    /**
     * Receives calls from the engine; all of its work reads the outer context field, which
     * getInstance may have replaced since construction.
     */
    private final RatatouilleClientCallback callback = new RatatouilleClientCallback() {
        @Override
        public void notifyStateChanged(RatatouilleResult ratatouilleResult) {
            logDebug("notifyStateChanged() called with: ratatouilleResult = [" + ratatouilleResult + "]");
            // logStateChange has an empty body, so the debug log above is the only trace of a
            // state change.
            logStateChange("CPP Ratatouille State", ratatouilleResult.toString());
        }

        @Override
        public void requestChannels(String[] channels) {
            logDebug("requestChannels() called with: channels = [" + Arrays.toString(channels) + "]");
            // Only the Router channel name triggers any work; every other requested channel name
            // is ignored.
            if (channels != null) {
                for (final String channel : channels) {
                    if (channel.equals(RatatouilleChannelName.Router.name())) {
                        logDebug("requestChannels() called with channel: " + channel + " Start Scan visible access points");
                        // The Task only logs completion; the scan results reach the engine through
                        // a separate path, such as updateVisibleAccessPointsChannelData.
                        WifiScanner.getInstance().scan(context, true, new Task() {
                            @Override
                            public void run() {
                                logDebug("requestChannels() called with channel: " + channel + " onScanCompleted()");
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void requestGetExactLocation() {
            long currentTime = System.currentTimeMillis();
            long lastRequestedTime = SdkPreferences.getInstance(context).getLastExactLocationRequestTime();
            Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "requestGetExactLocation()", "Get Latest location restart request :" + lastRequestedTime);
            LocationRecord lastLocationRecord = LorvivelLocationHandler.getLastKnownLocation(context);


            // Stays true, meaning a new fix is requested, unless a cached record exists and one of
            // the two time windows below holds.
            boolean reportCachedLocation = true;
            if(lastLocationRecord != null){
                // Example: a fix taken 30000 ms ago is reused at once. A fix 120000 ms old is
                // reused if the last request was 180000 ms ago. It triggers a new request if the
                // last request was 600000 ms ago.
                if ((currentTime - lastLocationRecord.getTimestamp()) < 60000L){
                    reportCachedLocation = false;
                } else if((currentTime - lastRequestedTime) < 300000){ // 5 Minutes
                    reportCachedLocation = false;
                }
            }

            if(!reportCachedLocation){
                // Goes through getInstance rather than the enclosing instance, and can only be
                // reached when lastLocationRecord is non-null.
                Tracker.getInstance(context).updateLocationChannelData(lastLocationRecord.getLocation());
            } else {
                // The request time is stored before asking for a high-accuracy update, so repeated
                // engine requests within 300000 ms reuse the cached fix.
                SdkPreferences.getInstance(context).setLastExactLocationRequestTime(currentTime);
                LocationHelper.getInstance().requestLocationUpdate(context, BasePriority.PriorityLevel.PRIORITY_HIGH_ACCURACY);
            }

        }

        @Override
        public void notifyEvent(RatatouilleEvent ratatouilleEvent) {
            logDebug("notifyEvent() called with: ratatouilleEvent = [" + ratatouilleEvent + "]");

			final LogRecord logRecord;

			// Events whose code has no locally stored definition are logged and dropped, so they
			// never reach the server or any listener.
			EventDefinition eventDefinition = EventDefinitionTableHandler.getInstance().getDefinitionByCode(context, ratatouilleEvent.getEventCode());

			if(eventDefinition == null){
				logDebug("notifyEvent() no EventDefinitionFound" +
                        " for " + ratatouilleEvent.getEventCode());
				return;
			}else{
				logRecord = new LogRecord();
			}

			logRecord.setConfidence(ratatouilleEvent.getConfidence());
            logRecord.setEventCode(ratatouilleEvent.getEventCode());
			logRecord.setName(ratatouilleEvent.getName());
			logRecord.setTimestamp(ratatouilleEvent.getTimestamp());
            // The node is looked up once, before the message is built, and its id becomes the
            // record's node id.
            Node node = findNodeFromMetadata(ratatouilleEvent.getMetadata());
            if (node != null) {
                logRecord.setNodeId(node.getNodeId());
            }

            String eventMessage = eventDefinition.getName();

            if(ratatouilleEvent.getMetadata() != null){
                // First pass copies every metadata value unchanged; the second loop below then
                // overwrites those copies with converted values.
                Map<String, Object> metadata = new HashMap<>();
                eventMessage += " {";
                int count = 0;
                // Entries are appended in the metadata map's iteration order. When a node was
                // found, every entry's value is shown as the node's label, name and id in place of
                // its own value.
                for(Map.Entry<String, Object> entry : ratatouilleEvent.getMetadata().entrySet()){
                    metadata.put(entry.getKey(), entry.getValue());

                    // Example: with two entries a and b and no node, the message ends " {a: 1, b:
                    // 2}".
                    if (count > 0) {
                        eventMessage += ", ";
                    }
                    eventMessage += entry.getKey()+": ";
                    if (node != null && node.getNodeId() != null) {
                        if (node.getLabel() != null) {
                            eventMessage += node.getLabel();
                        }
                        if (node.getName() != null) {
                            eventMessage += " [" + node.getName() + "]";
                        }
                        eventMessage += " nodeId: " + node.getNodeId();
                    } else {
                        eventMessage += entry.getValue();
                    }
                    count++;
                }
                eventMessage += "}";

                for(Map.Entry<String, Object> entry : ratatouilleEvent.getMetadata().entrySet()){
                    // Only the exact lowercase strings "true" and "false" become Booleans. "TRUE",
                    // or any other value, is kept as it is.
                    if("true".equals(entry.getValue())){
                        metadata.put(entry.getKey(), true);
                    }else if("false".equals(entry.getValue())){
                        metadata.put(entry.getKey(), false);
                    }else{
                        metadata.put(entry.getKey(), entry.getValue());
                    }
                }
                logRecord.setMetadata(metadata);
			}

            logStateChange("CPP Ratatouille Event", eventMessage);

            // Events from the engine are posted without the shouldLogEvent flag; reportEvent also
            // marks them as detected locally.
            reportEvent(logRecord, false);
        }

        /**
         * Goes over the metadata objects and tries to find one with 'nodeId' in order to instantly find the Node aka event source
         *
         * @param metadata
         *
         * @return a Node object with the right nodeId or null if not found
         */
        private Node findNodeFromMetadata(Map<String, Object> metadata) {

            if (metadata != null) {
                // Returns the first entry, in map iteration order, whose node id resolves to a
                // cached node. An id that does not resolve lets the search continue.
                for (Map.Entry<String, Object> entry : metadata.entrySet()) {

                    if (entry.getKey().equals("nodeId")) {
                        // A "nodeId" value is converted with toString, so numeric ids are compared
                        // as their decimal text.
                        String nodeId = entry.getValue().toString();
                        Node node = findNodeById(nodeId);
                        if (node != null) {
                            return node;
                        }
                    } else if (entry.getKey().equals("to") ||
                        entry.getKey().equals("from")) {
                        // "to" and "from" values are expected to be JSONObjects carrying their own
                        // "nodeId"; a null fallback skips objects without one.
                        JSONObject objToCheck = (JSONObject) entry.getValue();
                        String nodeId = objToCheck.optString("nodeId", null);
                        if (nodeId != null) {
                            Node node = findNodeById(nodeId);
                            if (node != null) {
                                return node;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Nullable
        private Node findNodeById(String nodeId) {
            // Rebuilds the full node array from NodeTable on every lookup by calling getNodes,
            // which also writes a debug log each time.
            Node[] nodes = getNodes();
            if (nodes != null) {
                for (Node node : nodes) {
                    // Linear scan with String.equals, so ids must match exactly, including case.
                    if (node.getNodeId().equals(nodeId)) {
                        return node;
                    }
                }
            }
            return null;
        }

        @Override
        public Node[] getNodes() {
            logDebug("getNodes() called");

            // Also answers the engine directly. An empty or missing cache returns null rather than
            // an empty array, and callers here check for that.
            List<Node2> cachedNodes = NodeTable.getInstance(context).getCachedNodes();

            if(cachedNodes != null && cachedNodes.size() != 0){

                // Each cached Node2 is copied field by field into a new engine Node, so the engine
                // never holds the cached objects.
                Node[] nodesArray = new Node[cachedNodes.size()];
                int j=0;
                for (Node2 cachedNode : cachedNodes) {
                    Node node = new Node();
                    node.setName(cachedNode.getName());
                    node.setDeviceName(cachedNode.getDeviceName());
                    node.setNodeType(cachedNode.getNodeType());
                    node.setMacAddress(cachedNode.getMacAddress());
                    node.setIpAddress(cachedNode.getIpAddress());
                    node.setNodeId(cachedNode.getNodeId());
                    node.setLabel(cachedNode.getLabel());
                    node.setLongitude(cachedNode.getLongitude());
                    node.setLatitude(cachedNode.getLatitude());
                    nodesArray[j++] = node;
                }

                return nodesArray;
            }
            return null;
        }

        @Override
        public void persist(final RatatouillePersistence ratatouillePersistence) {
            logDebug("persist() called with: ratatouillePersistence = [" + ratatouillePersistence.toJson() + "]");
            // State is stored only when this preference is set. Otherwise the next Tracker
            // construction finds whatever older snapshot the table already holds.
            if (SdkPreferences.getInstance(context).shouldSendBackgroundLogForce())
                RatatouileLogTable.getInstance().insertRecord(context, ratatouillePersistence);
        }

        @Override
        public void logMessage(String message) {
            logDebug("log [" + message + "]");
        }

        private void logStateChange(String logCategory, String logMessage) {
            // Intentionally does nothing.
        }

    };

    public void updateActivityChannelData(final ArrayList<ActivityRecord> activity) {
        // The whole list goes to the engine as a single ActivityRecognition update, not one update
        // per record.
        logDebug("updateActivityChannelData() called with: activity = [" + activity.size() + " activities]");
        ArrayList<ActivityRecognitionData> actList = new ArrayList<>();
        for (int i = 0; i < activity.size(); i++) {
            ActivityRecognitionData activityRecognitionData = toActivityRecognitionData(activity.get(i));
            actList.add(activityRecognitionData);
        }
        ActivityRecognitionChannelData activityRecognitionChannelData = new ActivityRecognitionChannelData(actList);
        this.ratatouille.updateChannelData(RatatouilleChannelName.ActivityRecognition, activityRecognitionChannelData, null);
    }

    public void updateActivityChannelData(final ActivityRecord activity) {
        this.ratatouille.updateChannelData(RatatouilleChannelName.ActivityRecognition, new ActivityRecognitionChannelData(toActivityRecognitionData(activity)), null);
    }

    /**
     * Get ActivityRecord and return ActivityRecognitionData
     *
     */
    private ActivityRecognitionData toActivityRecognitionData(ActivityRecord activity) {
        // Sub-activities are flattened one level. Each child reuses the parent's start time and
        // carries no children of its own.
        ArrayList<ActivityRecognitionData> childActivities = null;
        // parseSubActivities is called up to three times here, so it must return the same list on
        // each call.
        if (activity.parseSubActivities() != null && activity.parseSubActivities().size() > 0) {
            childActivities = new ArrayList<>();
            for (ActivityRecord subActivity : activity.parseSubActivities()) {
                ActivityRecognitionData childActivityRecognitionData = new ActivityRecognitionData(subActivity.getName(), subActivity.getConfidence(), activity.getStartTimeSeconds(), null);
                childActivities.add(childActivityRecognitionData);
            }
        }
        // Reads the public name field directly, while the sub-activity path uses getName.
        return new ActivityRecognitionData(activity.name, activity.getConfidence(), activity.getStartTimeSeconds(), childActivities);
    }


    public void updateLocationChannelData(final Location location) {
        logDebug("updateLocationChannelData() called with: location = [" + location + "]");
        // Location.getTime is in milliseconds and the engine receives seconds. Example: 5123 ms
        // becomes 5 by integer division.
        this.ratatouille.updateChannelData(RatatouilleChannelName.Location, new LocationChannelData(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime()/1000), null);
    }

    public void updateChargerChannelData(final boolean isCharging) {
        logDebug("updateChargerChannelData() called with: charging = [" + isCharging + "]");
        // Only the charging flag carries information; the other two constructor arguments are
        // always 0.
        this.ratatouille.updateChannelData(RatatouilleChannelName.Charger, new ChargerChannelData(isCharging, 0 ,0), null);
    }


    public void updateVisibleAccessPointsChannelData(final List<ScanResult> scanResults) {
        logDebug("updateVisibleAccessPointsChannelData() called with: scanResults = [" + scanResults + "]");

        ArrayList<RouterChannelData> routers = new ArrayList<>();
        // A null list still sends an update, carrying an empty router list.
        if(scanResults != null){
            // One timestamp is taken before the loop, so every router in this scan shares the same
            // seconds value.
            long nowInSeconds = System.currentTimeMillis() / 1000;
            String connectedRouterBSSID = NetworkUtils.getWifiBssid(context);
            for(ScanResult result : scanResults){
                String scanResultBssid = NetworkUtils.removeQuotes(result.BSSID);
                String scanResultSSID = NetworkUtils.removeQuotes(result.SSID);
                int scanResultLevel = result.level;
                // Compares the unquoted scan BSSID with the BSSID that NetworkUtils reports for
                // the current connection. A null on either side means not connected.
                boolean isConnectedToThisRouter = scanResultBssid != null && connectedRouterBSSID != null && scanResultBssid.equals(connectedRouterBSSID);

                RouterChannelData routerChannelData = new RouterChannelData(scanResultBssid, scanResultSSID,isConnectedToThisRouter, scanResultLevel, nowInSeconds);
                routers.add(routerChannelData);
            }
        }

        // The overall update time is taken separately, so it may be a second later than the
        // per-router time.
        VisibleAccessPointsChannelData visibleAccessPointsChannelData = new VisibleAccessPointsChannelData(routers, System.currentTimeMillis() / 1000L);

        this.ratatouille.updateChannelData(RatatouilleChannelName.VisibleAccessPoints, visibleAccessPointsChannelData, null);
    }

    /**
     * Passes already-built channel data through unchanged, for callers that assemble routers
     * themselves.
     */
    public void updateVisibleAccessPointsChannelData(VisibleAccessPointsChannelData visibleAccessPointsChannelData) {
        this.ratatouille.updateChannelData(RatatouilleChannelName.VisibleAccessPoints, visibleAccessPointsChannelData, null);
    }


    public void updateRouterChannelData(WifiInfo wifiInfo) {
        // A null WifiInfo sends nothing at all to the engine.
        if(wifiInfo != null){
            String connectedRouterBSSID = NetworkUtils.getWifiBssid(context);
            // The BSSID and SSID are unquoted the same way as scan results, so the connected check
            // matches the visible-access-points path.
            String scanResultBssid = NetworkUtils.removeQuotes(wifiInfo.getBSSID());
            String scanResultSSID = NetworkUtils.removeQuotes(wifiInfo.getSSID());
            boolean isConnectedToThisRouter = scanResultBssid != null && connectedRouterBSSID != null && scanResultBssid.equals(connectedRouterBSSID);
            RouterChannelData routerChannelData = new RouterChannelData(scanResultBssid, scanResultSSID, isConnectedToThisRouter, wifiInfo.getRssi(), System.currentTimeMillis() / 1000L);
            Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "updateRouterChannelData()", routerChannelData.toJson().toString());
            this.ratatouille.updateChannelData(RatatouilleChannelName.Router, routerChannelData, null);
        }
    }


    public void updateRouterChannelData(String bssid, String ssid, int rssi) {
        // An update is sent only when both the BSSID and the SSID are non-empty; otherwise the
        // call is a no-op.
        if(!TextUtils.isEmpty(bssid) && !TextUtils.isEmpty(ssid)) {
            String connectedRouterBSSID = NetworkUtils.getWifiBssid(context);
            boolean isConnectedToThisRouter = bssid != null && connectedRouterBSSID != null && bssid.equals(connectedRouterBSSID);
            RouterChannelData routerChannelData = new RouterChannelData(bssid, ssid, isConnectedToThisRouter, rssi, System.currentTimeMillis() / 1000L);
            Logger.log(context.getApplicationContext(), Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "updateRouterChannelData()", routerChannelData.toJson().toString());
            this.ratatouille.updateChannelData(RatatouilleChannelName.Router, routerChannelData, null);
        }
    }


    public void updateMobileStepsChannelData(long start, long end, int numSteps) {
        // start and end are taken as milliseconds and sent as seconds, while numSteps and the
        // current time go alongside them.
        MobileStepsChannelData mobileStepsChannelData = new MobileStepsChannelData(start/1000, end/1000, numSteps, System.currentTimeMillis() / 1000L);
        this.ratatouille.updateChannelData(RatatouilleChannelName.MobileSteps, mobileStepsChannelData, null);
    }

    /**
     * when is passed to the engine as given, with no millisecond-to-second conversion, unlike the
     * step and location updates.
     */
    public void updateBluetoothChannelData(boolean state, long when, String deviceName) {
        BluetoothChannelData bluetoothChannelData = new BluetoothChannelData(state, when, deviceName);

        this.ratatouille.updateChannelData(RatatouilleChannelName.Bluetooth, bluetoothChannelData, null);
    }


    public void updateSatellitesChannelData(long when, int numOfSatellites) {

            // when is likewise forwarded unconverted, together with the satellite count.
            SatellitesChannelData satellitesChannelData = new SatellitesChannelData(numOfSatellites, when);

            this.ratatouille.updateChannelData(RatatouilleChannelName.Satellites, satellitesChannelData, null);
    }


    private void logDebug(String message) {
        // After release the context is null, so debug messages from late engine callbacks are
        // silently dropped.
        if(this.context != null) {
            Logger.log(this.context.getApplicationContext(), Logger.Level.DEBUG, Logger.Category.RATATOUILLE_NATIVE, Logger.Type.RAT, null, null, message);
        }
    }

    public String getVersion(){
        if(ratatouille != null){
            // Falls back to "UNKNOWN" once release has cleared the engine; this value is also sent
            // with server event posts.
            return ratatouille.getVersion();
        }
        return "UNKNOWN";
    }


    /**
     * Synchronized, so only one Tracker is built. Later calls only swap in the newer application
     * context. After release, a fresh Tracker with a new engine, reloaded config and persisted
     * state is created.
     */
    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }



    /********************************************* Post Detected Event **************************************************/

    /**
     * Receives the event from the native ratatouille and set it to all the clients that are listening to this evnt by his name
     *
     *
     * @param event the event to report
     * @param shouldLogEvent
     */
    public void reportEvent(final LogRecord event, boolean shouldLogEvent) {

        // A null record is only logged: no dispatch, no sync and no analytics.
        if (event != null) {
            // Creates json object that represents the detected event, then tries sending it to the server
            // and sends it to all the listeners
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "onUpdateOnEvent()", event.getName());
            // Events arriving here are always treated as detected locally, which triggers the
            // server post and the sync scheduling.
            handleDetectedEvent(event, true, shouldLogEvent);

            // Analytics runs after dispatch, and handleDetectedEvent swallows its own exceptions,
            // so analytics is reached even when dispatch fails.
            AnalyticsTracker.getInstance().trackEvent(context, "Api Calls", "Ratatouille Event Detection", event.getName());
        } else {
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "onUpdateOnEvent()", "event = null");
        }
    }


    /**
     * Sends the detected event to all the event listeners who subscribed to it
     *
     *
     * @param event         a LogRecord object that represents the detected event
     * @param isOriginEvent
     * @param shouldLogEvent
     */
    public void handleDetectedEvent(LogRecord event, boolean isOriginEvent, boolean shouldLogEvent) {
        try {
            logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "onEventReceived()", "Detected locally: " + isOriginEvent);
            // Building the event needs the context, so a call after release throws here, and the
            // catch below swallows it.
            LorvivelEvent lorvivelEvent = new LorvivelEvent(this.context, event);

            // Dispatch finishes before sync scheduling, so the server post for this event is
            // issued before the sync request.
            dispatchEvent(context, lorvivelEvent, isOriginEvent, logger, shouldLogEvent);

            if (isOriginEvent) {
                // Events that were not detected locally are dispatched to listeners but never
                // schedule a sync.
                scheduleSyncAfterEvent(SyncSource.EventDetectedLocally);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void dispatchEvent(Context context, LorvivelEvent lorvivelEvent, final boolean isOrigin, Logger logger, boolean shouldLogEvent) {
            if (isOrigin) {
                logger.log(Logger.Level.INFO, Logger.Category.DEFAULT, Logger.Type.RAT, Tracker.class.getSimpleName(), "notifyEvent()", "Notifying server");
                // Only the original event is posted to the server, tagged "CPP" and carrying the
                // engine version. Derived events are broadcast but never posted.
                recordEvent(context, logger, lorvivelEvent, shouldLogEvent, "CPP", Tracker.getInstance(context).getVersion());
            }

            // The list always starts with the original event, followed by any derived child events
            // that matched.
            List<LorvivelEvent> lorvivelEventList = findMatchingEvents(context, lorvivelEvent);

            for (LorvivelEvent nEvent : lorvivelEventList) {
                // Try to broadcast each event, if exist
                try {
                    broadcastEvent(context, nEvent, nEvent.eventDefinition, isOrigin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }


    private static ArrayList<LorvivelEvent> findMatchingEvents(Context context, LorvivelEvent lorvivelEvent) {
        final EventDefinition realEvent = lorvivelEvent.eventDefinition;

        // Child definitions are looked up by the original definition's mLorvivelId; each child
        // becomes a candidate derived event.
        ArrayList<EventDefinition> eventDefinitions = EventDefinitionTableHandler.getInstance().getDefinitionsByParent(context, realEvent.mLorvivelId);

        ArrayList<LorvivelEvent> lorvivelEvents = new ArrayList<LorvivelEvent>();
        lorvivelEvents.add(lorvivelEvent);
        for (EventDefinition def : eventDefinitions) {
            if (matchesPredefinedParams(context, def, lorvivelEvent)) {
                lorvivelEvents.add(createEventFromDefinition(context, lorvivelEvent, def));
            }
        }
        return lorvivelEvents;
    }


    /**
     * A definition matches only when every predefined key is present in the metadata and passes
     * its checks, and every declared param is present.
     */
    private static boolean matchesPredefinedParams(Context context, EventDefinition definition, LorvivelEvent lorvivelEvent) {
        final JSONObject predefinedParams = definition.mPredefinedParams;
        Iterator<String> iterator = predefinedParams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object eventVal = lorvivelEvent.getMetadata().opt(key);
            if (eventVal == null) {
                return false;
            }
            JSONObject confJson = predefinedParams.optJSONObject(key);
            // The value check compares as strings, ignoring case. Example: predefined "ON" against
            // metadata "on" or Boolean-like "On" passes, while "off" fails.
            if (confJson.has("value")) {
                if (!confJson.optString("value").equalsIgnoreCase(String.valueOf(eventVal))) {
                    return false;
                }
            }
            if (confJson.has("label")) {
                // A label check treats the metadata value as a JSON object and looks up its
                // "nodeId" among stored nodes.
                if (!hasNodeWithLabel(context, ((JSONObject) eventVal).optString("nodeId"), confJson.optString("label"))) {
                    return false;
                }
            }
        }

        for (EventDefinition.EventParam eventParam : definition.mParams) {
            // optJSONObject returns null for absent or non-object values, so a declared param
            // holding a plain string makes the definition fail to match.
            if (lorvivelEvent.getMetadata().optJSONObject(eventParam.mName) == null) {
                return false;
            }
        }

        return true;
    }


    private static boolean hasNodeWithLabel(Context context, String lorvivelId, String label) {
        // Labels are compared ignoring case; returns true on the first stored label that matches.
        for (DeviceLabel nodeLabel : NodeTable.getInstance(context).findNodeByLorvivelId(context, lorvivelId).labels) {
            if (nodeLabel.name.equalsIgnoreCase(label)) {
                return true;
            }
        }
        return false;
    }

    private static LorvivelEvent createEventFromDefinition(Context context, LorvivelEvent realEvent, EventDefinition eventDefinition) {
        LogRecord logRecord = new LogRecord();
        // The derived record inherits confidence and timestamp from the original, while its code
        // and name come from the child definition.
        logRecord.setConfidence(realEvent.logRecord.getConfidence());
        logRecord.setTimestamp(realEvent.logRecord.getTimestamp());
        logRecord.setEventCode(eventDefinition.mCode);
        logRecord.setName(eventDefinition.mName);

        final JSONObject originAdditional = realEvent.getMetadata();
        JSONObject additional = new JSONObject();
        for (EventDefinition.EventParam eventParam : eventDefinition.mParams) {
            try {
                // Only declared params are copied. opt gives null for absent keys, and org.json's
                // put with a null value removes the key, so missing params are simply left out.
                additional.put(eventParam.mName, originAdditional.opt(eventParam.mName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The metadata is rebuilt by parsing the JSON text, so it goes through the same
        // parseMetadata path as other event metadata.
        logRecord.setMetadata(LorvivelEvent.parseMetadata(additional.toString()));

        LorvivelEvent lorvivelEventFromDef = new LorvivelEvent(context, logRecord);
        // Assigned after construction so broadcasts use the child definition, overriding whatever
        // the constructor set.
        lorvivelEventFromDef.eventDefinition = eventDefinition;

        return lorvivelEventFromDef;
    }

    private static void recordEvent(Context context, Logger logger, LorvivelEvent lorvivelEvent, boolean shouldLogEvent, String eventSource, String ratatouilleVersion) {
        final EventDefinition eventDef = lorvivelEvent.eventDefinition;
        final LogRecord logRecord = lorvivelEvent.logRecord;
        final JSONObject jsonObject = lorvivelEvent.getMetadata();
        // Posts the detection timestamp and the current send time, both in seconds, with the
        // definition name and metadata.
        PostEventCommand2.sendEvent(context, logRecord.getTimestamp(), System.currentTimeMillis() / 1000L, eventDef.mName, jsonObject, shouldLogEvent, eventSource, ratatouilleVersion);
    }

    private static void broadcastEvent(Context context, LorvivelEvent lorvivelEvent, EventDefinition eventDefinition, boolean isOriginEvent) {
        // Broadcast this event to the authorized applications that are installed on the device
        AuthorizedAppsTableHandler handler = AuthorizedAppsTableHandler.getInstance();
        // App broadcasts happen only for records that are PlaceNodeBuilder instances; other
        // records skip straight to the pioneer check.
        if (lorvivelEvent.logRecord instanceof PlaceNodeBuilder) {
            ArrayList<String> listeners = ((PlaceNodeBuilder) lorvivelEvent.logRecord).getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (String listener : listeners) {
                    AuthorizedAppData authorizedAppData = handler.getByAppId(context, listener);
                    if (authorizedAppData != null) {
                        String packageName = authorizedAppData.mPackageName;
                        // An app id resolves to a package and receives the broadcast only if that
                        // package is currently installed.
                        if (Utils.isPackageInstalled(packageName, context)) {
                            Intent broadcastIntent = new Intent("com.lorvivel.android.ACTION_LORVIVEL_EVENT");
                            Bundle metadata = new Bundle();
                            if (lorvivelEvent.logRecord.getMetadata() != null) {
                                // Only add metadata bundle if exists
                                metadata.putString("metadata", lorvivelEvent.getMetadata().toString());
                            }
                            broadcastIntent.putExtras(metadata);
                            broadcastIntent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventDefinition.mName);
                            // Setting the package makes the intent explicit, so only that listener
                            // app receives it.
                            broadcastIntent.setPackage(packageName);

                            context.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
        }

        // When the preference is set, every event in the dispatch list is also broadcast
        // unrestricted, with its full JSON and the detected-locally flag.
        if (SdkPreferences.getInstance(context).isPioneer()) {
            Intent broadcastEvent = new Intent("com.lorvivel.android.ACTION_PIONEER_RECEIVED");
            broadcastEvent.putExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT", lorvivelEvent.toJson().toString());
            broadcastEvent.putExtra("com.lorvivel.android.EXTRA_PIONEER_EVENT_DETECTED_LOCALLY", isOriginEvent);
            context.sendBroadcast(broadcastEvent);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleSyncAfterEvent(SyncSource syncSource) {
        // Schedule sync with channels and devices
        SyncType[] syncTypes;
        // The same three sync types are used both for the immediate sync and for the delayed job
        // or alarm.
        syncTypes = new SyncType[] {SyncType.CHANNELS, SyncType.BLE, SyncType.WIFI};

        // The immediate sync is always requested, even when the delayed sync below ends up not
        // being scheduled.
        SyncManager.getInstance().sync(context, true, syncSource, syncTypes);

        synchronized (lock) {
            // check if can schedule, if not - dont schedule
            List<Long> syncTimes = new ArrayList<>(syncTypes.length);
            for (SyncType syncType : syncTypes) {
                // Last sync times are read from preferences keyed by each SyncType's enum name.
                syncTimes.add(SdkPreferences.getInstance(context).getLong(syncType.name()));
            }

            // Get sync scheduled time in past, consider it already happened
            long beginningOfSyncPeriod = System.currentTimeMillis() + (Consts.SYNC_INTERVAL_MILLIS - 300000L);
            for (Long lastSyncTime : syncTimes) {
                // Any single type past that threshold cancels the delayed scheduling for all three
                // types.
                if (beginningOfSyncPeriod > lastSyncTime + 2700000L) {
                    Logger.log(context, Logger.Level.INFO,
                            Logger.Category.SYNC_MANAGER, Logger.Type.SYNC,
                            Tracker.class.getSimpleName(),
                            "syncDataToServer",
                            "Won't schedule delayed sync (SyncDataAfterEvent), next scheduled sync would be before 10 mins");
                    return;
                }
            }

            // From Lollipop onward the delayed sync becomes a scheduled job; before that it is an
            // alarm. Both use the same numeric id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SyncManager.getInstance().scheduleJob(context,
                        802160643,
                        1,
                        Consts.SYNC_INTERVAL_MILLIS,
                        SyncSource.SyncDataAfterEvent,
                        syncTypes);
            } else {
                SyncManager.getInstance().scheduleAlarm(context,
                        802160643,
                        Consts.SYNC_INTERVAL_MILLIS,
                        SyncSource.SyncDataAfterEvent,
                        syncTypes);
            }
        }
    }

    public void release() {

        // Clearing context and logger first means any later use of this old instance skips debug
        // logging, while other methods here would fail.
        context = null;
        logger = null;

        if (this.ratatouille != null){
            // Shuts the engine down before dropping the reference, so no further callbacks are
            // expected from it.
            this.ratatouille.shutdown();
            this.ratatouille = null;
        }

        // Clearing the singleton makes the next getInstance build a new Tracker and a new engine.
        if(instance != null) {
            instance = null;
        }

    }
}
