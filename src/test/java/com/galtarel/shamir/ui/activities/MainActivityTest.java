package com.galtarel.shamir.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.app.AppBackend;
import backend.sdk.SdkBackend;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.JobWork;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Screens;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.services.lorvivel.LorvivelManager;
import com.galtarel.shamir.services.services.LocationService;
import com.galtarel.shamir.ui.activities.launch.LaunchActivity;
import com.galtarel.shamir.ui.activities.launch.MovieActivity;
import com.galtarel.shamir.ui.dialogs.LocationPermissionWarningDialogFragment;
import com.galtarel.shamir.ui.fragments.DataFragment;
import com.galtarel.shamir.utils.SecurePreferences;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.lorvivel.android.utils.LorvivelUtils;
import com.lorvivel.api.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The main screen of a signed-in user, opened as the splash routes there: its data from the
 * backend stand-in, the bar lists and details, the step panel, the location permission, the menu
 * and logout.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = JobWork.class)
public class MainActivityTest {
    private static final int BRAND_ID = 20;
    private AppBackend mBackend;
    private SdkBackend mSdkBackend;
    private String mAuthToken;
    private MainActivity mMain;

    @Before
    public void signUp() throws Exception {
        mBackend = AppBackend.startOnce();
        mBackend.setTokenLifetimeMillis(60 * 60 * 1000L);
        mSdkBackend = Host.sdkBackend(RuntimeEnvironment.getApplication());
        Device.installPlayServices();
        // As the brand selection, the launch screens, the onboarding and the questionnaire leave it.
        Host.signUp(Robolectric.buildActivity(Activity.class).setup().get());
        mAuthToken = SecurePreferences.getInstance().getToken();
        SecurePreferences.getInstance().setBrandId(BRAND_ID);
        SecurePreferences.getInstance().setTutorialShown(true);
        SecurePreferences.getInstance().setQuestiionnaireFilled(true);
        mBackend.setTrackingBars(SecurePreferences.getInstance().getEmail(), bars("WALKING", 2), bars("UV", 3));
    }

    @After
    public void stopSdkBackend() {
        mSdkBackend.stop();
    }

    @Test
    public void mainScreenShowsTheUsersBarsAndStepsAndLinksTheSdk() throws Exception {
        // An install last run by an older version sends the device details once.
        SecurePreferences.getInstance().setStoredAppVersionCode(25);
        openMain();

        assertEquals(1, sent("endUsers/v2/getTrackingInformation").size());
        assertEquals(1, sent("endUsers/getUserCode").size());
        assertEquals(1, sent("endUsers/updateDeviceDetails").size());
        assertEquals(26, SecurePreferences.getInstance().getStoredAppVersionCode());
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Clearview Optics", RealmHelper.getInstance().getRealmSelectedBrand(realm).getName());
        assertNotNull(RealmHelper.getInstance().getPersonalCode(realm));
        realm.close();
        assertEquals("Dana", SecurePreferences.getInstance().getUserName());

        assertTrue(texts(barList(0)).contains(mMain.getString(R.string.walking)));
        assertTrue(texts(barList(1)).contains(mMain.getString(R.string.uv)));
        assertEquals(mMain.getString(R.string.time_left), text(R.id.tvSlideTimerTitle));
        // The SDK signed in anonymously with the app's push token; the backend has its user.
        assertTrue(LorvivelUtils.isLoggedIn(mMain));
        JsonObject linked = sent("endUsers/SetLorvivelUserDetails").get(0);
        assertEquals(SecurePreferences.getInstance().getLorvivelUserId(), linked.get("lorvivelUserId").getAsString());
    }

    @Test
    public void aSessionTheBackendNoLongerKnowsEndsOnTheLaunchScreen() throws Exception {
        SecurePreferences.getInstance().setToken("unknown");
        SecurePreferences.getInstance().setRefreshToken("unknown");
        openMain();
        assertFalse(SecurePreferences.getInstance().hasToken());
        assertStarted(LaunchActivity.class);
    }

    @Test
    public void tappingABarOpensItsDetails() throws Exception {
        openMain();
        for (int tab = 0; tab < 2; tab++) {
            ((TabLayout) mMain.findViewById(R.id.tabs)).getTabAt(tab).select();
            barList(tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgArrow).performClick();
            Intent details = shadowOf(mMain).getNextStartedActivity();
            DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
            int detailsText = tab == 0 ? R.string.walking_details_text : R.string.uv_details_text;
            assertEquals(shown.getString(detailsText), ((TextView) shown.findViewById(R.id.detail_text)).getText().toString());
        }
    }

    @Test
    public void stepCardsOpenTheirScreens() throws Exception {
        openMain();
        click(R.id.imgSlideTimerShowMovie);
        assertStarted(MovieActivity.class);
        click(R.id.imgSlideFooterStep1);
        click(R.id.tvSlideNotificationActionButton);
        assertStarted(ScheduleExpertActivity.class);
        click(R.id.imgSlideFooterStep2);
        click(R.id.tvSlideNotificationActionButton);
        assertStarted(ScheduleEnterPhoneActivity.class);
        click(R.id.tvSlideNotificationDismissButton);
        assertStarted(FindStoreActivity.class);
        click(R.id.imgSlideFooterStep3);
        assertEquals(mMain.getString(R.string.have_a_moment), text(R.id.tvSlideNotificationTitle));
        click(R.id.tvSlideNotificationActionButton);
        assertStarted(ProfileActivity.class);

        // Once the report is ready, step 3 leads to the code and the report.
        SecurePreferences.getInstance().setReportCounterFinished(true);
        click(R.id.imgSlideFooterStep3);
        click(R.id.tvSlideNotificationActionButton);
        assertStarted(MyCodeActivity.class);
        click(R.id.tvSlideNotificationDismissButton);
        assertStarted(ReportNewActivity.class);
    }

    @Test
    public void stepOneCardsAskForThePermissionThenForNotifications() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        openMain();
        assertEquals(mMain.getString(R.string.slide_panel_notification_title_location_permission), text(R.id.tvSlideNotificationTitle));
        click(R.id.tvSlideNotificationActionButton);
        assertEquals(800, shadowOf(mMain).getLastRequestedPermission().requestCode);

        grantLocation();
        assertEquals(mMain.getString(R.string.slide_panel_notification_title_see_you_again), text(R.id.tvSlideNotificationTitle));
        click(R.id.tvSlideNotificationActionButton);
        assertEquals(mMain.getString(R.string.slide_panel_notification_message_notification), text(R.id.tvSlideNotificationMessage));
        click(R.id.tvSlideNotificationActionButton);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(mMain).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedLocationStartsTheLocationServiceAndSendsTheDeviceDetails() throws Exception {
        openMain();
        clickDialogButton("dialog", R.id.tvActionButton);
        ShadowActivity.PermissionsRequest request = shadowOf(mMain).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        while (shadowOf(mMain).getNextStartedService() != null) {
            // the services that the screen started on opening
        }

        grantLocation();
        assertEquals(LocationService.class.getName(), shadowOf(mMain).getNextStartedService().getComponent().getClassName());
        Waiting.until("the device details", () -> sent("endUsers/updateDeviceDetails").size() == 1);
    }

    @Test
    public void deniedLocationWarnsThenOpensTheAppSettings() throws Exception {
        openMain();
        clickDialogButton("dialog", R.id.tvActionButton);
        mMain.onRequestPermissionsResult(800, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        clickDialogButton("dialogg", R.id.tvAppBlueButton);
        Intent settings = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(0, sent("endUsers/updateDeviceDetails").size());
    }

    @Test
    public void backOnTheLocationPermissionDialogWarnsOnce() throws Exception {
        openMain();
        Dialog permission = ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        permission.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        permission.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        int warnings = 0;
        for (Fragment shown : mMain.getSupportFragmentManager().getFragments()) {
            if (shown instanceof LocationPermissionWarningDialogFragment) {
                warnings++;
            }
        }
        assertEquals(1, warnings);
    }

    @Test
    public void menuOpensEachScreenAndShowsTheReportOnceReady() throws Exception {
        openMain();
        Menu menu = ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.your_report).isVisible());
        assertFalse(menu.findItem(R.id.findStore).isVisible());
        int[] items = {R.id.my_profile, R.id.my_code, R.id.about, R.id.menuTest};
        Class<?>[] screens = {ProfileActivity.class, MyCodeActivity.class, AboutActivity.class, TestActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertStarted(screens[i]);
        }

        SecurePreferences.getInstance().setReportCounterFinished(true);
        mMain.invalidateOptionsMenu();
        idle();
        assertTrue(menu.findItem(R.id.your_report).isVisible());
        menu.performIdentifierAction(R.id.your_report, 0);
        assertStarted(ReportNewActivity.class);
        menu.performIdentifierAction(R.id.findStore, 0);
        assertStarted(FindStoreActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndTheSdkUserAndOpensTheLaunchScreen() throws Exception {
        openMain();
        ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(SecurePreferences.getInstance().hasToken());

        ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until("the logout", () -> sent("endUsers/logout").size() == 1 && !LorvivelUtils.isLoggedIn(mMain));
        assertFalse(SecurePreferences.getInstance().hasToken());
        assertEquals(BRAND_ID, SecurePreferences.getInstance().getBrandId());
        assertStarted(LaunchActivity.class);
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void logoutOfASessionTheBackendNoLongerKnowsOpensTheLaunchScreenOnce() throws Exception {
        openMain();
        SecurePreferences.getInstance().setToken("unknown");
        SecurePreferences.getInstance().setRefreshToken("unknown");
        ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until("the logout", () -> mBackend.received("endUsers/logout").stream().anyMatch(body -> "unknown".equals(body.get("authToken").getAsString())));
        // Its answer, an unknown session, comes back on the main thread.
        Thread.sleep(500);
        idle();
        assertStarted(LaunchActivity.class);
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void aLinkTheBackendLacksIsSentAgainAndTheScreenUnblocked() throws Exception {
        // The SDK signed in on an earlier start, whose link never reached the backend.
        mSdkBackend.stop();
        mSdkBackend = Host.signedInClient(RuntimeEnvironment.getApplication());
        SecurePreferences.getInstance().setLorvivelUserId(SdkPreferences.getInstance(RuntimeEnvironment.getApplication()).getLorvivelId());
        SecurePreferences.getInstance().setLorvivelUserAccessToken(LorvivelManager.getInstance().getClient().getUserAccessToken());
        openMain();
        Dialog pleaseWait = Screens.progressDialog();
        assertEquals(mMain.getString(R.string.please_wait), ((TextView) pleaseWait.findViewById(R.id.error_text)).getText().toString());
        assertFalse(pleaseWait.isShowing());
    }

    /** The launcher opens the splash, which routes the signed-in user to the main screen. */
    private void openMain() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Waiting.until("the user's data", () -> sent("endUsers/getUserCode").size() == 1 && mMain.findViewById(R.id.loading_view).getVisibility() == View.GONE
                || mMain.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (!mMain.isFinishing() && !LorvivelUtils.isLoggedIn(mMain)) {
            deliverTheSdkAuthPush();
        }
    }

    /** The SDK's sign-in push, to the app's messaging service as a device delivers it. */
    private void deliverTheSdkAuthPush() throws Exception {
        Host.deliverSdkPush(mSdkBackend);
        idle();
        JobWork.runWork(mMain);
        Waiting.until("the SDK link", () -> sent("endUsers/SetLorvivelUserDetails").size() == 1);
    }

    /** What this user's session sent to a path of the backend stand-in. */
    private List<JsonObject> sent(String path) {
        List<JsonObject> sent = new ArrayList<>();
        for (JsonObject body : mBackend.received(path)) {
            if (mAuthToken.equals(body.get("authToken").getAsString())) {
                sent.add(body);
            }
        }
        return sent;
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mMain.onRequestPermissionsResult(800, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private static JsonArray bars(String type, int stage) {
        return new JsonParser().parse("[{\"type\":\"" + type + "\",\"amount\":2.5,\"percentage\":40,\"mid\":2,"
                + "\"unitOfMeasure\":\"HOURS_DAY\",\"barStage\":" + stage + ",\"barRanges\":[1,3,5,8]}]").getAsJsonArray();
    }

    private RecyclerView barList(int tab) {
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.container);
        DataFragment page = (DataFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
        return (RecyclerView) page.getView().findViewById(R.id.data_list);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mMain.findViewById(id).performClick();
        idle();
    }

    private void clickDialogButton(String tag, int id) {
        DialogFragment dialog = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    private void assertStarted(Class<?> screen) {
        Intent started = shadowOf(mMain).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
