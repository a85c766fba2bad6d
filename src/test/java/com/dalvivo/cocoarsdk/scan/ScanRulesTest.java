/*
 * Drives ArActivity's target handling through a recording subclass. Each test reports a target
 * with crafted metadata, pins the SDK's clock to a fixed minute and compares the calls the rules
 * made. Two more tests cover UnzipFile with an entry outside its folder, and the path from Unity's
 * saved photo to a JPEG in the SDK's snapshot folder.
 */
package com.dalvivo.cocoarsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.util.UnzipFile;
import com.garvebex.tarch.ArActivity;
import com.garvebex.tarch.ArScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules a target found by Unity goes through, the zip guard of the downloads, the snapshot save. */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    /** The app's AR screen, recording where the rules send a target instead of asking the server. */
    public static class RecordingArActivity extends ArActivity {
        /**
         * Each call is stored as one string, and scan joins them with "; ", so a test compares the
         * whole sequence.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Doesn't call super, so no server request is made. Parent and option id are printed as
         * given, so an empty option id leaves a trailing space.
         */
        @Override
        public void onFARGetAroInfo(String aroId, String markerId, String targetId, String parentAroId, String optionId) {
            calls.add("info " + aroId + " " + markerId + " " + targetId + " " + parentAroId + " " + optionId);
        }

        @Override
        public void onCOCOARScanAroFail(int failType, String message) {
            calls.add("fail " + failType + " " + message);
            // Calls super after recording, so the app's own failure handling still runs.
            super.onCOCOARScanAroFail(failType, message);
        }
    }

    /** Robolectric hands a bound service no binder by itself: give it RecordService's own. */
    public static RecordingArActivity startArActivity() {
        ArScreen.bindRecordService();
        RecordingArActivity activity = Robolectric.buildActivity(RecordingArActivity.class).setup().get();
        // Set after setup, so AsyncTasks started later run inline on the calling thread. A scan's
        // work has therefore finished before scan idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return activity;
    }

    /** Unity reports target1 with this metadata; the server clock difference puts the scan at 2020-06-15 12:30. */
    public static String scan(RecordingArActivity activity, String metadata) throws Exception {
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-06-15 12:30").getTime();
        // The current time is cut to whole minutes before the fixed moment is subtracted. The
        // current time minus this difference is that moment plus the seconds already passed in
        // this minute, so the shifted clock reads between 12:30:00 and 12:30:59.
        UserInfo.getInstance().setTimeDifference(System.currentTimeMillis() / 60000 * 60000 - at);
        activity.calls.clear();
        activity.onUnityTargetFound("target1", metadata);
        // Delivers the results posted to the main thread before the recorded calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("; ", activity.calls);
    }

    private static String target(String options) {
        // Embeds the options array as a JSON string with its quotes escaped: [{"a":"1"}] becomes
        // "[{\"a\":\"1\"}]". Every target has ARO 10, marker m1 and the message "not here".
        return "{\"aro_id\":\"10\",\"marker_id\":\"m1\",\"message\":\"not here\",\"options\":\"" + options.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void targetWithoutOptionsGivesItsOwnAro() throws Exception {
        // With no options, the target's own ARO 10 is requested as both ARO and parent, with an
        // empty option id.
        assertEquals("info 10 m1 target1 10 ", scan(startArActivity(), "{\"aro_id\":\"10\",\"marker_id\":\"m1\"}"));
    }

    @Test
    public void dateAndHourWindowsPickTheOptionOrRefuse() throws Exception {
        RecordingArActivity activity = startArActivity();
        // The scan day comes before the first window and is the last day of the second, so child
        // 12 is chosen. The end date is inclusive, and an earlier option that doesn't match
        // doesn't stop the search.
        assertEquals("info 12 m1 target1 10 ", scan(activity, target("[{\"date_start\":\"2020/06/16\",\"date_end\":\"2020/06/30\",\"child_aro_id\":\"11\"},"
                + "{\"date_start\":\"2020/06/01\",\"date_end\":\"2020/06/15\",\"child_aro_id\":\"12\"}]")));
        // A date window that misses fails with type 3004 and a null message; the target's message
        // is not used.
        assertEquals("fail 3004 null", scan(activity, target("[{\"date_start\":\"2020/07/01\",\"date_end\":\"2020/07/31\",\"child_aro_id\":\"11\"}]")));
        // Hours 13 to 17 exclude the 12 o'clock scan and give 3003, while 12 to 13 on the next
        // line include it.
        assertEquals("fail 3003 null", scan(activity, target("[{\"time_start\":\"13\",\"time_end\":\"17\",\"child_aro_id\":\"11\"}]")));
        assertEquals("info 11 m1 target1 10 ", scan(activity, target("[{\"time_start\":\"12\",\"time_end\":\"13\",\"child_aro_id\":\"11\"}]")));
    }

    @Test
    public void gpsFenceOutsideGivesTheMessageAndALaterOptionInsideStillWins() throws Exception {
        RecordingArActivity activity = startArActivity();
        Location here = new Location("gps");
        here.setLatitude(35.0);
        here.setLongitude(139.0);
        COCOARSDK.setMobileGpsOn(true);
        COCOARSDK.setLocation(here);
        // The outside centre is 0.01° of latitude away, about 1.1 km, beyond a radius of 100; the
        // inside one is 0.0005° away, about 55 m.
        String outside = "{\"GPS\":\"1\",\"llr\":\"35.01,139.0,100\",\"child_aro_id\":\"11\"}";
        String inside = "{\"GPS\":\"1\",\"llr\":\"35.0005,139.0,100\",\"child_aro_id\":\"12\"}";
        // A fence miss fails with 3001 and carries the target's message.
        assertEquals("fail 3001 not here", scan(activity, target("[" + outside + "]")));
        // With both options, the later inside one still gives child 12, so a fence miss doesn't
        // end the search.
        assertEquals("info 12 m1 target1 10 ", scan(activity, target("[" + outside + "," + inside + "]")));
        // South of the equator and west of Greenwich alike.
        here.setLatitude(-33.0);
        here.setLongitude(-70.0);
        COCOARSDK.setLocation(here);
        // The same 0.0005° offset, with both coordinates negative, again falls inside.
        assertEquals("info 12 m1 target1 10 ", scan(activity, target("[{\"GPS\":\"1\",\"llr\":\"-33.0005,-70.0,100\",\"child_aro_id\":\"12\"}]")));
    }

    @Test
    public void randomOptionKeepsTheParentAroWithTheOptionSuffix() throws Exception {
        // With a single candidate the random pick can only land on it. ARO and parent stay 10, and
        // the option id becomes "_" followed by option_id.
        assertEquals("info 10 m1 target1 10 _7", scan(startArActivity(),
                target("[{\"random\":\"1\",\"option_id\":\"7\",\"child_aro_id\":\"11\"}]")));
    }

    @Test
    public void unzipSkipsAnEntryThatLeavesItsFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip");
        dir.mkdirs();
        File zip = new File(dir, "model.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry's path climbs one level above the model folder, to where evil.txt would
            // land directly in dir.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("obj/a.obj"));
            out.write(2);
        }
        // unzipFiles still reports success: the climbing entry is skipped and the nested one is
        // extracted.
        assertTrue(new UnzipFile().unzipFiles(zip.getPath(), new File(dir, "model").getPath()));
        assertTrue(new File(dir, "model/obj/a.obj").isFile());
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    public void unityPhotoIsSavedAsJpegInTheSnapshotFolder() throws Exception {
        RecordingArActivity activity = startArActivity();
        File photo = new File(activity.getCacheDir(), "unity.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // takeSnapshot is given an image ARO before it is called. The callback records a path or
        // "failure", and a recorded failure makes the parent-folder check fail.
        activity.aroInfo = new AroInfo();
        activity.aroInfo.aroType = FARConstants.ARO_IMAGE;
        final List<String> saved = new ArrayList<>();
        activity.takeSnapshot(new TakeSnapshotCallback() {
            @Override public void onSuccess(String path) { saved.add(path); }
            @Override public void onFailure() { saved.add("failure"); }
        });
        // Hands in the saved PNG's path as Unity reports it; idling then delivers the callback.
        activity.onUnitySaveSnapshot(photo.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        File jpeg = new File(saved.get(0));
        assertEquals(new File(COCOARSDK.getSnapshotPath()), jpeg.getParentFile());
        // The saved file must be a non-empty .jpg.
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
    }
}
