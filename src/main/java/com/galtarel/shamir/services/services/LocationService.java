package com.galtarel.shamir.services.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.ui.activities.ScheduleExpertActivity;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.Logger;

/**
 * Connects to Play Services location and takes the last known fix, or else requests updates. It
 * stores the fix on the application and notifies the screen named in the whereFrom extra.
 */
public class LocationService extends IntentService implements
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final static int MAX_RETRY_FOR_LOCATION = 200;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FASTEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters
    private int numberOfRetry;

    //Intent that sent to the service
    private Intent handleIntent = null;
    //Save the current location
    private Location mCurrentLocation;

    public LocationService() {
        // Used to name the worker thread, important only for debugging.
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.Log("onHandleIntent");
        // Kept so continueAfterLocationCapture can read whereFrom after the asynchronous connect.
        this.handleIntent = intent;
        buildGoogleApiClient();
    }

    /**
     * Creating google api client object
     */
    private synchronized void buildGoogleApiClient() {
        // With GPS off no client is built, so no location is captured and no broadcast is sent.
        if (GeneralMethods.isGPSEnable(this)) {
            releaseGoogleApiClient();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            mGoogleApiClient.connect();
        } else {
            Logger.Log("buildGoogleApiClient - GPS is off");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Logger.Log("buildGoogleApiClient");
        getUserLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting makes onConnected run getUserLocation again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.Log("Location Service  onConnectionFailed");
    }

    @SuppressLint("MissingPermission")
    private void getUserLocation() {
        Logger.Log("getUserLocation()");
        // Without permission or a connected client it returns with nothing stored.
        if (!GeneralMethods.didLocationPermissionGranted(this)) {
            return;
        }
        if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
            return;
        }
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            //Got the last known location
            continueAfterLocationCapture();
        } else {
            //Retry the last known location before requesting updates
            if (numberOfRetry <= MAX_RETRY_FOR_LOCATION) {
                numberOfRetry++;
                Logger.Log("number of tries for last known location " + numberOfRetry);
                getUserLocation();
            } else {
                Logger.Log("numberOfRetry is at max - try to get location from scratch!");
                mLocationRequest = createLocationRequest();
                if (mLocationRequest != null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
            }
        }
    }

    private LocationRequest createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        return mLocationRequest;
    }

    /**
     * After the location capture continue to the next step
     */
    private void continueAfterLocationCapture() {
        Logger.Log("continueAfterLocationCapture");
        // Cached on the application so other components, such as DataCollectingService, can read
        // it.
        ShamirApplication.getInstance().setCurrentLocation(mCurrentLocation);

        //After the location is saved we continue according to the place that it was sent from
        if (handleIntent != null) {
            if (handleIntent.getExtras() != null) {
                String whereFrom = handleIntent.getExtras().getString("whereFrom");
                if (whereFrom != null) {
                    // Matched by simple class name. FindStoreActivity and ScheduleExpertActivity
                    // each get a local broadcast with locationUpdate true, while
                    // DataCollectingService gets none.
                    if (whereFrom.contentEquals(FindStoreActivity.class.getSimpleName())) {
                        Intent findStoreIntent = new Intent("push_intent_filter_find_store_activity");
                        findStoreIntent.putExtra("locationUpdate", true);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(findStoreIntent);
                    } else if (whereFrom.contentEquals(DataCollectingService.class.getSimpleName())) {
                        Logger.Log("");
                    } else if (whereFrom.contentEquals(ScheduleExpertActivity.class.getSimpleName())) {
                        Intent scheduleExpertIntent = new Intent("push_intent_filter_schedule_expert_activity");
                        scheduleExpertIntent.putExtra("locationUpdate", true);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(scheduleExpertIntent);
                    }
                }
            }
        }
        //Close the service
        releaseGoogleApiClient();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a connected client is disconnected. With GPS off, none was built.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void releaseGoogleApiClient() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected() && mLocationRequest != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored. The first non-null fix completes the capture and stops the
        // service.
        if (location != null) {
            this.mCurrentLocation = location;
            continueAfterLocationCapture();
        }
        Logger.Log("LOCATION CHANGED!!! - now we have the user location");
    }

}
