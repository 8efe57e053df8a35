package com.galtarel.shamir.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import com.galtarel.shamir.BuildConfig;
import com.galtarel.shamir.R;
import com.galtarel.shamir.ShamirApplication;
import com.galtarel.shamir.services.db.models.RealmBarDataModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.model.DeviceDetails;
import com.galtarel.shamir.services.network.RequestsManager;
import com.galtarel.shamir.services.network.interfaces.OnRequestManagerResponseListener;
import com.galtarel.shamir.services.services.DataCollectingService;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.ui.activities.FindStoreActivity;
import com.galtarel.shamir.ui.activities.ScheduleExpertActivity;
import com.galtarel.shamir.utils.constants.Constants;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Stateless static helpers shared by activities, fragments and services. Most methods treat a null
 * context, view or text as a no-op, or as false.
 */
public class GeneralMethods {

    /****
     * This method returns the context you send to. In case you are working with fragments or some other objects
     * that don't have access to context, get the app context from the ShamirApplication class and use that
     * context for any relevant action that is related to this context such as popups, screen transitions, alertdialogs,
     * errors etc.
     *
     * @param context   the software context send by you
     * @return          the passed context, or the app context if the passed one is null
     */
    public static Context getContext(Context context){
        // Falls back to the application-wide context. The result is null only when both are null,
        // so callers must still check it.
        if(context != null)
            return context;
        else if(ShamirApplication.getContext() != null)
            return ShamirApplication.getContext();
        return null;
    }

    /****
     * This method adds the app name to the passed string (actually it adds to any string passed,
     * it must contain one format parameter for the app name)
     * @param context       the software context send by you
     * @param yourText      the app text passed by you
     * @param stringIndex   the string resource id of your text
     */
    public static void addAppNameToString(Context context, TextView yourText, int stringIndex){
        // Resource ids are positive, so a zero or negative id leaves the text unchanged. The
        // resource must take exactly one format argument, which receives app_name.
        if(context != null && yourText != null && stringIndex > 0)
            yourText.setText(context.getString(stringIndex, context.getString(R.string.app_name)));
    }

    /****
     * this method gets a runable and post a delay for it in the UI thread
     *
     * @param runable   the task or tasks you want to run
     * @param time      the delay time in ms sent by you
     */
    public static void customHandler(Runnable runable, long time){
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one; the runnable later runs on that same thread.
        if(runable != null)
            new Handler().postDelayed(runable, time);
    }

    /****
     * checks if the app version is OjoliProd
     */
    public static boolean isOjoliProdVersion(){
        return BuildConfig.FLAVOR.equals("OjoliProd");
    }

    /****
     * checks if the app version is OjoliDevelop
     */
    public static boolean isOjoliDevelopVersion(){
        // Flavor checks are exact, case-sensitive matches against BuildConfig.FLAVOR; this one
        // matches "OjoliDev".
        return BuildConfig.FLAVOR.equals("OjoliDev");
    }

    /****
     * checks if the app version is staging
     */
    public static boolean isOjoliStagingVersion(){
        return BuildConfig.FLAVOR.equals("OjoliStaging");
    }

    /****
     * check if the app is one of the OjOli versions
     */
    public static boolean isOjoliVersion(){
        return isOjoliDevelopVersion() || isOjoliDevelopVersion() || isOjoliProdVersion();
    }

    /****
     * checks if the app is an OjOli version running in French
     */
    public static boolean isOjoliFrenchVersion(){
        // && binds tighter than ||, so this is (flavor and saved language "fr") or (flavor and
        // resource language_code "fr"). A saved language other than "fr" does not block the
        // resource fallback.
        return isOjoliVersion() && SecurePreferences.getInstance().getUserLanguage() != null && SecurePreferences.getInstance().getUserLanguage().equals("fr") ||
                isOjoliVersion() && ShamirApplication.getContext().getString(R.string.language_code).equals("fr");
    }

    /****
     * checks if the app is an OjOli version running in English
     */
    public static boolean isOjoliEnglishVersion(){
        return isOjoliVersion() && SecurePreferences.getInstance().getUserLanguage() != null && SecurePreferences.getInstance().getUserLanguage().equals("en_US") ||
                isOjoliVersion() && ShamirApplication.getContext().getString(R.string.language_code).equals("en_US");
    }

    /****
     * checks if the app version is AflaluProd
     */
    public static boolean isAfflelouVersion(){
        return BuildConfig.FLAVOR.equals("AflaluProd");
    }


    /***
     * check if the user language is English
     *
     * @return YES if the user language is English if not NO
     */
    public static boolean isEnglishLanguage(){
        //check if the user has chosen a language
        String userChoosenLanguage = SecurePreferences.getInstance().getUserLanguage();
        // A non-empty saved choice always wins. Only a null or empty preference falls back to the
        // language_code resource. The match is exact, so "en" is not "en_US".
        if(isValidString(userChoosenLanguage)){
            return  userChoosenLanguage.equals("en_US");
        } else {
            return ShamirApplication.getContext().getString(R.string.language_code).equals("en_US");
        }
    }

    /***
     * check if the user language is Portuguese
     *
     * @return YES if the user language is Portuguese if not NO
     */
    public static boolean isPortugueseLanguage(){
        //check if the user has chosen a language
        String userChoosenLanguage = SecurePreferences.getInstance().getUserLanguage();
        if(isValidString(userChoosenLanguage)){
            return  userChoosenLanguage.equals("pt");
        } else {
            return ShamirApplication.getContext().getString(R.string.language_code).equals("pt");
        }
    }

    /****
     * checks if the app version is RudyProdVersion
     */
    public static boolean isRudyProdVersion(){
        return BuildConfig.FLAVOR.equals("RudyProd");
    }

    /****
     * checks if the app version is RudyDevVersion
     */
    public static boolean isRudyDevVersion(){
        return BuildConfig.FLAVOR.equals("RudyDev");
    }

    /****
     * checks for a valid email address
     */
    public static boolean isValidEmail(CharSequence target) {
        // Null is rejected before the matcher; matches() requires the whole sequence to be an
        // address, not just contain one.
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * TextUtils.isEmpty already treats null as empty, so this is false for both null and "".
     */
    public static boolean isValidString(String target) {
        return (target != null) && (!TextUtils.isEmpty(target));
    }




    /****
     * This method sets the Avenir Next LT Pro Demi font for the second of the two strings.
     * <P>
     * 2 CAVEATS:
     * 1. the first part of the text will be handled as the original font
     * 2. the second part is in bold, so make sure you reflect that in your design
     *</P>
     * @param context          Simply pass the current activity or fragment e.g. activity:this
     * @param yourText               the TextView of the text you want to apply the font to
     * @param normalText                      first part of your text that will arrive as original font
     * @param boldText                    second part of the text for example: "test","2nd"
     */
    public static void setBoldSpannableTextWithTwoStrings(Context context, TextView yourText, String normalText, String boldText) {
        if(context != null && normalText != null && boldText != null && yourText != null) {
            // The span covers exactly the appended boldText: "Hi " + "Bob" gives start 3 and end
            // 6. An empty boldText gives an empty span.
            int startIndex = normalText.length();
            int endIndex = normalText.length() + boldText.length();

            final CalligraphyTypefaceSpan mTypefaceSpan;
            // The font path comes from the avenir_next_lt_pro_demi string resource and is loaded
            // from assets.
            mTypefaceSpan = new CalligraphyTypefaceSpan(
                    TypefaceUtils.load( context.getAssets(), context.getString(R.string.avenir_next_lt_pro_demi)));
            String textInBold = normalText + boldText;
            Spannable spannableString = new SpannableString(textInBold);
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the bold span.
            spannableString.setSpan(mTypefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            yourText.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    /****
     * This method underlines the desired part of the text.
     * @param yourText      the TextView that you want to change
     * @param normalText    the whole text to show
     * @param startIndex    start index of the desired text that you want to underline
     * @param endIndex      end index of the desired text that you want to underline
     */

    public static void setUnderLineSpannableText(TextView yourText, String normalText, int startIndex, int endIndex) {
        if(normalText != null && yourText != null) {
            SpannableString sString = new SpannableString(normalText);
            // Requires 0 <= startIndex <= endIndex <= normalText.length(), or setSpan throws.
            // endIndex is exclusive.
            sString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            yourText.setText(sString, TextView.BufferType.SPANNABLE);
        }
    }

    /****
     * this method sets a font for a certain word marked for the startIndex to endIndex param given for the passed text
     *
     *
     * @param context   the software context send by you
     * @param yourText   the TextView to set the text on
     * @param normalText    the text passed
     * @param startIndex    the start index of the word you want to edit
     * @param endIndex      the last index of the word you want to edit
     */
    public static void setBoldSpannableText(Context context, TextView yourText, String normalText, int startIndex, int endIndex) {
        if(context != null && normalText != null && yourText != null) {
            final CalligraphyTypefaceSpan MTypefaceSpan;
            MTypefaceSpan = new CalligraphyTypefaceSpan(
                    TypefaceUtils.load( context.getAssets(), context.getString(R.string.avenir_next_lt_pro_demi)));
            Spannable sString = new SpannableString(normalText);
            // endIndex is exclusive: to style "Bob" in "Hi Bob", pass 3 and 6. Out-of-range
            // indices make setSpan throw.
            sString.setSpan(MTypefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            yourText.setText(sString, TextView.BufferType.SPANNABLE);
        }
    }

    /****
     * This method checks if the report counter has finished so that the report is ready.
     */
    public static boolean isReportReady() {
        return SecurePreferences.getInstance().isReportCounterFinished();
    }


    /*****
     * check if the GPS is enabled in the device
     * @param context   the context from which this method was called
     * @return          YES if enabled, and false otherwise or for a null context
     */
    public static boolean isGPSEnable(Context context) {
        // False for a null context or when no LocationManager is returned.
        boolean isGPSEnable = false;
        if(context != null){
            LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
            if(manager != null)
                isGPSEnable = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }
        return isGPSEnable;
    }

    /*****
     * Will start the service that is meant to get the current location
     *
     * @param context   the context from which this method was called
     */
    public static void startServiceForCurrentLocation(Context context) {
        // If LocationService is already running, nothing is sent, so this caller's whereFrom extra
        // is not delivered.
        if(context != null && !isLocationServiceRunning(context)) {
            Intent startLocationService = new Intent(context, LocationService.class);
            // Only these three callers are tagged with their simple class name. Any other context
            // starts the service without a whereFrom extra.
            if(context instanceof FindStoreActivity) {
                startLocationService.putExtra("whereFrom", FindStoreActivity.class.getSimpleName());
            } else if(context instanceof DataCollectingService){
                startLocationService.putExtra("whereFrom", DataCollectingService.class.getSimpleName());
            } else if(context instanceof  ScheduleExpertActivity) {
                startLocationService.putExtra("whereFrom", ScheduleExpertActivity.class.getSimpleName());
            }

            context.startService(startLocationService);
        }
    }

    /*****
     * This method opens the device phone dialer with the phone number sent
     *
     * @param phoneNumber   the phone number as string that will open in the dialer
     */
    public static void openPhoneDialer(Context context, String phoneNumber) {
        context = GeneralMethods.getContext(context);
        if(context != null && phoneNumber != null && !phoneNumber.isEmpty()) {
            // ACTION_DIAL only prefills the dialer and places no call, so no call permission is
            // needed. A null or empty number does nothing.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(dialIntent);
        }
    }

    /****
     * Returns the brand ID according to the app you're using
     *
     * @return  100 for OptiVisao, otherwise the brand id saved in the preferences
     */
    public static int getBrandId(){

        if(isOptiVisaoVersion()){
            return 100;
        } else {
            return SecurePreferences.getInstance().getBrandId();
        }
    }

    /******
     * checks if the user has previously allowed the location permission
     *
     * @param context   the context of the caller
     * @return          true if permission was granted false otherwise
     */
    public static boolean didLocationPermissionGranted(Context context) {
        // Only fine location counts; a coarse-only grant returns false.
        return (context != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /*****
     * Checks if there is any running location service
     *
     * @param context   the context from which this method was called
     * @return          true if there is such service running, false otherwise or for a null context
     */
    public static boolean isLocationServiceRunning(Context context){
        if(context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service. The match is on the fully
            // qualified class name of LocationService.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /*****
     * This method simply gets the user full name from share prefereces and extract only the first name
     *
     * @return  the user first name as String
     */
    public static String getUserFirstName(){
        String fullName = SecurePreferences.getInstance().getUserName();
        if(fullName != null){
            // A limit of 2 splits at the first space only: "Ana Maria Lopez" gives "Ana". An empty
            // name gives "", and a leading space also gives "". Null is returned only when no name
            // is stored.
            String[] nameSplit = fullName.split(" ", 2);
            if(nameSplit.length >= 1)
                return nameSplit[0].trim();
        }
        return null;
    }

    /*****
     * checks if the wifi is ON
     * @param context   the object context from which we called the method
     * @return          true if wifi is on
     */
    public static boolean isWifiEnabled(Context context)
    {
        boolean isWifiEnabled = false;
        if(context != null){
            // Taken from the application context, so the manager does not hold a reference to an
            // Activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null)
                isWifiEnabled = wifiManager.isWifiEnabled();
        }
        return isWifiEnabled;
    }

    public static String nullCheck(String value) {
        // Null becomes ""; any other value is returned unchanged.
        return value == null ? "" : value;
    }

    /*****
     * This method checks if there is already exposure or life style data in realm.
     *
     * @return          true if there is data in realm, false otherwise
     */
    public static boolean isDataAvailable(){
        boolean dataAvailable = false;
        // Only the null-ness of the returned models is used after close(). Reading fields of
        // managed Realm objects after the instance is closed throws.
        Realm realm = Realm.getDefaultInstance();
        RealmBarDataModel exposureBarData = RealmHelper.getInstance().getExposureBarDataModelWithData(realm);
        RealmBarDataModel lifeStyleBarData = RealmHelper.getInstance().getLifeStyleBarDataModelWithData(realm);
        realm.close();
        if(exposureBarData != null || lifeStyleBarData != null)
            dataAvailable = true;
        return dataAvailable;
    }

    /**
     * This method checks in realm if there is any data for the user
     *
     * @return  true if the user is not anonymous and there is no data in realm
     */
    public static boolean isNoDataForUser(boolean isAnonymousUser) {
        DataModelProviderImpl.getInstance().getTimeOfTracking();
        // Anonymous users always get false, without Realm being opened.
        if(!isAnonymousUser) {
            Realm realm = Realm.getDefaultInstance();
            RealmBarDataModel exposureBarData = RealmHelper.getInstance().getExposureBarDataModelWithData(realm);
            RealmBarDataModel lifeStyleBarData = RealmHelper.getInstance().getLifeStyleBarDataModelWithData(realm);
            realm.close();
            return exposureBarData == null && lifeStyleBarData == null;
        }
        return false;
    }

    /*****
     * Will open a popup for the user to choose an email provider applications in order to send his feedback
     * to the organization.
     *
     * @param activity    an instance of the activity from which this method was called
     */
    public static void sendFeedbackEmail(Activity activity){
        if(activity != null){

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, " OjOli Support");
            try {
                // sendEmailToSupport uses the same request code, so onActivityResult cannot tell
                // the two apart.
                activity.startActivityForResult(Intent.createChooser(sendIntent, "Send mail..."), Constants.INTENT_EMAIL);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Send an email for "forgot password" dialog
     * @param activity  the activity from which this method was called
     */
    public static void sendEmailToSupport(@NonNull final Activity activity){
        // Unlike sendFeedbackEmail, this does not check for null; activity must be non-null.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, " OjOli Support - Forgot Password");
        try {
            activity.startActivityForResult(Intent.createChooser(sendIntent, "Send mail..."), Constants.INTENT_EMAIL);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /****
     * Sends the current device details to the server
     *
     * @param context   Simply pass the current activity or fragment e.g. activity:this
     */
    public static void updateUserDetails(final Context context){
        // Nothing in any of the three outcomes is retried or reported back to the caller.
        RequestsManager.getInstance().updateDeviceDetails(new DeviceDetails(context), new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                Logger.Log("onRequestSucceed");
            }

            @Override
            public void onRequestFailed(String message) {
                Logger.Log("onRequestFailed");
            }

            @Override
            public void onInvalidToken() {
                Logger.Log("onInvalidToken");
            }
        });
    }


    /**** This method checks if there are dialogs open on our current activity
     *
     * @param activity  Simply pass the current activity e.g. activity:this
     */
    public static boolean hasOpenedDialogs(FragmentActivity activity) {
        boolean hasDialogs = false;
        // activity must be non-null. Only fragments attached directly to this manager are checked,
        // not child fragments. The loop stops at the first DialogFragment.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment: fragments) {
                if (fragment instanceof DialogFragment) {
                    hasDialogs = true;
                    break;
                }
            }

        }
        return hasDialogs;
    }

    /**
     * Null inputs return context unchanged. Both branches change the process-wide default Locale.
     */
    public static Context  setAppLanguage(Context context, String language){
        if(language != null && context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration configuration = context.getResources().getConfiguration();
                configuration.setLocale(locale);
                // On O and above a new context is returned, and the caller must use it (for
                // example as its base context); the passed context keeps its old configuration.
                context = context.createConfigurationContext(configuration);
            } else {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Below O the passed context's resources are updated in place, and the same
                // context is returned.
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            }
        }
        return context;
    }

    public static boolean isOptiVisaoVersion() {
        return false;
    }


    public static int getUserDaysTrackingByRegistrationDate(long registrationDate) {
        int daysBetweenTwoDates = -1;
        //Set it only if the registration time is more than 0
        if(registrationDate > 0) {
            // The +1 counts the registration day itself: if DateHelper reports 0 days, the result
            // is 1. A registrationDate of 0 or less gives -1.
            daysBetweenTwoDates = DateHelper.getDaysBetweenTwoDates(new Date(), DateHelper.getDateFromLong(registrationDate)) + 1;
        }
        return daysBetweenTwoDates;
    }

    /**
     * Using this method to check if the device has network connection (wifi or data) in order to perform server request.
     *
     * @param contextApp    the context of the caller
     * @return true - if we have available network connection, false if not
     */
    public static boolean isNetworkAvailable(Context contextApp) {
        // A null context falls back to the application context.
        contextApp = GeneralMethods.getContext(contextApp);
        boolean isNetworkAvailable = false;
        if (contextApp != null) {
            ConnectivityManager cm = (ConnectivityManager) contextApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Connected means a network link exists; it does not prove the server is
                // reachable.
                isNetworkAvailable = activeNetwork != null && activeNetwork.isConnected();
            }
        }
        return isNetworkAvailable;
    }

    /**
     * Get Current user country code by SIM or by network provider.
     *
     * @param context - the current context send
     * @return the user country code if available
     */
    public static String getCountryCode(Context context) {
        String countryCode = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Locale.US keeps uppercasing independent of the device locale.
                countryCode = tm.getSimCountryIso().toUpperCase(Locale.US);
                if (!isValidString(countryCode)) {
                    // try in another way
                    countryCode = tm.getNetworkCountryIso();
                    if (isValidString(countryCode))
                        countryCode = countryCode.toUpperCase();
                }
            }
        }
        return countryCode;
    }
}
