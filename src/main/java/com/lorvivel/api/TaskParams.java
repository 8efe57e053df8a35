/*
 * Plain holder for the activity, DeviceLabel and NodeListener that node tasks read; NodeTaskParams
 * adds the node itself.
 */
package com.lorvivel.api;

import android.app.Activity;

import com.lorvivel.android.object.DeviceLabel;

public class TaskParams {

    public Activity activity;
    public DeviceLabel place;
    public NodeListener listener;

    public TaskParams(Activity activity, DeviceLabel place, NodeListener listener) {
        this.activity = activity;
        this.place = place;
        this.listener = listener;
    }
}
