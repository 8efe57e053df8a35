package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.service.RunningModeService;

public class RunningModeBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.lorvivel.ACTION_RUNNING_MODE".equals(intent.getAction())) {
            Intent runningIntent = intent.getParcelableExtra("RUNNING_MODE_INTENT");
            RunningModeService.enqueueRunningMode(context, runningIntent);
        }
    }
}
