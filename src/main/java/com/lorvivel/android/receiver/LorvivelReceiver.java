package com.lorvivel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.coordinate.CoordinatorService;
import com.lorvivel.android.database.DataCollectionUtils;
import com.lorvivel.android.database.DeviceStateTableHandler;
import com.lorvivel.android.geofence.LorvivelFenceManager;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.android.service.DeviceStateMonitorService;
import com.lorvivel.android.service.StateAlertService;
import com.lorvivel.android.service.stepdetection.StepCounterHelper;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.android.utils.NetworkUtils;
import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.api.LorvivelManager2;
import com.lorvivel.api.SdkPreferences;
import com.lorvivel.api.SendPushRegistrationIdCommand;

import static com.lorvivel.android.utils.Logger.Category.RECEIVER;
import static com.lorvivel.android.utils.Logger.Level.ERROR;

/**
 * <p>
 * Receive intents from the SDK:
 * EVENTS that were translated to Broadcasts, auth events, etc.
 */
public class LorvivelReceiver extends BroadcastReceiver {

    public LorvivelReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            //Bad intent, return
            return;
        }

        try {
            if (intent.getAction().equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")) {
                if (context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                    SdkPreferences.getInstance(context).putString(intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"), intent.getStringExtra("com.lorvivel.android.EXTRA_TOKEN"));
                    SdkPreferences.getInstance(context).setAccessToken(intent.getStringExtra("com.lorvivel.android.EXTRA_SDK_TOKEN"));
                }
            }

            if (LorvivelUtils.isRegistered(context)) {
                String action = intent.getAction();

                if (action.equals("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE_BY_LORVIVEL_APP")
                        || (action.equalsIgnoreCase("com.lorvivel.android.ACTION_AUTHENTICATION_COMPLETE") && NetworkUtils.isWeaveApp(context))
                        || action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)
                        || action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                        || action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                    /**
                     * Authentication completed, device booted or this app was updated.
                     */
                    if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)
                            || action.equalsIgnoreCase(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                        LorvivelFenceManager.clearFences(context);
                        StepCounterHelper.resetStepCounter(context);

                        if (SdkPreferences.getInstance(context).isForeground()) {
                            Intent i = new Intent(context, DeviceStateMonitorService.class);
                            i.setAction("com.lorvivel.START_FOREGROUND");
                            i.putExtra("activate_foreground", true);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(i);
                            } else {
                                context.startService(i);
                            }
                        }
                    }
                    LorvivelManager2.getInstance().resetAndRefresh(context.getApplicationContext(),intent.getStringExtra("com.lorvivel.android.EXTRA_APP_ID"));

                    if (action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                        DeviceStateTableHandler.getInstance().insert(context, DeviceStateTableHandler.buildValues("upgradeApp", NetworkUtils.getSdkVersion(), Consts.Source.onChange.name()));
                        Intent serviceIntent = new Intent(context, CommandService.class);
                        serviceIntent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 56);
                        CommandService.startCommand(context, serviceIntent);
                    }

                    if (SdkPreferences.getInstance(context.getApplicationContext()).shouldSendBackgroundLogForce()) {
                        DeviceStateTableHandler.getInstance().insert(context,
                                DeviceStateTableHandler.buildValues("canUseCustomPedometer", SdkPreferences.getInstance(context).useCustomPedometer() + "", Consts.Source.onChange.name()));

                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                    /**
                     * A package was removed and is not being replaced.
                     */
                    boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (!isReplacing) {
                        CoordinatorService.startCoordination(context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_USER_LOGGED_OUT")) {
                    if (!context.getPackageName().equals(intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP"))) {
                        CoordinatorService.startCoordination(context);
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)) {
                    String packageName = intent.getDataString();
                    if (packageName != null && packageName.contains("com.google.android.gms")) {
                        LorvivelUtils.scheduleActivationReminder(context);
                    }
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_COLLECTION_ACTIVATION_NEEDED")) {
                    LorvivelManager2.getInstance().startCoordinator(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_DATA_SYNC_REQUIRED")) {
                    DataCollectionUtils.syncWithServer(context, true, NetworkUtils.getSyncSource(intent), null);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REGISTER_EVENT") || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UNREGISTER_EVENT")) {
                    LorvivelUtils.handleEvent(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_GCM_REGISTRATION_ID_UPDATED")) {
                    String registrationId = intent.getStringExtra("com.lorvivel.android.EXTRA_REGISTRATION_ID");
                    String appId = intent.getStringExtra("com.lorvivel.android.AUTHORIZED_APP");
                    SendPushRegistrationIdCommand.sendRegistration(context, appId, registrationId);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CALL_PERSON_FROM_NOTIFICATION_ACTION")) {
                    LorvivelUtils.dialNumber(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_MESSAGE_PERSON_FROM_NOTIFICATION_ACTION")) {
                    LorvivelUtils.sendSms(context, intent);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_NETWORK_IS_ACTIVE")) {
                    LorvivelManager2.getInstance().ensurePermissions(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_CREATE_NODE_ON_NOTIFICATION_RECEIVED")) {
                    LorvivelUtils.launchApp(context, intent);

                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_WAITING")
                        || action.equalsIgnoreCase("com.lorvivel.android.ACTION_REMOVE_NOTIFICATION_REQUEST")
                        || action.equalsIgnoreCase("com.lorvivel.android.ACTION_UPDATE_CARD_ON_NEW_NOTIFICATION")) {
                    LorvivelUtils.sendIntentBroadcast(context, intent, action);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.SDK_AUTHENTICATE_SUCCESSFUL")) {
                    LorvivelUtils.scheduleRawDataSync(context);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_SYNC_RAW_DATA_POST_AUTHENTICATION")) {
                    DataCollectionUtils.syncWithServer(context, true, SyncSource.Authentication, null);
                } else if (action.equalsIgnoreCase("com.lorvivel.android.ACTION_LORVIVEL_STATE_ALERT")) {
                    StateAlertService.enqueueAlert(context, intent);
                }
            }
        } catch (Exception e) {
            Logger.getInstance(context).logException(ERROR, RECEIVER, "LorvivelReceiver", "onReceive()", e);
        }
    }
}
