package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.api.BluetoothScanner;
import com.lorvivel.api.WifiScanner;

import static com.lorvivel.android.utils.Logger.Category.RECEIVER;
import static com.lorvivel.android.utils.Logger.Level.DEBUG;
import static com.lorvivel.android.utils.Logger.Type.SCAN;

/**
 * Start Bluetooth/VAP scan
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(context, DEBUG, RECEIVER, SCAN, "ScanRequestReceiver", "onReceive()", "Action: " + intent.getAction());

        switch (intent.getAction()) {
            case "com.lorvivel.android.ACTION_SCAN_BLE":
                BluetoothScanner.getInstance().startScan(context, false, null);
                break;
            case "com.lorvivel.android.ACTION_SCAN_VAP":
                WifiScanner.getInstance().scan(context, false, null);
                break;
        }
    }

}
