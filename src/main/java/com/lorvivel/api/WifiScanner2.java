/*
 * Runs WiFi scans through one shared instance. startScan registers a broadcast receiver, requests
 * a scan and keeps a PendingIntent, and the receiver handles the results broadcast. On results it
 * checks location permission, unregisters itself and records the connected access point. It then
 * stores every result in the visible access points table and fires the saved PendingIntent and the
 * listener, if one is set. scanLock keeps startScan and result handling from overlapping.
 */
package com.lorvivel.api;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.database.VisibleAccessPointsTableHandler;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.Tracker;

import java.util.List;

/**
 * A class responsible for the WiFi scanning logic, responsible for handling all aspects of WiFi scanning. You can do the following:
 *<br> - Start a WiFi scan.
 *<br> - Set an action to get notified when the scan is completed. 
 */
public class WifiScanner2 {

	private PendingIntent pendingIntent;
	/**
	 * Wall-clock time in ms when the last results broadcast arrived, 0 until then. It is also the
	 * timestamp stored with every result in that batch.
	 */
	private long lastScanTime = 0;
	private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
	private Boolean scanning = false;
	private final Object scanLock = new Object();
	private Context context;
	private List<ScanResult> scanResults;
	private String lastBssid;
	private ScanCallback listener;

	private static WifiScanner2 instance;
	
	private WifiScanner2(Context context){
		// Only the application context is kept, so the singleton holds no Activity or Service that
		// first asked for it.
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static WifiScanner2 getInstance(Context context){
		if (instance == null){
			instance = new WifiScanner2(context);
		}
		return instance;
	}

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if(action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        	{	
				synchronized(scanLock){
					// Taken on arrival, before the permission check, so it advances even when the
					// results are then not read.
					lastScanTime = System.currentTimeMillis();
					if (!StateAlertManager.getInstance().handleLocationRequest(context)){
						Logger.log(context, Logger.Level.WARNING, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "No location permissions, can't get scan results");
						return;
					}
					try{
						scanResults = wifiManager.getScanResults();
					} catch (Exception e){
						e.printStackTrace();
						return;
					}
					if (scanResults == null)
						return;

	   				Logger.log(context, Logger.Level.DEBUG, Logger.Category.RECEIVER, Logger.Type.SCAN, "WifiScanner", "onReceive()", "VisibleAccessPoints scan result received " + scanResults.size());
	   				// Unregistered once results arrive, so the next startScan has to register
	   				// again.
	   				context.unregisterReceiver(scanReceiver);
	   				scanning = false;
	   				
					String ssid = "";
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // BSSID and SSID are recorded only when WiFi is connected or connecting.
                    // Otherwise lastBssid is cleared and ssid stays empty for this batch.
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting() && wifiManager.getConnectionInfo() != null)
                    {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        lastBssid = wifiInfo.getBSSID();
						ssid = wifiInfo.getSSID();
                        Tracker.getInstance(c).updateRouterChannelData(wifiInfo);
                    }
                    else{
                        lastBssid = null;
                    }
					
					// Read once, so every row in this batch shares the same gateway, BSSID, SSID
					// and timestamp.
					String gatewayIP = NetworkUtils.getGatewayIp(context);
					for (ScanResult result : scanResults) {
				        VisibleAccessPointsTableHandler.getInstance().insertScanResult(context, result, lastScanTime, lastBssid, ssid, gatewayIP, Consts.Source.continuous);
			        }
					// Fired after all rows are inserted, so whatever the PendingIntent starts can
					// read this batch from the table.
					sendPendingIntent();
					if (listener != null){
						listener.onScanFinished();
					}
				}
        	}
		}
		
	};

	private IntentFilter scanFilter = new IntentFilter(
			WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

	public void startScan(PendingIntent intent){
		synchronized (scanLock) {
			// isScanAlwaysAvailable exists from API 18. Below that level, WiFi being off always
			// skips the scan; from 18 on, scan-always mode still allows it.
			if (!wifiManager.isWifiEnabled() && (Build.VERSION.SDK_INT < 18 || !wifiManager.isScanAlwaysAvailable())){
				return;
			}
			
			Logger.log(context, Logger.Level.DEBUG, Logger.Category.DEFAULT, Logger.Type.SCAN, "WifiScanner", "startScan()", null);
			
			// Registered before the request, so a results broadcast that arrives quickly is not
			// missed.
			context.registerReceiver(scanReceiver, scanFilter);
			
			// The PendingIntent is replaced only when the scan request is accepted; a rejected
			// request keeps the previous one.
			if (wifiManager.startScan()){
				scanning = true;
				pendingIntent = intent;
			}
		}
	}
	
	protected void sendPendingIntent(){
		if (pendingIntent != null){
			try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}

	/** A callback interface for listening to WifiScan events. */
	public interface ScanCallback {
		/**
		 * Called when the scan is completed.
		 */
		public void onScanFinished();
	}

	/**
	 * Null when WiFi was not connected at the last handled results, unless setLastBssid has
	 * changed it since.
	 */
	public String getLastBssid() {
		return lastBssid;
	}

	public void setLastBssid(String lastBssid) {
		this.lastBssid = lastBssid;
	}
}
