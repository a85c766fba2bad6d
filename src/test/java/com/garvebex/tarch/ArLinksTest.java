/*
 * Drives one ArActivity through three contents in turn and checks where each link tap leads. Each
 * content is shown with show(), its link bar's message is tapped by clickLink, and the content is
 * left with close(). The expected targets are the SDK's web view activity with the link address,
 * an intent carrying the book app's URI, and the stamp page whose URL holds a token from the local
 * stamp server. The servers must be started before open(), and each content must be closed before
 * the next is shown, so every tap starts from a scanning screen.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.ArScreen.close;
import static com.garvebex.tarch.ArScreen.open;
import static com.garvebex.tarch.ArScreen.show;
import static com.garvebex.tarch.ArScreen.startServers;
import static com.garvebex.tarch.ArScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.webkit.WebView;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;
import com.dalvivo.cocoarsdk.util.JSONLoader;
import com.garvebex.tarch.stanlly.StampWebActivity;
import com.garvebex.tarch.util.StatiaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The link bar of a shown content opens its link in the SDK's browser (link mode "0"), an
 * ActiBook link in that app, and a stamp link in StampWebActivity with the URL the stamp server's
 * token makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArLinksTest {

    @Test
    public void theLinkBarOpensTheBrowserTheBookAppAndTheTokenisedStampPage() throws Exception {
        startServers();
        // Registers a MIME type for the first content's video path, so the shadow retriever
        // reports that file as video/mp4 when the screen asks.
        ShadowMediaMetadataRetriever.addMetadata(COCOARSDK.getAroPath() + "/A1001/video.mp4",
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        PackageInfo book = new PackageInfo();
        book.packageName = StatiaUtil.ACTIBOOK;
        ArActivity ar = open();
        // The book app's package is installed on the activity's package manager before the book
        // content is shown, so the link finds an app to open.
        shadowOf(ar.getPackageManager()).installPackage(book);

        show(ar, "A1001", "M1001");
        Intent web = clickLink(ar);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.service.example/files/page.html", web.getStringExtra("link_address"));
        close(ar);

        show(ar, "A1013", "M1013");
        // The book link starts a data intent, and its URI is compared in full.
        assertEquals("actibook:///book?id=1&page=2", clickLink(ar).getDataString());
        close(ar);

        show(ar, "A1002", "M1002");
        // The stamp page starts only after the task threads fetch the token, so clickLink's return
        // is ignored and the main looper is idled until an activity is started.
        clickLink(ar);
        waitFor("the stamp page", () -> shadowOf(ar).peekNextStartedActivity() != null);
        Intent stamp = shadowOf(ar).getNextStartedActivity();
        assertEquals(StampWebActivity.class.getName(), stamp.getComponent().getClassName());
        String url = stamp.getStringExtra("stampURL");
        // The token and the end-user id change from run to run, so only their characters are
        // matched: word characters for the token, and word characters or hyphens for the id.
        assertTrue(url, url.matches("https://api\\.provider\\.example/api/getStamp/token/\\w+/stamp_url/stamp=A1002\\?end_user_uuid=[-\\w]+"));
        // The stamp server issued that token: it answers the page.
        assertTrue(new JSONLoader().getJasonString(url).contains("Stamp stamp=A1002 is yours"));
        // Built from the very intent the screen started, the stamp activity must load that URL
        // unchanged into its web view.
        StampWebActivity page = Robolectric.buildActivity(StampWebActivity.class, stamp).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.stamp_webview)).getLastLoadedUrl());
    }

    /** Taps the message of the content's link bar; returns what it started, if anything. */
    private static Intent clickLink(ArActivity ar) {
        // The message view is looked up inside the link bar, so the tap goes to that bar's
        // tv_round_rect and not to another view that shares the id.
        ar.findViewById(R.id.aro_link_bar).findViewById(R.id.tv_round_rect).performClick();
        return shadowOf(ar).getNextStartedActivity();
    }
}
