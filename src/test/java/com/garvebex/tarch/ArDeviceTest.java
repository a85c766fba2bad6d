/*
 * Exercises the AR screen's device features: Unity's photo and a screen recording moved into the
 * gallery and handed to their share screens, the camera switch, GPS toggle and geofencing, the
 * first-install guide, logging and the server clock. Most tests start from showPicture, which
 * leaves A1002 shown with Unity's message list cleared. Recording replays RecordService's
 * callbacks, read from private fields, in place of MediaProjection. Kinesis records are read back
 * from the recorder's files and Base64-decoded, and Firebase events come from the analytics
 * instance, which setUp clears.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.ArScreen.find;
import static com.garvebex.tarch.ArScreen.idle;
import static com.garvebex.tarch.ArScreen.open;
import static com.garvebex.tarch.ArScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.RecordService;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.garvebex.tarch.activity.ScreenRecordActivity;
import com.garvebex.tarch.activity.SnapshotActivity;
import com.garvebex.tarch.entity.AppInfo;
import com.garvebex.tarch.global.AppConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Photo, recording, camera switch, GPS, analytics and server clock on the AR screen. */
@RunWith(RobolectricTestRunner.class)
public class ArDeviceTest {

    /**
     * Robolectric's application for the current test; cache dir, sensors, permissions and
     * preferences all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Servers start before any test opens the screen.
        ArScreen.startServers();
        // The support library's broadcast manager outlives a test's application: start each test with a fresh one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so the event list asserted in the logging test holds only that test's screens.
        FirebaseAnalytics.getInstance(app).clearLoggedEvents();
    }

    /** Opens the AR screen and shows the picture of A1002, whose share text is "Sample picture". */
    private ArActivity showPicture() throws Exception {
        ArActivity ar = open();
        find(ar, "A1002", "M1002");
        // The load message is sent off the test thread, so it is polled.
        waitFor("the picture loaded", () -> ArScreen.sent("MessageCenter.onLoadPicture") != null);
        // The controls appear 500 ms after the download.
        idle(500);
        assertEquals(View.VISIBLE, ar.findViewById(R.id.show_overlay).getVisibility());
        // Cleared so each caller's first assertion sees only the messages its own tap sends.
        UnityPlayer.clearSentMessages();
        return ar;
    }

    /**
     * Peeks while polling, then takes the intent, so the next call waits for the next started
     * screen.
     */
    private Intent waitForStarted(ArActivity ar) throws Exception {
        waitFor("a started screen", () -> shadowOf(ar).peekNextStartedActivity() != null);
        return shadowOf(ar).getNextStartedActivity();
    }

    @Test
    public void unitysPhotoIsMovedToTheGalleryAndShownInSnapshotActivity() throws Exception {
        ArActivity ar = showPicture();
        ar.findViewById(R.id.new_snapshot_btn).performClick();
        // The list holds exactly one message, because showPicture cleared the earlier ones.
        assertEquals("[MessageCenter.takePhoto()]", UnityPlayer.getSentMessages().toString());
        // Unity's part: it writes the photo and hands its path back.
        File photo = new File(app.getCacheDir(), "unity_photo.png");
        Files.copy(new File("stubs/server/data/files/picture.png").toPath(), photo.toPath());
        ar.onUnitySaveSnapshot(photo.getPath());

        Intent shown = waitForStarted(ar);
        assertEquals(SnapshotActivity.class.getName(), shown.getComponent().getClassName());
        File moved = new File(shown.getStringExtra("snapshotFilePath"));
        assertEquals(AppConstants.SNAPSHOT_DIR, moved.getParent());
        // Seventeen digits, as many as the yyyyMMddHHmmssSSS pattern used for recordings below;
        // length above zero shows content was written.
        assertTrue(moved.getName().matches("IMG\\d{17}\\.jpg") && moved.length() > 0);
        // The SDK's snapshot folder ends up empty, so the photo was moved rather than copied.
        assertEquals(0, new File(COCOARSDK.getSnapshotPath()).list().length);
        assertEquals("Sample picture", shown.getStringExtra("snsMessage"));
    }

    @Test
    public void afterAPhotoThatFailsTheContentStillTurnsWithTheDevice() throws Exception {
        // The accelerometer is registered before the screen opens, so it exists whenever the
        // screen looks it up.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ArActivity ar = showPicture();
        ar.findViewById(R.id.new_snapshot_btn).performClick();
        // Unity hands over a file that is no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File photo = new File(app.getCacheDir(), "unity_photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ar.onUnitySaveSnapshot(photo.getPath());
        // The shutter flash going away marks that the failed photo has been handled.
        waitFor("the failed photo", () -> ar.findViewById(R.id.shutter_flash).getVisibility() == View.GONE);

        // Gravity along the device's x axis: held on its side.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        // The orientation listener must still react after the failure; gravity of 9.8 on x maps to
        // LandscapeLeft.
        assertEquals("ScreenOrientation.changeContentOrientation(LandscapeLeft)",
                ArScreen.sent("ScreenOrientation.changeContentOrientation"));
    }

    /** Taps record with the storage mounted; the capture request is approved and RecordService holds the screen's callback. */
    private RecordCallBack startRecording(ArActivity ar) throws Exception {
        // Recording needs mounted external storage with free space; all three block counts are
        // registered as 10000.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        ar.findViewById(R.id.record_btn).performClick();
        // Answers the screen-capture request the tap started with RESULT_OK, as if the user had
        // approved it.
        shadowOf(ar).receiveResult(shadowOf(ar).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle(200);
        // MediaProjection can't run here: RecordService's part is played with the callback it was handed.
        Field service = COCOARActivity.class.getDeclaredField("recordService");
        Field callback = RecordService.class.getDeclaredField("recordCallBack");
        service.setAccessible(true);
        callback.setAccessible(true);
        RecordCallBack recorder = (RecordCallBack) callback.get(service.get(ar));
        // Reporting a started recorder brings up the stop button, which the callers rely on.
        recorder.onRecorderStarted();
        assertEquals(View.VISIBLE, ar.findViewById(R.id.close_record_btn).getVisibility());
        return recorder;
    }

    @Test
    public void finishedRecordingIsMovedToTheGalleryAndShownInScreenRecordActivity() throws Exception {
        ArActivity ar = showPicture();
        RecordCallBack service = startRecording(ar);
        // Named MV plus a millisecond timestamp, like a recording; four bytes so the file is not
        // empty.
        File video = new File(COCOARSDK.getRecordVideoPath(),
                "MV" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        service.onRecorderPath(video.getPath());

        // The stop button is hidden once the move finishes.
        waitFor("the recording moved", () -> ar.findViewById(R.id.close_record_btn).getVisibility() == View.GONE);
        // The saving mask stays up 2 s before the share screen opens.
        idle(2000);
        Intent shown = waitForStarted(ar);
        assertEquals(ScreenRecordActivity.class.getName(), shown.getComponent().getClassName());
        File moved = new File(shown.getStringExtra("screenRecordFilePath"));
        assertEquals(new File(AppConstants.SNAPSHOT_DIR, video.getName()), moved);
        // Exists at the destination and is gone from the source: the file was moved, not copied.
        assertTrue(moved.exists() && !video.exists());
    }

    @Test
    public void aRecordingThatCannotBeMovedTakesTheSavingMaskDown() throws Exception {
        ArActivity ar = showPicture();
        // This path is never written, so the move fails.
        startRecording(ar).onRecorderPath(new File(COCOARSDK.getRecordVideoPath(), "MV_gone.mp4").getPath());
        waitFor("the saving mask down", () -> ar.findViewById(R.id.save_record_mask).getVisibility() == View.GONE);
        assertEquals(View.GONE, ar.findViewById(R.id.save_record_mov_pb).getVisibility());
        assertEquals(View.GONE, ar.findViewById(R.id.close_record_btn).getVisibility());
        // On failure the mask and its progress bar go away and the snapshot button returns.
        assertEquals(View.VISIBLE, ar.findViewById(R.id.new_snapshot_btn).getVisibility());
    }

    @Test
    public void closingTheArScreenUnbindsTheRecordService() {
        // Bound before the screen is built, so the full lifecycle to destroy has a connection to
        // release; exactly one unbind is expected.
        ArScreen.bindRecordService();
        Robolectric.buildActivity(ArActivity.class).setup().pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void switchButtonTurnsUnitysCameraToTheFrontAndBackReturnsItToTheBack() throws Exception {
        ArActivity ar = showPicture();
        ar.findViewById(R.id.switch_camera_btn).performClick();
        // 0 turns Unity's camera to the front; back sends 1 as the second message and returns to
        // the scanning overlay.
        assertEquals("[ARCamera.ConvertCameraDir(0)]", UnityPlayer.getSentMessages().toString());
        ar.onBackPressed();
        assertEquals("ARCamera.ConvertCameraDir(1)", UnityPlayer.getSentMessages().get(1));
        assertEquals(View.VISIBLE, ar.findViewById(R.id.scanning_overlay).getVisibility());
    }

    /** The geocoding service's part: every place is in Chiyoda, Tokyo. */
    @Implements(Geocoder.class)
    public static class TokyoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Whatever coordinates or max are passed, one fixed address is returned.
            Address address = new Address(Locale.JAPAN);
            address.setCountryName("Japan");
            address.setAdminArea("Tokyo");
            address.setLocality("Chiyoda");
            address.setSubLocality("Marunouchi");
            address.setThoroughfare("1-chome");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = TokyoGeocoder.class)
    public void gpsToggleAndTrackedLocationGiveTheOutOfAreaMessageOfAFencedTarget() throws Exception {
        ArActivity ar = open();
        View on = ar.findViewById(R.id.gps_btn_on), off = ar.findViewById(R.id.gps_btn_off);
        assertFalse(COCOARSDK.isMobileGpsOn());
        // Tapping the off button turns GPS on; the on button then shows and the preference is
        // stored true.
        off.performClick();
        assertTrue(COCOARSDK.isMobileGpsOn() && on.getVisibility() == View.VISIBLE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mobile_gps", false));

        // The device's fix in Tokyo reaches the SDK and, geocoded, the location preferences.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681);
        fix.setLongitude(139.767);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ar.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A looper pass delivers the simulated fix to the screen's listener.
        idle(0);
        // Delta 0: the SDK keeps the latitude exactly as delivered.
        assertEquals(35.681, COCOARSDK.getLatitude(), 0);
        // Geocoding runs asynchronously, so the stored city is polled.
        waitFor("the address stored", () -> "Chiyoda".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("city", "")));
        // The stored address is sub-locality and thoroughfare joined with nothing between them.
        assertEquals("Marunouchi1-chome", PreferenceManager.getDefaultSharedPreferences(app).getString("address", ""));

        // A target fenced 500 m around Osaka station.
        ar.onUnityTargetFound("osaka", "{\"aro_id\":\"A1002\",\"marker_id\":\"M1002\",\"GPS\":\"1\","
                + "\"llr\":\"34.702,135.496,500\",\"message\":\"Only near Osaka station\"}");
        waitFor("the out-of-area message", () -> ar.findViewById(R.id.gps_outside).getVisibility() == View.VISIBLE);
        assertEquals("Only near Osaka station", ((TextView) ar.findViewById(R.id.gps_out_tv)).getText().toString());

        on.performClick();
        // The preference is read with default true, so it passes only if false was actually
        // stored.
        assertFalse(COCOARSDK.isMobileGpsOn() || PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mobile_gps", true));
        assertEquals(View.VISIBLE, off.getVisibility());
    }

    @Test
    public void gpsCannotBeTurnedOnWithLocationOffOrWithoutItsPermission() throws Exception {
        ArActivity ar = open();
        LocationManager locations = (LocationManager) ar.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off: turning GPS on shows the dialog asking to enable location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ar.findViewById(R.id.gps_btn_off).performClick();
        assertEquals(ar.getString(R.string.turn_on_mobile_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Location is enabled but fine location is denied, so the permission dialog shows and GPS
        // stays off.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ar.findViewById(R.id.gps_btn_off).performClick();
        assertEquals(ar.getString(R.string.permission_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(COCOARSDK.isMobileGpsOn());
    }

    @Test
    public void firstInstallShowsTheGpsGuideBeforeTheScanHint() throws Exception {
        // The first screen is finished before the flag is set, so only the screen built next sees
        // first install.
        open().finish();
        new AppInfo(app).setFirstInstall(true);
        ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
        ar.onUnityInitCloudRecoDone();
        // The guide appears after cloud recognition reports ready; 2 s of idling lets it show.
        idle(2000);
        assertEquals(View.VISIBLE, ar.findViewById(R.id.gps_image_layout).getVisibility());
        assertEquals(View.INVISIBLE, ar.findViewById(R.id.scan_start_layout).getVisibility());

        ar.findViewById(R.id.gps_rl).performClick();
        assertEquals(View.INVISIBLE, ar.findViewById(R.id.gps_image_layout).getVisibility());
        assertEquals(View.VISIBLE, ar.findViewById(R.id.scan_start_layout).getVisibility());
        // Tapping the guide clears the first-install flag.
        assertFalse(new AppInfo(app).isFirstInstall());
    }

    /** The records a KinesisRecorder keeps in this folder under this stream, decoded. */
    private static String records(File folder, String stream) {
        // Each line of the stream file is Base64-decoded (NO_WRAP) and the texts are joined; a
        // missing file gives an empty string, so waits can poll before anything is written.
        StringBuilder text = new StringBuilder();
        File file = new File(folder, stream);
        try {
            for (String line : file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList()) {
                text.append(new String(Base64.decode(line, Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString();
    }

    @Test
    public void appStartAndAccessLogsBecomeKinesisRecordsAndScreensReachFirebase() throws Exception {
        ArActivity ar = open();
        // The receivers' recorder folders, as they name them.
        File adjust = new File(app.getCacheDir() + "access_log"), access = new File(app.getCacheDir(), "access_log");
        waitFor("the app-start record", () -> records(adjust, "prod-arsdk-kinesis-streams-adjust").contains("\"app_start_android\""));

        find(ar, "A1002", "M1002");
        waitFor("the picture loaded", () -> ArScreen.sent("MessageCenter.onLoadPicture") != null);
        idle(500);
        // Access log records start with "jp," and carry the ARO and marker ids with the platform.
        assertTrue(records(access, "prod-arsdk-kinesis-streams-log").startsWith("jp,"));
        assertTrue(records(access, "prod-arsdk-kinesis-streams-log").contains(",\"A1002\",\"M1002\",\"android\","));
        assertTrue(records(adjust, "prod-arsdk-kinesis-streams-adjust").contains("\"aro_image_android\""));
        // Exactly five screen events, in this order, from opening the screen through playing the
        // ARO.
        assertEquals("[app_screen{screen_name=ScanStartActivity}, app_screen{screen_name=ScanDuringActivity}, "
                        + "app_screen{screen_name=ScanCompleteActivity}, "
                        + "app_screen{screen_name=AroDownloadActivity}, app_screen{screen_name=AroPlayActivity}]",
                FirebaseAnalytics.getInstance(app).getLoggedEvents().toString());
    }

    @Test
    public void serverClockSetsTheTimeDifference() throws Exception {
        // An unlikely value, so a change shows the server's time has arrived.
        UserInfo.getInstance().setTimeDifference(-123456789);
        open();
        waitFor("the server time", () -> UserInfo.getInstance().getTimeDifference() != -123456789);
        // Both clocks are this machine's; the server's answer is to the second.
        long difference = UserInfo.getInstance().getTimeDifference();
        // Both clocks read this machine, so the difference must be non-negative and under 10 s.
        assertTrue(difference + " ms", difference >= 0 && difference < 10000);
    }
}
