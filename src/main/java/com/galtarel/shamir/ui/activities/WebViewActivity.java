package com.galtarel.shamir.ui.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtarel.shamir.R;
import com.galtarel.shamir.utils.constants.IntentExtras;

/**
 * Shows the page of the "url" extra under the "title" extra, such as the terms of use and the
 * privacy policy opened from BaseActivity.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private String strUrl = null;
    private String strTitle = null;

    @Override
    protected int setLayout() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void beforeInit() {
        Intent intent = getIntent();
        if (intent != null) {
            strUrl = intent.getStringExtra(IntentExtras.URL);
            strTitle = intent.getStringExtra(IntentExtras.TITLE);
        }
        setSimpleToolbar(strTitle);
    }

    @Override
    protected void init() {
        mWebView = (WebView) findViewById(R.id.web_view);
        // Links open inside this screen, and back walks their history.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void afterInit() {
        if (isValidString(strUrl)) {
            mWebView.loadUrl(strUrl);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
