/*
 * Shows one of two bundled HTML pages in a WebView. The "url" extra selects the privacy policy
 * page when it equals that asset path exactly; any other value shows the terms page. setupToolBar
 * uses the same comparison for the title, so page and title stay in step. Links open inside the
 * WebView, the back key walks the WebView history before closing the screen, and slide animations
 * are set on entry and on back.
 */
package com.galtarel.shamir.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtarel.shamir.R;

/**
 * the activity who controls the Privacy policy and Terms Of Use screens.
 */
public class PrivacyPolicyOrTermsActivity extends BaseActivity {

    private WebView mWebView;
    private String strUrl = null;

    @Override
    protected void beforeInit() {
        getIntentExtras();
        setupToolBar();

    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("url")) {
            strUrl = intent.getExtras().getString("url");
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void init() {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();

        // The supplied string is only compared, never loaded. The page shown is always one of the
        // two local asset paths, even when the extra names some other address.
        if (strUrl.contentEquals("file:///android_asset/privacy_policy.html")) {
            mWebView.loadUrl("file:///android_asset/privacy_policy.html");
        } else {
            mWebView.loadUrl("file:///android_asset/terms_of_use_June_20_2016_.html");
        }

        mWebView.setWebViewClient(new MyWebViewClient());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        //Disable zoom in/out
        webSettings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode fits the page to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);

        //Set text size
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);

        overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_exit_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here: it steps back through the WebView
        // history if there is any, otherwise it finishes, and returning true marks the key as
        // handled.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    else
                        finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each clicked link itself instead of handing it
            // to another app.
            return false;
        }
    }

    private void approvePolicy() {
        setResult(RESULT_OK);
        finish();
    }

    private void setupToolBar() {

        if (strUrl.contentEquals("file:///android_asset/privacy_policy.html")) {
            setSimpleToolbar(getString(R.string.privacy_policy));
        } else {
            setSimpleToolbar(getString(R.string.terms_of_use));
        }
    }

    @Override
    protected void afterInit() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through onBackPressed, so it leaves without the WebView history step
        // that the back key uses.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected int setLayout() {
        return R.layout.activity_privacy_policy_activty;
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set before super finishes the activity.
        overridePendingTransition(R.anim.slide_right_to_left, R.anim.slide_exit_to_right);
        super.onBackPressed();
    }
}
