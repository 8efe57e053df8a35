/*
 * Builds and starts an intent for the pickers activity, with the picker selection, mode, edit flag
 * and optional cookie and app id as extras.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.dashboard.activity.PickersActivity;
import com.lorvivel.api.AppIdHolder;

/**
 * Launches the pickers activity.
 */
public class PickersLauncher {

    private static PickersLauncher instance;
    /**
     * Set only when the singleton is first created, so it is null until getInstance has run once.
     */
    protected static Class pickersActivity;

    public static PickersLauncher getInstance() {
        if (instance == null) {
            instance = new PickersLauncher();
            pickersActivity = PickersActivity.class;
        }
        return instance;
    }

    public void launch(Context context, int pickerTypeCookie, int mode, Consts.PickersCookie cookie,
                       boolean editPermanently, AppIdHolder idHolder){
        Intent pickersIntent = buildIntent(context, pickerTypeCookie, mode, cookie, editPermanently, idHolder);
        context.startActivity(pickersIntent);
    }

    private Intent buildIntent(Context context, int pickerTypeCookie, int mode, Consts.PickersCookie cookie, boolean editPermanently,
                               AppIdHolder idHolder){
        Intent pickersIntent = new Intent(context, pickersActivity);
        if(cookie!=null) {
            // The cookie travels as its enum ordinal, so reordering Consts.PickersCookie constants
            // changes what a receiver decodes.
            pickersIntent.putExtra("com.lorvivel.android.PICKERS_COOKIE", cookie.ordinal());
        }
        pickersIntent.putExtra("com.lorvivel.android.PICKERS_SHOW_EDIT", editPermanently);
        pickersIntent.putExtra("com.lorvivel.android.PICKERS_SELECTION", pickerTypeCookie);
        pickersIntent.putExtra("com.lorvivel.android.EXTRA_MODE", mode);
        if(idHolder!=null) idHolder.addAppIdExtra(pickersIntent);
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        pickersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return pickersIntent;
    }
}
