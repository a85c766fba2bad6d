/*
 * Shows the link passed in the launching intent inside a ScrollWebView, with a bottom bar of
 * close, back, forward and share buttons. onCreate must read the link and bind the views before it
 * sets up the web view and loads the page. After that, the WebViewClient drives the loading
 * overlay and the enabled look of the back and forward buttons on every page start and finish.
 * Scroll callbacks from the web view slide the bottom bar in and out. The share button and
 * onActivityResult share the isShare flag so that only one share runs at a time, and a network
 * check after loading may raise a single no-network dialog tracked in the dialog field.
 */
package com.dalvivo.cocoarsdk.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.scan.view.IOnScrollListner;
import com.dalvivo.cocoarsdk.scan.view.ScrollWebView;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;
import com.dalvivo.cocoarsdk.util.ShareUtil;

/**
 * Registered as its own scroll listener in onCreate, so onScrollChanged receives the web view's
 * old and new vertical scroll positions.
 */
public class WebViewActivity extends Activity implements IOnScrollListner {
    private String link;
    private RelativeLayout bottomBar;
    private int bottom_color;
    /**
     * Smallest scroll step in pixels, read from ViewConfiguration in onCreate, that counts as a
     * deliberate scroll when toggling the bottom bar.
     */
    private int scaledTouchSlop;
    /**
     * Set by a share tap and cleared only when onActivityResult sees REQUEST_CODE_SHARE; while it
     * is set, further share taps do nothing.
     */
    private boolean isShare;
    private ImageButton closeIB;
    private ImageButton backIB;
    private ImageButton forwardIB;
    private ImageButton shareIB;
    private RelativeLayout loading;
    /**
     * Holds the no-network dialog while it is showing and is null otherwise; the SSL prompt uses
     * its own local dialog instead.
     */
    private Dialog dialog;
    private ScrollWebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_webview);

        // initParams must run before loadUrl and the host check below. initViews must run before
        // initOnClickListener and the settings calls, because these read link and the bound views.
        initParams();
        initViews();
        initOnClickListener();
        scaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        WebSettings settings = webView.getSettings();
        //is JavaScript available?
        settings.setJavaScriptEnabled(true);
        //is Image available?
        settings.setLoadsImagesAutomatically(true);
        //open in another window
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //available zoom?
        settings.setSupportZoom(true);
        //setting zoom option when opening website
        // FAR - Maximum zoom out(most far away)
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //availablie zoom with gesture?
        settings.setBuiltInZoomControls(true);
        //make screen fit for device
        settings.setUseWideViewPort(true);
        //make screen fit for device
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        //setting option for visible zoom buttons up & down.
        settings.setDisplayZoomControls(false);
        //saving session & local storage using localStorage of Javascript
        settings.setDomStorageEnabled(true);

        // All navigation, including links tapped inside the page, goes through this client, so the
        // loading overlay and button states follow every page.
        webView.setWebViewClient(new WebViewClient() {
            //the stamp_to_scan:// scheme closes the web view, other urls load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // This is a substring test, so the scheme matches anywhere in the url. Returning
                // true in both branches keeps every url inside this activity.
                if (url.contains("stamp_to_scan://")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The overlay is shown on each page start and hidden on finish or error.
                // updateButton runs at both ends because the back/forward history can change at
                // either point.
                loading.setVisibility(View.VISIBLE);
                updateButton();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
                updateButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the overlay is hidden here; the buttons keep the state set at page start.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                // Shows a modal prompt while the load waits on the handler. Both buttons cancel
                // the handler, but only the negative button and the back key also close the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        WebViewActivity.this);
                builder.setMessage(R.string.error_ssl);
                builder.setPositiveButton(R.string.error_ssl_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton(R.string.error_ssl_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                handler.cancel();
                                finish();
                            }
                        });

                final AlertDialog dialog = builder.create();
                // Consumes the back key and handles it like the negative button: dismiss, cancel
                // the handler and close the activity. Other keys fall through to the default
                // handling.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (dialog != null) {
                                dialog.dismiss();
                                handler.cancel();
                                finish();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // Together with the key listener, this leaves the two buttons and the back key as
                // the only ways out of the prompt.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The listener relies on scaledTouchSlop, which is set above before any scroll callback
        // can arrive.
        webView.setOnScrollListner(this);

        webView.loadUrl(link);
        // For this host the bottom bar is hidden from the start, and onScrollChanged repeats the
        // same check so the bar never slides back in.
        if(link.contains("view.cloud-stamp.com")){
            bottomBar.setVisibility(View.GONE);
        }
        // Check Network Connection
        if (!NetworkUtil.isConnected(WebViewActivity.this)) {
            // The page load has already been started; the dialog only informs the user and does
            // not stop it.
            showNoNetworkDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //destroy the web view
        webView.destroy();
    }

    private void initParams() {
        // Read once here; onCreate and onScrollChanged use the value as it is.
        link = getIntent().getStringExtra(FARConstants.LINK_ADDRESS);

    }

    private void initViews() {
        webView = (ScrollWebView) findViewById(R.id.webview);
        bottomBar = (RelativeLayout) findViewById(R.id.webview_bottom_bar);
        closeIB = (ImageButton) findViewById(R.id.btn_close_webview);
        backIB = (ImageButton) findViewById(R.id.btn_back_webview);
        forwardIB = (ImageButton) findViewById(R.id.btn_forward_webview);
        shareIB = (ImageButton) findViewById(R.id.btn_share_webview);
        loading = (RelativeLayout) findViewById(R.id.loading);

        // The bar colour comes from the static COCOARActivity.bottom_bar_color. Both navigation
        // buttons start with their disabled images until updateButton runs on the first page
        // start.
        bottomBar.setBackgroundColor(COCOARActivity.bottom_bar_color);
        backIB.setBackgroundResource(R.drawable.far_btn_return_disabled2x);
        forwardIB.setBackgroundResource(R.drawable.far_btn_forward_disabled2x);
    }

    private void initOnClickListener() {
        closeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //stop loading and clear the page before closing. for reducing CPU resource.
                webView.stopLoading();
                webView.loadUrl("about:blank");

                finish();
            }
        });
        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handlers check the history themselves, so tapping a button that shows
                // the disabled image does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        shareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isShare) {
                    // The flag is set before sharing, so a second tap while the share screen is
                    // opening is ignored.
                    isShare = true;

                    String sharedText = "";
                    // getUrl can be null before any page has loaded; it is treated as empty so the
                    // contains checks below never see null.
                    String shareUrl = webView.getUrl();
                    if (shareUrl == null) {
                        shareUrl = "";
                    }

                    // Each step cuts at the last occurrence of its marker and drops everything
                    // after it, first for the &-joined form and then for the ?-leading form.
                    // Example: p?a=1&key=z becomes p?a=1, and p?key=z becomes p.
                    if (shareUrl.contains("&joinproduct=cocoar&markerID=")) {
                        shareUrl = shareUrl.substring(0, shareUrl.lastIndexOf("&joinproduct=cocoar&markerID="));
                    }
                    if (shareUrl.contains("?joinproduct=cocoar&markerID=")) {
                        shareUrl = shareUrl.substring(0, shareUrl.lastIndexOf("?joinproduct=cocoar&markerID="));
                    }
                    if (shareUrl.contains("&key=")) {
                        shareUrl = shareUrl.substring(0, shareUrl.lastIndexOf("&key="));
                    }
                    if (shareUrl.contains("?key=")) {
                        shareUrl = shareUrl.substring(0, shareUrl.lastIndexOf("?key="));
                    }

                    // If nothing remains, an empty text is still passed to ShareUtil.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        // 共有文字とurl
                        sharedText += shareUrl;
                    }

                    // Show Share Intent
                    ShareUtil.shareText(WebViewActivity.this, sharedText);
                }
            }
        });

    }

    private void updateButton() {
        // Only the background images change; the buttons stay clickable either way.
        if (webView.canGoBack()) {
            backIB.setBackgroundResource(R.drawable.far_btn_webview_return_style);
        } else {
            backIB.setBackgroundResource(R.drawable.far_btn_return_disabled2x);
        }

        if (webView.canGoForward()) {
            forwardIB.setBackgroundResource(R.drawable.far_btn_webview_forward_style);
        } else {
            forwardIB.setBackgroundResource(R.drawable.far_btn_forward_disabled2x);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code leaves isShare unchanged.
        switch (requestCode) {
            case FARConstants.REQUEST_CODE_SHARE:
                //whenever come back, share icon should be enable.
                isShare = false;
                break;

            default:
                break;
        }
    }

    /**
     * The back key always closes the activity rather than stepping back through web history; the
     * back button in the bar does that.
     */
    @Override
    public void onBackPressed() {
        //stop loading and clear the page before closing. for reducing CPU resource.
        webView.stopLoading();
        webView.loadUrl("about:blank");

        finish();

    }

    // URLの下の操作画面を表示する
    private void showBottomBar() {
        // Focus moves from the web view to the bar while the bar is shown, and hideBottomBar moves
        // it back.
        webView.setFocusable(false);
        bottomBar.setFocusable(true);
        // Cancels any slide still running, so a show and a hide cannot overlap.
        bottomBar.clearAnimation();
        // Slides the bar up from one bar-height below its place (Y from 1.0 to 0.0 of its own
        // height) to its final position.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );

        anim.setDuration(100);
        // The visibility change is posted to run once the 100 ms animation has had time to finish.
        bottomBar.postDelayed(new Runnable() {
            public void run() {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }, anim.getDuration());
        bottomBar.startAnimation(anim);
    }

    // URLの下の操作画面を非表示にする
    private void hideBottomBar() {
        webView.setFocusable(true);
        bottomBar.setFocusable(false);
        bottomBar.clearAnimation();
        // The reverse slide, with Y going from 0.0 to 1.0 of its own height. The bar stays VISIBLE
        // until the posted runnable sets GONE at the end of the slide.
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f
        );

        anim.setDuration(100);
        bottomBar.postDelayed(new Runnable() {
            public void run() {
                bottomBar.setVisibility(View.GONE);
            }
        }, anim.getDuration());
        bottomBar.startAnimation(anim);
    }

    @Override
    public void onScrollChanged(int newTop, int oldTop) {
        // Both positions above 0 means the page is scrolled away from its top. Otherwise the bar
        // is shown, so it always comes back at the top of the page.
        if (newTop > 0 && oldTop > 0) {
            // Scaled content height minus the bottom edge of the visible area. Zero or less means
            // the end of the page is in view, and there the bar is hidden so it does not cover the
            // last content.
            if (webView.getContentHeight() * webView.getScale()
                    - (webView.getMeasuredHeight() + webView.getScrollY()) <= 0) {
                // 下の操作パネルを非表示にする
                if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                    hideBottomBar();
                }
            } else {
                // Example with a slop of 16: moving from 480 to 500 gives 20 and hides the bar,
                // 500 to 480 gives -20 and shows it, and a change of 10 either way leaves it as it
                // is.
                int deltaY = newTop - oldTop;
                // ユーザが上方向に大きくスクロールした場合は下の操作パネルを非表示にする
                if (deltaY > scaledTouchSlop) {
                    if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
                        hideBottomBar();
                    }
                }
                // ユーザが下方向に大きくスクロール場合は下の操作パネルを表示にする
                else if (deltaY < -scaledTouchSlop) {
                    if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE
                            && !link.contains("view.cloud-stamp.com")) {
                        showBottomBar();
                    }
                }
            }
        }
        else {
            if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE
                    && !link.contains("view.cloud-stamp.com")) {
                showBottomBar();
            }
        }
    }

    /***************************************
     * Show Dailog when no network
     *****************************************/
    private void showNoNetworkDialog() {
        // This field stops a second dialog from opening. It is cleared on OK or back, so a later
        // call can show the dialog again.
        if (dialog != null) {
            return;
        }

        dialog = DialogUtil.createMessageDialog(this, null,
                getString(R.string.WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (WebViewActivity.this.dialog != null) {
                            WebViewActivity.this.dialog.dismiss();
                            WebViewActivity.this.dialog = null;
                        }
                    }
                }, -1);
        // The back key is consumed so that it only closes the dialog and clears the field, leaving
        // the activity open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (WebViewActivity.this.dialog != null) {
                        WebViewActivity.this.dialog.dismiss();
                        WebViewActivity.this.dialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
}
