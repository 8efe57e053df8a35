/*
 * Runs Wi-Fi access point scans through a single shared instance: scan registers a broadcast
 * receiver, starts a scan and arms a 10-second timeout, and stopScan, called by the results
 * receiver or by the timeout, unregisters, runs the queued callbacks and quits the timeout thread.
 * The receiver stores each result in the visible access points table, passes the list to the
 * tracker and saves one JSON snapshot of the scan in the "com.lorvivel.vap_prefs" preferences.
 * That snapshot later decides whether a forced scan is needed and is republished when one is
 * rejected. A SystemMonitor follows each collection attempt and is finished at most once per
 * start, guarded by monitorLock.
 */
package com.lorvivel.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.android.object.StateMonitor;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;
import com.lorvivel.core.monitoring.MonitorAction;
import com.lorvivel.core.monitoring.SystemMonitor;
import com.lorvivel.ratatouille.channels.RouterChannelData;
import com.lorvivel.ratatouille.channels.VisibleAccessPointsChannelData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanner
{
    /**
     * Created lazily by the synchronized getInstance, so every caller shares one scanner, its
     * state and its queue.
     */
    private static WifiScanner instance;

    /**
     * Non-null from initMonitor until finishMonitor or completeMonitor nulls it, which lets the
     * next scan start a fresh monitor.
     */
    private SystemMonitor systemMonitor;

    private final Object monitorLock = new Object();
    
    /**
     * Registered in scan only for the scan-results action on the application context, and removed
     * again by stopScan.
     */
    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            Context context = ctx.getApplicationContext();
        	
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
            {
                WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            	
            	// Permission is checked here as well as before startScan; without it the results
            	// are not read and the else branch logs an error.
            	boolean isGranted = isPermissionGranted(ctx);
                        		
                if (mgr != null && isGranted)
                {
                    try
                    {
                        List<ScanResult> networks = mgr.getScanResults();

                        // An empty or null list skips storage, the snapshot and completeMonitor;
                        // stopScan below still runs the queued callbacks.
                        if (networks != null && networks.size() > 0)
                        {
                        	Tracker.getInstance(ctx.getApplicationContext()).updateVisibleAccessPointsChannelData(networks);
                        	
                            // These stay empty when getConnectionInfo returns null; otherwise they
                            // hold the connected router's BSSID and SSID, stored with every row of
                            // this scan.
                            String gatewayBssid = "";
                            String gatewaySsid  = "";
                            
                            WifiInfo gatewayInfo = mgr.getConnectionInfo();
                            if (gatewayInfo != null)
                            {
                                gatewayBssid = gatewayInfo.getBSSID();
                                gatewaySsid  = gatewayInfo.getSSID();
                            }
                            
                            // Only when NetworkUtils reports Oreo with a target of API 26 is the
                            // saved router state compared with the current connection.
                            if (NetworkUtils.isOreoAndTargetsApi26(context)) {checkStateMonitor(context, gatewayBssid, gatewaySsid);}
                            
                            // Taken once before the loop, so every row from this scan shares the
                            // same time.
                            long currentTime = System.currentTimeMillis();

                            int numNets = networks.size();

                            for (int i = 0; i < numNets; i++)
                            {
                            	ScanResult scanResult = networks.get(i);

                                VisibleAccessPointsTableHandler.getInstance().insertScanResult(context, scanResult, currentTime, gatewayBssid, gatewaySsid, NetworkUtils.getGatewayIp(ctx), Consts.Source.continuous);
                            }
                            
                            // The snapshot written here is what isSameRouterAsLastScan and
                            // sendLastScanDataToRatatouille read later.
                            saveLastScanResult(context, networks, gatewayBssid);
                            completeMonitor(context);
                        }
                    }
                    catch (SecurityException e)
                    {
                        Logger.getInstance(context).logException(Logger.Level.ERROR, Logger.Category.RECEIVER, "VapScanner", "mWifiScanResultsReceiver.onReceiver()", e);
                    }
                }
                else
                {
                	Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "mWifiScanResultsReceiver:onReceive()", "wifi manager is null");
                }
            }
            // Reached after the success, empty and error paths alike, so the receiver is removed
            // and queued callbacks run as soon as a broadcast arrives.
            stopScan(context);
        }
    };
	
	/**
	 * 0 means idle and 1 means a scan is waiting for results; only scan sets 1 and only stopScan
	 * resets it to 0.
	 */
	private int scanState = 0;
	
	/**
	 * Callbacks queued by scan are run and cleared by stopScan, or cleared without running when
	 * scan decides not to scan or startScan fails.
	 */
	private ArrayList<Task> pendingCallbacks = new ArrayList<Task>();
	
	/**
	 * A new thread is started for each successful scan only to run the timeout, and stopScan quits
	 * it.
	 */
	private HandlerThread handlerThread;
	
	private Handler handler;
	
	/**
	 * Starts the first monitor; scan calls initMonitor again to start a new one after a previous
	 * attempt finished it.
	 */
	private WifiScanner()
	{
        initMonitor();
    }
	
	public synchronized static WifiScanner getInstance()
	{
		if (instance == null)  {instance = new WifiScanner();}
		return instance;
	}
	
	/**
	 * Returns true when a scan starts or one is already running; false when Wi-Fi is unavailable,
	 * shouldScan declines or startScan fails, and then the callback never runs. For example, a
	 * second call while scanState is 1 only queues its callback and returns true, and that
	 * callback runs alongside the first one's when results or the timeout arrive.
	 */
	public boolean scan(Context con, final boolean forced, Task callback)
	{
		final Context context = con.getApplicationContext();
		
		// Stops the scan if no results arrive in time
		Runnable scanTimeoutRunnable = new Runnable() 
		{
            @Override
            public void run() {stopScan(context);}
		};
		
		// Restarts the monitor if an earlier attempt finished it, so this attempt is reported too.
		initMonitor();

		boolean bIsSuccess	  = false;
    	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        if (wifiMgr == null)
        {
        	Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "scan()", "WiFi unavailable");
            finishMonitor(context, SystemMonitor.Info.WIFI_DISABLED);
            return false;
        }
		
		// Queued before the state check so a call made during an active scan joins it instead of
		// starting another.
		pendingCallbacks.add(callback);
		
		if (scanState == 1) {return true;}
		
        if (shouldScan(context, forced))
        {       
            // Registered before startScan so a results broadcast sent right after the call is not
            // missed.
            context.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        	boolean isGranted = isPermissionGranted(context);
            if (isGranted) {bIsSuccess = wifiMgr.startScan();}
            if (!bIsSuccess)
            {
            	if (isGranted) {finishMonitor(context, SystemMonitor.Info.NONE);} 
                else {finishMonitor(context, SystemMonitor.Info.NO_LOCATION_PERMISSION);}

                // Undoes the registration above; unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered, and that is only
                // logged.
                try {context.unregisterReceiver(scanResultsReceiver);} 
                catch (IllegalArgumentException e) {Logger.logException(context, Logger.Level.ERROR, Logger.Category.RECEIVER, "VapScanner", "scan()", e);}
            
            	pendingCallbacks.clear();
            }
        	else
        	{
        		scanState = 1;
        		
        		// The timeout gets its own handler thread; the main looper is used only if
        		// getLooper returns null.
        		handlerThread = new HandlerThread("VapScannerHandlerThread");
        		handlerThread.start();
        		
        		Looper looper = handlerThread.getLooper(); 
        		
        		if (looper == null) {looper = con.getMainLooper();}
        		
        		handler = new Handler(looper);
        		// After 10000 ms (10 seconds) without results, stopScan runs the callbacks and
        		// resets the state; if results come first, stopScan quits this thread and the
        		// pending timeout is discarded with it.
        		handler.postDelayed(scanTimeoutRunnable, 10000);
        		
        		// Recorded only when a scan actually starts; shouldScan passes this key and 900000
        		// ms to isSyncOverdue for unforced scans.
        		SdkPreferences.getInstance(context).putLong("KEY_LAST_AP_SCAN", System.currentTimeMillis());
        	}
        }
        else
		{
			// A rejected forced scan still republishes the stored snapshot to the tracker.
			if (forced) {sendLastScanDataToRatatouille(con.getApplicationContext());}
			pendingCallbacks.clear();
		}

		return bIsSuccess;
	}

	/**
	 * Called by the receiver and by the timeout; a second call finds scanState 0, skips
	 * unregistering, finds no callbacks and only quits the thread again.
	 */
	public void stopScan(Context context)
	{
		Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "stopScan()", "State: " + scanState);
		
		// Unregistering only while a scan is marked running skips the call when nothing is
		// registered; any exception here is printed and ignored.
		if (scanState != 0) 
		{
			try {context.getApplicationContext().unregisterReceiver(scanResultsReceiver);}
			catch (Exception e) {e.printStackTrace();}
		}
		
		scanState = 0;
		
		if (pendingCallbacks != null && !pendingCallbacks.isEmpty())
		{
			// Callbacks run on the caller's thread: the main thread when the receiver calls this,
			// the handler thread when the timeout does; null entries are skipped.
			for (int i = 0; i < pendingCallbacks.size(); i++)
			{
				Task callback = pendingCallbacks.get(i);
				if (callback != null) {callback.run();}
			}
		
			pendingCallbacks.clear();
		}
		
		if (handlerThread != null) 
		{
			// quitSafely exists from API 18 on; older releases use quit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {handlerThread.quitSafely();}
			else {handlerThread.quit();}
		}
	}

    /**
     * Delegates the check to StateAlertManager and logs a warning when it reports no location
     * permission.
     */
    private boolean isPermissionGranted(Context context)
    {
        boolean isGranted = StateAlertManager.getInstance().handleLocationRequest(context);
        if (!isGranted)
        {
            Logger.log(context, Logger.Level.WARNING, Logger.Category.SERVICE, Logger.Type.SCAN, getClass().getSimpleName(), "isPermissionGranted()", "Location permission is not granted by the user");
        }

        return isGranted;
    }

    /**
     * Checks in order: logged in, not already scanning, then a forced scan is rejected only for an
     * unchanged router, and an unforced one must wait 900000 ms (15 minutes) since the last
     * recorded start. Only the logged-out and interval cases finish the monitor; the other
     * rejections leave it as it is.
     */
    private boolean shouldScan(Context context, boolean forced)
    {
        String accessToken = SdkPreferences.getInstance(context).getAccessToken();

        if (TextUtils.isEmpty(accessToken))
        {
            Logger.log(context, Logger.Level.ERROR, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "User logged out");
            finishMonitor(context, SystemMonitor.Info.NOT_LOGGED_IN);
            return false;
        }

        if (scanState == 1)
        {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "Already scanning");
            reportMonitor(context, SystemMonitor.ActionType.WIFI, SystemMonitor.Info.IN_PROCESS);
            return false;
        }

        if (forced)
        {
            // For example, connected to the BSSID in a snapshot saved 5 minutes ago, a forced scan
            // is rejected; after 10 minutes or on another router it goes ahead.
            if (isSameRouterAsLastScan(context))
            {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "force scan rejected - no change in router connection");
                return false;
            }

            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "force scan");
            return true;
        }

        if (!DataCollectionUtils.isSyncOverdue(context, "KEY_LAST_AP_SCAN", 900000))
        {
            Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "VapScanner", "shouldScan()", "Delay between scans");
            finishMonitor(context, SystemMonitor.Info.DC_INTERVAL);
            return false;
        }

        return true;
    }
    
    private void checkStateMonitor(Context context, String gatewayBssid, String gatewaySsid)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        StateMonitor stateMonitor = null;
        // A missing entry or one that fails to parse leaves stateMonitor null and nothing is
        // compared.
        String stateMonitorString = preferences.getString("state_monitor_string", "");
        if (!TextUtils.isEmpty(stateMonitorString)) {stateMonitor = StateMonitor.fromJson(stateMonitorString);}
        if (stateMonitor == null) {return;}

        String savedBssid = stateMonitor.getBssid();
        String savedSsid  = stateMonitor.getSsid();

        // Both empty is the state left by the clearing below, so nothing is reported until a
        // router is saved again.
        if (TextUtils.isEmpty(savedBssid) && TextUtils.isEmpty(savedSsid)) {return;}

        // The stored router no longer matches the current connection: report it and clear it
        if (!savedBssid.equals(gatewayBssid) && !savedSsid.equals(gatewaySsid))
        {
          // Reported only when both the BSSID and the SSID differ from the current ones; a change
          // in just one keeps the saved state.
          Tracker.getInstance(context).updateRouterChannelData(savedBssid, savedSsid, stateMonitor.getLevel());

          // The regex strips one leading and one trailing double quote, as in the quoted form
          // Android gives SSIDs.
          VisibleAccessPointsTableHandler.getInstance().insertReturningId(context, savedSsid.replaceAll("^\"|\"$", ""), savedBssid, stateMonitor.getLevel(), System.currentTimeMillis(), false, NetworkUtils.getGatewayIp(context), Consts.Source.onChange);

            // Emptying BSSID and SSID and setting level -1 makes later calls return at the empty
            // check until a new router is saved.
            stateMonitor.setBssid("");
            stateMonitor.setSsid("");
            stateMonitor.setLevel(-1);
            preferences.edit().putString("state_monitor_string", stateMonitor.toJsonString()).apply();
        }
    }
    
    /**
     * Under monitorLock, creates and starts a monitor only if none is active, so concurrent
     * callers start just one.
     */
    private void initMonitor()
    {
        synchronized (monitorLock)
        {
            if (systemMonitor == null)
            {
                systemMonitor = new SystemMonitor();
                systemMonitor.start(MonitorAction.DATA_COLLECTION, SystemMonitor.ActionType.WIFI);
            }
        }
    }

    /**
     * Both finishing methods null the monitor afterwards, so each started monitor is finished once
     * and later calls do nothing until initMonitor runs.
     */
    private void finishMonitor(Context context, SystemMonitor.Info info)
    {
        synchronized (monitorLock)
        {
            if (systemMonitor == null) {return;}
            systemMonitor.finish(context, new SystemMonitor.Info[]{info});
            systemMonitor = null;
        }
    }

    private void completeMonitor(Context context)
    {
        synchronized (monitorLock)
        {
            if (systemMonitor == null) {return;}
            systemMonitor.finish(context, SystemMonitor.Info.COMPLETE);
            systemMonitor = null;
        }
    }

    /**
     * Reports progress without finishing, so the monitor stays active.
     */
    private void reportMonitor(Context context, SystemMonitor.ActionType actionType, SystemMonitor.Info info)
    {
        synchronized (monitorLock)
        {
            if (systemMonitor == null) {return;}
            systemMonitor.report(context, actionType, info);
        }
    }


    /**
     * Overwrites the single stored snapshot each time; a null connected BSSID is saved as an empty
     * string.
     */
    private void saveLastScanResult(Context context, List<ScanResult> lastScanResult, String currentConnectedBSSID)
    {
        if (lastScanResult == null || lastScanResult.size() <= 0) {return;}

        if (currentConnectedBSSID == null) {currentConnectedBSSID = "";}

        JSONObject json = new JSONObject();

        try
        {
            // The saved object holds timestamp, current_bssid and last_scan_result, an array of
            // bssid, ssid and level objects.
            json.put("timestamp", System.currentTimeMillis());
            json.put("current_bssid", currentConnectedBSSID);

            JSONArray arr = new JSONArray();
            for (ScanResult res: lastScanResult)
            {
                JSONObject vap = new JSONObject();
                vap.put("bssid", res.BSSID);
                vap.put("ssid", res.SSID);
                vap.put("level", res.level);

                arr.put(vap);
            }

            json.put("last_scan_result", arr);
        }
        catch (JSONException e)
        {
            // On a JSONException the partly built object is still saved below.
            e.printStackTrace();
        }

        SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("KEY_LAST_VAP_SCAN_RESULT", json.toString()).apply();
    }

    /**
     * True only when connected to a router whose BSSID matches the snapshot's and the snapshot is
     * under 600000 ms (10 minutes) old; no connection or a missing, empty or unparsable snapshot
     * gives false.
     */
    private boolean isSameRouterAsLastScan(Context context)
    {
        String currentRouter = NetworkUtils.getWifiBssid(context);
        if (!TextUtils.isEmpty(currentRouter))
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
            String lastScanResult = prefs.getString("KEY_LAST_VAP_SCAN_RESULT", null);

            if (!TextUtils.isEmpty(lastScanResult))
            {
                try
                {
                    JSONObject json = new JSONObject(lastScanResult);

                    // A snapshot without a timestamp counts as time 0 and so is never recent.
                    if (json.optString("current_bssid", "").equals(currentRouter) && (System.currentTimeMillis() - json.optLong("timestamp", 0) < 600000))
                    {
                        return true;
                    }
                }
                catch (JSONException e)
                {
                    Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "VapScanner", "shouldPerformScan()", e);
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds channel data from the stored snapshot and hands it to the tracker; an empty array
     * sends nothing, and a JSONException on any entry aborts the whole send.
     */
    private void sendLastScanDataToRatatouille(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.lorvivel.vap_prefs", Context.MODE_PRIVATE);
        String lastScanResult = prefs.getString("KEY_LAST_VAP_SCAN_RESULT", null);

        if (!TextUtils.isEmpty(lastScanResult))
        {
            try
            {
                JSONObject json = new JSONObject(lastScanResult);
                JSONArray arr   = json.getJSONArray("last_scan_result");

                if (arr != null)
                {
                    int len = arr.length();

                    if (len > 0)
                    {
                        ArrayList<RouterChannelData> accessPoints = new ArrayList<>();
                        String currentRouter = NetworkUtils.getWifiBssid(context);
                        // Seconds since the epoch, taken once, so every entry carries the time of
                        // this send rather than of the original scan.
                        long advertisingTime = System.currentTimeMillis() / 1000;

                        for (int i = 0; i < len; i++)
                        {
                            JSONObject vap = arr.getJSONObject(i);

                            String bssid = NetworkUtils.removeQuotes(vap.getString("bssid"));
                            String ssid  = NetworkUtils.removeQuotes(vap.getString("ssid"));
                            // An entry counts as connected only when its unquoted BSSID equals the
                            // current router's; with no current router none do.
                            boolean isConnected = (bssid != null && currentRouter != null && bssid.equals(currentRouter));
                            int level = vap.getInt("level");

                            RouterChannelData routerData = new RouterChannelData(bssid, ssid, isConnected, level, advertisingTime);
                            accessPoints.add(routerData);
                        }

                        VisibleAccessPointsChannelData data = new VisibleAccessPointsChannelData(accessPoints, System.currentTimeMillis() / 1000);
                        Tracker.getInstance(context.getApplicationContext()).updateVisibleAccessPointsChannelData(data);
                    }
                }
            }
            catch (JSONException e)
            {
                Logger.logException(context, Logger.Level.ERROR, Logger.Category.DEFAULT, "VapScanner", "sendLastScanDataToRatatouille()", e);
            }
        }
    }
}
