/*
 * Robolectric tests of ArActivity built without the local servers. Before each test, setup grants
 * camera and storage permissions and binds the recording service, ahead of building the activity.
 * Two tests tap the bottom bar's settings button and check which settings activity was started for
 * result 6: the phone one, or the pad one on xlarge screens. The third test feeds an accelerometer
 * reading to the activity and checks the rotation and placement of the controls.
 */
package com.garvebex.tarch;

import static com.garvebex.tarch.Screens.tapBottomBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvebex.tarch.setting.mobile.MobileSettingActivity;
import com.garvebex.tarch.setting.pad.PadSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The AR screen's way to the settings, and its controls turning with the device. */
@RunWith(RobolectricTestRunner.class)
public class ArScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The system's part: the permissions granted, and the recorder service bound as it binds. */
    @Before
    public void grantPermissionsAndBindTheRecorder() {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        system.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This must run before each test builds ArActivity, since the AR screen binds the
        // recording service.
        ArScreen.bindRecordService();
    }

    private String settingsOpenedFromTheBottomBar() throws InterruptedException {
        ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();
        // tapBottomBar first sleeps 500 ms of wall time, so the tap is not dropped as too close to
        // an earlier one.
        tapBottomBar(ar, R.id.setting_bottom_btn);
        ShadowActivity.IntentForResult started = shadowOf(ar).getNextStartedActivityForResult();
        // 6 is the request code the screen uses when it starts settings for a result.
        assertEquals(6, started.requestCode);
        return started.intent.getComponent().getClassName();
    }

    @Test
    public void phoneSettingButtonOpensThePhoneSettings() throws Exception {
        assertEquals(MobileSettingActivity.class.getName(), settingsOpenedFromTheBottomBar());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padSettingButtonOpensThePadSettings() throws Exception {
        assertEquals(PadSettingActivity.class.getName(), settingsOpenedFromTheBottomBar());
    }

    @Test
    public void turningThePhoneToLandscapeTurnsTheControls() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the activity is built, so the activity can find the accelerometer and
        // listen to it during setup.
        shadowOf(sensors).addSensor(accelerometer);
        ArActivity ar = Robolectric.buildActivity(ArActivity.class).setup().get();

        // Gravity along the device's x axis: held on its side.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        // Runs what the reading posted to the main looper within the next 600 ms of simulated
        // time, before the rotations are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        for (int id : new int[]{R.id.snapshot_btn, R.id.record_btn, R.id.new_snapshot_btn,
                R.id.close_content_btn, R.id.switch_camera_btn}) {
            // Every listed control must be turned to 90 degrees, within 0.01.
            assertEquals(90f, ar.findViewById(id).getRotation(), 0.01f);
        }
        View switchCamera = ar.findViewById(R.id.switch_camera_btn);
        int[] rules = ((RelativeLayout.LayoutParams) switchCamera.getLayoutParams()).getRules();
        // A non-zero entry in the rules array means the rule is set: in landscape the
        // switch-camera button is pinned to its parent's bottom.
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
    }
}
