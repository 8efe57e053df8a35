package com.galtarel.shamir.services.network.responses;

/**
 * An entry of personalInfo's "pushNotificationInfo" list. The app reads none of its fields.
 */
public class PushNotificationInfo {
}
