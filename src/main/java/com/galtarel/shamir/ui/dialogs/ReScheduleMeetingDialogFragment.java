/*
 * Shows the stored meeting date and time range from the Realm schedule record, and reports the
 * user's choice through a callback carried in the fragment arguments. beforeInit reads the
 * arguments and opens a Realm instance. init finds the two text views, and afterInit fills the
 * text and wires the reschedule link, so afterInit needs the other two to have run first. The
 * reschedule link, the blue button, the exit control and back press each call one callback method
 * when a callback is present, and then dismiss the dialog. onDestroy closes the Realm opened in
 * beforeInit.
 */
package com.galtarel.shamir.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtarel.shamir.R;
import com.galtarel.shamir.services.db.models.RealmScheduleModel;
import com.galtarel.shamir.ui.interfaces.IReScheduleDialogFragmentCallback;
import com.galtarel.shamir.utils.GeneralMethods;
import com.galtarel.shamir.utils.helpers.DateHelper;
import com.galtarel.shamir.utils.helpers.RealmHelper;

import io.realm.Realm;

public class ReScheduleMeetingDialogFragment extends BaseDialogFragment {

    private static final String STORE = "store";
    private static final String TYPE = "type";
    private static final String CALLBACK = "callback";
    private static final String DATE = "date";
    private static final String TIME = "time";
    private TextView mTvDateAndTime;
    private IReScheduleDialogFragmentCallback callback = null;
    private TextView mTvReSchedule;
    private String mType = null;
    /**
     * Opened in beforeInit and owned by this fragment; onDestroy closes it, so each open has a
     * matching close.
     */
    private Realm realm;

    /**
     * The callback is stored as a Parcelable in the arguments bundle and is only read back into
     * the field in beforeInit.
     */
    public static ReScheduleMeetingDialogFragment newInstance(IReScheduleDialogFragmentCallback callback) {
        ReScheduleMeetingDialogFragment fragment = new ReScheduleMeetingDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CALLBACK, callback);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void beforeInit() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(CALLBACK)) {
                callback = bundle.getParcelable(CALLBACK);
            }
            if (bundle.containsKey(TYPE)) {
                mType = bundle.getString(TYPE);
            }
        }
        realm = Realm.getDefaultInstance();
    }

    @Override
    void init(final View mContentView) {
        mTvDateAndTime = (TextView) mContentView.findViewById(R.id.tvDateAndTime);
        mTvReSchedule = (TextView) mContentView.findViewById(R.id.tvReSchedule);
    }

    @Override
    void afterInit() {
        RealmScheduleModel realmScheduleModel = RealmHelper.getInstance().getRealmScheduleModel(realm);
        String strDate = "", strTime = "";
        if (realmScheduleModel != null) {
            // A zero or negative epoch leaves strDate empty, so only the time range, if any, fills
            // the placeholder.
            if (realmScheduleModel.getEpochMeetingDate() > 0)
                strDate = DateHelper.convertScheduleEpochTimeToStringDate(realmScheduleModel.getEpochMeetingDate());

            if (GeneralMethods.isValidString(realmScheduleModel.getTimeRange())) {
                strTime = realmScheduleModel.getTimeRange();

                if (GeneralMethods.isValidString(strDate)) {
                    String separator = getString(R.string.re_schedule_divider);
                }
            }
        }
        // Both parts go into the two-argument placeholder string; when no schedule record exists,
        // both stay empty and only the placeholder's fixed wording is shown.
        String strOutput = getString(R.string.re_schedule_dialog_place_holder, GeneralMethods.nullCheck(strDate), GeneralMethods.nullCheck(strTime));
        mTvDateAndTime.setText(strOutput);
        mTvReSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even without a callback, so tapping the link always
                // closes it.
                if (callback != null)
                    callback.onReScheduleCallback();
                dismiss();
            }
        });
    }

    @Override
    void onDialogExitClickListener() {
        if (callback != null)
            callback.onDismiss();
        dismiss();
    }

    @Override
    void onDialogBlueButtonClickListener() {
        if (callback != null)
            callback.onDialogButtonCallback();
        dismiss();
    }

    @Override
    void onBackPressListener() {
        if (callback != null)
            callback.onDismiss();
        dismiss();
    }

    @Override
    int setLayout() {
        return R.layout.dialog_fragment_reschedule;
    }

    @Override
    boolean canBeExitByUser() {
        // Returns false to BaseDialogFragment, where the report-ready and thank-you dialogs return
        // true.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing here pairs with Realm.getDefaultInstance in beforeInit; the null check skips
        // closing when beforeInit never opened one.
        if (realm != null)
            realm.close();
    }

}
