/*
 * Positive and negative button callbacks, each given the DialogInterface so the receiver can act
 * on it.
 */
package com.galtarel.shamir.ui.interfaces;

import android.content.DialogInterface;

public interface I_AlertDialogCallback {

    void onPositiveButtonCallback(DialogInterface dialog);

    void onNegativeButtonCallback(DialogInterface dialog);
}
