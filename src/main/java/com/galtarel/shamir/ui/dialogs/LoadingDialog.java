package com.galtarel.shamir.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.galtarel.shamir.R;
import com.galtarel.shamir.ui.views.LoadingView;

/**
 * Blocking progress dialog of a screen: the loading view with a "please wait" line. The user
 * can't cancel it; the screen dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LoadingView loadingView = new LoadingView(context);
        loadingView.setText(context.getString(R.string.please_wait));
        setContentView(loadingView);
    }
}
