package com.galtarel.shamir.ui.activities;

import static com.galtarel.shamir.Screens.dialog;
import static com.galtarel.shamir.Screens.messagesSent;
import static com.galtarel.shamir.Screens.next;
import static com.galtarel.shamir.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtarel.shamir.AppTestRunner;
import com.galtarel.shamir.Device;
import com.galtarel.shamir.R;
import com.galtarel.shamir.Host;
import com.galtarel.shamir.Waiting;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.services.model.DataModelProviderImpl;
import com.galtarel.shamir.services.network.responses.UserInfo;
import com.galtarel.shamir.ui.customWidgets.ScheduleExpertSpinner;
import com.galtarel.shamir.ui.dialogs.BookedDialogFragment;
import com.galtarel.shamir.ui.dialogs.CouponThankYouDialogFragment;
import com.galtarel.shamir.ui.dialogs.ReScheduleMeetingDialogFragment;
import com.galtarel.shamir.utils.helpers.RealmHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import backend.app.AppBackend;
import io.realm.Realm;

/**
 * Booking a meeting with a store's expert, re-booking it, and leaving a phone number,
 * for a user signed up at the backend stand-in whose details the main screen has loaded.
 */
@RunWith(AppTestRunner.class)
public class BookingTest {
    private AppBackend mBackend;
    private Activity mHost;

    @Before
    public void signIn() throws Exception {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        mBackend = Host.signUp(mHost);
        shadowOf((TelephonyManager) mHost.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        final boolean[] loaded = {false};
        // As the main screen does: the user's details stay in memory for the other screens.
        DataModelProviderImpl.getInstance().fetchUserData(new DataModelProviderImpl.OnDataRetrievedListener() {
            @Override
            public void onDataRetried(UserInfo userInfo) {
                loaded[0] = true;
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onInvalidToken() {
            }
        });
        Waiting.until("the user's details", () -> loaded[0]);
    }

    @Test
    public void bookAMeeting() throws Exception {
        ScheduleExpertActivity booking = fillTheBookingForm();
        booking.findViewById(R.id.tvSend).performClick();
        RealmScheduleModel meeting = RealmHelper.getInstance().getRealmScheduleModel(booking.getRealm());
        assertEquals(1001, meeting.getStoreId());
        assertEquals("16:00-18:00", meeting.getTimeRange());
        String slotShown = ((ScheduleExpertSpinner) booking.findViewById(R.id.spinnerTime)).getText();
        assertTrue(slotShown, slotShown.contains(meeting.getTimeRange()));
        View booked = dialog(booking, BookedDialogFragment.class);
        assertTrue(text(booked, R.id.tvDateAndTime).endsWith("16:00-18:00"));

        booked.findViewById(R.id.imgExit).performClick();
        assertEquals(MainActivity.class.getName(), next(booking).getComponent().getClassName());
        JsonObject sent = messagesSent(mBackend).get(0);
        assertEquals("SET_A_MEETING", sent.get("messageType").getAsString());
        assertEquals(1001, sent.get("storeId").getAsInt());
        assertEquals("16:00-18:00", sent.get("meetingTimeRange").getAsString());
        assertEquals(meeting.getEpochMeetingDate(), sent.get("meetingDate").getAsLong());
    }

    @Test
    public void bookAMeetingWithThePhone() {
        ScheduleExpertActivity booking = fillTheBookingForm();
        booking.findViewById(R.id.tvSend).performClick();
        dialog(booking, BookedDialogFragment.class).findViewById(R.id.tvAppBlueButton).performClick();
        Intent next = shadowOf(booking).getNextStartedActivity();
        ScheduleEnterPhoneActivity phone = Robolectric.buildActivity(ScheduleEnterPhoneActivity.class, next).setup().get();
        ((EditText) phone.findViewById(R.id.etInput)).setText("612345678");
        phone.findViewById(R.id.tvAppBlueButton).performClick();

        Waiting.until("the answer", () -> messagesSent(mBackend).size() == 1);
        View thanks = dialog(phone, CouponThankYouDialogFragment.class);
        assertEquals(phone.getString(R.string.dialog_message_schedule_success), text(thanks, R.id.tvSubTitle));
        JsonObject sent = messagesSent(mBackend).get(0);
        assertEquals("SET_A_MEETING", sent.get("messageType").getAsString());
        assertEquals("+33", sent.get("countryCode").getAsString());
        assertEquals("612345678", sent.get("phone").getAsString());
        assertEquals("16:00-18:00", sent.get("meetingTimeRange").getAsString());
        thanks.findViewById(R.id.tvAppBlueButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rebookCancelsTheStoredMeeting() throws Exception {
        Device.installPlayServices();
        RealmHelper.getInstance().setRealmScheduleModel(Realm.getDefaultInstance(), "Vista Optique Lyon", 1001, null, "9:00-12:00", System.currentTimeMillis() + 20 * 86400000L);
        // As the splash screen opens the booking page of a deep link.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(mHost, MainActivity.class).putExtra("pageToOpen", "bookNowPage")).setup().get();
        View rebook = dialog(main, ReScheduleMeetingDialogFragment.class);
        assertTrue(text(rebook, R.id.tvDateAndTime).contains("9:00-12:00"));

        rebook.findViewById(R.id.tvReSchedule).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleExpertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("re-book", next.getStringExtra("whereFrom"));
        assertNull(RealmHelper.getInstance().getRealmScheduleModel(main.getRealm()));
        Waiting.until("the cancellation", () -> !messagesSent(mBackend).isEmpty());
        JsonObject sent = messagesSent(mBackend).get(0);
        assertEquals("MEETING_DELETED", sent.get("meetingTimeRange").getAsString());
        assertEquals(1001, sent.get("storeId").getAsInt());
    }

    @Test
    public void contactMeSendsAFullPhoneNumber() throws Exception {
        Device.installPlayServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(mHost, MainActivity.class)).setup().get();
        main.findViewById(R.id.imgToolbarContactMe).performClick();
        ScheduleEnterPhoneActivity phone = Robolectric.buildActivity(ScheduleEnterPhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View send = phone.findViewById(R.id.tvAppBlueButton);
        EditText number = phone.findViewById(R.id.etInput);
        number.setText("6123");
        assertFalse(send.isEnabled());
        number.setText("612345678");
        assertTrue(send.isEnabled());
        send.performClick();

        Waiting.until("the answer", () -> !messagesSent(mBackend).isEmpty());
        View thanks = dialog(phone, CouponThankYouDialogFragment.class);
        assertEquals(phone.getString(R.string.dialog_message_enter_phone_number_success), text(thanks, R.id.tvSubTitle));
        JsonObject sent = messagesSent(mBackend).get(0);
        assertEquals("CONTACT_US", sent.get("messageType").getAsString());
        assertEquals("+33", sent.get("countryCode").getAsString());
        assertEquals("612345678", sent.get("phone").getAsString());
    }

    @Test
    public void skipWithoutAStoredMeetingGoesToTheMainScreen() {
        ScheduleEnterPhoneActivity phone = Robolectric.buildActivity(ScheduleEnterPhoneActivity.class,
                new Intent(mHost, ScheduleEnterPhoneActivity.class)).setup().get();
        phone.findViewById(R.id.tvSkip).performClick();
        assertEquals(MainActivity.class.getName(), next(phone).getComponent().getClassName());
    }

    @Test
    public void theDatePickerOpensBeforeTheUsersDetailsAreLoaded() {
        DataModelProviderImpl.getInstance().setPersonalInfo(null);
        ScheduleExpertActivity booking = Robolectric.buildActivity(ScheduleExpertActivity.class,
                new Intent(mHost, ScheduleExpertActivity.class).putExtra("whereFrom", "main screen")).setup().get();
        long now = SystemClock.uptimeMillis();
        booking.findViewById(R.id.spinnerDate).findViewById(R.id.customSpinner)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** Opens the booking screen as the main screen does and picks a store, a date and the evening. */
    private ScheduleExpertActivity fillTheBookingForm() {
        ScheduleExpertActivity booking = Robolectric.buildActivity(ScheduleExpertActivity.class,
                new Intent(mHost, ScheduleExpertActivity.class).putExtra("whereFrom", "main screen")).setup().get();
        Spinner stores = booking.findViewById(R.id.spinnerStore).findViewById(R.id.customSpinner);
        Waiting.until("the stores", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
        pick(stores, "Vista Optique Lyon");
        pick(booking.findViewById(R.id.spinnerTime).findViewById(R.id.customSpinner), booking.getString(R.string.schedule_time_evening));

        long now = SystemClock.uptimeMillis();
        booking.findViewById(R.id.spinnerDate).findViewById(R.id.customSpinner)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 20);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return booking;
    }

    /** Taps the drop-down row that shows that text. */
    private static void pick(Spinner spinner, String shown) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            for (int id : new int[]{R.id.tvStoreName, R.id.tvSpinner}) {
                if (row.findViewById(id) != null && shown.equals(((TextView) row.findViewById(id)).getText().toString())) {
                    row.findViewById(R.id.linearWholeRow).performClick();
                    return;
                }
            }
        }
        throw new AssertionError(shown + " not offered");
    }
}
