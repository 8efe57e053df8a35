package com.galtarel.shamir.ui.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.galtarel.shamir.ShamirApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * base activity that wraps the base context with the app language and Calligraphy font support
 */
public abstract class BaseFontsSupportedActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The app language is applied to the base context first, and Calligraphy then wraps that
        // context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ShamirApplication.getInstance().setAppLanguage(newBase)));
    }
}
