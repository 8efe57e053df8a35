package com.galtarel.shamir.services.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Firebase analytics manager.
 */
public class FirebaseAnalyticsManager {

    /**
     * Single shared instance from getInstance. It keeps the FirebaseAnalytics handle once it has
     * been fetched.
     */
    private static FirebaseAnalyticsManager msInstance;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * main event - MAIN_EVENT;
     */
    public static final String MAIN_EVENT = "mainEvent";
    /**
     * event - EVENT;
     */
    public static final String EVENT = "Event";
    /**
     * event - EVENT_;
     */
    public static final String EVENT_ = "event";
    /**
     * category - CATEGORY;
     */
    public static final String CATEGORY = "Category";
    /**
     * action - ACTION;
     */
    public static final String ACTION = "Action";
    /**
     * label - LABEL;
     */
    public static final String LABEL = "Label";
    /**
     * Brand id - BRAND_ID;
     */
    public static final String BRAND_ID = "BrandId";
    /**
     * User id - USER_ID;
     */
    public static final String USER_ID = "UserId";


    /**
     * Splash - CATEGORY_SPLASH;
     */
    public static final String CATEGORY_SPLASH = "Splash";
    /**
     * Walkthrough 1 - CATEGORY_WALK_THROUGH_1;
     */
    public static final String CATEGORY_WALK_THROUGH_1 = "Walkthrough1";
    /**
     * Walkthrough 2 - CATEGORY_WALK_THROUGH_2;
     */
    public static final String CATEGORY_WALK_THROUGH_2 = "Walkthrough2";
    /**
     * Walkthrough 3 - CATEGORY_WALK_THROUGH_3;
     */
    public static final String CATEGORY_WALK_THROUGH_3 = "Walkthrough3";
    /**
     * Walkthrough 4 - CATEGORY_WALK_THROUGH_4;
     */
    public static final String CATEGORY_WALK_THROUGH_4 = "Walkthrough4";
    /**
     * Permission - CATEGORY_PERMISSIONS;
     */
    public static final String CATEGORY_PERMISSIONS = "Permission";
    /**
     * Sign up - CATEGORY_SIGN_UP;
     */
    public static final String CATEGORY_SIGN_UP = "Signup";
    /**
     * Profile - CATEGORY_PROFILE;
     */
    public static final String CATEGORY_PROFILE = "Profile";
    /**
     * Questions - CATEGORY_QUESTIONS;
     */
    public static final String CATEGORY_QUESTIONS = "Questions";
    /**
     * My analysis - CATEGORY_MY_ANALYSIS;
     */
    public static final String CATEGORY_MY_ANALYSIS = "MyAnalysis";
    /**
     * ECP - CATEGORY_ECP;
     */
    public static final String CATEGORY_ECP = "ECP";
    /**
     * Main header - CATEGORY_MAIN_HEADER;
     */
    public static final String CATEGORY_MAIN_HEADER = "MainHeader";
    /**
     * Menu - CATEGORY_MENU;
     */
    public static final String CATEGORY_MENU = "Menu";
    /**
     * Contact me - CATEGORY_CONTACT_ME;
     */
    public static final String CATEGORY_CONTACT_ME = "ContactMe";
    /**
     * Category Pop up
     */
    public static final String CATEGORY_POP_UP = "Popup";
    /**
     * Category Movie
     */
    public static final String CATEGORY_MOVIE = "Movie";
    /**
     * Category Step report
     */
    public static final String CATEGORY_STEP_REPORT = "StepReport";
    /**
     * Category Step data
     */
    public static final String CATEGORY_STEP_DATA = "StepData";
    /**
     * Category Step meeting
     */
    public static final String CATEGORY_STEP_MEETING = "StepMeeting";
    /**
     * Category Step visit
     */
    public static final String CATEGORY_STEP_VISIT = "StepVisit";


    /**
     * Action skip
     */
    public static final String ACTION_SKIP = "Skip";
    /**
     * Action next
     */
    public static final String ACTION_NEXT = "Next";
    /**
     * Action back
     */
    public static final String ACTION_BACK = "Back";
    /**
     * Action ALLOW PERMISSION
     */
    public static final String ACTION_ALLOW_PERMISSION = "AllowPermission";
    /**
     * Action REPORT
     */
    public static final String ACTION_REPORT = "Report";
    /**
     * Action ABOUT
     */
    public static final String ACTION_ABOUT = "About";
    /**
     * Action CONTACT_ME
     */
    public static final String ACTION_CONTACT_ME = "ContactMe";
    /**
     * Action CONTACT_US
     */
    public static final String ACTION_CONTACT_US = "ContactUs";
    /**
     * Action FIND_STORE
     */
    public static final String ACTION_FIND_STORE = "FindStore";
    /**
     * Action FEEDBACK
     */
    public static final String ACTION_FEEDBACK = "Feedback";
    /**
     * Action LOGOUT
     */
    public static final String ACTION_LOGOUT = "Logout";
    /**
     * Action OPENED
     */
    public static final String ACTION_OPENED = "Opened";
    /**
     * Action TURN_ON
     */
    public static final String ACTION_TURN_ON = "TurnOn";
    /**
     * Action PERMISSION
     */
    public static final String ACTION_PERMISSION = "Permission";
    /**
     * Action OK
     */
    public static final String ACTION_OK = "OK";
    /**
     * Action GOT_IT
     */
    public static final String ACTION_GOT_IT = "GotIT";
    /**
     * Action SUBMIT
     */
    public static final String ACTION_SUBMIT = "Submit";
    /**
     * Action UPDATE
     */
    public static final String ACTION_UPDATE = "Update";
    /**
     * Action CANCEL
     */
    public static final String ACTION_CANCEL = "Cancel";
    /**
     * Action CODE
     */
    public static final String ACTION_CODE = "Code";
    /**
     * Action MY_CODE
     */
    public static final String ACTION_MY_CODE = "MyCode";
    /**
     * Action MY_PROFILE
     */
    public static final String ACTION_MY_PROFILE = "MyProfile";
    /**
     * Action MY_ANALYSIS
     */
    public static final String ACTION_MY_ANALYSIS = "MyAnalysis";
    /**
     * Action FIND_EXPERT
     */
    public static final String ACTION_FIND_EXPERT = "FindExpert";
    /**
     * Action REPLAY
     */
    public static final String ACTION_REPLAY = "Replay";
    /**
     * Action PROFILE
     */
    public static final String ACTION_PROFILE = "Profile";
    /**
     * Action Deny
     */
    public static final String ACTION_DENY = "Deny";
    /**
     * Action Approve
     */
    public static final String ACTION_APPROVE = "Approve";
    /**
     * Action FirstTime
     */
    public static final String ACTION_FIRST_TIME = "FirstTime";
    /**
     * Action Insert
     */
    public static final String ACTION_INSERT = "Insert";
    /**
     * Action BookNow
     */
    public static final String ACTION_BOOK_NOW = "BookNow";
    /**
     * Action YoureBooked
     */
    public static final String ACTION_YOURE_BOOK = "YoureBooked";
    /**
     * Action NoThanks
     */
    public static final String ACTION_NO_THANKS = "NoThanks";
    /**
     * Action Send
     */
    public static final String ACTION_SEND = "Send";
    /**
     * Action Verify
     */
    public static final String ACTION_VERIFY = "Verify";
    /**
     * label - LABEL_CONTACT_US;
     */
    public static final String LABEL_CONTACT_US = "ContactUs";
    /**
     * label - LABEL_EXPERT;
     */
    public static final String LABEL_EXPERT = "Expert";
    /**
     * label - LABEL_INSIGHT;
     */
    public static final String LABEL_INSIGHT = "Insight";
    /**
     * label - LABEL_MEETING;
     */
    public static final String LABEL_MEETING = "Meeting";
    /**
     * label - LABEL_NO_CODE;
     */
    public static final String LABEL_NO_CODE = "NoCode";
    /**
     * label - LABEL_NO_DATA_YET;
     */
    public static final String LABEL_NO_DATA_YET = "NoDataYet";
    /**
     * label - LABEL_CODE;
     */
    public static final String LABEL_CODE = "Code";
    /**
     * label - LABEL_READY;
     */
    public static final String LABEL_READY = "Ready";
    /**
     * label - LABEL_NOT_READY;
     */
    public static final String LABEL_NOT_READY = "NotReady";
    /**
     * label - LABEL_FACEBOOK;
     */
    public static final String LABEL_FACEBOOK = "Facebook";
    /**
     * label - LABEL_GOOGLE;
     */
    public static final String LABEL_GOOGLE = "Google";
    /**
     * label - LABEL_EMAIL;
     */
    public static final String LABEL_EMAIL = "Email";
    /**
     * label - LABEL_SMS;
     */
    public static final String LABEL_SMS = "SMS";
    /**
     * label - LABEL_DATA;
     */
    public static final String LABEL_DATA = "Data";
    /**
     * label - LABEL_LOCATION;
     */
    public static final String LABEL_LOCATION = "Location";
    /**
     * label - LABEL_PERMISSION;
     */
    public static final String LABEL_PERMISSION = "Permission";
    /**
     * label - LABEL_NOTIFICATION;
     */
    public static final String LABEL_NOTIFICATION = "Notification";
    /**
     * label - LABEL_FIND_STORE;
     */
    public static final String LABEL_FIND_STORE = "FindStore";
    /**
     * label - LABEL_POP_UP;
     */
    public static final String LABEL_POP_UP = "Popup";
    /**
     * label - LABEL_PERMISSION_ICON;
     */
    public static final String LABEL_PERMISSION_ICON = "PermissionIcon";
    /**
     * label - LABEL_TURN_ON;
     */
    public static final String LABEL_TURN_ON = "TurnOn";
    /**
     * label - LABEL_ERROR;
     */
    public static final String LABEL_ERROR = "Error";
    /**
     * label - LABEL_PRIVACY;
     */
    public static final String LABEL_PRIVACY = "Privacy";
    /**
     * label - LABEL_PROFILE;
     */
    public static final String LABEL_PROFILE = "Profile";
    /**
     * label - LABEL_TERMS_OF_USE;
     */
    public static final String LABEL_TERMS_OF_USE = "TermsOfUse";
    /**
     * label - LABEL_BIRTHDAY;
     */
    public static final String LABEL_BIRTHDAY = "Birthday";
    /**
     * label - LABEL_DAY_1;
     */
    public static final String LABEL_DAY_1 = "Day1";

    /**
     * label - LABEL_SEND;
     */
    public static final String LABEL_SEND = "Send";
    /**
     * label - LABEL_OPEN;
     */
    public static final String LABEL_OPEN = "Open";


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static FirebaseAnalyticsManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (msInstance == null) {
            msInstance = new FirebaseAnalyticsManager();
        }
        return msInstance;
    }


    /**
     * The handle is obtained on first use with the application context and cached for later
     * events.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShamirApplication.getContext());
        }
        return mFirebaseAnalytics;
    }

    /**
     * @param category the category
     * @param action   action type
     * @param label    label
     */
    public void logEvent(String category, String action, String label) {


        // Brand id and user id are each read once here. The bundle, the map and the user
        // properties below all use these same values, even if the preferences change during the
        // call.
        int brandId = SecurePreferences.getInstance().getBrandId();
        String brandId_ = String.valueOf(brandId);
        String userId = GeneralMethods.nullCheck(SecurePreferences.getInstance().getUserId());

        // Every call also sends the same category, action and label to Facebook, before any
        // Firebase work. Calling FacebookAnalyticsManager directly as well would log the event
        // there twice. The Facebook name never gets the QA prefix added below.
        FacebookAnalyticsManager.getInstance().sendEvent(category, action, label);

        Bundle parametersBundle = new Bundle();
        Map<String, Object> otherParameters = new HashMap<>();

        // Category, action and label are added only when isValidString passes. Brand id and user
        // id are added unconditionally, so every event carries both.
        if (GeneralMethods.isValidString(category)) {
            parametersBundle.putString(CATEGORY, category);
            otherParameters.put(CATEGORY, category);
        }
        if (GeneralMethods.isValidString(action)) {
            parametersBundle.putString(ACTION, action);
            otherParameters.put(ACTION, action);
        }
        if (GeneralMethods.isValidString(label)) {
            parametersBundle.putString(LABEL, label);
            otherParameters.put(LABEL, label);
        }
        // Brand id
        parametersBundle.putInt(BRAND_ID, brandId);
        // The keys CATEGORY, ACTION, LABEL, BRAND_ID and USER_ID are shared with
        // FacebookAnalyticsManager. Both platforms therefore receive the same parameter names.
        parametersBundle.putString(USER_ID, userId);

        otherParameters.put(BRAND_ID, brandId);
        otherParameters.put(USER_ID, userId);

        // The Firebase instance is fetched lazily. If it is null, only the Firebase part is
        // skipped; the Facebook event was already sent above.
        mFirebaseAnalytics = getFirebaseAnalytics();
        if (mFirebaseAnalytics != null) {
            // The user properties are set again on every event, just before logEvent, so they
            // match the brand and user in the bundle. Brand id goes in as its String form because
            // setUserProperty takes a String value.
            mFirebaseAnalytics.setUserProperty(BRAND_ID, brandId_);
            mFirebaseAnalytics.setUserProperty(USER_ID, userId);
            // Sends an event to Firebase
            String event = GeneralMethods.nullCheck(category) + GeneralMethods.nullCheck(action) + GeneralMethods.nullCheck(label);
            // In QA builds the name gets the prefix "QA_TEST_", so "SplashNext" becomes
            // "QA_TEST_SplashNext". The bundle keeps the same parameters.
            if(ShamirApplication.getInstance().isQaVersion()){
                event = "QA_TEST_"+event;
            }
            mFirebaseAnalytics.logEvent(event, parametersBundle);
        }
    }
}
