/*
 * Builds the SDK's WebViewActivity with a link extra and checks it through Robolectric's WebView
 * and dialog shadows. The tests cover loading, the history buttons, the certificate-error dialog
 * and the no-network dialog. They also cover a ScrollWebView scrolled before use and sharing
 * across a round trip to the chooser. Each test starts a fresh activity from the same intent.
 */
package com.dalvivo.cocoarsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.scan.view.ScrollWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The SDK's in-app browser opens its link, goes back and forward, and says when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE_A = "https://example.com/a";
    private static final String PAGE_B = "https://example.com/b";

    /**
     * setup runs create, start, resume and visible, so the page is already loading when a test
     * begins. The controller is returned for tests that drive the lifecycle further.
     */
    private ActivityController<WebViewActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(FARConstants.LINK_ADDRESS, PAGE_A);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private WebViewActivity open() {
        return start().get();
    }

    @Test
    public void opensTheLinkAndBackAndForwardFollowThePageHistory() {
        WebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        // The link extra is the first URL loaded.
        assertEquals(PAGE_A, page.getLastLoadedUrl());

        // A link on the page: the activity's client loads it in place.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE_B);
        assertEquals(PAGE_B, page.getLastLoadedUrl());
        // The shadow's history is filled with A then B, so the back and forward buttons have
        // entries to move between.
        page.pushEntryToHistory(PAGE_A);
        page.pushEntryToHistory(PAGE_B);

        activity.findViewById(R.id.btn_back_webview).performClick();
        // Back moves to A, and forward then returns to B.
        assertEquals(PAGE_A, webView.getUrl());
        activity.findViewById(R.id.btn_forward_webview).performClick();
        assertEquals(PAGE_B, webView.getUrl());
        // With the default network state, no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPageWhoseCertificateIsNotTrustedIsNotLoadedOnOk() {
        WebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        final List<String> answers = new ArrayList<>();
        // Records which of the two answers the activity gives.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // Reports an untrusted-certificate error for page B, with no certificate attached.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE_B));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_ssl), shadowOf(dialog).getMessage());
        // The positive button must cancel the load, not proceed. The looper is idled so any posted
        // click work runs before the answers are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void thePageMayScrollBeforeTheBrowserListensToIt() {
        // Passes as long as scrolling a freshly built ScrollWebView, before any listener is set,
        // throws nothing.
        new ScrollWebView(RuntimeEnvironment.getApplication()).scrollTo(0, 100);
    }

    @Test
    public void withoutNetworkItShowsTheNoNetworkMessage() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported from before the activity is created, so its startup check
        // finds none.
        shadowOf(manager).setActiveNetworkInfo(null);
        WebViewActivity activity = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must be showing and carry the no-network text.
        assertEquals(activity.getString(R.string.WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC), shadowOf(dialog).getMessage());
    }

    @Test
    public void shareSendsThePageAndTheBrowserStillWorksOnReturnFromTheChooser() {
        ActivityController<WebViewActivity> controller = start();
        WebViewActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        activity.findViewById(R.id.btn_share_webview).performClick();
        // The share button starts a chooser for result with REQUEST_CODE_SHARE, and the wrapped
        // send intent carries the current page as its text.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FARConstants.REQUEST_CODE_SHARE, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE_A, send.getStringExtra(Intent.EXTRA_TEXT));

        // Mimics leaving for the chooser and coming back: stop, a RESULT_OK result, then restart
        // through resume. The WebView must not be destroyed by this.
        controller.pause().stop();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        assertFalse(shadowOf(webView).wasDestroyCalled());
        // The share button works again.
        activity.findViewById(R.id.btn_share_webview).performClick();
        // A second share starts another chooser, so the button still responds after the return.
        assertEquals(FARConstants.REQUEST_CODE_SHARE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        controller.pause().stop().destroy();
        // Only the full destroy releases the WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
