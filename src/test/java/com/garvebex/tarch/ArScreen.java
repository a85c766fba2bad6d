/*
 * Static helpers shared by the AR screen tests, called in a fixed order: startServers, then open,
 * then show (or find) and close for each content. open grants the permissions, binds the recording
 * service, builds ArActivity and plays Unity's two init callbacks. show clears Unity's record of
 * sent messages, feeds a found target and waits for the portrait message. The helpers share static
 * state: the local servers, ArActivity.isUpdate and UnityPlayer's message list, which sent and
 * count read.
 */
package com.garvebex.tarch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.scan.RecordService;
import com.garvebex.tarch.entity.AppInfo;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Shared setup of the AR screen tests: the local servers (stubs/server), the permissions, ArActivity
 * with Unity's init played by the test, and a bounded wait for the work of the task threads.
 */
public final class ArScreen {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ArScreen() {
    }

    /** Starts the local servers (once per JVM) and makes them forget scan counts, device AROs and tokens. */
    public static void startServers() throws Exception {
        // LocalServers is in the unnamed package, which no import reaches.
        Class<?> servers = Class.forName("LocalServers");
        // The keystore path comes from the local.keystore system property, with a fixed password.
        // reset runs on every call, so each test starts with empty server state even when start
        // has nothing to do.
        servers.getMethod("start", String.class, String.class).invoke(null, System.getProperty("local.keystore"), "changeit");
        servers.getMethod("reset").invoke(null);
        // An update notice that an earlier splash left in the statics would replace the scan.
        ArActivity.isUpdate = false;
    }

    /** The AROs the content server keeps for this device (its id is "null": the licence is refused). */
    @SuppressWarnings("unchecked")
    public static Set<String> deviceAros() {
        try {
            return (Set<String>) Class.forName("LocalServers").getMethod("deviceAros", String.class)
                    .invoke(null, String.valueOf(COCOARSDK.getDeviceId()));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A later launch with every permission granted: ArActivity set up, Unity reports Vuforia and
     * cloud recognition ready, and after the 2 s hint the screen scans (or shows what stops it).
     */
    public static ArActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Clearing the first-install flag before setup keeps the screen off its first-run path.
        new AppInfo(app).setFirstInstall(false);
        bindRecordService();
        // Emptied before setup, so sent() and count() see only the messages of this launch.
        UnityPlayer.clearSentMessages();
        ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
        // Both init callbacks must come after setup, once the activity exists. The 2000 ms idle
        // then runs the hint delay on simulated time rather than waiting in real time.
        ar.onUnityInitVuforiaDone();
        ar.onUnityInitCloudRecoDone();
        idle(2000);
        return ar;
    }

    /** Android's part: the AR screen binds the recording service, which the system would create. */
    public static void bindRecordService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, RecordService.class);
        // The service is created by hand and its binder is registered with the shadow application,
        // so the screen's bindService connects to it. This must happen before ArActivity is built.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(RecordService.class, bind).create().get().onBind(bind));
    }

    /** Unity finds the target of this marker; its metadata as the target database holds it. */
    public static void find(ArActivity ar, String aroId, String markerId) {
        // The metadata JSON is built by concatenation, so the ids must hold no quotes or
        // backslashes.
        ar.onUnityTargetFound("target_" + markerId, "{\"aro_id\":\"" + aroId + "\",\"marker_id\":\"" + markerId + "\"}");
    }

    /** Unity finds a target and its ARO is shown: the content's success turns Unity's screen to portrait. */
    public static void show(ArActivity ar, String aroId, String markerId) throws InterruptedException {
        // Clearing first makes the wait below match only messages sent after this find, not a
        // portrait message left by an earlier content.
        UnityPlayer.clearSentMessages();
        find(ar, aroId, markerId);
        waitFor(aroId + " shown", () -> sent("ScreenOrientation.changeScreenOrientation(Portrait)") != null);
        // A further 500 ms of simulated time runs the UI work the shown content posted, before the
        // caller taps anything.
        idle(500);
    }

    /** The close button leaves the content; after the 2 s hint the screen scans again. */
    public static void close(ArActivity ar) {
        ar.findViewById(R.id.close_content_btn).performClick();
        idle(2000);
    }

    /** Runs the main looper's tasks due within this many milliseconds of simulated time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper, where the task threads post their results, until the condition holds (at most 20 s). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is on the wall clock because the awaited work runs on real threads. Each
        // pass runs the main looper's due tasks and then sleeps 10 ms. A condition that already
        // holds returns at once, without idling.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first message sent to Unity that starts with this text (e.g. "MessageCenter.onLoadPicture"), or null. */
    public static String sent(String prefix) {
        // Messages are searched in the order they were sent, so the earliest match wins.
        for (String message : UnityPlayer.getSentMessages()) {
            if (message.startsWith(prefix)) {
                return message;
            }
        }
        return null;
    }

    /** How many messages sent to Unity are exactly this one. */
    public static int count(String message) {
        int n = 0;
        for (String m : UnityPlayer.getSentMessages()) {
            n += m.equals(message) ? 1 : 0;
        }
        return n;
    }
}
