/*
 * Transparent activity that shows one system prompt on the SDK's behalf and closes once that
 * prompt answers. onCreate chooses between a location permission request and a settings screen.
 * The permission path records preferences and may start background services. The settings path
 * finishes when request 10112 returns.
 */
package com.lorvivel.dashboard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.android.statealert.StateAlertManager;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.api.SdkPreferences;

/**
 * show permission, this activity is transparent
 */
public class TransparentPermissionActivity extends Activity {
    /**
     * EXTRA_LORVIVEL_STATE_ALERT is read as an ordinal. Permission asks for fine location. Sensor
     * starts the action that SensorsManager gives for EXTRA_LORVIVEL_STATE_INFO, which is -1 when
     * absent. Any other value shows nothing and leaves the activity open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int alertType = getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_ALERT", Consts.LorvivelStateAlert.None.ordinal());
        if (alertType == Consts.LorvivelStateAlert.Permission.ordinal()){
            StateAlertManager.getInstance().openPermissionDialog(TransparentPermissionActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION});

        }else if (alertType == Consts.LorvivelStateAlert.Sensor.ordinal()){
            try {
                startActivityForResult(new Intent(SensorsManager.getInstance().getSensorAction(getIntent().getIntExtra("com.lorvivel.android.EXTRA_LORVIVEL_STATE_INFO", -1))), 10112);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {

        if(permissions.length>0) {
            // When the system reports no rationale should be shown for the first permission, the
            // location dialog is switched off in preferences.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) == false) {
                SdkPreferences.getInstance(this).setShouldDisplayLocationDialog(false);
            }
        }

        // Only the first grant result is checked, which matches the single permission that
        // onCreate requests.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LorvivelManager2.getInstance().startBackgroundServices(getApplicationContext());
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is marked handled on every result, whether granted or denied, and then
        // the activity closes.
        SdkPreferences.getInstance(TransparentPermissionActivity.this).setPermissionHandled(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the request code used in onCreate closes the activity. Any other code leaves it
            // open.
            case 10112:
                finish();
                break;
            default:
                break;
        }
    }
}
