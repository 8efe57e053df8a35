/*
 * Validates a login or sign-up form and stops at the first problem, checked in order: empty name,
 * empty email, badly formed email, empty password. The failing field shows the message, and the
 * same text is returned; null means the form passed or no Context was given.
 */
package com.galtarel.shamir.utils;

import android.content.Context;
import android.view.View;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.customWidgets.CustomEditText;

public class FormsHelper {

    public static String checkLoginAndSignUpForm(Context context, CustomEditText nameField, CustomEditText emailField, CustomEditText password) {
        String errMsg = null;
        // Without a Context nothing is checked, and the null result looks the same as a passing
        // form.
        if (context != null) {
            String name, email, pass;
            email = emailField.getText();
            boolean isEmailValid = GeneralMethods.isValidEmail(emailField.getText());
            pass = password.getText();
            // A null nameField marks the login form, so the name check is skipped.
            name = nameField != null ? nameField.getText() : null;

            // Only one field is flagged per call; for example, an empty name and an empty email
            // flag only the name.
            if (nameField != null && name.length() == 0) {
                errMsg = context.getString(R.string.err_empty_base, context.getString(R.string.hint_name));
                nameField.setErrorMessageVisibility(View.VISIBLE);
                nameField.setErrorMessage(errMsg);
            } else if (email.length() == 0) {
                errMsg = context.getString(R.string.err_empty_base, context.getString(R.string.hint_email));
                emailField.setErrorMessageVisibility(View.VISIBLE);
                emailField.setErrorMessage(errMsg);
            } else if (!isEmailValid) {
                errMsg = context.getString(R.string.invalid_email);
                emailField.setErrorMessageVisibility(View.VISIBLE);
                emailField.setErrorMessage(errMsg);
            } else if (pass.length() == 0) {
                errMsg = context.getString(R.string.err_empty_base, context.getString(R.string.hint_password));
                password.setErrorMessageVisibility(View.VISIBLE);
                password.setErrorMessage(errMsg);
            }
        }
        return errMsg;
    }
}
