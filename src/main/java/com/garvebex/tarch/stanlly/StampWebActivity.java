package com.garvebex.tarch.stanlly;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvebex.tarch.R;
import com.garvebex.tarch.activity.BaseActivity;

/**
 * Shows the tokenised stamp page (extra "stampURL") in a WebView. Back closes it, which returns to
 * the screen that opened it.
 */
public class StampWebActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_web);

        webView = (WebView) findViewById(R.id.stamp_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // As in the SDK's WebViewActivity, the stamp_to_scan:// scheme closes the page; other
            // links load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // contains matches the scheme anywhere in the URL, not only as a prefix. Returning
                // true keeps the WebView from trying to load that URL.
                if (url.contains("stamp_to_scan://")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("stampURL"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the view is released only once the activity's teardown
        // has run.
        webView.destroy();
    }
}
