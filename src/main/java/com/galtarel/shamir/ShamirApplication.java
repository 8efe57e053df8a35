/*
 * Starts the app's shared services when the process starts and holds process-wide state for the
 * rest of the code. onCreate stores the application context and instance in static fields, then
 * sets up crash reporting, the default font, Facebook app event logging, the default Realm
 * configuration and the UI language, in that order. The static helpers read the stored context, so
 * they work only after onCreate has run. The notification "seen" flags and the day counter live
 * only in memory, are lost when the process dies, and are cleared together on logout.
 */
package com.galtarel.shamir;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.galtarel.shamir.services.receivers.WifiAlarmReceiver;
import com.galtarel.shamir.ui.interfaces.I_DialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ShamirApplication extends MultiDexApplication {

    private enum Environment{
        QA,PROD
    }

    public Environment mEnvironment;
    /**
     * Shared by every timer started through startDayOnePopUpTimer; the first delayed run to fire
     * clears it, even if other timers are still pending.
     */
    private static boolean isDayOnePopUpTimerRunning = false;
    private static boolean isActivityVisible = false;
    /**
     * Null until onCreate runs, so isNetworkAvailable and the popup timer's broadcast need
     * onCreate to have run first.
     */
    private static Context mContext;
    private static ShamirApplication mApplicationInstance;
    private Location currentLocation;

    private WifiAlarmReceiver wifiAlarmReceiver = new WifiAlarmReceiver();

    /**
     * In-memory flags recording whether each notification has been shown; they start false and
     * setAllNotificationSeenAsFalse returns them to that state.
     */
    private boolean relaxNotificationSeen = false;
    private boolean isActionSeeYouAgainSeen = false;
    private boolean isActionGPSSeen = false;
    private boolean isActionErrorSeen = false;

    //expert message
    private boolean isScheduleExpertNotificationSeen = false;
    private boolean reScheduleExpertNotificationSeen = false;
    private boolean lookingForAnExpertNotificationSeen = false;

    private boolean hereIsGlimpseNotificationSeen = false;
    private boolean haveMomentNotificationSeen = false;
    private boolean isActionNotificationSeen = false;
    /**
     * -1 is both the starting value and the value restored by setAllNotificationSeenAsFalse.
     */
    private int daysCount = -1;



    @Override
    public void onCreate() {
        super.onCreate();
        mEnvironment = Environment.PROD;
        // getContext, isNetworkAvailable and the popup timer all read this static field.
        mContext = getApplicationContext();
        mApplicationInstance = this;
        Fabric.with(this, new Crashlytics());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.avenir_next_lt_pro_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
        AppEventsLogger.activateApp(this);
        // Realm.init must come before the configuration is built, and making it the default lets
        // later default-instance calls open the database named by the realmName string resource.
        initRealm();
        setAppLanguage();

    }

    public static ShamirApplication getInstance() {
        return mApplicationInstance;
    }

    public void setAppLanguage() {
        setAppLanguage(getApplicationContext());
    }

    /**
     * Picks the language in priority order: a stored language that GeneralMethods.isValidString
     * accepts wins; otherwise the variant checks force "fr" or "pt"; otherwise the context is
     * returned unchanged. Example: with no stored language on the OptiVisao variant, the result
     * comes from GeneralMethods.setAppLanguage(context, "pt").
     */
    public Context setAppLanguage(Context context) {
        String superLanguage = SecurePreferences.getInstance().getUserLanguage();
        if (GeneralMethods.isValidString(superLanguage)) {
            return GeneralMethods.setAppLanguage(context, superLanguage);
        }
        if (GeneralMethods.isAfflelouVersion()) {
            return GeneralMethods.setAppLanguage(context, "fr");
        } else if (GeneralMethods.isOptiVisaoVersion()) {
            return GeneralMethods.setAppLanguage(context, "pt");
        }
        return context;
    }

    /**
     * Waits timeOut milliseconds, then sends the show_day_one_popup action through
     * LocalBroadcastManager, adding the callback as the "callback" extra only when it is not null;
     * the running flag reads true from this call until the delay ends.
     */
    public static void startDayOnePopUpTimer(final int timeOut, final I_DialogFragmentCallback callback) {
        isDayOnePopUpTimerRunning = true;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler aHandler = new Handler();
        aHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDayOnePopUpTimerRunning = false;
                Intent dayOneTimerIntent = new Intent("com.galtarel.shamir.show_day_one_popup");
                if(callback != null) {
                    dayOneTimerIntent.putExtra("callback", callback);
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(dayOneTimerIntent);
            }
        }, timeOut);
    }

    public static void startDayOnePopUpTimer(final int timeOut){

        startDayOnePopUpTimer(timeOut, null);


    }
    /**
     * onCreate assigns PROD, so this returns false unless mEnvironment is reassigned afterwards.
     */
    public boolean isQaVersion() {
        return mEnvironment == Environment.QA;
    }

    public static boolean isDayOnePopUpTimerRunning() {
        return isDayOnePopUpTimerRunning;
    }

    public static boolean isActivityVisible() {
        return isActivityVisible;
    }

    /**
     * The flag holds only the most recent call, so it is as accurate as the pairing of
     * activityResumed and activityPaused calls made by the activities.
     */
    public static void activityResumed() {
        isActivityVisible = true;
    }

    public static void activityPaused() {
        isActivityVisible = false;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * The null check keeps both alarm methods working if the receiver field has been cleared;
     * setAlarm and cancelAlarm receive this application as their context.
     */
    public void setWifiAlarm() {
        if(wifiAlarmReceiver == null)
        {
            wifiAlarmReceiver = new WifiAlarmReceiver();
        }
        wifiAlarmReceiver.setAlarm(this);
    }

    public void cancelWifiAlarm() {
        if(wifiAlarmReceiver == null)
        {
            wifiAlarmReceiver = new WifiAlarmReceiver();
        }
        wifiAlarmReceiver.cancelAlarm(this);
    }

    private void initRealm() {
        Realm.init(this);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name(getString(R.string.realmName))
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    /**
     * Returns true only when there is an active network that reports itself connected; no active
     * network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setRelaxNotificationSeen(boolean val) {
        this.relaxNotificationSeen = val;
    }

    public boolean isRelaxNotificationSeen() {
        return relaxNotificationSeen;
    }

    public void setIsActionSeeYouAgainSeen(boolean val) {
        this.isActionSeeYouAgainSeen = val;
    }

    public boolean isActionSeeYouAgainSeen() {
        return isActionSeeYouAgainSeen;
    }

    public void setIsActionGPSSeen(boolean val) {
        this.isActionGPSSeen = val;
    }

    public boolean isActionGPSSeen() {
        return isActionGPSSeen;
    }

    public void setIsActionErrorSeen(boolean val) {
        this.isActionErrorSeen = val;
    }

    public boolean isActionErrorSeen() {
        return isActionErrorSeen;
    }

    public void setScheduleExpertNotificationSeen(boolean val) {
        this.isScheduleExpertNotificationSeen = val;
    }

    public boolean isScheduleExpertNotificationSeen() {
        return isScheduleExpertNotificationSeen;
    }

    public void setReScheduleExpertNotificationSeen(boolean val) {
        this.reScheduleExpertNotificationSeen = val;
    }

    public boolean isReScheduleExpertNotificationSeen() {
        return reScheduleExpertNotificationSeen;
    }

    public void setLookingForAnExpertNotificationSeen(boolean val) {
        this.lookingForAnExpertNotificationSeen = val;
    }

    public boolean isLookingForAnExpertNotificationSeen() {
        return lookingForAnExpertNotificationSeen;
    }

    public void setHereIsGlimpseNotificationSeen(boolean val) {
        this.hereIsGlimpseNotificationSeen = val;
    }

    public boolean isHereIsGlimpseNotificationSeen() {
        return hereIsGlimpseNotificationSeen;
    }

    public void setHaveMomentNotificationSeen(boolean val) {
        this.haveMomentNotificationSeen = val;
    }

    public boolean isHaveMomentNotificationSeen() {
        return haveMomentNotificationSeen;
    }

    public void setIsActionNotificationSeen(boolean val) {
        this.isActionNotificationSeen = val;
    }

    public boolean isActionNotificationSeen() {
        return isActionNotificationSeen;
    }

    public void setDaysCount(int val) {
        this.daysCount = val;
    }

    public int getDaysCount() {
        return daysCount;
    }

    public void resetAllDataAfterLogout() {
        setAllNotificationSeenAsFalse();
    }

    /**
     * Restores every notification flag to false and the day counter to -1, matching the field
     * defaults, so a new login starts as a fresh process would.
     */
    public void setAllNotificationSeenAsFalse() {
        setRelaxNotificationSeen(false);
        setIsActionSeeYouAgainSeen(false);
        setIsActionGPSSeen(false);
        setIsActionErrorSeen(false);
        setScheduleExpertNotificationSeen(false);
        setReScheduleExpertNotificationSeen(false);
        setLookingForAnExpertNotificationSeen(false);
        setHereIsGlimpseNotificationSeen(false);
        setHaveMomentNotificationSeen(false);
        setIsActionNotificationSeen(false);
        setDaysCount(-1);
    }
}
