/*
 * Parcelable dialog callback, so implementations can travel in a Bundle, with an added reschedule
 * action.
 */
package com.galtarel.shamir.ui.interfaces;

import android.os.Parcelable;

public interface IReScheduleDialogFragmentCallback extends Parcelable {

    void onDialogButtonCallback();

    void onDismiss();

    void onReScheduleCallback();

}
