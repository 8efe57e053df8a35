/*
 * Accepts a phone number only if it is non-empty, and otherwise shows a localized error on the
 * given layout.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;

import com.lorvivel.standalonesdk.R;

public class InputValidator {

    public static boolean validatePhoneNumber(Context context, TextInputLayout textInputLayout, String phoneNumber) {
        // Only null or zero-length input fails, so " " passes.
        boolean isValid = !TextUtils.isEmpty(phoneNumber);

        if (!isValid) {
            // Success does not clear an earlier error.
            textInputLayout.setError(context.getResources().getString(R.string.lorvivel_sdk_error_msg_invalidate_phone_number));
        }

        return isValid;
    }
}
