package com.lorvivel.android.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorvivel.android.receiver.LorvivelReceiver;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.android.utils.NetworkUtils;

/**
 * Watches connectivity while data collection runs. Each time a network becomes available it
 * replays the commands stored while offline (LorvivelUtils.onNetworkAvailable) and tells
 * LorvivelReceiver ("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE").
 */
public class InternetConnectivityService extends BaseService {

    private boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = NetworkUtils.isNetworkAvailable(context);
            if (available && !connected) {
                LorvivelUtils.onNetworkAvailable(context);
                Intent active = new Intent("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE");
                active.setComponent(new ComponentName(context, LorvivelReceiver.class));
                context.sendBroadcast(active);
            }
            connected = available;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
