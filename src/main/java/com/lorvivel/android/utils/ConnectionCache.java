/*
 * Stores the last connected Bluetooth device name, with the time it was written, in a private
 * "cache" preferences file through a synchronized, lazily built singleton.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConnectionCache {
	private static ConnectionCache instance;
	
	private SharedPreferences preferences;
	
	private ConnectionCache(Context context) {
		preferences = context.getSharedPreferences("cache",
				Context.MODE_PRIVATE);
	}
	
	public synchronized static ConnectionCache getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionCache(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * A null name is written as the "NULLENTRY" marker, so a value is always stored; commit writes
	 * synchronously before returning.
	 */
	public synchronized void setConnectedBluetoothDevice(String name) {
		preferences
				.edit()
				.putString("connected_bluetooth_device",
						(name == null ? "NULLENTRY" : name))
				.putLong("connected_bluetooth_device_timestamp",
						System.currentTimeMillis()).commit();
	}
	
}
