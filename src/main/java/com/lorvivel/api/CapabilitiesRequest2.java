/*
 * Adds a capabilities list to the app-id request: addAppIdExtra first lets AppIdHolder write its
 * own extras, then puts the list under the EXTRA_CAPABILITIES key.
 */
package com.lorvivel.api;

import android.content.Intent;

import java.util.ArrayList;

public class CapabilitiesRequest2 extends AppIdHolder {

    private ArrayList<String> capabilities;

    public CapabilitiesRequest2(String appId, ArrayList<String> capabilities) {
        super(appId);
        this.capabilities = capabilities;
    }

    @Override
    public void addAppIdExtra(Intent intent) {
        super.addAppIdExtra(intent);
        intent.putStringArrayListExtra("com.lorvivel.android.EXTRA_CAPABILITIES", capabilities);
    }
}
