/*
 * Shows the AR screen's blocking dialogs. A found target is stopped by a used-up scan limit, an
 * impossible time window, a GPS fence with app GPS off, no network, or content that fails to load;
 * each shows its own message. assertDialog feeds Unity's target metadata to the screen, waits for
 * the dialog, checks its text, taps OK and expects exactly one scan restart. A newer version from
 * the version server shows the update dialog and no scan restart at all.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.ArScreen.close;
import static com.garvebex.tarch.ArScreen.count;
import static com.garvebex.tarch.ArScreen.idle;
import static com.garvebex.tarch.ArScreen.open;
import static com.garvebex.tarch.ArScreen.show;
import static com.garvebex.tarch.ArScreen.startServers;
import static com.garvebex.tarch.ArScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.garvebex.tarch.activity.SplashActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * On the AR screen: what stops a found target shows its dialog, whose OK returns to
 * scanning; a newer version from the version server shows the update dialog instead of scanning.
 */
@RunWith(RobolectricTestRunner.class)
public class ArDialogsTest {

    @Test
    public void scanLimitTimeWindowGpsOffAndNoNetworkEachShowTheirDialog() throws Exception {
        startServers();
        ArActivity ar = open();
        // A1010 may be scanned once.
        show(ar, "A1010", "M1010");
        close(ar);
        // Left without its closing brace; each case appends its own fields and then the brace.
        String picture = "{\"aro_id\":\"A1002\",\"marker_id\":\"M1002\"";
        // 302 from the server (4003)
        assertDialog(ar, "{\"aro_id\":\"A1010\",\"marker_id\":\"M1010\"}", R.string.SCAN_TIMES_OVER_DESC);
        // no hour of the day is after 0:00 and until 0:00 (3003)
        assertDialog(ar, picture + ",\"options\":[{\"child_aro_id\":\"A1002\",\"time_start\":\"0\",\"time_end\":\"0\"}]}",
                R.string.time_is_wrong);
        // The GPS state is saved and restored in finally, so other tests see it unchanged.
        boolean gps = COCOARSDK.isMobileGpsOn();
        COCOARSDK.setMobileGpsOn(false);
        try {
            // a GPS fence while the app's GPS is off (3002)
            assertDialog(ar, picture + ",\"GPS\":\"1\",\"llr\":\"35,139,100\"}", R.string.turn_on_app_gps);
        } finally {
            COCOARSDK.setMobileGpsOn(gps);
        }
        // No active network: the plain picture target now gets the no-network dialog.
        shadowOf((ConnectivityManager) ar.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertDialog(ar, picture + "}", R.string.NO_NETWORK_CONNECTION_DESC);
    }

    @Test
    public void contentThatCannotBeLoadedShowsTheDownloadError() throws Exception {
        startServers();
        ArActivity ar = open();
        // A file that is no image decodes to nothing, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The video's file is reported as audio, so loading it fails.
        ShadowMediaMetadataRetriever.addMetadata(COCOARSDK.getAroPath() + "/A1001/video.mp4",
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        // A video that is audio (5008), a missing link image (5003), a picture and a first page that are no image (5008)
        for (String id : new String[]{"1001", "1014", "1015", "1016"}) {
            assertDialog(ar, "{\"aro_id\":\"A" + id + "\",\"marker_id\":\"M" + id + "\"}", R.string.DOWNLOAD_ERROR_BLANK_URL_DESC);
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogInsteadOfScanning() throws Exception {
        startServers();
        try {
            // The splash starts UpdateTask, which reads the version server (1.2.0).
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor("the version check", () -> ArActivity.isUpdate);
            ArActivity ar = open();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("A new version of the app is available. Please update it.", shadowOf(dialog).getTitle().toString());
            assertEquals(ar.getString(R.string.update), shadowOf(dialog).getMessage().toString());
            assertEquals(0, count("CloudRecognition.restartScan()"));
        } finally {
            // These statics outlive the test, so they are reset or later screens would show the
            // update dialog.
            ArActivity.isUpdate = false;
            ArActivity.updateMessage = "";
        }
    }

    /** Unity finds a target with this metadata: the dialog shows this text; OK goes back to scanning. */
    private static void assertDialog(ArActivity ar, String metadata, int message) throws Exception {
        // Cleared so the restart count covers only this target.
        UnityPlayer.clearSentMessages();
        ar.onUnityTargetFound("target", metadata);
        // The dialog is shown asynchronously, so the latest one is polled until it is showing.
        waitFor(ar.getString(message), () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ar.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A looper pass processes the OK tap and dismisses the dialog.
        idle(0);
        assertFalse(dialog.isShowing());
        // The scan restarts within 2 s of OK and exactly once.
        idle(2000);
        assertEquals(1, count("CloudRecognition.restartScan()"));
    }
}
