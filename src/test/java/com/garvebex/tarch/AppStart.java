/*
 * Walks the app from its launcher activity to the AR screen the way a user would, pressing each
 * screen's buttons and then sending Unity's two ready callbacks. It saves a PNG of every screen it
 * reaches. show builds and sets up an activity from an intent and hands it to draw, while next
 * takes the intent that the previous screen started. count numbers the files, so on the tutorial
 * path they run from 1 for the launcher screen to 6 for ArActivity-ready.
 */
package com.garvebex.tarch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garvebex.tarch.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's start command (mvn -q test -Dtest=AppStart): launches the app's MAIN/LAUNCHER
 * activity, follows it through the first-run screens to the AR screen, plays the user's and
 * Unity's parts, and writes a PNG of each screen to target/screens/. With -Dgranted=true every
 * permission is granted from the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The five permissions granted after the tutorial's button, or before launch with
     * -Dgranted=true.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void start() throws Exception {
        // stubs/server/LocalServers.java is in the unnamed package, which no import reaches.
        Class.forName("LocalServers").getMethod("start", String.class, String.class)
                .invoke(null, System.getProperty("local.keystore"), "changeit");
        // Done before launch, so the service binding that the AR screen makes during setup gets a
        // binder.
        ArScreen.bindRecordService();
        screens.mkdirs();
        // Deletes earlier runs' PNGs, so the folder holds only this run's numbered screens.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        if (Boolean.getBoolean("granted")) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that the package manager lists for MAIN/LAUNCHER in this
        // package, rather than naming a class.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity screen = show(launch.setClassName(app, launcher), "");
        // The splash waits 1.5 s, then opens the tutorial or, with every permission granted, the profile intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        screen = next(screen, "");
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.submit_btn).performClick();
            // Grants at the shadow level first, then delivers the matching all-granted result with
            // request code 1001, as the system would after its dialog.
            shadowOf(app).grantPermissions(PERMISSIONS);
            int[] granted = new int[PERMISSIONS.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(1001, PERMISSIONS, granted);
            screen = next(screen, "");
        }
        // tv_to_user_info leads to the next screen, whose ib_confirm opens ArActivity; that screen
        // is drawn with -waiting before Unity reports.
        screen.findViewById(R.id.tv_to_user_info).performClick();
        screen = next(screen, "");
        screen.findViewById(R.id.ib_confirm).performClick();
        ArActivity ar = (ArActivity) next(screen, "-waiting");
        // Unity's part: its engine reports Vuforia and cloud recognition ready.
        ar.onUnityInitVuforiaDone();
        ar.onUnityInitCloudRecoDone();
        // Lets 500 ms of posted work run so that the ready state is what gets drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        draw(ar, "-ready");
    }

    private Activity next(Activity from, String suffix) throws Exception {
        // Uses the intent the previous screen started, so each step needs that screen to have
        // started one.
        return show(shadowOf(from).getNextStartedActivity(), suffix);
    }

    private Activity show(Intent intent, String suffix) throws Exception {
        // The component's class name is loaded and narrowed to Activity so that Robolectric can
        // build it with the same intent and extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles once so work posted during setup runs before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        draw(activity, suffix);
        return activity;
    }

    private void draw(Activity activity, String suffix) throws Exception {
        View root = activity.getWindow().getDecorView();
        // After setup and idle, the decor view already has its laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is bumped first, so the first file starts with 1; the suffix tells apart the
        // two drawings of ArActivity.
        File file = new File(screens, ++count + "-" + activity.getClass().getSimpleName() + suffix + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
