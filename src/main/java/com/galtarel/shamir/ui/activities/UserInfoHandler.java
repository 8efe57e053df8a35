package com.galtarel.shamir.ui.activities;

/**
 * Ties a RealmSaveListener to the main screen whose user data it saves: the listener carries on
 * with that screen's steps once the bar data is stored.
 */
class UserInfoHandler {

    final MainActivity activity;

    UserInfoHandler(MainActivity activity) {
        this.activity = activity;
    }
}
