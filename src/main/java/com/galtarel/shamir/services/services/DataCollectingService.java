package com.galtarel.shamir.services.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmPartialActivityDataModel;
import com.galtarel.shamir.services.model.objects.UserActivity;
import com.galtarel.shamir.services.model.objects.UserLocation;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

/**
 * Logs each lifecycle step to Realm through RealmHelper, and asks for a fresh location on every
 * start.
 */
public class DataCollectingService extends Service {

    public static final String STATE = "on";
    public static final String ACTIVITY = "activity";
    public static final String START_TIME = "startTime";

    @Override
    public void onCreate() {
        super.onCreate();
        saveLogToRealm("DataCollectingService, onCreate");
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveLogToRealm("DataCollectingService, onDestroy");
        }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        //Get current location
        GeneralMethods.startServiceForCurrentLocation(this);

        // A START_STICKY restart can deliver a null intent, and then only the log entry is
        // written.
        if (intent == null) {
            saveLogToRealm("DataCollectingService, onStartCommand, intent is null");
        } else {
            saveLogToRealm("DataCollectingService, onStartCommand, intent is not null. the activity is: " + intent.getStringExtra(ACTIVITY));

            // Extras are read on AsyncTask's background executor. The intent is final so the
            // runnable can capture it.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Missing extras default to state 0 and a start time of -1.
                    int state = intent.getIntExtra(STATE, 0);
                    String activity = intent.getStringExtra(ACTIVITY);
                    long startTime = intent.getLongExtra(START_TIME, -1);

                    saveLogToRealm("DataCollectingService, AsyncTask for activity=" + activity + " state=" + state);
                    // State 1 ("on") starts the activity; any other state finishes it.
                    if (state == 1) {
                        startingActivity(startTime, activity);
                    } else {
                        finishingActivity(activity);
                    }
                }
            });
        }
        return START_STICKY;
    }

    private void startingActivity(long startTime, final String type) {
        saveLogToRealm("DataCollectingService, startingActivity, start time is: " + startTime + ", type is: " + type);

        // Without fine location permission no partial record is written at all.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location loc = getCurrentLocation();
        // With no cached location the start point is stored as latitude 0, longitude 0.
        double latitude = 0;
        double longitude = 0;
        if (loc != null) {
            //Get user location
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
        RealmHelper.getInstance().setPartialActivityDataModelAsync(type, startTime, true, latitude, longitude);
        saveLogToRealm("DataCollectingService, startingActivity - save partial activity to realm");

    }

    /**
     * A finish counts only when a stored partial record for this type has its state flag set.
     * Otherwise it is logged as a duplicate.
     */
    private void finishingActivity(String type) {
        Realm realm = Realm.getDefaultInstance();
        try {
            final RealmPartialActivityDataModel partialActivityDataModel = RealmHelper.getInstance().getPartialActivityDataModelAsync(realm, type);
            saveLogToRealm("DataCollectingService, finishingActivity, type is: " + type);
            if (duringActivity(partialActivityDataModel)) {
                saveLogToRealm("DataCollectingService, finishingActivity is DURING!, type is: " + type);
                buildActivityObject(partialActivityDataModel);
            } else {
                saveLogToRealm("DataCollectingService, finishingActivity, duplicate false entry");
            }
        } finally {
            realm.close();
        }
    }

    private void buildActivityObject(final RealmPartialActivityDataModel partialActivityDataModel) {

        Location loc = getCurrentLocation();
        saveLogToRealm("DataCollectingService, buildActivityObject");
        if (partialActivityDataModel != null) {
            // With a fence of 0 the test is diff < 0. That is true only if the clock now reads
            // earlier than the stored start time.
            if (activityIsOverFenceResolution(partialActivityDataModel, 0)) {
                return;
            }

            final UserActivity userActivity = new UserActivity();
            userActivity.setStartTime(partialActivityDataModel.getStartTime());
            userActivity.setEndTime(System.currentTimeMillis());
            userActivity.setType(partialActivityDataModel.getType());
            // Start and end points are set together, and only when a current location exists.
            if (loc != null) {
                userActivity.setUserLocationEnd(new UserLocation(loc.getLatitude(), loc.getLongitude()));
                userActivity.setUserLocationStart(new UserLocation(partialActivityDataModel.getLatitude(), partialActivityDataModel.getLongitude()));
            }
            //Save to DataBase
            saveToPersistence(userActivity);

            // The delete runs in its own transaction on a fresh instance, and finally closes that
            // instance even if the transaction throws.
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                if (realm != null && !realm.isClosed()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            //Delete from local realm
                            if (partialActivityDataModel.isValid()) {
                                // isValid is false once the object is deleted or its Realm is
                                // closed, and deleteFromRealm would throw in that state.
                                partialActivityDataModel.deleteFromRealm();
                            }
                        }
                    });
                }
            } finally {
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
            }
        } else {
            saveLogToRealm("DataCollectingService, buildActivityObject , partialActivityDataModel == null!!!!! could have crush!!");
        }
    }

    private void saveLogToRealm(String log){
        RealmHelper.getInstance().saveRealmLogAsync(log);
    }

    private boolean activityIsOverFenceResolution(RealmPartialActivityDataModel partialActivityDataModel, long timeFenceResolution) {
        long diff = System.currentTimeMillis() - partialActivityDataModel.getStartTime();
        if (diff < timeFenceResolution) {
            return true;
        } else {
            return false;
        }
    }

    private boolean duringActivity(RealmPartialActivityDataModel partialActivityDataModel) {
        if (partialActivityDataModel == null || !partialActivityDataModel.isTypeState()) {
            saveLogToRealm("DataCollectingService, duringActivity - FALSE!");
            return false;
        } else {
            saveLogToRealm("DataCollectingService, duringActivity - TRUE!");
            return true;
        }
    }

    private void saveToPersistence(UserActivity entry) {
        RealmHelper.getInstance().saveActivityAsync(entry);

        saveLogToRealm("DataCollectingService, saveToPersistence SUCCESS" + entry.getType() + " for "
                + entry.getEndTime() / 1000 + " seconds");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // This is a started service only. Returning null means clients cannot bind to it.
        return null;
    }

    /**
     * Reads the location that LocationService last cached on the application.
     */
    private Location getCurrentLocation() {
        return ShamirApplication.getInstance().getCurrentLocation();
    }

}
