/*
 * Drives the AR screen end to end through the ArScreen helpers: setUp starts the servers and opens
 * the screen, then each test shows or finds a target by ARO and marker id. Checks cover the files
 * written under the SDK's ARO folder, the messages UnityPlayer recorded, overlay visibility and
 * the server's list of device AROs. Closing the content is expected to empty that folder and send
 * Unity back to scanning. Several tests loop or chain shows on one screen, so each close must
 * leave the screen ready for the next target.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.ArScreen.close;
import static com.garvebex.tarch.ArScreen.count;
import static com.garvebex.tarch.ArScreen.deviceAros;
import static com.garvebex.tarch.ArScreen.find;
import static com.garvebex.tarch.ArScreen.idle;
import static com.garvebex.tarch.ArScreen.open;
import static com.garvebex.tarch.ArScreen.sent;
import static com.garvebex.tarch.ArScreen.show;
import static com.garvebex.tarch.ArScreen.startServers;
import static com.garvebex.tarch.ArScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;
import com.garvebex.tarch.ui.ImageLinkBar;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A target found by Unity brings its ARO from the content server; the file lands in
 * the ARO folder, Unity is told to load it, the content shows with its overlay, the server keeps
 * it as one of the device's AROs, and closing it returns to scanning.
 */
@RunWith(RobolectricTestRunner.class)
public class ArContentTest {

    /**
     * Absolute ARO folder from COCOARSDK.getAroPath; every path Unity is told about starts with
     * it.
     */
    private String aro;
    private ArActivity ar;

    @Before
    public void setUp() throws Exception {
        // Servers start before the screen opens, so its startup requests get answers.
        startServers();
        ar = open();
        aro = COCOARSDK.getAroPath();
    }

    @Test
    public void eachDownloadedContentLandsInTheAroFolderAndIsShownOnce() throws Exception {
        // The stand-in retriever knows a file's type only once told (else: 5008, not a video).
        ShadowMediaMetadataRetriever.addMetadata(aro + "/A1001/video.mp4",
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // Each row drives one show and close round. For A1003 Unity gets the folder and, after
        // '#', all three page names, but only the last page's file is checked.
        String[][] rows = { // ARO, marker, file, what Unity is told
                {"A1001", "M1001", "A1001/video.mp4", "onLoadVideo(" + aro + "/A1001/video.mp401)"},
                {"A1002", "M1002", "A1002/picture.png", "onLoadPicture(" + aro + "/A1002/picture.png)"},
                {"A1004", "M1004", "A1004/anim.gif", "onLoadGif(" + aro + "/A1004/anim.gif)"},
                {"A1003", "M1003", "A1003/page3.png", "onLoadMultipleImages(" + aro + "/A1003#page1.png,page2.jpg,page3.png)"},
        };
        // All rows run on the same screen, so a row only passes if the previous close returned the
        // screen to scanning.
        for (String[] row : rows) {
            show(ar, row[0], row[1]);
            assertTrue(row[2], new File(aro, row[2]).isFile());
            // The message is compared whole, argument path included, so a file saved elsewhere
            // fails here even when it exists.
            assertEquals("MessageCenter." + row[3], sent("MessageCenter.onLoad"));
            // One success for the content: it is shown once.
            assertEquals(row[0], 1, count("ScreenOrientation.changeScreenOrientation(Portrait)"));
            assertEquals(View.VISIBLE, ar.findViewById(R.id.show_overlay).getVisibility());
            // Only the multiple-image ARO A1003 shows the plural image box; every other row
            // expects it GONE.
            assertEquals(row[0], row[0].equals("A1003") ? View.VISIBLE : View.GONE,
                    ar.findViewById(R.id.plural_image_box).getVisibility());
            // The server records the device's ARO asynchronously, so the list is polled rather
            // than read once.
            waitFor(row[0] + " saved for the device", () -> deviceAros().contains(row[0]));

            close(ar);
            // Closing deletes the downloaded content: the folder has zero entries, so each row
            // starts from an empty folder.
            assertEquals(0, new File(aro).list().length);
            // After close, the newest message to Unity is the scan restart.
            assertEquals(row[0], "CloudRecognition.restartScan()", last());
        }
    }

    @Test
    public void aFirstPageKeptFromAnEarlierRunStillSizesTheOtherPages() throws Exception {
        // A first page is placed before the show, as if left by an earlier run. The expected
        // message and the downloaded third page show that the remaining pages still arrive.
        File kept = new File(aro, "A1003/page1.png");
        kept.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/files/pages/page1.png").toPath(), kept.toPath());
        show(ar, "A1003", "M1003");
        assertEquals("MessageCenter.onLoadMultipleImages(" + aro + "/A1003#page1.png,page2.jpg,page3.png)", sent("MessageCenter.onLoad"));
        assertTrue(new File(aro, "A1003/page3.png").isFile());
    }

    @Test
    public void a3dModelShowsOnlyOnceUnityReportsItLoaded() throws Exception {
        // Set to the same name Unity reports below, so the test proves the screen waits for
        // onUnityLoadFinished and does not act on this leftover value.
        COCOARActivity.loadedModelName = "Static3D(Clone)"; // left by an earlier model in this run
        // Cleared so sent() can only return this model's messages.
        UnityPlayer.clearSentMessages();
        find(ar, "A1005", "M1005");
        String obj = aro + "/model_android/model.obj";
        // The download runs off the test thread, so the message is polled.
        waitFor("the model handed to Unity", () -> sent("MessageCenter.onLoadObj") != null);
        assertEquals("MessageCenter.onLoadObj(" + obj + ")", sent("MessageCenter.onLoadObj"));
        assertTrue(new File(obj).isFile());
        View downloading = ar.findViewById(R.id.download_overlay);
        // Half a second plus a looper pass lets any delayed task run; the download overlay must
        // still be up without Unity's load report.
        Thread.sleep(500);
        idle(0);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        // Reports success with the name that matches loadedModelName, which is what lets the model
        // show.
        ar.onUnityLoadFinished("success", "Static3D(Clone)");
        waitFor("the model shown", () -> downloading.getVisibility() != View.VISIBLE);
        // After the overlay drops, a further 500 ms lets the render request reach Unity as the
        // newest message.
        idle(500);
        assertEquals("MessageCenter.startRenderARO()", last());
        assertEquals(View.VISIBLE, ar.findViewById(R.id.show_overlay).getVisibility());
    }

    @Test
    public void textAndSoundShowTheirOverlays() throws Exception {
        show(ar, "A1006", "M1006");
        // Hidden before its 300 ms delay is up, the image link bar stays hidden.
        View imageLink = ar.findViewById(R.id.gif_link_bar);
        ((ImageLinkBar) imageLink).hide();
        // 700 ms runs well past the bar's 300 ms delay, so a late show would have made it visible.
        idle(700);
        assertEquals(View.GONE, imageLink.getVisibility());
        View text = ar.findViewById(com.dalvivo.cocoarsdk.R.id.text_layout);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Hello from the local content service.\nText & links.",
                ((TextView) text.findViewById(com.dalvivo.cocoarsdk.R.id.textViewDisplay)).getText().toString());
        assertTrue(new File(aro, "A1006/link_banner.png").isFile());
        close(ar);
        // Closing the text content hides its layout again.
        assertEquals(View.GONE, text.getVisibility());

        // Sound URL served for A1007. MediaInfo(500, 0) gives it a 500 ms duration and no
        // preparation delay, so the player prepares immediately.
        String sound = "https://api.service.example/files/sound.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        show(ar, "A1007", "M1007");
        View player = ar.findViewById(com.dalvivo.cocoarsdk.R.id.sound_layout);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Prepared: the controller replaces the spinner.
        assertEquals(View.VISIBLE, player.findViewById(com.dalvivo.cocoarsdk.R.id.sound_controller).getVisibility());
        // The cover image arrives after the player shows, so its file is polled until it has
        // bytes.
        waitFor("the cover", () -> new File(aro, "A1007/sound_cover.jpg").length() > 0);
    }

    @Test
    public void aWebLinkOpensInTheInAppBrowserWithNothingDownloaded() throws Exception {
        // A1008 is a web link; the browser activity is started asynchronously and polled for
        // below.
        find(ar, "A1008", "M1008");
        waitFor("the browser", () -> shadowOf(ar).peekNextStartedActivity() != null);
        Intent intent = shadowOf(ar).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://api.service.example/files/page.html", intent.getStringExtra("link_address"));
        // A web link writes nothing to the ARO folder and sends no load message to Unity.
        assertEquals(0, new File(aro).list().length);
        assertNull(sent("MessageCenter.onLoad"));
        waitFor("A1008 saved for the device", () -> deviceAros().contains("A1008"));
    }

    /** The last message sent to Unity. */
    private static String last() {
        List<String> all = UnityPlayer.getSentMessages();
        // An empty message list would throw here; callers only use it after steps that send Unity
        // a message.
        return all.get(all.size() - 1);
    }
}
