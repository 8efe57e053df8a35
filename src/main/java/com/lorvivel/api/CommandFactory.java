/*
 * Turns a numeric command code into the matching ServiceCommand, reading the code either from an
 * Intent extra or from a JSON object's "command" key. Both overloads follow the same shape: reject
 * a null source, switch on the code, build the command from the same context and source, and
 * return it. An unknown or absent code matches no case and yields null, so callers must check the
 * result. The two tables differ: codes 5 and 28 are mapped only for intents. The JSON overload
 * always hands the object to the chosen class's JSON constructor, which reads back what that
 * class's addFieldsToJson wrote.
 */
package com.lorvivel.api;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class CommandFactory {
    /**
     * Returns null for a null intent; otherwise dispatches on the EXTRA_COMMAND integer, whose -1
     * default matches no case and so also gives null. Example: the intent built by
     * SubscribeApplicationToEventCommand.subscribe carries 50 and produces a
     * SubscribeApplicationToEventCommand; the one built by
     * SyncCapabilitiesCommand.requestCapabilities carries 13 and produces a
     * SyncCapabilitiesCommand.
     */
    public static ServiceCommand createCommand(Context context, Intent intent) {
        if (intent == null) return null;

        // Stays null unless a case assigns it, which is how unmatched codes reach the caller as
        // null.
        ServiceCommand command = null;

        // Cases are not in numeric order, and a switch does not need them to be, so search for a
        // code before reusing it rather than looking for a gap.
        switch (intent.getIntExtra("com.lorvivel.android.EXTRA_COMMAND", -1)) {
            case (1) :
                command = new LoginCommand(context, intent);
                break;
            case (2) :
                command = new SignUpCommand(context, intent);
                break;
            case (3) :
                command = new SyncUserNodesCommand(context, intent);

                break;
            case (4) :
                command = new DeleteNodeCommand(context, intent);
                break;

            // Code 5 exists only in this intent table; the JSON overload has no case for it and
            // returns null.
            case (5) :
                command = new PhoneConfirmationCommand(context, intent);
                break;

            case (7) :
                command = new SyncForceCommand(context, intent);
                break;

            case (8) :
                command = new SyncChannelsCommand(context, intent);
                break;

            case (55) :
                command = new SyncDeviceStateCommand(context, intent);
                break;

            case (12) :
                command = new SyncKnownDevicesCommand(context, intent);
                break;

            case (24) :
                command = new SyncVisibleDevicesInNetworkCommand(context, intent);
                break;

            case (13) :
                command = new SyncCapabilitiesCommand(context, intent);
                break;

            case (25) :
                command = new SyncEventDefinitionsCommand(context, intent);
                break;

            case (26) :
                command = new PostEventCommand2(context, intent);
                break;

            // Code 28 is likewise mapped only here, not in the JSON overload.
            case (28) :
                command = new PerformPendingCommands(context, intent);
                break;

            case (18) :
                command = new ClearStorageCommand(context, intent);
                break;

            // Codes 56 and 57 both build a NoOpCommand, as 43 and 44 both build a
            // GetLabelsCommand, so the object is constructed the same way for either code of a
            // pair.
            case (57) :
                command = new NoOpCommand(context, intent);
                break;

            case (27) :
                command = new SendDebugLogsCommand(context, intent);
                break;

            case (20) :
                command = new CancelAlarmCommand(context, intent);
                break;

            case (51) :
                command = new SyncAuthorizedAppsCommand(context, intent);
                break;

            case (50) :
                command = new SubscribeApplicationToEventCommand(context, intent);
                break;

            case (47) :
                command = new SyncRatLogsCommand(context, intent);
                break;

            case (43) :
                command = new GetLabelsCommand(context, intent);
                break;

            case (44) :
                command = new GetLabelsCommand(context, intent);
                break;

            case (38) :
                command = new SyncBluetoothGattCommand(context, intent);
                break;

            case (62) :
                command = new SendPushRegistrationIdCommand(context, intent);
                break;

            case (56) :
                command = new NoOpCommand(context, intent);
                break;

            case (60) :
                command = new SyncSensorsCommand(context, intent);
                break;

            case (45) :
                command = new GetVersionStatusCommand(context, intent);
                break;
        }
        return command;
    }


    /**
     * Reads the code with optInt, so a missing "command" key gives -1 and the method returns null,
     * as it does for a null object.
     */
    public static ServiceCommand createCommand(Context context, JSONObject obj) {
        if (obj == null) return null;

        ServiceCommand command = null;

        switch (obj.optInt("command", -1)) {
            case (1) :
                command = new LoginCommand(context, obj);
                break;
            case (2) :
                command = new SignUpCommand(context, obj);
                break;
            case (3) :
                command = new SyncUserNodesCommand(context, obj);

                break;
            case (38) :
                command = new SyncBluetoothGattCommand(context, obj);
                break;
            case (4) :
                command = new DeleteNodeCommand(context, obj);
                break;
            case (7) :
                command = new SyncForceCommand(context, obj);
                break;

            case (8) :
                command = new SyncChannelsCommand(context, obj);
                break;

            case (55) :
                command = new SyncDeviceStateCommand(context, obj);
                break;

            case (12) :
                command = new SyncKnownDevicesCommand(context, obj);
                break;

            case (24) :
                command = new SyncVisibleDevicesInNetworkCommand(context, obj);
                break;

            case (13) :
                command = new SyncCapabilitiesCommand(context, obj);
                break;

            case (25) :
                command = new SyncEventDefinitionsCommand(context, obj);
                break;

            case (26) :
                command = new PostEventCommand2(context, obj);
                break;

            case (18) :
                command = new ClearStorageCommand(context, obj);
                break;

            case (57) :
                command = new NoOpCommand(context, obj);
                break;

            case (27) :
                command = new SendDebugLogsCommand(context, obj);
                break;

            case (20) :
                command = new CancelAlarmCommand(context, obj);
                break;

            case (51) :
                command = new SyncAuthorizedAppsCommand(context, obj);
                break;

            // The JSON constructor of SubscribeApplicationToEventCommand throws
            // IllegalStateException, so an object carrying code 50 makes this method throw instead
            // of returning a command.
            case (50) :
                command = new SubscribeApplicationToEventCommand(context, obj);
                break;

            case (47) :
                command = new SyncRatLogsCommand(context, obj);
                break;

            case (43) :
                command = new GetLabelsCommand(context, obj);
                break;

            case (44) :
                command = new GetLabelsCommand(context, obj);
                break;

            case (62) :
                command = new SendPushRegistrationIdCommand(context, obj);
                break;

            case (56) :
                command = new NoOpCommand(context, obj);
                break;

            case (60) :
                command = new SyncSensorsCommand(context, obj);
                break;

            case (45) :
                command = new GetVersionStatusCommand(context, obj);
                break;
        }
        return command;
    }
}
