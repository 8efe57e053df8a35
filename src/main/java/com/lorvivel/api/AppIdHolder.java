/*
 * Carries an app id and copies it into an Intent as an extra.
 */
package com.lorvivel.api;

import android.content.Intent;

public class AppIdHolder {
    public String appId;

    public void addAppIdExtra (Intent intent) {
        intent.putExtra("com.lorvivel.android.EXTRA_APP_ID", appId);
    }

    public AppIdHolder (String appId) {
        this.appId = appId;
    }
}
